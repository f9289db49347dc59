/*
 * Builds, inspects, repairs and stores measurement recipes held as JDOM XML trees rooted at
 * measurement_recipe. Spectrum definitions come from the hardware configuration (HdwConfigCntl),
 * which getConnectedElement and getHdwList load on first use. Those definitions are checked
 * against, or clamped to, a spectrometer's configured or calibration-derived wavelength range. A
 * typical creation path is createEmptyDoc or createDocument, then createRecipe for attributes,
 * filmstack and name, then addSpectrum for the spec and mes_conditions. saveRecipe then serializes
 * the document into the Measurement_recipe store, and loadRecipe parses it back. Query helpers
 * read the attributes element to decide whether a filmstack or a calculation is needed, and
 * createMatchCalibRecipe rewrites a recipe in place into a calibration recipe.
 */
package lordano.io;

import java.io.File;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;

/**
 * All members are static and the class has no instance fields; the methods share state only
 * through the JDOM trees passed to them, the HdwConfigCntl singleton and the DbManager singleton.
 */
public class RecipeCreatorHelper {

    private static String[] seProbeModels = {"TFProbe_SE100", "TFProbe_SE200", "TFProbe_SE300"};
    private static String[] spProbeModels = {"TFProbe_SP200", "TFProbe_SP300"};

    /**
     * Log4j category used for the saved-recipe dump, range messages and logged exceptions.
     */
    private static final Category log = Category.getInstance(RecipeCreatorHelper.class);


    /**
     * Checks that the recipe range is within spetrometers range.
     *
     * @param rootEl
     * @param message
     * @return 1 if recipe range is not within spectrometer range, 0 otherwise
     */
    public static int specWithinRange(Element rootEl, String[] message, double minSpRange, double maxSpRange) {
        int ret = 0;

        // The recipe must contain measurement/spec/variable with a type child; a missing element
        // throws NullPointerException before any range check is made.
        Element measurementEl = rootEl.getChild("measurement");
        Element specEl = measurementEl.getChild("spec");
        Element variableEl = specEl.getChild("variable");
        String type = variableEl.getChildTextTrim("type");

        // Only wavelength specs are checked; any other variable type returns 0 and leaves message
        // untouched.
        if (type.equals("Wavelength")) {
            String minStr = variableEl.getChildTextTrim("min");
            String maxStr = variableEl.getChildTextTrim("max");

            double min = UtilsLeo.stringToDouble(minStr);
            double max = UtilsLeo.stringToDouble(maxStr);

            // Example: a recipe of 350..1000 against a spectrometer of 400..1100 fails because 350
            // < 400. A recipe exactly equal to the bounds passes, since both comparisons are
            // strict.
            if (min < minSpRange || max > maxSpRange) {

                ret = 1;
                // message must have room for at least three entries; they are written only on
                // failure, and the recipe bounds are echoed as their original text rather than
                // reformatted.
                message[0] = "Measurement range incompatible with spectrometer- need correction";
                message[1] = "Spectrometer range= [" + UtilsLeo.trimDoubleToString(minSpRange, 2) + " , " + UtilsLeo.trimDoubleToString(maxSpRange, 2) + " ]";
                message[2] = "Measurement spectrum range= [" + minStr + "," + maxStr + "]";
            }
        }
        return ret;
    }

    /**
     * Returns the wavelength range [min, max] of the recipe spec, or null
     * if the spec variable is not a wavelength.
     *
     * @param rootEl
     * @return
     */
    public static double[] getRecipeWavelengthRange(Element rootEl) {
        // Stays null for non-wavelength variables, so callers must check it before indexing.
        double[] ret = null;

        Element measurementEl = rootEl.getChild("measurement");
        Element specEl = measurementEl.getChild("spec");
        Element variableEl = specEl.getChild("variable");
        String type = variableEl.getChildTextTrim("type");

        if (type.equals("Wavelength")) {
            String minStr = variableEl.getChildTextTrim("min");
            String maxStr = variableEl.getChildTextTrim("max");

            ret = new double[2];
            ret[0] = UtilsLeo.stringToDouble(minStr);
            ret[1] = UtilsLeo.stringToDouble(maxStr);
        }
        return ret;
    }


