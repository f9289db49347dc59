/*
 * Turns SpecDefinition, ResultsConditions and CalcConditions objects into JDOM elements for a
 * recipe and writes them into a pse XML file through ParseXMLUtility. createSpecDefinition and
 * createResultConditions each store a fresh section element in a field, then let an inner writer
 * class append children to that same field, so a section must be created before its writer runs.
 * createCalcConditions fills its section directly. saveXML either starts an empty document holding
 * one recipe, or reloads the existing file, asks the user which existing section or recipe to
 * replace, and saves. recipeName prefixes every generated section name.
 */
package lordano.pse;

import cern.jet.random.AbstractDistribution;
import cern.jet.random.BreitWigner;
import cern.jet.random.Normal;
import cern.jet.random.Uniform;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Math.Variable;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ExcpConfigIOError;
import lordano.utils.parse.ParseXMLUtility;

/**
 * Builds the recipe sections (spectra definition, parameter conditions
 * and calculation conditions) of the pse XML file
 */
public class PseXMLBuilder {
	/**
	 * Last section elements built by the create methods. The inner writers and
	 * saveSpecDefinitionTest read them, so each is valid only after its create method has run, and
	 * the next call replaces it.
	 */
	private Element specDefinitionElement;
	private Element resultConditionsElement;
	private Element calcConditionsElement;
	private String recipeName;
	/**
	 * Set by the two-argument constructor or by setParser. The no-argument constructor leaves it
	 * null, so setParser must be called before saveXML.
	 */
	private ParseXMLUtility xmlParser;
	// if true, then default blank file
    // will be used to write parameter conditions
	private boolean freshFile;
	
	public PseXMLBuilder(String filepath, String fileName) {
		xmlParser = new ParseXMLUtility(filepath);
		recipeName = fileName;
		freshFile = false; //default it assumed you read the pse_template and 
		//then save the conditions into recipe nodes
	}
	
	public PseXMLBuilder() {
		// create a new document
		// will need freshFile set true
		freshFile = false;
		recipeName="";
	}

	public void setFreshFile(boolean b) {
		freshFile = b;
	}

	public void setRecipeName(String rn) {
		recipeName = rn;
	}
	
	/**
	 * Builds a full recipe node whose children are name, spec_definition, parameters_conditions
	 * and calculation_conditions, in that order. Returns null if createSpecDefinition returns null
	 * because no spectra are defined.
	 */
	public Element createRecipe(SpecDefinition specDefinition, 
            					ResultsConditions resultsConditions,
            					String filmstack,
            					CalcConditions calcConditions) {
		Element recipeRootElement = new Element("recipe");
	      recipeRootElement.addContent(new Element("name").setText(recipeName));
	      // The spec section is built first, so a missing spectra set aborts before the other
	      // sections are created. createSpecDefinition has already shown the error dialog by then.
	      Element specElement = createSpecDefinition(specDefinition);
	      if (specElement == null) {
	    	  return null;
	      }
	      recipeRootElement.addContent(specElement);
	      recipeRootElement.addContent(createResultConditions(resultsConditions,
	    		  										  filmstack));
	      recipeRootElement.addContent(createCalcConditions( calcConditions));	      
	      return recipeRootElement;
	}
	
	public void setParser(ParseXMLUtility aParser) {
		xmlParser = aParser;
	}
	
