/*
 * Maps the XML element and attribute names used in recipe files to integer codes. Arrays then
 * group those codes by recipe section: measurement spec, calibration and recipe attributes,
 * measurement conditions, and calculation conditions. Most string constants sit beside an int
 * constant of similar name. Every field is implicitly public, static and final because it is
 * declared in an interface, so implementing classes can use them unqualified.
 */
package lordano.io;

public interface RecipeConstantsIF {

    //XML for measurement element names
    static final String SPEC_ELEMENT = "spec";
    static final String SPEC_VARIABLE_ELEMENT = "variable";
    /**
     * Holds the same text, "type", as FIXED_VARIABLE_TYPE, though the two have different int
     * codes, 2 and 7.
     */
    static final String SPEC_VARIABLE_TYPE = "type";
    
    /** min value is for "hard" interval condition */
    static final String SPEC_VARIABLE_MIN = "min";
    /** max value is for "hard" interval condition */
    static final String SPEC_VARIABLE_MAX = "max";

    static final String SPEC_VARIABLE_PTS = "points";
    static final String SPEC_FIXED_VARIABLE_ELEMENT = "fixed_variable";
    static final String FIXED_VARIABLE_TYPE = "type";
    static final String FIXED_VARIABLE_VALUE = "value";
    static final String MEASUREMENT_PARAMETER_ELEMENT = "measurement_param";
    /**
     * Has the same text, "measurement", as MEASUREMENT_XML_NAME and has no int code of its own;
     * MEASUREMENT_XML_NAME_INT is 25.
     */
    static final String MEASUREMENT_ELEMENT = "measurement";
    static final String FILMSTACK_XML_NAME = "filmstack";
    static final String NAME_XML = "name";
    static final String NAME_EXCLUDE_RANGE = "exclude_range";
   
    
    //XMl for measurement element integer values
    static final int SPEC_ELEMENT_INT = 0;
    /**
     * Codes 0 to 12 follow the declaration order of the spec names above, skipping
     * MEASUREMENT_ELEMENT. The other sections start at 20, 30 and 50, and every int code in the
     * interface is distinct.
     */
    static final int SPEC_VARIABLE_ELEMENT_INT = 1;
    static final int SPEC_VARIABLE_TYPE_INT = 2;
    static final int SPEC_VARIABLE_MIN_INT = 3;
    static final int SPEC_VARIABLE_MAX_INT = 4;
    static final int SPEC_VARIABLE_PTS_INT = 5;
    static final int SPEC_FIXED_VARIABLE_ELEMENT_INT = 6;
    static final int FIXED_VARIABLE_TYPE_INT = 7;
    static final int FIXED_VARIABLE_VALUE_INT = 8;
    static final int MEASUREMENT_PARAMETER_ELEMENT_INT = 9;
    static final int FILMSTACK_XML_NAME_INT = 10;
    static final int NAME_XML_INT = 11;
    static final int NAME_EXCLUDE_RANGE_INT = 12;
    
    /**
     * Holds the eight spec codes treated as required. The element codes 0, 1 and 6 are not in it,
     * nor are NAME_XML_INT and the filmstack code; the filmstack code is listed in
     * specPropertiesOptionalInt instead.
     */
    static final int[] specPropertiesInt = {
        SPEC_VARIABLE_TYPE_INT,
        SPEC_VARIABLE_MIN_INT,
        SPEC_VARIABLE_MAX_INT,
        SPEC_VARIABLE_PTS_INT,
        FIXED_VARIABLE_TYPE_INT,
        FIXED_VARIABLE_VALUE_INT,
        MEASUREMENT_PARAMETER_ELEMENT_INT,
        NAME_EXCLUDE_RANGE_INT //make exclude range required
    };
    
    /**
     * Holds only the filmstack code, 10, which keeps it apart from the required codes in
     * specPropertiesInt.
     */
    static final int[] specPropertiesOptionalInt = {
        FILMSTACK_XML_NAME_INT
    };
    
    /** Recipe Attributes XML element names */
    static final String ATTRIBUTES_XML_NAME = "attributes";
    static final String CALIBRATION_XML_NAME = "advanced_calibration";
    static final String HARDWARE_XML_NAME = "hardware";
    static final String MEASUREMENT_XML_NAME = "measurement";
    static final String CALIBRATION_STRATEGY = "calibration_strategy";
    static final String CALIBRATION_XML_FLAG = "calibration";

    /** Recipe Attributes XML integer values*/
    static final int CALIBRATION_XML_NAME_INT = 20;
    /**
     * Code 22 is unused, so CALIBRATION_STRATEGY_INT is 23. The attribute codes run 20 to 26 with
     * no fixed relation to the declaration order of the strings.
     */
    static final int HARDWARE_XML_NAME_INT = 21;
    static final int CALIBRATION_STRATEGY_INT = 23;
    static final int CALIBRATION_XML_FLAG_INT = 24;
    static final int MEASUREMENT_XML_NAME_INT = 25;
    static final int ATTRIBUTES_XML_NAME_INT = 26;
    /**
     * Lists the calibration flag code, then the calibration name code; both also appear in
     * attribPropertiesInt.
     */
    static final int[] calibrationPropertiesInt = {
        CALIBRATION_XML_FLAG_INT,
        CALIBRATION_XML_NAME_INT
    };
    
    /**
     * element "measurement" attributes fields
     */

