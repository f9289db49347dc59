/*
 * Estimates how well film parameters can be found from simulated measurements. It stores several
 * spectrum definitions, generates their synthetic data, adds random measurement noise and fits
 * each point with Marquardt, putting the confidence limits into an ErrorSpectrum. Each spectrum
 * sits at the same index in parallel vectors of variables, fixed variables, names, parameter
 * lists, noise generators and error maps, so addSpec, removeSpec and setErrors must keep them
 * aligned. An estimate run clears old spectra, builds and checks the wavelength list, regenerates
 * all spectra and records nominal values. It then loops over points, gathering noisy data from
 * every spectrum into measData before fitting. estimateMaxErrors repeats the noisy fit per point,
 * keeps the maximum and average limit, and then derives errors for displayed material parameters.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.Statistics;

import cern.jet.random.AbstractDistribution;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.core.Math.VariableUtil;
import lordano.pse.MixedError;
import lordano.pse.RandomGenCreator;
import lordano.pse.SyntheticPoint;
import lordano.utils.Handler;
import lordano.utils.ParameterCheck;
import lordano.utils.Sorter;
import lordano.utils.UtilsLeo;
import lordano.utils.myVector;

/**
 * An extension of the SpecGenerator, able to build the specified spectra,
 * parse and create the spectra parameters and generate the errors.
 */

public class SpecGeneratorMgr extends SpecGenerator{
    /**
     * One entry per spectrum, appended by generateSpectra; each entry holds per-point groups of
     * one or two ElliSpectrum objects, as read by convertMeasData.
     */
    private myVector spectra2;
	private myVector variables;
	private myVector fixedVariables;
	private myVector specNames;
	private myVector paramLists;
	private Variable currentVariable;
	/**
	 * Noise generator per spectrum, sized to that spectrum's point count; rebuildRandoms replaces
	 * all of them when a random setting changes.
	 */
	private myVector randoms;
	/**
	 * Noisy points of all spectra for the point being fitted; the same Vector is cleared and
	 * refilled on each convertMeasData call.
	 */
	private Vector measData;
	private Vector elliPoints;
	private Vector allParameters;
	private MarqControl marqControl;
	/**
	 * Per-spectrum Hashtable of error strings keyed by measurement name such as Delta or Psi,
	 * indexed like the other spectrum vectors.
	 */
	private myVector errorMaps;
	private ErrorSpectrum errorSpectrum;
	private int confLevel;
	/**
	 * Generator type passed to RandomGenCreator; for type 3 the generator is cast to MixedError
	 * and needs a new trial before use.
	 */
	private int randomType = 0;
	/**
	 * Filled by collectNominalValues; their order fixes the error spectrum columns, and measured
	 * parameters are placed after them.
	 */
	private Parameter[] calculatedParams;
	private Parameter[] measuredParams;
	/**
	 * Generator currently applied to points; set to null after any random setting change so a
	 * fresh one is picked.
	 */
	private AbstractDistribution randomDistribution;
	private RandomGenCreator generatorCreator;
	private Wavelength[] wavelengthArray;
	
	/**
	 * Logs under the base generator's category name, not this class's name.
	 */
	private Category logger = Category.getInstance("lordano.utils.SpecGenerator");
	
	/**
	 * Constructor. Initializes the variables and parameters
	 * @param flm
	 */
    public SpecGeneratorMgr(FilmStack flm) {
		super(flm);
		spectra2 = new myVector(5);
		variables = new myVector(5);
		fixedVariables = new myVector(5);
		specNames = new myVector(5);
		paramLists = new myVector(5);
		randoms = new myVector(5);
		confLevel = 0;
		randomDistribution = null;
		generatorCreator = new RandomGenCreator();
	}
    
    /**
     * Method sets the confidence level
     * @param confIndex as an integer
     */    
    public void setConfIndex(int confIndex){
        confLevel = confIndex;        
    }
    
    /**
     * Method returns the value of the confidence level
     * @return confidence level as an integer
     */    
    public int getConfIndex(){
        return confLevel;
    }
    
