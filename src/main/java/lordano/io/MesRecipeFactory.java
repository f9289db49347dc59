package lordano.io;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Store.DbManager;
import lordano.ui.dialog.LoadDialog;
import lordano.ui.dialog.SpecDefinitionPanel;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;

/**
 * Utility class containing specific methods of MesRecipe creation
 *
 */
public class MesRecipeFactory {

	private static Category log = Category.getInstance(MesRecipeFactory.class.getName());

	/**
	 * Checks if measurement recipe is loaded. If no recipe is available the user
	 * can select to load a recipe or create a default one. The recipe is
	 * then checked for consistency:
	 *  - spectral range of the recipe is outside spectrometer range - recipe
	 *    definition can be corrected in the spec definition dialog
	 *  - calibration is required - a matching calibration recipe is created
	 * @return 0 if there is loaded and consistent measurement recipe;
	 *         1 if there is some problem or user has requested 
	 *           to cancel; 
	 *         2 if recipe is loaded but calibration required  
	 */
	public static int checkMeasurementRecipe(){
		
		// Result codes are 0 for ready, 1 for cancelled or failed, and 2 when calibration is
		// needed. The user is only asked to load or create a recipe when no recipe exists and none
		// can be created; the recipe is then checked in either case.
		int result = 0;
		Document doc = MesManagerGeneral.instance().getMeasurementRecipe();
		if (doc== null)
			doc=MesManagerGeneral.instance().createMeasurementRecipe();
		if (doc== null){ // cannot create default recipe
			String[] prompt = new String[]{
				"NO measurement recipe is selected - cannot measure",
				"Please select one of the following actions:",
				"'Load recipe' - to select and load recipe",
				"'Default Reflectance' - use default reflectance recipe",
				"'Default Transmittance' - use default transmittance recipe",
				"'Cancel' - aborts action"};
			String[] options = {"Load recipe",
							    "Default Reflectance",
							    "Default Transmittance",
							    "Cancel"};
			int choice = Handler.instance().popOptionDialog(
								prompt, "No Measurement recipe", 
								"warning", options, options[2]);
			// The dialog has four options, indexed 0 to 3; index 3 is Cancel.
			if(choice == 3 )// cancel
				result = 1;
			else{
				if (choice==0)
					doc=loadMesRecipeAction(null);
				else if (choice==1 || choice==2){
					// try to create default recipe
					try{
						String type = (choice==1)? ElliDerivConstants.R_LBL: 
								ElliDerivConstants.T_LBL;
						doc=MesManagerGeneral.instance().createDefaultMesRecipe(type);
					}
					catch(LordaNoException ex){
						log.error("Problem creating default recipe", ex);
						Handler.instance().popMessage(
								ex.getMessageDescription(), 
								"Default recipe problem", "error");
						result = 1;
					}
				}
				// user either tried to load recipe or create default
				if (doc==null)
					result=1;
			}
		}
			// consistency check of the recipe, present or new
			if (result == 0){
				// checkRecipeConsistent fills in this array, and it is shown as the body of the
				// correction dialog.
				String[] errors = new String[3];
				int errCode= MesManagerGeneral.instance().checkRecipeConsistent(doc, errors, null);
				if (errCode != 0){
					String[] options2 = new String[2];
					// mismatch with spectrometer - abort action 
					boolean abort=false;
					switch(errCode){
					case 1: // recipe out of spectrometer range
							options2[0] = "Fix recipe";
							options2[1] = "Cancel";
							break;
					case 2: // num wl pixels changed 
							options2[0] = "Calibrate Now";
							options2[1] = "Cancel";
							break;
					case 3: // both cases - calibrate after fix
							options2[0] = "Fix & Calibrate Now";
							options2[1] = "Cancel";
							break;
					case 4: // mismatch between spectrometer and recipe
						    abort=true;
							String[] mismatchPrompt = new String[]{
									"Mismatch between spectrometer and recipe",
									"Please check spectrometer channel configuration and recipe ranges",
									"You can select 'Clear recipe' and start measurement again to create",
									"To create a new recipe matching spectrometer configuration",
									"Measurement is aborted"};
							String[] opt = new String[2];
							opt[0] = "Clear recipe";
							opt[1] = "Close";
							int ch = Handler.instance().popOptionDialog(
											mismatchPrompt, "Spectrometer and recipe mismatch", 
											"error", opt, opt[0]);
							// Measurement is aborted with result 1, so the save at the end
							// does not run.
							result = 1;
							if(ch==0){
								// clear recipe and calibration
								MesManagerGeneral.instance().clearCalibrationAndRecipe();
								doc=null;
							}
							break;
					}
					
					if(!abort){ // continue to do fix
						int choice1 = Handler.instance().popOptionDialog(
								errors, "Need correction", "warning", options2, options2[0]);
						
						// Fix recipe:
						//  -do automatic fix of spectr range
						//  -prompt user for spectr definition
						if (choice1==1)// cancel
							result = choice1;
						else if(errCode==1) {// try  to fix recipe
							// Assumes the document root holds a "measurement" child that contains
							// "spec"; if not, the call fails with an NPE.
							Element spectrum = doc.getRootElement().getChild("measurement").
													getChild("spec");
							if(RecipeCreatorHelper.fixSpectrumRange(spectrum)){
								SpecDefinitionPanel spcPnl = new SpecDefinitionPanel();
								spcPnl.setProperties(spectrum);
								String[] options3 = new String[3];
								options3[0]="Update & Save";
								options3[1]="Update Only";
								options3[2]="Cancel";
								int choice2; boolean ok=false;
								// The loop repeats until the input validates or the user cancels.
								// After a valid edit, the whole check runs again recursively, and
								// its result replaces this one.
								while (result ==0 && !ok){
									choice2 = Handler.instance().popOptionDialog(
											spcPnl,	"Corrected spectrum recipe", 
											"info", options3, options3[0]);
									if (choice2 == 2) result=1; // cancel
									else{ 
										ok=spcPnl.validateInput();
										if(ok){ // spectrum range is valid
											   // need re- check and calibrate
											Element newSpec = spcPnl.getProperties();
											doc.getRootElement().getChild("measurement").
														removeChild("spec");
											doc.getRootElement().getChild("measurement").
														addContent(newSpec);
											result = checkMeasurementRecipe();
											
											if(choice2 ==0) {// save
												RecipeCreatorHelper.saveRecipe(doc, "Updated recipe");
											}
										}
									}
								}// while loop
							}// end if fix ok
							else {
								// error when fixing
								String[] error = new String[2];
								error[0]="Fixing recipe failed - there was a problem";
								error[1]="Please check log for details";
								Handler.instance().popMessage(error, 
										"Problem fixing recipe", "warning");
								result=1;
							}
						}// end if fix recipe
							
						else if(errCode == 2 || errCode == 3){ 
							
							// calibrate  or Fix recipe/Calibrate buttons
							
							Document calibRecipe=MesManagerGeneral.instance().
														getCalibrationRecipe();
							if(calibRecipe==null || !RecipeCreatorHelper.
											specsEqual(doc, calibRecipe)){
								// no calibration recipe or calibration recipe is different from
								// measurement recipe
								Element root=doc.getRootElement().detach();
								Element rootClone=(Element)(root.clone());
								doc.setRootElement(root);							
								// create possible match to calibration recipe
								String filmstackName="Si_bare"; // default
								boolean done=false;

								// The default filmstack is tried first. Any non-blank choice is
								// then tried in turn until a match is created.
								while(!done){
									if(RecipeCreatorHelper.createMatchCalibRecipe(
												null, rootClone, filmstackName)==0){
										done=true;
										result=2;
									}
									else { // need calibration filmstack
										String[] calibFilmstackMsg = new String[3];
										calibFilmstackMsg[0]="Calibration filmstack "+
														filmstackName+" was NOT found";
										calibFilmstackMsg[1]="Please select the filmstack to use in calibration";
										calibFilmstackMsg[2]="Typically Si substrate is used for Reflectance calibration";
										String[] choices=DbManager.instance().
														getItems("Filmstack", null);
										String selectedFilmstack = Handler.instance().
														popInputSelectDialog(
															calibFilmstackMsg, 
															"Select Filmstack", 
															choices, 
															choices[0]);
										filmstackName=selectedFilmstack;
										if(StringUtils.isNotBlank(selectedFilmstack)){
											continue; // try the selected filmstack
										}
										else{
											result=1;
											break;							 	   
										}
									}
								}
								if(result==2){
									calibRecipe=RecipeCreatorHelper.createDocument(rootClone);
									MesManagerGeneral.instance().
											setCalibrationRecipe(calibRecipe, null);
								}
									
							}
							
							else{// calibration recipe exists and match measurement recipe
								result=2;
							}
						}
					}// if not abort - user is prompted 
				}// recipe inconsistent
				
				// The recipe is stored unless the check was cancelled or the recipe was cleared.
				if(result != 1 && doc!= null)
					MesManagerGeneral.instance().setMeasurementRecipe(doc,null);
			} // recipe is present so consistency check is done
		
		return result;
	}

