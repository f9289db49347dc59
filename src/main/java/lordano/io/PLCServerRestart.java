/*
 * Restarts the server by launching a configured batch file through the Windows command shell and
 * then exiting the JVM. The constructor allows a restart only when restart_server_auto parses as
 * true and restart_batch_path names an existing file. run itself does not test that flag.
 */
package lordano.io;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import tcp.utils.PropertiesLoaderPLC;

import lordano.utils.Handler;

public class PLCServerRestart implements Runnable {
	
	private static final Category logger = Category.getInstance(PLCServerRestart.class);
	
	private boolean restartAllowed;
	
	private String	batchPath;
	
	public PLCServerRestart() {
		
		restartAllowed=false;
		String ask_restart =PropertiesLoaderPLC.getInstance().getProperty("restart_server_auto");
		if (Boolean.parseBoolean(ask_restart)) {
			String restart_path=PropertiesLoaderPLC.getInstance().getProperty("restart_batch_path");
			logger.info("Path="+restart_path);
			if(StringUtils.isNotBlank(restart_path)) {
				if(new File(restart_path).exists()){
					restartAllowed=true;
					batchPath =restart_path;
				}
			}
		}
		
		
	}
	
	public boolean isRestartAllowed() {
		return restartAllowed;
	}
	
	/**
	 * batchPath is set only together with restartAllowed, so this returns the same value as
	 * isRestartAllowed.
	 */
	public boolean isFileExist() {
		if(batchPath!= null) {
			return true;
		}
		return false;
	}
	
	
	

	@Override
	public void run() {
		try {
			logger.info("Executing server re-start"+batchPath);
			File file = new File(batchPath);
			String userDir=file.getParent();
			String fileName=file.getName();
			
			logger.info("Directory:"+userDir+" ; Name="+fileName);
			// "start" hands the batch to a new window, and the working directory is the batch's
			// own folder, so relative paths inside it resolve there.
			ProcessBuilder pb= new ProcessBuilder("cmd","/c", "start",fileName);
			pb.directory(new File(userDir));
			logger.info("Executing command");
			pb.start();
			Thread.sleep(2);
			// Ends the JVM with status 0 after a 2 ms pause, so nothing after run returns to the
			// caller.
			System.exit(0);
			
		} catch (Exception e) {
			logger.error("Problem trying to restart the server",e);
		}
		
	}
	
	public static void main(String[] args) {
		Handler.instance().configureLog();
		PLCServerRestart restart = new PLCServerRestart();
		restart.run();
	}
	

}
