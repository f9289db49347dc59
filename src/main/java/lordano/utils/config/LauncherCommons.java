/*
 * Holds the Swing panel, the config-file text and the read, validate and write steps that the
 * launcher configurators share. A subclass sets m_isSilent and the file constants, then calls
 * initComponents to build the panel and readConfigFile to load m_origFileString. After parsing
 * that text into m_minHeap, m_maxHeap and m_lastVMLocation, it calls initFields, then
 * displayPanel, which shows the dialog again until validateData passes or the user cancels.
 * Changes go into m_fileString, which is written by writeConfigFile after renameOriginalFile backs
 * up the loaded text. The ActionHandler instance links the panel's check boxes and button to the
 * text fields.
 */
package lordano.utils.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * LauncherCommons. Implements code common for both ini based and lax based launcher configuration
 */
public class LauncherCommons
{
	//common constans
	  protected static String APP_NAME= Handler.instance().getApplicationConfig().getProperty("Name");

	  //configuration panel
	  private JPanel panel;

	  //text fields
	  protected JTextField tf_max;
	  /**
	   * The three text fields stay null until initComponents creates them, so initFields,
	   * validateData and ActionHandler depend on that call having run first.
	   */
	  protected JTextField tf_min;
	  protected JTextField tf_vm;

	  //current data values - read from configuration file
	  protected String m_maxHeap;
	  /**
	   * Heap sizes in megabytes as text; null means the subclass found no value, and initFields
	   * then falls back to defaults.
	   */
	  protected String m_minHeap;

	  //listeners
	  private ActionHandler listener;

	  //configuration params
	  protected String m_lastVMLocation;
	  /**
	   * New file content that writeConfigFile writes; it must be set before that call.
	   */
	  protected String m_fileString;
	  /**
	   * Text exactly as readConfigFile loaded it; renameOriginalFile writes it to the backup, and
	   * edits are built from it.
	   */
	  protected String m_origFileString;
	  protected String LAUNCHER_FILE_LOCATION;
	  protected String LAUNCHER_BACKUP_FILE_LOCATION;
	  /**
	   * Key that updateClasspath searches for in the loaded text.
	   */
	  protected String CLASSPATH;
	  /**
	   * Marker escapePath uses to tell whether a path is already escaped.
	   */
	  protected String m_doubleSlash;
	  /**
	   * When true, initFields does nothing and readConfigFile reports a missing file only through
	   * its return value.
	   */
	  protected boolean m_isSilent;

	  //gui constants
	  protected static final String CHANGE_JVM="change_jvm";
	  protected static final String EDIT_JVM="jvm";
	  protected static final String EDIT_MAX="max_heap";
	  protected static final String EDIT_MIN="min_heap";

	  //logging
	  private static final Category logger = Category.getInstance("lordano.utils.parse.LauncherCommons");



	 /**
	  * Initialize fields to be displayed on GUI Options panel
	  */
	  protected void initFields()
	  {
	    // In silent mode the text fields are never created, so they must not be touched.
	    if (!m_isSilent)
	    {
	      tf_vm.setText(m_lastVMLocation);

	      // The default of 6 matches the lower bound that validateData accepts.
	      if (m_minHeap!=null)
	        tf_min.setText(m_minHeap);
	      else
		tf_min.setText("6");

	      // The fallback converts the running JVM's maximum heap to megabytes; for example,
	      // 268435456 bytes divided by 1048576 gives 256.
	      if (m_maxHeap!=null)
	        tf_max.setText(m_maxHeap);
	      else
		tf_max.setText(String.valueOf((int)Runtime.getRuntime().maxMemory()/(1024*1024)));

	      // Fields start read-only, and only the check boxes make them editable. Subclasses treat
	      // an editable field as a value the user chose to change.
	      tf_vm.setEditable(false);
	      tf_min.setEditable(false);
	      tf_max.setEditable(false);
	    }
	  }


