/*
 * Writes a VersionId filled from Version's static date fields to a file named VersionId in the
 * working directory, using Java object serialisation; main runs it.
 */
package lordano.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class VersionSerTool {
	public void saveVersion(){
		try{
		File file = new File("VersionId");
		FileOutputStream fos = new FileOutputStream(file);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		VersionId verId = new VersionId();
		verId.setYear(Version.Year);
		verId.setMonth(Version.Month);
		verId.setDate(Version.Day);
		oos.writeObject(verId);
		oos.flush();
		oos.close();
		}catch(IOException ex){
			// I/O failures are only printed, so main exits normally even when nothing was written.
			ex.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		VersionSerTool verser = new VersionSerTool();
		verser.saveVersion();
	}
}
