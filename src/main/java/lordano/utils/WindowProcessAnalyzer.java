/*
 * Checks the Windows process table and ends programs that may conflict with this one. The process
 * rows come from a WindowProcesses created along with this instance, so run works on that earlier
 * snapshot rather than a fresh listing. SWD.exe processes are force-killed only after the user
 * picks the first option in Handler's dialog. TFCompanion processes are force-killed without
 * asking when more than one is listed, except the one whose id equals
 * SystemInformation.getProcessID(). Any error while parsing is logged instead of thrown.
 */
package lordano.utils;

import com.vladium.utils.SystemInformation;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

public class WindowProcessAnalyzer implements Runnable {
	
	private static final Category logger = Category
			.getInstance("lordano.utils.WindowProcessAnalyzer");
	
	private WindowProcesses windowProcesses = new WindowProcesses();
	
	private static void killProcess(String pid) {
		try {
			
			logger.info("Preparing to kill " + pid);
			
			// The returned Process is not waited on, so this returns before the target has ended;
			// only a failure to start the command reaches the catch.
			Runtime.getRuntime().exec("taskkill /pid " + pid + " /F");
			
		} catch (Exception e) {
			
			logger.error("Problem killig the process pid=" + pid, e);
			
		}
	}
	
	@Override
	public void run() {
		
		if (windowProcesses != null) {
			
			try {
				// Each entry is a whole tasklist CSV row containing the name, and null means no
				// row matched.
				String[] swdProcesses = windowProcesses.getProcesses("SWD.exe");
				
				if (swdProcesses != null && swdProcesses.length > 0) {
					
					String message[] = new String[5];
					
					message[0] = "Please close SpectraWiz software";
					message[1] = "It may be communicating with spectrometer";
					message[2] = "And interfere with the measurement";
					message[3] = "You can close SpectraWiz manually";
					message[4] = "Or select 'Terminate' below";
					
					String options[] = { "Terminate", "Ignore" };
					
					int result = Handler.instance().popOptionDialog(
							message,
							"Terminate SpectraWiz",
							"warning",
							options,
							options[0]);
					
					// Index 0 is the first option, Terminate; any other result leaves the
					// processes running.
					if (result == 0) {
						
						System.out.println("Finding the processes to kill");
						
						for (int i = 0; i < swdProcesses.length; i++) {
							
							if (StringUtils.isNotBlank(swdProcesses[i])) {
								
								// The second comma-separated field holds the quoted PID: a row
								// "SWD.exe","1234",... gives columns[1] = "1234" with its quotes,
								// and the substring between the first and last quote is 1234.
								String columns[] = StringUtils.split(
										swdProcesses[i],
										",");
								
								if (StringUtils.isNotBlank(columns[1])) {
									
									String pid = columns[1];
									
									pid = pid.substring(
											pid.indexOf('\"') + 1,
											pid.lastIndexOf('\"'));
									
									pid.trim();
									
									killProcess(pid);
								}
							}
						}
						
					}
					
				}
				
				String[] tfProcesses = windowProcesses.getProcesses("TFCompanion.exe");
				
				// Killing starts only when more than one row matches, so a single instance is left
				// alone.
				if (tfProcesses != null && tfProcesses.length > 1) {
					
					logger.info("There are " + tfProcesses.length
							+ " TFCompanion "
							+ " processes");
					
					int processID = SystemInformation.getProcessID();
					
					for (int i = 0; i < tfProcesses.length; i++) {
						
						if (StringUtils.isNotBlank(tfProcesses[i])) {
							
							logger.info(tfProcesses[i]);
							
							String columns[] = StringUtils.split(
									tfProcesses[i],
									",");
							
							logger.info("TFCompanion Process PID="
									+ columns[1]);
							
							if (StringUtils.isNotBlank(columns[1])) {
								
								String pid = columns[1];
								
								pid = pid.substring(
										pid.indexOf('\"') + 1,
										pid.lastIndexOf('\"'));
								
								pid = pid.trim();
								
								// The row whose id matches this process is skipped so only other
								// instances are killed; a non-numeric PID makes parseInt throw,
								// which ends the whole scan through the catch below.
								if (processID != Integer.parseInt(pid)) {
									
									logger.info("Preparing to kill process = "
											+ pid);
									
									killProcess(pid);
								}
								
							}
						}
					}
					
				}
				
			} catch (Throwable e) {
				
				logger.error("Problem parsing process information", e);
			}
		}
		
	}
	
	/**
	 * Prints the id that run compares the TFCompanion rows against.
	 */
	public static void main(String[] args) {
		
		int processID = SystemInformation.getProcessID();
		
		System.out.println("TFCompanion Process PID="
				+ processID);
	}
}
