package lordano.utils.config;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * LauncherConfiguratorINI Allows to change ini based launcher configuration (can set starting and
 * maximum memory allocation and change  java runtime).
 */
public class LauncherConfiguratorINI extends LauncherCommons
                                  implements LauncherIF
{
  //logging
  private final Category logger4 = Category.getInstance(this.getClass().getName());


/***************************************************************************************************************
	PUBLIC API
***************************************************************************************************************/

  /**
   * Constructor. By default not silent (display configuration panel)
   */
  public LauncherConfiguratorINI()
  {
    this(false);
  }

  /**
   * Constructs configuration object
   *
   * @param isSilent True, if tool is running in silent mode or as a scheduled task, thus should not display
   * configuration options
   */
  public LauncherConfiguratorINI(boolean isSilent)
  {
    //init silent mode
    m_isSilent=isSilent;

    //do not initiate Swing components, if running in silent mode
    if (!m_isSilent)
     initComponents();

    //init file specific params
    LAUNCHER_FILE_LOCATION=Constants.USER_DIR + File.separator + APP_NAME + ".ini";
    // The backup of X.ini is X.ini.org, or X.ini.org_1 if that name is taken.
    LAUNCHER_BACKUP_FILE_LOCATION=LAUNCHER_FILE_LOCATION + ".org";
    CLASSPATH="Class Path";
    // This is two backslash characters, the escaped form that marks a path as already escaped.
    m_doubleSlash="\\\\";
  }


  public static boolean hasConfiguration()
  {
    final String launchIniFile=Constants.USER_DIR + File.separator + APP_NAME + ".ini";
    File file=new File(launchIniFile);
    return file.exists();
  }

 /**
  * Validates the VM location: a file whose name starts with java. has to be found in the folder
  * <Java Runtime Location>/bin (heap values are checked by super, see there)
  */
  @Override
  protected boolean validateData()
  {
    // The heap result is kept apart from the JVM check, and both must pass.
    boolean heapValid=super.validateData();
    boolean isValid=heapValid;

    String vmLocation=tf_vm.getText().trim();

    //cut off trailing semicolon, if provided
    if(vmLocation.indexOf(';')!=-1)
    {
      // If any ';' is present, one character is dropped from the end, assuming the semicolon is
      // last.
      vmLocation=vmLocation.substring(0,vmLocation.length()-1);
    }


    // check if trailing slash exists, if not add one
    if(!vmLocation.endsWith(File.separator))
    {
      vmLocation=vmLocation+File.separator;
      // The field is updated so the saved JRE path ends with a separator.
      tf_vm.setText(vmLocation);
    }

    //add bin to vmLocation
    String binLocation=vmLocation+"bin";

    File fileBin=new File(binLocation);
    boolean fileOK=false;

    if(fileBin.exists() && fileBin.isDirectory())
    {
      //get list of files in the bin folder
      String[] vmRuntimeFiles=fileBin.list();

      final String VM_RUNTIME_FILE_PREFIX="java.";

      //go through all the files in the folder and see if there is any name startswith "java."
      if(vmRuntimeFiles!=null && vmRuntimeFiles.length>0)
      {
        for(int i=0;i<vmRuntimeFiles.length;++i)
        {
          // A runtime counts as valid if bin holds any file starting with "java.", for example
          // java.exe.
          if(vmRuntimeFiles[i].toLowerCase().startsWith(VM_RUNTIME_FILE_PREFIX))
          {
            fileOK=true;
            break;
          }
        }
      }

      //if VALID VM gets reported by file list  -> valid =true
      if(fileOK==true)
      {
        isValid=true;
      }
      else
      {
      isValid=false;
      }
    }
    else
    {
    isValid=false;
    }

    if (isValid)
      Handler.instance().setSpecialBorder(tf_vm, true);
    else
    {
      Handler.instance().setSpecialBorder(tf_vm, false);
      isValid = false;
    }


    return isValid && heapValid;
  }



 /**
  * Changes specified max or min memory params in specified file
  * @param buffer Buffer containing data from the file
  * @param isInitialHeap If true, method changes initial heap parameters, else maximum heap parameters are changed
  */
  private void setMemoryParams(StringBuffer buffer, boolean isInitialHeap)
  {
      int extra_parameters_index = m_origFileString.indexOf("Virtual Machine Parameters");

      if (extra_parameters_index != -1)
      {
          int returns = m_origFileString.indexOf(Constants.SEPARATOR, extra_parameters_index);
          String param_name = m_origFileString.substring(extra_parameters_index, returns);
          //check if found line is actually an ignored entry (contains '['), if so get next index
          if (param_name.indexOf('[')!=-1)
            extra_parameters_index = m_origFileString.indexOf("Virtual Machine Parameters", returns);
      }

      // If the key is not found, indexOf starting at -1 searches from the start of the buffer.
      int equals_index = buffer.indexOf("=", extra_parameters_index);

      // The trailing space keeps the separator before -Xmx once the replaced span ends just before
      // it.
      final String INIT_PARAM = "-Xms"+tf_min.getText().trim()+"m ";
      final String MAX_PARAM = "-Xmx" + tf_max.getText().trim() + "m";

      //check new Mem values
      final int max_index = buffer.indexOf("-Xmx");
      // The initial part spans from after '=' up to the character before -Xmx. This requires -Xms
      // to come first and -Xmx to be present.
      if (isInitialHeap)
        buffer.replace(equals_index+1, max_index-1, INIT_PARAM);
      else
        buffer.replace(max_index, buffer.indexOf(Constants.SEPARATOR, max_index), MAX_PARAM);
  }


  /**
   * Finds index of JRE path key in configuration file being currently processed.
   * Handles case when key is located in an ignored entry.
   *
   * @return Index of JRE file location key in the configuration file contained in field m_origFileString
   */
   private int findJrePathIndex()
   {
     final String searchString="JRE Path";
     int jre_path_index =m_origFileString.indexOf(searchString);

      if (jre_path_index != -1)
      {
          int returns = m_origFileString.indexOf(Constants.SEPARATOR, jre_path_index);
          String param_name = m_origFileString.substring(jre_path_index, returns);

          //check if found line is actually an ignored entry (contains '['), if so get next index
          if (param_name.indexOf('[')!=-1)
          {
            jre_path_index = m_origFileString.indexOf(searchString, returns);
          }
      }

      return jre_path_index;
   }


 /**
  * Reads old file in order to get vm location, init and max heap size,
  * then opens autoconfigpanel and finally writes configuration files
  *
  */
  @Override
  public boolean runProcessing()
  {
    boolean isOK = true;

    try
    {
      // Silent mode does nothing and reports failure.
      if (m_isSilent)
       return false;

       boolean success = readConfigFile();//throws

	   if (success)
       {
	 // try to find and get JRE Path
		int jre_path_index= findJrePathIndex();
		String jre_path_line = null;
		if(jre_path_index!=-1)
		{
			 final int jre_path_endofline= m_origFileString.indexOf(Constants.SEPARATOR, jre_path_index);
			 jre_path_line=m_origFileString.substring(jre_path_index, jre_path_endofline);
		}
		 String binLocation = jre_path_line;

		//if we dont find the jre_path or jre_path_line attribute -> assume the java runtime of the currently
		// runnign application
		 if( StringUtils.isBlank(jre_path_line))
		 {
			 binLocation = System.getProperty("java.home")+File.separator;
		 }
		 else
		 {
			 //this means that we have succesfully read the jre line
			 String[] arry_path_tmp=StringUtils.split(jre_path_line,'=');
			 // Only the text between the first and second '=' is used as the path.
			 binLocation=arry_path_tmp[1];
		 }

		 m_lastVMLocation=binLocation;

    // try to get vm parameters, e.g. "Virtual Machine Parameters=-Xms6m -Xmx128m";
    // the value is split into the initial and the maximum heap part
    final String VM_PARAMETERS_KEY="Virtual Machine Parameters";

    //lookup index
    int vm_params_index = m_origFileString.indexOf(VM_PARAMETERS_KEY);

    if (vm_params_index != -1)
    {
      int new_line_index = m_origFileString.indexOf(Constants.SEPARATOR, vm_params_index);

      String param_name = m_origFileString.substring(vm_params_index, new_line_index);

      //check if found line is actually an ignored entry (contains '['), if so get next index
      if (param_name.indexOf('[')!=-1)
      {
        vm_params_index = m_origFileString.indexOf(VM_PARAMETERS_KEY, new_line_index);
      }

    }


    String vmParams = null;

    //if vm "property" has been found => lookup it's value
    if(vm_params_index!=-1)
    {
        //determine end of property line
        int key_end = m_origFileString.indexOf(Constants.SEPARATOR, vm_params_index);

        vmParams =  m_origFileString.substring(vm_params_index, key_end);
    }


    //check for existence of vm params
    if(StringUtils.isNotBlank(vmParams))
    {
      //split according to equals char
      String[] arryParams=StringUtils.split(vmParams,'=');

      //assumption : only 2 params found

      String vmJreOptions=arryParams[1];
      //string is formed as = "-Xms# -Xmx#"

      arryParams=StringUtils.split(vmJreOptions);

      int posColon=-1;

      //init min_heap
      posColon=arryParams[0].indexOf(':');
      if(posColon!=-1)
      {
        // This skips the four characters of "-Xms". It keeps the text up to ':' or drops one
        // trailing unit letter. For example, "-Xms6m" gives "6".
        m_minHeap=arryParams[0].substring(4,posColon);
      }
      else
      {
        m_minHeap=arryParams[0].substring(4, arryParams[0].length()-1);
      }


      //init max_heap
      posColon=arryParams[1].indexOf(':');
      if(posColon!=-1)
      {
        m_maxHeap=arryParams[1].substring(4,posColon);
      }
      else
      {
      m_maxHeap=arryParams[1].substring(4, arryParams[1].length()-1);
      }

     }


    //load values on panel
          initFields();//throws

          //display panel, only if not silent mode - return status OK
          if (displayPanel())
	  {

	    //replace config file with new values
	    int change_counter = 0;
	    // Edits are made on a copy. Index lookups still come from m_origFileString, so the JRE Path
	    // index is shifted by the length change of the heap edits made before it.
	    StringBuffer buffer = new StringBuffer(m_origFileString);

	    // Only fields unlocked by their check box are written back, each counting as one change.
	    if (tf_min.isEditable())
	    {
	      setMemoryParams(buffer, true);
	      change_counter++;
	    }

	    if (tf_max.isEditable())
	    {
	      setMemoryParams(buffer, false);
	      change_counter++;
	    }

            if (tf_vm.isEditable())
            {
			  int lastIndex=findJrePathIndex();
			  if (lastIndex!=-1 && lastIndex>vm_params_index)
			    lastIndex+=buffer.length()-m_origFileString.length();

		//we have existing JRE_PATH parameter in the configuration file
		if(lastIndex!=-1)
		{
			String new_jre=tf_vm.getText().trim();

			//search for name index
			 int buffer_jre_name_index=buffer.indexOf("=", lastIndex);
			 //search for name of end of line
			 int buffer_jre_end_of_line_index = buffer.indexOf(Constants.SEPARATOR, lastIndex);


			//replace for the new value
			buffer.replace(buffer_jre_name_index+1,buffer_jre_end_of_line_index,new_jre);
		}
		//we do not have the old definition, thus create a new one
		else
		{
			String new_jre=tf_vm.getText().trim();
			String new_jre_key = "JRE Path="+ new_jre +Constants.SEPARATOR;

			//find [Java Runtime Environment] section
			String java_key ="[Java Runtime Environment]";
			int begin_idx = buffer.indexOf(java_key);
			if(begin_idx!=-1)
			{
				int end_of_line = buffer.indexOf(Constants.SEPARATOR,begin_idx);
				// The new key goes right after the section header line. If the section is missing,
				// nothing is added but the change is still counted.
				buffer.insert(end_of_line+1, new_jre_key);
			}
		}

		++change_counter;
            }

      m_fileString = buffer.toString();

      // The file and its backup are written only when at least one field was unlocked.
      if (change_counter>0)
      {
        //rename old config file
        renameOriginalFile();
        //create new one configuration file
        writeConfigFile();
      }

      isOK = true;
    }
    }
    }
    catch (IOException exc)
    {
      isOK = false;
      logger4.error("Problem editing launcher file", exc);
    }
    catch (Exception exc)
    {
      isOK = false;
      logger4.error("Problem editing launcher file: unfreported exception", exc);
    }

    return isOK;
  }



 /**
  * Main method tests functionality - assumes that script file is
  * in the current directory
  * @param args Arguments
  */
  public static void main(String[] args)
  {
    Handler.instance().configureLog();
    Handler.instance().setLookFeel();
    final LauncherConfiguratorINI configurator=new LauncherConfiguratorINI();
    boolean isOK = configurator.runProcessing();
    if (isOK)
     configurator.logger4.info("Completed successfully");
    else
     configurator.logger4.error("There was a problem updating configuration");
  }
}
