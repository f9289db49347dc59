/*
 * Parses an IGOR PicoScan text export into a pair of X and Y images. parseData checks the header
 * markers, splits the header into '&'-separated lines and walks them with the cursor count. Along
 * the way it collects comments, wavelength, angle and ROI size until it reaches the data-section
 * marker. There parseDataPairs reads the pixel data, and the two processors it returns become X
 * and Y images that share the collected attributes. Any failure inside the walk surfaces as a
 * FileReadException.
 */
package lordano.utils.parse;

import ij.process.FloatProcessor;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.Wavelength;
import lordano.image.ImageDataAttributes;
import lordano.image.ImagePlusEigen;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class IgorImageParser extends PicoScanParserBase implements ImageMeasurementParser
{
  public static String ID_TAG = "IGOR-PicoScan";
  private static Category logger = Category.getInstance(IgorImageParser.class.getName());
  protected static String AOI = "Angle";

  public IgorImageParser(String name)
  {
    super(name);
  }


  @Override
  public Object parseData(String data)
  {
    ImagePlusEigen[] images = null;
    FloatProcessor[] processor;

    if(StringUtils.isEmpty(data))
    {
      throw new FileReadException("Selected file is empty or content is invalid",
                                "Problem in PicoScanParserParser");    
    }

    boolean headerOK = false;
    // All three markers must appear somewhere in the text before any header line is examined.
    if(data.indexOf("IGOR-PicoScan") != -1 && StringUtils.contains(data, "Begin") &&
       StringUtils.contains(data, "StaticData:"))
    {
      headerOK = true;
    }

    if(!headerOK)
    {
      throw new FileReadException("Data format is invalid", "Problem in IgorImageParser");
    }

    //process now
    String header = getHeaderString(data);
    // Header lines are '&'-separated; the first one carries the format version that checkType
    // tests.
    String[] lines = StringUtils.split(header, '&');

    if(!checkType(lines[0]))
    {
      throw new FileReadException("This Data format version is NOT supported", "Problem in IgorImageParser");
    }

    try
    {
      ImageDataAttributes attribs = new ImageDataAttributes();
      StringBuffer comments = new StringBuffer();

      // read header lines and form attributes until data section is found
      while(true)
      {
        //data section is here
        if (StringUtils.contains(lines[count], '#') && StringUtils.contains(lines[count], "Begin") &&
              !StringUtils.contains(lines[count], "ROIBegin"))
        {
          // A line with '#' and "Begin" but not "ROIBegin" starts the data, and count is moved
          // past it before the data is read. If no such line exists, the loop indexes past the end
          // of lines, and the catch below turns that error into a FileReadException.
          count++;

          // Comments are attached before the attributes are cloned for Y, so both images carry
          // them.
          attribs.setComment(comments.toString());

          //process data
          if (m_type == 0)
          {
            // Images are built only when m_type is 0; for any other value images stays null and
            // null is returned. The first processor becomes the X image and the second the Y
            // image.
            processor = parseDataPairs(data);
            ImagePlusEigen imageEigenX = new ImagePlusEigen(content+"_X", processor[0]);
            ImagePlusEigen imageEigenY = new ImagePlusEigen(content+"_Y", processor[1]);
            //add property with image name
            imageEigenX.setProperty("image_name", content+"_X");
            imageEigenY.setProperty("image_name", content+"_Y");
            imageEigenX.setProperty("CORRECTION_STATUS", "AOI_distorted_image");
            imageEigenY.setProperty("CORRECTION_STATUS", "AOI_distorted_image");
            // Y gets its own copy of the attributes, so the parameter names set next differ
            // between the two images.
            ImageDataAttributes yAttr = (ImageDataAttributes)attribs.clone();
            attribs.setParamName(ElliDerivConstants.X_LBL);
            yAttr.setParamName(ElliDerivConstants.Y_LBL);
            attribs.setSD(0.001);
            yAttr.setSD(0.001);

            imageEigenX.setAttributes(attribs);
            imageEigenY.setAttributes(yAttr);

            images = new ImagePlusEigen[2];
            images[0] = imageEigenX;
            images[1] = imageEigenY;
          }

          return images;
        }

        String line = lines[count];

        if(StringUtils.contains(line, "Source"))
        {
          // The '=' itself is kept, e.g. "Source=abc" becomes "Original Location =abc".
          comments.append("Original Location ");
          comments.append(line.substring(line.indexOf('=')));
          comments.append(SEPARATOR);
        }
        else if(StringUtils.contains(line, "StaticData:"))
        {
          comments.append(line.substring(line.indexOf(':')+1));
          comments.append(SEPARATOR);

          if(StringUtils.contains(line, "Wavelength"))
          {
            // Wavelength is the text between the first '=' and the next ':', and angle is the text
            // between the '=' and ':' that follow "Angle". E.g.
            // "StaticData:Wavelength=632.8:Angle=70:" gives 632.8 nm and 70 degrees.
            int ind1 = line.indexOf('=');
            int ind2 = line.indexOf("Angle");

            String wlStr = line.substring(ind1+1, line.indexOf(':', ind1));
            String angStr = line.substring(line.indexOf('=', ind2)+1, line.indexOf(':', ind2));

            double wl = UtilsLeo.stringToDouble(wlStr);
            double ang = UtilsLeo.stringToDouble(angStr);

            attribs.setAngle(new Angle(Angle.DEG, ang));
            attribs.setWavelength(new Wavelength(Wavelength.NM, wl));
          }
          else if(StringUtils.contains(line, "ROISize"))
          {
            // Size is written as <width>x<height> ending in ':'. The line is cut after '=' first,
            // so "ROISize=640x480:" sets width 640 and height 480.
            int ind1 = line.indexOf("ROISize");
            line = line.substring(line.indexOf('=',ind1)+1);
            int ind2 = line.indexOf('x');
            String sizeStr = line.substring(0, ind2);
            width = (int)UtilsLeo.stringToDouble(sizeStr);
            sizeStr = line.substring(ind2+1, line.indexOf(':') );
            height = (int)UtilsLeo.stringToDouble(sizeStr);
          }
        }

        // Lines of any other kind are skipped.
        count++;
      }
    }
    catch(Exception e)
    {
      logger.error("Problem reading text file", e);
      // Every exception in the walk, including index errors from malformed lines, is rethrown as a
      // FileReadException with the original message.
      throw new FileReadException("Problem parsing measured data:IgorImageParser",e.getMessage());
    }
  }


  /**
   * Manual run that picks a file through a dialog and parses it, discarding the result.
   */
  public static void main(String [] args)
  {
    Handler.instance().setLookFeel();
    Handler.instance().configureLog();

    File file = Handler.instance().getFile(Constants.USER_DIR+File.separator+"Measurement", "Select Igor Image file", "txt");
    if(file != null)
    {
      String data = FileReaderHelper.readFileToString(file);

      IgorImageParser parser = new IgorImageParser(file.getName());
      parser.parseData(data);
    }
  }
}
