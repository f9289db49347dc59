/*
 * A single shared instance answers questions about the current user's profile: operation type,
 * capability, feature level, access level, and which parameters, spectra types and materials are
 * allowed. Profile values live in a JDOM Document held in configDocument and are read and written
 * through UserProperties; loadUserProfile or createUser must set that document before stored
 * values can come back. Numeric settings are kept as strings and parsed, and each getter falls
 * back to a fixed default when a value is missing or not a number. The capability is further
 * capped by the registration level from Handler, and the parameter and spectra checks all derive
 * from it.
 */
package lordano.utils.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Category;
import org.jdom.Document;

import lordano.core.Ellipsometry.Cauchy;
import lordano.core.Ellipsometry.EMABase;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Sellmeier;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.registry.Registration;

/**
 * Manages saving and loading current configuration paramters.
 * Supports it by saving and loading user profiles.
 *
 * 
 */
public class ConfigurationManager 
{
    private static Category LOGGER=Category.getInstance("lordano.utils.ConfigurationManager");
    
    /**
     * Keys of profile entries passed to UserProperties. The int constants beside each key are the
     * stored values, and each also indexes the matching label array, so ELLIPSOMETRY=1 picks
     * "Ellipsometry" from Capability_Type.
     */
    public static final String User_Name="name";
    public static final String User_Password_Name="password";
    
    public static final String User_Hint_Name="hint";
    public static final String User_Answer_Name="answer";
    
    public static final String Group_Name="group";
    
    public static final String Operation_Name="operationtype";
    public static final int INTEGRATED=0;
    public static final int STANDALONE=1;
    public static final String[] Operation_Type={"Integrated","Standalone"};
    
    public static final String Capability_Name="capability";
    /**
     * Capability codes are ordered so a larger one includes the smaller ones. getAvaialbleLevels
     * returns every label up to the code, and the registration check lowers the code by plain
     * numeric comparison.
     */
    public static final int REFLECTANCE=0;
    public static final int ELLIPSOMETRY=1;
    public static final int REFLECTANCE_ELLIPSOMETRY=2;
    
    public static final String[] Capability_Type={"Reflectance","Ellipsometry","RE"};
    
    public static final String Feature_Name="featurelevel";
    /**
     * Feature levels are compared numerically, so in isPermittedMaterialType every level from
     * ADVANCED_LEVEL upward permits all materials. Their labels come from Registration.
     */
    public static final int ENTRY_LEVEL=0;
    public static final int STANDARD_LEVEL=1;
    public static final int ADVANCED_LEVEL=2;
    public static final int IMAGING_LEVEL=3;
    public static final int ADVANCED_IMAGING_LEVEL=4;
    public static final int ENTERPRISE_LEVEL=5;
    public static final String[] Feature_Level=Registration.Feature_Level;
    
    public static final String Access_Name="accesslevel";
    public static final int ADMINISTRATOR=0; 
    public static final int ENGINEER=1; 
    public static final int OPERATOR=2;   
    public static final String[] Access_Level={"Administrator","Engineer","Operator"};
    
    
    private static final String USER_FILE=Constants.USER_DIR+File.separator+"db"+File.separator+"user.db";
    private static final String USER_CONFIG=Constants.USER_DIR+File.separator+"db"+File.separator+"user.idx";
    
    private static ConfigurationManager singleton;
    
    /**
     * The current user's profile. createUser and loadUserProfile replace it, and every getter and
     * setter passes it to userProperties.
     */
    private Document configDocument;
    private UserProperties userProperties;
    
    private int featureLevelCache=ENTRY_LEVEL;
    
    /**
     * Creates new instance of ConfigurationManager.
     * The constructor is private to enforce singleton-type use.
     */
    private ConfigurationManager() 
    {
        configDocument=null;
        userProperties=new UserProperties();
    }
    
    /**
     * This class must be used as a sinleton.
     * This method returns an instance.
     */
    public static ConfigurationManager instance()
    {
        // Lazy creation with a second null check under the class lock. Two threads that both see
        // null on the first check therefore do not each build an instance.
        if (singleton==null)
        {
            synchronized(ConfigurationManager.class)
            {
                if (singleton==null)
                {
                    singleton=new ConfigurationManager();
                }
            }
        }
        return singleton;
    }
   
    public int getOperationType()
    {
        // STANDALONE is returned when the entry is missing or not a whole number; a stored "0"
        // yields INTEGRATED.
        int result=STANDALONE;
        String status=userProperties.getProperty(configDocument,ConfigurationManager.Operation_Name);
        if (status!=null)
        {
            try
            {
                result=Integer.parseInt(status);
            }
            catch(NumberFormatException e)
            {
                LOGGER.error("Operation Type property error",e);
            }
        }
        return result;
    }
    
