/*
 * Checks for, downloads and installs application updates. A build date is read from a serialized
 * VersionId published next to update.zip and compared with the running build or a saved copy. If
 * newer, update.zip is streamed to disk while a ProgressMonitor thread polls the shared
 * transBytes, length and running fields. Installation unpacks each zip entry into the user
 * directory and can extend the launcher classpath. In integrated mode a separate updater
 * executable may be installed, launched and the JVM exited instead. The running flag is shared by
 * the worker, the progress threads and the cancel buttons, so it is reset to true around each
 * transfer or install.
 */
package update;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.Version;
import lordano.utils.VersionId;
import lordano.utils.config.LauncherConfigFactory;
import lordano.utils.config.LauncherIF;
import lordano.utils.config.PluginLoader;

/**
 * Each instance holds the state of one update run. processUpdate and main are the entry points,
 * and both pick the web or install branch from the install flag.
 */
public class SmartUpdate {

  /**
   * Root for everything this class writes or searches: the updater lookup, unzipped entries and
   * the local update.zip.
   */
  private static String userDir  = Constants.USER_DIR;

  /**
   * Ends with a separator so that a bare file name such as VersionId can be appended directly.
   */
  private static String initDir  = userDir + File.separator + "init" + File.separator;

  /**
   * The download URL of update.zip, read once from the "web" setting in the constructor;
   * getVersionId also derives the VersionId location from it.
   */
  private String webUrl;

  private UpdateSettings settings;

  /**
   * Cached remote version; downloadUpdate only fetches it again while it is null.
   */
  private VersionId versionId;

  /**
   * Only saveStream writes this, one thread at a time; the ProgressMonitor thread reads it, hence
   * volatile.
   */
  private volatile int transBytes = 0;

  private boolean install;

  /**
   * Expected byte count from the HTTP Content-Length, which is -1 when the server omits it;
   * saveStream replaces -1 with the real count after a full read.
   */
  private int length;

  /**
   * True by default. It selects the build-date source in isNewer and, after a download, whether to
   * launch the external updater or install in-process.
   */
  private boolean integrated;

  /**
   * Shared stop flag. Cancel buttons and the monitor's completion check clear it, and the worker
   * loops test it. saveStream's finally and readUpdate set it back to true, so each run starts
   * with it set.
   */
  private volatile boolean running = true;

  private UpdaterSplashScreen splashUpdater;

  /**
   * The web URL is captured here, so later changes to the application config are not seen by this
   * instance.
   */
  public SmartUpdate(boolean install) {
    this.install = install;
    versionId = null;
    length = 0;
    integrated = true;
    webUrl=Handler.instance().getApplicationConfig().getProperty("web");

  }

  public void setSplashUpdater(UpdaterSplashScreen su) {
    splashUpdater = su;
  }

  public void setIntegrated(boolean integrated) {
    this.integrated = integrated;
  }


  public boolean isInstallation() {
    return install;
  }


  public void setInstall(boolean install) {
    this.install = install;
  }


  public void setSettings(UpdateSettings settings) {
    this.settings = settings;
  }


    /**
     * Compares the expected and transferred byte counts; e.g. length 10000 with 4096 transferred
     * after a cancel gives false. Before any download both are 0, so it returns true.
     */
    public boolean isCompleted() {
      if( length ==  transBytes)
        return true;
      else
        return false;
    }

  public int getTransBytes(){
      return transBytes;
  }

  public int getLength(){
      return length;
  }

  /**
   * Finds the installer by name prefix and downloads it only when no match exists, then runs it.
   * Any LordaNoException from either step is shown to the user and turned into a false return.
   */
  public boolean processUpdateInstaller(){
    boolean b = true;
    String fileName;
    try {

      // Prefix match in userDir via findFile, so any file whose name starts with the prefix
      // counts, except one ending in .lax.
      fileName = findFile("TFCUpdater");
      if (fileName == null) {
        if(downloadUpdateInstaller()){
          String[] msg = new String[2];
          msg[0] = "Update installer was downlaoded successfully";
          msg[1] = "Now we will install  TFUpdater utility";
          Handler.instance().popMessage(msg,"Download completed", "info");
        }
      }
      // Runs even when the download reported incomplete; installUpdater itself does nothing if
      // findFile still returns null.
      installUpdater();

    } catch (LordaNoException e) {
      String[] msg = new String[3];
      msg[0]= e.getId();
      msg[1]= e.getInfo();
      msg[2]= e.getMsg();
      Handler.instance().popMessage(msg,"Problem with Update installer", "error");
      b = false;
    }
    return b;
  }