    static final String CHANNEL_NUMBER = "channel";
    static final String INTEGRATION_TIME = "integration_time";
    static final String IS_INTEGRATION_VARIABLE = "variable_integration";
    static final String MAX_INTEGRATION_TIME = "max_integration_time";
    static final String MES_CONDITIONS = "mes_conditions";
    static final String NUMBER_INTERNAL_AVERAGES = "number_averages";
    static final String NUMBER_REPEAT_MES = "repeat_measurement";
    static final String NUMBER_REPEAT_RECIPE = "recipe_repeat";
    static final String PIXEL_BINNING = "pixel_group";
    static final String BOXCAR_PIXEL_AVERAGE = "boxcar_pixel_average";
    static final String FIRST_STEP_CALIBRATION = "first_step";
    static final String MEASURE_CALC_FILMSTACK = "measure_calc_filmstack";
    static final String MEASURE_CALC_NO_FILMSTACK = "measure_calc_no_filmstack";
    static final String MEASURE_NO_FILMSTACK = "measure_no_filmstack";
    static final String SECOND_STEP_CALIBRATION = "second_step";
    static final String STANDARD_CALIBRATION = "standard";
    static final String SIGNAL_RANGE = "signal_range";
    static final String MIN_SIGNAL = "min_signal";
    static final String MAX_SIGNAL = "max_signal";

    /** element "measurement" attributes int */

    static final int CHANNEL_NUMBER_INT = 30;
    /**
     * Measurement codes run 30 to 47 with 45 unused. SIGNAL_RANGE and MEASURE_NO_FILMSTACK have no
     * int code.
     */
    static final int INTEGRATION_TIME_INT = 31;
    static final int IS_INTEGRATION_VARIABLE_INT = 32;
    static final int MAX_INTEGRATION_TIME_INT = 33;
    static final int NUMBER_INTERNAL_AVERAGES_INT = 34;
    static final int NUMBER_REPEAT_RECIPE_INT = 35;
    static final int PIXEL_BINNING_INT = 36;
    static final int BOXCAR_PIXEL_AVERAGE_INT = 37;
    static final int FIRST_STEP_CALIBRATION_INT = 38;
    static final int MEASURE_CALC_FILMSTACK_INT = 39;
    static final int MEASURE_CALC_NO_FILMSTACK_INT = 40;
    static final int SECOND_STEP_CALIBRATION_INT = 41;
    static final int STANDARD_CALIBRATION_INT = 42;
    static final int MES_CONDITIONS_INT = 43;
    static final int NUMBER_REPEAT_MES_INT = 44;
    static final int MIN_SIGNAL_INT = 46;
    static final int MAX_SIGNAL_INT = 47;
    
    /**
     * Lists eleven codes for acquisition settings, including NUMBER_REPEAT_MES_INT and the signal
     * bounds. It leaves out MES_CONDITIONS_INT and the calibration step codes 38 to 42.
     */
    static final int[] mesConditionsPropertiesInt = {
        CHANNEL_NUMBER_INT,
        INTEGRATION_TIME_INT,
        IS_INTEGRATION_VARIABLE_INT,
        MAX_INTEGRATION_TIME_INT,
        NUMBER_INTERNAL_AVERAGES_INT,
        NUMBER_REPEAT_RECIPE_INT,
        PIXEL_BINNING_INT,
        BOXCAR_PIXEL_AVERAGE_INT,
        NUMBER_REPEAT_MES_INT,
        MIN_SIGNAL_INT,
        MAX_SIGNAL_INT                
    };
    
    /**
     * Lists four recipe attribute codes: hardware, calibration flag, calibration name and
     * measurement. CALIBRATION_STRATEGY_INT and ATTRIBUTES_XML_NAME_INT are not included.
     */
    static final int[] attribPropertiesInt = {
        HARDWARE_XML_NAME_INT,
        CALIBRATION_XML_FLAG_INT,
        CALIBRATION_XML_NAME_INT,
        MEASUREMENT_XML_NAME_INT
    };

    /**
     * <p>
     * Calculation recipe XML
     * </p>
     */
    static final String CALCULATION_ELEMENT = "Calculation_Conditions";
    /**
     * XML names are case-sensitive, so these strings must match recipe files letter for letter,
     * including mixed-case forms such as "FFT_interface" and "CALC_ACCURACY".
     */
    static final String ALGORITHM = "algorithm";
    static final String FFT_LEVEL = "fft_level";
    static final String FFT_INTERFACE = "FFT_interface";
    static final String REMOVE_TREND = "Calc_Preprocess_remove_trend";
    static final String CALC_RESOLUTION = "CALC_ACCURACY";
    static final String TOTAL_THICKNESS = "Calc_total_thickness";
    
    static final int CALCULATION_ELEMENT_INT = 50;
    static final int ALGORITHM_INT = 51;
    static final int FFT_LEVEL_INT = 52;
    static final int FFT_INTERFACE_INT = 53;
    static final int REMOVE_TREND_INT = 54;
    static final int CALC_RESOLUTION_INT = 55;
    static final int TOTAL_THICKNESS_INT = 56;
    
    /**
     * Lists all six calculation setting codes, 51 to 56, leaving out the element code 50.
     */
    static final int[] calcPropertiesInt = {
        ALGORITHM_INT,
        FFT_LEVEL_INT,
        FFT_INTERFACE_INT,
        REMOVE_TREND_INT,
        CALC_RESOLUTION_INT,
        TOTAL_THICKNESS_INT
    };
 
}