    /**
     * Method to set the random type
     * @param randomType as an integer value
     */    
    public void setRandomType(int randomType){
        this.randomType = randomType;
        // Clearing the current generator and rebuilding every stored one makes the new type apply
        // to spectra that were already added.
        randomDistribution = null;
        rebuildRandoms();
    }
    
    /**
     * Method returns the value of the random type
     * @return value of the different types of distributions
     */    
    public int getRandomType(){
        return this.randomType;
    }
    
    /**
     * Method to set the cutoff value for the cauchy distribuion
     * @param cutOffVal as a double value.
     */    
    public void setCauchyCutOf(double cutOffVal){
    	generatorCreator.setCauchyCutOf(cutOffVal);
        // Same reset as in setRandomType, so the new cutoff reaches generators that are already
        // stored.
        randomDistribution = null;
        rebuildRandoms();
    }
    
    /**
     * Method returns the cutoff value for the cauchy distribution
     * @return cutoff value as a double value
     */    
    public double getCauchyCutOf(){
        return generatorCreator.getCauchyCutOf();
    }
    
    /**
     * Method sets different mixtypes of the generator
     * @param mixType as an integer value
     */    
    public void setMixType(int mixType){
    	generatorCreator.setMixType(mixType);
        // Same reset, so the new mix type reaches generators that are already stored.
        randomDistribution = null;
        rebuildRandoms();
    }

    /**
     * Method returns the mixtype
     * @return mixType as an integer value
     */    
    public int getMixType(){
        return generatorCreator.getMixType();
    }

    /**
     * Method returns an instance of the Random Generator
     * @return instance of type RandomGenCreator
     */    
    public RandomGenCreator getGeneratorCreator(){
    	return generatorCreator;
    }
    
    /**
     * Method returns a list of the wavelengths in the 
     * parameterlist
     * @return wavelength list as a List
     */    
    public List getWavelengthsList(){
        // wavelengthArray is only built by prepareWavelengths, so this list reflects the last
        // estimate run.
        return VariableUtil.cleanParametersArray(wavelengthArray);
    }
    
    /*
     * This method returns the error spectra from the generator
     */    
    public ErrorSpectrum getErrSpectrum(){
    	return errorSpectrum;
    }
    
    
    /**
     * The vector must hold one Hashtable per added spectrum at the matching index, since
     * addSpecialErrors and removeSpec index it like the other vectors.
     */
    public void setErrors(myVector vec){
    	errorMaps = vec;
    }
 
    public String addSpec(){
    	String spN = "Spec";
		
	    try{
	    	// A clone is stored, so later changes to the object returned by getVariable do not
	    	// reach this spectrum's copy.
	    	variables.addElement(getVariable().clone());	    	
	        Variable fVar = (Variable)getFixedVar().clone();	        
	        fixedVariables.addElement(fVar);
	        // The name joins the fixed variable's name and its minimum value formatted by
	        // UtilsLeo; a fixed variable named Angle gives Spec@Angle followed by that value.
	        spN = "Spec@"+fVar.getName()+UtilsLeo.trimDoubleToString(fVar.getMinValue(),1);
	        specNames.addElement(spN);
	        paramLists.addElement(getParametersList());
	        // Called last so the generator lands at the same index as the entries just added. If
	        // the first clone fails, nothing is added and the default name Spec is returned.
	        addRandomToSpec();
		}catch(CloneNotSupportedException cnse){}		
		return spN;
    }

/**
 * Get the Variables for a particular index     
 */        
	public Variable getIndexedVariable(int index){
		// An index past the end returns null instead of throwing.
		if (index >= variables.size()) 	return null;
		return (Variable)variables.elementAt(index);
	}

/**
 * Get the fixed Variable for a particular index
 */    
	public Variable getIndexedFixedVariable(int index){
		if (index >= fixedVariables.size()) return null;
		return (Variable)fixedVariables.elementAt(index);
	}

/**
 * Get the parameter list for a particular index
 */    
	public Vector getParamList(int index){
		// No range check here, unlike the two getters above.
		return (Vector)paramLists.elementAt(index);
	}

/*
 * Removes parameter elements, variables and random elements
 */	
	public void removeSpec(int index){
		variables.removeElementAt(index);
		fixedVariables.removeElementAt(index);
    	specNames.removeElementAt(index);
    	paramLists.removeElementAt(index);
		// spectra2 is only filled during an estimate run, so it may be shorter than the other
		// vectors.
		if (spectra2.size() > index) spectra2.removeElementAt(index);
		randoms.removeElementAt(index);
        // errorMaps must have been set with an entry for this index.
        errorMaps.removeElementAt(index);
	}
	
