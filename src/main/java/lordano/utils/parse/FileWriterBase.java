package lordano.utils.parse;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * The base class for writing of exported text files. It supports functionality of selecting file and saved data format.
 */
public class  FileWriterBase {

  private  static Category logger = Category.getInstance("lordano.utils.parse.FileWriterBase");

  /**
   * Constructor for FileWriterBase.
   * Sets default separator token.
   */
  public FileWriterBase() {
  TOKEN = SPACE;
  }
/**
 * System-dependent newline character(s)
 */
  public static final String SEPARATOR =  System.getProperty("line.separator");
  /**
   * Space char between columns
   */
 public static final String SPACE="   ";
 /**
  * Coma char between columns
  */
  public static final String COMMA=",  ";
/**
 * Character between columns defines format of the file.
 * Can be SPACE or COMMA chars
 */
  protected String TOKEN;
  protected String TOKENM;
/**
 * Character used for commenting lines
 */
protected char COMMENT_TAG='#';
/**
 * Tag used in the header
 */
    public static String TFC_TAG="TFC_DATA";
    /**
     * Tag used in the header
     */
    public static String TFC_IMAGE_TAG="TFC_IMAGE_DATA";
    /**
     * Tag used in the header
     */
      public static String TFC_PARAM_MAT_TAG="TFC_PARAM_MATERIAL";
/**
 * Integer constant to identify the type of the data to be exported
 */
public static final int MEASUREMENT=0;
/**
 * Integer constant to identify the type of the data to be exported
 */
public static final int BATCH_MEASUREMENT=1;
/**
 * Integer constant to identify the type of the data to be exported
 */
public static final int IMAGE_CALCULATION=2;
/**
 * Integer constant to identify the type of the data to be exported
 */
public static final int SIMULATION=3;
/**
 * Integer constant to identify the type of the data to be exported
 */
public static final int RAW_INTENSITY=4;
/**
 * Integer constant to identify the type of the data to be exported
 */
public static final int RESULTS=5;

/**
 * The file most recently selected for saving
 */
   protected File  m_lastFile;
   /**
    * Locale specifies formatting of numbers in the exported text file.
    * Especially important for US and EURO formats.
    */
   protected static Locale m_locale=Locale.US;

/**
 * Method allows to set locale
 * @param l Locale for formatting of the number strings
 */
public void setLocale(Locale l) {
  m_locale=l;
}

  /**
 * Method to set formatting of columns  in the text file.
 * Either comma or TAB separators can be used
 * @param sep String sperator token
 */
public void setToken(String sep){
  TOKEN=sep;
  // TOKENM is TOKEN with its last two characters dropped, so COMMA gives "," and SPACE gives a
  // single space. Any separator shorter than two characters makes substring throw.
  TOKENM=TOKEN.substring(0,TOKEN.length()-2);
}

  /**
   * The file type selection dialog
   */
  protected void selectSeparatorToken(){
    String[] separator = {" CVS (Excel) format Text", "Tabbed  text)"};
    String[] msg = {"Please select the text file format option"};
    String res = Handler.instance().popInputSelectDialog(
        msg, "Select text file format", separator,
        separator[1]);
    // Only the exact tabbed label picks SPACE, and any other answer falls back to COMMA. A null
    // answer from the dialog makes equals throw here.
    if (res.equals(separator[1])) {
      setToken(SPACE);
    }
    else{ setToken(COMMA);}
  }

