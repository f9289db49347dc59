/*
 * Wraps one measurement recipe element and keeps direct references to its spec and mes_conditions
 * children. Those references are set either by setRecipe from an existing element or by
 * createDefaultRecipe, which builds a new recipe from spectrometer hardware and the default
 * conditions. After that, callers read and write single values through integer property codes.
 * getProperty parses element text into Double, Integer, Boolean or String and falls back to fixed
 * defaults. setProperty writes the text back, creating a few optional children when they are
 * missing. equals walks the spec and condition code lists and compares two parsers value by value.
 */
package lordano.io;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.MProbeSystemConfig;

/**
 * Wraps one measurement recipe element and its "spec" and "mes_conditions" children; property
 * codes are plain ints, and codes that are not handled throw LordaNoException.
 */
public class MesElementParser implements RecipeConstantsIF {
	
	/**
	 * The measurement element; spec and mesConditions below are cached references to its children,
	 * so replacing a child directly in the recipe tree leaves these fields pointing at the old
	 * element.
	 */
	private Element recipe;
	private Element spec;
	private Element mesConditions;
	
	/**
	 * getChild returns null for an absent child, so a recipe without spec or mes_conditions leaves
	 * that field null and later property calls on it throw NullPointerException.
	 */
	public void setRecipe(Element _recipe) {
		recipe=_recipe;
		spec=recipe.getChild("spec");
		mesConditions=recipe.getChild("mes_conditions");
	}
	
	/**
	 * Builds a complete measurement element from the spectrometer's range and pixel wavelengths;
	 * returns null if no default conditions are available, though spec is still replaced in that
	 * case.
	 */
	public Element createDefaultRecipe(SpectrometerHdw spectr, String paramName){
		recipe=null;
		String type=paramName;
		SpectrometerHdw hdw=spectr;
		
		// The field is replaced at once, so the previous spec is dropped even if building the
		// recipe later fails.
		spec=new Element("spec");
		// define spectrometer range and property in wavelength
		Element var=new Element("variable");
		var.addContent(new Element("type").setText("Wavelength"));
		
		double[] spectrRange= hdw.getSpectrometerRange();
		// apply config range
		double[] fullRange=MProbeSystemConfig.getInstance().getMatchingRange(spectrRange);
		double[] wl=hdw.getWavelengths();
		fullRange[0]=wl[MeasHelper.getWavelengthIndex(wl, fullRange[0])];
		fullRange[1]=wl[MeasHelper.getWavelengthIndex(wl, fullRange[1])];

		var.addContent(new Element("min")
									.setText(UtilsLeo.
											trimDoubleToString(fullRange[0], 
															 Wavelength.getSignDigit(Wavelength.NM))));
			var.addContent(new Element("max")
									.setText(UtilsLeo.
											trimDoubleToString(fullRange[1], 
															 Wavelength.getSignDigit(Wavelength.NM))));
		// choose number of points for full spectrometer range or
		// for configured matching range whichever is smaller
		// take in account that some spectrometer have pixel range cut off
		int spectrPoints=(int)(hdw.getProperty(7));
		int points=Handler.instance().
							getNumWavelengthPixels(fullRange[0], fullRange[1], wl);
		if (points > spectrPoints ) {
			// The cut is applied only when the pixel count is over the limit; otherwise the count
			// from the snapped range is used unchanged.
			points=spectrPoints-
						(int)(hdw.getProperty(8))+2;
			if(fullRange[1]-fullRange[0]<=spectrRange[1]-spectrRange[0])
				points=(int)(points*(fullRange[1]-fullRange[0])/(spectrRange[1]-spectrRange[0]));
		}
					
		var.addContent(new Element("points").setText(String.valueOf(points)));
		spec.addContent(var);
		// fixed variable
		Element fixedVar=new Element("fixed_variable");
		fixedVar.addContent(new Element("type").setText("Angle"));
		fixedVar.addContent(new Element("value").setText("0"));
		spec.addContent(fixedVar);
		spec.addContent(new Element("measurement_param").setText(type));
		
		// create mes conditions elements
		if(spec != null){
			// default mes conditions xml document
			mesConditions=RecipeCreatorHelper.getDefaultMesConditions();
			if (mesConditions != null){
				mesConditions=(Element)mesConditions.clone();
				// adjust default channel
				Element channel=mesConditions.getChild("channel");
				if(channel == null){
					channel=new Element("channel");
					mesConditions.addContent(channel);
				}
				// The channel is written into the recipe's own copy of the default conditions,
				// which keeps the recipe separate from them.
				channel.setText(String.valueOf(spectr.getChannel()));
				recipe= new Element("measurement");
				recipe.addContent(spec);
				// JDOM refuses to add an element that already has a parent; detach guarantees it
				// has none before it becomes the recipe's child.
				recipe.addContent(mesConditions.detach());
			}			
		}
		XMLOutputter outp = new XMLOutputter();
		System.out.println(outp.outputString(recipe));

		return recipe;
	}
	
