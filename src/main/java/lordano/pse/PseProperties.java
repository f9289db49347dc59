/*
 * Reads recipe definitions from an XML configuration and loads them into the shared wizard
 * controller, PseWizardCntl. getNames lists recipe names, or for each recipe the name of its spec
 * definition, parameters conditions or calculation conditions block. getRecipeObject finds one
 * recipe by name and fills one part of the controller: spec definitions (variables, repeatability
 * maps, noise generator settings), parameter conditions (a film stack copy, variables, calculated
 * and aggregated parameters, absolute and aggregate flags) or calculation conditions (trials,
 * confidence level, estimate type). RECIPE runs all three parts in that order. Problems in the XML
 * are logged or shown in pop-up messages through Handler and end the current part early, and
 * anything already written to the controller stays in place.
 */
package lordano.pse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ExcpConfigIOError;
import lordano.utils.parse.ParseXMLUtility;

/**
 * <p>Title: PseProperties</p>
 * <p>Description: read Recipe information from XML file </p>
 */
public class PseProperties {
    private static Category log = Category.getInstance(PseProperties.class.getName());

    /**
     * Selectors for getNames. Their values do not overlap the object indices below, so passing one
     * group to the other method matches no case: getNames then returns null and getRecipeObject
     * does nothing beyond the recipe lookup.
     */
    public static final int RECIPE_NAMES = 10;
    public static final int SPEC_DEFINITION_NAMES = 20;
    public static final int PARAMETER_CONDITION_NAMES = 30;
    public static final int CALCULATION_CONDITION_NAMES = 40;

    /**
     * Selectors for getRecipeObject; RECIPE expands into the three others.
     */
    public static final int RECIPE = 110;
    public static final int SPEC_DEFINITION = 120;
    public static final int PARAMETER_CONDITION = 130;
    public static final int CALCULATION_CONDITION = 140;

    private ParseXMLUtility xmlParser;
    /**
     * Used only for the existence check in the constructor; the parser itself is given only the
     * bare name pse.xml.
     */
    private String configPath = Constants.USER_DIR + File.separator + "init" + File.separator + "pse.xml";


    /**
     * Loading is attempted only when the file exists under the user directory. Otherwise later
     * queries run against a parser that was never loaded.
     */
    public PseProperties() {
        xmlParser = new ParseXMLUtility("pse.xml");
        File f = new File(configPath);
        if (f.exists()) {
            loadProperties(null);
        }
    }

    /**
     * Returns false only when the parser throws ExcpConfigIOError, which is logged here. Unchecked
     * exceptions pass through to the caller.
     */
    public boolean loadProperties(String fName) {
        boolean res = true;

        try {
            xmlParser.loadProperties(fName);
        } catch (ExcpConfigIOError ex) {
            log.error("Error reading pse.xml", ex);
            res = false;
        }
        return res;
    }

    public ParseXMLUtility getXMLParser() {
        return xmlParser;
    }