	private void generateSpectra(){		
        // currentVariable is the same for every spectrum. What differs per spectrum is the
        // variable, the fixed variable and the original parameter list, which are pushed into the
        // base generator before spectraCreator runs.
        int Vsize = variables.size();        
        for(int i = 0; i < Vsize; i++){        
		    setVariable((Variable)variables.elementAt(i));
			setFixedVariable((Variable)fixedVariables.elementAt(i));
		    setParamList((Vector)paramLists.elementAt(i));//reset to the orig Params		
			myVector sps = spectraCreator(currentVariable); 
			// Appended in spectrum order, so index i matches variables index i only because
			// callers clear spectra2 first.
			spectra2.addElement(sps);			
	     }
    }
	
/**
 * Add the generator type into the spectra element    
 */    
	public void addRandomToSpec(){	    
		// Sizes the generator from the base generator's current variable, which addSpec has just
		// cloned.
		generatorCreator.setPoints(getVariable().numPoints);
        randoms.addElement(generatorCreator.getRandGenerator(randomType));          
	}

	private void rebuildRandoms(){
		for(int i = 0; i < randoms.size(); i++){
			// Each generator is rebuilt with the point count of its own spectrum's variable.
			generatorCreator.setPoints(((Variable)variables.elementAt(i)).numPoints);
			randoms.setElementAt(generatorCreator.getRandGenerator(randomType), i);
		}
	}
	   
	public void getRandom(int index){	    
		randomDistribution = (AbstractDistribution)randoms.elementAt(index);
        // For type 3, the MixedError starts a new trial each time a spectrum's generator is
        // selected, so every addSpecialErrors call begins one.
        if(randomType == 3){
            ((MixedError)randomDistribution).startTrial(true);
        }       
	}
	
/**
 * Creates a generator of the current random type if none is selected
 * and starts a new trial for the mixed type.
 */
    public void selectRandom(int index){
        if(randomDistribution == null){
        	randomDistribution = generatorCreator.getRandGenerator(randomType);
        }
        if(randomType == 3){           
            ((MixedError)randomDistribution).startTrial(true);
        }
    }        
	
//	Collects the synthetic data of every spectrum at the given point,
//	with the special errors added, into the measured data.
	public void convertMeasData(int index){
		// index is a point position inside every spectrum, so every spectrum must have more than
		// index points.
		int specSize = spectra2.size();
		Vector specs = new Vector(50);		
		if(measData == null)
			measData = new Vector(specSize);
		else
			measData.removeAllElements();
		
		for(int i = 0; i < specSize; i++){
		    // Each point group holds one or two ElliSpectrum objects; a second one, when present,
		    // is read the same way.
		    myVector sps = (myVector)((myVector)spectra2.elementAt(i)).elementAt(index);
			ElliSpectrum rP = (ElliSpectrum)sps.elementAt(0);
			specs = rP.getSyntheticData();
			// Noise comes from spectrum i's generator and error map. Points go into measData
			// spectrum by spectrum, with the first ElliSpectrum's points before the second's.
			addSpecialErrors(i,specs);
			int specSize1 = specs.size();			
			for(int j = 0; j < specSize1; j++)
				measData.addElement(specs.elementAt(j));
				
			if(sps.size() == 2){
				ElliSpectrum delP = (ElliSpectrum)sps.elementAt(1);							
				specs = delP.getSyntheticData();
				specSize1 = specs.size();
				addSpecialErrors(i,specs);
				for(int j = 0; j < specSize1; j++)
					measData.addElement(specs.elementAt(j));
			}
								
		}
	}
		