    /**
     *  Compares the two input recipes through their parsers.
     *
     * @param first
     * @param second
     * @return true if the spec in the two recipes are equal.
     */
    public static boolean specsEqual(Document first, Document second) {
        boolean ret = false;

        // If either document is null the result is false rather than an exception; otherwise each
        // document is wrapped in its own MesRecipeParser and the comparison is delegated to
        // MesRecipeParser.equals with 0 as its second argument.
        if (first != null && second != null) {
            MesRecipeParser e1 = new MesRecipeParser();
            e1.setRecipe(first);

            MesRecipeParser e2 = new MesRecipeParser();
            e2.setRecipe(second);

            ret = e1.equals(e2, 0);
        }
        return ret;

    }

    /**
     * Retrieves spec related information from hardware configuration and
     * return a spec definition.
     *
     * @param spName
     * @return
     */
    public static Element createDefaultSpecDefinition(String spName) {
        Element ret = null;
        // A blank name triggers auto-selection. More than one connected spectrometer prompts the
        // user, a single one is taken directly, and a null list leaves the name blank so the
        // method returns null.
        if (StringUtils.isBlank(spName)) {
            String[] spList = getConnectedElement();
            if (spList != null && spList.length > 1) {
                String[] msg = {"Please select a spectrometer", "From a list of connected hardware below:"};
                // The dialog returns the chosen index, which is used directly into spList;
                // spList[0] is the preselected option.
                int ind = Handler.instance().popOptionDialog(msg, "Spectrometer selection", "info", spList, spList[0]);
                spName = spList[ind];
            } else if (spList != null) {
                spName = spList[0];
            }
        }
        Element spEl = null;
        if (StringUtils.isNotBlank(spName)) {
            spEl = HdwConfigCntl.getInstance().getNamedElement("reflectometers", spName);
        }
        // spEl is null when the name is blank or not found under reflectometers, and in that case
        // no spec is built.
        if (spEl != null) {
            //createing the spec definition.
            ret = new Element("spec");

            //---define first the variable.
            Element variable = new Element("variable");
            variable.addContent(new Element("type").setText("Wavelength"));

            //--- get min max of the spectrometer
            double[] wRange = getWavelengthRange(spName);

            variable.addContent(new Element("min").setText(UtilsLeo.trimDoubleToString(wRange[0], Wavelength
                    .getSignDigit(Wavelength.NM))));
            variable.addContent(new Element("max").setText(UtilsLeo.trimDoubleToString(wRange[1], Wavelength
                    .getSignDigit(Wavelength.NM))));

            //--- number of points: total pixels minus first pixels, plus 2.
            int totalPts = (Integer) HdwConfigCntl.getInstance().getProperty("reflectometers",
                    spName, 7);
            int blackPts = (Integer) HdwConfigCntl.getInstance().getProperty("reflectometers",
                    spName, 8);
            // Example: totalPts 2048 and blackPts 20 give dataPts 2028 and a points value of
            // "2030".
            int dataPts = totalPts - blackPts;
            String numOfPts = String.valueOf(dataPts + 2);

            variable.addContent(new Element("points").setText(numOfPts));

            ret.addContent(variable);
            //-- set the fixed variable.
            Element fixedVar = new Element("fixed_variable");
            // The fixed variable is an angle of 0, and the measured quantity is set to the R_LBL
            // label, so every default spec built here describes that same measurement kind.
            fixedVar.addContent(new Element("type").setText("Angle"));
            fixedVar.addContent(new Element("value").setText("0"));
            ret.addContent(fixedVar);
            ret.addContent(new Element("measurement_param").setText(ElliDerivConstants.R_LBL));
        }
        return ret;
    }

    /**
     * Returns the names of the connected spectrometers.
     *
     * @return
     */
    public static String[] getConnectedElement() {

        String[] ret = null;
        boolean ok = true;
        // The hardware XML is loaded lazily on first use; if loading fails the method returns null
        // instead of reading any property.
        if (!HdwConfigCntl.getInstance().isXMLLoaded()) {
            ok = HdwConfigCntl.getInstance().loadProperties();
        }
        if (ok) {
            // The lookup with a null element name returns the ConnectedSpectrometersInfo object,
            // and its names become the result.
            ConnectedSpectrometersInfo csInfo =
                    (ConnectedSpectrometersInfo) HdwConfigCntl.getInstance().getProperty(
                            "reflectometers", null, 13);
            ret = csInfo.getNames();
        }

        return ret;
    }

