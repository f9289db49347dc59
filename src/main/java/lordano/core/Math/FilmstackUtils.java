package lordano.core.Math;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Thickness;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.table.SpectraDataProcessModel;

/**
 * Handles calculation and passing of calculated thicknesses to the entity.
 * This is used to calculate the  thickness of the calculating layers from the data that had been
 * previously prepared by fft transformations.
 */

public class FilmstackUtils {
    private static final Category logger = Category.getInstance(FilmstackUtils.class);
    private FilmStack filmStack;
    private boolean useLocalMaxSearch; // use local maximum  search around the  max position
    private boolean useAllMaxSearch; //  use all  maximums search around the  max position
    private double maxPeakDistance; // scaled by 10, lower bound for the position of a neighbour peak
    private boolean useSumConstraint; // enables use of conncatenated constraints instead of  normal ones
    private boolean useHighestPeak;
    private boolean useWeightedAverage;
    private int interpolationMode; //0 - use unchanged values, 1 Gaussian interpolation , 2 Gaussian Fit
    private int referenceLayerIndex; // index of the reference layer among the calculated ones
    // process model passed to assignThickness
    private SpectraDataProcessModel processModel;

    /**
     * Constructor
     *
     * @param fs FilmStackClass processing.
     */

    public FilmstackUtils(FilmStack fs) {
        filmStack = fs;
        // Settings are read once here. Later configuration changes need a new instance.
        TFProperties config = TFPropMgr.instance().getConfig(null);
        //reads the  configuration options
        useLocalMaxSearch = Boolean.parseBoolean(config.getProperty(TFProperties.CALC_SLOPE_SEARCH, false).getValue());
        useAllMaxSearch = Boolean.parseBoolean(config.getProperty(TFProperties.CALC_LOW_FREQ_PEAK, false).getValue());
        maxPeakDistance = UtilsLeo.stringToDouble(config.getProperty(TFProperties.CALC_LOW_FREQ_PEAK_VALUE, false).getValue());
        useSumConstraint = Boolean.parseBoolean(config.getProperty(TFProperties.CALC_LOW_INTENSITY_PEAK, false).getValue());
        // Mode 0 leaves peak positions as found, 1 uses three-point Gaussian interpolation, and 2
        // uses a Marquardt Gaussian fit.
        interpolationMode = (int) UtilsLeo.stringToDouble(config.getProperty(TFProperties.CALC_ACCURACY_VALUE, false).getValue());
        useHighestPeak = Boolean.parseBoolean(config.getProperty(TFProperties.CALC_TOTAL_THICKNESS_ENABLE, false).getValue());
        useWeightedAverage = Boolean.parseBoolean(config.getProperty(TFProperties.CALC_WEIGHTED_AVERAGE_ENABLED, false).getValue());
    }

    /**
     * Traverse filmstack and return material of the layer whose thickness is selected for calculation
     *
     * @param pickThickest if several thicknesses are selected, pick the layer assumed to be the thickest
     * @return material of the layer, material of the only layer if there is just one, null if no thickness is selected
     */

    public Material getMaterialWithCalcLayerT(boolean pickThickest) {
        Material mat;
        String[] satisfyingNames = null;
        if (filmStack.getNumLayers() == 1) {
            //only one layer in the stack
            mat = filmStack.getLayer(0).getMaterial();
        } else {
            // check the calculations
            ArrayList list = filmStack.getCalcNames();
            for (int i = 0; i < list.size(); i++) {
                String name = (String) list.get(i);
                if (name.contains("Thickness")) {
                    satisfyingNames = (String[]) ArrayUtils.add(satisfyingNames, name);
                }
            }
            // With no thickness selected, the user is warned and null is returned. Callers must
            // handle the null.
            if (satisfyingNames == null) {
                String[] messages = {"No thickness is selected for calculation", "Dispersion of the selected layer's materials in needed for calculations",
                        "If there are several layers - it is recommended to repeat calculation", "For each layer separately to have more accurate thickness value",
                        "Please select the thickness of your layer of interest as a calculated parameter",
                        "And try again - operation is aborted"};
                Handler.instance().popMessage(messages, "No thickness is selected", "warning");
                return null;
            }
            if (satisfyingNames.length > 1) {
                //if there are several selections for the calculatation - use the first one of the layer
                referenceLayerIndex = 0;
                //pickup the layer with the max constraint assumming that it is the thickest  of all others
                if (pickThickest) {
                    // With three or more selected thicknesses the last one is taken without
                    // comparing constraints. Only two selections are compared by their maximum
                    // constraint.
                    if (satisfyingNames.length > 2) {
                        referenceLayerIndex = satisfyingNames.length-1;
                    } else {
                        double constraintMax;
                        double rval=0;
                        referenceLayerIndex = satisfyingNames.length-1;
                        for (int i =0; i<satisfyingNames.length; i++){
                            constraintMax=filmStack.getLayerByParameterName(satisfyingNames[i]).getThicknessParam().getConstraintMax();
                            // Equal maxima keep the earlier layer. If both maxima are at most 0,
                            // the last layer stays the reference.
                            if (constraintMax>rval){
                                rval =constraintMax;
                                referenceLayerIndex =i;
                            }
                        }
                    }
                }
                mat = filmStack.getLayerByParameterName(satisfyingNames[referenceLayerIndex]).getMaterial();
            } else {  //only one thickness calculated
                // The name starts with the one-based layer number followed by '_'. A name without
                // '_' makes substring throw.
                int layerIndex = (int) UtilsLeo.stringToDouble(satisfyingNames[0].substring(0, satisfyingNames[0].indexOf('_')));
                //name starts with the one based layer number followed by '_'
                mat = filmStack.getLayer(layerIndex - 1).getMaterial();
            }
        }
        return mat;
    }