	private void buildElliPoints(){
		int elliSize = measData.size();
		elliPoints = new Vector(elliSize);
		// Built from the measData of the first trial only; the repeat trials in estimateMaxErrors
		// refresh measData but not elliPoints.
		for(int i = 0; i < elliSize; i++)
			elliPoints.addElement(new ElliPt((ElliPt)measData.elementAt(i)));
	}

/**
 * Add the parameters to the vector of parameters.     
 */    
    public Vector createParameters(){    
		// Only parameters marked for calculation are kept; prepareWavelengths reads the stored
		// allParameters.
		allParameters = new Vector();
		Enumeration enum1 = m_flm.parameters();
		while (enum1.hasMoreElements()){
			Parameter p = (Parameter)enum1.nextElement();
			if(p.isCalculate()){
				allParameters.addElement(p);				
			}
		}   
	    return  allParameters;
    }	
		
	/**
	 * Add the Special Errors to the points in the synthetic data
	 */
	private void addSpecialErrors(int speIndex, Vector specs){
		int pointsNum = specs.size();
		// Selects this spectrum's generator before any point is changed.
		getRandom(speIndex);
		Hashtable errors = (Hashtable)errorMaps.elementAt(speIndex);		
		for(int i = 0; i < pointsNum; i++){
			SyntheticPoint elP = (SyntheticPoint)specs.elementAt(i);			
			// Unit codes map to error keys. Codes 3 (Delta) and 4 (Psi) default to 0.1, and codes
			// 2 (Rs), 1 (Rp) and 0 (Normal Reflectance) default to 1.0 when the map has no entry.
			// Other codes get no added error.
			switch(elP.getUnit()){
				case 3:
					// Map values are text and are parsed with UtilsLeo.stringToDouble.
					String deltaErr = (String)errors.get("Delta");
					double dErr;
					if(deltaErr != null){
						dErr = UtilsLeo.stringToDouble(deltaErr);						
					}else{
						dErr = 0.1;
					}
					elP.addSpecialError(randomDistribution,dErr);
					break;
				case 4:
					String psiErr = (String)errors.get("Psi");
					double psiError;
					if(psiErr != null){
						psiError = UtilsLeo.stringToDouble(psiErr);						
					}else{
						psiError = 0.1;
					}
					elP.addSpecialError(randomDistribution,psiError);
					break;
				case 2:
					String rsErr = (String)errors.get("Rs");
					double rsError;
					if(rsErr != null){
						rsError = UtilsLeo.stringToDouble(rsErr);					
					}else{
						rsError = 1.0;
					}
					elP.addSpecialError(randomDistribution,rsError);
					break;
				case 1:
					String rpErr = (String)errors.get("Rp");
					double rpError;
					if(rpErr != null){
						rpError = UtilsLeo.stringToDouble(rpErr);						
					}else{
						rpError = 1.0;
					}
					elP.addSpecialError(randomDistribution,rpError);
					break;
				case 0:
					String refVerErr = (String)errors.get("Normal Reflectance");
					double refError;
					if(refVerErr != null){
						refError = UtilsLeo.stringToDouble(refVerErr);						
					}else{
						refError = 1.0;
					}
					elP.addSpecialError(randomDistribution,refError);
					break;
			}// end of switch									
		}//end of for
	}
	
	private void collectNominalValues(){
		// Both arrays start as null and grow by one per match through ArrayUtils.add, which turns
		// null into a one-element array.
		calculatedParams = null;
		measuredParams = null;
		Enumeration enumP = m_flm.parameters();
		while(enumP.hasMoreElements()){
			Parameter p = (Parameter)enumP.nextElement();
			if(p.isCalculate()){
				// Calculated parameters are added first, in film parameter order, so their columns
				// come before the measured ones.
				errorSpectrum.addNominalValue(p.getName(), p.getValue());
				calculatedParams = (Parameter[])ArrayUtils.add(calculatedParams,p);
			}else{
				// A non-calculated parameter counts as measured only if it is displayed and its
				// name contains '@'.
				if(p.isDisplayed() && p.getName().indexOf('@') != -1){
					measuredParams = (Parameter[])ArrayUtils.add(measuredParams,p);
				}
			}
		}
			
		//add the material errors:
		if(measuredParams != null && measuredParams.length != 0){
			// Appended after all calculated parameters, so measured parameter k gets column
			// calculatedParams.length + k, the index used in addMaterialErrors.
			for(int j = 0; j < measuredParams.length; j++){
				errorSpectrum.addNominalValue(measuredParams[j].getName(), measuredParams[j].getValue());
			}
		}
					
	}
    