	  /**
	   * Builds configuration panel components
	   */
	  protected void initComponents()
	  {
	    // Created first because the check boxes and the button register this listener.
	    listener = new ActionHandler();

	    //configuration panel
	    panel = new JPanel();
	    panel.setBorder(Constants.getBorder(2, ""));
	    final GridBagLayout layout = new GridBagLayout();
	    panel.setLayout(layout);
	    // One constraints object is changed and reused for every component. Each needed field is
	    // set before setConstraints, which stores the constraints for that component.
	    GridBagConstraints constraints = new GridBagConstraints(0, 0, 4, 2, 0.0, 0.0,
		                                                    GridBagConstraints.CENTER,
								    GridBagConstraints.NONE,
								    new Insets(5, 5, 5, 5), 0, 0);

	    JLabel help_text_label = new JLabel();
	    // The last line shows whatever LAUNCHER_FILE_LOCATION holds when this method runs.
	    help_text_label.setText(Handler.instance().assembleHtml(new String[]
	    {
	      "This utility allows to change configuration of the software launcher :",
	      "Set starting and maximum memory allocation and change  Java Runtime.",
	      "Please note that memory allocation for 32bit OS cannot exceed 2GB",
	      "Please check the UserGuide for details.",
	      "The current launcher configuration file is located at: ",
	      LAUNCHER_FILE_LOCATION
	    }));

	    layout.setConstraints(help_text_label, constraints);
	    panel.add(help_text_label);
	    // After the four-column, two-row help label, the cells are single and left-aligned. Column
	    // 0 holds the check boxes, column 1 the labels and column 2 the fields, on rows 2 to 4.
	    constraints.gridheight = 1;
	    constraints.gridwidth = 1;
	    constraints.anchor = GridBagConstraints.WEST;
	    //check boxes
	    final JCheckBox edit_min = Handler.instance().createCheckBox("", 20, 20,
	                                                                 new String[]{"Enable editing min meamory heap allocation"},
									 listener, EDIT_MIN);
	    constraints.gridx = 0;
	    constraints.gridy = 2;
	    layout.setConstraints(edit_min, constraints);
	    panel.add(edit_min);

	    final JCheckBox edit_max = Handler.instance().createCheckBox("", 20, 20,
	                                                                 new String[]{"Enable editing max meamory heap allocation"},
									 listener, EDIT_MAX);
	    constraints.gridx = 0;
	    constraints.gridy = 3;
	    layout.setConstraints(edit_max, constraints);
	    panel.add(edit_max);

	    final JCheckBox edit_jvm = Handler.instance().createCheckBox("", 20, 20,
	                                                                 new String[]{"Enable change JVM of selection "},
	                                                                 listener, EDIT_JVM);
	    constraints.gridx = 0;
	    constraints.gridy = 4;
	    layout.setConstraints(edit_jvm, constraints);
	    panel.add(edit_jvm);

	    //labels
	    final JLabel min_heap_label = new JLabel("Initial memory (MB):");
	    constraints.gridy = 2;
	    constraints.gridx = 1;
	    constraints.anchor = GridBagConstraints.WEST;
	    layout.setConstraints(min_heap_label, constraints);
	    panel.add(min_heap_label);

	    final JLabel max_heap_label = new JLabel("Maximum memory (MB):");
	    constraints.gridy = 3;
	    constraints.gridx = 1;
	    layout.setConstraints(max_heap_label, constraints);
	    panel.add(max_heap_label);

	    final JLabel vm_label = new JLabel("Current Java Runtime:");
	    constraints.gridy = 4;
	    constraints.gridx = 1;
	    layout.setConstraints(vm_label, constraints);
	    panel.add(vm_label);

	    //text fields
	    tf_min = Handler.instance().createTextField("", 100, 20,
		                                        new String[]{"Select initial memory heap size in MB"});
	    constraints.gridy = 2;
	    constraints.gridx = 2;
	    constraints.anchor = GridBagConstraints.WEST;
	    layout.setConstraints(tf_min, constraints);
	    panel.add(tf_min);

	    tf_max = Handler.instance().createTextField("", 100, 20,
		                                        new String[]{"Select maximum memory size allocation in MB"});
	    constraints.gridy = 3;
	    constraints.gridx = 2;
	    constraints.anchor = GridBagConstraints.WEST;
	    layout.setConstraints(tf_max, constraints);
	    panel.add(tf_max);

	    tf_vm = Handler.instance().createTextField("", 250, 20,
		                                       new String[]{"Select Java runtime used to start application"});
	    constraints.gridy = 4;
	    constraints.gridx = 2;
	    // The JVM field spans two columns because it is wider (250) than the heap fields (100).
	    constraints.gridwidth = 2;
	    constraints.anchor = GridBagConstraints.WEST;
	    layout.setConstraints(tf_vm, constraints);
	    panel.add(tf_vm);

	    //current memory allocation
	    final long maxMemory = Runtime.getRuntime().maxMemory();
	    final long totalMemory = Runtime.getRuntime().totalMemory();
	    // The division is done on longs before widening, so this is whole megabytes; for example,
	    // 67108864 / 1048576 gives 64.0.
	    final double allocatedMem = totalMemory/(1024*1024);

	    final JLabel mem_label = new JLabel();
	    // The percentage is total over maximum heap; for example, 64 MB of 256 MB shows 25.
	    mem_label.setText("Currently allocated "+UtilsLeo.trimDoubleToString((double)100*totalMemory/maxMemory, 2)+"% ["+
	                      UtilsLeo.trimDoubleToString(allocatedMem, 3)+" MB] of total memory");

			    // This row 5 line spans the first three columns and is centred below the inputs.
			    constraints.gridy = 5;
	    constraints.gridx = 0;
	    constraints.gridwidth = 3;
	    constraints.anchor = GridBagConstraints.CENTER;
	    layout.setConstraints(mem_label, constraints);
	    panel.add(mem_label);

	    //change jvm button
	    final JButton b1 = Handler.instance().createFullButton("...", null, 20, 20,
		                                                   new String[]{"Select a new valid Java Runtime, to"+
								            "run this application"},
								   listener, CHANGE_JVM);
	    constraints.gridy = 4;
	    constraints.gridx = 5;
	    constraints.gridwidth = 1;
	    constraints.anchor = GridBagConstraints.EAST;
	    layout.setConstraints(b1, constraints);
	    panel.add(b1);
	  }