    public int getCapabilityType()
    {
    	// The initial REFLECTANCE_ELLIPSOMETRY survives only when userProperties is null.
    	// Otherwise the result is reset to REFLECTANCE before reading, so a missing or unparsable
    	// entry gives 0 before the registration check.
    	int result=REFLECTANCE_ELLIPSOMETRY;
        
        if (userProperties!=null)
        {   
            String status=userProperties.getProperty(configDocument,ConfigurationManager.Capability_Name);
            result=REFLECTANCE;
            LOGGER.debug("Capability in UserProperties: "+status);
            if (status!=null)
            {
                try
                {
                    result=Integer.parseInt(status);
                    LOGGER.debug("Capability level parsed: "+String.valueOf(result));
                }
                catch(NumberFormatException e)
                {
                    LOGGER.error("Capability Type property error",e);
                }
            }
        }
        //check registration
        if (Handler.instance().isRegisted())
        {
            // Registration can only lower the result: a stored 2 with a registry level of 1
            // returns 1, while a stored 1 with level 2 stays 1. Without registration no cap
            // applies.
            int level=Handler.instance().getRegistry().getLevel();
            LOGGER.debug("Registration checked- Capability Level: "+String.valueOf(level));
            if (result>level) result=level;
        }
        LOGGER.debug("Return capability level: "+String.valueOf(result));
        
    	return result;
    }
    
   /** This method returns the names of the capability
	* levels up to the current capability type.
	* 
	* @return
	*/
    public String[] getAvaialbleLevels()
    {
    	String[] levels=null;
    	// Assumes a capability in 0..2, the range of Capability_Type; a capability of 1 yields
    	// {"Reflectance", "Ellipsometry"}.
    	int maxlevel=getCapabilityType();
    	levels=new String[maxlevel+1];	
		for (int i=0;i<=maxlevel;i++)	levels[i]=ConfigurationManager.Capability_Type[i];
    	
    	return levels;
    }
    
    /** Depending on the current capability
     * It returns list of parameters supported 
     * for reflectance
     * for ellipsometry
     * for RE
     * @return
     */
   public String[] getAvailableParameters()
   {
   	String[] params=null;

   	int capability=getCapabilityType();

    // Any capability other than 0 or 1 falls through to the full parameter list.
    if (capability==REFLECTANCE)
    {
   	    params=ElliDerivConstants.REFLTRANS_PARAMETERS;
    }
    else if (capability==ELLIPSOMETRY)
    {
   	    params=ElliDerivConstants.ELLIPSOMETRY_PARAMETERS;
    }
    else
    {
  	    params=ElliDerivConstants.ALL_PARAMETERS;
   	}

   	return params;
   }
    
    /**
	 * @param params
	 * @return only permitted parameters
	 */
	public String[] checkPermittedParameters(String[] params)
	{
		int capType=getCapabilityType();
		// At full capability the caller's array comes back unchanged, as the same reference, null
		// included.
		if (capType==REFLECTANCE_ELLIPSOMETRY) return params;
		String[] allowed=null;
		String[] available=getAvailableParameters();
		if (params!=null)
		{
			ArrayList buf=new ArrayList();
			for (int i=0;i<params.length;i++)
			{
				// Keeps the caller's order and any duplicates; only names present in the
				// capability's parameter list survive.
				int ind=UtilsLeo.containString(available,params[i]);
				if (ind!=-1) buf.add(params[i]);
			}

			// Returns null rather than an empty array when params is null or nothing survives. For
			// example, at capability 0, {a, b} with only a in REFLTRANS_PARAMETERS gives {a}.
			if (!buf.isEmpty())
			{
				//get allowed from array
				allowed=new String[buf.size()];
				buf.toArray(allowed);
			}
		}
		return allowed;
	}

	/**
	 * For current capability (0,1,2) it returns
	 * True for Reflectance (0)-if it is reflection type
	 * True for Ellipsometry (1)- if it is reflection/psi/delta
	 * @param type
	 * @return
	 */
	public boolean isPermittedSpectraType(String type)
	{
		int capType=getCapabilityType();
		boolean OK=false;
		String code=type;
		// When convertType recognises the type, its Label entry is what gets matched; otherwise
		// the type string is matched as given.
		int ind=ElliDerivConstants.convertType(type);
		if (ind!=-1)
		{
			code=ElliDerivConstants.Label[ind];
	
		}
		
		if (capType==REFLECTANCE)
		{
			ind=UtilsLeo.containString(ElliDerivConstants.REFLTRANS_SPECTRA_TYPE,code);
			if (ind!=-1) OK=true;	
		}
		else if (capType==ELLIPSOMETRY)
		{
			ind=UtilsLeo.containString(ElliDerivConstants.ELLIPSOMETRY_SPECTRA_TYPE,code);
			if (ind!=-1) OK=true;	
		}
		else
		{
			// Capability 2, or any other code, permits every type, even one convertType does not
			// recognise.
			OK=true;	
		}
		return OK;
	}
	