	/**
	 * Runs iterNum noisy trials per point, using Marquardt calcErrors rather than the fitTo call
	 * of estimateErrors, and stores per-point statistics in the error spectrum.
	 */
	public void estimateMaxErrors(Variable currentVar, int iterNum){										
		this.currentVariable = currentVar;
		errorSpectrum = new ErrorSpectrum(currentVariable);
		
		// Old spectra are cleared so that generateSpectra appends at indices matching the spectrum
		// vectors.
		if(!spectra2.isEmpty()) 	spectra2.removeAllElements();
		boolean cont = prepareWavelengths();
		// A false return, which the confirm dialog can cause, ends the run with a fresh
		// ErrorSpectrum and no errors added.
		if(cont == false) return;
		
		logger.debug("generating Meas Spectra");
		generateSpectra();		
		// The point count comes from the first spectrum, so all spectra are expected to share it
		// and flmV to hold one film stack per point.
		int pointsNum = ((myVector)spectra2.elementAt(0)).size();
		ElliFitFunc fitFunc;
		double[] parameterErrors ;
		double[][] errorMatrix ;
		
		marqControl = new MarqControl();
		marqControl.setConfLevel(confLevel);
		
		collectNominalValues();
		// One row per trial and one column per calculated parameter; the rows are overwritten at
		// each point.
		errorMatrix = new double[iterNum][calculatedParams.length];	
			for(int i = 0; i < pointsNum; i++){// per points
				logger.debug("Calculating point# "+i);
				convertMeasData(i);
				buildElliPoints();
				FilmStack flm = (FilmStack)flmV.elementAt(i);
				for(int j = 0; j < iterNum; j++){
				    // The first trial reuses the noise added just above; later trials draw new
				    // noise for the same point.
				    if(j != 0) 
				        convertMeasData(i);
					fitFunc = new ElliFitFunc(flm,measData);
					Marquardt mq = new Marquardt();
					mq.setMarqCtrl(marqControl);
					mq.calcErrors(fitFunc);
					parameterErrors = mq.confLimits();					
					int numParam = mq.numParam();
					fitFunc.getParameterNames();
					// The confidence limits of trial j fill row j; Marquardt's numParam is
					// expected to match calculatedParams.length.
					for(int k=0;k < numParam;k++){
						errorMatrix[j][k] = parameterErrors[k];					
						logger.debug("Parameter# "+k+" = "+parameterErrors[k]);
						}															
				}					
				// Reduces this point's trials to a maximum and an average per parameter.
				addStatistics(errorMatrix,calculatedParams.length);
			}//end points												
		// Material errors are derived after all points, from the columns already filled for the
		// calculated parameters.
		if(measuredParams != null) addMaterialErrors();		
		
	}
    
    
    private void addMaterialErrors(){
    	if(measuredParams != null){
        	for(int k = 0; k < measuredParams.length; k++){
        		//here we have to split the param name to get the substrateName
        		String parName = measuredParams[k].getName();
        		// The part before the first '_' names the owner: substrate, ambient, or a 1-based
        		// layer number, so a prefix of 2 reads getLayer(1).
        		String layerNumIndStr = parName.substring(0,parName.indexOf('_'));
        		Material jM;
        		if(layerNumIndStr.equalsIgnoreCase("substrate")){
        			jM = m_flm.getSubstrate();
        		}else if (layerNumIndStr.equalsIgnoreCase("ambient")){
        			jM = m_flm.getAmbient();        		        		    
        		}else{// is a layerNumber
        		    int layer = (int)UtilsLeo.stringToDouble(layerNumIndStr); 
        			jM = m_flm.getLayer(layer-1).getMaterial();	
        		}
        		
        		//if matName == oneOfTheCalcParams --> get the parameter num
        		if(jM instanceof ParamMaterialBase){
        			int[] parameterIndexes = null;
        			// Collects the column indexes of the calculated parameters with the same owner
        			// prefix.
        			for(int l = 0; l < calculatedParams.length; l++){
        				String paramName = calculatedParams[l].getName();
        				String nameA = paramName.substring(0,paramName.indexOf('_')); 
        				if(nameA.equals(layerNumIndStr))
        					parameterIndexes = ArrayUtils.add(parameterIndexes,l);        																						        				
        			}
        			if(parameterIndexes != null){
        				String[] names = new String[parameterIndexes.length];
        				for(int i = 0; i < parameterIndexes.length; i++){
        					names[i] = calculatedParams[parameterIndexes[i]].getName();
        				}
        				Wavelength wa = OptCnst.getWavelength(parName);
        				int numPoints = errorSpectrum.getNumColumns();
        				// The aggregated result is a pair; indexN picks the real part, or the
        				// imaginary part when the name contains K@.
        				int indexN = 0;// real
        				if (parName.indexOf("K@") != -1)
        				    indexN=1;// imag
        				// For every column of the error spectrum, the material combines both the
        				// maximum and the average errors of the owner's parameters at this
        				// parameter's wavelength. The results go into the measured parameter's own
        				// column.
        				for(int i = 0; i < numPoints; i++){
        				    double spD[];
        				    double spD1[];
        					spD =errorSpectrum.getErrorArray(i,parameterIndexes, ErrorSpectrum.Absolute);
        					spD1 = ((ParamMaterialBase)jM).getAggregateError(names,spD,wa,3);
        					errorSpectrum.addError(spD1[indexN], calculatedParams.length+k); // index in the errorspectrum
        					//now in the Average Error;
        					spD = errorSpectrum.getAvgErrorArray(i,parameterIndexes, ErrorSpectrum.Absolute);        					        					        					
        					spD1 = ((ParamMaterialBase)jM).getAggregateError(names,spD,wa,3);
        					errorSpectrum.addAvgError(spD1[indexN], calculatedParams.length+k); // index in the errorspectrum
        				}        				        					        					
        			}        			
        		}
        	}        	
    	}		
    }
    