  /**
   * Streams the file named by the "up_installer_location" setting through saveStream. It returns
   * isCompleted, so a cancelled transfer yields false rather than an exception, while network and
   * I/O failures become LordaNoException.
   */
  public boolean downloadUpdateInstaller() {
      BufferedInputStream in = null;
      URL url;
      URLConnection connection;
      String fileName;

      String loc = Handler.instance().getApplicationConfig().getProperty("up_installer_location");

      int z=loc.lastIndexOf('/');

      // The part after the last slash becomes the local file name; e.g. "a/b/Setup.exe" gives
      // "Setup.exe", and with no slash lastIndexOf is -1, so the whole string is used.
      fileName=loc.substring(z+1);

      try {
          url = new URL(loc);

          connection = url.openConnection();

          // Must be set before saveStream starts, because the ProgressMonitor builds its bar and
          // size label from it.
          length = connection.getContentLength();


          in = new BufferedInputStream( connection.getInputStream() );

          // The name is relative, so the file lands in the process working directory, while
          // findFile searches userDir.
          saveStream( fileName, in, "Downloading Update Utility for TFCompanion -Please wait");

      } catch (MalformedURLException me) {
          throw new LordaNoException("downloadUpdateInstaller",
                                    "URL is not valid",
                  "Please check the host and port number, contact Vendor");
      } catch (InterruptedIOException ie) {
          throw new LordaNoException("SmartUpdate::writeFile",
                                    "Problem with Reading TFCUpdater from the Web",
                  "Data Transfer was Interrupted");

      } catch (IOException ie) {
          throw new LordaNoException("downloadUpdateInstaller",
                                    "Problem with Reading TFCUpdater from the Web",
                  "Check Internet Connection");
      } catch (Exception e) {
          throw new LordaNoException("downloadUpdateInstaller",
                                    "Problem with Reading Update from the Web",
                  "Transfer was Interrupted");

      } finally {
          // Closing happens even after a failure, and a close failure replaces any exception
          // already in flight.
          try {
          if (in != null) in.close();
          } catch (IOException ie) {
          throw new LordaNoException("downloadUpdateInstaller",
                                    "Problem with Reading TFCUpdater from the Web",
                  "Check Internet Connection");
          }
      }

      return isCompleted();
  }

  /**
   * Runs the first userDir file matching the prefix, with userDir as working directory, and blocks
   * until it exits.
   */
  public void installUpdater()  {
      Process p = null;
      String cmd = findFile("TFCUpdater");

      try {
          if (cmd != null) {
            p = Runtime.getRuntime().exec(cmd, null, new File(userDir));
            p.waitFor();
            // A non-zero exit throws inside the try, so the Throwable handler below catches it and
            // rewraps it with its message.
            if (p.exitValue() != 0) {
              throw new LordaNoException("There was a problem during installation of TFUpdater",
                                        "Installation process is terminated abnormally",
                  "You may need to exit the application and try to install manually");
            }
            if (p != null) p.destroy();
          }


      } catch (Throwable e) {
          throw new LordaNoException("There was a problem during installation of TFUpdater",
                                    e.getMessage(),
                  "You may need to exit the application and try to install manually");
      }
  }

    /**
     * Returns userDir/update.zip if present. Otherwise the user chooses between a web download and
     * browsing. Null means the download path still produced no file; the browse result is returned
     * as the picker gives it.
     */
    public File hasLocalFile() {
      File localUpdate;
      localUpdate = new File(userDir + File.separator + "update.zip");
      String[] buttons = new String[2];
      int returned;

      if (!localUpdate.exists()) {
        String[] msg = new String[3];
        msg[0]="Update file is not found in the local directory";
        msg[1]="Select Browse to locate update.zip file manually";
        msg[2]="Select Check Web - to check if update is available for download";
        buttons[0] = "Check Web";
        buttons[1] = "Browse";

        returned = Handler.instance().popOptionDialog(msg, "File option selection", "info", buttons,
                                                buttons[0]);
        // Index 0 is "Check Web". Any other return, including a dismissed dialog, falls through to
        // the file picker.
        if (returned == 0) {
          // downloadUpdate can return false when the update is not newer or the user cancels; the
          // existence check below turns that into a null return.
          downloadUpdate();
          localUpdate = new File(userDir + File.separator + "update.zip");
          if (!localUpdate.exists()) {
                return null;
          }
        }
        else {
          localUpdate = Handler.instance().getFile(null, "Update file", "zip");
        }
      }
      return localUpdate;
    }


     /**
      * Decides whether the remote build is newer. In integrated mode it compares with the running
      * Version; otherwise it compares with the VersionId saved under initDir. A missing file asks
      * the user, and an unreadable one reports an error and returns false.
      */
     private boolean isNewer(VersionId id) {
      boolean bN = false;
      File fileId;
      if (integrated) {
        bN = id.getBuildDate().after(Version.getBuildDate());
      }
      else {
        fileId = new File(initDir + "VersionId");
        if( !fileId.exists()){
          String[] msg = new String[5];
          msg[0]= "Version id is not found";
          msg[1]= "Can NOT determine if available update is fresh or old";
          msg[2]= "If you are using the Update utility for";
          msg[3]= "The first time on this installation";
          msg[4]= "Please ignore this message and proceed with the update";

        String[] buttons = new String[2];
        buttons[0] = "Update";
        buttons[1] = "Cancel";
        int nRet = Handler.instance().popOptionDialog(msg,"Version unknown", "warning", buttons,buttons[0]);
        // Choosing "Update" treats the unknown local version as older; any other choice keeps
        // false.
        if (nRet == 0) bN = true;

        }
        else {
        // compare with file
          try {
            FileInputStream fis;
            ObjectInputStream ois;
            VersionId existingId;

            fis = new FileInputStream(fileId);
            // The same class-filtering stream used for the web copy, so a tampered local file with
            // unexpected classes fails into the catch below.
            ois = openVersionIdStream(fis);
            existingId = (VersionId) ois.readObject();
            ois.close();
            // Strictly after: an equal build date counts as not newer.
            bN = id.getBuildDate().after(existingId.getBuildDate());
          }
          catch (Exception e) {
        String[] msg = new String[5];
        msg[0]= "Problem reading local VersionId file";
        msg[1]= " There maybe a sharing violation or internal problem";
        msg[2]= "Please close any directory listing where VersionId file is located";
        msg[3]= "To prevent sharing violation and try again";
        msg[4]= "If the problem persist please contact bug_report@vendor.example";
        Handler.instance().popMessage(msg,"Problem VersionId", "error");
        bN = false;
          }


        }
      }
      return bN;
    }