    /**
     * Returns the configured wavelength range of the named spectrometer,
     * or null if it is not defined.
     *
     * @return
     */
    public static double[] getWavelengthRange(String spName) {
        double[] ret = null;

        Double min = (Double) HdwConfigCntl.getInstance().getProperty("reflectometers",
                spName, 3);

        Double max = (Double) HdwConfigCntl.getInstance().getProperty("reflectometers",
                spName, 4);
        // Both bounds must be configured; if either is missing the whole result is null.
        if (min != null && max != null) {
            ret = new double[2];
            ret[0] = min;
            ret[1] = max;
        }

        return ret;

    }

    /**
     * Evaluates the calibration polynomial at the first data pixel and at the last pixel.
     *
     * @return
     */
    public static double[] getCalibrationWavelengthRange(String spName) {
        double[] wRange = null;
        // Both integer properties are unboxed, so a missing value throws NullPointerException; the
        // coefficient array must hold at least one entry.
        int totalPts = (Integer) HdwConfigCntl.getInstance().getProperty("reflectometers",
                spName, 7);
        int firstPts = (Integer) HdwConfigCntl.getInstance().getProperty("reflectometers",
                spName, 8);
        Float[] polyCoef = (Float[]) HdwConfigCntl.getInstance().getProperty("reflectometers",
                spName, 14);
        int coefSize = polyCoef.length;
        // Evaluates c0 + c1*p + c2*p^2 + c3*p^3 with p = firstPts, using only as many terms as
        // there are coefficients; coefficients past the fourth are ignored. Example: coefficients
        // [200, 0.5] and firstPts 10 give 205.
        double max = polyCoef[0].doubleValue();
        if (coefSize > 1) {
            max += polyCoef[1].doubleValue() * firstPts;
        }
        if (coefSize > 2) {
            max += polyCoef[2].doubleValue() * firstPts * firstPts;
        }

        if (coefSize > 3) {
            max += polyCoef[3].doubleValue() * firstPts * firstPts * firstPts;
        }

        // The same polynomial is evaluated at the last pixel index, totalPts - 1. Example:
        // totalPts 2048 with [200, 0.5] gives 200 + 0.5*2047 = 1223.5.
        int lastPix = totalPts - 1;
        double min = polyCoef[0].doubleValue();
        if (coefSize > 1) {
            min += polyCoef[1].doubleValue() * lastPix;
        }
        if (coefSize > 2) {
            min += polyCoef[2].doubleValue() * lastPix * lastPix;
        }

        if (coefSize > 3) {
            min += polyCoef[3].doubleValue() * lastPix * lastPix * lastPix;
        }
        // Index 0 holds the value at the first data pixel and index 1 the value at the last pixel;
        // fixSpectrumRange treats index 0 as the lower bound and index 1 as the upper bound.
        wRange = new double[2];
        wRange[0] = max;
        wRange[1] = min;


        return wRange;
    }