	public Element getRecipe(){
		return recipe;
	}
	
	/**
	 * Unlike getProperty and setProperty, an unknown code returns null here instead of throwing;
	 * the variable case still requires spec to be non-null.
	 */
	public Element getElement(int optype){
		Element element=null;
		switch(optype){
			case SPEC_ELEMENT_INT: element = spec; break; // spec
			case SPEC_VARIABLE_ELEMENT_INT: // variable
				element = spec.getChild("variable"); 
				break;
			case MES_CONDITIONS_INT: // measurement conditions
				element = this.mesConditions;
				break;
			default:
		}
		return element;
	}
	
	/**
	 * Reads through getProperty, so a missing or non-numeric min or max shows as 200 or 800, and
	 * both ends are trimmed to the nanometre digit count, giving a string like [min-max].
	 */
	public String getRangeDisplay(){
		String display="";
		double min=((Double)getProperty(SPEC_VARIABLE_MIN_INT));
		double max=((Double)getProperty(SPEC_VARIABLE_MAX_INT));
		int digits=Wavelength.getSignDigit(Wavelength.NM);
		display=display+"["+UtilsLeo.trimDoubleToString(min, digits) 
				+ "-"+UtilsLeo.trimDoubleToString(max, digits)+"]";
		return display;
	}