  /**
   * Two phases chosen by install. The web phase reads the version, with one settings retry through
   * UpdateDialog, then downloads and checks completeness. It then either hands off to the external
   * updater and exits, or switches install on and recurses. The install phase unpacks the local
   * update.zip through readUpdate and reports the outcome.
   */
  public void processUpdate() {
      String[] msg;
      String fileName;

      String[] buttons = new String[2];
      // getVersionId dereferences settings, so a default is supplied before any web access.
      if(settings==null) settings = new UpdateSettings();
      if(!install){
        // reading from the web chain
          if(splashUpdater != null){
              splashUpdater.setText("Checking available updates...");
          }
          try {
            versionId = getVersionId();
          }
          catch (LordaNoException tfce) {
            msg = new String[9];
            msg[0]= "Following problem occured during the attempt";
            msg[1]= "To connect and read from the Web";
            msg[2]=tfce.getId();
            msg[3]=tfce.getMsg();
            msg[4]=tfce.getInfo();
            msg[5]= "If you are using proxy server, you need to check the port and server name";
            msg[6]= "Please ask your system Administrator to give this information";
            msg[7]= "Alternatively, you can download update manually from www.vendor.example";
            msg[8]= "And install it from the location on your computer";

            buttons[0] = "Update Connection";
            buttons[1] = "Download Manually";
            int nRet = Handler.instance().popOptionDialog(msg,
                                                    "Problem connecting and reading from Web",
                                                    "info", buttons, buttons[0]);
            // Index 0 is "Update Connection". Any other result only shows manual-download
            // instructions and ends the run.
            if (nRet != 0) {
              msg = new String[4];
              msg[0]= "Please download update manually from www.vendor.example";
              msg[1]= "To your computer and execute this program again for installation";
              msg[2]="Please check the build date of your version of the software";
              msg[3]="Use Help/About from the main menu to check this information";
              Handler.instance().popMessage(msg,"Manual Download option", "info");
              return;

              }else {  // use Update Connection to renew parameters
                UpdateDialog dl = new UpdateDialog(new JFrame(),true);
                dl.setSettings(settings);
                dl.setVisible(true);
                // The retry only runs when the modal dialog is still displayable after setVisible
                // returns. Otherwise versionId stays null, and downloadUpdate will try
                // getVersionId once more.
                if (dl.isDisplayable()) {
                  setSettings(settings);
                  dl.dispose();

                  try {
                    versionId = getVersionId();
                  }
                  catch (LordaNoException retryException) {
                    msg = new String[6];
                    msg[0]= "Following problem occured this time during the attempt";
                    msg[1]= "To connect and read from the Web";
                    msg[2]=retryException.getId();
                    msg[3]=retryException.getMsg();
                    msg[4]=retryException.getInfo();
                    msg[5]= "Please use manual download of the update";

                    Handler.instance().popMessage(msg,"Connection problem", "warning");
                    return;
                  }
                }
              }
            }
       try {
       // False means the build was not newer or the user declined; the reason was already shown
       // inside downloadUpdate.
       if((downloadUpdate()) == false) return;
        else {
          // Catches a cancelled transfer: saveStream stops early without throwing, so only the
          // byte counts reveal it.
          if(!isCompleted()){
            msg = new String[4];
            msg[0]= "Download was not completed";
            msg[1]= "There maybe problems with the connection";
            msg[2]= "Update size= "+getLength()+ "bytes ,downloaded only "+getTransBytes()+" bytes";
            msg[3]= "If the problem persist - try the manual download";

            Handler.instance().popMessage(msg,"Incomplete download", "warning");
            return;
          }
          if (!integrated) {
            msg = new String[4];
            msg[0]= "Download is completed successfully";
            msg[1]= "Update file update.zip is saved in the local directory:";
            msg[2]=userDir + File.separator + "update.zip";
            msg[3]= "Do you want to install update now";

            buttons[0] = "Install update";
            buttons[1] = "Exit";
            int nRet = Handler.instance().popOptionDialog(msg,"Installation options", "info", buttons,
                                                    buttons[0]);
            if (nRet == 1) return;

            // The recursive call sees install set and goes straight to the install phase. The
            // return afterwards keeps this call from running that phase a second time.
            install = true;
            processUpdate();
            return;

          }else {
          // start the external update application here and exit
          // application

              msg = new String[5];
              msg[0]= "Download is completed successfully";
              msg[1]= "Update file update.zip is saved in the local directory:";
              msg[2]=userDir + File.separator + "update.zip";
              msg[3]= "Application will exit now and start TFUpdater utility";
              msg[4] = "Any unsaved data in TFCompanion may be lost";

              buttons[0] = "Start installation";
              buttons[1] = "Cancel";
              int nRet = Handler.instance().popOptionDialog(msg,"Installation confirmation",
                                                      "info", buttons, buttons[0]);
              if (nRet == 1) return;



              // Located by prefix in userDir; if none is found, the installer is fetched and run,
              // and the lookup repeats.
              fileName = findFile("TFUpdater");

              if (fileName == null) {
                msg = new String[4];
                msg[0]= "Cannot find TFUpdater utility";
                msg[1]= "Would you like to download and install it now?";
                msg[2]= "If you are not connected to the WEB you may need download";
                msg[3]= " And copy installer manually";
                buttons[0] = "Install Update Utility ";
                buttons[1] = "Cancel";
                nRet = Handler.instance().popOptionDialog(msg,"Updater not installed",
                                                          "warning", buttons, buttons[0]);
                if (nRet == 1) return;
                // A false return means the error was already shown by processUpdateInstaller.
                if(!processUpdateInstaller()) return;
                fileName = findFile("TFUpdater");
                msg = new String[6];
                msg[0]= "TFUpdater was installed successfully";
                msg[1]= "Executable file: "+fileName+" is located in";
                msg[2]= userDir;
                msg[3]="Application will now terminated -TFUPdater will start ";
                msg[4]="And continue updating process";
                msg[5]="If TFUpdater does not start automatically - please start it manually";
                Handler.instance().popMessage(msg, "Installation completed", "info");
              }
              try {
                // The process is started without waiting, and the JVM exits at once so the updater
                // can replace files in use.
                Runtime.getRuntime().exec(fileName, null, new File(userDir));
                System.exit(0);
              }
              catch (Throwable e) {
                msg = new String[3];
                msg[0]= "There was a problem starting update utility: TFUpdater";
                msg[1]= e.getMessage();
                msg[2]="If the problem persist please contact Vendor, Inc.";
                Handler.instance().popMessage(msg, "Problem with update", "error");
                return;
              }
            }
          }
       }
        catch (LordaNoException de) {
          msg = new String[8];
          msg[0]= "There was a problem downloading update";
          msg[2]=de.getId();
          msg[3]=de.getMsg();
          msg[4]=de.getInfo();
          msg[5]="If the problem persist please contact Vendor, Inc.";
          msg[6]="In a meantime, you may want to use manual download of the update";
          msg[7]="Directly from the www.vendor.example";
          Handler.instance().popMessage(msg, "Downlaod Problem", "warning");
          return;
        }
      }




      // Reached either directly when constructed for installation, or when the web phase did not
      // return.
      if(install){
      // install local file
      try {
        readUpdate();
        msg = new String[4];
        msg[0]= "New update is successfully installed";
        msg[1]= "You may want to verify the update";
        msg[2]= "By checking the current build date in the application";
        msg[3]= "Use Help/About from the main menu and select Info tab";
        Handler.instance().popMessage(msg, "Installation completed", "info");
      } catch (LordaNoException ie) {
         msg = new String[6];
          msg[0]= "There was a problem installing update";
          msg[2]=ie.getId();
          msg[3]=ie.getMsg();
          msg[4]=ie.getInfo();
          msg[5]="If the problem persist please contact Vendor, Inc.";
          Handler.instance().popMessage(msg,"Problem installing update", "error");
      }
      }
  }