    /**
     * Fixing the specification range so that it is within probe capability range.
     *
     * @param spec
     * @return
     */
    public static boolean fixSpectrumRange(Element spec) {

        boolean ok = true;
        try {
            double[] wRange = null;
            String[] spList = getConnectedElement();
            // Only the first connected spectrometer is used to derive the limits.
            if (spList != null && StringUtils.isNotBlank(spList[0])) {
                wRange = getCalibrationWavelengthRange(spList[0]);
            }
            if (wRange != null && wRange.length == 2) {
                // Rounding inward keeps both bounds inside the calibrated range. Example: 205.3
                // becomes 206 and 1223.5 becomes 1223.
                wRange[0] = Math.ceil(wRange[0]);
                wRange[1] = Math.floor(wRange[1]);
                log.info("range = " + wRange[0] + " , " + wRange[1]);
                log.info("Updated range = " + wRange[0] + " , " + wRange[1]);

                Element variableEl = spec.getChild("variable");
                String min = variableEl.getChildTextTrim("min");
                String type = variableEl.getChildTextTrim("type");
                // Only a wavelength variable is touched, and only by narrowing: a min below the
                // lower limit is raised, a max above the upper limit is lowered, and values
                // already inside are kept as written.
                if (type.equals("Wavelength")) {

                    // Example: with limits 206..1223, a recipe min of 200 becomes "206", while a
                    // max of 1000 is left unchanged.
                    if (UtilsLeo.stringToFloat(min) < wRange[0]) {
                        variableEl.getChild("min").setText(UtilsLeo.trimDoubleToString(wRange[0],
                                Wavelength.getSignDigit(Wavelength.NM)));
                    }
                    String max = variableEl.getChildTextTrim("max");
                    if (UtilsLeo.stringToFloat(max) > wRange[1]) {
                        variableEl.getChild("max").setText(UtilsLeo.trimDoubleToString(wRange[1],
                                Wavelength.getSignDigit(Wavelength.NM)));
                    }
                }
            } else {
                // false is returned only when no calibration range could be obtained.
                ok = false;
            }

        } catch (Exception ex) {
            // Any exception, including a spec without a variable child, is logged. ok keeps its
            // current value, so the method can still return true after a failure.
            log.error("Problem fixing recipe", ex);
        }
        return ok;

    }

    /**
     * Creates an empty recipe document.
     *
     * @return
     */
    public static Document createEmptyDoc() {
        // The document holds only the descriptive comment and version 1.0 until other helpers add
        // attributes, name, filmstack and measurement.
        Document ret = new Document(new Element("measurement_recipe"));

        Comment comment = new Comment("This is XML properties document contaits setting for a specific measurement recipe");
        ret.getRootElement().addContent(comment);

        ret.getRootElement().addContent(new Element("version").addContent("1.0"));

        return ret;
    }

    /**
     * Creates a recipe document around the given root element.
     *
     * @param root
     * @return
     */
    public static Document createDocument(Element root) {
        // The comment and version element are appended after whatever content root already holds.
        Document ret = new Document(root);

        Comment comment = new Comment("This is XML properties document contaits setting for a specific measurement recipe");
        ret.getRootElement().addContent(comment);

        ret.getRootElement().addContent(new Element("version").addContent("1.0"));

        return ret;
    }

    /**
     * Adds the attributes, the filmstack and the name to the recipe.
     * @param doc
     * @param attributes
     * @param filmstack
     * @return
     */
    public static boolean createRecipe(Document doc, Element attributes, Element filmstack, String name) {

        // removeChild drops the first attributes child, so the new attributes element ends up at
        // the end of the root rather than in its old position.
        if (doc.getRootElement().getChild("attributes") != null) {
            doc.getRootElement().removeChild("attributes");
        }
        doc.getRootElement().addContent(attributes);

        // A null filmstack leaves any existing filmstack element in place.
        if (filmstack != null) {
            if (doc.getRootElement().getChild("filmstack") != null) {
                doc.getRootElement().removeChild("filmstack");
            }
            doc.getRootElement().addContent(filmstack);
        }

        // The name is updated in place when present, otherwise a new name child is appended; the
        // method always returns true.
        Element nameEl = doc.getRootElement().getChild("name");
        if (nameEl == null) {
            nameEl = new Element("name");
            nameEl.setText(name);
            doc.getRootElement().addContent(nameEl);
        } else {
            nameEl.setText(name);
        }
        return true;
    }

    /**
     * Wraps spec and conditions in a new measurement element, appends it to the root and always
     * returns true. Each call adds another measurement element, and JDOM refuses spec or
     * conditions that already have a parent.
     */
    public static boolean addSpectrum(Document doc, Element spec, Element conditions) {

        Element measrementEl = new Element("measurement");

        measrementEl.addContent(spec);

        measrementEl.addContent(conditions);

        doc.getRootElement().addContent(measrementEl);

        return true;
    }