	public void saveXML(int type, 
	   					SpecDefinition specDefinition,
	    				ResultsConditions resultConditions,
	    				String filmstack,
	    				CalcConditions calcConditions) {	
		Element aVal = null;
		// In fresh mode no user choice is made: the document is rebuilt from scratch with a single
		// recipe under pse_recipes. A null recipe returns before anything is saved.
		if (freshFile) {
			// create a new document...
			// straightforward
			xmlParser.createEmptyDoc("pse_configuration", "comment");
			//now add an element to <pse_recipes> for this new recipe.
			Element recipe = createRecipe(specDefinition, resultConditions, filmstack, calcConditions);
			if (recipe == null) {
				return;
			}
			aVal = new Element("pse_recipes");
			aVal.addContent(recipe);
			xmlParser.addElement(null,aVal);
		} // end (freshFile)
		else {  
			// Two dialog lines for the selection prompt. The recipe case replaces them, so that
			// Cancel means adding a recipe rather than aborting.
			String[] musEl = new String[2];
			musEl[0] = "<html>Please select the <b> element </b></html>";
			musEl[1] = "<html>You would like to <<b>overwrite</b></html>";
			// refresh the doc
			xmlParser.refreshProp(null);
			Element recipeRootElement = xmlParser.getContentElement("pse_recipes");
			// Each loop below reads the name of one section per recipe, so every recipe must carry
			// that section with a name child, or getChild returns null and the loop throws.
			// choices keeps the document order of the recipes.
			List recipes=recipeRootElement.getChildren("recipe");
			String[] choices= new String[recipes.size()];
			int ii = 0;
			// type selects what is saved: 1 spec definition, 2 parameter conditions, 3 calculation
			// conditions, 4 whole recipe. Any other value leaves aVal null and choices filled with
			// nulls.
			switch (type) {
			case 1: //Spec definition
		        ii = 0;
				for (Iterator i= recipes.iterator(); i.hasNext(); ) {
					Element tempEl = (Element)i.next();
					tempEl = tempEl.getChild("spec_definition");
					choices[ii] = tempEl.getChild("name").getText();
					ii++;
				}
				aVal = createSpecDefinition(specDefinition);
				if (aVal == null) {
					return;
				}
				break;
			case 2: //Parameter Conditions
		        ii = 0;
				for (Iterator i=recipes.iterator(); i.hasNext(); ) {
					Element tempEl = (Element)i.next();
					tempEl = tempEl.getChild("parameters_conditions");
					choices[ii] =  tempEl.getChild("name").getText();
					ii++;
				}
				aVal = createResultConditions(resultConditions, filmstack);
				break;
			case 3: //Calculation Conditions
		        ii = 0;
				for (Iterator i=recipes.iterator(); i.hasNext(); ) {
					Element tempEl = (Element)i.next();
					tempEl = tempEl.getChild("calculation_conditions");
		        	choices[ii] =  tempEl.getChild("name").getText();
					ii++;
				}
				aVal = createCalcConditions( calcConditions);
			break;
			case 4: //Recipe
		        ii = 0;
				for (Iterator i=recipes.iterator(); i.hasNext(); ) {
					Element tempEl = (Element)i.next();
					choices[ii] =  tempEl.getChild("name").getText();
					ii++;
				}	
				aVal = createRecipe(specDefinition, resultConditions, filmstack, calcConditions);
				if (aVal == null) {
					return;
				}
				musEl[0] = "<html>Please select the <b> element to overwite</b></html>";
				musEl[1] = "<html>Or select <b>Cancel</b> to <b>add a recipe</b></html>";
				break;
			default:
			}
			// choices[0] is used as the default selection when the file holds any recipe.
			String child = Handler.instance().popInputSelectDialog
				(musEl,
						"Saving Recipe", choices, choices.length > 0 ? choices[0] : null);
			// Cancel on a whole recipe appends it as a new recipe. Cancel on a single section
			// returns before saving, so the file on disk stays as it was.
			if ((child == null) && (type == 4))  {
				recipeRootElement.addContent(aVal);
			} else if (child == null) {
				return;
			} else {//the user has made his intentions be clear - replace element
					  //with the new Element	
				    aVal.getChild("name").setText(child);
					// For a section, the recipe whose section of the same tag carries the chosen
					// name is found, and that section is replaced by the new element.
					if (type != 4) {
						// tag is spec_definition, parameters_conditions or calculation_conditions.
						// Only the first recipe whose section name matches is changed, and the new
						// section goes to the end of that recipe's children, not to the old
						// position.
						String tag = aVal.getName();
						for (Iterator i=recipes.iterator(); i.hasNext(); ) {
							Element tempEl = (Element)i.next();
							Element section = tempEl.getChild(tag);
							if (section != null && section.getChild("name").getText().equals(child)) {
								tempEl.removeContent(section);
								tempEl.addContent(aVal);
								break;
							}
						}
					}
					else {
						// For a whole recipe the name is taken as the recipe name. The
						// matching recipe is removed and the new element is appended at the end of
						// pse_recipes.
						recipeRootElement = xmlParser.getContentElement("pse_recipes");
				          xmlParser.removeNamedElement(recipeRootElement,
				        		  "recipe","name",child);
				          recipeRootElement.addContent(aVal);	
					} 
			}
		
		}
		try {
			// Every path that reaches here has changed the in-memory document. A save failure
			// shows the exception info in an error dialog and skips the success message.
			xmlParser.saveProperties(null);
		} catch (ExcpConfigIOError e) {
			String message[] = new String[3];
			message[0] = "Saving data FAILED for following reason:";
			message[1] = e.getInfo();
			Handler.instance().popMessage(message,"Saving FAILED","error");  
			return;
		}
		String message[] = new String[1];
		message[0] = "Results Saved Successfully";
		Handler.instance().popFadeWindow(message);  
	}  
	
