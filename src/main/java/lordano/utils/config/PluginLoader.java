/*
 * Installs plugins packaged as zip archives and keeps an XML registry of the installed plugins.
 * importPlugin reads the archive's Plugin.xml through readDocument and asks canLoadPlugin and
 * checkDependencies whether installation may go ahead. It then extracts out-of-date entries under
 * the user directory via unzipToFile, adds copied dependency libraries to the launcher classpath,
 * merges the descriptor into the registry and writes it with savePluginConfig. The registry lives
 * in the static pluginConfig field, which loadPluginsConfiguration fills. Calling that first lets
 * an import keep plugins registered earlier; otherwise a fresh registry holding only the new
 * plugin is written.
 */
package lordano.utils.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.ui.dialog.MenuCreator;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 *  Helper class for loading plugin to the system
 *
 */
public class PluginLoader
{
	private static Category log                     = Category.getInstance("lordano.utils.config.PluginLoader.class"); 
	/**
	 * Registry of installed plugins. It is set by loadPluginsConfiguration, which leaves it null
	 * when the file is absent or unreadable, is created on demand and extended by importPlugin,
	 * and is written by savePluginConfig when that method is passed null.
	 */
	private static Document pluginConfig			= null;
	/**
	 * Non-validating parser, created on first use by whichever reader runs first and reused by
	 * both afterwards.
	 */
	private static SAXBuilder builder               = null;
	
	
	// load config
	public static Document loadPluginsConfiguration()
	{
	    // Reads the registry file at PLUGIN_CONFIG_PATH. A missing file, or a parse or I/O
	    // failure, leaves the result null; the failures are logged and also shown to the user in a
	    // popup.
	    Document doc       = null;
		File f             = new File(Constants.PLUGIN_CONFIG_PATH);
	    InputStream fis    = null;
		if (f.exists())
		{
			if (builder == null)
				builder = new SAXBuilder(false);
			try
			{
				fis = new FileInputStream(f);
				doc = builder.build(fis);
			    log.info("Plugin configuration is loaded");
			} 
			catch (JDOMException e)                                            // indicates a well-formedness error
			{
			    log.error("Problem loading plugin configuration file", e);
			    Handler.instance().popMessage(new String[] { "There is a problem loading Plugins configuration file ", e.getMessage(), "Plugins cannot be loaded"}, "Problem plugin configuration", "error");
			}
			catch (java.io.IOException e)
			{
			    log.error("Problem loading plugin configuration file", e);
			    Handler.instance().popMessage(new String[] { "There is a problem loading Plugins configuration file ", e.getMessage(), "Plugins cannot be loaded"}, "Problem plugin configuration", "error");
			} 
			finally
			{
				// The stream is closed in every outcome, and a failure to close is only logged.
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						log.error("Closing input stream - this should never happened", e);
					}
				}
			}
		}
		// Stored even when null, so the static registry always reflects the last load attempt and
		// a later import then starts a new registry.
		pluginConfig = doc;
		return doc;
	}
	
	
	public boolean savePluginConfig(Document doc)
	{
	    // Writes doc, or the shared registry when doc is null, and returns true only when output
	    // and close complete without an IOException. When both are null, nothing is written and
	    // false is returned.
	    boolean saved = false;
	    if (doc == null && pluginConfig != null)
			doc = pluginConfig;
		if (doc != null)
		{  
		    File pluginFile = new File(Constants.PLUGIN_CONFIG_PATH);
			// The previous file is kept by renaming it to the same path with "_1" appended, before
			// the new content is written under the original name.
			if (pluginFile.exists())
			    pluginFile.renameTo(new File(Constants.PLUGIN_CONFIG_PATH + "_" + 1));
			try
     		{
	    	    // Output uses a two-space indent with new lines, and text normalization collapses
	    	    // runs of whitespace inside text content.
	    	    XMLOutputter outputter = new XMLOutputter("  ", true);
		        outputter.setTextNormalize(true);
				OutputStream stream = new FileOutputStream(new File(Constants.PLUGIN_CONFIG_PATH));
		        outputter.output(doc, stream);
		        stream.close();
		        saved = true;
			}
			catch (FileNotFoundException e)
			{
			    log.error("savePluginConfig", e);			    
			}
			catch (IOException e)
			{
			    log.error("savePluginConfig", e);			    
			}
		}
		return saved;
	}
	

	/**
	 * Reads a plugin descriptor document from the stream and closes the stream
	 * @param fileStream - stream of the descriptor
	 * @return parsed document or null if it cannot be read
	 */
   private static Document readDocument(InputStream fileStream)
   {
	   // Failures are reported both to the log and through a popup message, and the caller sees
	   // only a null result.
	   Document doc             = null;
	   if (fileStream != null)
	   {
		   if (builder == null)
			   builder = new SAXBuilder(false);
		   try
		   {
		       doc = builder.build(fileStream);
		       log.info("Plugin configuration is loaded");
		   } 
		   catch (JDOMException e)                                            // indicates a well-formedness error
		   {
		       log.error("Problem loading plugin descriptor", e);
		       Handler.instance().popMessage(new String[] { "There is a problem loading Plugin descriptor", e.getMessage(), "Plugin cannot be loaded"}, "Problem plugin configuration", "error");
		   }
		   catch (Exception e)
		   {
		       log.error("Problem loading plugin descriptor", e);
		       Handler.instance().popMessage(new String[] { "There is a problem loading Plugin desriptor ", e.getMessage(), "Plugins cannot be loaded"}, "Problem plugin descriptor", "error");
		   } 
		   finally
		   {
		       // The descriptor stream is closed here whether parsing succeeded or not, so callers
		       // must not reuse it.
		       if (fileStream != null)
		       {
		           try
		           {
		               fileStream.close();
		           }
		           catch (IOException e)
		           {
		               log.error("Closing input stream - this should never happened", e);
		           }
		       }
		   }
	   }
	   return doc;
   }
	
	
	/**
	 * Remove element with selected name in existing document
	 * @param name
	 */
	private static boolean removePluginEntry(String name)
	{
	    // Scans the registry's plugin children and removes the first one whose trimmed name child
	    // equals name. Entries with a blank name are skipped, and at most one entry is removed per
	    // call. The method returns false when the registry is null or nothing matches.
	    boolean removed = false;
	    if (pluginConfig != null)
	    {
    	    List plugins = pluginConfig.getRootElement().getChildren("plugin");
    	    if (plugins != null && !plugins.isEmpty())
    	    {
    	        Element n  = null;
    	        String txt = null;
    	    	int s      = plugins.size();
    	    	for (int i = 0; i < s; i++)
    	    	{
    	    	    n   = (Element)plugins.get(i);
    	    		txt = n.getChildTextTrim("name");
    	    		if (StringUtils.isNotBlank(txt))
    	    		{   
    	    			if (name.equals(txt))
    	    			{   pluginConfig.getRootElement().removeContent(n);
    	    			    return true;
    	    			}
    	    		}
    	    	}
    	    }
	    }
	    return removed;
	} 
	

	
	/**
	 * Write one file to the system
	 * @param in - extracting stream from thje zip files
	 * @param fName - file name to be written
	 */

	private static void unzipToFile(InputStream in, String fName)
	{
		FileOutputStream out = null;
		// The entry's relative name is resolved against USER_DIR; for example, "lib/x.jar" becomes
		// USER_DIR/lib/x.jar.
		File f               = new File(Constants.USER_DIR, fName);
		log.info("This is unzipToFile, writing file: " + fName);
		try
		{
			// Names with ".." segments could resolve outside USER_DIR. This check rejects them
			// before any directory or file is created, and the IOException becomes a
			// LordaNoException below.
			if (!isInsideUserDir(f))
			{
				throw new IOException("Entry " + fName + " is outside of the installation directory");
			}
			// Missing directories are created, including the parent directories of a file entry
			// that has no directory entries of its own in the archive.
			if ( f.isDirectory() || fName.endsWith("/") )
			{
				log.info("This is directory... check if exist");
				if (!f.exists())
				{
					f.mkdirs();
				}
			}
			else
			{
				File parent = f.getParentFile();
				if (parent != null && !parent.exists())
					parent.mkdirs();
				out = new FileOutputStream(f);
				// Copies the entry in 4096-byte chunks until read returns -1.
				byte buffer[] = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
				out.flush();
				out.close();
				// Cleared so that the finally block does not close the stream a second time.
				out = null;
			}
		}
		catch (IOException e)
		{
			// Any failure, including the outside-directory rejection, is rethrown as
			// LordaNoException with a user-facing hint, which stops this extraction.
			e.printStackTrace();
			throw new LordaNoException("PluginLoad::unzipToFile::IOException.Problem with saving files from Update.zip to local drive", e.getMessage(),
					"Please check directory attributes and sharing violation");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new LordaNoException("PluginLoad::unzipToFile::Exception. Problem with saving files from update.zip to local drive", e.getMessage(),
					"Please check that the directory in not Write-Only");
		}
		finally
		{
			try
			{
				if ( out != null ) out.close();
			}
			catch (IOException ie)
			{
				ie.printStackTrace();
				throw new LordaNoException("PluginLoad::unzipToFile", "Problem with saving files from Plugin to local drive", "Please check that the directory in not Write-Only");
			}
		}
	}
	
	
	/**
	 * Checks that the file resolves to a location within the user directory
	 * @param f - file to be checked
	 * @return true if the file is located within the user directory
	 */
	public static boolean isInsideUserDir(File f) throws IOException
	{
		// Both paths are canonicalized, so ".", ".." and symbolic links are resolved before the
		// comparison. For example, base "/opt/app" gives the prefix "/opt/app/". Then
		// "/opt/app/lib/x.jar" passes; "/opt/app2/x.jar" fails because the separator is part of
		// the prefix; and "/opt/app/../etc/x" becomes "/etc/x" and fails.
		String base   = new File(Constants.USER_DIR, ".").getCanonicalPath();
		String target = f.getCanonicalPath();
		// A root such as "/" already ends with the separator, so no second one is appended.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	
	/**
	 * Checks that all files have corresponding entries in Plugin directory
	 * @param deps - file dependencies - can be from different directories
	 * @param library_files - array of library names in the plugin.zip file
	 * @return
	 */
	private static boolean checkDependencies(String[] deps, String[] library_files)
	{
		// A dependency counts as satisfied when LIBRARY_DIR already holds a file of that name or
		// when some archive entry name ends with it; for example, "x.jar" is satisfied by the
		// entry "lib/x.jar". Unsatisfied names are gathered and shown together in one error popup
		// under a heading line, and the method then returns false.
		boolean result   = true;
		String message[] = null;
		File f           = null;
		for (int i = 0; i < deps.length; i++)
		{
			f = new File(Constants.LIBRARY_DIR + File.separator + deps[i]);
			if (!f.exists())
			{
				boolean missing = true;
				for (int j = 0; j < library_files.length; j++)
				{
					if (library_files[j].endsWith(deps[i]))
					{
						missing = false;
						break;
					}
				}
				if (missing)
					message = (String[])ArrayUtils.add(message, deps[i]);
			}
		}
		if (message != null) // some dependencies are not satisfied
		{
		    String[] msg = new String[1 + message.length];
		    msg[0]       = "Cannot load plugin - following elements are missing";
		    for (int i = 0; i < message.length; i++)
		        msg[i+1] = message[i];
		    Handler.instance().popMessage(msg, "Ploblem loading plugin", "error");
			result = false;
		}
		return result;
	}

	/**
	 * Checks that the local copy of the entry exists and is not older than the entry in the zip file
	 * @param zipfile
	 * @param fileName
	 * @return
	 */
	private static boolean isEntryUpToDate(ZipFile zipfile, String fileName)
	{
		boolean result = true;
		// Both times are in milliseconds. A local copy modified at 1000 is stale against an entry
		// stamped 2000 and is extracted again, while equal times count as current. A local file
		// that does not exist is always out of date.
		ZipEntry zipEntry = zipfile.getEntry(fileName);
		File localFile    = new File(Constants.USER_DIR + File.separator + fileName);
		if (!localFile.exists())
			result = false;
		else
		{
			if (localFile.lastModified() < zipEntry.getTime())
			{
				result = false;
	 		}
		}
		return result;
	}
	
	/**
	 * Checks that it is allowed to load plugin from the file opposed to other version-s that are installed
	 * this check can be done for different version of software, therefore - canLoadPlugin
	 * @param newPlugin
	 * @return
	 */
	private boolean canLoadPlugin(PluginDetails newPlugin)
	{
        // Refuses a plugin that equals, by PluginDetails.equals, one the menu already holds, and
        // tells the user it is loaded. Otherwise it still refuses when the running Java version is
        // below the plugin's minimum and shows a warning. It returns true only when both checks
        // pass.
        PluginDetails obj = null;
	    boolean canLoad  = true;
	    Collection plugs = MenuCreator.getInstance().getPlugins();
	    if (plugs != null && !plugs.isEmpty())
	    {
           Iterator itr = plugs.iterator();
           while (itr.hasNext())
           {   
        	   obj = (PluginDetails)itr.next();
        	   if (obj != null)
        	   {  if (obj.equals(newPlugin))
        	      {
        	    	  canLoad = false;
        	    	  break;
        	      }
        	   }
           }	
	    }
	    if (canLoad)
	    {
	    	canLoad = SystemUtils.isJavaVersionAtLeast(newPlugin.getMinJavaVersion());
	    	if (!canLoad)
	    	{
				Handler.instance().popMessage(new String[] {  "Plugin " + newPlugin.getName(), "Requires Java version " + newPlugin.getMinJavaVersion() + " or higher",
	    			"Please update your configuration and try again", 
	    			"Note. If you have already a valid Java version installaed on the computer -" , 
	    			"Please use Configure/Configure Launcher to configure software with selected Java version"}, "Incorrect java version", "warning");
				log.warn("Incorrect java version: " + SystemUtils.JAVA_VERSION_FLOAT + "; Required version - " + newPlugin.getMinJavaVersion());
	    	}
	    }
	    else
	    {
	    	Handler.instance().popMessage(new String[] { "The latest plugin " + newPlugin.getName(), "Is already loaded - update is not needed"}, 
	    			                      "Plugin is already loaded", "info");
			log.info("Plugin was previously loaded");
	    }
		return canLoad;
	}
	
	
	/**
	 * Imports and install plugin 
	 * @param pluginFile - name of the file correspondent to plugin that should be installed
	 * @return
	 */
	public boolean importPlugin(File pluginFile)
	{   boolean result  = false;
        // Returns true only when the final registry save succeeds. A missing or misnamed
        // descriptor, a refused plugin, an unsatisfied dependency or an exception leaves the
        // result false, with the reason logged.
        Document doc    = null;
        try
        {
        	ZipFile plugin  = new ZipFile(pluginFile);
        	// The descriptor must sit at the archive root under exactly this name.
        	ZipEntry descriptor = plugin.getEntry("Plugin.xml");
        	if (descriptor != null)
        	{
            	doc         = readDocument(plugin.getInputStream(descriptor));
            	if (doc != null && doc.getRootElement().getName().equals("plugin"))
            	{
                	PluginDetails plug = PluginDetails.parsePlugin(doc.getRootElement(), null);
                	if (canLoadPlugin(plug)) // check that it is allowed to load
                	{   
            			String dep = plug.getDependency();
            			// Dependencies arrive as one comma-separated string; for example,
            			// "a.jar,b.jar" yields two names.
            			String[] dependencyFiles = StringUtils.split(dep, ',');
                	    // start unzipping the file and create directories  if needed           	
            	    	String entryName = null;
             	    	String[] copiedFiles = null;
             	    	Enumeration ef = plugin.entries();
             	    	String[] allFiles = null;
             	    	ZipEntry entry;
                	    // All entry names, directories included, are collected first, so that
                	    // checkDependencies and both extraction passes work on the same list.
                	    while (ef.hasMoreElements())
                	    	allFiles = (String[])ArrayUtils.add(allFiles, ((ZipEntry)ef.nextElement()).getName());                                        
                	    if (checkDependencies(dependencyFiles, allFiles))
                	    {
	             	    	// For each dependency, only the first matching entry that is out of
	             	    	// date is extracted. Those recorded names are the ones later added to
	             	    	// the classpath.
	             	    	for ( int i = 0; i < dependencyFiles.length; i++ )
	             	    	{
                    			for (int j = 0; j < allFiles.length; j++)
                    			{
                    			    entryName = allFiles[j];
                    			    if (entryName.endsWith(dependencyFiles[i]) && !isEntryUpToDate(plugin, entryName)) // really copy this file
                    			    {
                           	 	    	entry = plugin.getEntry(entryName);
                        	 	    	unzipToFile(plugin.getInputStream(entry), entryName);
                        	 	    	copiedFiles = (String[])ArrayUtils.add(copiedFiles, entryName);
                    			    	break;
                    			    }
                    			}
	             	    	}
	             	    	// copy all other files
	             	    	for ( int i = 0; i < allFiles.length; i++ )
	             	    	{
	             	    	    entryName = allFiles[i];
	             	    	    // write only files that are not in the dependency list
	             	    	    if ((copiedFiles == null || 
	             	    	    	(!entryName.endsWith("Plugin.xml") && 
	             	    	    	 !UtilsLeo.matchString(copiedFiles, entryName))) && !isEntryUpToDate(plugin, entryName))
	             	    	    {
	             	    	        entry = plugin.getEntry(entryName);
	             	    	        unzipToFile(plugin.getInputStream(entry), entryName);
	             	    	    }
	             	    	}
	             	    	// add entries in classpath if needed
	             	    	if (copiedFiles != null && copiedFiles.length > 0)
	             	    		LauncherConfigFactory.getLauncherConfig(true).updateClasspath(toLibraryPaths(copiedFiles));
	             	    	//install config for this plugin
	             	    	if (pluginConfig == null)
	             	    	{   pluginConfig = new Document(new Element("TFC_plugin_descriptor"));
	             	    		Comment comment1 = new Comment("This document describes the plugins that are used in TFCompanion. " +
	      	            	    		"The file is created using TFCompanion, it is automatically updated when new plugins are added. " + 
	      	            	    		" If you need to edit this file manually," + 
	      	            	    		"please backup it before  editing");
	      	            	    	pluginConfig.addContent(comment1);
	      	            	    	pluginConfig.getRootElement().addContent(new Element("version").addContent("1.0"));
	             	    	}
	             	    	// check if this title exists and remove entry with this tittle
	                    	Element pluginElement = doc.getRootElement().detach();
	                    	String nm = pluginElement.getChildTextTrim("name");
	                    	removePluginEntry(nm);
	                    	pluginConfig.getRootElement().addContent(pluginElement);
	                    	// Passing null makes savePluginConfig write the shared registry that
	                    	// was just updated.
	                    	result = savePluginConfig(null);
                    	}
                    	else
                    		log.error("Problem loading plugin - some dependencies are not satisfied");
                	}
            	}
            	else
            		log.error("Plugin descriptor is not valid - root element name should be 'plugin'");
        	}
        	else
        		log.error("Plugin descriptor 'Plugin.xml' is not found - it should be located in plugin zip file");
        	
        } 
        catch (Exception fnfe)
        {
        	// Any exception from opening, reading or extracting ends the import with false; files
        	// extracted before the failure stay on disk.
        	log.error("Problem importing plugin", fnfe);
        } 
        return result;
	}
	
	/**
	 * Converts array of libraries to library paths
	 * @param libraries
	 * @return
	 */
	private static String[] toLibraryPaths(String[] libraries)
	{
		// Keeps only the part after the last '/'; for example, "lib/ext/x.jar" becomes LIBRARY_DIR
		// plus the separator plus "x.jar". The array grows by one per library.
		String[] result    = null;
		String libFileName = null;
		for (int i = 0; i < libraries.length; i++)
		{
			libFileName = libraries[i];
			if (libFileName.indexOf('/') > 0)
				libFileName = libFileName.substring(libFileName.lastIndexOf('/') + 1);
			result = (String[])ArrayUtils.add(result, Constants.LIBRARY_DIR + File.separator + libFileName);
		}
		return result;
	}
	
	/**
	 * Test purposes
	 * @param args
	 */
   public static void main(String[] args)
   {
       // Manual run: it configures logging, loads the "Administrator" profile and imports a sample
       // plugin archive from the user directory.
       boolean flg = false;      
       Handler.instance().configureLog();
       ConfigurationManager.instance().loadUserProfile("Administrator");
       PluginLoader pld = new PluginLoader();
       if(flg = pld.importPlugin(new File(Constants.USER_DIR + File.separator + "plugin_test" + File.separator + "dynamic_meas_plugin" + File.separator + "dynamic_meas_plugin.plg")))
    	   log.info("successfully loaded plugin");
   }

}
