/*
 * Loads the application's .lax file, named from the Name configuration property, out of the user
 * directory and writes a .bak copy of its text while reading it. processAction then walks the held
 * lines, applies the action to each line that contains the key but not yet the value, and rewrites
 * the whole .lax file from the updated lines. ADD appends the value to the end of the line. The
 * constructor throws IOException when the file is missing or cannot be read.
 */
package update;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

import lordano.utils.Constants;
import lordano.utils.Handler;

public class parseLax {
	private String laxFileName = 
			Handler.instance().getApplicationConfig().getProperty("Name")+".lax";
	/**
	 * Lines of the file without separators; filled by loadLaxFile and updated in place by
	 * processAction.
	 */
	private ArrayList lines = null;
	private static String userDir = Constants.USER_DIR;
	private static String lineSeparator = System.getProperty("line.separator");
	public static int ADD = 1;

	public parseLax() throws IOException{
		if (!loadLaxFile()) throw new IOException("Problem reading Lax file");
	}
	
	public boolean  processAction(int fr_action, String key, String value){
		FileWriter fout = null;
		try{
			StringBuffer buffer = new StringBuffer();
			String line;
			for (int i=0, n=lines.size(); i<n; i++) {
				line = (String) lines.get(i);
				// The key is found anywhere in the line as a substring, not only at the start.
				if(line.indexOf(key) != -1){
					// Lines that already hold the value are skipped, so a repeated call appends
					// nothing; for example, with value ";x.jar" the line "lax.class.path=a.jar"
					// becomes "lax.class.path=a.jar;x.jar" once.
					if(line.indexOf(value) == -1){
						line = applyAction(fr_action, line, value);
						lines.set(i,line);
					}
				}
				buffer.append(line);
				buffer.append(lineSeparator);
			}
			// Overwrites the original .lax file in full, using the platform line separator.
			File wrFile = new File(userDir + File.separator + laxFileName);
			//works with Lax file, for running application
			fout = new FileWriter(wrFile);
			String content = buffer.toString();
			fout.write(content, 0, content.length());
			fout.flush();
		}catch(Exception e){
			return false;
		}finally{
			try{
				if(fout != null) fout.close();
			}catch(Exception e){
				return false;
			}
		}
	return true;
	}
	
	private String addValue(String s1, String s2){
		return s1 + s2;
	}
	
	// returns null for an unknown action
	private String applyAction(int fr_Action, String fr_Line, String fr_value){
		String s = null;
		if (fr_Action == ADD) {
			s = addValue(fr_Line,fr_value);
		}
		
		return s;
	}
	/**
	 * Methods to work with lax file
	 */
	private boolean loadLaxFile(){		
		String laxPath = userDir + File.separator + laxFileName;
		File laxFile = new File(laxPath);
		// A missing file shows an error naming the expected directory and makes the constructor
		// fail.
		if (!laxFile.exists()) {
            String[] msg = { "Problem locating file "+laxFileName,
            		"This file should be located in the current directory:" ,
            		 userDir,"TFUpdate may have been installed in the wrong location"};
            Handler.instance().popMessage(msg, "Location problem", "error");          		
            return false;
		}

		// read LAX file for input and modification
		lines = new ArrayList();
		StringBuffer sb = new StringBuffer();
		FileWriter fout = null;
		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new FileReader(laxFile));
			String line;
			while((line = reader.readLine()) != null){
				lines.add(line);
				sb.append(line);
				sb.append(lineSeparator);
			}
			// The backup holds the text as loaded, written before processAction changes anything.
			File wrFile = new File(laxPath + ".bak");// backup copy of the Lax file
			fout = new FileWriter(wrFile);
			String content = sb.toString();
			fout.write(content, 0, content.length());
			fout.flush();
			fout.close();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if(reader != null) reader.close();
			} catch (Exception e) {
				return false;
			}			
		}

		return true;
	} //end of loadLaxFile()
	
}