	/**
	 * Returns null after an error dialog when aSpecDefinition has no spectra. Otherwise the name
	 * is recipeName plus _spec_definition; for example, R1 gives R1_spec_definition.
	 */
	public Element createSpecDefinition(SpecDefinition aSpecDefinition) {

		if (aSpecDefinition.isEmpty()) {
			String object[] = new String[3];
			object[0] = "NO spectra are found";
			object[1] = "After you define and add spectra";
			object[2] = "Please try again";
			Handler.instance().popMessage(object, "No Spectra defined", "error");
			return null;
		}
		// The field must be assigned before the writer runs, because SpecDefinitionWriter.write
		// appends spec children to specDefinitionElement itself.
		specDefinitionElement = new Element("spec_definition");
		
	    specDefinitionElement.addContent(new Element("name").setText(String.valueOf(recipeName + "_spec_definition")));
	    
	    SpecDefinitionWriter specWriter = new SpecDefinitionWriter(aSpecDefinition);
	    // write returns that same field, so its result is not kept here.
	    specWriter.write();
	    
		return specDefinitionElement;
	}
	
	/**
	 * Builds parameters_conditions with the name and filmstack first. ResultConditionsWriter then
	 * appends variables, flags and parameters to the same field.
	 */
	public Element createResultConditions(ResultsConditions aResultsConditions, String filmstack) {
		  resultConditionsElement = new Element("parameters_conditions");
	      resultConditionsElement.
	      addContent(new Element("name").setText(String.valueOf(recipeName + "_parameters_conditions")));

	      resultConditionsElement.addContent(new Element("filmstack").setText(filmstack));
	      
	      ResultConditionsWriter resultCondWriter= new ResultConditionsWriter(aResultsConditions);
	      resultCondWriter.write();
		  return resultConditionsElement;
	}
	
	/**
	 * Writes name, trials, estimate_type and confidence_level, in that order.
	 */
	public Element createCalcConditions(CalcConditions aCalcConditions) {
		calcConditionsElement = new Element("calculation_conditions");
	    calcConditionsElement.
	    addContent(new Element("name").setText(String.valueOf(recipeName + "_calculation_conditions")));
	    calcConditionsElement.
	    addContent(new Element("trials").setText(String.valueOf(aCalcConditions.getTrials())));
	    // The estimate type becomes a label index by dividing by ten and subtracting one: 10 gives
	    // EstTypeLabel[0] and 20 gives EstTypeLabel[1]. Values from 0 to 9 give index -1 and
	    // throw.
	    calcConditionsElement.
	    addContent(new Element("estimate_type").setText
	    		(CalcConditions.EstTypeLabel[aCalcConditions.getEstimateType()/10 -1]));
	    calcConditionsElement.
	    addContent(new Element("confidence_level").setText(String.valueOf(aCalcConditions.getConfidenceIndex())));
	   
	    return calcConditionsElement;
	}
	
	
	/**
	 * Inner class, so that it can append straight to the builder's specDefinitionElement. write
	 * adds one spec element per name from getNamesSet, in that set's iteration order.
	 */
	final class SpecDefinitionWriter  {
		private SpecDefinition specDefinition;
		