  /**
   * Dialog to allow user to select different formats of the saved data.
   * The user can select the file fields separator (Tab or Excel like comma),
   * and the locale defining data formatting.
   * This is very important since it sets the data format and the file type extension
   * (.dat or .csv).
   */
  protected void selectLocalAndToken() {

    String[] delimiter =new String[]{" CVS (Excel) format Text", "Tabbed  text"};
    JPanel panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    panel.setLayout(layout);
    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = 2;
    c.gridheight = 2;
    c.anchor = GridBagConstraints.CENTER;

    c.gridx = 0;
    c.gridy = 0;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    String[] message = { "Please select the text file delimiter type and locale",
                               "Locale defines formating of the data e.g. decimal point or comma, etc." };
    JLabel label = new JLabel(Handler.instance().assembleHtml(message));
    layout.setConstraints(label, c);
    panel.add(label);

    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridy = 2;
    c.gridx = 0;
    c.anchor = GridBagConstraints.WEST;
    label = new JLabel("Locale: ");
    layout.setConstraints(label, c);
    panel.add(label);
    c.gridy = 3;
    c.gridx = 0;
    c.anchor = GridBagConstraints.WEST;
    label = new JLabel("Delimiter: ");
    layout.setConstraints(label, c);
    panel.add(label);

    String[] tips = new String[1];
    tips[0] = "Locale for text formatting";
    c.gridy = 2;
    c.gridx = 1;
    c.anchor = GridBagConstraints.CENTER;

    String[] langItems = new String[Constants.LOCALES.length];
    Locale[] loc = Constants.LOCALES;

    // add the language items
    for (int k = 0; k < langItems.length; k++) {
      langItems[k] = loc[k].getDisplayName(loc[k]);
    }
    // create the combo box
    JComboBox comp = Handler.instance().createComboBox(120, 25, tips);
    DefaultComboBoxModel model = new DefaultComboBoxModel(langItems);
    comp.setModel(model);
    String locName = m_locale.getDisplayName(m_locale);
    logger.info("US locale name: "+locName);
    // The current locale is matched against the combo items by display name. If it is not among
    // Constants.LOCALES, the index returned decides what setSelectedIndex does.
    int index = UtilsLeo.containString(langItems, locName);
    logger.info("Index of locale: "+index);
    comp.setSelectedIndex(index);
    layout.setConstraints(comp, c);
    panel.add(comp);

    tips[0] = "Delimeter for text formatting";
    c.gridy = 3;
    c.gridx = 1;
    c.anchor = GridBagConstraints.CENTER;

     JComboBox delim = Handler.instance().createComboBox(120, 25, tips);
     DefaultComboBoxModel deM = new DefaultComboBoxModel(delimiter);
     // select Tabbed text for default option
     deM.setSelectedItem(delimiter[1]);
     delim.setModel(deM);
     layout.setConstraints(delim, c);
     panel.add(delim);

     // This is a plain message dialog, so closing it still applies whatever the two combo boxes
     // hold when it returns.
     JOptionPane.showMessageDialog(UtilsLeo.getFrame(), panel,"Output format options",JOptionPane.INFORMATION_MESSAGE);

   // select the delimiter
     int ind = deM.getIndexOf(deM.getSelectedItem());
     // Index 0 is the comma (CSV) entry, so every other index, including -1 for no selection,
     // falls back to the tabbed format.
     if(ind==0)setToken(COMMA);
     else  setToken(SPACE);
     // select locale
     ind = model.getIndexOf(model.getSelectedItem());
     // The locale index follows the order of Constants.LOCALES, because langItems was built in
     // that order. The locale is static, so the choice affects every writer instance.
     setLocale(loc[ind]);
   }

/**
 * Returns file name correctly adapted according to the format of the exported
 * file. For Excel-style format  file extension is always CSV, and
 * for the tab delimited format the extension is "dat"
 * @param fileN String
 * @return String
 */
protected String getFileName(String fileN) {
    // determine file type based on  user selections
    String name = fileN;
    // A name is renamed only when its extension does not match the current token. Only all-lower
    // or all-upper case is accepted, so "data.Dat" gets renamed.
    if ( ( TOKEN.equals(SPACE) && (!name.endsWith("dat") && !name.endsWith("DAT"))) ||
         ( TOKEN.equals(COMMA)  && (!name.endsWith("csv") && !name.endsWith("CSV")))) {
      // Only the text after the last dot is cut, so "run.v2.txt" becomes "run.v2" and then
      // "run.v2.dat" or "run.v2.csv".
      if (name.lastIndexOf(".") != -1) {
        name = name.substring(0, name.lastIndexOf('.'));
      }

      // A TOKEN that is neither SPACE nor COMMA leaves the name with no extension.
      if (TOKEN.equals(SPACE)) {
        name +=  ".dat";
      }
      else if (TOKEN.equals(COMMA)) {
        name +=  ".csv";
      }
    }
    return name;
  }

/**
 * Returns the export directory for a data type constant. SIMULATION and RESULTS share the cached
 * "res_dir" entry in cache group 7, and an unknown type returns null.
 */
protected String getPath(int type) {
       String file_path = null;
      Cache cache = CacheMgr.instance().getCurrentCache();

      if (type == MEASUREMENT) {
        file_path = Constants.getMesDirectory();
      }
      else if(type == BATCH_MEASUREMENT){
        file_path = Constants.getBatchMesDirectory();
      }
      else if(type ==IMAGE_CALCULATION){
        file_path=Constants.getImageDataExportDir();
      }
      else if (type == SIMULATION) {
        file_path = (String)cache.getRecord(Cache.DIRECTORY, "res_dir");
        if(file_path==null) file_path = Constants.USER_DIR+File.separator+"simulation";
      }
      else if(type ==RAW_INTENSITY){
          file_path= Constants.getMesDirectory();
      }
      else if (type == RESULTS) {
         file_path = (String) cache.getRecord(
             Cache.DIRECTORY, "res_dir");
         if(file_path==null) file_path = Constants.USER_DIR+File.separator+"results";
       }
      return file_path;
  }

/**
 * Presents a frame based file save dialog
 * @return File
 */
protected File getFile(int type,String fileName){

  String file_path = getPath(type);
  String label = "Saving Measurement Results To ASCII";
   Cache cache = CacheMgr.instance().getCurrentCache();

    String filePath;
    File dir=new File(file_path);
   // Only the last directory level is created, and the result of mkdir is ignored.
   if(!dir.exists()) dir.mkdir();

  // Simulation and results exports always suggest the name "Results" and ignore the fileName
  // passed in.
  if(type==SIMULATION||type == RESULTS){
    filePath = file_path + File.separator + "Results";
    if (type == SIMULATION) label = "SavingSimulationResultsToASCII";
  }
  else{
    if (StringUtils.isBlank(fileName)) fileName = "MeasurementExport";
    filePath = file_path + File.separator + fileName;
  }

  // create File object from the filePath
  File destFile = new File(filePath);
  m_lastFile = Handler.instance().saveFile(destFile.getParent(), label,  destFile.getName());
  // A null from saveFile means the user cancelled. Nothing is cached and m_lastFile stays null.
  if(m_lastFile==null) return null;

  if(type==MEASUREMENT||type==RAW_INTENSITY){
    cache.addCacheRecord(Cache.DIRECTORY, "mes_dir",
                         m_lastFile.getParent());
  }
  else if(type==BATCH_MEASUREMENT){
    cache.addCacheRecord(Cache.DIRECTORY, "batch_mes_dir",
                         m_lastFile.getParent());
  }
  else if(type==IMAGE_CALCULATION){
     cache.addCacheRecord(Cache.DIRECTORY, "image_export",
                          m_lastFile.getParent());
  }
  else if(type ==SIMULATION||type ==RESULTS){
      // The parent directory of the chosen file is stored with a trailing separator, as
      // SimulationFileWriter stores it, so a later getPath for these types starts from that
      // directory.
      cache.addCacheRecord(Cache.DIRECTORY, "res_dir",
                           m_lastFile.getParent() +File.separator);
   }

   String fName = m_lastFile.getName();
   String dirName = m_lastFile.getParent();
   // The extension is adjusted after the dialog, so the path returned can differ from the one the
   // user confirmed.
   fName = getFileName(fName);
   m_lastFile = new File(dirName, fName);
   return m_lastFile;

  }

/**
 * The same as above but without measurement name
 * @param type int
 * @return File
 */
public File getFile(int type){

String file_path=getPath(type);
String label = "Saving Measurement Results To ASCII";
 Cache cache = CacheMgr.instance().getCurrentCache();

  String filePath;
  File dir=new File(file_path);
 // As in the other overload, only the last directory level is created.
 if(!dir.exists()) dir.mkdir();

if(type==SIMULATION|| type==RESULTS){
  filePath=file_path+File.separator+"Results";
  if (type == SIMULATION) label = "SavingSimulationResultsToASCII";
}else{
   filePath = file_path+File.separator+"MeasurementExport";
}

// create File object from the filePath
  File destFile = new File(filePath);
  m_lastFile = Handler.instance().saveFile(destFile.getParent(), label, destFile.getName());

   if(m_lastFile==null) return null;

     if(type==MEASUREMENT || type==RAW_INTENSITY)
     cache.addCacheRecord(Cache.DIRECTORY, "mes_dir", m_lastFile.getParent());
     else if(type==BATCH_MEASUREMENT)
     cache.addCacheRecord(Cache.DIRECTORY, "batch_mes_dir", m_lastFile.getParent());
     else if(type ==IMAGE_CALCULATION)
     cache.addCacheRecord(Cache.DIRECTORY, "image_export",
                        m_lastFile.getParent());
     else if(type==SIMULATION||type==RESULTS){
      // Here too the parent directory of the file is cached under "res_dir".
      cache.addCacheRecord(Cache.DIRECTORY, "res_dir",
                           m_lastFile.getParent() +File.separator);
     }
    String fName = m_lastFile.getName();
    String dirName = m_lastFile.getParent();
    fName = getFileName(fName);
    m_lastFile = new File(dirName, fName);
  return m_lastFile;

}

   /**
    * Returns the recent selected file
    * @return File
    */
   public File getLastUsedFile() {
      return m_lastFile;
   }

   /**
    *  the utility method to write export data to a file
    * @param fname File
    * @param dataS String
    * @return boolean
    */
public boolean writeData(File fname, String dataS) {
     boolean OK = false;

     FileWriter fileWriter = null;
     try {
       // The false flag overwrites any existing file instead of appending. The writer uses the
       // platform default encoding.
       fileWriter = new FileWriter(fname.getPath(), false);
       fileWriter.write(dataS);
       fileWriter.flush();
       fileWriter.close();
       OK = true;
     }
     catch(Exception ve) {
       logger.error("Problem writing out  data", ve);
     }
     finally { // make sure writer is closed no matter what
       try {
         if (fileWriter != null) {
          // A second close after a successful write is harmless, because closing a closed writer
          // does nothing.
          fileWriter.close();
         }
       }
       catch (IOException e) {
         // just swallow exception
       }
     }
     return OK;

}

}
