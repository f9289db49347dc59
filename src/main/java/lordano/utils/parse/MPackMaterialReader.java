/*
 * Parses a Mikropak-style material text, whose sections are separated by '&', into a Material.
 * Section 0 becomes the comment and section 2 holds the minimum and maximum wavelength. Section 3
 * chooses the model: when its first value is not "0" it holds Cauchy coefficients, with three
 * values giving a Cauchy and six values giving a CauchyK. When that first value is "0", sections
 * from index 4 on are read as comma-separated wavelength,n,k rows, and only rows inside the range
 * are kept. Any failure is logged and rethrown as FileReadException.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Cauchy;
import lordano.core.Ellipsometry.CauchyK;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class MPackMaterialReader implements MaterialParser {
    private static Category log = Category.getInstance(
        "lordano.utils.MPackMaterialReader");
    private String name;
    private String content;

    public MPackMaterialReader(final File f) {
        this.content = FileReaderHelper.readFileToString(f);
        this.name = f.getName();
    }

    public MPackMaterialReader(String content, String fileName) {
        this.name = FileReaderHelper.getName(fileName);
        this.content = content;
    }

    @Override
    public Material parseMaterialFile() {
        Material mat = null;

        try {
            // StringUtils.split skips empty tokens, so consecutive '&' characters produce no empty
            // sections. If there are fewer than four sections, the array access throws, and the
            // catch block turns that into FileReadException.
            String[] contArray = StringUtils.split(content, '&');
            String comment = contArray[0];
            // the second section is not used
            String str1 = contArray[2];
            String[] wlLine = StringUtils.split(str1, ',');
            double[] minMax = new double[2];
            // These parsed bounds are used only by the tabular branch, to filter rows.
            minMax[0] = UtilsLeo.stringToDouble(wlLine[0]);
            minMax[1] = UtilsLeo.stringToDouble(wlLine[1]);

            str1 = contArray[3];
            String[] preLastLine = StringUtils.split(str1, ',');

            // The check is a plain string comparison, so a value such as "0.0" is still taken as
            // Cauchy data.
            if (!preLastLine[0].equals("0")) { // cauchy parameters

                Properties parameters = new Properties();
                parameters.setProperty("comment", comment);
                // The raw strings from the file are stored as they are, not the parsed doubles.
                parameters.setProperty("min_Wl", wlLine[0]);
                parameters.setProperty("max_Wl", wlLine[1]);
                parameters.setProperty("wl_unit", "1");
                parameters.setProperty("wl_number", "100");

                // A fourth value of "0" means there are no extra terms. For example,
                // "1.45,0.003,0,0" fills parameters 1 to 3 with 1.45, 0.003 and 0.
                if (preLastLine[3].equals("0")) {

                    //creates a cauchy material
                    mat = new Cauchy();

                    // The parameter's own name is used as the property key, so importText can
                    // match each value by that name.
                    parameters.setProperty(
                        ((Cauchy) mat).getParameter(1, 0).getName(),
                        preLastLine[0]);
                    parameters.setProperty(
                        ((Cauchy) mat).getParameter(2, 0).getName(),
                        preLastLine[1]);
                    parameters.setProperty(
                        ((Cauchy) mat).getParameter(3, 0).getName(),
                        preLastLine[2]);

                    mat.importText(parameters);
                    ((Cauchy) mat).setUnit(2);

                }
                else { // Cauchy with imaginary

                    //creates a cauchyk material
                    mat = new CauchyK();

                    // The cast to Cauchy succeeds on a CauchyK object, so CauchyK is a subtype of
                    // Cauchy. This branch needs six values, or the array index throws.
                    parameters.setProperty(
                        ((Cauchy) mat).getParameter(1, 0).getName(),
                        preLastLine[0]);
                    parameters.setProperty(
                        ((Cauchy) mat).getParameter(2, 0).getName(),
                        preLastLine[1]);
                    parameters.setProperty(
                        ((Cauchy) mat).getParameter(3, 0).getName(),
                        preLastLine[2]);
                    parameters.setProperty(
                        ((CauchyK) mat).getParameter(4, 0).getName(),
                        preLastLine[3]);
                    parameters.setProperty(
                        ((CauchyK) mat).getParameter(5, 0).getName(),
                        preLastLine[4]);
                    parameters.setProperty(
                        ((CauchyK) mat).getParameter(6, 0).getName(),
                        preLastLine[5]);

                    mat.importText(parameters);
                    ((Cauchy) mat).setUnit(2);
                }
            }
            else { // tabular type of material

                int fLn = contArray.length;
                mat = new Tabular();
                Tabular nkList = (Tabular) mat;
                double lambda = 0;

                //n,k values start at index 4
                for (int i = 4; i < fLn; i++) {
                    String[] arrL = StringUtils.split(contArray[i], ',');
                    lambda = UtilsLeo.stringToDouble(arrL[0]);

                    // The range check is inclusive. With bounds 300 and 800, a row at 250 is
                    // skipped, 500 is added and 850 ends the loop. Stopping at the first value
                    // above the maximum relies on rows being in ascending wavelength order.
                    if (lambda >= minMax[0] && lambda <= minMax[1]) {
                        nkList.add(new Wavelength(Wavelength.NM, lambda),
                            new OptCnst(OptCnst.RI_O, UtilsLeo.stringToDouble(arrL[1]),
                                UtilsLeo.stringToDouble(arrL[2])));
                    }
                    else if (lambda > minMax[1]) {
                        break;
                    }
                }
            }

            // The name comes from the file name, and the comment is the raw first section.
            mat.setName(name);
            mat.setComment(comment);
        }
        catch (Exception e) {
            log.error("Problem parsing mikropak material file", e);
            // Only the cause's message is passed on, not the exception itself.
            throw new FileReadException("Problem parsing mikropak material file",
                e.getMessage());
        }

        return mat;
    }

    /**
     * Interactive check that parses the chosen file and discards the result.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();

        File f = null;
        f = Handler.instance().getFile(System.getProperty("user.dir"),
                "Select MK material file", "dat");

        // A null file means no file was selected, so nothing is parsed.
        if (f == null) {
            return;
        }

        log.info("File is selected");

        MPackMaterialReader m = new MPackMaterialReader(f);
        log.info("MPackMaterialReader instance is created");
        m.parseMaterialFile();
    }
}
