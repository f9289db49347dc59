package lordano.ui.dialog;

/**
 * <p>Title: DynamicMeasurementConstantsIF</p>
 * <p>Description: action command, lables and configuration parameters</p>
 * */
public interface DynamicMeasurementConstantsIF
{
	/**
	 * Action commands compared with equals by the panel's ActionHandler, so each value must be
	 * unique.
	 */
	String LOAD_CONFIGURATION = "load_configuration";
	String SAVE_CONFIGURATION = "save_configuration";
    String SET_CONDITIONS_ACTION = "set_conditions";
    String SELECT_REFERENCE_ACTION = "select_ref";
    String SELECT_RESULTS_ACTION = "select_results";
    /**Action commands for lists **/
    String GET_RECIPES_ACTION = "get_recipes";
    String SET_FILMSTACK = "set_film";
    String SHOW_FILMSTACK = "show_film";
    String SET_RECIPE = "set_recipe";
    String SHOW_RECIPE = "show_recipe";
    /**Action list from db or xml file**/
    String SET_RECIPE_LIST = "recipe_list";
    /**main recipe run types: multiple recipes**/
    String MULTIPLE_RECIPE_MEASUREMENT = "multiple_recipe";
    String SINGLE_RECIPE_MEASUREMENT = "single_recipe";
  
    /**
     * Index order is the acquisition strategy number: 0 point count, 1 time interval, 2 sequential
     * without interval.
     */
    public static final String[]  ACQUISITION_STRATEGY = new String[] 
                                       { "number_pt_strategy", "time_strategy", "sequential_strategy" };

    
}