  /**
   * Ensures the remote version is known and newer, asks for confirmation, then streams webUrl into
   * update.zip. It returns true once the stream ends, even if cancelled, so callers check
   * isCompleted for a full download. Transport failures become LordaNoException.
   */
  private boolean downloadUpdate() {
      BufferedInputStream in = null;
      URL url;
      URLConnection connection;

      try {
        // Reuses a version fetched earlier in processUpdate or main, avoiding a second request.
        if(this.versionId == null) versionId = getVersionId();
        if (!isNewer(this.versionId)) {
          String[] msg = new String[3];
          msg[0]= "You have the latest release: Build - " +
                  DateFormat.getDateInstance().format(Version.getBuildDate());
          msg[1]= "No new build is available";
          msg[2]= "Thank you, Check again soon";
          Handler.instance().popMessage(msg,"Update status", "info");
          return false;
        }
          String[] msg = new String[3];
          msg[0]= "Following new update is available:";
          msg[1]= "Build "+DateFormat.getDateInstance().format(versionId.getBuildDate());
          msg[2]= "Would you like to download this update?";
          String[] buttons = new String[2];
          buttons[0] = "Download";
          buttons[1] = "Cancel";
          int nRet = Handler.instance().popOptionDialog(msg, "Update download", "info", buttons,
                                                  buttons[0]);
          // Index 1 is "Cancel"; a dismissed dialog returns another value and so continues to the
          // download.
          if (nRet == 1) return false;

        if(splashUpdater != null){
            splashUpdater.setValue(3);
            splashUpdater.setText("Downloading update...");
        }
          url = new URL(webUrl);

          connection = url.openConnection();
          // -1 here means unknown size; saveStream then shows no percentage and fixes length after
          // the read.
          length = connection.getContentLength();
          in = new BufferedInputStream( connection.getInputStream() );
          // Relative name, so it lands in the working directory; the install path looks in userDir
          // and user.dir.
          saveStream( "update.zip", in, "Downloading Update for TFCompanion -Please wait");

      }
      catch (MalformedURLException me) {
        throw new LordaNoException("readUpdate", "URL is not valid", "Please check the host and port number, contact Vendor");
      }
      catch (InterruptedIOException ie) {
          throw new LordaNoException("SmartUpdate::writeFile",
                                    "Problem with Reading Update from the Web",
                                    "Data Transfer was Interrupted");
      }
      catch (IOException ie) {
        throw new LordaNoException("readUpdate", "Problem with Reading Update from the Web", "Check Internet Connection");
      }catch (Exception e) {
        throw new LordaNoException("readUpdate", "Problem with Reading Update from the Web", "Transfer was Interrupted");
      } finally {
        try {
          if (in != null) in.close();
        } catch (IOException ie) {
        throw new LordaNoException("readUpdate", "Problem with Reading Update from the Web", "Check Internet Connection");
        }
      }


      return true;
  }




