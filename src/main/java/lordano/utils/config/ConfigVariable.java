package lordano.utils.config;

public class ConfigVariable {
	/** Name of Config Variable */
	private String name;
	/** Value of Config Variable */
	private String value;
	/** flag indicating that the User did not provide this variable */
	private boolean defaultFlag=false;
	/** Contains all available values */
	private String[] values=null;

	//////////////////////////////////////////////////////////////////////
	// Properties methods
	//////////////////////////////////////////////////////////////////////
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public String[] getValues() {
	    return this.values;
	}
	
	public boolean isDefault() { return defaultFlag; }
	
	public String toString() { return name+", "+value+", "+defaultFlag; }
	
	public boolean isBooleanTrue()
	{
		boolean flag;
		try
		{
			// Only "true", ignoring case, gives true; any other text or null gives false.
			flag=new Boolean(this.value).booleanValue();
		}
		catch(Exception e)
		{
			flag=false;
		}
		return flag;
	}
	
	//////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////
	public ConfigVariable(String name,String value,boolean defaultFlag)
	{
		// Both arguments must be non-null; trim would throw otherwise.
		this.name = name.trim();
		this.value = value.trim();
		this.defaultFlag=defaultFlag;
		// The single value is also stored as a one-element values array, so getValues is never
		// null here.
		this.values=new String[1];
		values[0]=this.value;
	}

   /**
    * Constructs Config Variable with given Name and array of values
    * @param name - Name of the Config Variable
    * @param values - array of the values
    */
	public ConfigVariable(String name,String[] values,boolean defaultFlag)
	{
		this.name = name.trim();
		this.values=values;
		this.defaultFlag=defaultFlag;
		// The array is kept as passed, not copied; it must hold at least one element.
		value=values[0];
	}
}