    /**
     * Refines the peak position by a three point Gaussian interpolation
     * @param model - chart model;
     * @param pickedX - position of the peak
     * @param index  the index of the peak at the chart
     * @return interpolated position, pickedX if a neighbouring value is zero
     */
    private static double interpolateGaussianPeak(SpectraDataProcessModel model, double pickedX, int index){
    	 // Any exception, such as an index at either end of the data, leaves the picked position
    	 // unchanged.
    	 double interpolatedX=pickedX;
         try{
         double left = model.getYValueAt(index - 1);
         double middle = model.getYValueAt(index ).doubleValue();
         double right = model.getYValueAt(index  + 1).doubleValue();
         // a zero neighbour leaves the picked position unchanged
         if (left!=0&&middle!=0&&right!=0) {
             // The x spacing is taken as the distance from the left neighbour, which assumes
             // evenly spaced x values.
             double delta = pickedX - Thickness.convertUnits(model.getXValueAt(index - 1), model.getUnit(), Thickness.ANGSTROM);
             double divisor = Math.log(middle * middle / (left * right));
             double dividend = Math.log(right / left);
             // The vertex of a parabola through the logarithms of the three heights: offset =
             // ln(right/left) / (2*ln(middle^2/(left*right))) steps. For example, heights 1, 4, 2
             // give about 0.14 of a step to the right.
             interpolatedX += (dividend / (2 * divisor)) * delta;
         }
        }catch (Exception ex){
        	logger.debug("Error during Gaussian interpolation of the FFT peak",ex);
        	
        }
         return interpolatedX;
    }
    //for fitting gaussian shape to the experimental data
    /** 
     * Fits gaussian function to the peak and returns its position
     * @param model - chart model;
     * @param pickedX - (x value of the highest point at the chart corresponding to the peak)
     * @param index  the index of the peak at the chart
     * @return interpolatedX - fitted gaussian central peak position, pickedX if the fit is not possible
     */
    
    private static double fitGaussianPeak(SpectraDataProcessModel model, double pickedX, int index){
    	double interpolatedX = pickedX;
    	int size=model.getSize();
    	double[] xvals= null; 
    	double[] yvals= null;
    	double peakHeight = 0;
    	boolean startPeak=true;
    	double localMax=0;
    	boolean proceed = false;
		try{
			peakHeight= model.getYValueAt(index);
			//cases when the max is located at the first or last place are nt supported
			int lastIndex=index;
			// The scan walks left while values do not rise, so it collects the left flank of the
			// peak. A peak at index 0 collects nothing and is not fitted.
			while (startPeak && lastIndex>0){
			  localMax = model.getYValueAt(lastIndex);
			  lastIndex--;
			  double yval2=model.getYValueAt(lastIndex);
			  if (yval2  <=localMax) {
	    	     yvals = ArrayUtils.add(yvals, yval2);
	    	     xvals=ArrayUtils.add(xvals, Thickness.convertUnits(model.getXValueAt(lastIndex).doubleValue(),model.getUnit(),Thickness.NM));
	    	  } else {
	    		  startPeak = false;
	    	  }
			}
			if (yvals!=null){
				// The left flank was collected moving away from the peak, so it is reversed into
				// ascending x order before the peak and right flank are appended.
				ArrayUtils.reverse(yvals);
    	    	ArrayUtils.reverse(xvals);
				proceed=true;
			} else {
				proceed=false;
			}
			//if array is not null  then  start fitting from the value  corresponding to the current max of the peak from below
			if (proceed){
				startPeak=true;
				lastIndex=index;
				xvals=ArrayUtils.add(xvals, Thickness.convertUnits(pickedX, Thickness.ANGSTROM, Thickness.NM));
				yvals=ArrayUtils.add(yvals,model.getYValueAt(index).doubleValue());
				// The right scan reads lastIndex+1 with no upper check. At the end of the data
				// that throws, and the catch then abandons the fit.
				while (startPeak && lastIndex<size){
					localMax = model.getYValueAt(lastIndex);
					lastIndex++;
				  if (model.getYValueAt(lastIndex) <=localMax) {
					  yvals = ArrayUtils.add(yvals, model.getYValueAt(lastIndex));
					  xvals=ArrayUtils.add(xvals, Thickness.convertUnits(model.getXValueAt(lastIndex).doubleValue(),model.getUnit(),Thickness.NM));
				  } else {
					  startPeak = false;
				  }
				}
			}			
		}catch (Exception ex){
			logger.debug("Problem preparing for gaussean fit to the peak",ex);
			proceed =false;
		}
		// Fewer than three points cannot fix height, centre and width, so pickedX is returned
		// unchanged.
		if (proceed&&yvals.length>=3){
	       // The starting width is half the span of the collected points.
	       double sigma =(xvals[xvals.length-1]-xvals[0])/2;	
		   sigma= Thickness.convertUnits(sigma,Thickness.ANGSTROM, Thickness.NM);
		   pickedX = Thickness.convertUnits(pickedX, Thickness.ANGSTROM, Thickness.NM);
		   
		   GaussianApproximation  fittedFunc = new GaussianApproximation( peakHeight, pickedX, sigma);
		   ApproximationFitFunc fitFunc = new ApproximationFitFunc(fittedFunc, xvals, yvals);
		    Marquardt march = new Marquardt();
		    try	{	
		    	
		      march.fitTo(fitFunc);
		      interpolatedX=fittedFunc.getCenterPosition();
		      // The fitted centre is converted back into the units used by the constraints.
		      interpolatedX = Thickness.convertUnits(interpolatedX, Thickness.NM, Thickness.ANGSTROM);
		    } catch (Exception ex) {
			  logger.debug("Problem with Gaussian fit to the peak", ex);
			}
			
		
		}		
		return interpolatedX;			
    }
    
    /**
     * For calculating layers and materials return their relative positions inside the film stack
     * @return array of relative positions inside the film stack
     */
    
    private int[]  getCalculatedLayerIndices(){
    	int[]  layerIndices=null;
    	int numLayers =filmStack.getNumLayers();
    	if (numLayers!=0){
        	for (int i =0; i<numLayers; i++){
             	Parameter t =filmStack.getLayer(i).getThicknessParam();
            	if (t.isCalculate()){
            		layerIndices=ArrayUtils.add(layerIndices, i);
            	}    		
        	}
        	
        }
    	return layerIndices;
    }
    
    /**
     * For multilayered film stacks scale thicknesses to the one of the reference layer
     * @return  thickness scaled by the ratio of the average refractive indices
     */
    