	  /**
	   * Returns escaped path string or unescaped depending on flag
	   *
	   * @param path Path found in configuration file
	   * @param escape If true method returns escaped path string (eg c:\ is returned as c:\\),
	   *               otherwise it takes path found in configuration file (c:\\) and returns it
	   *               unescaped (c:\)
	   */
	   protected String escapePath(String path, boolean escape)
	   {
	     // Only Windows paths are changed; on other systems the path comes back as given.
	     if (!SystemUtils.IS_OS_WINDOWS)
	       return path;
	     final String SEPARATOR = File.separator;
	     boolean last=false;
	     StringBuffer buf = new StringBuffer(path);
	     if (escape)
	     {
	       // A path that already contains the double separator is returned unchanged.
	       if (path.indexOf(m_doubleSlash)!=-1)
	         return path;
	       int start=0;
	       int index=0;

	       while (index!=-1 && !last)
	       {
		 index=buf.indexOf(SEPARATOR, start);

		 if (index!=-1)
		 {
		   // A trailing separator is doubled by appending, so "c:\" becomes "c:\\".
		   if (index==path.length()-1)
		   {
		     buf.append(SEPARATOR);// => <file>\\
		     last=true;
		   }
		   else
		   {
		     // Inserts a second separator after each one found and continues past both; for
		     // example, "c:\a" finds index 2, inserts at 3, and becomes "c:\\a".
		     buf.insert(index+1, SEPARATOR);
		     start=index+2;
		   }

		   if (start>=path.length()-1)
		     last=true;
	         }
	       }
	     }
	     else
	     {
	       // A path with no double separator has nothing to unescape.
	       if (path.indexOf(m_doubleSlash)==-1)
	         return path;
	       int start=0;
	       int index=0;

	       while (index!=-1 && !last)
	       {
		 index=buf.indexOf(SEPARATOR, start);

		 if (index!=-1)
		 {
		   if (index==path.length()-1)
		   {
		     buf.deleteCharAt(index);
		     last=true;
		   }
		   else if (buf.charAt(index+1)=='\\')
		   {
		     buf.deleteCharAt(++index);
		   }

		   start=index;

		   if (index>=path.length()-1)
		     last=true;
	         }
	       }
	     }

	     return buf.toString();
	  }


	  /**
	   * Display panel
	   */
	   protected boolean displayPanel()
	   {
	    boolean result = true;
	    boolean isValid = false;
	    final String[] buttons = {"Update Launcher", "Cancel"};
	    // The dialog is shown again each time validation fails, so the user can correct the marked
	    // fields without losing input.
	    while (!isValid)
	    {
	       // The buttons array index is the result; buttons[1] ("Cancel") is the initially
	       // selected button.
	       final int choice = JOptionPane.showOptionDialog(UtilsLeo.getFrame(), panel, "Launcher Configuration",
		                                               JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
							       null, buttons, buttons[1]);
	       switch (choice)
	       {
		// Only "Cancel" leaves with false. Any other result, including the -1 returned when the
		// dialog is closed, runs validation.
		case 1 :
		 result = false;
		 isValid = true;
		 break;
		default :
		 isValid = validateData();
		 break;
	       }
	    }
	    return result;
	  }


