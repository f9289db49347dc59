/*
 * Writes the pixel data of one ImagePlusEigen to a text file in a format the user picks.
 * exportData asks for the format and builds the whole output in memory. The output is either a
 * bare value matrix or, through buildExportText, a commented header plus one X, Y, value row per
 * pixel. The text is then handed to writeToFile. Both builders report progress to the meter that
 * exportData obtains, so that meter must be set before buildExportText runs. Values pass through
 * trimDoubleToString with precision 3.
 */
package lordano.utils.parse;

import ij.process.ImageProcessor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.Wavelength;
import lordano.image.ImageDataAttributes;
import lordano.image.ImagePlusEigen;
import lordano.image.ImageReviewDialog;
import lordano.ui.dialog.MiniProgressPanel;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ImageDataExporter extends FileWriterBase
{
  private static Category logger = Category.getInstance(ImageDataExporter.class.getName());

  /**
   * Option labels for the dialog; the returned index is matched to their positions, and 0 means
   * Text Image.
   */
  private static String[] exportFormats = new String[]{"Text Image", "Table Data"};
  private static int formatIndex = 0;

  private ImagePlusEigen image;
  private int precision = 3;
  private MiniProgressPanel progressPanel;

  public ImageDataExporter(ImagePlusEigen img)
  {
    image = img;
  }

  public boolean exportData()
  {
    boolean isDone = false;

    String title = "Select Export Format";
    String[] infoFormat = new String[]{"Please select export format for image data",
                                       "Text Image exports a data matrix - numbers only",
                                       "Table Data exports information header and 3 columns:",
                                       "X coordiante , Y coordinate and Value"};

    int indx = Handler.instance().popOptionDialog(infoFormat, title, "info",
                                                  exportFormats, exportFormats[0]);

    String outData = null;

    progressPanel = ImageReviewDialog.getProgressMeter();
    progressPanel.reset();
    progressPanel.setMax(100);

    // Only index 0 gives the matrix; any other returned index takes the table path.
    if(indx == 0)
    {
      StringBuffer data = new StringBuffer();

      ImageProcessor proc = image.getProcessor();
      int nX = proc.getWidth();
      int nY = proc.getHeight();


      // Writes one text row per image row, each value followed by TOKEN and the row closed by
      // SEPARATOR. Progress is y*100/nY, e.g. row 50 of 200 reports 25; a zero-height image skips
      // the loop, so no division by zero occurs.
      for(int y=0;y<nY;y++)
      {
        for(int x=0; x<nX;x++)
        {
          data.append(UtilsLeo.trimDoubleToString(proc.getPixelValue(x, y), precision));
          data.append(TOKEN);
        }

        data.append(SEPARATOR);

        //increment progress bar
        progressPanel.updateQuick("% read", y*100/nY);
      }

      outData = data.toString();
    }
    else
    {
      outData = buildExportText();
    }

    // Progress is cleared once the text is built, before anything is written.
    progressPanel.reset();

    if(outData != null)
    {
      // Nothing is written when no text was built.
      isDone = writeToFile(outData);
    }

    return isDone;
  }

  private boolean writeToFile(String data)
  {
    boolean isOK = false;

    //get default extension index
    int extIndex = -1;
    // Images whose current or original data type is 1 get extension index 2, and all others get 0;
    // that index goes to getFile.
    if(image.isDataType(1) || image.isOriginalDataType(1))
      extIndex = 2;
    else
      extIndex = 0;

    File fileOut = getFile(extIndex);
    // When getFile returns null, nothing is written and false is returned.
    if(fileOut != null)
    {
      FileWriter writer = null;
      try
      {
        // append is false, so an existing file is overwritten.
        writer = new FileWriter(fileOut.getPath(), false);
        writer.write(data);
        writer.flush();
        writer.close();
        isOK = true;
      }
      catch(Exception e)
      {
        logger.error("Problem writing out image data", e);
        isOK = false;
      }
      finally
      {
        // After a successful write this second close has no effect on the already closed
        // FileWriter; it takes effect when write or flush failed.
        try
        {
          if(writer != null)
           writer.close();
        }
        catch(IOException e)
        {
          // do nothing
        }
      }
    }

    return isOK;
  }

  private String buildExportText()
  {
    StringBuffer data = new StringBuffer();
    //set title
    data.append(TFC_IMAGE_TAG);
    data.append(SEPARATOR);

    // Each header line starts with COMMENT_TAG; a missing wavelength, angle or comment leaves the
    // text after ':' empty.
    ImageDataAttributes att = image.getAttributes(); //just reference
    if(att != null)
    {
      data.append(COMMENT_TAG); 
      data.append("Parameter"); data.append(':'); data.append(att.getParamName());
      data.append(SEPARATOR);
      data.append(COMMENT_TAG);
      data.append("Wavelength"); data.append(':');
      Wavelength wl = att.getWavelength();
      if(wl != null)
        data.append(wl.getDisplayValue(Wavelength.NM));
      data.append(SEPARATOR);
      data.append(COMMENT_TAG);
      data.append("Angle"); data.append(':');
      Angle ang = att.getAngle();
      if(ang != null)
        data.append(ang.getDisplayValue(Angle.DEG));
      data.append(SEPARATOR);
      data.append(COMMENT_TAG);
      data.append("Comment"); data.append(':');
      String comment = att.getComment();
      if(comment != null)
      {
        data.append(comment);
      }
      data.append(SEPARATOR);
    }
    else if(image.getProperty("param_name") != null)
    {
      //only label was set
      data.append(COMMENT_TAG);
      data.append("Parameter"); data.append(':'); 
      // With no attributes but a "param_name" property present, the parameter line shows the
      // "image_name" property instead.
      data.append((String) image.getProperty("image_name"));
      data.append(SEPARATOR);
    }

    ImageProcessor proc = image.getProcessor();
    int nX = proc.getWidth();
    int nY = proc.getHeight();

    //set table header and column size
    data.append("X");
    data.append(TOKEN);
    data.append("Y");
    data.append(TOKEN);
    data.append("Value");
    data.append(SEPARATOR);

    // Rows run y outer and x inner, e.g. a 2x2 image writes (0,0), (1,0), (0,1), (1,1); each row
    // ends with TOKEN before SEPARATOR.
    for(int y=0;y<nY;y++)
    {
      for(int x=0; x<nX;x++)
      {
        data.append(x);
        data.append(TOKEN);
        data.append(y);
        data.append(TOKEN);
        data.append(UtilsLeo.trimDoubleToString(proc.getPixelValue(x, y), precision));
        data.append(TOKEN);
        data.append(SEPARATOR);
      }

      //increment progress bar
      progressPanel.updateQuick("% read", y*100/nY);
    }

    return data.toString();
  }
}