    /**
     * Returns null rather than an empty array for an unknown selector or when nothing is found.
     * For the three per-recipe selectors the result is index-aligned with the RECIPE_NAMES result:
     * with recipes A and B, SPEC_DEFINITION_NAMES gives the first spec_definition name of A, then
     * of B. main relies on this pairing.
     */
    public String[] getNames(int type) {
        List namesList = null;
        String[] recipeNames = null;
        switch (type) {
        case RECIPE_NAMES:
            namesList = xmlParser.getChildrenContentList("pse_recipes", "recipe", "name");
            break;
        case SPEC_DEFINITION_NAMES:
            // Recursive call for the recipe list; a null here means no recipes, and it is passed
            // on as null.
            if ((recipeNames = getNames(RECIPE_NAMES)) == null) {
                return null;
            }
            namesList = new ArrayList(recipeNames.length);
            Element recipe;
            List list;
            for (int i = 0; i < recipeNames.length; i++) {
                // Each recipe element is looked up again by its name. Only the first matching
                // child name, get(0), is taken from each recipe.
                recipe = xmlParser.getNamedElement("pse_recipes", "recipe", "name", recipeNames[i]);
                list = xmlParser.getNamedChildContent(recipe, "spec_definition:name");
                namesList.add(list.get(0));
            }
            break;
        case PARAMETER_CONDITION_NAMES:
            if ((recipeNames = getNames(RECIPE_NAMES)) == null) {
                return null;
            }
            namesList = new ArrayList(recipeNames.length);
            for (int i = 0; i < recipeNames.length; i++) {
                recipe = xmlParser.getNamedElement("pse_recipes", "recipe", "name", recipeNames[i]);
                list = xmlParser.getNamedChildContent(recipe, "parameters_conditions:name");
                namesList.add(list.get(0));
            }
            break;
        case CALCULATION_CONDITION_NAMES:
            if ((recipeNames = getNames(RECIPE_NAMES)) == null) {
                return null;
            }
            namesList = new ArrayList(recipeNames.length);
            for (int i = 0; i < recipeNames.length; i++) {
                recipe = xmlParser.getNamedElement("pse_recipes", "recipe", "name", recipeNames[i]);
                list = xmlParser.getNamedChildContent(recipe, "calculation_conditions:name");
                namesList.add(list.get(0));
            }
            break;

        }
        // Turns both a missing and an empty list into null.
        if (namesList == null || namesList.isEmpty()) {
            return null;
        }
        String[] result = new String[namesList.size()];
        namesList.toArray(result);
        return result;
    }