	/**
	 * Most cases assume the target child already exists and throw NullPointerException otherwise.
	 * Only channel, max_integration_time and the signal_range children are created on demand. An
	 * unhandled code throws LordaNoException.
	 */
	public void setProperty(int property, String value){
		
		switch(property){
			case MEASUREMENT_PARAMETER_ELEMENT_INT: // measurement parameter
				spec.getChild("measurement_param").setText(value);
			    break;
			case SPEC_VARIABLE_TYPE_INT: // variable type
				spec.getChild("variable").getChild("type").setText(value);
				break;
			case SPEC_VARIABLE_MIN_INT: // min range
				spec.getChild("variable").getChild("min").setText(value);
				break;
			case SPEC_VARIABLE_MAX_INT: // max range
				spec.getChild("variable").getChild("max").setText(value);
				break;
			case SPEC_VARIABLE_PTS_INT: // number of points
				spec.getChild("variable").getChild("points").setText(value);
				break;
			case FIXED_VARIABLE_TYPE_INT: // fixed variable type
				spec.getChild("fixed_variable").getChild("type").setText(value);
				break;
			case FIXED_VARIABLE_VALUE_INT: // fixed variable value
				spec.getChild("fixed_variable").getChild("value").setText(value);
				break;
			case NAME_EXCLUDE_RANGE_INT: // exclude ranges
				// Existing exclude ranges are always removed first, so the value replaces them
				// entirely and a blank value simply clears them.
				spec.removeChildren("exclude_range");
				if(StringUtils.isNotBlank(value)){
					Element[] excRanges=MeasHelper.formatRangesToXML(value);
					if(excRanges!=null && excRanges.length>0){
						for (int i=0; i< excRanges.length; i++)
							spec.addContent(excRanges[i]);
					}
				}
				break; 
			case CALIBRATION_STRATEGY_INT: // calibration strategy
				mesConditions.getChild("calibration_strategy").setText(value);
				break;
			case CHANNEL_NUMBER_INT: // channel
				Element channel = mesConditions.getChild("channel");
				if(channel == null){
					channel=new Element("channel");
					mesConditions.addContent(channel);				
				}
				channel.setText(value);
				break;
			case INTEGRATION_TIME_INT: // integration time
				mesConditions.getChild("integration_time").setText(value);
				break;
			case IS_INTEGRATION_VARIABLE_INT: // variable integration
				mesConditions.getChild("variable_integration").setText(value);
				break;
			case MAX_INTEGRATION_TIME_INT: // max integration time
				Element mit=mesConditions.getChild("max_integration_time");
				if(mit==null){
					mit= new Element("max_integration_time");
					mesConditions.addContent(mit);
				}
				mit.setText(value);
				break;
			case NUMBER_INTERNAL_AVERAGES_INT: // number of averages
				mesConditions.getChild("number_averages").setText(value);
				break;
			case NUMBER_REPEAT_RECIPE_INT: // recipe repeat
				mesConditions.getChild("recipe_repeat").setText(value);
				break;
			case PIXEL_BINNING_INT: // pixel group
				mesConditions.getChild("pixel_group").setText(value);
				break;
			case BOXCAR_PIXEL_AVERAGE_INT: // boxcar pixel average
				mesConditions.getChild("boxcar_pixel_average").setText(value);
				break;
			case NUMBER_REPEAT_MES_INT: // repeat measurement
				mesConditions.getChild("repeat_measurement").setText(value);
				break;
			case MIN_SIGNAL_INT: // min signal
				Element signalRange=mesConditions.getChild("signal_range");
				if(signalRange==null){
					signalRange=new Element("signal_range");
					mesConditions.addContent(signalRange);
				}
				Element minLevel=signalRange.getChild("min_signal");
				if(minLevel==null){
					minLevel=new Element("min_signal");
					signalRange.addContent(minLevel);
				}
				minLevel.setText(value);
				break;
			case MAX_SIGNAL_INT: // max signal
				signalRange=mesConditions.getChild("signal_range");
				if(signalRange==null){
					signalRange=new Element("signal_range");
					mesConditions.addContent(signalRange);
				}
				Element maxLevel=signalRange.getChild("max_signal");
				if(maxLevel==null){
					maxLevel=new Element("max_signal");
					signalRange.addContent(maxLevel);
				}
				maxLevel.setText(value);
				break;
			default: 
					throw new LordaNoException("Problem setting recipe property",
							"Property type="+property+" value= "+value,
							"internal error");
		}
		
	}
	
	/**
	 * Returns null when the spec has no exclude_range children, because getProperty then yields
	 * null rather than an empty string.
	 */
	public double[][] getExcludeRanges(){
		double[][] ranges=null;
		Object excludeStr=getProperty(NAME_EXCLUDE_RANGE_INT);
		if(excludeStr!=null)
			ranges=MeasHelper.parseExcludeRanges((String)excludeStr);
		return ranges;
	}
	