		public SpecDefinitionWriter(SpecDefinition aSpecDefinition){
			specDefinition = aSpecDefinition;
		}
		
		public final Element write() {
			
			Set sp = specDefinition.getNamesSet();
		       Iterator it = sp.iterator();
		        while ( it.hasNext() ) {
		        		// add spec section
		        	specDefinitionElement.addContent(createSpec(specDefinition.getSpecSet((String) it.next())));
		        }
		        return specDefinitionElement;	
		}
		
		/**
		 * Each spec holds, in order: the swept variable, the fixed variable with a single value,
		 * one measurement per entry of getMeasList, and a noise_signature.
		 */
		private Element createSpec(final SpecDefinition.SpecSet aSpecSet) {
			Element specElement = new Element("spec");

			Variable varElement = aSpecSet.getVariable();
			specElement.addContent(createVariable("variable",varElement));
			Variable fixedVarElement = aSpecSet.getFixedVariable();
			Element fixedVar = new Element("fixed_variable");
			fixedVar.addContent(new Element("type").addContent(fixedVarElement.getName()));
			// Only the minimum is written for the fixed variable, as its single value.
			fixedVar.addContent(new Element("value").addContent(fixedVarElement.getMinSignValue()));
			fixedVar.addContent(new Element("unit").addContent(String.valueOf(fixedVarElement.getUnit())));
			specElement.addContent(fixedVar);
			
			int measList[] = aSpecSet.getMeasList();

			// i is passed along with the measurement code because getSDVector is indexed by
			// position in measList, not by the code.
			for (int i=0; i < measList.length; i++) {
				specElement.addContent(createMeasurement(aSpecSet, measList[i], i));
			}

			//noise_signature
			AbstractDistribution rng = aSpecSet.getDistribution();
			specElement.addContent(createNoiseSignature(rng));		
			return specElement;
			
		}
		
		/**
		 * Writes type, min, max, points and unit. min and max come from the sign-value getters,
		 * while points is read from the public numPoints field.
		 */
		private Element createVariable(String type, Variable varElement) {
			Element childVar = new Element(type);
			Element name = new Element("type");
			childVar.addContent(name.addContent(varElement.getName()));
			
			Element min =  new Element("min");
			min.addContent(varElement.getMinSignValue());
			childVar.addContent(min);
			
			Element max =  new Element("max");
			max.addContent(varElement.getMaxSignValue());
			childVar.addContent(max);
			
			Element numPoints = new Element("points");
			numPoints.addContent(String.valueOf(varElement.numPoints));
			childVar.addContent(numPoints);
			
			Element unit = new Element("unit");
			unit.addContent(String.valueOf(varElement.getUnit()));
			childVar.addContent(unit);
		
			return childVar;
		}
		