  /**
   * Without install, this simply delegates to downloadUpdate. With install, it locates update.zip,
   * then runs four stages: parse TFC_update.xml, unpack every entry, extend the launcher classpath
   * and delete temp files. Each stage advances a four-step ProgressDialog. Any failure or cancel
   * ends in a LordaNoException; bR stays false on this path, so success is the absence of an
   * exception.
   */
  public boolean readUpdate() {
    System.out.println("ReadUpdate");
    String[] msg;
    final SmartUpdate u = this;
    boolean bR = false;
    if(!install){
      bR = downloadUpdate();
    }
    else {    // install
      // read the local file
        File localUpdate = hasLocalFile();
        // Resets the shared flag, which a cancelled saveStream or an earlier monitor may have
        // cleared.
        running = true;
        if(localUpdate == null) {
          throw new LordaNoException("readUpdate",
                                    "Update file is  NOT found ",
                                    "No update is available");

        }

	if(u.splashUpdater != null){
	    u.splashUpdater.setValue(4);
	    u.splashUpdater.setText("Installing update...");
	}
        final ProgressDialog progressDialog = new ProgressDialog("Installation", "Installing update: update.zip", 4);
        progressDialog.addCancelListener( new ActionListener() {
          // Cancel clears running, which takes effect at the next running check between stages;
          // the entry-unpacking loop does not test it.
          @Override
          public final void actionPerformed(ActionEvent ae) {
            progressDialog.stop();
            progressDialog.close();
            running = false;
          }
        });

        // The dialog runs on its own thread so its status updates appear while this thread does
        // the work.
        Thread progressThread = new Thread(progressDialog, "Install_update");
        progressThread.start();
        // Waits one second after starting the progress thread before the first status update.
        try { Thread.currentThread().sleep(1000); } catch (Exception e) { }

        msg = null;
        String classpathAdd[] = null;

        if (running) {
          try {
            progressDialog.setStatus("Extracting and parsing TFC_update.xml");
            // The classpath additions are read before any zip entry is extracted; a null result
            // skips the launcher stage.
            parseUpdaterAction action = new parseUpdaterAction("TFC_update.xml");
            classpathAdd = action.getClasspathAddAction();
            progressDialog.setStatus("TFC_update.xml extracted - preparing installation");
            progressDialog.setProgress(1);
          } catch (IOException ie) {
            msg = new String[3];
            msg[0] = "readUpdate";
            msg[1] = ie.getMessage();
            msg[2] = "Problem reading install configuration file";
            running = false;
          }

          // This is the try to open zip file


          if (running) {
          InputStream bis = null;
          ZipInputStream zis = null;
          try {
            bis =  new BufferedInputStream( new FileInputStream(localUpdate) );
            System.out.println("Create Input Stream");
            zis = new ZipInputStream(bis);
            System.out.println("Create new ZipInput Stream");
            ZipEntry ze = null;
            // getNextEntry positions the stream at each entry in turn, and unzipEntry then reads
            // exactly that entry's bytes.
            while ((ze = zis.getNextEntry()) != null) {
              System.out.println("Zip Entry Name= "+ze.getName());
              progressDialog.setStatus("Extracting " + ze.getName());
              unzipEntry(zis, ze.getName());
              System.out.println("Unziped and saved :: "+ze.getName());
              progressDialog.setStatus("Extracting " + ze.getName() + "... installed");
            }
            zis.close();
            progressDialog.setProgress(2);
            // Nulling bis after zis.close keeps the finally block from closing the wrapped stream
            // a second time.
            bis = null;
          } catch (ZipException ze) {
            msg = new String[3];
            msg[0] = "readUpdate";
            msg[1] = ze.getMessage();
            msg[2] = "Update.zip file is corrupted-Please delete this file and try to repeat download";
            running = false;
          } catch (IOException ie) {
            msg = new String[3];
            msg[0] = "readUpdate";
            msg[1] = ie.getMessage();
            msg[2] = "Problem reading update.zip file";
            running = false;

          } catch (LordaNoException fe) {
            msg = new String[3];
            msg[0] = fe.getId();
            msg[1] = fe.getMsg();
            msg[2] = fe.getInfo();
            running = false;

          } catch (Exception e) {
            msg = new String[3];
            msg[0] = "readUpdate";
            msg[1] = e.getMessage();
            msg[2] = "Problem reading update.zip file- Please check that TFcompanion is NOT running";
            running = false;

          } finally {
            try {
              if (zis != null) { zis.close(); }
              if (bis != null) { bis.close(); }
            } catch (IOException ie) {
              msg = new String[3];
              msg[0] = "readUpdate";
              msg[1] = ie.getMessage();
              msg[2] = "Problem reading update.zip file- Please delete this file and try to repeat download";

            }
          }
        }// if running
      }

      // Each later stage is guarded by running, so one failure or cancel skips all remaining
      // stages.
      if (running) {

        if (classpathAdd != null) {

          try {
            progressDialog.setStatus("Parsing and updating Launcher");

            LauncherIF launcher = LauncherConfigFactory.getLauncherConfig(true);
            // A false return only fills msg and leaves running set, so cleanup still runs and no
            // exception is thrown for it.
            if (! launcher.updateClasspath(classpathAdd)) {
              msg = new String[3];
              msg[0] = "readUpdate";
              msg[1] = "Problem updating launcher";
              msg[2] = "Application may not work properly - please contact Vendor, Inc.";
            }
          } catch (Exception e) {
            msg = new String[3];
            msg[0] = "readUpdate";
            msg[1] = "Problem updating launcher " + e.getMessage();
            msg[2] = "Application may not work properly - please contact Vendor, Inc.";
            running = false;
          }

          if (running) {
            progressDialog.setStatus("Launcher updated");
            progressDialog.setProgress(3);
          }

        }

        if (running) {
          progressDialog.setStatus("Removing files...");
          // Cleanup uses the user.dir system property, not userDir or the file chosen in
          // hasLocalFile.
          File toDelete = new File(System.getProperty("user.dir") + File.separator + "TFC_update.xml");
          if (toDelete.exists()) {
            toDelete.delete();
            progressDialog.setStatus("TFC_update.xml is removed");
          }

          toDelete = new File(System.getProperty("user.dir") + File.separator + "update.zip");
          if (toDelete.exists()) {
            // Deletion of update.zip is deferred to JVM exit instead of being done immediately.
            toDelete.deleteOnExit();
            progressDialog.setStatus("update.zip is removed");
          }
          progressDialog.setProgress(4);

          progressDialog.stop();
          progressDialog.close();
        }
      }


    // A null msg means no stage recorded an error, which is treated as a user cancel.
    if (! running) {
      progressDialog.stop();
      progressDialog.close();
      if (msg != null) {
          throw new LordaNoException(msg[1],msg[1],msg[1]);
      } else {
          throw new LordaNoException("Installing update","Installation was aborted - user action",
                  "You may need to repeat download and installation");
      }
    }
  }
  return bR;
  }