	 /**
	  * Verifies if input data are correct<br>
	  * <code> 1.</code> min heap param between (6MB to 2GB)<br>
	  * <code> 2.</code> max heap param between (6MB to 2GB)<br>
	  */
	  protected boolean validateData()
	  {
	    // Both fields are always checked, so each field's border shows its own state even when the
	    // other one fails.
	    boolean isValid = true;
	    //check min values
	    final double MB_VALUE_MIN=6;
	    // The limits are megabytes, passed to UtilsLeo.isValidDoubleString as the allowed range
	    // for both heap values.
	    final double MB_VALUE_MAX=2000;
	    final String min_text = tf_min.getText().trim();
	    final String max_text = tf_max.getText().trim();

	    if (UtilsLeo.isValidDoubleString(min_text, MB_VALUE_MIN, MB_VALUE_MAX))
	      Handler.instance().setSpecialBorder(tf_min, true);
	    else
	    {
	      Handler.instance().setSpecialBorder(tf_min, false);
	      isValid = false;
	    }

	    if (UtilsLeo.isValidDoubleString(max_text, MB_VALUE_MIN, MB_VALUE_MAX))
	      Handler.instance().setSpecialBorder(tf_max, true);
	    else
	    {
	      Handler.instance().setSpecialBorder(tf_max, false);
	      isValid = false;
	    }

	    return isValid;
	  }


	  /**
	   * Checks if classpath element is valid (non blank string, eds with jar, class or zip)
	   */
	   protected boolean isValidClasspathElement(String element)
	   {
	     // Blank text is rejected before the suffix test.
	     boolean isOK = StringUtils.isNotBlank(element);

	     if (isOK)
	     {
	       String lower = element.toLowerCase();
	       // The suffix test runs on a lower-cased copy, so "LIB/A.JAR" passes. The dot is not
	       // required, so a name merely ending in "jar" also passes.
	       isOK = lower.endsWith("jar")   ||
	              lower.endsWith("class") ||
	     	      lower.endsWith("zip");
	     }

	     return isOK;
	  }


	  /**
	   * Reads launcher configuration file into m_origFileString<br>
	   * Displays error message if the file is missing or empty and not running in silent mode<br>
	   * @throws IOException file can not be read
	   * @return success (true) or failure code (false)
	   */
	   protected boolean readConfigFile()
	   	     throws IOException
	   {
	     boolean isDefined = true;
	     File configFile = new File(LAUNCHER_FILE_LOCATION);
	     // A missing or zero-length file counts as undefined; only in non-silent mode is the user
	     // told.
	     if (!configFile.exists() || configFile.length()==0)
	     {
	       if (m_isSilent)
		 isDefined=false;
	       else
		 Handler.instance().popMessage(new String[]{"Cannot find valid launcher configuration file: ", LAUNCHER_FILE_LOCATION},
					       "Configuration NOT found", "error");
	       isDefined = false;
	     }

	     if (isDefined)
	     {
	       // The whole file becomes m_origFileString, the starting point for later edits and for
	       // the backup.
	       BufferedReader input = new BufferedReader(new FileReader(configFile));
	       char[] buf = new char[(int) configFile.length()];
	       input.read(buf, 0, buf.length);
	       m_origFileString = new String(buf);
	       input.close();
	     }

	     return isDefined;
	   }


	  /**
	   * Writes changed configuration file
	   * @throws IOException
	   */
	   protected void writeConfigFile()
	             throws IOException
	   {
	     File newFile = new File(LAUNCHER_FILE_LOCATION);
	     // Replaces the launcher file's content with m_fileString.
	     FileWriter output = new FileWriter(newFile);
	     output.write(m_fileString);
	     output.flush();
	     output.close();
	   }

	   /**
	    * Writes backup copy of original launcher configuration file
	    * @throws IOException
	    */
	   protected void renameOriginalFile()
	             throws IOException
	   {
	     // Writes a copy of the loaded text rather than moving the file. If a backup already
	     // exists, the copy goes to the same path plus "_1", so the first backup is kept and any
	     // earlier "_1" copy is overwritten.
	     File backup_file = new File(LAUNCHER_BACKUP_FILE_LOCATION);
	     if (backup_file.exists())
	       backup_file = new File(LAUNCHER_BACKUP_FILE_LOCATION+"_1");
	     FileWriter backup_output = new FileWriter(backup_file);
	     backup_output.write(m_origFileString);
	     backup_output.flush();
	     backup_output.close();
	   }

