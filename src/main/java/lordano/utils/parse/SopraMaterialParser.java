/*
 * Reads a material file of n and k values, where '&' ends each line, into a Tabular material.
 * Wavelengths are not stored per point: the leading values give a unit code, a start, an end and a
 * point count, and each n,k pair is placed at start + count * step. formatType selects the layout:
 * 2 reads values on separate lines, falling back to the one-line header layout when the first line
 * has several tokens, and 3 reads that one-line layout directly.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;

public class SopraMaterialParser implements MaterialParser {
    private static Category logger = Category.getInstance("lordano.utils.parse.TFCMaterialReader");

    /**
     * Only 2 and 3 are handled; any other value makes parseMaterialFile return null.
     */
    private int formatType = 0;
    private String materialName;
    private String fileContent;

    public SopraMaterialParser(String fileContent, String materialName, int formatType) {
        this.formatType = formatType;
        this.materialName = materialName;
        this.fileContent = fileContent;
    }

    public SopraMaterialParser(File file, int formatType) {
        this.fileContent = FileReaderHelper.readFileToString(file);
        this.materialName = file.getName();
        this.formatType = formatType;
    }

    @Override
    public Material parseMaterialFile() {
        Material mat = null;
        try {
            if (formatType == 2) mat = parseTabularFormat();
            else if (formatType == 3) mat = parseSimpleTable();
        } catch (Throwable e) {
            logger.error("Problem parsing Sopra material", e);
            mat = null;
        }
        return mat;
    }

    private Material parseTabularFormat() {
        int type = 0;
        double from = 0, to = 0, step = 0;
        Material mat = null;
        try {
            StringTokenizer stk = new StringTokenizer(fileContent, "&");
            String firstLine = stk.nextToken();
            StringTokenizer stl = new StringTokenizer(firstLine, " ");
            // A first line with more than one space-separated token is the one-line header layout,
            // so parsing restarts in parseSimpleTable on the whole content.
            if (stl.countTokens() > 1) // it is not tabular format
                mat = parseSimpleTable();
            else {
                mat = new Tabular();
                String tk = stl.nextToken();
                // The file's unit code is reversed for Wavelength: 1 gives 3, 2 gives 2, 3 gives 1
                // and 4 gives 0; any other code keeps 0.
                if (tk.equals("1")) type = 3;
                else if (tk.equals("2")) type = 2;
                else if (tk.equals("3")) type = 1;
                else if (tk.equals("4")) type = 0;
                for (int i = 0; i < 3; i++) {
                    tk = stk.nextToken();
                    if (i == 0) {
                        from = UtilsLeo.stringToDouble(tk);
                    } else if (i == 1) {
                        to = UtilsLeo.stringToDouble(tk);
                    } else if (i == 2) {
                        int points = Integer.parseInt(tk);
                        // The step spreads the points evenly with both ends included: from 300 to
                        // 800 with 101 points gives 500 / 100 = 5.
                        step = (to - from) / (points - 1);
                        mat.setName(materialName);
                        mat.setComment("Sopra material");
                    }
                }

                int pair = 0, count = 0;
                double n = 1d, k = 1d;

                // remaining tokens alternate between n and k
                while (stk.hasMoreTokens()) {
                    tk = stk.nextToken();
                    if (pair == 0) {
                        n = (new Double(tk.trim())).doubleValue();
                        ++pair;
                    } else if (pair == 1) {
                        k = (new Double(tk.trim())).doubleValue();
                        Wavelength wl = new Wavelength(type, from + count * step);
                        ++count;
                        OptCnst point = new OptCnst(OptCnst.RI_O, n, k);
                        ((Tabular) mat).add(wl, point);
                        pair = 0;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Error reading Sopra material file", e);
            mat = null;
        }

        return mat;
    }

    private Material parseSimpleTable() {
        int type = 0;
        double from = 0, to = 0, step = 0;
        Material mat = null;
        try {
            StringTokenizer stk = new StringTokenizer(fileContent, "&");
            // read first line
            String firstLine = stk.nextToken();
            StringTokenizer stl = new StringTokenizer(firstLine);

            // The first line holds the code, start, end and point count separated by whitespace;
            // the code is remapped as in parseTabularFormat.
            String tk = stl.nextToken();
            if (tk.equals("1")) type = 3;
            else if (tk.equals("2")) type = 2;
            else if (tk.equals("3")) type = 1;
            else if (tk.equals("4")) type = 0;
            from = UtilsLeo.stringToDouble(stl.nextToken()); // from
            to = UtilsLeo.stringToDouble(stl.nextToken());
            int points = Integer.parseInt(stl.nextToken());
            step = (to - from) / (points - 1);
            mat = new Tabular();
            mat.setName(materialName);
            mat.setComment("Sopra material");
            int count = 0;

            while (stk.hasMoreTokens()) {
                tk = stk.nextToken();
                // A blank line ends the table, so anything after it is ignored; each earlier line
                // must hold n and k as its first two tokens.
                if (StringUtils.isBlank(tk)) break;
                StringTokenizer pair = new StringTokenizer(tk);
                double n = UtilsLeo.stringToDouble(pair.nextToken());
                double k = UtilsLeo.stringToDouble(pair.nextToken());
                Wavelength wl = new Wavelength(type, from + count * step);
                ++count;
                OptCnst point = new OptCnst(OptCnst.RI_O, n, k);
                ((Tabular) mat).add(wl, point);
            }
        } catch (Exception e) {
            logger.error("Error reading Sopra material file", e);
            mat = null;
        }
        return mat;
    }
}