    /**
     * Saves the recipe in the database.
     *
     * @param comment
     * @return true if the commit succeeded
     */
    public static boolean saveRecipe(Document doc, String comment) {

        XMLOutputter outputter = new XMLOutputter();
        // Serializes with the default XMLOutputter format; the whole XML text is also written to
        // the info log.
        String tmpStr = outputter.outputString(doc);
        // The database key is the trimmed text of the name child, as set by createRecipe.
        String name = doc.getRootElement().getChildTextTrim("name");
        log.info("Saved recipe:");
        log.info(tmpStr);

        // A blank comment is replaced by the literal text "comment" before saving.
        if (StringUtils.isBlank(comment)) {
            comment = "comment";
        }
        DbManager.instance().saveItem("Measurement_recipe", name, tmpStr, comment);
        // A commit status of 0 means success; any other status returns false, even though saveItem
        // has already been called.
        int status = DbManager.instance().commit("Measurement_recipe");

        return status == 0;
    }

    /**
     * Loads the named recipe from the database.
     *
     * @param name
     * @return
     */
    public static Document loadRecipe(String name) {
        Document ret = null;
        try {
            String xmlStr = (String) DbManager.instance().getItem("Measurement_recipe", name);
            // The builder is non-validating, so no DTD check is made while parsing.
            SAXBuilder builder = new SAXBuilder(false);
            ret = builder.build(new StringReader(xmlStr));
        } catch (Exception ex) {
            // Any load or parse failure, including a name that is not found, is raised as a
            // LordaNoException carrying the cause message.
            throw new LordaNoException("Problem loading recipe " + name, ex.getMessage(),
                    "Please check log for details");
        }
        return ret;

    }

    /**
     * Returns true if the recipe refers to a filmstack.
     *
     * @return
     */
    public static boolean hasFilmstackAttached(Document doc) {
        boolean ret = false;
        // The attributes element is required. The checks run in priority order: an explicit
        // no_filmstack flag wins, then an advanced_calibration marker on the root or in
        // attributes, then the measurement mode.
        Element attrEl = doc.getRootElement().getChild("attributes");
        if (attrEl.getChild("no_filmstack") != null) {
            String flag = attrEl.getChildTextTrim("no_filmstack");
            // Boolean(String) is true only for "true", ignoring case, so any other flag text means
            // a filmstack is attached. Example: "false" gives true and "TRUE" gives false.
            ret = !(new Boolean(flag));
        } else if (doc.getRootElement().getChild("advanced_calibration") != null
                || attrEl.getChild("advanced_calibration") != null) {
            // For advanced calibration recipes without a no_filmstack flag, the presence of the
            // filmstack element alone decides.
            ret = doc.getRootElement().getChild("filmstack") != null;
        } else {
            String measEl = attrEl.getChildTextTrim("measurement");
            if (StringUtils.isNotBlank(measEl) && measEl.equals("measure_calc_filmstack")) {
                ret = true;
            }
        }

        return ret;
    }
    
    /**
     * Returns true if the recipe is calculating.
     * @param doc
     * @return 
     */
    public static boolean requireCalculation(Document doc){
        boolean ret = false;
        
        // A recipe with a filmstack always requires calculation; without one, only the
        // measure_calc_no_filmstack measurement mode does.
        ret = hasFilmstackAttached(doc);
		if (!ret){
			Element attrEl = doc.getRootElement().getChild("attributes");
			Element measEl = attrEl.getChild("measurement");
			if(measEl!=null){
				String meas = measEl.getTextTrim();
				if (StringUtils.isNotBlank(meas) && meas.equals("measure_calc_no_filmstack")){
					ret = true;
				}
			}
		}
        return ret;
    }

    /**
     * Returns the filmstack referenced by the recipe, or null.
     *
     * @param document
     * @return
     */
    public static FilmStack getFilmstack(Document document) {
        FilmStack ret = null;
        // Returns null when the element or its name text is missing; otherwise the name is looked
        // up in the Filmstack store.
        Element filmstackEl = document.getRootElement().getChild("filmstack");
        if (filmstackEl != null) {
            String fsName = filmstackEl.getChildTextTrim("name");
            if (StringUtils.isNotBlank(fsName)) {
                ret = (FilmStack) DbManager.instance().getItem("Filmstack", fsName);
            }
        }
        return ret;
    }