    /**
     * Returns nothing; all results are written into the PseWizardCntl singletons. An unknown
     * recipe name is logged and nothing is changed.
     */
    public void getRecipeObject(String recipeName, int objectIndex) {

        Element recipe;
        if ((recipe = xmlParser.getNamedElement("pse_recipes", "recipe", "name", recipeName)) == null) {
            log.error("Recipe : " + recipeName + " was not found in pse.xml file");
            return;
        }
        log.debug("Object index= " + objectIndex);
        Element subElement;
        FilmStack filmstack;
        String[] msgs;
        switch (objectIndex) {
        case RECIPE:
            // Each recursive call looks the recipe up again and returns on its own. A failure in
            // one part does not stop the parts after it.
            getRecipeObject(recipeName, SPEC_DEFINITION);
            getRecipeObject(recipeName, PARAMETER_CONDITION);
            getRecipeObject(recipeName, CALCULATION_CONDITION);
            break;
        case SPEC_DEFINITION:
            log.info("Getting spec definition....");
            if ((subElement = recipe.getChild("spec_definition")) == null) {
                log.debug("def_element was not found");
                return;
            }
            // Every spec child is passed to addSpecDefinition, which adds its definition to the
            // controller in document order.
            List spectra = subElement.getChildren("spec");
            int cnt = spectra.size();
            for (int i = 0; i < cnt; i++) {
                addSpecDefinition((Element)spectra.get(i));
            }
            break;
        case PARAMETER_CONDITION:
            if ((subElement = recipe.getChild("parameters_conditions")) == null) {
                log.debug("parameters_conditions element was not found");
		msgs = new String[3];
		msgs[0] = "Parameter_conditions element was NOT found";
		msgs[1] = "In the " + recipeName + " Recipe defined in pse.xml";
		msgs[2] = "Please correct the file and try again";
		Handler.instance().popMessage(msgs,
					      "Parameter_Conditions was NOT found",
					      "error"
					      );
                return;
            }
            // The filmstack child is read without a null check, so a parameters_conditions block
            // needs it.
            String fsName = subElement.getChild("filmstack").getText();
            FilmStack fs;
            // The film stack is fetched from the store by the name given in the recipe. If none is
            // stored under that name, an error pop-up is shown and nothing further in this block
            // runs.
            if ((fs = (FilmStack)DbManager.instance().getItem("Filmstack", fsName)) == null) {
                msgs = new String[3];
                msgs[0] = "Filmstack: " + fsName + " was NOT found";
                msgs[1] = "Please correct pse.xml file or ";
                msgs[2] = "Create and save corresponding filmstack";
                Handler.instance().popMessage(msgs,
                                              "Filmstack was NOT found",
                                              "error"
                                              );
                return;
            }
            // The wizard's own film stack receives the stored one through copyFilmstack. All later
            // flags and constraints are applied to this wizard film stack, not to fs.
            filmstack = PseWizardCntl.instance().getFilmstack();
            filmstack.copyFilmstack(fs);
            List<Element> variables;
            if ((variables = subElement.getChildren("variable")) == null || variables.isEmpty()) {
		msgs = new String[2];
		msgs[0] = "No variables are defined in selected Recipe";
		msgs[1] = "Please correct pse.xml and try again";
		Handler.instance().popMessage(msgs,
					      "Variable NOT defined",
					      "error"
					      );
                return;
            }
            // Variables are added first, and each one marks its film stack parameter as displayed.
            // Calculated parameters come after, because addCalcParameters resets the film stack
            // before flagging.
            addVariables(variables, filmstack);
            Element elem;
            // The absolute flag is false when the element is absent. new Boolean(text) is true
            // only for "true" in any case, so "TRUE" gives true and "yes" gives false.
            if ((elem = subElement.getChild("absolute")) == null) {
                PseWizardCntl.instance().getResultConditions().setAbsolute(false);
            } else {
                PseWizardCntl.instance().getResultConditions().setAbsolute(new Boolean(elem.getText()).booleanValue());
            }
            List<Element> params;
            if ((params = subElement.getChildren("calc_parameter")) == null || params.isEmpty()) {
		msgs = new String[2];
		msgs[0] = "No Calculated Parameters are defined in selected Recipe";
		msgs[1] = "Please correct pse.xml and try again";
		Handler.instance().popMessage(msgs,
					      "Parameters NOT defined",
					      "error"
					      );
                return;
            }
            Element aggrElem;
            boolean aggregate = false;
            // The aggregate flag follows the same parsing as absolute. It tells addCalcParameters
            // whether to skip reading per-parameter spec limits.
            if ((aggrElem = subElement.getChild("aggregate")) != null) {
                aggregate = new Boolean(aggrElem.getText()).booleanValue();
            }
            addCalcParameters(params, filmstack, aggregate);
            if (aggregate) {
                List<Element> aggrParams;
                // When aggregate is on, at least one aggregate_parameter is required. The
                // aggregate flag on the result conditions is set only after this check passes.
                if ((aggrParams = subElement.getChildren("aggregate_parameter")) == null || aggrParams.isEmpty()) {
		    msgs = new String[3];
		    msgs[1] = "No Aggregated Parameters are defined in selected Recipe";
		    msgs[2] = "Please correct pse.xml and try again";
		    Handler.instance().popMessage(msgs,
						  "Parameters NOT defined",
						  "error"
						  );
                    return;
                }
                PseWizardCntl.instance().getResultConditions().setAggregate(true);
                // Runs after addCalcParameters, so the calculate flags it set are in place when
                // the film stack's calculated parameters are listed.
                addAggregateParameters(aggrParams, filmstack);
            } else {
                PseWizardCntl.instance().getResultConditions().setAggregate(false);
            }
            break;
        case CALCULATION_CONDITION:
            log.info("reading calculation condition");
            if ((subElement = recipe.getChild("calculation_conditions")) == null) {
                log.info("calculation_conditions element was not found");
		msgs = new String[3];
		msgs[0] = "Calculation_conditions element was NOT found";
		msgs[1] = "In the " + recipeName + " Recipe defined in pse.xml";
		msgs[2] = "Please correct the file and try again";
		Handler.instance().popMessage(msgs,
                                              "Calculation_conditions was NOT found",
                                              "error"
                                              );
                return;
            }
            // All three children are read without null checks, so a calculation_conditions block
            // must contain each of them.
            String trialsStr = subElement.getChild("trials").getText(),
                estStr = subElement.getChild("estimate_type").getText(),
                confIndxStr = subElement.getChild("confidence_level").getText();
            CalcConditions cC = PseWizardCntl.instance().getCalcConditions();
            int trials, confIndx;
            // Parse failures fall back to defaults: trials become 10 and the confidence index
            // becomes 0. For example, "ten" trials is logged and stored as 10.
            try {
                trials = Integer.parseInt(trialsStr);
            } catch (Exception numE) {
                log.error("Problem parsing Number of trials in " + recipeName + " recipe", numE);
                trials = 10;
            }
            try {
                confIndx = Integer.parseInt(confIndxStr);
            } catch (Exception numE) {
                log.error("Problem parsing Confidence_level in " + recipeName + " recipe", numE);
                confIndx = 0;
            }
            cC.setTrials(trials);
            cC.setConfidenceIndex(confIndx);
            // The estimate type is "conservative" = 10 or "monte-carlo" = 30 in any case (the
            // builder writes CalcConditions.EstTypeLabel); any other text gives 20.
            if (estStr.equalsIgnoreCase("conservative")) {
                cC.setEstimateType(10);
            } else if (estStr.equalsIgnoreCase("monte-carlo")) {
                cC.setEstimateType(30);
            } else {
                cC.setEstimateType(20);
            }
            break;
        }
    }