    private double scaleByRefractiveIndex(double thickness,int[] layerIndices, int paramIndex){
    	double scaledValue=thickness;
    	// The reference layer keeps its value, and a paramIndex beyond the calculated layers is
    	// returned unscaled. Passing null for layerIndices while paramIndex differs from
    	// referenceLayerIndex throws.
    	if (paramIndex !=referenceLayerIndex && paramIndex<layerIndices.length){
    		Material refMaterial=filmStack.getLayer(layerIndices[referenceLayerIndex]).getMaterial();
    		double r1 = refMaterial.getAverageRI();
    		//layer for which we need to convert the calculated index
    		Material m2 = filmStack.getLayer(layerIndices[paramIndex]).getMaterial();
    		double r2 = m2.getAverageRI();
    		if (r1!=0&&r2!=0){
    			// The thickness is expressed in the reference medium. For example, 300 with r1=1.5
    			// and r2=2.0 gives 225.
    			scaledValue*=(r1/r2);
    		}
    	}
    	return scaledValue;
    }
    
    
    /**
     * Assigns thicknesses of the calculated layers from the peaks of the model
     * @return  true if parameters were successfully assigned
     */
    
    public  boolean assignThickness(SpectraDataProcessModel model) {
        //here processModel state is to be accessible to all the methods
    	processModel=model;
    	boolean assigned=false;
    	Parameter t;
    	boolean allMax=true;
        int numLayers =filmStack.getNumLayers();   
        if (numLayers!=0){
        	for (int i =0; i<numLayers; i++){
             	t =filmStack.getLayer(i).getThicknessParam();
            	if (t.isCalculate()){
            		// allMax is computed but never read. Every calculated layer goes to
            		// assignPeakThicknesses regardless.
            		if (t.getConstraintMax()!=Constants.MAX_CONSTRAINT) {
            			allMax=false;
            		} 
            		break; //only the first calculated thickness is checked
            	}    		
        	}    
       		// An empty stack returns false without storing anything in the layers.
       		return assignPeakThicknesses( model);
        }
    	return assigned;
    }

    /**
     * Fetches the differential state from the chart data model
     * @return true if the model is in differential mode
     */
    
    private boolean isDifferential(){
    	boolean differential=false;
    	Object[] processObjectInfo =processModel.getProcessObjectInfo();
    	try {
    		// Slot 3 of the process info holds the differential flag. A missing slot means
    		// non-differential, and a wrong type is logged and treated as false.
    		if (processObjectInfo!=null&&processObjectInfo.length>3){
    			differential=(Boolean)processObjectInfo[3];
    			
    		}
    	} catch (Exception ex){
    		logger.error("Model information problem",ex);
    	}
    	return differential;
    }
    
    private static boolean isWithinConstraints(Parameter t, double value){
    	boolean inConstraints = false;
    	// Both bounds are exclusive, so a value equal to either constraint is rejected.
    	if (value>t.getConstraintMin()&&value<t.getConstraintMax()){
    		inConstraints=true;
    	}
    	return inConstraints;
    }
    
    //same method for static access
    private static boolean isDifferential(SpectraDataProcessModel model){
    	boolean differential=false;
    	Object[] processObjectInfo = model.getProcessObjectInfo();
    	if (processObjectInfo!=null&&processObjectInfo.length>3){
    		differential=(Boolean)processObjectInfo[3];
    		
    	}
    	return differential;
    }    
    
