/*
 * Captures the Windows process list once, when an instance is built, by running tasklist in CSV
 * form without a header and keeping each non-blank output line. getProcesses filters that stored
 * snapshot, so processes started or ended later are not seen until a new instance is made.
 */
package lordano.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

public class WindowProcesses {
	
	private static Category logger = Category
			.getInstance("lordano.utils.WindowProcesses");
	
	/**
	 * listProcesses assigns this field itself and returns that same list, so the initializer
	 * stores it either way.
	 */
	private List processes = listProcesses();
	
	private List listProcesses() {
		
		processes = new ArrayList();
		
		BufferedReader in = null;
		
		try {
			
			Process p = Runtime.getRuntime().exec("tasklist.exe /fo csv /nh");
			
			if (p != null) {
				
				in = new BufferedReader(
						new InputStreamReader(p.getInputStream()));
				
				String thisLine;
				
				// Each kept line is also echoed to standard output; an exec or read failure is
				// logged, and the lines read before it are kept.
				while ((thisLine = in.readLine()) != null) {
					
					if (StringUtils.isNotBlank(thisLine.trim())) {
						
						processes.add(thisLine);
						
						System.out.println(thisLine);
					}
				}
			}
			
		} catch (Exception e) {
			
			logger.error("Problem listing windows processes", e);
			
		} finally {
			
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
		
		return processes;
		
	}
	
	public String[] getProcesses(String processName) {
		
		String[] processList = null;
		
		if (processes != null && !processes.isEmpty()) {
			
			for (Iterator iter = processes.iterator(); iter.hasNext();) {
				
				String process = (String) iter.next();
				
				// Matching is a plain substring test on the whole row. The result stays null
				// rather than empty when nothing matches, and ArrayUtils.add makes a new array one
				// longer on each hit.
				if (StringUtils.isNotBlank(process)
						&& process.indexOf(processName) != -1) {
					
					processList = (String[]) ArrayUtils.add(
							processList,
							process);
					
				}
				
			}
			
		}
		
		return processList;
		
	}
	
}