    /** For Entry level 0 and Standard Level 1 only Cauchy,
     * Sellmeier, EMA and non-parametric materials are permitted;
     * higher levels permit all materials.
     */
    public boolean isPermittedMaterialType(Material mat)
    {
    	int level=getFeatureLevel();
    	if (level>STANDARD_LEVEL) return true;
    
    	boolean OK=false;
    	    	 
    	// Any non-parametric material passes; a ParamMaterialBase passes only if it is also a
    	// Cauchy, Sellmeier or EMABase.
    	if(mat instanceof Cauchy
    		|| mat instanceof Sellmeier
    		|| mat instanceof EMABase
    		|| !(mat instanceof ParamMaterialBase))
    	{
    		OK=true;
    	}
    	return OK;
    }


    
    /**
     * Returns value of the system level.
     */
    public int getFeatureLevel()
    {
        
       return this.userProperties.getFeatureLevel(configDocument);
       
    }
    
    public int getAccessLevel()
    {
        // OPERATOR (2) is the default when the entry is missing or not a whole number.
        int result=OPERATOR;
        String status=userProperties.getProperty(configDocument,ConfigurationManager.Access_Name);
        if (status!=null)
        {
            try
            {
                result=Integer.parseInt(status);
            }
            catch(NumberFormatException e)
            {
                LOGGER.error("Access level property error",e);
            }
        }
        return result;
    }
    
    /**
     * Adds a new user to an Xml Document in the memory.
     * However, this user will no longer exist once you exit
     * the program, unless you call saveProfile() to save the current
     * confuguration XML document to the disk.
     */
    private void createUser(String name,String password,String hint,String answer)
    {
        // Replaces the current document, so later setIntProperty and saveProfile calls act on this
        // new user until another profile is loaded.
        configDocument=userProperties.createUser(name,password,hint,answer);
    }
    
    private void setIntProperty(String name,int value) 
    {
        // Changes only the in-memory document; saveProfile must be called to keep the value.
        userProperties.setProperty(configDocument,name,value);    
    }
    
    public String getProperty(String name)
    {
        return userProperties.getProperty(configDocument,name);
    }
    
    private boolean saveProfile() throws IOException
    {
        return userProperties.saveUserProfile(configDocument);
    }
    
    public boolean loadUserProfile(String name)
    {
        boolean result=true;
        // A failed load still overwrites configDocument with null, which drops the previously
        // loaded profile, and returns false.
        configDocument=userProperties.getUserProfile(name);
        if (configDocument==null)  result=false;
        return result;
    }
    
    public String[] getUserNames()
    {
        return userProperties.getUserNames();
    }
   
   /**
     * Test main - run this class directly
     * to test it.
     */
    public static void main(String[] args) 
    {
        Handler.instance().configureLog();
        // Builds four sample users in turn. For each one, create, set and save must run in that
        // order, because the setters write into whichever document createUser made last.
        ConfigurationManager manager=ConfigurationManager.instance();
        
        manager.createUser("Admin_st","psw","dog","poodle");
        manager.setIntProperty(ConfigurationManager.Access_Name,0);
        manager.setIntProperty(ConfigurationManager.Operation_Name,1);
        try
        {
	        if (manager.saveProfile())
	        {
	            LOGGER.info("Saved successfully");
	        }
        }
        catch(IOException ioe)
        {
        	
        }
        
        manager.createUser("Admin_hw","123","dog","poodle");
        manager.setIntProperty(ConfigurationManager.Access_Name,0);
        manager.setIntProperty(ConfigurationManager.Operation_Name,0);
        try
        {
	        if (manager.saveProfile())
	        {
	            LOGGER.info("Saved successfully");
	        }
        }
         catch(IOException ioe)
        {
        	
        }
   
        manager.createUser("Eng_hw","123","dog","poodle");
        manager.setIntProperty(ConfigurationManager.Access_Name,1);
        manager.setIntProperty(ConfigurationManager.Operation_Name,0);
        try
        {
	        if (manager.saveProfile())
	        {
	            LOGGER.info("Saved successfully");
	        }
        }
        catch(IOException ioe)
        {
        	
        }
      
        manager.createUser("Operator","123","dog","poodle");
        manager.setIntProperty(ConfigurationManager.Access_Name,2);
        manager.setIntProperty(ConfigurationManager.Operation_Name,0);
        try
        {
	        if (manager.saveProfile())
	        {
	            LOGGER.info("Saved successfully");
	        }
        }
        catch(IOException ioe)
        {
        	
        }
        
        String[] users=manager.getUserNames();
        if (users!=null)
        {
            for (int i=0;i<users.length;i++)
            {
                LOGGER.info(" User= "+users[i]);
            }
        }
    }
    
    
    
    
}