    /**
     * One Variable per element is added to the result conditions, in document order.
     */
    private void addVariables(List<Element> variables, FilmStack fs) {
        ResultsConditions rC = PseWizardCntl.instance().getResultConditions();
        int cnt = variables.size();
        for (int i = 0; i < cnt; i++) {
            rC.addVariable(createVariable(variables.get(i), fs));
        }
    }

    /**
     * Needs name, min, max, points and unit children. Parsing stops at the first bad number, and
     * the fields after it keep their zero defaults. For example, min "1", max "abc" gives min 1,
     * max 0, points 0, unit 0, and unit 0 is then used for both limits.
     */
    private static Variable createVariable(Element element, FilmStack fs) {
        String name, minStr, maxStr, pointsStr, unitStr;
        Variable v;
        double min, max;
        int points, unit;
        name = element.getChild("name").getText();
        minStr = element.getChild("min").getText();
        maxStr = element.getChild("max").getText();
        pointsStr = element.getChild("points").getText();
        unitStr = element.getChild("unit").getText();
        min = max = 0.0;
        points = unit = 0;
        try {
            min = UtilsLeo.stringToDouble(minStr);
            max = UtilsLeo.stringToDouble(maxStr);
            points = Integer.parseInt(pointsStr);
            unit = Integer.parseInt(unitStr);
        } catch (NumberFormatException ex) {
            log.error("Problem parsing variable in Parameter_conditions block of pse.xml", ex);
        }
        v = new Variable(name);
        v.setMinValue(min, unit);
        v.setMaxValue(max, unit);
        v.numPoints = points;
        // The film stack parameter with the same name is marked as displayed, tying the variable
        // to that parameter.
        Parameter par = fs.getParameterByName(name, true);
        par.setDisplayed(true);
        return v;
    }