		/**
		 * Writes noise_type and any extra fields for the four distribution kinds it checks. Any
		 * other distribution leaves noise_signature empty.
		 */
		private Element createNoiseSignature(AbstractDistribution rng) {
			Element noiseElement = new Element("noise_signature");

			if (rng instanceof Normal) {
				noiseElement.addContent((new Element("noise_type")).setText("Normal"));
			} else if (rng instanceof Uniform) {
				noiseElement.addContent((new Element("noise_type")).setText("Uniform"));
			} else if (rng instanceof CorrelatedError) {
				noiseElement.addContent((new Element("noise_type")).setText("CorrelatedNoise"));
				// Correlated noise also keeps its random component name and correlation
				// coefficient.
				noiseElement.addContent((new Element("random_component")).setText((((CorrelatedError)rng).getRandomType())));
				noiseElement.addContent((new Element("correlation_coeff")).setText(String.valueOf(((CorrelatedError)rng).getCorrelation())));
			} else if (rng instanceof BreitWigner) {
				noiseElement.addContent((new Element("noise_type")).setText("Cauchy"));
				// The cut-off is taken from the distribution's string form. The first substring
				// drops everything up to the first comma; the second keeps what lies between the
				// next comma and the first closing parenthesis. A form with three comma-separated
				// arguments therefore yields the third.
				String temp = rng.toString();
				temp = temp.substring(temp.indexOf(",")+1);
				temp = temp.substring(temp.indexOf(",")+1, temp.indexOf(")"));
				noiseElement.addContent((new Element("cutof")).setText(temp));
			}
			return noiseElement;
		}

		
		/**
		 * measList is the measurement code that picks the ElliPt label; measNum is the position in
		 * getSDVector. The repeatability spectrum is stored as runs of equal values, each given as
		 * min, max and the run value.
		 */
		private Element createMeasurement( final SpecDefinition.SpecSet aSpecSet, int measList, int measNum) {
			Element tempEl;
			Element measurementElement = new Element("measurement");
			tempEl = new Element("type");		
			measurementElement.addContent(tempEl.addContent(ElliPt.Label[(measList)]));
			Repeatability repeat = aSpecSet.getSDVector()[measNum];
			double srepeat[] = repeat.getSpectralDependence();
			Variable varElement = aSpecSet.getVariable();
			
				// Example: srepeat {0.1, 0.1, 0.2, 0.2} over points v0..v3 starts with lastE 0.1.
				// At ee 2 the value changes, so run v0..v2 with 0.1 is closed and a new run opens
				// at v2 with 0.2. At ee 3, the last point, it closes as v2..v3 with 0.2.
				double lastE = srepeat[0];
				int size = srepeat.length;

				Element repeatElement = new Element("repeatability");
				repeatElement.addContent(new Element("min").addContent(varElement.getMinSignValue()));
				// A one-point spectrum gives a single range whose max equals its min. The early
				// return also skips value ranges and weights.
				if (size == 1) {
					repeatElement.addContent(new Element("max").addContent(varElement.getMinSignValue()));
					repeatElement.addContent(new Element("value").addContent(String.valueOf(lastE)));
					measurementElement.addContent(repeatElement);
					return measurementElement;
				}
				
				for (int ee = 1; ee < size; ee++) {
					// The last point always closes the open run, so the final repeatability
					// element is added even if the value never changed.
					if (ee == (size - 1) || srepeat[ee] != lastE ) {	
						tempEl = new Element("max");
						tempEl.addContent(UtilsLeo.trimDoubleToString(varElement.getValue(ee), varElement.getSignDigit()));
						repeatElement.addContent(tempEl);
						repeatElement.addContent(new Element("value").addContent(String.valueOf(lastE)));
						measurementElement.addContent(repeatElement);
						
						// A new run starts at the point where the value changed, so that point is
						// the max of one run and the min of the next.
						if (ee != size -1) {
							repeatElement = new Element("repeatability");
							tempEl = new Element("min");
							lastE = srepeat[ee];
							tempEl =tempEl.addContent(UtilsLeo.trimDoubleToString(varElement.getValue(ee), varElement.getSignDigit()));
							repeatElement.addContent(tempEl);
						}	
					}
				}
				
				// Value ranges and weights follow the repeatability elements, so a measurement
				// lists type, repeatability, value_dependent_error and weight children, in that
				// order.
				if (!repeat.getRangesArray().isEmpty()) {
					writeValueRanges(repeat, measurementElement);
				}
				
				writeWeights(repeat, measurementElement, varElement);
				
				return measurementElement;
		}
		
