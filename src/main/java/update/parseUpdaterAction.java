package update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 *   <h3>Description:</h3>
 *   This parses updater XML config file to retrieve required information
 *
 */
public class parseUpdaterAction
{
   // Class logger
   private static final Category log = Category.getInstance("update.parseUpdaterAction");
   
   private String configEntryName; // Name of updater config file inside the ZIP archive
   private Document config;        // Parsed JDOM Document object containing config

   // Constructor ----------------------------------------------------

   public parseUpdaterAction(final String configEntryName)
      throws IOException
   {
      // Must be set before loadConfig runs, because loadConfig looks this name up inside the
      // archive.
      this.configEntryName = configEntryName;
      // A false result means the user was already shown a message; the exception only stops
      // construction without a config.
      if (!loadConfig())
      {
         throw new IOException("Problem reading updater configuaration file");
      }
   }

   // Action section ----------------------------------------------------

   /**
    *   Retrieves the files which have to be added to the classpath for the rest of installation
    */
   public String[] getClasspathAddAction()
   {
      // Stays null when there is no classpath section or no "add" children, so callers get null
      // rather than an empty array.
      String[] action = null;
      try
      {
         final Element elem1;
         // A missing "action" element makes getChild return null and the chained call throws; the
         // catch below logs it and the method returns null.
         if ((elem1 = config.getRootElement().getChild("action").getChild("classpath")) != null)
         {
            // Collect all classpath entries to add
            final List list;
            if ((list = elem1.getChildren("add")) != null && !list.isEmpty())
            {
               final int listSize = list.size();
               for (int i = 0; i < listSize; i++)
               {
                  final Element elem;
                  if ((elem = (Element)list.get(i)) != null)
                  {
                     // Each entry gets a leading ';' and a 'library/' prefix, so joining the array
                     // yields a classpath suffix; for example "a.jar" becomes ";library/a.jar".
                     action = (String[])ArrayUtils.add(action, ";library/" + elem.getTextTrim());
                  }
               }
            }
         }
      }
      catch (Exception ex)
      {
         log.error("Problem parsing and adding element to classpath", ex);
      }
      // On a failure part way through the list, the entries collected before it are still
      // returned.
      return action;
   }

   // Private section ----------------------------------------------------

   /**
    *   Loads and parses the updater config into memory as Document
    */
   private boolean loadConfig()
   {
      boolean result = true;
      // Lets open the update file
      final String updateLocalPath = Constants.USER_DIR + File.separator + "update.zip";
      final File updateFile;
      // The archive is looked for only in the user directory under the fixed name update.zip.
      if (!(updateFile = new File(updateLocalPath)).exists())
      {
         Handler.instance().popMessage(new String[] {"Can NOT find update.zip file",
                                                     "It is expected in the same directory as application:",
                                                     updateLocalPath,
                                                     "Please check the file location"}, "Can NOT find update file", "error");
         return false;
      }
      // Proceed with our plan
      // Open local zip file and check for the config entry inside
      final ZipFile zip;
      InputStream inStream;
      try
      {
         final ZipEntry entry;
         // When the entry is missing, the method returns while the opened ZipFile is still open.
         if ((entry = (zip = new ZipFile(updateFile)).getEntry(configEntryName)) == null)
         {
            Handler.instance().popMessage(new String[] {"Problem with update.zip file-",
                                                        "Can NOT find installation configuration - " + configEntryName,
                                                        "Ypu may have an old version of the update file or it is corrupted",
                                                        "Please contact Acme Tools Ltd."}, "Proble with the update file", "error");
            return false;
         }
         // Then initialize the stream
         inStream = zip.getInputStream(entry);
      }
      catch (Exception ex)
      {
         // No , we have a problem - propose to fix and start install again
         Handler.instance().popMessage(new String[] {"Problem reading installation configuration - " + configEntryName + " in update.zip",
                                                     ex.getMessage()}, "Problem reading installation file", "error");
         return false;
      }
      // All is OK stream to the config section exist
      // Lets parse the xml config if it is valid
      try
      {
         // Get the document from the stream without validation
         final SAXBuilder builder = new SAXBuilder(false);
         builder.setEntityResolver(new EntityResolver()
         {
            public InputSource resolveEntity(final String publicId, final String systemId)
            {
               // Every external entity or DTD the config refers to resolves to empty input, so
               // parsing never reads a file or URL named in the XML.
               return new InputSource(new StringReader(""));
            }
         });
         config = builder.build(inStream);
         // Wee was able to build the document, so good so far
         inStream.close();
         // Cleared after a successful close so the finally block does not close the stream a
         // second time.
         inStream = null;
         // The ZipFile is closed only on the success path; the error branches below leave it open.
         zip.close();
      }
      catch (JDOMException ex)
      {
         Handler.instance().popMessage(new String[] {"Following problem occur reading updater configuration file",
                                                     ex.getMessage(),
                                                     "Please correct this problem and repeat installation"}, "Problem reading installer configuration", "error");
         // On any parse failure config stays null, and the constructor then throws.
         result = false;
      }
      catch (IOException ex)
      {
         Handler.instance().popMessage(new String[] {"Following problem occur reading updater configuration file",
                                                     ex.getMessage(),
                                                     "Please correct this problem and repeat installation"}, "Problem reading installer configuration", "error");
         result = false;
      }
      catch (Exception ex)
      {
         Handler.instance().popMessage(new String[] {"Following problem occur reading updater configuration file",
                                                     ex.getMessage(),
                                                     "Please correct this problem and repeat installation"}, "Problem reading installer configuration", "error");
         result = false;
      }
      finally
      {
         try
         {
            if (inStream != null)
            {
               inStream.close();
            }
         }
         catch (Exception ex)
         {
            // A failure to close the stream also reports the load as failed, even when parsing
            // succeeded.
            result = false;
         }
      }
      return result;
   }
}
