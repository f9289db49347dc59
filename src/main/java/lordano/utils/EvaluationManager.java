/*
 * Checks at startup that a serialized Evaluation key exists, can be read, has not run out and
 * agrees with the clock, then rewrites it with a new last-used time. The key is read from a fixed
 * path under init; failing that, findKeyFile searches that directory for a file or zip whose name
 * starts with "evaluation." and then falls back to Handler.getFile. Any key found that way is
 * saved to the fixed path. Each failure shows a message through Handler and returns false, except
 * a failed save, which only warns.
 */
package lordano.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Category;

public class EvaluationManager {

  /**
   * The fixed key location; keyDir ends with a separator so that file names can be appended to it
   * directly.
   */
  private static File keyFile =new File(Constants.USER_DIR + File.separator+"init" +File.separator+"evaluation");
  private static String keyDir = Constants.USER_DIR + File.separator + "init" + File.separator;
  private static Category logger = Category.getInstance("lordano.utils.EvaluationManager");

  /**
   * Null until a key is read or saveKey creates one.
   */
  private Evaluation evaluation;

  public boolean checkIfValid(){
    String [] errs;
    boolean valid = true;

    // An existing fixed file must load; when there is none, findKeyFile must succeed, and it sets
    // evaluation and saves it.
    if(keyFile.exists()){
      valid = loadKey();

    }else{
      if(!findKeyFile()){
        errs = new String[6];
        errs[0] = "Sorry - we have trouble locating evaluation key - file:'evaluation'";
        errs[1] = "Please send email to evaluation@acmelabs.example";
        errs[2] = "To request the key";
        errs[3] = "The key should be placed in 'init' directory";
        errs[4] = "Of TFCompanion installation on your computer";
        errs[5] = "The program cannot start and will terminate now";

        Handler.instance().popMessage(errs, "Evaluation key is not found", "warning");
        return false;
      }
    }

    if(!valid){
      errs = new String[5];
      errs[0] = "Problem reading Evaluation key";
      errs[1] = "Key appears to be invalid or corrupted";
      errs[2] = "Please contact Acme Labs - send a message to ";
      errs[3] = "evaluation@acmelabs.example";
      errs[4] = "The program cannot start and will terminate now";
      Handler.instance().popMessage(errs, "Problem Reading Evaluation Key", "error");
      return false;
    }

    // Expiry is checked before clock consistency, and both use the key just loaded.
    valid = evaluation.checkTheEnd();

    if(!valid){
      errs = new String[6];
      errs[0] = "Your Evaluation Copy has Expired";
      errs[1] = "If you would like to Purchase TFCompanion";
      errs[2] = "Or need more time to Evaluate this Product";
      errs[3] = "Please Contact Acme Labs";
      errs[4] = "Acme Labs: send a message at evaluation@acmelabs.example";
      errs[5] = "The program cannot start and will terminate now";

      Handler.instance().popMessage(errs, "Evaluation Expired", "error");
      return false;
    }

    valid = evaluation.checkConsistency();
    if(!valid){
      errs = new String[6];
      errs[0] = "There seems to be a Problem with";
      errs[1] = "Your system clock. Please check the clock";
      errs[2] = "And Reset it to Today's data as needed";
      errs[3] = "If the Problem Persist please contact";
      errs[4] = "Acme Labs: send a message at evaluation@acmelabs.example";
      errs[5] = "The program cannot start and will terminate now";

      Handler.instance().popMessage(errs, "Problem with System Clock", "error");
      return false;
    }

    //a failed key update is only reported, the result stays valid
    if(!saveKey()){
      errs = new String[5];
      errs[0] = "There is a Problem with Updating the Key";
      errs[1] = "The program will Ignore It this time";
      errs[2] = "The Program may NOT function Properly next Time";
      errs[3] = "Please contact Acme Labs to solve this Problem";
      errs[4] = "Acme Labs: send a message at evaluation@acmelabs.example";

      Handler.instance().popMessage(errs, "Update Problem", "warning");
    }

    return valid;
  }

  /**
   * Any read failure is logged and returns false, leaving evaluation as it was.
   */
  private boolean loadKey(){
    if(keyFile.exists()){
      try{
        ObjectInputStream in = openKeyStream(new FileInputStream(keyFile));
        evaluation = (Evaluation)in.readObject();
        in.close();

      }catch(IOException e){
        logger.error("IOException reading evaluation ", e);
        return false;

      }catch(ClassNotFoundException e){
        logger.error("Exception reading evaluation ", e);
        return false;

      }catch(Exception e){
        logger.error("Exception reading evaluation ", e);
        return false;
      }
    }else{
      if (!findKeyFile()){
        return false;
      }
    }

    return true;
  }

  //Read evaluation from a give file
  private boolean readKeyFile(File file){
    boolean ok = true;
    try{
        ObjectInputStream in = openKeyStream(new FileInputStream(file));
        evaluation = (Evaluation)in.readObject();
        in.close();

    }catch(IOException e){
      logger.error("IOException reading evaluation ", e);
      ok = false;

    }catch(ClassNotFoundException e){
      logger.error("Exception reading evaluation ", e);
      ok = false;

    }catch(Exception e){
      logger.error("Exception reading evaluation ", e);
      ok = false;
    }

    // readObject can return null for a stored null, so nothing is saved in that case.
    if(ok && evaluation != null){
      saveKey();
    }

    return ok;
  }


  /**
   * Loads lazily and still returns null if the load fails.
   */
  public Evaluation getEvaluation(){
    if(evaluation == null){
      loadKey();
    }

    return this.evaluation;
  }