    /*
     * Computes the statistical results
     * @param errorMapM as an array of doubles[][]     
     * @param the number of the params
     */    
    private void addStatistics(double[][] errorMapM, int numParam){
    	double[] parameters;
    	// Transposes trials by parameters into parameters by trials, so each row holds every trial
    	// of one parameter. For example, trial limits 0.2, 0.5 and 0.3 give a maximum of 0.5 and
    	// an average of about 0.333.
    	double[][] errorM = DoubleMatrix.transpose(errorMapM);
    	for(int i = 0; i < numParam; i++){
    		double min =Double.NaN; 
    		double max = Double.NaN;
			double sd = Double.NaN;
			double avg = Double.NaN;
        	parameters = errorM[i];
			max = Statistics.maximum(parameters);
			min = Statistics.minimum(parameters);
			// The minimum and standard deviation are only logged; the error spectrum keeps the
			// maximum and average.
			sd = Statistics.standardDeviation(parameters);
			avg = Statistics.average(parameters);
			logger.debug ("Max value of the parameter # "+i+"= "+ max);
			logger.debug ("Min value of the parameter # "+i+"= "+ min);
			logger.debug ("SD value of the parameter # "+i+"= "+ sd);
			logger.debug ("Average value of the parameter # "+i+"= "+ avg);
			errorSpectrum.addError(max,i);
			errorSpectrum.addAvgError(avg,i);
    	}
    }
    