    /**
     * Checks whether one of the parameters before the given index already has the value
     * @return true if the value is already assigned
     */
    private static boolean isValueAssigned(Parameter[] t, int index, double value){
    	for (int i=index-1; i>=0; i--){
    		// Exact double equality is used, so only identical peak positions count as repeats.
    		if (t[i].getValue()==value){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Finds the peak in a given interval using simple x type comparrisons,
     * finds the highest peak inside  the interval
     * @param model - chart  model
     * @param minConstraint - min of the bounds
     * @param maxConstraint -max  of the bounds
     * @param indexHolder integer array holding  position of  the array (used to return data)
     * @return position of the picked peak inside the interval, 0 if there is none
     */
    
    private double findPeakInRange(SpectraDataProcessModel model, double minConstraint, double maxConstraint, int[] indexHolder){
       double lowestPeak=0;
		int[] indexes=model.getAllMaxIndices();
		int[] indexesInRange=null;
		double pickedXDouble;
		if (indexes!=null&&indexes.length>0){
			for (int i = 0; i < indexes.length; i++) {
		    	  pickedXDouble = Thickness.convertUnits(model.getXValueAt(indexes[i]), model.getUnit(), Thickness.ANGSTROM);
		    	  // The range bounds are inclusive, unlike isWithinConstraints.
		    	  if (pickedXDouble>=minConstraint&&pickedXDouble<=maxConstraint){
		    		  indexesInRange=ArrayUtils.add(indexesInRange, indexes[i]);
		    	  }
            }
			//for several peaks pick the one with the largest position or the highest one
			if (indexesInRange!=null&&indexesInRange.length>0){
				if (indexesInRange.length==1){
			    	  pickedXDouble = Thickness.convertUnits(model.getXValueAt(indexesInRange[0]), model.getUnit(), Thickness.ANGSTROM);
			    	  lowestPeak=pickedXDouble;
			    	  indexHolder[0]=indexesInRange[0];
				} else if (useHighestPeak){
					
					indexHolder[0]=indexesInRange[0];
					
					lowestPeak = Thickness.convertUnits(model.getXValueAt(indexesInRange[0]), model.getUnit(), Thickness.ANGSTROM);
					for (int i=1; i<indexesInRange.length; i++){
						pickedXDouble = Thickness.convertUnits(model.getXValueAt(indexesInRange[i]), model.getUnit(), Thickness.ANGSTROM);
						if (pickedXDouble>lowestPeak){
							lowestPeak=pickedXDouble;
							indexHolder[0]=indexesInRange[i];
						}
					}
				} else {
					
				    double maxHeight = model.getYValueAt(indexesInRange[0]);
				    lowestPeak = Thickness.convertUnits(model.getXValueAt(indexesInRange[0]), model.getUnit(), Thickness.ANGSTROM);
					indexHolder[0]=indexesInRange[0];
					for (int i=1; i<indexesInRange.length; i++){
						if (maxHeight<model.getYValueAt(indexesInRange[i])){
							maxHeight=model.getYValueAt(indexesInRange[i]);
							lowestPeak = Thickness.convertUnits(model.getXValueAt(indexesInRange[i]), model.getUnit(), Thickness.ANGSTROM);
							indexHolder[0]=indexesInRange[i];
						}
					}		
				}
				}
			}
    	// This returns 0 when no peak falls in range, and indexHolder is then left unchanged.
    	return lowestPeak;
		
	}
    
 /**
  * Finds the next peak in the interval using  simple x comparrisons, peaks whose indices are already
  * in the indexHolder are ignored. To  get the further peaks - run getNextMaximum consecutively
  * @param model - chart model with data
  * @param minConstraint - min of the bounds
  * @param maxConstraint - max of the bounds
  * @param excludeX - position to be excluded
  * @param indexHolder - integer array holding  position of the  found peak
  * @return lowestPeak.  position of the next peak, 0 if none is found
  */
	public double getNextMaximum(SpectraDataProcessModel model, double minConstraint, double maxConstraint,  double excludeX, int[] indexHolder) {
    	double lowestPeak=0;
		int[] indexes=model.getAllMaxIndices();
		int[] indexesInRange=null;
		double pickedXDouble;
		if (indexes!=null&&indexes.length>0){
			  for (int i = 0; i < indexes.length; i++) {
		    	  pickedXDouble = Thickness.convertUnits(model.getXValueAt(indexes[i]), model.getUnit(), Thickness.ANGSTROM);
		    	  if (pickedXDouble>=minConstraint&&pickedXDouble<=maxConstraint){
		    		  boolean foundIndex=false;
		    		  // Peaks whose index is already in indexHolder are skipped. The holder has
		    		  // length 1 at every call site, so only the last picked index is excluded.
		    		  if (ArrayUtils.contains(indexHolder, indexes[i])) {
		    			  foundIndex=true;
		    		  }
		    		  if (foundIndex==false) {
		    		     indexesInRange=ArrayUtils.add(indexesInRange, indexes[i]);
		    		  }
		    	  }
              }
			
			if (indexesInRange!=null&&indexesInRange.length>0){
				double indicator;
				if ( 1==indexesInRange.length){
					indicator =model.getYValueAt(indexesInRange[0]).doubleValue();
			    	lowestPeak = Thickness.convertUnits(model.getXValueAt(indexesInRange[0]), model.getUnit(), Thickness.ANGSTROM);
			    	// The found index is stored in indexHolder.
			    	indexHolder[0]=indexesInRange[0];
			    	
				} else if (isDifferential(model)){
					double peakVal=0;
				    for (int i=0; i<indexesInRange.length; i++){
			    		double val=model.getYValueAt(indexesInRange[i]);
			    		if (val>peakVal){
			    			peakVal=val;
			    			indexHolder[0]=indexesInRange[i];
			    			lowestPeak = Thickness.convertUnits(model.getXValueAt(indexesInRange[i]), model.getUnit(), Thickness.ANGSTROM);
			    		}
			    	}
					//option to  find local maximum only
					//add local max adjusting for  distances
				    if (lowestPeak==0&&indexHolder[0]!=-1){
				    	double[] peakValueHolder={0};
				    	if (useLocalMaxSearch){
				    	  lowestPeak=findLocalPeakAround(indexHolder, model,  minConstraint, maxConstraint, peakValueHolder);
				    	}
				    	double localPeakValue=peakValueHolder[0];
				    	double neighbourPeakX = 0;
				    	if (useAllMaxSearch){
					      neighbourPeakX=findNeighbourPeak(indexHolder, model, indexes,  peakValueHolder);
				    	}
				    	double firstPointX=Thickness.convertUnits(model.getXValueAt(indexHolder[0]), model.getUnit(), Thickness.ANGSTROM);;
				    	//check bounds for max neighbour
				    	if (neighbourPeakX!=0&&peakValueHolder[0]>localPeakValue){
				    		//compare distnce  of  local and nearest maxima relative to the first point 
				    		//if neighbour max is closer - take it
				    		if (Math.abs(neighbourPeakX-firstPointX)<Math.abs(lowestPeak-firstPointX)&&(lowestPeak<firstPointX)){
				    		   lowestPeak=neighbourPeakX;
				    		}
				    	}
				    }					
				} else {//pickup  peak with max height simple check without calculations
					double peakVal=0;
				    for (int i=0; i<indexesInRange.length; i++){
			    		double val=model.getYValueAt(indexesInRange[i]);
			    		double pickedX = Thickness.convertUnits(model.getXValueAt(indexesInRange[i]), model.getUnit(), Thickness.ANGSTROM);
			    		//mark  first max peak as default only for  non-differential mode
			    		if (peakVal==0&&pickedX!=excludeX){
			    			peakVal=val;
			    			lowestPeak = Thickness.convertUnits(model.getXValueAt(indexesInRange[i]), model.getUnit(), Thickness.ANGSTROM);
			    			indexHolder[0]=indexesInRange[i];
			    		}
			    		if (val>peakVal&&pickedX!=excludeX){
			    			peakVal=model.getYValueAt(indexesInRange[i]);
			    			lowestPeak = Thickness.convertUnits(model.getXValueAt(indexesInRange[i]), model.getUnit(), Thickness.ANGSTROM);
			    			indexHolder[0]=indexesInRange[i];
			    		}
			    	}
				}
			} else { //if no peaks exist in the interval
				//check for the local max
			    if (indexHolder[0]!=-1){
			    	double[] peakValueHolder={0};
			    	if (useLocalMaxSearch){
			    	  lowestPeak=findLocalPeakAround(indexHolder, model,  minConstraint, maxConstraint, peakValueHolder);
			    	}
			    	//check  all maximums for the  other constraint
			    	if (lowestPeak==0&&useAllMaxSearch){
			    	     lowestPeak=findNeighbourPeak(indexHolder, model, indexes,  peakValueHolder);
			    	}
			    }					
			}
		}
    	return lowestPeak;
	}
	/**
	 * finds the first maximum before the current peak whose position exceeds the scaled maximum peak distance
	 * @param indexHolder  - int[] array holding current  postion of the peak
	 * @param model - chart model with data
	 * @param indexes - int[] array holding  all the max positions in the dataset
	 * @param peakValueHolder  - reference to  the  actual  y values of the peaks-  in/out  parameter
	 * @return  neighbourPeakX. -coordinate of the found peak, 0 if there is none
	 */
	private double findNeighbourPeak(int[] indexHolder, SpectraDataProcessModel model, int[] indexes, double[] peakValueHolder) {
		double neighbourPeakX = 0;
		// The configured value is stored divided by 10, so 5 means a distance of 50.
		double maxDistance=maxPeakDistance*10.0f;
		double pickedX = Thickness.convertUnits(model.getXValueAt(indexHolder[0]),
				model.getUnit(), Thickness.ANGSTROM);
		for (int j = 0; j < indexes.length; j++){
			double peakX = Thickness.convertUnits(model.getXValueAt(indexes[j]),
					model.getUnit(), Thickness.ANGSTROM);
			// This takes the first listed maximum that lies before the current peak and beyond the
			// distance. The result depends on the order of getAllMaxIndices.
			if (indexes[j]<indexHolder[0]&&peakX>maxDistance){
				peakValueHolder[0]=model.getYValueAt(indexes[j]);
				//in differential mode the position is relative to the current peak
	    		if (isDifferential(model)){
	    			// In differential mode the neighbour's x is an offset, so it is added to the
	    			// current peak position.
	    			neighbourPeakX=peakX+pickedX;
	    		}else {
					neighbourPeakX = peakX;
	    		}
	    		break;
			}

		}
		return neighbourPeakX;
	}
	
	 /**
	  * Finds the nearest local maxima on both sides of the current peak, the higher one is taken
	  * @param model SpectraDataProcessModel with data
	  * @return  pickedXDouble. position of the picked local maximum, 0 if there is none
	  *
	  */
		private static double findLocalPeakAround(int[] indexHolder, SpectraDataProcessModel model,  double minConstraint, double maxConstraint, double[] peakValueHolder){
			double pickedXDouble=0;
			if (indexHolder[0]!=-1){
				//only peaks at least as high as this threshold are considered
				Object[] processInfo=model.getProcessObjectInfo();
				// This is the default minimum peak height, used when process info slot 2 is
				// missing or 0. A non-Double value in that slot throws.
				double pickedConstraint =0.004;
				if (processInfo!=null&&processInfo.length>=3){
				  pickedConstraint=(Double)processInfo[2];
				  if (pickedConstraint==0)	{
					  pickedConstraint=0.004;
				  }					
				}
				double simplePeakX=0;
				int  simpleIndex=0;
				
				// The loop stops above index 0 so that i-1 stays valid. It ends at the first
				// sample below minConstraint.
				for (int i=indexHolder[0]-1; i>0; i--){
					double peakY=model.getYValueAt(i);
					double peakX = Thickness.convertUnits(model.getXValueAt(i),
			    			model.getUnit(), Thickness.ANGSTROM);
					if (peakX>minConstraint&&peakY>model.getYValueAt(i+1)&&peakY>model.getYValueAt(i-1)
							&&peakY>=pickedConstraint){
						   simplePeakX=peakX;
						   simpleIndex=i;
						   break;
					} else if (peakX<minConstraint){
						   break;
					}
				}
				
				double simplePeakXRight=0;
				int simpleIndexRight=0;
				int size =model.getSize();
				// The right scan stops before the last sample so that i+1 stays valid.
				for (int i=indexHolder[0]+1; i<size-1; i++){
					double peakY=model.getYValueAt(i);
					double peakX = Thickness.convertUnits(model.getXValueAt(i),
			    			model.getUnit(), Thickness.ANGSTROM);
					if (peakX<maxConstraint&&peakY>model.getYValueAt(i+1)&&peakY>model.getYValueAt(i-1)
							&&peakY>=pickedConstraint){
						   simplePeakXRight=peakX;
						   simpleIndexRight=i;
						   break;
					}else if (peakX>maxConstraint){
						   break;
					}
				}
				// When both sides have a peak, the taller one wins. A peak exactly at x=0 counts
				// as not found.
				if (simplePeakXRight>0&&simplePeakX>0){
					double currentX =Thickness.convertUnits(model.getXValueAt(indexHolder[0]),
			    			model.getUnit(), Thickness.ANGSTROM);
					if (model.getYValueAt(simpleIndexRight)>model.getYValueAt(simpleIndex)){
						pickedXDouble=simplePeakXRight;
						peakValueHolder[0]=model.getYValueAt(simpleIndexRight);
					} else {
						pickedXDouble=simplePeakX;
						peakValueHolder[0]=model.getYValueAt(simpleIndex);
					}			
				} else if (simplePeakXRight>0){
					pickedXDouble=simplePeakXRight;
					peakValueHolder[0]=model.getYValueAt(simpleIndexRight);
				} else if (simplePeakX>0){
					pickedXDouble=simplePeakX;
					peakValueHolder[0]=model.getYValueAt(simpleIndex);
				}
			}
			return pickedXDouble;
		}  
    
    /**
     * Algorithm  for automatic assignmnet of thicknesses for  the layers with calculate parameter for thicknesses,
     * using the maxima of the model.
     *
     * @return true if assignment was successful.
     */

    private boolean assignPeakThicknesses(SpectraDataProcessModel model) {
        boolean success = false;
        double[] xFittedPositions = null;
        int numLayers =filmStack.getNumLayers();
        if (numLayers!=0){
        	int[] indexArray=model.getAllMaxIndices();
        	Parameter[]  t=null;;
        	for (int i =0; i<numLayers; i++){
             	Parameter layerT=filmStack.getLayer(i).getThicknessParam();
            	if (layerT.isCalculate()){
            		t=(Parameter[])ArrayUtils.add(t, layerT);
            	}    		
        	}
        	if (t!=null&&t.length>0) {
        		
        		// Only the first calculated thickness is handled here. Its constraints define the
        		// search range, and a negative minimum is clamped to 0.
        		if (useHighestPeak){
        			double constrainMax = t[0].getConstraintMax();
        			double constraintMin=Math.max(t[0].getConstraintMin(),0);
        			int[]  pickedIndex =new int[1];	
        			pickedIndex[0]=-1;
        			double pickedXDouble= findPeakInRange(model, constraintMin, constrainMax,pickedIndex);
        			
        			//Additional fitting algorithms for peak length calculation
    				if (interpolationMode==2&&pickedXDouble!=0){
    					 double interpolatedX =fitGaussianPeak(model,pickedXDouble,pickedIndex[0]);
    					 if (interpolatedX!=0){
    						 pickedXDouble=interpolatedX;
    					 }
    				} else if (interpolationMode==1&&pickedXDouble!=0){
    					//try interpolation
    					double interpolatedX =interpolateGaussianPeak(model,pickedXDouble,pickedIndex[0]);
    					if (interpolatedX!=0){
    						 pickedXDouble=interpolatedX;
    					 }
    				}		
        			
        			t[0].setValue(pickedXDouble);
                    t[0].setConfLimit(0);
        			success=true;
        		}
        		
        		// Weighted averaging runs after highest-peak picking and overwrites t[0]. The else
        		// that follows makes the per-layer and summed-constraint branches run only when
        		// averaging is off.
        		if (useWeightedAverage){
        			double constrainMax = t[0].getConstraintMax();
        			double constraintMin=Math.max(t[0].getConstraintMin(),0);
        			
        			//iterate
        			double pickedX;
        			double weightedAverage=0;
        			double normalisationFactor=0;
        			int[] peakIndices=model.getAllMaxIndices();
        			if ((peakIndices!=null)&&peakIndices.length>0){
        			    for (int i =0; i<peakIndices.length; i++){
        			    	pickedX = Thickness.convertUnits(model.getXValueAt(peakIndices[i]),
			    					model.getUnit(), Thickness.ANGSTROM);
        			    	
        			    	//compare  with the constraints
        			    	if ((pickedX>=constraintMin) && (pickedX<=constrainMax)){
        			    		
        			    		double pickedY=model.getYValueAt(peakIndices[i]).doubleValue();
        			    		// Heights are summed before interpolation. If every peak in range
        			    		// has zero height, the division is skipped and the result stays 0.
        			    		normalisationFactor+=pickedY;
        	    				if (interpolationMode==2){
        	    					 double interpolatedX =fitGaussianPeak(model,pickedX,peakIndices[i]);
        	    					 if (interpolatedX!=0){
        	    						 pickedX=interpolatedX;
        	    					 }
        	    				} else if (interpolationMode==1){
        	    					//try interpolation
        	    					double interpolatedX =interpolateGaussianPeak(model,pickedX,peakIndices[i]);
        	    					if (interpolatedX!=0){
        	    						 pickedX=interpolatedX;
        	    					 }
        	    				}		
        			    	    // Each in-range peak adds position times height. For example,
        			    	    // peaks at 100 and 200 with heights 1 and 3 give (100+600)/4 =
        			    	    // 175.
        			    	    weightedAverage+=(pickedX*pickedY);
        			    	}	        			    	
           			    } 
        			    if (normalisationFactor!=0){
        			    	weightedAverage/=normalisationFactor;
        			    }
        			}
        			t[0].setValue(weightedAverage);
                    t[0].setConfLimit(0);
        			success=true;
       				
        		} else
        		if (useSumConstraint==false) {
        			// This is the largest upper constraint among all calculated thicknesses, used
        			// only as the first layer's upper bound in differential mode.
        			double constraintMax=0;  //use max constraint outside loop
        			for (int i =0; i<t.length; i++){
        				double cons = t[i].getConstraintMax();
        			    if (cons>constraintMax) {
        			    	constraintMax =cons;
        			    }
        			}
        			for (int i =0; i<t.length; i++){
        			    double constrainMax = t[i].getConstraintMax();
            			double constraintMin=Math.max(t[i].getConstraintMin(),0);
            			int[]  pickedIndex =new int[1];	
            			pickedIndex[0]=-1;
            			double pickedXDouble=0;
            			// In differential mode, distinct target bounds replace the constraints.
            			// Without them, layers after the first have their own bounds offset by
            			// the previous layer's value, and the first layer searches up to the largest
            			// maximum of all layers.
            			if (isDifferential()){
            				double varXMin=t[i].getTargetConstraintMin();
            				double varXMax=t[i].getTargetConstraintMax();
            				if (varXMin!=varXMax){
            					constraintMin=varXMin;
            					constrainMax=varXMax;
            				} else if (i>0) {
            					//use constraint max and min to define the  positions 
            					constrainMax+=t[i-1].getValue();
            					constraintMin+=t[i-1].getValue();
            				} else {
            					constrainMax=constraintMax;
            				}
            			}
            			pickedXDouble= findPeakInRange(model, constraintMin, constrainMax,pickedIndex);
            			//Additional fitting algorithms for peak length calculation
        				if (interpolationMode==2&&pickedXDouble!=0){
        					 double interpolatedX =fitGaussianPeak(model,pickedXDouble,pickedIndex[0]);
        					 if (interpolatedX!=0){
        						 pickedXDouble=interpolatedX;
        					 }
        				} else if (interpolationMode==1&&pickedXDouble!=0){
        					//try interpolation
        					double interpolatedX =interpolateGaussianPeak(model,pickedXDouble,pickedIndex[0]);
        					if (interpolatedX!=0){
        						 pickedXDouble=interpolatedX;
        					 }
        				}				
        			   
                       xFittedPositions=ArrayUtils.add(xFittedPositions,pickedXDouble);
                       //Find nearest maximum that won't repeat an assigned value or, in differential mode, come too close to the previous one
                       // apply new iteration  if  the  direct method failed
                        if (i>0){
                         int trial=0;
                         // The retry runs while the value repeats an earlier layer's value. From
                         // the second trial on, in differential mode, it also runs while the value
                         // sits closer to the previous layer than this layer's minimum constraint.
                         // At most t.length trials are made.
                         while (isValueAssigned(t, i, pickedXDouble)||
                        		(trial>0&&isDifferential()&&
                        		(Math.abs(t[i-1].getValue()-pickedXDouble)<t[i].getConstraintMin()))){
                        	// A null peak list, an exhausted trial count or an interrupted thread
                        	// stops the search, and the last candidate is kept.
                        	if ( indexArray ==null || trial>=t.length||  Thread.currentThread().isInterrupted()) {
                        		break;
                        	}
                        	pickedXDouble=getNextMaximum(model, constraintMin, constrainMax,pickedXDouble, pickedIndex);
                        	// The raw position is recorded before interpolation, so the refractive
                        	// index scaling below starts from the uninterpolated peak.
                        	xFittedPositions[xFittedPositions.length-1]=pickedXDouble;
                        	if (interpolationMode==2){
            					 double interpolatedX =fitGaussianPeak(model,pickedXDouble,pickedIndex[0]);
            					 if (interpolatedX!=0){
            						 pickedXDouble=interpolatedX;
            					 }
            				} else if (interpolationMode==1){
            					//try interpolation
            					double interpolatedX =interpolateGaussianPeak(model,pickedXDouble,pickedIndex[0]);
            					if (interpolatedX!=0){
            						 pickedXDouble=interpolatedX;
            					 }
            				}
                        	trial++;
                        }
                       }
                       t[i].setValue(pickedXDouble);
                       t[i].setConfLimit(0);
        			   success=true;
        		    }
        			//Scaling by refractive indices of the materials
        		    if (!isDifferential()||t.length<2){
        			  for (int i=0; i<t.length;i++){
        				 // Zero entries mean no peak was found. They are left alone so that
        				 // unassigned layers stay at zero.
        				 if (xFittedPositions[i]!=0){
        				    int[] layerIndices=getCalculatedLayerIndices();
        				    xFittedPositions[i]=scaleByRefractiveIndex(xFittedPositions[i], layerIndices,i);
            				t[i].setValue(xFittedPositions[i]);
                            t[i].setConfLimit(0);
        				 }
        			  }
        			  
        		    }
        			    
        			} else {
        				//Sum thickness constraint  explorer
        				//searches consecutive peaks in the interval of the summed constraints
        				double constraintMax=0; // use max constraint  outside loop
        				double constraintMin=0;
        				// Upper constraints are summed, while the lower bound is the largest
        				// single minimum, so the search covers the whole combined stack.
        				for (int i=0; i<t.length; i++){
        					constraintMax+=t[i].getConstraintMax();
        					//largest of the minimum constraints
        					double minval = t[i].getConstraintMin();
        					if (minval>constraintMin) {
        						constraintMin=minval;
        					}
        				}
        				double peakX = 0;
        				int[]  index = new int[1];
        				index[0]=-1;
        				//Iterate through peak maxima finding appropriate constrained value
            			for (int i =0; i<t.length; i++){
            				if (i==0) {//ontain first peak satisfying the constraint
        						peakX = findPeakInRange(model, constraintMin, constraintMax,index);
            					//Additional fitting algorithms for peak length calculation
        				        if ( interpolationMode==2 ){
        				        	double interPolatedX= fitGaussianPeak(model, peakX, index[0]);
        				        	if (interPolatedX!=0){
                                        peakX=interPolatedX;
        				        	}
        				        } else if (interpolationMode==1){
                 					//try interpolation
                 					double interpolatedX =interpolateGaussianPeak(model,peakX,index[0]);
                 					if (interpolatedX!=0){
                 						 peakX=interpolatedX;
                 					 }
        				        }

        					} else if (i>0) {
        						//pick next  peak above the previous one
        						peakX = getNextMaximum(model, peakX, constraintMax, peakX, index);
               					//try interpolation for the next  maximum
        						if ( interpolationMode==2 ){
        				        	double interPolatedX= fitGaussianPeak(model, peakX, index[0]);
        				        	if (interPolatedX!=0){
                                        peakX=interPolatedX;
        				        	}
        				        }else if (interpolationMode==1){
                 					//try interpolation
                 					double interpolatedX =interpolateGaussianPeak(model,peakX,index[0]);
                 					if (interpolatedX!=0){
                 						 peakX=interpolatedX;
                 					 }
        				        }

        					}
        					// Each peak is scaled by the index ratio to the reference layer, and
        					// scaling is skipped when either average index is 0.
        					double scaledX=scaleByRefractiveIndex(peakX,getCalculatedLayerIndices(),i);
            			    t[i].setValue(scaledX);
       					    t[i].setConfLimit(0);
       					    success=true;
            			}
        			}
        		
        		   if (success) {
        			   //correct the  remaining parameters in differential mode
        	           Parameter t1=null;;
        	           Parameter t2=null;;
        	           Object[] objects =model.getProcessObjectInfo();
        	           try {
        	        	   // This correction runs only when the model reports differential mode in
        	        	   // slot 3 and at least two thicknesses are calculated. A non-Boolean
        	        	   // value in slot 3 lands in the catch below and leaves the assigned
        	        	   // values as they are.
        	        	   if (objects!=null&&objects.length>3&&t.length>1){
	        	        	   boolean isDifferential=(Boolean)objects[3];	
	        	        	   if (isDifferential){
	           	                   if (t.length == 2 ){
	           	                	   //two layer wrapping
	           	                	   t1=t[0];
	           	                	   t2=t[1];
	           	                	   if (t1.getValue()!=0&&t2.getValue()!=0){
	           	                		   //if out of bounds the value is set to 0
	           	                		   double constraintMin1=Math.max(t1.getConstraintMin(),0);
	           	                		   double constrainMax1 = t1.getConstraintMax();
	           	                		   double constraintMin2=Math.max(t2.getConstraintMin(),0);
	           	                		   double constrainMax2 = t2.getConstraintMax();
	           	                		   
	           	                		   Material refMat = filmStack.getLayerByParameterName(t1.getName()).getMaterial();
	           	                		   double r1 = refMat.getAverageRI();
	           	                		   Material mat2 = filmStack.getLayerByParameterName(t2.getName()).getMaterial();
	           	                		   double r2 = mat2.getAverageRI();
	           	                		   double refR = r2;

	           	                		   // refR follows the reference chosen by
	           	                		   // getMaterialWithCalcLayerT. That index stays 0 unless
	           	                		   // that method set it on this instance.
	           	                		   if (this.referenceLayerIndex==0){
	           	                			   refR=r1;
	           	                		   }
	           	                		   
	           	                		   //always subtract thinner  layer from  thicker
	           	                		   if (t1.getValue() > t2.getValue()){
	           	                			   if (constrainMax1>constrainMax2) {
	           	                				   double physicalThickness = t1.getValue();
	           	                				   double s = t1.getValue()-refR*t2.getValue()/r1;
	           	                				   if (isWithinConstraints(t1, s)){
	           	                					   t1.setValue(s);
	           	                				   } else {
	           	                					   t1.setValue(0.0);
	           	                				   }
	           	                				   // A nonzero t1 means the subtraction held, so only
	           	                				   // t2 is rescaled. When t1 is zero, t2's value is
	           	                				   // tried as t1 instead, and t2 then becomes the rest
	           	                				   // of the original t1.
	           	                				   if (t1.getValue()!=0){
	           	                					   //recalculation of the parameter 2  in reference    thickness units
	           	                					   s = refR*t2.getValue()/r2;
	           	                					   if (isWithinConstraints(t2, s)){
	           	                						   t2.setValue(s);
	           	                					   }
	           	                				   } else {
	           	                					   s = t2.getValue();
	           	                					   if (isWithinConstraints(t1, s)){
	           	                						   t1.setValue(s);
	           	                					   } else {
	           	                						   t1.setValue(0.0);
	           	                					   }
	           	                					   if (t1.getValue()!=0){
	           	                						   s = refR*(physicalThickness-t1.getValue())/r2;
	           	                						   if (isWithinConstraints(t2, s)){
	           	                							   t2.setValue(s);
	           	                						   }
	           	                					   }
	           	                				   }
	           	                			   } else {
	           	                				   double physicalThickness = t1.getValue();
	           	                				   double r=refR*t2.getValue()/r1;
	           	                				   if (isWithinConstraints(t2, r)){
	           	                					   t2.setValue(r);
	           	                				   }
	           	                				   double s = physicalThickness-r;
	           	                				   if (isWithinConstraints(t1, s)){
	           	                					   t1.setValue(s);
	           	                				   }
	           	                			   }
	           	                		   } else if (constrainMax2>constrainMax1) {
	           	                			   double physicalThickness = t2.getValue();
	           	                			   double r=refR*t1.getValue()/r1;
	           	                			   if (isWithinConstraints(t2, r)){
	           	                				   t2.setValue(r);
	           	                			   } else {
	           	                				   t2.setValue(0.0);
	           	                			   }
	           	                			   double s = physicalThickness-r;
	           	                			   if (isWithinConstraints(t1, s)){
	           	                				   t1.setValue(s);
	           	                			   } else {
	           	                				   t1.setValue(0.0);
	           	                			   }
	           	                		   } else {
	           	                			   double s = t1.getValue();
	           	                			   if (!isWithinConstraints(t1, s)){
	           	                				   t1.setValue(0.0);
	           	                			   }
	           	                			   double r=refR*(t2.getValue()-s)/r2;
	           	                			   if (isWithinConstraints(t2, r)){
	           	                				   t2.setValue(r);
	           	                			   } else {
	           	                				   // In differential mode with exactly two equal upper
	           	                				   // constraints, t2 is recomputed from the difference
	           	                				   // t2 - t1 scaled by refR/r2, and a result outside
	           	                				   // t2's bounds zeroes it.
	           	                				   t2.setValue(0.0);
	           	                			   }
	           	                		   }
	           	                	   }
	           	                   } else if (t.length == 3) {
	           	                	   //search the whole range for the peak with the largest position
	           	                	   int[] totalIndex = new int[1];
	           	                	   totalIndex[0]=-1;
	           	                	   // This switches to largest-position picking for this
	           	                	   // search only.
	           	                	   boolean configuredHighestPeak=useHighestPeak;
	           	                	   useHighestPeak=true;
	           	                	   // The fixed bounds cover the whole spectrum, so the peak
	           	                	   // with the largest position is treated as the total stack
	           	                	   // thickness.
	           	                	   double totalX;
	           	                	   try {
	           	                		   totalX = findPeakInRange(model, 0.0, 5E06, totalIndex);
	           	                	   } finally {
	           	                		   useHighestPeak=configuredHighestPeak;
	           	                	   }
	           	                	   if (interpolationMode==2&&totalX!=0){
	           	                		   // Unlike every other call site, a zero from the fit
	           	                		   // here replaces totalX. The guard that follows then
	           	                		   // skips the third layer.
	           	                		   totalX=fitGaussianPeak(model,totalX,totalIndex[0]);
	           	                	   } else if (interpolationMode==1&&totalX!=0){
	           	                		   double interpolatedX =interpolateGaussianPeak(model,totalX,totalIndex[0]);
	           	                		   if (interpolatedX!=0){
	           	                			   totalX=interpolatedX;
	           	                		   }
	           	                	   }
	           	                	   if (totalX!=0){
	           	                		   //thickness left for the third layer
	           	                		   double remainder = totalX-(t[1].getValue()+t[0].getValue());
	           	                		   // The remainder goes to the third layer only when it
	           	                		   // lies strictly inside that layer's bounds. Otherwise
	           	                		   // t[2] keeps the peak assigned earlier.
	           	                		   if (remainder>0&&remainder>t[2].getConstraintMin()&&remainder<t[2].getConstraintMax()){
	           	                			   t[2].setValue(remainder);
	           	                		   }
	           	                	   }
	           	                   }
	        	        	   }
        	        	   }
        	           } catch (Exception ex) {
        	        	   logger.error("Problem with diffential thickness assignment", ex);
        	           }
        		   }
        	}
        }
    	return success;
	}
    

}