	  /**
	   * Updates Launcher Configuration classpath, adds specified element(s). If element is already there, nothing is done
	   *
	   * @param elements Array of strings in format [<element1>,<element2>, ...] where element is full valid file path
	   */
	   public boolean updateClasspath(String[] elements)
	   {
	     boolean isOK = false;

	     try
	     {
	       //read launcher configuration file
	       boolean success = readConfigFile();

	       if (success)
	       {
		 //find classpath property index in the file
		 int classpathIndex = m_origFileString.indexOf(CLASSPATH);
		 // If the first line holding the key contains '[', it is treated as a section header, and
		 // the search continues from the end of that line.
		 if (classpathIndex!=-1)
		 {
		   int newLineIndex = m_origFileString.indexOf(Constants.SEPARATOR, classpathIndex);
		   if (m_origFileString.substring(classpathIndex, newLineIndex).indexOf('[')!=-1)
		     classpathIndex = m_origFileString.indexOf(CLASSPATH, newLineIndex);
		 }

		 if (classpathIndex!=-1)
		 {
		   //check if elements do not exist in classpath yet
		   int propertyIndex = m_origFileString.indexOf('=', classpathIndex);
		   int sepIndex = m_origFileString.indexOf(Constants.SEPARATOR, propertyIndex);//means - end of CLASSPATH property
		   String cpString = m_origFileString.substring(propertyIndex+1, sepIndex);
		   int oldCpStringLength = cpString.length();

		   boolean updated = false;
		   for (int i=0; i<elements.length; i++)
		   {
		     // Containment is a plain substring test, so an element already present anywhere in
		     // the value, even inside a longer entry, is skipped.
		     if (isValidClasspathElement(elements[i]) &&
			 cpString.indexOf(elements[i])==-1)
		     {
		       // Elements are appended with ';'; for example, "a.jar" with ["b.jar", "a.jar"]
		       // becomes "a.jar;b.jar".
		       cpString += (';'+elements[i]);
		       updated = true;
		     }
		   }

		   if (updated)
		   {
		     StringBuffer buffer = new StringBuffer();
		     buffer.append(m_origFileString.substring(0, propertyIndex));//property name
		     buffer.append('=');
		     buffer.append(cpString);
		     // propertyIndex + old length + 1 equals the old line separator's index, so the rest
		     // of the file is kept from that separator on.
		     buffer.append(m_origFileString.substring(propertyIndex + oldCpStringLength+1));//after old classpath to the end
		     // The backup is written before the launcher file is overwritten. If it fails, the
		     // exception skips the write and the file stays as it was.
		     renameOriginalFile();
		     m_fileString = buffer.toString();
		     writeConfigFile();
		     isOK = true;
		   }
		 }
	       }
	     }
	     catch (Exception exc)
	     {
	       // Every failure, including ones from reading, ends here and makes the method return
	       // false.
	       logger.error("Problem updating class path", exc);
	     }

	     return isOK;
	  }




/***************************************************************************************************************
	PRIVATE STUFF
***************************************************************************************************************/

	 /**
	  * Class for handling GUI interactions.
	  */
	 final class ActionHandler
	       implements ActionListener
	 {
	   //outer instance
	   private LauncherCommons owner;

	   /**
	    * Constructs controller
	    */
	    ActionHandler()
	    {
	       super();
	       // Keeps the enclosing configurator so the handler can reach its fields and escapePath.
	       owner = LauncherCommons.this;
	    }


	   /**
	    * Executes command for specifed gui event's button
	    * @param event Event generated by clicking the button
	    */
	    public final void actionPerformed(ActionEvent event)
	    {
	       final String command = event.getActionCommand();
	       final Object object = event.getSource();

	       // For the three toggle commands the source is a check box, and the field's editability
	       // simply follows its selected state.
	       if (command.equals(EDIT_MIN))
	         owner.tf_min.setEditable(((JToggleButton)object).isSelected());
	       else if (command.equals(EDIT_MAX))
	         owner.tf_max.setEditable(((JToggleButton)object).isSelected());
	       else if (command.equals(EDIT_JVM))
	         owner.tf_vm.setEditable(((JToggleButton)object).isSelected());
	       else if (command.equals(CHANGE_JVM))
	       {
	         //choose new vm location
		 final String current_path = owner.escapePath(owner.m_lastVMLocation, false);
		 // The chooser opens in the parent folder of the current JVM path, after turning it back
		 // to single separators.
		 String USER_DIR = new File(current_path).getParent();
		 File file_jvm = Handler.instance().getFile(USER_DIR, "Select Java Runtime", "");
		 // A null result leaves the JVM field unchanged.
		 if (file_jvm != null)
		    owner.tf_vm.setText(file_jvm.getPath());
	       }
	    }
	 }//end class ActionHandler
}