		/**
		 * Precondition: repeat must be a PolynomRepeatability, since it is cast to one. The range
		 * count comes from getNumRanges, while the mode is read from getRangesArray; both are
		 * indexed by rng.
		 */
		private static void writeValueRanges (Repeatability repeat, Element measurementElement) {
			//recall that a Repeatability with no value ranges has an empty value vector
			//and so we do not come in here at all
			int numValRange = ((PolynomRepeatability)repeat).getNumRanges();

			Element tempEl = null;
			for (int rng = 0; rng <numValRange; rng++) {
				
				Element valRangeElement = new Element("value_dependent_error");
			
				
				tempEl =  new Element("min");
		     	tempEl.addContent((repeat.getRangeString(rng, "min")));
		     	valRangeElement.addContent(tempEl);
				
					
		     	tempEl =  new Element("max");
		     	tempEl.addContent((repeat.getRangeString(rng, "max")));
		     	valRangeElement.addContent(tempEl);
		     	
		     	tempEl =  new Element("value");
		     	tempEl.addContent((repeat.getRangeString(rng, "coeff")));
		     	valRangeElement.addContent(tempEl);
		     	
		     	tempEl =  new Element("type");
		     	// The range's mode indexes Repeatability.label to give the type text.
		     	tempEl.addContent(Repeatability.label[((PolynomRepeatability.RepeatabilityRange)repeat.getRangesArray().get(rng)).mode]);
		     	valRangeElement.addContent(tempEl);
		     	
		     	measurementElement.addContent(valRangeElement);
		     	tempEl = null;
			}
		}
		
		/**
		 * Uses the same run grouping as the repeatability ranges, and each range is written with
		 * its run's weight. If numPoints is 1, nothing is added to the measurement.
		 */
		private static void writeWeights(Repeatability repeat, Element measurementElement, Variable varElement) {	
		     Element tempEl;
		     Element weightElement = new Element("weight");
			 
			 // Weights are read by point index up to numPoints, so getWeight must cover every
			 // point of the variable.
			 double lastVal = repeat.getWeight(0);	
			 weightElement.addContent(new Element("min").addContent(varElement.getMinSignValue()));
				for (int i = 1; i < varElement.numPoints; i++) {
					if (i == (varElement.numPoints - 1) ||lastVal != repeat.getWeight(i)) {
						tempEl = new Element("max");
						tempEl.addContent(UtilsLeo.trimDoubleToString(varElement.getValue(i), varElement.getSignDigit()));
						weightElement.addContent(tempEl);
						
						tempEl = new Element("value");
						tempEl.addContent(String.valueOf(lastVal));
						weightElement.addContent(tempEl);

						measurementElement.addContent(weightElement);
						
						if (i != varElement.numPoints - 1) { //in case we have more than one weight
							lastVal = repeat.getWeight(i);
							weightElement = new Element("weight");
							tempEl = new Element("min");
							tempEl.addContent(UtilsLeo.trimDoubleToString(varElement.getValue(i), varElement.getSignDigit()));
							weightElement.addContent(tempEl);
						}
					}
				}
		}
	}  //END SpecDefinitionWriter
	
	
	
	/**
	 * Inner class that appends to the builder's resultConditionsElement, which
	 * createResultConditions must have set. It adds one variable element per entry of
	 * getVariables, then the absolute, aggregate and parameter elements.
	 */
	final class ResultConditionsWriter  {
		private ResultsConditions resultsConditions;
		
		public ResultConditionsWriter(ResultsConditions aResultsConditions){
			resultsConditions = aResultsConditions;
		}
		
