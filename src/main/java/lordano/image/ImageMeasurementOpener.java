/*
 * Opens one image measurement source and turns it into ImagePlusEigen images. A constructor holds
 * the input stream, file name, size and zip flag, asking the user for a file when none is given.
 * getFileData then reads the whole stream into a string, detects the format when the type is
 * unknown (only PicoScan is recognised), picks a parser and checks the result, throwing
 * FileReadException on any failure. checkConvention compares the data type with the configured
 * sign convention and warns the user on a mismatch. isValid tells whether a stream was opened at
 * all.
 */
package lordano.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import lordano.ui.dialog.MiniProgressPanel;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderHelper;
import lordano.utils.parse.ImageMeasurementParser;
import lordano.utils.parse.PicoScanParserBase;

public class ImageMeasurementOpener {


    private ImageMeasurementParser parser;
   private ImagePlusEigen[] images;
   private int dataType;
   private String fileName;

   private InputStream inputStream;
   private boolean zipped;
   private int fileSize;

   /**
    * These type codes double as indices into dataTypeNames, so dataType must stay 0 or 1 for the
    * warning text in checkConvention.
    */
   public static final int PICOSCAN = 1;
   public static final int UNKNOWN_TYPE = 0;

   private static String[] dataTypeNames =
      {"Unknown","Picoscan"};
   private MiniProgressPanel progressPanel;


   public ImageMeasurementOpener(int dataType) {
      this(null, dataType);
   }

   public ImageMeasurementOpener(File file, int type) {

      this.dataType = type;
      // With no file given, the user picks one from the measurement directory; if no file results,
      // or opening it fails, inputStream stays null and isValid reports false.
      if(file == null)
         file =
            Handler.instance().getFile(Constants.getMesDirectory(),
            "Please select Image measurement file", null);
      try {
         if(file != null) {
            this.inputStream = new FileInputStream(file);
            fileName = file.getName();
            fileSize = (int)file.length();
            // Zip detection is by suffix and matches only two spellings: "scan.zip" and "SCAN.ZIP"
            // count as zipped, "scan.Zip" does not.
            zipped = fileName.endsWith("zip") || fileName.endsWith("ZIP");
         }
      } catch(FileNotFoundException ex) {
      }
   }



   /**
    * Takes an already open stream; size is passed on to the reader as the expected length and name
    * is used when choosing a parser.
    */
   public ImageMeasurementOpener(InputStream in, boolean zip, int size, String name, int dataType) {
      inputStream=in;
      zipped=zip;
      fileSize =size;
      fileName=name;
      this.dataType=dataType;
   }

   public void setProgress(MiniProgressPanel mpp)
   {
      progressPanel = mpp;
   }

   public boolean isValid() {
      if(inputStream == null)
         return false;
      return true;
   }

  
   /**
    * Check if loaded data conforms with convention selected in Configurations 
    * @return conforms or deviates
    */
   public boolean checkConvention()
   {
      // Result is true only for PicoScan with "BIL" or another type with a non-BIL convention;
      // each mismatch pops a warning first, e.g. type 0 with "BIL" takes the first branch and
      // returns false.
      boolean res = true;
     //check convention
      if(dataType!=PICOSCAN &&  TFProperties.General_Convention.equals("BIL"))
      {
                 String[] ss = new String[5];
                 ss[0] = "There seems to be inconsistency between data type: "+dataTypeNames[dataType];
                 ss[1] = "And selected convention: "+ TFProperties.General_Convention;
                 ss[2] = "This data type is normally conforms to Azzam convention";
                 ss[3] = "You may change selected convention in Configuration dialog (Defaults Tab)";
                 ss[4] = "Configuration dialog can be started from the main menu:Configure-Configure Software";

                 Handler.instance().popMessage(ss,"Convention warning","warning");
                 res = false;
      }
      //for other data opening
      else if(dataType==PICOSCAN && !TFProperties.General_Convention.equals("BIL"))
      {
                 String[] ss = new String[5];
                 ss[0] = "There seems to be inconsistency between data type: "+dataTypeNames[dataType];
                 ss[1] = "And selected convention: "+ TFProperties.General_Convention;
                 ss[2] = "This data type is normally conforms to BIL convention";
                 ss[3] = "You may change selected convention in Configuration dialog (Defaults Tab)";
                 ss[4] = "Configuration dialog can be started from the main menu:Configure-Configure Software";

                 Handler.instance().popMessage(ss,"Convention warning","warning");
                 res = false;
      }
      return res;
   }

   /**
    * Read actual data into <code>String</code>
    * and launch parsing
    * call this method after getting instance of reader
    * @return <code>ImagePlusEigen[]</code> populated with measurement data
    *
    */
   public ImagePlusEigen[] getFileData()
   {

      // Without a stream nothing is read, and the images field is returned as it stands, null
      // unless an earlier call filled it.
      if(inputStream!=null) {
         // Progress messages reuse the panel's current step, and every update is skipped when no
         // panel was set.
         if(progressPanel!=null) progressPanel.updateQuick("Reading file...",progressPanel.getStep());

         //read file into buffer--------------------------------------------
         String mData = FileReaderHelper.readBigFileToString(inputStream,zipped,fileSize,progressPanel);

                  //identify format
                  if(dataType==UNKNOWN_TYPE){
                     // Detection runs on the whole text and, on success, overwrites dataType,
                     // which later calls to checkConvention then see.
                     if(PicoScanParserBase.isPicoScanFormat(mData))
                       dataType=PICOSCAN;
                     else
                       throw new FileReadException("Format of selected data is not supported","ImageMeasurementOpener:checkDataType");
                  }

                  if(progressPanel!=null) progressPanel.updateQuick("Parsing Data ...",progressPanel.getStep());

            
                  //choose reader from subclasses--------------------------------------------------
                  if(dataType==PICOSCAN) {
                     // The parser is chosen from both file name and content; for any other known
                     // type, parser keeps its earlier value, null on a first call, which leads to
                     // the exception below.
                     parser=PicoScanParserBase.getParser(fileName,mData);
                  }

                  if(parser!=null){
                     images = (ImagePlusEigen[]) parser.parseData(mData); //Build related model from data
                     // Only the first image is checked: a zero width or height there marks the
                     // whole result as empty or corrupt.
                     if(images ==null || images[0].getWidth()==0 || images[0].getHeight()==0)
                            throw new FileReadException("File is either empty or data is corrupted/invalid","ImageMeasurementOpener:parseData");
                  }
                  else
                     throw new FileReadException("Format of selected data is invalid or not supported","ImageMeasurementOpener:parseData");

                  if(progressPanel!=null) progressPanel.updateQuick("Parsing Done ...",progressPanel.getStep());

      }

      return images;
   }

}