  /**
   * Copies the stream to fileName in 4 KB blocks while a ProgressMonitor thread shows transBytes
   * against length. A cancel clears running and the loop stops before writing the next block.
   * Failures are wrapped in LordaNoException with the file name in the text.
   */
  private void saveStream( String fileName, InputStream in, String msgTitle) {
      // Integer division: a length of 2,500,000 shows "2500 KB", and an unknown length of -1 shows
      // "0 KB".
      final ProgressMonitor monitor = new ProgressMonitor(msgTitle, "File size: "+String.valueOf(length / 1000) + " KB");
      monitor.addCancelListener( new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent ae) {
            running = false;
        }
      });

      Thread progressThread = new Thread(monitor, "ProgressMonitor");
      progressThread.start();

      File file = new File(fileName);
      FileOutputStream fOut = null;
      byte[] buff = new byte[ 4096 ];
      int readBytes = 0;
      try {
          System.out.println("Trying to write file: "+fileName);
          fOut = new FileOutputStream(file);
          // Reset before the first read so the monitor and isCompleted do not count bytes from an
          // earlier transfer.
          transBytes = 0;
          while( (readBytes = in.read(buff)) != -1 ) {
              // Checked after the read, so the block just read is dropped on cancel; after a
              // cancel readBytes is not -1, so length is left as is.
              if (! running) break;
              fOut.write( buff, 0, readBytes );
              transBytes +=readBytes;
              fOut.flush();

          }
          // Only a read that reached the end fixes an unknown size; e.g. -1 becomes 10000 after
          // 10000 bytes, and isCompleted then returns true.
          if ( length < 0 && readBytes == -1 ) length = transBytes;

      } catch (FileNotFoundException e) {
          throw new LordaNoException("SmartUpdate::writeFile",
                                    "Problem with saving " + fileName + " file to local drive",
              "Please contact Vendor");
      } catch (InterruptedIOException ie) {
          throw new LordaNoException("SmartUpdate::writeFile",
                                    "Problem with Reading " + fileName + " from the Web",
              "Data Transfer was Interrupted");
          }
      catch( IOException e ) {
          throw new LordaNoException("SmartUpdate::writeFile",
                                    "Problem with saving " + fileName + " file to local drive",
              "Please check that the directory in not Write-Only");
      } catch (Exception e) {
          throw new LordaNoException("SmartUpdate::writeFile",
                                    "Problem with saving " + fileName + " file to local drive",
              "Please check that the directory in not Write-Only");
      } finally {
          try {
               // running goes back to true before the monitor is closed. The monitor loop then no
               // longer ends on the flag alone, so the interrupt below stops its sleep and breaks
               // the loop.
               running = true;
               fOut.close();
               monitor.close();
               if ( progressThread.isAlive() ) {
                   progressThread.interrupt();
               }
          } catch (Exception e) {
              throw new LordaNoException("SmartUpdate::writeFile",
                                        "Problem with saving " + fileName + " file to local drive",
                  "Please check that the directory in not Write-Only");
          }

      }
  }



    /** Writes the current entry of the zip stream into the user directory */
  private static void unzipEntry( ZipInputStream in, String entryName) {
        // Entries whose target lies outside userDir, as judged by PluginLoader.isInsideUserDir,
        // are rejected before anything is written. Directory entries are created one level deep,
        // and file entries get their parent directories and are overwritten. Every failure
        // surfaces as LordaNoException.
        FileOutputStream fOut = null;
        File destinationDir = new File( userDir, entryName );
        byte[] buff = new byte[ 4096 ];
        int readBytes = 0;
        System.out.println("This is unzipToFile, writing file: "+entryName);
        try  {
            if ( ! PluginLoader.isInsideUserDir(destinationDir) ) {
                throw new IOException("Entry is outside the user directory: " + entryName);
            }
            // A trailing slash marks a directory entry in zip naming; an existing directory of
            // that name is also treated as one.
            if ( destinationDir.isDirectory() || entryName.endsWith("/") ) {
                System.out.println("This is directory... check if exist");
                if ( ! destinationDir.exists() ) {
                    destinationDir.mkdir();
                }
            } else {

                if ( destinationDir.getParentFile() != null ) destinationDir.getParentFile().mkdirs();
                fOut = new FileOutputStream( destinationDir );
                // On a ZipInputStream, read returns -1 at the end of the current entry, not the
                // whole archive, so this copies one entry.
                while( ( readBytes = in.read(buff) ) != -1 ) {
                    fOut.write( buff, 0, readBytes );
                }
                fOut.flush();
                fOut.close();
                fOut = null;
            }
        } catch( IOException e ) {
            e.printStackTrace();
            throw new LordaNoException("SmartUpdate::unzipToFile::IOException.Problem with saving files from Update.zip to local drive",
                                      e.getMessage(), "Please check directory attributes and sharing violation");
        } catch (Exception e) {
            e.printStackTrace();
            throw new LordaNoException("SmartUpdate::unzipToFile::Exception. Problem with saving files from update.zip to local drive",
                                      e.getMessage(), "Please check that the directory in not Write-Only");
        } finally {
            try {
                if ( fOut != null ) fOut.close();
            } catch( IOException e ) {
                e.printStackTrace();
                throw new LordaNoException("SmartUpdate::unzipToFile",
                  "Problem with saving files from Update.zip to local drive",
              "Please check that the directory in not Write-Only");
            }
        }
    }

  public VersionId getVersionId() {
      System.out.println("getVersionId:entered");
      URL url;
      URLConnection uc;
      BufferedInputStream in;
      ObjectInputStream ois;
      // VersionId is published beside update.zip, at the "web" setting's location.
      String urlBase = webUrl.substring(0, webUrl.lastIndexOf('/') + 1) + "VersionId";



      // For a web setting of a/b/update.zip the lookup URL is a/b/VersionId. settings must be
      // non-null here; processUpdate and main set it before calling.
      try {
        if (settings.isDirect()) {
          url = new URL(urlBase);
        }
        else {
          // These are JVM-wide system properties, so the proxy also applies to later URL
          // connections, including the update download.
          System.setProperty("http.proxyHost", settings.getHost());
          System.setProperty("http.proxyPort", String.valueOf(settings.getPort()));
          url = new URL(urlBase);
        }
          System.out.println("Prepare to open the connection");
          uc = url.openConnection();
          System.out.println("Connection is opened..");
          in = new BufferedInputStream( uc.getInputStream() );
          System.out.println("Input stream is reading..");

          ois = openVersionIdStream(in);
          // Stored in the field as well as returned, so a later downloadUpdate reuses it instead
          // of fetching again.
          versionId = (VersionId) ois.readObject();
          ois.close();
      } catch( MalformedURLException e ) {
          e.printStackTrace();
          throw new LordaNoException("SmartUpdate::getVersionId",
                  "URL is not correct",
              "Please contact Vendor");
      } catch( ClassNotFoundException e ) {
          e.printStackTrace();
          throw new LordaNoException("SmartUpdate::getVersionId",
                  "Internal Problem Reading Version ID",
              "Please contact Vendor");
      } catch( IOException e ) {
          e.printStackTrace();
          throw new LordaNoException("SmartUpdate::getVersionId, Problem Reading Version ID",
                                    e.getMessage(),
              "Please check your WEB connection");
      } catch (Exception e) {
          e.printStackTrace();
          throw new LordaNoException("SmartUpdate::getVersionId, Problem Reading Version ID",
                                    e.getMessage(),
              "Please check your WEB connection");
      }
      return versionId;
  }


  /** Opens an object stream that only resolves the classes that make up version data */
  private static ObjectInputStream openVersionIdStream(InputStream in) throws IOException {
      // A subclass that vets each class name before resolving it; a rejected name makes readObject
      // fail with InvalidClassException.
      return new ObjectInputStream(in) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            boolean array = false;
            // Array descriptors carry one '[' per dimension; e.g. "[[I" reduces to "I".
            while (name.startsWith("[")) {
                name = name.substring(1);
                array = true;
            }
            // A single remaining character is a primitive type code, so arrays of primitives are
            // allowed without a package check.
            boolean primitiveArray = array && name.length() == 1;
            // Object arrays use the form "[Lpkg.Name;"; e.g. "[Ljava.lang.String;" reduces to
            // "java.lang.String".
            if (array && name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
            int dot = name.lastIndexOf('.');
            String pkg = dot < 0 ? "" : name.substring(0, dot);
            // Packages must equal java.lang or java.util exactly, so "java.util.concurrent"
            // classes are refused, while any name beginning "lordano." is accepted.
            if (!(primitiveArray || name.startsWith("lordano.")
                  || pkg.equals("java.lang") || pkg.equals("java.util"))) {
                throw new InvalidClassException(desc.getName(), "Unexpected class in version data");
            }
            return super.resolveClass(desc);
        }
      };
  }

  /**
   * Returns the name of the first userDir entry starting with name and not ending in .lax, or
   * null. Listing order comes from File.list, which does not guarantee any order. A missing
   * directory makes list return null, and the resulting exception is swallowed into a null result.
   */
  private static String findFile(String name) {
      File file;
      String   sW =null;
      String[] sA;

    file=new File(userDir);

        try
        {
            sA = file.list();
      for(int i=0; i<sA.length; i++)
      {
        String s = sA[i];
        if( s.startsWith(name) && !s.endsWith(".lax"))
        {
          sW = sA[i];
          break;
        }
       }
    } catch(Exception e) {}
    // The result is a bare file name, not a path, so callers rely on userDir as the working
    // directory when executing it.
    return sW;
    }

    /**
     * With no arguments, an update.zip in the working directory means install now. Otherwise the
     * remote version is fetched, a proxy fix is offered on failure, and the run stops unless the
     * remote build is strictly newer. Any argument skips those checks and goes straight to the web
     * download. Errors are shown and the JVM exits.
     */
    public static void main(String[] args) {
    System.out.println("Starting Smart update");
      SmartUpdate smUp;
      String[] msg;
      int nRet;
      File checkFile = null;
      UpdateSettings st = new UpdateSettings();

     try {
       if (args.length == 0) {
         checkFile = new File("update.zip");

         if (checkFile.exists()) {
             // This path never calls setSettings, which install mode does not use.
             smUp = new SmartUpdate(true); // start installation directly
         }
         else {
           System.out.println("Calling and Trying to read VersionID");
           smUp = new SmartUpdate(false);
           smUp.setSettings(st);
           try {
             smUp.getVersionId();
           } catch (LordaNoException tfce) {
             msg = new String[9];
             msg[0]= "Following problem occured during the attempt";
             msg[1]= "To connect and read from the Web";
             msg[2]=tfce.getId();
             msg[3]=tfce.getMsg();
             msg[4]=tfce.getInfo();
             msg[5]= "If you are using proxy server, you need to set the port and server name";
             msg[6]= "To enable connection. Select YES to set it now.";
             msg[7]= "Alternatively, you can download update file to your TFCompanion";
             msg[8]= "Installation directory and install from there- select NO in this case";

              nRet = Handler.instance().popConfirmDialog(msg,
                                                   "Problem connecting and reading from Web",
                                                   "YES_NO", 2);

              // Only 0 (YES) opens the connection dialog; NO or any other result ends main without
              // exiting explicitly.
              if(nRet == 0){
                 UpdateDialog dl = new UpdateDialog(new JFrame(),true);
                  dl.setSettings(st);
                  dl.setVisible(true);
                  if (dl.isDisplayable()) {
                    smUp.setSettings(st);
                    // The retry stores the version in smUp, and the check below fetches it again.
                    smUp.getVersionId();
                    dl.dispose();
                  }
               }else
                  return;
            }
          // getVersionId makes another request here rather than reading the cached field.
          if (!smUp.getVersionId().getBuildDate().after(Version.getBuildDate())) {

            msg = new String[3];
            msg[0]= "No new updates are available";
            msg[1]= "Check again later";
            Handler.instance().popMessage(msg,"No new updates", "info");
            return;
          }
        }
      }
      else {
          System.out.println("Reading from Web..");
          smUp = new SmartUpdate(false);
          smUp.setSettings(st);
      }
      System.out.println("Trying to read Update");
      System.out.println("Reading...");
      // In web mode this calls downloadUpdate, which reuses the fetched version and asks isNewer
      // again; in install mode it unpacks update.zip.
      smUp.readUpdate();
    }
    catch(LordaNoException tfce) {
      // The run ends here, so the success message below only follows a readUpdate that threw
      // nothing.
      msg = new String[3];
      msg[0]= tfce.getId();
      msg[1]= tfce.getMsg();
      msg[2]= tfce.getInfo();
      Handler.instance().popMessage(msg,"SmartUpdate Error", "error");
      System.exit(0);
      return;
    }
      msg = new String[1];
      msg[0]= "Update is completed successfully";
      Handler.instance().popMessage(msg,"Update is completed", "info");

    System.exit(0);
  }

    /**
     * An inner class, so it reads and clears the enclosing instance's running, transBytes and
     * length fields directly. The constructor builds a non-modal dialog, and run shows it and
     * polls progress until stopped.
     */
    final class ProgressMonitor implements Runnable
    {
        private String title;
        private String message;
        private JButton cancelButton;
        private JProgressBar progressBar;
        private JDialog dialog;
        private SmartUpdate owner = SmartUpdate.this;

        ProgressMonitor(String title, String message) {
            this.title = title;
            this.message = message;

            JPanel mainPanel = new JPanel();

            GridBagLayout gridBag = new GridBagLayout();
            mainPanel.setLayout(gridBag);

            GridBagConstraints c = new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
                                                          GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                          new Insets(5, 5, 5, 5),
                                                          0, 0);
            JLabel label = new JLabel(this.title);
            gridBag.setConstraints(label, c);
            mainPanel.add(label);

            c.gridy = 1;
            label = new JLabel(this.message);
            gridBag.setConstraints(label, c);
            mainPanel.add(label);

            c.gridy = 2;
            // Maximum is the known length; an unknown length of -1 gives a zero-range bar without
            // percentage text.
            progressBar = new JProgressBar(0, 0, Math.max(owner.length, 0));
            progressBar.setStringPainted(owner.length > 0);
            gridBag.setConstraints(progressBar, c);
            mainPanel.add(progressBar);

            c.gridy = 3;
            // The cancel button sits alone in the middle of the three columns that the labels and
            // bar span.
            c.gridwidth = 1;
            c.gridx = 1;
            c.weightx = 1.0;
            String[] msg= new String[1];
            msg[0] = "Stops the "+this.title;
            cancelButton = Handler.instance().createButton("Cancel","Cancel_.gif",120,20,msg);
            gridBag.setConstraints(cancelButton, c);
            mainPanel.add(cancelButton);

            // Non-modal and parented to the frame UtilsLeo.getFrame returns, so the worker thread
            // can continue while it is shown.
            dialog = new JDialog(UtilsLeo.getFrame(), false);
            dialog.setTitle("Progress Dialog");
            dialog.getContentPane().add(mainPanel);
            dialog.pack();
            UtilsLeo.centerDialog(dialog);
        }

        public final void addCancelListener(ActionListener listener) {
            cancelButton.addActionListener(listener);
        }

        /**
         * Safe to call twice, since a disposed dialog is no longer displayable.
         */
        public final void close() {
          if( dialog != null && dialog.isDisplayable()) {
            dialog.setVisible(false);
            dialog.dispose();
          }
        }

    /**
     * Polls every 200 ms, copying transBytes into the bar until running is cleared, the expected
     * size is reached or the thread is interrupted.
     */
    @Override
    public final void run() {
            dialog.setVisible(true);
            dialog.toFront();
      while ( owner.running ) {
        progressBar.setValue(owner.transBytes);
        // With a known size, reaching it clears running, which also stops saveStream's loop if it
        // is still reading.
        if ( owner.length > 0 && owner.transBytes >= owner.length ) { owner.running = false; }
        // An interrupt from saveStream's finally lands here and breaks the loop, even though
        // running was just set back to true.
        try { Thread.currentThread().sleep(200); } catch (InterruptedException e) { break; }
            }
            dialog.setVisible(false);
            dialog.dispose();
        }

    }


}
