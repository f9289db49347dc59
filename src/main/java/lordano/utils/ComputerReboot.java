/*
 * Runs Windows shutdown.exe to power off or restart the machine, logging each line the command
 * writes to its error stream.
 */
package lordano.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Category;

/**
 * This class performs a computer shutdown
 */
public class ComputerReboot implements Runnable
{
	private static final Category logger = Category.getInstance(ComputerReboot.class);			
	private byte mode = 0;
	/**
	 * Either shutdown or reboot the computer
	 * @param mode 0 - shutdown, 1 - reboot
	 */
	public ComputerReboot(byte mode)
	{
		this.mode = mode;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try
		{
			String command;
			// Any mode other than 0 reboots. Both commands wait three seconds and force running
			// applications to close.
			if (mode==0)
			{
				command = "shutdown.exe /t 3 /s /f";
			}
			else
			{
				command = "shutdown.exe /t 3 /r /f";
			}
			logger.debug("Executing shutdown" + command);
	       	Process proc = Runtime.getRuntime().exec(command);      
	       	BufferedReader errReader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
	       	String line;
	       	// Reads until the process closes its error stream, so run blocks until then.
	       	while((line = errReader.readLine()) != null)
	       	{                       
	       		logger.error(line);
	        }     
		}
		catch (Exception ex)
		{
			logger.error("Problem executing shutdown command", ex);
		}
	}
	
	/**
	 * Queues a reboot with ThreadPool.instance().addRequest instead of running it on the calling
	 * thread.
	 */
	public static void main(String [] args)
	{
		ComputerReboot reboot = new ComputerReboot((byte)1);
		ThreadPool.instance().addRequest(reboot);
	}
}
