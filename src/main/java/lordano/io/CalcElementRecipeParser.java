/*
 * Holds a calculation-conditions XML element and reads typed settings from it. A recipe is either
 * supplied with setRecipe or built by createDefaultRecipe from the application configuration; one
 * of them must be called before getProperty, which reads children of that element. The child names
 * written by createDefaultRecipe are the ones getProperty looks up, so a default recipe reads back
 * through the same switch.
 */
package lordano.io;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.ui.dialog.CalcOptionsPanel;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Parses and holds Element containing calculation set up info
 *
 *
 */
public class CalcElementRecipeParser implements RecipeConstantsIF{

	private Element recipe;
	
	public CalcElementRecipeParser() {
		super();
		Category.getInstance(CalcElementRecipeParser.class);
	}
	
	public void setRecipe(Element recipe){
		this.recipe = recipe;
	}
	
	/**
	 * Replaces any stored recipe with a new Calculation_Conditions element. Children are added
	 * only when the configured algorithm equals the second or third calculation option label; for
	 * any other value, or null, the element is returned empty and every getProperty call on it
	 * returns null.
	 */
	public Element createDefaultRecipe() {
		Element fftLevelElement, recipeKeyElement, calcAccuracyElement,
			calcThicknessElement;
		
		recipe = new Element("Calculation_Conditions");
		
		TFPropMgr tfPropMgr = TFPropMgr.instance();
		TFProperties configProps = tfPropMgr.getConfig(null);

		String calcOption = configProps.getProperty(TFProperties.CALC_ALGORITHM_TYPE,false).getValue();
		if(calcOption != null && (calcOption.equals(CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[1]) 
				|| calcOption.equals(CalcOptionsPanel.CALCULATION_OPTIONS_LABEL[2])))
		{
			// fft_level text is set as read, while the later values pass through String.valueOf,
			// so a null configuration value is stored as the text null, which reads back as false
			// for the Boolean settings.
			String fft_Level = configProps.getProperty(TFProperties.CALC_FFT_LEVEL,false).getValue();
			fftLevelElement = new Element("fft_level");
			fftLevelElement.setText(fft_Level);
			recipe.addContent(fftLevelElement);
			
			String fft_interface = configProps.getProperty(TFProperties.CALC_FFT_INTERFACE,false).getValue(); 
			recipeKeyElement = new Element("FFT_interface");
			recipeKeyElement.setText(String.valueOf(fft_interface));
			recipe.addContent(recipeKeyElement);
			
			String removeTrend = configProps.getProperty(TFProperties.CALC_PREPROCESS_TREND,false).getValue(); 
			recipeKeyElement = new Element("Calc_Preprocess_remove_trend");
			recipeKeyElement.setText(String.valueOf(removeTrend));
			recipe.addContent(recipeKeyElement);
			
			String calcAccuracy = configProps.getProperty(TFProperties.CALC_ACCURACY_VALUE,false).getValue(); 
			calcAccuracyElement = new Element("CALC_ACCURACY");
			calcAccuracyElement.setText(String.valueOf(calcAccuracy));
			recipe.addContent(calcAccuracyElement);
			
			String calcTotalThickness = configProps.getProperty(TFProperties.CALC_TOTAL_THICKNESS_ENABLE,false).getValue(); 
			calcThicknessElement = new Element("Calc_total_thickness");
			calcThicknessElement.setText(String.valueOf(calcTotalThickness));
			recipe.addContent(calcThicknessElement);
		}		
		
		return recipe;
	}
	
	// Get Properties..
	public Object getProperty(int param) {
		Object propertyObject = null;
		Element element;
		switch (param) {		
		// createDefaultRecipe writes no algorithm child, so this case only finds a value in a
		// recipe supplied through setRecipe.
		case ALGORITHM_INT:
			element = recipe.getChild("algorithm");
			if (element != null) {
				propertyObject =  element.getTextTrim();
			}
			break;
		case FFT_LEVEL_INT:
			element = recipe.getChild("fft_level");
			if (element != null) {
				propertyObject = new Double(element.getTextTrim());
			}
			break;
		case FFT_INTERFACE_INT:
			element = recipe.getChild("FFT_interface");
			if (element != null) {
				propertyObject = Boolean.valueOf(element.getTextTrim());
			}
			break;
		case REMOVE_TREND_INT:
			element = recipe.getChild("Calc_Preprocess_remove_trend");
			if (element != null) {
				propertyObject = Boolean.valueOf(element.getTextTrim());
			}
			break;
		case CALC_RESOLUTION_INT:
			element = recipe.getChild("CALC_ACCURACY");
			if (element != null) {
				propertyObject = new Integer(element.getTextTrim());
			}
			break;
		case TOTAL_THICKNESS_INT:
			element = recipe.getChild("Calc_total_thickness");
			if (element != null) {
				propertyObject = Boolean.valueOf(element.getTextTrim());
			}
			break;
		}		
		return propertyObject;
	}
}