		public final Element write() {
			
			Element varElement=null;
			Variable varArray[] = resultsConditions.getVariables();
			for (int i=0; i < varArray.length; i++){
			      varElement = new Element("variable");
			      varElement.
			      addContent(new Element("name").setText(String.valueOf(varArray[i].getName())));
			      varElement.
			      addContent(new Element("min").setText(String.valueOf(varArray[i].getMinValue())));
			      varElement.
			      addContent(new Element("max").setText(String.valueOf(varArray[i].getMaxValue())));
			      varElement.
			      addContent(new Element("points").setText(String.valueOf(varArray[i].numPoints)));
			      varElement.
			      addContent(new Element("unit").setText(String.valueOf(varArray[i].getUnit())));

			      resultConditionsElement.addContent(varElement);
			      varElement = null;
			}
			resultConditionsElement.
		      addContent(new Element("absolute").setText(String.valueOf(resultsConditions.isAbsolute())));
			  // When aggregate is true, each calc parameter name is written twice: once here as
			  // aggregate_parameter with its aggregated names, and again as calc_parameter in
			  // writeCalcParameters.
			  if (resultsConditions.isAggregate()) {
				  resultConditionsElement.
			      addContent(new Element("aggregate").setText("true"));
				  writeAggregates();
			  } else {
				  resultConditionsElement.
			      addContent(new Element("aggregate").setText("false"));
			  }
			  writeCalcParameters();
			  
			  return resultConditionsElement;
		}
		
		private void writeAggregates() {
			Element calcParamElement=null;
			String aggNames;
			String calcPar;
			
			Set cp = resultsConditions.getCalcParamNames();
		      Iterator it = cp.iterator();
		      while ( it.hasNext() ) {
		    	  calcParamElement = new Element ("aggregate_parameter");
		    	  calcPar = (String) it.next();
		    	  calcParamElement.addContent (new Element("name").setText(calcPar));
		    	  calcParamElement.addContent(new Element("spec").setText(String.valueOf(resultsConditions.getConstraintValue(calcPar))));
					String[] aggNamesAy=resultsConditions.getAggregatedNames(calcPar);
					aggNames=joinNames(aggNamesAy);
					calcParamElement.addContent(new Element ("aggregated_names").setText(String.valueOf(aggNames)));
		    								
					// now add this element to the parameters_conditions element
					resultConditionsElement.addContent(calcParamElement);	    	 		  
		      }
		}
		
	    /**
	     * Joins with commas and no spaces: {a, b, c} gives a,b,c, and a single name gives itself.
	     */
	    private static String joinNames (String[] names) {
	    	StringBuffer nn = new StringBuffer();
	    	for (int i = 0; i < names.length; i++) {
	    		if (i != 0) nn.append(",");
	    	nn.append(names[i]);
	    	}
	    	return nn.toString();
	    }
		
		/**
		 * Writes one calc_parameter per name from getCalcParamNames, with its constraint value as
		 * spec. These come after any aggregate_parameter elements.
		 */
		private void writeCalcParameters() {
			Element calcParElement = null;
			Set cp = resultsConditions.getCalcParamNames();
		      Iterator it = cp.iterator();
		      while ( it.hasNext() ) {
		    	  calcParElement = new Element("calc_parameter");
		    	  String calcPar = (String) it.next();
		    	  calcParElement.addContent(new Element("name").setText(calcPar));
		    	  calcParElement.addContent(new Element("spec").setText(String.valueOf(resultsConditions.getConstraintValue(calcPar))));
		    	  resultConditionsElement.addContent(calcParElement);
		      }
		}
	} //END ResultConditionsWriter 
	
	
	/**
	 * Writes only the last built spec_definition as the content of a new document.
	 * createSpecDefinition must have returned non-null first, and xmlParser must be set.
	 */
	public void saveSpecDefinitionTest () {

		  xmlParser.createEmptyDoc("recipe", "comment");
		  xmlParser.addElement(null, specDefinitionElement);    		
	      xmlParser.saveProperties(null);
	  }

}
