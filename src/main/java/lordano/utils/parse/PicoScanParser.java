/*
 * Checks that PicoScan text content carries the expected markers and reads its '&'-separated
 * header for wavelength, angle of incidence and image size. It then turns the data block into two
 * float images, one for X and one for Y values. parseData runs the base-class steps in a fixed
 * order. getHeaderString records where the data begins, and parseHeader advances the shared line
 * counter and sets width and height. Only after both can parseDataPairs size and fill the images.
 * Failures are rethrown as FileReadException.
 */
package lordano.utils.parse;

import ij.process.FloatProcessor;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.Wavelength;
import lordano.image.ImageDataAttributes;
import lordano.image.ImagePlusEigen;
import lordano.utils.UtilsLeo;

/**
 * Parses the text data exported by the PicoScan program into an X/Y image pair.
 */
public class PicoScanParser extends PicoScanParserBase implements ImageMeasurementParser {
  public PicoScanParser(String content) {
    super(content);
  }

  @Override
  public Object parseData(String content) {
    ImagePlusEigen[] images = null;

    if (StringUtils.isEmpty(content)) {
      throw new FileReadException("Selected file is empty or content is invalid",
          "Problem in PicoScanParser");
    }
    // All three markers only need to appear somewhere in the content; their positions are not
    // checked here.
    boolean ok = content.indexOf(ID_TAG) != -1
        && StringUtils.contains(content, BEGIN_DATA)
        && StringUtils.contains(content, STATIC_TAG);

    if (!ok) { // format validation failed
      throw new FileReadException("Data format is invalid",
          "Problem in PicoScanParser");
    } else {
      // get the data type and proceed accordingly
      String headerTxt = getHeaderString(content);
      // The header text ends at the first '&' after the last "Begin". Splitting on '&' therefore
      // gives one header line per element, with the data-start line last. StringUtils.split drops
      // empty pieces, so consecutive '&' characters do not produce empty lines.
      String lines[] = StringUtils.split(headerTxt, '&');

      // Besides accepting or rejecting the header, checkType sets m_type, which decides below
      // whether an image pair is built.
      if (!checkType(lines[0])) {
        throw new FileReadException("This Data format version is NOT supported",
            "Problem in PicoScanParser");
      }
      // Any exception from header or data parsing, including a FileReadException, is wrapped again
      // with only its message kept.
      try {
        // parse header
        ImageDataAttributes attr = parseHeader(lines);

        if (m_type == SIP_TYPE) {
          // single image pair - parse the data
          FloatProcessor[] procImages = parseDataPairs(content);

          // package image
          images = new ImagePlusEigen[2];
          images[0] = new ImagePlusEigen(super.content + "_X", procImages[0]);
          images[1] = new ImagePlusEigen(super.content + "_Y", procImages[1]);
          images[0].setProperty("image_name", super.content + "_X");
          images[1].setProperty("image_name", super.content + "_Y");
          images[0].setProperty("CORRECTION_STATUS", BIL_ORIGINAL);
          images[1].setProperty("CORRECTION_STATUS", BIL_ORIGINAL);
          // Both images carry the same wavelength, angle and comment and differ only in parameter
          // name.
          ImageDataAttributes attr2 = (ImageDataAttributes) attr.clone();
          attr.setParamName(ElliDerivConstants.X_LBL);
          attr2.setParamName(ElliDerivConstants.Y_LBL);
          attr.setSD(0.001);
          attr2.setSD(0.001);
          images[0].setAttributes(attr);
          images[1].setAttributes(attr2);
        }
      } catch (Exception e) {
        throw new FileReadException("Problem parsing measured data:IgorImageParser",
            e.getMessage());
      }
    }

    // Stays null if m_type is not the single-image-pair type.
    return images;
  }

  /**
   * Walks header lines from the current count and builds a comment from Source and StaticData
   * lines. It sets wavelength, angle, width and height when they are present. It stops at the
   * first line containing '#' and "Begin" but not "ROIBegin". If no such line exists, the index
   * runs past the array and the exception becomes a header FileReadException.
   */
  private ImageDataAttributes parseHeader(String[] lines) {
    ImageDataAttributes attr = new ImageDataAttributes();

    try {
      // we will perform parsing in a loop as the number of parameters in the header may
      // be different.
      StringBuffer comment = new StringBuffer();
      while (true) { // read lines until we hit the data block
        if ((StringUtils.contains(lines[count], COMMENT_TAG)) &&
            (StringUtils.contains(lines[count], BEGIN_DATA)) &&
            (!StringUtils.contains(lines[count], ROI_BEGIN))) {
          break;    // begin data block
        }
        int eqIndex;
        if (StringUtils.contains(lines[count], SOURCE)) {
          // generic info - assemble comment
          comment.append("Original Location ");
          // The appended text starts at the '=' itself; a Source line without '=' makes substring
          // throw.
          comment.append(lines[count].substring(lines[count].indexOf('=')));
          comment.append(SEPARATOR);
        }

        else if (StringUtils.contains(lines[count], STATIC_TAG)) {
          // generic info - assemble comment
          String x = lines[count].substring(lines[count].indexOf(':') + 1);
          comment.append(x);
          comment.append(SEPARATOR);

          // process wavelength/angle if available
          if (StringUtils.contains(lines[count], WAVELENGTH)) {
            // Example: "StaticData: Wavelength=632.8: Incidence=70:" gives "632.8", the text
            // between the first '=' and the next ':'. It gives "70", the text between the '=' and
            // ':' that follow "Incidence".
            eqIndex = lines[count].indexOf('=') + 1;
            int incidentIndex = lines[count].indexOf(AOI);
            String wlnStr = lines[count].substring(eqIndex, lines[count].indexOf(':', eqIndex));
            int nIndex = lines[count].indexOf('=', incidentIndex) + 1;
            String incStr = lines[count].substring(nIndex, lines[count].indexOf(':', incidentIndex));

            // convert wlnStr & incStr to real values
            double wlnVal = UtilsLeo.stringToDouble(wlnStr);
            double incVal = UtilsLeo.stringToDouble(incStr);
            attr.setAngle(new Angle(Angle.DEG, incVal));
            attr.setWavelength(new Wavelength(Wavelength.NM, wlnVal));
          }
          // check ROI sizes
          if (StringUtils.contains(lines[count], ROI_SIZE)) {
            // Example: "ROISize=640x480:" gives width 640 from the text before 'x' and height 480
            // from the text between 'x' and the ':'.
            int idx = lines[count].indexOf(ROI_SIZE);
            x = lines[count].substring(lines[count].indexOf('=', idx) + 1);
            int n = x.indexOf('x');
            width = (int) UtilsLeo.stringToDouble(x.substring(0, n));
            height = (int) UtilsLeo.stringToDouble(x.substring(n + 1, x.indexOf(':')));
          }
        }
        count++;
      }
      // set comment description attribute
      count++;
      attr.setComment(comment.toString());
    } catch (Exception e) {
      throw new FileReadException("PicoScanParser:Problem parsing header", e.getMessage());
    }
    return attr;
  }
}