  /**
   * Creates a new Evaluation when none is loaded, stamps it with the current time and writes it.
   * When a key already exists, the write goes to a .tmp sibling, which then replaces the key file.
   */
  private boolean saveKey(){
    ObjectOutputStream out = null;
    boolean renameNeedIt = false;
    boolean ok = true;

    if(evaluation == null){
      evaluation = new Evaluation();
    }

    evaluation.setLastDate();

		File f = null;
		try{
			if(keyFile.exists()){
				//we'll use tmp extension
				//since as soon as we open the file we truncate it
				renameNeedIt = true;
				String name = keyFile.getPath() + ".tmp";
				f = new File(name);

			}else{
				f = new File(keyFile.getPath());
			}

      out = new ObjectOutputStream(new FileOutputStream(f));
      out.writeObject(evaluation);

    }catch(IOException e){
      logger.error("IOException writing evaluation update", e);
      ok = false;

    }catch(Exception e){
      logger.error("Exception writing evaluation update", e);
      ok = false;

    }finally{
			// Closing and renaming run in finally whenever the stream was opened; ok reflects only
			// exceptions thrown.
			try{
				if(out != null){
					out.close();
					//rename it if we have to
					if(renameNeedIt){
						//delete the current one first
						keyFile.delete();
						f.renameTo(new File(keyFile.getPath()));
					}
				}

			}catch(Exception e){
				logger.error("Problem renaming evaluation", e);
				ok = false;
			}
		}

    return ok;
  }

  //Find evalaution key file
  private boolean findKeyFile(){
    // Directory entries are matched case-insensitively: zips are read by entry and other files as
    // serialized keys, and the first one that loads ends the scan.
    boolean found = false;

    File dir= new File(keyDir);
    String[] children = dir.list();

    if(children != null && children.length > 0){
      for(int i = 0; i < children.length; i++){
        String fileName = children[i].toLowerCase();
        if(fileName.startsWith("evaluation.")){
          if(fileName.endsWith("zip")){
            if(readKeyFromZip(new File(keyDir + children[i]))){
              found = true;
              break;
            }

          }else{
            if(readKeyFile(new File(keyDir + children[i]))){
              found = true;
              break;
            }
          }
        }
      }
    }

    if(!found){
      Handler handler = Handler.instance();
      // This local keyFile hides the static field, so the fixed path is not changed here.
      File keyFile = handler.getFile(keyDir, "Select evaluation key file", null);

      if(keyFile != null && keyFile.exists()){
          String fileName = keyFile.getName().toLowerCase();

          // A chosen zip that fails to read falls through to the else branch and is then tried as
          // a plain key file.
          if(fileName.endsWith("zip") && readKeyFromZip(keyFile)){
            found = true;

          }else if(readKeyFile(keyFile)){
            found = true;
          }
       }
     }

   return found;
  }

  //Read evaluation key from a zip file
  private boolean readKeyFromZip(File zipFile){
    // A missing file or a missing entry named "evaluation" returns false; success saves the key to
    // the fixed path.
    boolean ok = true;

    if(zipFile == null || !zipFile.exists()){
      ok = false;
    }

    if(ok){
      try{
        ZipFile zipFileSrc = new ZipFile(zipFile);
        ZipEntry evalZipEntry = zipFileSrc.getEntry("evaluation");

        if(evalZipEntry != null){
          ObjectInputStream in = openKeyStream(zipFileSrc.getInputStream(evalZipEntry));
          evaluation = (Evaluation)in.readObject();

        }else{
          ok = false;
        }

      }catch(IOException e){
        ok = false;
        logger.error("Problem reading evaluation key from a zip file", e);

      }catch(Exception e){
        ok = false;
        logger.error("Problem reading evaluation key from a zip file", e);
      }
    }

    if(ok){
      saveKey();
    }

    return ok;
  }

  //Open a stream that only resolves the classes an evaluation key consists of
  private static ObjectInputStream openKeyStream(InputStream source) throws IOException {
    // resolveClass runs for each class descriptor in the stream, so any class other than
    // Evaluation or Date stops reading with InvalidClassException, which the callers catch as an
    // IOException.
    return new ObjectInputStream(source) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        if(!name.equals(Evaluation.class.getName()) && !name.equals(Date.class.getName())){
          throw new InvalidClassException(name, "Unexpected class in evaluation key");
        }
        return super.resolveClass(desc);
      }
    };
  }

  /**
   * Writes a fresh Evaluation straight to the fixed path, replacing any existing key without going
   * through a temp file.
   */
  public boolean saveInitEvaluation(){
   this.evaluation = new Evaluation();
   evaluation.setLastDate();
   try{
     ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keyFile));
     out.writeObject(evaluation);
     out.close();
     return true;

   }catch(IOException e){
     logger.error("IOException writing evaluation", e);
     return false;

   }catch(Exception e){
     logger.error("Exception writing evaluation", e);
     return false;
   }
  }

  /**
   * Writes a fresh key, prints it, reads it back from disk and prints it again.
   */
  public static void main(String[] args) {
    Handler.instance().configureLog();
    EvaluationManager em = new EvaluationManager();
    boolean ok = em.saveInitEvaluation();
    if(ok){
      System.out.println("Evaluation is saved successfully");
    }

    System.out.println(em.getEvaluation().toString());
    System.out.println("Now Reading evalaution back and checking..");
    em.loadKey();
    System.out.println(em.getEvaluation().toString());

  }
}