    /**
     * Flags each named film stack parameter as calculated after clearing the stack with reset().
     * calcParam keeps document order, and a name not found leaves a null slot that the later loop
     * skips. Without aggregation, each parameter's spec text becomes its maximum constraint and is
     * passed to the result conditions through getConstraintMax.
     */
    private void addCalcParameters(List params, FilmStack fs, boolean isAggregate) {
        int cnt = params.size();
        Parameter[] calcParam = new Parameter[cnt];
        fs.reset();
        Parameter par;
        double specMax;
        String name, specMaxStr;
        for (int i = 0; i < cnt; i++) {
            Element param = (Element)params.get(i);
            name = param.getChild("name").getText();
            par = fs.getParameterByName(name, true);
            log.debug("Parameter name= " + name);
            if (par != null) {
                log.debug("Parameter name= " + name + " is found");
                par.setCalculate(true);
                if (!isAggregate) {
                    specMaxStr = param.getChild("spec").getText();
                    specMax = UtilsLeo.stringToDouble(specMaxStr);
                    par.setConstraintMax(specMax);
                }
            }
            calcParam[i] = par;
        }
        /* not aggregate actions */
        if (!isAggregate) {
            ResultsConditions rC = PseWizardCntl.instance().getResultConditions();
            for (int i = 0; i < cnt; i++) {
                if (calcParam[i] != null) {
                    rC.addCalcParameter(calcParam[i], calcParam[i].getConstraintMax());
                }
            }
        }
    }

    /**
     * Computes a nominal value for each aggregate_parameter element and stores it with its spec in
     * the result conditions. names is a snapshot of the calculated parameter names and is used to
     * find a single named parameter's position in alist.
     */
    private void addAggregateParameters(List elements, FilmStack fs) {
        int cnt, num, numTokens;
        String name, specMax, namesStr, numStr;
        StringTokenizer strTok;
        double spec;
        ArrayList alist = fs.getCalcParameters();
        num = elements.size();
        cnt = alist.size();
        String[] names = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            names[i] = ((Parameter)alist.get(i)).getName();
        }