	/**
	 * Makes one fit per point. stopIteration is set on the fit function before fitTo, and the
	 * confidence limits are stored as that point's errors. Unlike estimateMaxErrors, it adds no
	 * averages or material errors.
	 */
	public void estimateErrors(Variable currentVar){
		//Conf limits
		this.currentVariable = currentVar;
		errorSpectrum = new ErrorSpectrum(currentVariable);
		
		if(!spectra2.isEmpty()) 	spectra2.removeAllElements();
		boolean cont = prepareWavelengths();
		if(cont == false) return;
		
		logger.debug("generating Meas Spectra");

		generateSpectra();			

		int pointsNum = ((myVector)spectra2.elementAt(0)).size();
		ElliFitFunc fitFunc;
		double[] parameterErrors ;
		marqControl = new MarqControl();
		marqControl.setConfLevel(confLevel);
		collectNominalValues();
		for(int i = 0; i < pointsNum; i++){// per points
			logger.debug("Calculating point# "+i);
			convertMeasData(i);
			buildElliPoints();
			FilmStack flm = (FilmStack)flmV.elementAt(i);
			fitFunc = new ElliFitFunc(flm,measData);
			fitFunc.stopIteration();
			Marquardt mq = new Marquardt();
			mq.setMarqCtrl(marqControl);
			mq.fitTo(fitFunc);
			mq.param();
			parameterErrors = mq.confLimits();
			int numParam = mq.numParam();
			for(int k=0;k < numParam;k++){
				// Column k follows Marquardt's parameter order.
				errorSpectrum.addError(parameterErrors[k],k);						
			}//end of for numErrors										
			logger.info("Calculation of point# "+i+" is done");
		
		}//end points
	}
	
	private boolean prepareWavelengths(){
		boolean continua = true;
		//check if it is consistent with the measurement.					
		createParameters();
		
		// Wavelength variables expand to an evenly spaced grid with step = (max - min)/(numPoints
		// - 1); 400 to 800 with 5 points gives 400, 500, 600, 700 and 800.
		int varSize = variables.size();
		Vector wavLammbda = new Vector(10);
		for(int i = 0; i < varSize; i++){
			Variable v = (Variable)variables.elementAt(i);
			if(v.getName().equalsIgnoreCase("Wavelength")){
				int u = v.getUnit();					
				int numSpots = v.numPoints;
				double min = v.getMinValue();
				double step = (v.getMaxValue() - min)/(numSpots - 1);
				for(int j = 0; j < numSpots; j++){
					wavLammbda.addElement(new Wavelength(u,min + j*step));
				}					
			}
		}
		
		// A fixed wavelength variable adds only its minimum value.
		varSize = fixedVariables.size();
		for(int i = 0; i < varSize; i++){
			Variable v = (Variable)fixedVariables.elementAt(i);
			if(v.getName().equalsIgnoreCase("Wavelength")){
				int u = v.getUnit();					
				wavLammbda.addElement(new Wavelength(u,v.getMinValue()));
			}
		}
		wavelengthArray = new Wavelength[wavLammbda.size()];
						
		wavLammbda.copyInto(wavelengthArray);
		// The merged wavelengths are sorted with Sorter; duplicates from different spectra are
		// kept.
		Sorter.sort(wavelengthArray,0,wavelengthArray.length-1);
		Wavelength[] waves = wavelengthArray;
		
		// The consistency check runs only when a calculated parameter name starts with OptCnst;
		// otherwise the run continues.
		boolean opticalCntPresent = false;
		for(int i = 0; i < allParameters.size(); i++){
			Parameter p = (Parameter)allParameters.get(i);
			String name = p.getName();
			if(name.startsWith("OptCnst")){
				opticalCntPresent = true;
				break;
			}
		}
		if(opticalCntPresent == false) return true;
		
		ParameterCheck paramCheck = new ParameterCheck(allParameters,waves,m_flm);
		Vector incorrectParams = paramCheck.checkParamConsistency();
		
		// A non-null result lists the parameters that the check rejects, and their names are
		// joined for the dialog text.
		if(incorrectParams != null){
			String params = "";
			for(int i = 0; i < incorrectParams.size(); i++){				
				Parameter p = (Parameter)incorrectParams.elementAt(i);
				String name = p.getName();
				params += name + ",";
			}
			String[] msgs = new String [6];
			msgs[0] = "You have Selected Calculation of the ";
			msgs[1] = "Following Parameters "+ params;
			msgs[2] = "No Simulated Data is Available at These Wavelengths";
			msgs[3] = "Optical Constant Corresponding to the Closest Measured ";
			msgs[4] = "Will be Selected and Calculated";
			msgs[5] = "Do you Want to Proceed?";
			int userPref = Handler.instance().popConfirmDialog(msgs,"Invalid Calculation Parameters",
									"YES_NO",0);									
			// A return of 1 from the YES_NO dialog stops the estimate; any other answer continues.
			if(userPref == 1) continua = false;			
		}
		return continua;
	}    
    
	
}
