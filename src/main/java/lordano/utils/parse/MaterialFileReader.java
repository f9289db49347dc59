package lordano.utils.parse;

import java.io.File;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Tabular;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 *         This class is for reading file from sopra, s2000 or classic
 */
public class MaterialFileReader implements DataFileParser {
    private static Category log = Category.getInstance(
            "lordano.utils.MaterialFileReader");
    /**
     * file type id for classical file format
     */
    public static final int TF_MATERIAL = 0;

    /**
     * file type id for classical file format for anisotropic materials
     */
    public static final int TF_MATERIAL_ANISOTROPIC = 1;

    /**
     * File type id for sopra format
     */
    public static final int SOPRA = 2;

    /**
     * File type id for converted sopra format, ASCII
     */
    public static final int SOPRA_CONVERTED = 3;
    /**
     * File type for S2000
     */
    public static final int S2000 = 4;
    /**
     * File type for mikropack
     */
    public static final int MIKROPACK = 5;

    /**
     * no value stored material, for example xml format
     */
    public static final int TF_XML_MATERIAL = 6;

    /**
     * material parameters
     */
    public static final int TF_PARAM_MATERIAL = 7;

    /**
     * File type id for the JY material format.
     */
    public static final int JY_MATERIAL = 8;

    @Override
    public Object readData(File file) {
        return readMaterialFile(file);
    }

    @Override
    public Object readData(LineNumberReader lnReader, String fileName) {
        String content = FileReaderHelper.readFileToString(lnReader);
        return parseContent(content, fileName);
    }

    public Material readMaterialFile(File file) {
        try {
            String content = FileReaderHelper.readFileToString(file);
            return parseContent(content, file.getName());
        } catch (Exception e) {
            log.error("Problem Reading File" + e.getMessage());
            throw new FileReadException("Problem  Reading Material File", e
                    .getMessage());
        }

    }

    /**
     * Reading tabular material,
     * used from the  material frame table
     *
     * @param file material file
     * @param mat tabular material receiving the data
     * @param fileType format: default, sopra, mikropak or jy
     * @return return true, if this material has data including wavelengths bounds.
     *                       If false, the material data is not for the bounds
     */
    public boolean readTabularMaterial(File file, Tabular mat, String fileType) {
        // Stays true unless a known parser returns data with no points, or the type is unknown.
        boolean result = true;
        try {
            // A null type falls back to the default TFC format. Type names are matched without
            // regard to case.
            if (fileType == null)
                fileType = "default";
            MaterialParser materialParser = null;
            if (fileType.equalsIgnoreCase("default"))
                materialParser = new TFCMaterialParser(file, TF_MATERIAL);
            else if (fileType.equalsIgnoreCase("sopra"))
                materialParser = new SopraMaterialParser(file, SOPRA);
            else if (fileType.equalsIgnoreCase("mikropak"))
                materialParser = new MPackMaterialReader(file);
            else if (fileType.equalsIgnoreCase("jy"))
                materialParser = new JYMaterialParser(file, JY_MATERIAL);

            if (materialParser != null) {
                Material imMat = materialParser.parseMaterialFile();
                if (imMat != null) {
                    mat.importMaterial(imMat);
                    // The material counts as read only if at least one point was imported, for
                    // example when no tabular row falls inside the wavelength bounds.
                    result = mat.size() > 0;
                }
            } else {
                result = false;
                log.error("Unknown material type is selected: " + fileType);
            }
        } catch (Exception e) {
            log.error("Problem Reading File, file type= " + fileType);
            throw new FileReadException("Problem Reading File",
                    "File Type: " + fileType);
        }
            return result;
    }

    /**
     * Returns -1 when no format matches. Content without any '&' makes substring throw, since
     * indexOf returns -1.
     */
    private static int detectFormat(String content) {
        int fType = -1;
        String fragment = null;

        // Only the header before the first '&' is examined for most markers; the XML and parameter
        // tags are searched in the whole content.
        fragment = content.substring(0, content.indexOf("&"));

        // Checks run in order, so a header naming TFC_Material wins over any later marker.
        if (fragment.indexOf("TFC_Material") != -1) {
            if (fragment.indexOf("Anisotropic") == -1) {
                fType = TF_MATERIAL;
            } else {
                fType = TF_MATERIAL_ANISOTROPIC;
            }
        } else {
            if (content.indexOf("xml_id_material") != -1) {
                fType = TF_XML_MATERIAL;
            } else if (content.indexOf(FileWriterBase.TFC_PARAM_MAT_TAG) != -1) {
                fType = TF_PARAM_MATERIAL;
            } else if ((fragment.indexOf("*") != -1) && (fragment.indexOf(":") != -1)) {
                fType = S2000;
            } else if ((fragment.indexOf("SPECTRUM") != -1) && (fragment.indexOf("##") != -1)) {
                fType = JY_MATERIAL;
            } else {
                StringTokenizer tokenizer = new StringTokenizer(fragment);
                String token = tokenizer.nextToken();

                if (UtilsLeo.isIntegerString(token)) {
                    // An integer followed by more tokens in the header means the Sopra format. A
                    // lone integer from 0 to 4 means the classic format, and any other integer
                    // means converted Sopra.
                    if (tokenizer.countTokens() > 1) {
                        fType = SOPRA;
                    } else {
                        try {
                            int value = Integer.parseInt(fragment.trim());

                            if ((value >= 0) && (value < 5)) {
                                fType = TF_MATERIAL;
                            } else {
                                fType = SOPRA_CONVERTED;
                            }
                        } catch (NumberFormatException ex) {}
                    }
                } else if (content.substring(content.indexOf("&")).indexOf(",") != -1) {
                    fType = MIKROPACK;
                }
            }
        }
        return fType;
    }

    /**
     * Parses the content of a material file
     *
     * @param content text of the material file
     * @param fName file name
     * @return the material, or null if the format is not recognized
     */
    private Material parseContent(String content, String fName) {
        Material mat = null;
        MaterialParser materialParser = null;
        try {
            int fType = detectFormat(content);
            //init the parser for the file format type
            if (fType == TF_MATERIAL || fType == TF_MATERIAL_ANISOTROPIC ||
                    fType == TF_PARAM_MATERIAL || fType == TF_XML_MATERIAL ||
                    fType == S2000) {
                materialParser = new TFCMaterialParser(content, fName, fType);
            } else if (fType == SOPRA_CONVERTED || fType == SOPRA) {
                materialParser = new SopraMaterialParser(content, fName, fType);
            } else if (fType == MIKROPACK) {
                materialParser = new MPackMaterialReader(content, fName);
            }
            else if (fType == JY_MATERIAL) {
               materialParser = new JYMaterialParser(content, fName, fType);
             }

            // Unrecognized formats produce no parser, so the method returns null instead of
            // throwing.
            if (materialParser != null)
                mat = materialParser.parseMaterialFile();

        } catch (Exception e) {
            log.error("Problem Reading File" + e.getMessage());
            throw new FileReadException("Problem  Reading Material File", e
                    .getMessage());
        }
        return mat;
    }


    public static void main(String[] args) {
        Handler.instance().configureLog();
        log.setPriority(Priority.INFO);

        String dir = Constants.USER_DIR + File.separator + "materials" + File.separator + "matfiles";
        File file = Handler.instance().getFile(dir, "Loading Material", null);

        if (file == null)
            return;

        MaterialFileReader reader = new MaterialFileReader();

        reader.readMaterialFile(file);
    }

}