        for (int i = 0; i < num; i++) {
            Element elem = (Element)elements.get(i);
            name = elem.getChild("name").getText();
            specMax = elem.getChild("spec").getText();
            namesStr = elem.getChild("aggregated_names").getText();
            spec = UtilsLeo.stringToDouble(specMax);
            // The comma list is not trimmed by StringTokenizer, so "a, b" gives the tokens "a" and
            // " b". numTokens is first used as the count and then reused as the fill index.
            strTok = new StringTokenizer(namesStr, ",");
            numTokens = strTok.countTokens();
            String[] aggrNames = new String[numTokens];
            numTokens = 0;
            while (strTok.hasMoreTokens()) {
                aggrNames[numTokens++] = strTok.nextToken();
            }
            /* calculate value of Aggregated parameter */
            /* this is single value */
            double value = 0.0;
            // Case 1: exactly one aggregated name and no "@" in the element name. The value is
            // that calculated parameter's value, or stays 0.0 when the name is not among the
            // calculated parameters.
            if (numTokens == 1 &&
                name.indexOf("@") == -1) {
                int pos = UtilsLeo.searchString(names, aggrNames[0]);
                if (pos != -1) {
                    Parameter par = (Parameter)alist.get(pos);
                    value = par.getValue();
                }
            } else if (name.indexOf("@") != -1) {
                /* optical constant of a material at the given wavelength */
                int ind = name.indexOf("@");
                // The text after "@" is the wavelength in angstroms. The text before the first "_"
                // picks the substrate, the ambient or a 1-based layer number. For example,
                // "2_N@6328" takes layer index 1 at 6328 angstroms.
                numStr = name.substring(ind + 1);
                double wln = UtilsLeo.stringToDouble(numStr);
                Wavelength wl = new Wavelength(Wavelength.ANGSTROM, wln);
                numStr = name.substring(0, name.indexOf("_"));
                OptCnst oc = null;
                if (numStr.equalsIgnoreCase("substrate")) {
                    oc = fs.getSubstrate().calOC(wl);
                } else if (numStr.equalsIgnoreCase("ambient")) {
                    oc = fs.getAmbient().calOC(wl);
                } else {
                    try {
                        int n_Layer = Integer.parseInt(numStr);
                        oc = fs.getLayer(n_Layer - 1).getMaterial().calOC(wl);
                    } catch (NumberFormatException ex) {
                        log.error("Problem parsing layer num: " + numStr, ex);
                    }
                }
                // Any capital N anywhere in the name, including the prefix, selects getValue1(3);
                // every other name uses getValue2(3).
                if (name.indexOf("N") != -1) {
                    value = oc.getValue1(3);
                    log.debug("Nominal N@" + wln + "= " + value);
                } else {
                    value = oc.getValue2(3);
                    log.debug("Nominal K@" + wln + "= " + value);
                }
            } else {
                /* perform aggregation operation */
                for (int ii = 0; ii < numTokens; ii++) {
                    Parameter par = fs.getParameterByName(aggrNames[ii], true);
                    value += par.getValue();
                    System.out.println("AggrName= " + aggrNames[ii]);
                }
            }
            /* and add it to results conditions */
            ResultsConditions rC = PseWizardCntl.instance().getResultConditions();
	    log.debug("result conditions Stored value= "+value);
            rC.addAggregateCalcParameter(name, aggrNames, value, spec);
        }
    }

    /**
     * Builds one spec definition from a spec element. This covers a scanned variable, a fixed
     * variable, one repeatability model per measurement type, and the noise generator settings.
     * All of it is handed to the controller at the end, even when some numbers failed to parse.
     */
    private void addSpecDefinition(Element element) {
        String varType, minStr, maxStr, pointsStr, unitStr;
        double min, max;
        int points, unit;
        List varList;
        Variable var;

        // Only the first value of each variable field is used.
        varList = (List<String>)xmlParser.getNamedChildContent(element, "variable:type");
        varType = (String)varList.get(0);
        minStr = (String)xmlParser.getNamedChildContent(element, "variable:min").get(0);
        maxStr = (String)xmlParser.getNamedChildContent(element, "variable:max").get(0);
        pointsStr = (String)xmlParser.getNamedChildContent(element, "variable:points").get(0);
        unitStr = (String)xmlParser.getNamedChildContent(element, "variable:unit").get(0);
        min = max = 0.0;
        points = unit = 0;
        var = new Variable(varType);
        // Parsing stops at the first bad number. For example, a bad max keeps the min already set
        // but leaves numPoints 0, so parseValues later returns empty arrays.
        try {
            unit = Integer.parseInt(unitStr);
            min = UtilsLeo.stringToDouble(minStr);
            var.setMinValue(min, unit);
            max = UtilsLeo.stringToDouble(maxStr);
            var.setMaxValue(max, unit);
            points = Integer.parseInt(pointsStr);
            var.numPoints = points;
        } catch (NumberFormatException ex) { // incorrect variable definition
        }

        String fixedVarType = (String)xmlParser.getNamedChildContent(element, "fixed_variable:type").get(0),
            valueStr = (String)xmlParser.getNamedChildContent(element, "fixed_variable:value").get(0),
            fixedUnitStr = (String)xmlParser.getNamedChildContent(element, "fixed_variable:unit").get(0);
        // The fixed variable stores its single value as its minimum, in its own unit. A parse
        // failure leaves the variable with only its type.
        Variable fixedVar = new Variable(fixedVarType);
        try {
            int fixedUnit = Integer.parseInt(fixedUnitStr);
            fixedVar.setMinValue(UtilsLeo.stringToDouble(valueStr), fixedUnit);
        } catch (NumberFormatException nEx) {
        }

        // names[i] is paired with the i-th measurement element by position. If two measurements
        // share a type, HashMap.put keeps the later one.
        varList = xmlParser.getNamedChildContent(element, "measurement:type");
        String[] names = new String[varList.size()];
        varList.toArray(names);

        String name;
        List elements = element.getChildren("measurement");
        int numMeasurements = elements.size();
        HashMap map = new HashMap(numMeasurements);
        /* loop over different measurements */
        for (int i = 0; i < numMeasurements; i++) {
            name = names[i];
            Element repeat = (Element) elements.get(i);
            // Each measurement gets spectral repeatability from its repeatability ranges, then
            // value-dependent errors, then weights, all on the grid of var.
            Repeatability rep = new PolynomRepeatability();
            rep.addSpectralDependence(parseValues(var, repeat, "repeatability"));
            addValueDependentErrors(repeat, rep);
            rep.addWeights(parseValues(var, repeat, "weight"));
            map.put(name, rep);
        }
        /* noise signature */
        int pointsNum = var.numPoints;
        Element elementChild;
        PseWizardCntl pCntl = PseWizardCntl.instance();
        RandomGenCreator creator = pCntl.getGenerator();
        // A missing noise_signature or an unknown noise_type label falls back to generator type 0
        // with a warning. Otherwise the type is the label's position in RandomGenCreator.Label.
        if ((elementChild = element.getChild("noise_signature")) == null) {
            creator.setRandomType(0);
            log.warn("noise element is not found, noise type is set to Normal");
        } else {
            String noise_type = elementChild.getChild("noise_type").getText();
            int noiseType = UtilsLeo.searchString(RandomGenCreator.Label, noise_type);
            if (noiseType == -1) { // type not found
                creator.setRandomType(0);
                log.warn("noise type " + noise_type + " is not found, noise type is set to Normal");
            } else {
                creator.setRandomType(noiseType);
                /* correlated noise */
                if (noiseType == 4) {
                    log.debug("Noise type is correlated");
                    String rCombination = elementChild.getChild("random_component").getText();
                    // An unknown random_component label gives mix type 0. Only mix index 2 reads a
                    // cutof value, which is passed to setCauchyCutOf.
                    int randIndx = UtilsLeo.searchString(RandomGenCreator.RandomLabel, rCombination);
                    if (randIndx == -1) {
                        creator.setMixType(0);
                    } else {
                        creator.setMixType(randIndx);
                    }
                    if (randIndx == 2) {
                        String cutOfStr = elementChild.getChild("cutof").getText();
                        creator.setCauchyCutOf(UtilsLeo.stringToDouble(cutOfStr));
                    }
                    String corrCoeffStr = elementChild.getChild("correlation_coeff").getText();
                    creator.setCorrelation(UtilsLeo.stringToDouble(corrCoeffStr));
                    creator.setPoints(pointsNum);
                }

            }
        }
        // Runs in every case, so a partly parsed definition is still added.
        pCntl.addSpecToDefinition(var, fixedVar, names, map);
    }

    /**
     * Returns one value per point of var, defaulting to 1.0. Each range element sets its value on
     * every point whose grid value lies in [min, max], inclusive. Later elements overwrite earlier
     * ones where ranges overlap. For example, grid 400, 500, 600 with [400,500]→2 and then
     * [500,600]→3 gives [2, 3, 3].
     */
    private static double[] parseValues(Variable var, Element element, String elemName) {
        int num = var.numPoints;
        double[] weights = new double[num];
        for (int ii = 0; ii < num; ii++) {
            weights[ii] = 1.0;
        }

        List list = element.getChildren(elemName);
        if (list.isEmpty()) { // flat repeatability assumed
            return weights;
        }

        // These are declared outside the loop. After a parse error, the fields not yet parsed keep
        // the previous element's values, or 0.0 for the first element, and the range is still
        // applied.
        double min, max, value, vXx;
        String minStr, maxStr, valueStr;
        min = max = value = 0.0;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Element wI = (Element)it.next();
            minStr = wI.getChild("min").getText();
            maxStr = wI.getChild("max").getText();
            valueStr = wI.getChild("value").getText();
            try {
                min = UtilsLeo.stringToDouble(minStr);
                max = UtilsLeo.stringToDouble(maxStr);
                value = UtilsLeo.stringToDouble(valueStr);
            } catch (NumberFormatException nEx) {
                log.error("Problem parsing data", nEx);
            }
            for (int ii = 0; ii < num; ii++) {
                vXx = var.getValue(ii);
                if ((vXx >= min) && (vXx <= max)) {
                    weights[ii] = value;
                }
            }
        }
        return weights;
    }

    /**
     * Adds each value_dependent_error range to the repeatability model. A type of "absolute" in
     * any case uses the four-argument addRepeatability with 0; a missing or different type uses
     * the three-argument form.
     */
    private static void addValueDependentErrors(Element elementChild, Repeatability repeat) {
        List list;
        if ((list = elementChild.getChildren("value_dependent_error")) == null ||
            list.isEmpty()) {
            return;
        }

        double min, max;
        double[] values;
        min = max = 0.0;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Element vDE = (Element)it.next();
            String minStr = vDE.getChild("min").getText();
            String maxStr = vDE.getChild("max").getText();
            String valueStr = vDE.getChild("value").getText();
            Element type = vDE.getChild("type");
            try {
                min = UtilsLeo.stringToDouble(minStr);
                max = UtilsLeo.stringToDouble(maxStr);
                // Text without a comma gives a one-element array. "0.1,0.2,0.3" gives three
                // values. Text made only of commas yields zero tokens and ends the whole method.
                int ind = valueStr.indexOf(",");
                if (ind == -1) {
                    values = new double[1];
                    values[0] = UtilsLeo.stringToDouble(valueStr);
                } else {
                    int cnt;
                    StringTokenizer stTok = new StringTokenizer(valueStr, ",");
                    if ((cnt = stTok.countTokens()) == 0) {
                        return;
                    }
                    values = new double[cnt];
                    for (int ii = 0; ii < cnt; ii++) {
                        values[ii] = UtilsLeo.stringToDouble(stTok.nextToken());
                    }
                }
            } catch (NumberFormatException nEx) {
                log.error("Problem parsing value dependent error", nEx);
                // A parse error returns at once, so later elements and the range consistency check
                // are skipped.
                return;
            }
            if (type != null) {
                if (type.getText().equalsIgnoreCase("absolute")) {
                    repeat.addRepeatability(min, max, values, 0);
                } else {
                    repeat.addRepeatability(min, max, values);
                }
            } else {
                repeat.addRepeatability(min, max, values);
            }
        }
        StringBuffer msg = new StringBuffer();
        // isRangeConsistent writes the problem into msg. The ranges already added stay in the
        // model, and the user only sees the pop-up.
        if (!repeat.isRangeConsistent(msg)) {
	    String msgs[] = new String[4];
            msgs[0] = "Ranges inconsistency in the definition of";
            msgs[1] = "Value dependent repeatability";
	    msgs[2] = "Please correct XML file and try again";
            msgs[3] = "Following is the problem: " + msg.toString();
            Handler.instance().popMessage(msgs,
                                          "Inconsistent Ranges",
                                          "error"
                                          );
        }
    }

    /**
     * Configures logging before anything else. It then loads pse.xml from the user directory, logs
     * recipe and spec definition names paired by index, and loads the spec definitions of the
     * recipe named "Test".
     */
    public static void main(String[] args) {

        Handler.instance().configureLog();
        PseProperties mainTest = new PseProperties();
        log.info("getting recipe names");
        String[] names = mainTest.getNames(RECIPE_NAMES);
        log.info("recipe names are done");
        log.info("getting spec_definition  names");
        String[] names1 = mainTest.getNames(SPEC_DEFINITION_NAMES);
        for (int ii = 0; ii < names.length; ii++) {
            log.info("Recipe_name= " + names[ii]);
            log.info("Spec_definition_name= " + names1[ii]);
        }
        mainTest.getRecipeObject("Test", SPEC_DEFINITION);
    }

}