	/**
	 * Return type depends on the code: min, max, fixed value, integration times and signal levels
	 * give Double; points, channel, averages, repeats and pixel settings give Integer; variable
	 * integration gives Boolean; the rest give String. Blank or unparsable text yields the fixed
	 * default instead of an error.
	 */
	public Object getProperty(int property){
		
		Object prop=null;
		switch(property){
		case MEASUREMENT_PARAMETER_ELEMENT_INT: prop=spec.getChildTextTrim("measurement_param"); break; // measurement parameter
		case SPEC_VARIABLE_TYPE_INT: prop=spec.getChild("variable").getChildTextTrim("type"); break; // variable type
		// The break written after the else runs in both branches, since the else covers only the
		// assignment, so this case does not fall into the next one.
		case SPEC_VARIABLE_MIN_INT: { // min range
						String minStr=spec.getChild("variable").getChildTextTrim("min");
						if(StringUtils.isNotBlank(minStr) && UtilsLeo.isDoubleString(minStr))
							prop=UtilsLeo.stringToDouble(minStr);
						else 
							prop=200.0; break;
					}
		case SPEC_VARIABLE_MAX_INT: { // max range
						String maxStr=spec.getChild("variable").getChildTextTrim("max");
						if(StringUtils.isNotBlank(maxStr) && UtilsLeo.isDoubleString(maxStr))
							prop=UtilsLeo.stringToDouble(maxStr);
						else 
							prop=800.0; break;
					}
		case SPEC_VARIABLE_PTS_INT: { // number of points
						String pointsString=spec.getChild("variable").getChildTextTrim("points");
						if(StringUtils.isNotBlank(pointsString) && UtilsLeo.isIntegerString(pointsString))
							prop=Integer.parseInt(pointsString);
						else 
							prop=100;
						break;
					}
		case FIXED_VARIABLE_TYPE_INT: // fixed variable type
						prop=spec.getChild("fixed_variable").getChildTextTrim("type"); break;
		case FIXED_VARIABLE_VALUE_INT: { // fixed variable value
					String valStr=spec.getChild("fixed_variable").getChildTextTrim("value");
					if(StringUtils.isNotBlank(valStr) && UtilsLeo.isDoubleString(valStr))
						prop=UtilsLeo.stringToDouble(valStr);
					else 
						prop=0.0;
					break;
				}  
		case NAME_EXCLUDE_RANGE_INT:{ // exclude ranges
								// JDOM returns an empty list rather than null when there are no
								// matches, so prop stays null in that case and callers must handle
								// a null result.
								List excRanges=spec.getChildren("exclude_range");
								if(excRanges!=null && !excRanges.isEmpty())
									prop=MeasHelper.formatRanges(excRanges);
							}
							break; 
		case CALIBRATION_STRATEGY_INT: // calibration strategy
								prop=mesConditions.getChildTextTrim("calibration_strategy");
							break;
		case CHANNEL_NUMBER_INT: { // channel
							Element channel=mesConditions.getChild("channel");
							// Starting from "0" makes a missing channel element read as channel 0,
							// the same as blank or non-integer text.
							String channelStr="0";
							if(channel!=null)
								channelStr=channel.getTextTrim();
							if(StringUtils.isNotBlank(channelStr) && UtilsLeo.isIntegerString(channelStr))
								prop=Integer.parseInt(channelStr);
							else 
								prop=0;
							break;
						}
		case INTEGRATION_TIME_INT: { // integration time
							String timeStr=mesConditions.getChildTextTrim("integration_time");
							if(StringUtils.isNotBlank(timeStr) && UtilsLeo.isDoubleString(timeStr))
								prop=UtilsLeo.stringToDouble(timeStr);
							else 
								prop=new Double(20);
							break;
						}
		case IS_INTEGRATION_VARIABLE_INT: { // variable integration
							String variableStr=mesConditions.getChildTextTrim("variable_integration");
							// Boolean.valueOf yields true only for "true" in any letter case; any
							// other non-blank text reads as false.
							if(StringUtils.isNotBlank(variableStr))
								prop=Boolean.valueOf(variableStr);
							else 
								prop=false;
							break;
						}
		case MAX_INTEGRATION_TIME_INT : { // max integration time
							Element mit=mesConditions.getChild("max_integration_time");
							// The 10000 default covers both a missing element and unparsable text,
							// matching the fallback below.
							String timeStr="10000";
							if(mit!=null)
								timeStr=mit.getTextTrim();
							if(StringUtils.isNotBlank(timeStr) && UtilsLeo.isDoubleString(timeStr))
								prop=UtilsLeo.stringToDouble(timeStr);
							else 
								prop=new Double(10000);
							break;
						}
		case NUMBER_INTERNAL_AVERAGES_INT: { // number of averages
						String avrStr=mesConditions.getChildTextTrim("number_averages");
						if(StringUtils.isNotBlank(avrStr) && UtilsLeo.isIntegerString(avrStr))
							prop=Integer.parseInt(avrStr);
						else 
							prop=1;
						break;
					}
		case NUMBER_REPEAT_RECIPE_INT: { // recipe repeat
							String repeatStr=mesConditions.getChildTextTrim("recipe_repeat");
							if(StringUtils.isNotBlank(repeatStr) && UtilsLeo.isIntegerString(repeatStr))
								prop=Integer.parseInt(repeatStr);
							else 
								prop=1;
							break;
						}
		case PIXEL_BINNING_INT: { // pixel group
								String pixGrpStr=mesConditions.getChildTextTrim("pixel_group");
								if(StringUtils.isNotBlank(pixGrpStr) && UtilsLeo.isIntegerString(pixGrpStr))
									prop=Integer.parseInt(pixGrpStr);
								else 
									prop=1;
								break;
							}
		case BOXCAR_PIXEL_AVERAGE_INT: { // boxcar pixel average
							String pixAvrStr=mesConditions.getChildTextTrim("boxcar_pixel_average");
							if(StringUtils.isNotBlank(pixAvrStr) && UtilsLeo.isIntegerString(pixAvrStr))
								prop=Integer.parseInt(pixAvrStr);
							else 
								prop=1;
							break;
						}
		case NUMBER_REPEAT_MES_INT: { // repeat measurement
							String repeatMesStr=mesConditions.getChildTextTrim("repeat_measurement");
							if(StringUtils.isNotBlank(repeatMesStr) && UtilsLeo.isIntegerString(repeatMesStr))
								prop=Integer.parseInt(repeatMesStr);
							else 
								prop=1;
							break;
						}		
		// Here the presence of the child element decides the branch, not whether its text is
		// numeric, unlike the other numeric cases.
		case MIN_SIGNAL_INT: { // min signal
				Element signalRange=mesConditions.getChild("signal_range");
				if(signalRange!=null && signalRange.getChild("min_signal")!=null )
					prop=UtilsLeo.stringToDouble(signalRange.getChildTextTrim("min_signal"));
				else
					prop=MesManagerGeneral.MIN_LEVEL*100.0;// default minimum level
				break;
			}
		case MAX_SIGNAL_INT: { // max signal
			Element signalRange=mesConditions.getChild("signal_range");
			if(signalRange!=null && signalRange.getChild("max_signal")!=null )
				prop=UtilsLeo.stringToDouble(signalRange.getChildTextTrim("max_signal"));
			else
				prop=MesManagerGeneral.MAX_LEVEL*100.0;// default maximum level
			break;
		}
		// Codes outside the handled set throw, so the property lists used by equals must contain
		// only handled codes.
		default:
			throw new LordaNoException("MesRecipe",
					"Parameter type: "+property, "is not supported - internal error");
		}
		
		return prop;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collections and equals(Object) calls do
	 * not use it. Spec values are compared first and conditions only if they all match; the first
	 * difference ends the loop.
	 */
	public boolean equals(MesElementParser par){
		boolean equal = true;
		// spec
		for(int i=0; i<specPropertiesInt.length; i++){
			Object prop1=getProperty(specPropertiesInt[i]);
			Object prop2=par.getProperty(specPropertiesInt[i]);
			switch (specPropertiesInt[i]){
			case SPEC_VARIABLE_MIN_INT: // min range
			case SPEC_VARIABLE_MAX_INT: // max range
							// The casts hold because getProperty always returns a Double for min
							// and max, falling back to 200 or 800. The wavelengths go through
							// Wavelength.compareWavelengths with 600.0 instead of exact equality.
							equal=(Wavelength.compareWavelengths(((Double)prop1).doubleValue(),
														 ((Double)prop2).doubleValue(), 
														 Wavelength.NM, 
														 600.0) == 0);
							break;	
			default:
						// Two nulls count as equal, for example when neither recipe has exclude
						// ranges. Otherwise values of different types, such as Integer and Double,
						// are never equal.
						equal=  ((prop1==null && prop2==null) ||
								 (prop1!=null && prop1.equals(prop2)));
			}
			if(!equal)
				break;
		}
		
		// compare conditions
		if(equal){
			// mes conditions
			for(int i=0; i<mesConditionsPropertiesInt.length; i++){
				Object prop1=getProperty(mesConditionsPropertiesInt[i]);
				Object prop2=par.getProperty(mesConditionsPropertiesInt[i]);
				// Same null-tolerant comparison as in the spec loop; conditions use defaults, so a
				// missing element equals an element that holds the default text.
				equal=  ((prop1==null && prop2==null) ||
						 (prop1!=null && prop1.equals(prop2)));
				if(!equal)
					break;
			}
		}
		return equal;
	}	
}
