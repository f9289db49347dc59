/*
 * Defines the constants shared by the remote command protocol: single-character separators,
 * framing bytes, block tags, keys inside blocks, and numeric error codes. A block starts with a
 * tag bracketed by $ and runs to the next ';'. Its fields are separated by ':', and each field is
 * split into key and value at '='. The same keys are reused for error responses, whose codes
 * travel with a message string.
 */
package lordano.io;

/**
 * Definition of the command and response messages used for TCP/IP 
 * communication between two LordaNo instances. Server should send
 * command in format:
 * 
 * <xml header> [Filmstack] <filmstack string>[Parameter:...][Calculate=TRUE/FALSE]<end xml> 
 * 
 *
 */
public interface RemoteCommandDefinition
{
	
	// ******************* Command parsing definitions ********************** 
	public static final char			SEMICOLON			= ';';
	/**
	 * Example: "$Parameter$Name=T1:Value=12.5;" is cut at the ';', split into fields at ':', and
	 * split into key and value at '='.
	 */
	public static final char 			COLON				= ':';
	public static final char			EQUAL				= '=';
	public static final char 			TAG_LIMIT			= '$';
	public static final char			UNDERSCORE			= '_'; 
	/**
	 * END_TAG, HEADER_TAG and END are bytes rather than chars, so they are compared against raw
	 * transmitted bytes and not against parsed strings.
	 */
	public static final byte 			END_TAG 			= '#';
	public static final char  			LINE_END  	 		= '\n';
	public static final byte[] HEADER_TAG =	new byte[]{(byte)'@', (byte)'T', (byte)'F',(byte)'C', (byte)'@'};	
	public static final byte[]			END					= new byte[]{(byte)'e',(byte)'o', (byte)'f'};
	

	/**
	 * Layer thickness used when an addLayer value has no thickness prefix before the underscore.
	 */
	public static final double DEFAULT_THICKNESS = 10.0;	// default thickess for a layer, in nm
	
	
	// *********** Filmstack definitions used in parsing ************************* 
	public static final String			INFO_TAG			= "$StatusInfo$";
	public static final String			MESSAGE				= "StatusMessage";
	public static final String 			NAME_TAG			= "$Name$";
	public static final String			COMMAND_TAG 		= "$Command$";
	public static final String			PARAMETER_TAG		= "$Parameter$";
	/**
	 * Keys of a Parameter block. Name has to come first, because the other keys act on the
	 * parameter that Name looked up.
	 */
	public static final String			VALUE				= "Value";
	public static final String			DISPLAYED 			= "isDisplayed";
	public static final String			CALCULATED			= "isCalculated";
	public static final String			MIN_CONSTRAINT 		= "minConstraint";
	public static final String			MAX_CONSTRAINT 		= "maxConstraint";
	public static final String			UNIT				= "unit";
	public static final String			NAME				= "Name";
	/**
	 * Keys of a Filmstack block: Name loads a stack from the database, Reset=true resets the
	 * display and calculation flags, addLayer appends a layer, and repeatLayer appends a copy of
	 * an existing layer.
	 */
	public static final String			RESET				= "Reset";
	public static final String			ADD_LAYER 			= "addLayer";
	public static final String			ADD_REPEAT_LAYER 	= "repeatLayer";
	
	public static final String			FILMSTACK_TAG		= "$Filmstack$";
	public static final String			CALCULATION_TAG		= "$Calculation$";
	public static final String			LOG_TAG				= "$Log$";
	/**
	 * LOG is the key inside a $Log$ block. CACHE and CACHE_CLEAR go inside $Cache$, which may hold
	 * both, separated by ':'.
	 */
	public static final String			LOG					= "isLogged";
	public static final String			CACHE_TAG			= "$Cache$";
	public static final String			CACHE				= "isCached";
	public static final String			CACHE_CLEAR			= "isCacheCleared";
	/**
	 * The $Memory$ tag alone marks a memory request; no value has to follow it.
	 */
	public static final String			MEMORY_TAG			= "$Memory$";
	public static final String			FREE_MEMORY			= "FreeMemory";
	public static final String			ALLOCATED_MEMORY	= "AllocatedMemory";
	
	public static final String          READ_TAG            = "$read";
	
	
	
	//**************** Request for filmstack signature definitions **************** 
	public static final String			FILMSTACK_SIGNATURE	= "$QuickFilm$";
	
	//**************** Goodness of fit definitions **************** 
	public static final String			GOF_TAG	            = "$GOF$";
	
	// ******************* Response definitions ****************************
	public static final String			RESULTS				= "$Results$";
	public static final String			XML					= "XML";

	//****************** Fit data definitions for parsing *****************************
	public final static String 			FIT_DATA			= "$FitData$";

	// ****************** All filmstacks info for parsing *******************************
	public static final String			FILMSTACK_INFO_TAG	= "$FilmStackInfo$";
	public static final String			FILMSTACK_LIST		= "flm_list";
	
	//******************* Error message parsing ***************************************/ 
	public static final String 			ERROR_TAG 			= "$Error$";
	/**
	 * Keys used in an error response together with one of the codes below.
	 */
	public static final String			ERROR_CODE 			= "Code";
	public static final String			ERROR_MESSAGE 		= "Message";

	
	//******************** Error codes for Transmission errors **************************/
	public static final int TRANSMISSION_FORMAT_ERROR 		= 1;
	/**
	 * The parser reports TRANSMISSION_FORMAT_ERROR for any failure to parse a command.
	 */
	public static final int MEASUREMENT_FORMAT_ERROR 		= 2;
	public static final int FILMSTACK_NOT_FOUND_ERROR		= 3;
	public static final int CALCULATION_ERROR				= 4;
	public static final int MEMORY_ERROR					= 5;
	public static final int LOGGING__RESULTS_ERROR			= 6;
	public static final int IO_RESPONSE_ERROR 				= 8;	// that cannot send specified response
	public static final int IO_READING_DATA_ERROR 			= 9;
	public static final int UNKNOWN_ERROR					= 10;

	
}