	/**
	 * Returns null on cancel or on any failure. A blank name opens the selection dialog, and only
	 * named loads show an error popup.
	 */
	public static Document loadMesRecipeAction(String recipeName){
		Document recipe=null;
		
		try{
			if (StringUtils.isBlank(recipeName)){ // open dialog for recipe selection
				LoadDialog loadDlg= new LoadDialog(UtilsLeo.getFrame(), true);
				loadDlg.initList("Measurement_recipe",null);
				loadDlg.setVisible(true);
				// After setVisible returns, the dialog is still displayable only if it was not
				// disposed, which is the way a selection is signalled.
				if(loadDlg.isDisplayable()){// user did not cancel loading of recipe
					recipe=(Document)loadDlg.getSelectedElement();
				}
			}
			else{// load recipe from name provided
				try{
					recipe=RecipeCreatorHelper.loadRecipe(recipeName);
				}
				catch(LordaNoException ex){
					log.error("Problem loading or parsing measurement recipe",ex);
					Handler.instance().popMessage(
								ex.getMessageDescription(), 
								"Problem loading recipe", 
								"error");
				}
			}// else load recipe from name
		}
		catch(Exception ex){
			log.error("Problem loading measurement recipe",ex);
		}
		return recipe;
	}
	
	/**
	 * A name is returned only when recipe_selection holds a mode other than the three built-in
	 * ones. Missing config or any error gives null.
	 */
	public static String getPreloadRecipeName(){
		String recipeName=null;
		
		try{
			Element config = TFPropMgr.instance().getConfig(null).
										getElement("recipe_configuration");
			Element recipeConfig = (config != null) ? config.getChild("recipe_selection") : null;
			String recipeMode = null;
			if (recipeConfig != null && StringUtils.isNotBlank(
					recipeMode=recipeConfig.getChildTextTrim("recipe_selection"))){
				if(!recipeMode.equals("prompt_selection") && 
				   !recipeMode.equals("default_reflectance")&&
				   !recipeMode.equals("default_transmittance")){
					// select from the name in config
					recipeName=recipeConfig.getChildTextTrim("name");
				}
			}
		}
		catch(Exception ex){
			log.error("Problem getting measurement recipe name " +
					" based on configuration", ex);
		}
		return recipeName;
	}
	
}