    /**
     * Selects the parameters to be calculated and displayed in the filmstack.
     *
     * @param filmstack
     * @param recipe
     */
    public static void updateFilmstack(FilmStack filmstack, Document recipe) {
        try {
            // The recipe must contain a filmstack element. If it is absent, the resulting failure
            // is reported as a LordaNoException.
            Element filmstackEl = recipe.getRootElement().getChild("filmstack");
            Element paramEl = filmstackEl.getChild("calc_parameter");
            if (paramEl != null) {
                // Only name children are read; each trimmed text is matched against the
                // filmstack's parameters.
                List pList = paramEl.getChildren("name");
                if (pList != null && !pList.isEmpty()) {
                    //first making sure all parameters are reset
                    filmstack.resetDisplayCalcParameters();

                    Iterator itr = pList.iterator();
                    while (itr.hasNext()) {
                        Element el = (Element) itr.next();
                        String name = el.getTextTrim();
                        // Names that match no parameter are skipped without error.
                        Parameter param = filmstack.getParameterByName(name, true);
                        if (param != null) {
                            param.setCalculate(true);
                        }
                    }
                }
            }

            // Display flags are only ever set to true here; the reset above runs only when the
            // calc_parameter list is non-empty.
            paramEl = filmstackEl.getChild("display_parameter");
            if (paramEl != null) {
                List pList = paramEl.getChildren("name");
                if (pList != null && !pList.isEmpty()) {
                    Iterator itr = pList.iterator();
                    while (itr.hasNext()) {
                        Element el = (Element) itr.next();
                        String name = el.getTextTrim();
                        Parameter param = filmstack.getParameterByName(name, true);
                        if (param != null) {
                            param.setDisplayed(true);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            throw new LordaNoException("Problem setting calculated parameters in filmstack",
                    ex.getMessage(), "Please check log for details");
        }
    }

    /**
     * Returns the calibration filmstack name, creating the default bare Si
     * filmstack when it is requested and missing.
     *
     * @param fsName
     * @return
     */
    private static String ensureCalibrationFilmstack(String fsName) {

        // A blank name defaults to Si_bare; any other missing name is returned unchanged and
        // nothing is created for it.
        String ret = fsName;
        if (StringUtils.isBlank(fsName)) {
            ret = "Si_bare";
        }
        try {
            if (!DbManager.instance().containsItem("Filmstack", ret)) {
                // Si_bare is built only when both the Si.mat and Void.mat materials exist, with
                // Void.mat as ambient and Si.mat as the layer. Otherwise the name is still
                // returned, so callers must check the store afterwards, as createMatchCalibRecipe
                // does.
                if (ret.equals("Si_bare")) {
                    String layerName = "Si.mat";
                    String ambientName = "Void.mat";

                    //check if the objects exist.
                    if (DbManager.instance().containsItem("Material", layerName)
                            && DbManager.instance().containsItem("Material", ambientName)) {
                        Material ambient = (Material) DbManager.instance().getItem("Material", ambientName);
                        Material layer = (Material) DbManager.instance().getItem("Material", layerName);

                        //creating the filmstack.
                        FilmStack filmstack = new FilmStack(ambient, layer);
                        DbManager.instance().saveItem("Filmstack", "Si_bare", filmstack,
                                "Calibration Si sample");
                        DbManager.instance().commit("Filmstack");
                        ret = "Si_bare";
                    }
                }
            }
        } catch (Exception ex) {
            // Database errors are logged and the name computed so far is returned.
            log.error("Problem getting calibration filmstack", ex);
        }
        return ret;
    }

    /**
     * Turns the recipe into a matching calibration recipe.
     *
     * @param filename
     * @param rootEl
     * @param fsName
     * @return 0 on success, 1 if the calibration filmstack is not available
     */
    public static int createMatchCalibRecipe(String filename, Element rootEl, String fsName) {
        int ret = 0;

        // The recipe must have measurement/spec/measurement_param and an attributes element;
        // rootEl is edited in place.
        Element measurementEl = rootEl.getChild("measurement");
        Element specEl = measurementEl.getChild("spec");
        String measParam = specEl.getChildTextTrim("measurement_param");
        Element attributesEl = rootEl.getChild("attributes");
        if (attributesEl.getChild("measurement") != null) {
            attributesEl.removeChild("measurement");
        }
        // With measurement removed and advanced_calibration added, hasFilmstackAttached now
        // decides from no_filmstack or, when that flag is absent, from the presence of the
        // filmstack element.
        attributesEl.addContent(new Element("advanced_calibration").setText("standard"));

        Element calibrationEl = attributesEl.getChild("calibration");
        if (calibrationEl == null) {
            attributesEl.addContent(new Element("calibration").setText("true"));
        } else {
            calibrationEl.setText("true");
        }
        // The filmstack is kept only for the R_LBL, RP_LBL and RS_LBL measurement parameters. Any
        // other parameter removes the filmstack element and sets no_filmstack to true if that flag
        // exists.
        if (measParam.equals(ElliDerivConstants.R_LBL) || measParam.equals(ElliDerivConstants.RP_LBL)
                || measParam.equals(ElliDerivConstants.RS_LBL)) {

            if(attributesEl.getChild("no_filmstack")!=null){
				attributesEl.getChild("no_filmstack").setText("false");
			}
			// A name ending in _standard is checked against a file named by the prefix. Example:
			// "Si_standard" checks a file "Si" relative to the working directory. If that file is
			// missing the result is 1 and the filmstack element is left as it was.
			if(StringUtils.isNotBlank(fsName) && fsName.endsWith("_standard")){
				String matName = fsName.substring(0, fsName.length() - "_standard".length());
				File matFile = new File(matName);
				if(matFile.exists()){
					Element filmstackEl = rootEl.getChild("filmstack");
					if(filmstackEl==null){
						filmstackEl = new Element("filmstack");
						filmstackEl.addContent(new Element("name").setText(fsName));
						rootEl.addContent(filmstackEl);
					}else{
						// An existing filmstack element must already have a name child; its text
						// is overwritten.
						filmstackEl.getChild("name").setText(fsName);
					}
				}else{
					ret = 1;
				}
			}else{
			   // Other names go through ensureCalibrationFilmstack, which may create Si_bare, and
			   // must then exist in the Filmstack store, otherwise the result is 1.
			   fsName = ensureCalibrationFilmstack(fsName);
			   if (DbManager.instance().containsItem("Filmstack", fsName)) {
					Element filmstackEl = rootEl.getChild("filmstack");
						if (filmstackEl == null) {
							filmstackEl = new Element("filmstack");
							filmstackEl.addContent(new Element("name").setText(fsName));
							rootEl.addContent(filmstackEl);
						} else {
							filmstackEl.getChild("name").setText(fsName);
						}
				} else {
					ret = 1;
				}
			}
        } else {
            if (rootEl.getChild("filmstack") != null) {
                rootEl.removeChild("filmstack");
            }
            if(attributesEl.getChild("no_filmstack")!=null){
                attributesEl.getChild("no_filmstack").setText("true");
            }
        }
        Element nameEl = rootEl.getChild("name");
        if (nameEl == null) {
            nameEl = new Element("name");
            rootEl.addContent(nameEl);
        }

        // The name is always set. An explicit filename wins; otherwise the current name gets
        // "_calib" appended, or "Calibration_" is used when there is no name. Example: a recipe
        // named "Oxide" becomes "Oxide_calib".
        if (StringUtils.isBlank(filename)) {
            if (StringUtils.isBlank(filename)) {
                filename = nameEl.getTextTrim();
            }
            if (!StringUtils.isBlank(filename)) {
                filename += "_calib";
            } else {
                filename = "Calibration_";
            }

        }

        nameEl.setText(filename);

        return ret;
    }

    /**
     * Returns the name of the hardware currently supported
     *
     * @return
     */
    public static String[] getHdwList() {
        String[] ret = null;
        // Capability type 0 lists reflectometers, 1 lists ellipsometers, and any other value
        // concatenates both lists.
        int capabilityType = ConfigurationManager.instance().getCapabilityType();

        HdwConfigCntl config = HdwConfigCntl.getInstance();

        boolean ok = true;
        // If the hardware configuration cannot be loaded the result is null. An empty list also
        // yields null in the single-type cases, while the combined case returns an empty array.
        if (!config.isXMLLoaded()) {
            ok = config.loadProperties();
        }
        if (ok) {
            if (capabilityType == 0) {
                List spList = (List) config.getProperty("reflectometers", null, 1);
                if (spList != null && !spList.isEmpty()) {
                    ret = new String[spList.size()];
                    spList.toArray(ret);
                }
            } else if (capabilityType == 1) {
                List spList = (List) config.getProperty("ellipsometers", null, 1);
                if (spList != null && !spList.isEmpty()) {
                    ret = new String[spList.size()];
                    spList.toArray(ret);
                }
            } else {
                //i.e. full capability.
                String[] reflSP;
                List spList = (List) config.getProperty("reflectometers", null, 1);
                if (spList != null && !spList.isEmpty()) {
                    reflSP = new String[spList.size()];
                    spList.toArray(reflSP);
                } else {
                    reflSP = new String[0];
                }
                String[] elliSP;
                spList = (List) config.getProperty("ellipsometers", null, 1);
                if (spList != null && !spList.isEmpty()) {
                    elliSP = new String[spList.size()];
                    spList.toArray(elliSP);
                } else {
                    elliSP = new String[0];
                }
                // Reflectometers come first. Example: two reflectometers and one ellipsometer give
                // a three-entry array with the ellipsometer last.
                ret = new String[reflSP.length + elliSP.length];
                System.arraycopy(reflSP, 0, ret, 0, reflSP.length);
                System.arraycopy(elliSP, 0, ret, reflSP.length, elliSP.length);
            }

        }
        return ret;


    }

    /**
     * Returns true if the input recipe is a calibration recipe
     * .
     * A calibration recipe willl be distinguished from by the fact that the
     * calibration attributes element is present and set to true.
     *
     * @param rootEl
     * @return
     */
    public static boolean isCalibrationRecipe(Element rootEl) {
        boolean ret = true;
        Element attribEl = rootEl.getChild("attributes");

        Element calibEl = attribEl.getChild("calibration");
        // A missing calibration child, or any text other than "true" (case ignored), gives false;
        // the attributes element itself must exist. getText is not trimmed, so surrounding
        // whitespace also makes the value false.
        if (calibEl == null || !new Boolean(calibEl.getText())) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns a default definitin of measurement conditions.
     * If the configuration contains a specific measurement condition definition
     * it will be returned instead.
     *
     * @return
     */
    public static Element getDefaultMesConditions() {
        Element ret = null;

        // A configured mes_conditions element under recipe_configuration takes priority over the
        // built-in defaults.
        Element configEl = TFPropMgr.instance().getConfig(null).getElement("recipe_configuration");
        if (configEl != null) {
            ret = configEl.getChild("mes_conditions");
        }
        if (ret != null) {
            //when a configured default exists, making sure the channel tag is present.
            Element chanelEl = ret.getChild("channel");
            if (chanelEl == null) {
                ret.addContent(new Element("channel").setText("0"));
            }
        }
        if (ret == null) {
            // Built-in defaults: integration time 50 with variable integration up to 5000, 10
            // averages, single repeats, no pixel grouping or boxcar averaging, a Static
            // calibration strategy and channel 0.
            ret = new Element("mes_conditions");
            ret.addContent(new Element("integration_time").setText("50"));
            ret.addContent(new Element("variable_integration").setText("true"));
            ret.addContent(new Element("max_integration_time").setText("5000"));

            ret.addContent(new Element("number_averages").setText("10"));
            ret.addContent(new Element("repeat_measurement").setText("1"));
            ret.addContent(new Element("recipe_repeat").setText("1"));
            ret.addContent(new Element("pixel_group").setText("1"));
            ret.addContent(new Element("boxcar_pixel_average").setText("1"));
            ret.addContent(new Element("calibration_strategy").setText("Static"));
            ret.addContent(new Element("channel").setText("0"));

            Element signalRangeEl = new Element("signal_range");
            // The signal limits are the MesManagerGeneral levels multiplied by 100 and formatted
            // with no decimals; for example, a level of 0.9 would give "90".
            signalRangeEl.addContent(new Element("min_signal").setText(UtilsLeo.trimDoubleToString(MesManagerGeneral.MIN_LEVEL * 100.0, 0)));

            signalRangeEl.addContent(new Element("max_signal").setText(UtilsLeo.trimDoubleToString(MesManagerGeneral.MAX_LEVEL * 100.0, 0)));
            ret.addContent(signalRangeEl);

        }

        return ret;

    }
}
