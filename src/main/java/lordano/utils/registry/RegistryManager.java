/*
 * Holds the program's license state: a Registration, read either from a DES-sealed "registry" file
 * in the init directory or from a hardware key through HdwKeyManager, and a Subscription read from
 * a sealed "maintenance.lic" file. The files are unsealed with a SecretKey that is serialized in
 * "licence_key". checkRegistration fills the registration field and the hdwDongle flag, and later
 * calls (activation, subscription checks, updateRegistry, pingHdwKey) read both, so it should run
 * first. Subscription checks treat the stored date as a start and add one year to it. Messages to
 * the user go through Handler dialogs, and one shared instance is reached through instance().
 */
package lordano.utils.registry;

import com.sun.crypto.provider.SunJCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import rainbow.HardwareKeyConnector;
import rainbow.SentinelSuperpro;

import lordano.utils.BrowserLauncher;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.Version;

public class RegistryManager {
	static private Category logger = Category.getInstance(RegistryManager.class.getName());
	static private RegistryManager singleton;
    private Registration registration;
    private Subscription subscription;
    /**
     * True only after checkRegistration has taken the registration from the hardware key; it makes
     * getSubscriptionDate, updateRegistry, pingHdwKey and activateHdwKey use the key instead of
     * the init files.
     */
    private boolean hdwDongle;
    /**
     * Created lazily by getHdwConnector or activateHdwKey, and reused after that.
     */
    private HardwareKeyConnector  hdwConnector;
    
    /**
     * These paths are static and not final, and initDir must end with a separator.
     * readBackRegistry reassigns all of them except patchPath, so every later call on any instance
     * uses the new folder.
     */
    private static String initDir = Constants.USER_DIR + File.separator + "init"+ File.separator;
    private static String registryPath = initDir+ "registry";
	private static String licenceKeyPath = initDir + "licence_key";
	private static String maintenancePath = initDir + "maintenance.lic";
	private static String patchPath = initDir + "patch.tfc";
	
	public static final String PROFILE_PATH = Constants.USER_DIR + File.separator + "profile";

	
    private RegistryManager() {
    	hdwDongle = false;
    	
    }
    
    /**
     * The null check and the creation both happen under a lock on the class, so concurrent first
     * calls still share one instance. main builds its own instance through the private constructor
     * instead.
     */
    public static RegistryManager instance() {
    synchronized (RegistryManager.class) {
		    if(singleton == null) 
		    		singleton = new RegistryManager();
		    } // sync
    return singleton; 
    }
    
    /**
     * Stamps the registration with the OS login name from user.name, which readRegistry later
     * compares case-insensitively with the current user. Returns the result of saveProfile.
     */
    public boolean createProfile(Registration  registration) {
    	registration.setComputerName(System.getProperty("user.name"));
    	if(!saveProfile(registration)) return false;
    	return true;
    }
    /**
     * Writes the registration as a plain serialized object, without sealing, to PROFILE_PATH and
     * overwrites any earlier profile. Any exception is logged and reported as false.
     */
    private static boolean saveProfile(Registration  registration) {
    	File profile = new File(RegistryManager.PROFILE_PATH);
       	 try {
			    	ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(profile));
			    	out.writeObject(registration);
			    	out.close();
			    	return true;
		    } catch (IOException e) {
		    	logger.error("Problem saveProfile",e);
		    	return false;
		    } catch (Exception e) {
		    	logger.error("Problem saveProfile",e);
		    	return false;
		    }
                
    }
    
    /**
     * Reads the SecretKey stored as the first serialized object in the key file. The folder comes
     * from the parameter, not the static field, so readBackRegistry can read a key from another
     * folder. Returns null after a warning dialog when the file is missing, and null when reading
     * fails.
     */
    private static SecretKey loadKey(String initDir) {
    		SecretKey key = null;
    		File keyFile = new File(initDir + "licence_key");
    		if(keyFile.exists()) {
    			try {
	                ObjectInputStream in = new ObjectInputStream(new FileInputStream(keyFile));
		            key = (SecretKey) in.readObject();
	            	in.close();
	            	// A null object is only logged and is still returned, so callers check for
	            	// null themselves.
	            	if(key == null) 	logger.error("key is NULL");
	            	return key;
    			} catch (IOException e) {
                	logger.error("getKey",e);
                	return null;
                } catch (ClassNotFoundException e) {
                	logger.error("getKey",e);
                	return null;
                }
    		} else{
    			String[] msg= { "File licence_key  is not found" ,
						 "It should be located in the init",
						 "Directory of TFCompanion installation",
						 "You have to register to receive a license key",
						 "If you are updating license or subscription- please contact  Vendorco"
	    				 };
	    		Handler.instance().popMessage(msg, "Licence Key is Not Found","warning");
    			return null;
    		}
    }
    
    /**
     * Needs a loaded registration and a connected hardware key. After HdwKeyManager accepts the
     * upgrade, the file-based license files are only scheduled for deletion at JVM exit, so the
     * running session can still read them.
     */
    public boolean upgradeHdwLicense() {
    	boolean success = true;
    	if(registration == null || !HdwKeyManager.getInstance().hasHardwareKey() ) {
    		success= false;
    	}
    	if(success) success = HdwKeyManager.getInstance().upgradeHdwLicense(registration);
    	if(success) deleteLicenseFiles(true);
    	return success;
    }
    
    /**
     * Runs an interactive flow: an explanation dialog, loading the key, unsealing patch.tfc into
     * an LKeyPatch, asking for a security code, and applying the patch through HdwKeyManager when
     * the code matches the patch id. On success the license files are deleted at once.
     */
    public boolean patchHdwLicenseKey() {
    	boolean success = true;
    	String[] msg= {"This utility will allow you update information in the Hardware key" ,
					 "To use this utility you must receive special patch.tfc file",
					 "This file is encrypted and requires license_key file",
					 "Both files should be placed in the init directory, please check instructions",
					 "You will be asked to enter security code to complete the operation",
					 "This code is unique to this patch file",
					 "If you have any questions please contact Vendorco (info@vendorco.example)"
    				 };
    	String[] options = {"Proceed","Cancel"};
    	int answer = Handler.instance().popOptionDialog(msg, "Hardware key update", "info", options, options[0]);
    	// Index 1 is "Cancel" in options; any other answer goes ahead.
    	if(answer == 1) return false;
  		// Registers the SunJCE provider so DES unsealing is available. Security.addProvider does
  		// nothing and returns -1 if the provider is already installed.
  		Security.addProvider(new com.sun.crypto.provider.SunJCE());
  		SecretKey key = loadKey(initDir);
  		// A missing key does not stop the flow here; with success false the unseal is skipped and
  		// the user gets the "problem reading patch file" message.
  		if(key == null)  success = false;
  		File patchFile = new File(patchPath);
  		LKeyPatch patch = null;
  		if(patchFile.exists()) {
  			try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(patchFile));
                SealedObject object =(SealedObject)in.readObject();
                if( object == null ) {
                	logger.error("patchHdwLicenseKey:object is NULL");
                	success = false;
                }
                // SealedObject.getObject(key) decrypts with the algorithm recorded when the object
                // was sealed, so the key must be the one used to seal it.
                if(success) patch = (LKeyPatch)object.getObject(key);
            	
    		} catch (IOException e) {
            	logger.error("read Patch problem",e);
            	success = false;
            } catch (ClassNotFoundException e) {
            	logger.error("read Patch problem",e);
            	success = false;
            } catch (NoSuchAlgorithmException e) {
            	logger.error("read Patch problem",e);
            	success = false;
            } catch (InvalidKeyException e) {
            	logger.error("read Patch problem",e);
            	success = false;
            }
    		if(success && patch != null) {
    			String[] message= {"Please enter Security code provided by Vendorco" ,
    					 		  "The code is case sensitive, please enter exactly",
    					 		  "You maybe able to copy and paste the code"
    							 };
    			String codeStr = Handler.instance().popInputDialog(message,"Security Code", "info");
    			if( codeStr == null || codeStr.equals("")) {
    				success = false;
    			}else  codeStr.trim();
    			// The comparison is exact and case-sensitive, as the input dialog tells the user.
    			if(success && codeStr.equals(patch.getIdString())) {
    				ArrayList<String>list = new ArrayList<String>();
    				success = HdwKeyManager.getInstance().patchHdwKey(patch,list);
    				// An empty action list counts as failure even when patchHdwKey returned true,
    				// and the user sees the "No actions" warning.
    				if(success && !list.isEmpty() ) {
    					String[] msgs =new String[list.size()]; 
    					list.toArray(msgs);
    					Handler.instance().popMessage(msgs, "Patch actions performed","info");
    				} else {
    					String[] msgs =     {"No patch actions were performed",
    										"Please check the log file for problems"
    										};
    					Handler.instance().popMessage(msgs, "No actions","warning");
    					success = false;
    				}
    			}else {
    				String[] msgs =     {"The code you have entered is incorrect" ,
										 "Please check and try again"
										};
    				Handler.instance().popMessage(msgs, "Incorrect code", "error");
    				success = false;
    			}
    		} else {
    			String[] msgs =     { "There was a problem reading patch file" ,
									  "Please check the log file for more details"
									};
    			Handler.instance().popMessage(msgs, "Problem reading file", "warnig");
    		}
  		} else {
  			success = false;
  			String[] msgs =     {"Patch file - patch.tfc - is NOT found"
									 , "It should be located in the following directory:"
									 , initDir
									};
  			Handler.instance().popMessage(msgs, "NO Patch file","warning"); 
  		}
  		// Deletes immediately rather than at exit; patch.tfc itself is not among the deleted
  		// files.
  		if(success) deleteLicenseFiles(false);
  		return success;
    }
     /**
      * Deletes the registry, licence key and maintenance files that exist, either now or at JVM
      * exit depending on fOnExit. Returns true when at least one of them existed, whether or not
      * its deletion succeeded; activateHdwKey uses this to tell whether old files were removed.
      */
     private static boolean  deleteLicenseFiles(boolean fOnExit) {
    	boolean hasFiles = false;
    	File registry = new File(registryPath);
    	if(registry.exists()) {
    		hasFiles = true;
    		if(fOnExit) registry.deleteOnExit();
    		else registry.delete();
    	}
    	File keyFile = new File(licenceKeyPath);
    	if(keyFile.exists()) {
    		hasFiles = true;
    		if(fOnExit) keyFile.deleteOnExit();
    		else keyFile.delete();
    	}
    	File maintenanceFile = new File(maintenancePath);
    	if(maintenanceFile.exists()) {
    		hasFiles = true;
    		if(fOnExit) maintenanceFile.deleteOnExit();
    		else maintenanceFile.delete();
    	}
    	return hasFiles;
    }
    
    
	/**
	 * Unseals the registry file with the licence key into the registration field. It then requires
	 * the stored computer name to equal user.name, ignoring case. On a mismatch it clears
	 * Handler's registered flag, warns about evaluation mode and returns false, while registration
	 * stays set.
	 */
	private boolean readRegistry() {
		boolean success = true;
        Security.addProvider(new com.sun.crypto.provider.SunJCE());
		
		String initDir = Constants.USER_DIR + File.separator + "init"+ File.separator;
		SecretKey key = loadKey(RegistryManager.initDir);
		if(key == null){
			return false;
		}
    	File file = new File(registryPath);
	    if(file.exists()) {
	    	logger.info("readRegistry:file exist");
	    	try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
	            SealedObject object =(SealedObject)in.readObject() ;
	            if(object == null) 
	            	logger.error("readRegistry:object is NULL");
                registration = (Registration)object.getObject(key);
                if(registration == null) 
	            	logger.error("readRegistry:Registration is NULL");
	             in.close();
	             logger.info("registry is read successfully");
	    	} catch (IOException e) {
            	logger.error("readRegistry problem",e);
            	success = false;
            } catch (ClassNotFoundException e) {
            	logger.error("readRegistry problem",e);
            	success = false;
            } catch (NoSuchAlgorithmException e) {
            	logger.error("readRegistry problem",e);
            	success = false;
            } catch (InvalidKeyException e) {
            	logger.error("readRegistry problem",e);
            	success = false;
            }
	    } else{
	    	String[] msg= {"File registry  is not found" ,
						 "It should be located in the init",
						 "Directory of TFCompanion installation",
						 "You to register to receive this file and the license key"
	    				 };
	    	Handler.instance().popMessage(msg, "Registry is Not Found","warning");
	    	success = false;
	    }
	    
	    // Reached with success still true only when unsealing finished without a caught exception.
	    if(success  ) 
	    		if( !registration.getComputerName().equalsIgnoreCase(System.getProperty("user.name"))) {
	    			Handler.instance().setRegisted(false);
	    			String[] msgs =     { "Registration is NOT Valid on this Computer" ,
											 "You Can use TFCompanion only on the Computer",
											 "For which the licence key was generated",
											 "You need to Register TFCompanion on This",
											 "Computer and Receive a Specific Licence Key",
											 "From Vendorco. Please contact us at ",
											 "support@vendorco.example",
											 "Currently, TFCompanion will be started in Evaluation",
											 "Mode. Saving and printing operation are restricted" };
					Handler.instance().popMessage(msgs, "Registration is NOT Valid", "warning");
					success= false;
    		} 
		
		return success;
	}
    public boolean isHdwDongle() {
    	return hdwDongle;
    }
    /**
     * Creates the connector lazily, and only when the native hardware-key library is present.
     * Otherwise it shows an error and returns null, and each later call checks again. A
     * LordaNoException from the constructor is shown with its message, info and id, and null is
     * returned.
     */
    public HardwareKeyConnector getHdwConnector() {
    	try {
	    if(hdwConnector == null) {
	    	if(SentinelSuperpro.hasLibrary()) hdwConnector = new HardwareKeyConnector();
	    	else {
	    		String[] msg = { "Hardware Key library is NOT found" ,
						 		 "You need to install hardware key driver" ,
						 		 "And place communication library in /library directory" ,
						 		 "Before using hardware key. " ,
						 		 "Please follow the installation instructions and try again"
						 		};
    	    Handler.instance().popMessage(msg, "Library NOT found", "error");
    	    	}
    	}
    	} catch(LordaNoException e) {
    	    String[] msgs =     { "Problem reading hardware license key:" ,
									 e.getMsg(),
									 e.getInfo() + " " + e.getId()
			};
    	    Handler.instance().popMessage(msgs, "Problem reading", "error");
    	}
   	return hdwConnector;
    }
    /**
     * Shows a renewal reminder when the subscription year has ended or ends within 30 days, unless
     * the user asked to be reminded later. For example, a stored date of 1 March 2020 gives an end
     * of 1 March 2021; on 10 February 2021 about 19 days remain, so the "due to expire" text is
     * shown.
     */
    public void needSubscriptionReminder() {
    	if(registration == null) return; //not registered
    	try {
    	Date subscriptionDate =  getSubscriptionDate();
    	if(subscriptionDate == null) return;
    	// Date.getYear and setYear count years from 1900. Adding one moves the same calendar day a
    	// year later, and 29 February rolls over to 1 March through lenient Date.
    	int y = subscriptionDate.getYear();
    	y++;
    	subscriptionDate.setYear(y);
    	Date today = new Date(); 
    	long now = today.getTime();
    	long subscription = subscriptionDate.getTime();
    	// 30 * 24 * 60 * 60 * 1000L is 2,592,000,000 ms. The L suffix keeps the product in long
    	// arithmetic, because it exceeds the int range.
    	if( subscription < now || subscription - now < 30 * 24 * 60 * 60 * 1000L) {
    		DateFormat dteFormat = DateFormat.getDateInstance(); 
    		// Cache record 9 / "sub_reminder" holds a millisecond timestamp until which reminders
    		// are suppressed; the "Remind me later" answer writes it.
    		String remind = (String) CacheMgr.instance().getCurrentCache().getRecord( 9,  "sub_reminder");
    		
			if(StringUtils.isNotBlank(remind)) {
			    long dismissTime = Long.parseLong(remind);
			    // No reminder while the stored time is still in the future. A non-numeric value
			    // throws NumberFormatException, which the outer catch logs, and nothing is shown.
			    if( dismissTime > now) return;
		    }
			String[] msg = null;
    		if(subscription <  now) {
    			String[] messages = { registration.getUserName() + " , " + registration.getCompanyName() ,
						 "It appears that your annual subscription expired on:  " + dteFormat.format(subscriptionDate),
						 "You can continue use TFCompanion software but cannot take advantage of new updates",
						 "Subscription will keep your software always up-to-date",
						 "You can renew subscription on the web site, or contact Vendorco, Inc."
			    	    };
			      msg = messages;
    	    	} else if((subscription - now) < 30 * 24 * 60 * 60 * 1000L) {
    	    		// Integer division drops the fraction, so 19.8 remaining days shows as 19.
    	    		int daysLeft = (int) ((subscription - now) / ( 24 * 60 * 60 * 1000L));
    	    		String[] messages = {registration.getUserName() + " , " + registration.getCompanyName() ,
					 			"Subscription is due to expire on: " +  dteFormat.format(subscriptionDate),
					 			"It appears that your annual subscription will expire in about : " + daysLeft + " days ",
					 			"You can continue use TFCompanion software but cannot take advantage of new updates",
					 			"Subscription will keep your software always up-to-date",
					 			"You can renew subscription on the web site, or contact Vendorco, Inc."
					    	    };	      
    	    		msg = messages;
    	    	}
    		
    		if(msg == null) return; 
    				
    		String[] options = {"Update Subscription Now", "Remind me later", "Dismiss"};
    		int answer = Handler.instance().popOptionDialog(msg, "Subscription expiration warning", "warning", options, options[0]);
    		// Answer 0 opens the purchase page on a separate thread so the caller does not wait
    		// for the browser. Answer 1 stores now plus 5 days (432,000,000 ms). Any other answer
    		// removes the record, so the reminder returns on the next call.
    		if(answer == 0) {
    			String url = BrowserLauncher.purchaseURL;
    			BrowserLauncher browserLauncher = new BrowserLauncher();
    			try{
    				BrowserLauncher.setURL(url);
    				Thread launcherThread = new Thread(browserLauncher, "BrowserOpener");
    				launcherThread.start();
    			} catch (Exception e) {
    				logger.error("Problem launching browser" , e);
    			}
    		}else if(answer == 1){
    			long remindTime = System.currentTimeMillis() + 5 * 24 * 60 * 60 * 1000L;//remind in 5 days
    			CacheMgr.instance().getCurrentCache().addCacheRecord(9, "sub_reminder", Long.toString(remindTime));
    		} else {
    			CacheMgr.instance().getCurrentCache().removeRecord(9, "sub_reminder");
    		}
    	}
    	}catch(Exception e) {
    		logger.error("Problem with subscription reminder message" , e);
    	}
    	
    }
    
      /**
       * Valid while today is before the stored date plus one year. A missing date or any exception
       * gives false.
       */
      public boolean isSubscriptionValid() {
    	try {
    		Date subscriptionDate =  getSubscriptionDate();
        	if(subscriptionDate == null) return false;
        	int y = subscriptionDate.getYear();
        	y++;
        	subscriptionDate.setYear(y);
        	Date today = new Date();
        	return today.before(subscriptionDate);
    	} catch (Exception e) {
    		logger.error("Problem reading subscription iformation" , e);
    	}
    	return false;
    }
    
    /**
     * Compares the build date with the end of the subscription year. A build released before that
     * end passes even after the subscription has lapsed; a later build fails with a warning
     * dialog.
     */
    public boolean isVersionMatchSubscription() {
    	try {
    		Date subscriptionDate =  getSubscriptionDate();
        	if(subscriptionDate == null) return false;
        	int y = subscriptionDate.getYear();
        	y++;
        	subscriptionDate.setYear(y);
        	boolean result = Version.getBuildDate().before(subscriptionDate);
        	if(!result) {
        		String[] msgs =    {"It appears that your update subscription expired on",
        							subscriptionDate.toLocaleString(),
        							"However, software version you are currently using is released",
        							Version.getBuildDate().toLocaleString(),
        							"Sorry, you have to update subscription in order to continue",
        							"Using this version of software- please contact Vendorco"
        							};
        		Handler.instance().popMessage(msgs, "Subscription information", "warning");
        	}
        	return  result;
    	} catch (Exception e) {
    		logger.error("Problem reading subscription information" , e);
    	}
    	return false;
    }
    
    /**
     * File-based registration wins when both the registry and licence_key files exist. The
     * hardware key is tried only otherwise, and only that path sets hdwDongle.
     */
    public boolean checkRegistration() {
    	boolean isRegistered= false;
	if(new File(registryPath).exists() && new File(licenceKeyPath).exists() ) {
	    isRegistered = readRegistry();
	} else if(HdwKeyManager.getInstance().hasHardwareKey()) {
	    if(HdwKeyManager.getInstance().hasHardwareKey()) {
	     registration = HdwKeyManager.getInstance().readRegistration();
		 if(registration != null ) {isRegistered = true; hdwDongle = true;}
	    }
	}
	return isRegistered;
    }
    
    /**
     * Moves a file-based registration onto the hardware key. It refuses when hdwDongle is already
     * set or no registration is loaded. Cell 3 is read first, and per the code's own note 0 there
     * means not yet activated; the company and user names in cells 7 and 6 are compared with the
     * registration, "1" is written to cell 3 and today's date to cell 8.
     */
    public boolean activateHdwKey() {
    	boolean success = true;
    	if(hdwDongle) {
    		String[] msg = {"Hardware key is already ACTIVATED", "No action required"};
    		Handler.instance().popMessage(msg, "Activated", "info");
    		return false; //no actions required
    	}
    		
    	if(registration == null) {
    		String[] msgs =     { "Hardware key can be activated only on the computer" ,
									 "That was used to register software",
									 "Software license keys are NOT found in this installation",
									 "They should be located in the /init directory"
			};	
    		Handler.instance().popMessage(msgs, "NO registration found", "warning");
    		return false;
    	}
    	
    	if(SentinelSuperpro.hasLibrary()) {
    		try {
	    	if(hdwConnector == null) hdwConnector = new HardwareKeyConnector();
	    	int[] keyData = hdwConnector.readData(3);
	    	// The decoded text must parse as an int. Otherwise NumberFormatException reaches the
	    	// catch below and activation fails.
	    	int data = Integer.parseInt(hdwConnector.decodeIntArray(keyData));
	    	if( data == 0){// key is not activated yet
	    		int [] cypherData = hdwConnector.readData(7);
	    		int []  userData = hdwConnector.readData(6);
	    		
	    		String name = hdwConnector.decodeIntArray(cypherData);
	    		String hdwCompanyName = name;
	    		String companyName = registration.getCompanyName();
	    		boolean matchRegistry = true;
				// Before comparing, the longer company name is cut to one character less than the
				// shorter name's length.
				if(hdwCompanyName.length() > companyName.length()) 
					hdwCompanyName = hdwCompanyName.substring(0, companyName.length()-1);
				else if(companyName.length() > hdwCompanyName.length()) 
					companyName = companyName.substring(0, hdwCompanyName.length()-1);
				
				if(hdwCompanyName.equalsIgnoreCase(companyName)) {
					String userName = hdwConnector.decodeIntArray(userData);
					String hdwUser = userName;
					String registryUser = registration.getUserName();
					if(hdwUser.length() != registryUser.length()
							&& hdwUser.substring(0, registryUser.length()-1).equalsIgnoreCase(registryUser)) {
						matchRegistry = false;
					}
				}
				if(!matchRegistry) {
					String[] msgs =     { "It appears that registration data and hardware key" ,
												 "Do NOT match. There maybe a problem in reading or programming",
												 "Hardware key. Please contact Vendorco, Inc."
						};
						Handler.instance().popMessage(msgs, "Match problem", "warning");	
					success = false;
				}
				String[] magicInt = { "847C" };
				// A return value of 0 from writeData is treated as a successful write; any other
				// value leads to the "Problem writing" error.
				if(success && hdwConnector.writeData(3, "1") == 0) {
		            
		                String msg[] = { "Hardware key is activated successfully" ,
		                					"You can now use this Hardware key",
		                					"On any other computer where TFCompanion installed",
		                					"Please note that the key is supported on following OS:",
		                					"Windows (Win32), Linux, MacOS"
		                					};
	    			Handler.instance().popMessage( msg,  "Activated successfully",  "info" );
	    			//update subscription Date
	    			if(hdwConnector.writeData(8, UtilsLeo.getDateString(new Date())) == 0) {
	    				    String[] msgs =     { "Subscription information is updated" ,
	    				    						 "You can use the software maintainance services",
	    				    						 "For one calendar year starting today",
	    				    						 "Maintainance service include software updates and technical support",
	    				    						 "This service is included with the purchase of the software"
			    	    };	    
	    				    Handler.instance().popMessage(msgs, " Subscription updated", "info");
	    			}

		                // remove the file based license
		                deleteLicenseFiles(true);
		                
	    		    	} else {
	    		    		String[] msgs =     { "Problem writing activation code to Hardware key" ,
	    		    								"Please check that the key is plugged in the USB port",
	    		    								"And the light indicator on the is illuminated",
	    		    								"If the problem persist pleae contact Vendorco,Inc."
			    	    };	    
	    				    Handler.instance().popMessage(msgs, "Problem writing to hardware", "error");
	    		    		success =false;
	    		    	}
			} else { // key is already activated
		                // With the key already activated, the call reports success only when old
		                // license files existed to be scheduled for removal.
		                if(deleteLicenseFiles(true)) {
	    			String msg[] = { "Hardware key is already ACTIVATED" ,
	    								"Your old license files will be removed",
	    								"The hardware key will be used the next time you start application"
	    								};
	    			Handler.instance().popMessage( msg,  "Activated",  "info" );
	    			success = true;
		                } else {
		                		String msg[] = { "Hardware key is already ACTIVATED" ,
				    								"No action is required"				    								
				    								};
				    	Handler.instance().popMessage( msg,  "Activated",  "info" );
		                 success=false;
		                }
			}
	    	} catch(Exception e) {
	    		logger.error("Problem reading hardware key",e);
	    		success=false;
	    	}
    	}  else {
    		String[] msg =  { "Hardware Key library is NOT found" ,
					 "You need to install hardware key driver" ,
					 "And place communication library in /library directory" ,
					 "Before using hardware key. " ,
					 "Please follow the installation instructions and try again"
					};
    		Handler.instance().popMessage(msg, "Library NOT found", "warning");
    	    success = false;
    	} 	
	    return success;
    }
    /**
     * Without a dongle it returns true without touching any hardware, so file-based installs
     * always pass.
     */
    public boolean pingHdwKey() {
    	boolean success = true;
    	if(hdwDongle)
			try{
				success = HdwKeyManager.getInstance().pingHdwKey();
			} catch(Exception e) {
	    		success=false;
	    		logger.error("Problem reading hardware key",e);
	    	}
			
  	    return success;
    }
    
    public Registration getRegistry() {
    return registration;	
    }
    /**
     * With a dongle the date comes from the key, and from maintenance.lic when the key yields
     * none. Without a dongle only maintenance.lic is used. When nothing is found it warns and
     * returns null. The stored date is the subscription start; callers add one year.
     */
    public Date getSubscriptionDate() {
    	Date subscriptionDate = null;
    	String[]  msgs = null;
    	if(hdwDongle && HdwKeyManager.getInstance().hasHardwareKey()) {
    		subscriptionDate = HdwKeyManager.getInstance().getSubscriptionDate();
    		if(subscriptionDate == null)
    			if((subscription = getSubscription()) != null) {
    				subscriptionDate = subscription.getDate();
    			} else {
    				msgs =     new String[]{ "Sorry, There is a problem reading subscription information" ,
						 "From your hardware key. Attempt to read information from the file",
						 "Was NOT successful - could not find or read file maintainance.lic",
						 "Please contact Vendorco"
    				};
    				Handler.instance().popMessage(msgs, "No subscription information", "warning");
    			}
    	} else {
    		if((subscription = getSubscription()) != null)
    			subscriptionDate = subscription.getDate();
    		else {
    			msgs =     new String[]{ "Sorry, can NOT find or read file 'maintenance.lic' " ,
    					"It should be located in the init directory",
    					"This file is required to verify your software version or install update",
    					"Please contact Vendorco, Inc."
    			};
    			Handler.instance().popMessage(msgs, "NO file found", "warning");
    		}
    	}
    	return subscriptionDate;
    }
    
    /**
     * A non-null result is cached in the field after the first successful read. A null result is
     * not cached, so each call tries the key and file again and can show the missing-key dialog
     * again. Read errors are logged and null is returned.
     */
    public Subscription getSubscription() {
    	if(subscription !=  null) return subscription;
    	SecretKey key =loadKey(initDir);
    	if( key == null) 	return subscription;
    	File file = new File(maintenancePath);
    	if(file.exists()) {
    		try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
	            SealedObject object =(SealedObject)in.readObject() ;
	            if(object == null) 
	            	logger.error("readRegistry:object is NULL");
                subscription = (Subscription)object.getObject(key);
                if(subscription == null) 
	            	logger.error("updateSubscription:Subscription is NULL");
	            in.close();
	            logger.info("Subscription is read successfully");
    		} catch (IOException e) {
            	logger.error("Subscription problem",e);
            } catch (ClassNotFoundException e) {
            	logger.error("readRegistry problem",e);
            } catch (NoSuchAlgorithmException e) {
            	logger.error("readRegistry problem",e);
            } catch (InvalidKeyException e) {
            	logger.error("Subscription problem",e);
            }
    	}
    	return subscription;
    }
    /**
     * Copies the subscription from maintenance.lic onto the hardware key. Success needs a
     * connected key and a successful write by HdwKeyManager, and only then is maintenance.lic
     * deleted. Without a key it returns false and leaves the file.
     */
    public boolean updateSubscription() {
    	boolean success = false;
    	Subscription subscription = getSubscription();
    	if(subscription != null) {
            Date date = subscription.getDate();
    		String dateString = UtilsLeo.getDateString(date);
    		logger.info("Subscription Date string= " + dateString);
            if(HdwKeyManager.getInstance().hasHardwareKey()) {
            	success = HdwKeyManager.getInstance().updateSubscription(subscription);
            }
    		
    	} else {
			String[]  msgs = {"Can NOT find or load  file 'maintenance.lic'" ,
									"This file should be located in the 'init' directory of you software installation ",
									"Can NOT update subscription",
									"Please contact Vendorco, Inc."
									};
			Handler.instance().popMessage(msgs, "Reading subscription problem","warning");
		}
		
    	File maintain = new File(maintenancePath);
		if(success && maintain.exists()) 
			maintain.delete();
		
    	return success;
    }
    
    
    /**
     * Persists the registration. With a dongle it writes to the key through HdwKeyManager, or
     * returns false when no key is connected. Otherwise it seals the registration with the licence
     * key and overwrites the registry file, printing any failure's stack trace and returning
     * false.
     */
    public boolean updateRegistry() {
    	
    	if(hdwDongle) {
    		return (HdwKeyManager.getInstance().hasHardwareKey() )?HdwKeyManager.getInstance().updateHdwRegistry(registration):false; 
    	}
    	SecretKey key =loadKey(initDir);
    	if( key == null) 	return false;
    	 try {
		    	// "DES" without mode or padding takes the provider defaults (ECB/PKCS5Padding in
		    	// SunJCE), and init fails unless the key from licence_key is a DES key.
		    	Cipher cipher = Cipher.getInstance("DES");
		    	cipher.init(Cipher.ENCRYPT_MODE, key);
		        SealedObject object = new SealedObject(registration,cipher);	
		        File file = new File(registryPath);
		        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		    	out.writeObject(object);
		    	out.close();
		    	logger.info("updateRegistry:Successful");
		    	return true;
		    } catch (NoSuchAlgorithmException e) {
		    	e.printStackTrace();
		    	return false;
		    } catch (InvalidKeyException e) {
		    	e.printStackTrace();
		    	return false;
		    }  catch (IOException e) {
		    	e.printStackTrace();
		    	return false;
            }  catch (NoSuchPaddingException e) {
            	e.printStackTrace();
            	return false;
            }  catch (IllegalBlockSizeException e) {
            	e.printStackTrace();
            	return false;
            }
                
    }
    
    /**
     * Diagnostic dump: points the static paths at the given folder, which must end with a
     * separator, then logs the registration fields and the subscription date. Because the paths
     * are static, later calls on any instance keep using this folder.
     */
    public void readBackRegistry(String path) {
    	Security.addProvider(new com.sun.crypto.provider.SunJCE());
		
    	initDir = path;
    	registryPath = initDir+ "registry";
    	licenceKeyPath = initDir + "licence_key";
    	maintenancePath = initDir + "maintenance.lic";
    	
		
		SecretKey key = loadKey(path);
		if(key == null){
			logger.info("Problem: canno for the key in the specified directory");
			return;
		}
    	File file = new File(registryPath);
	    if(file.exists()) {
	    	logger.info("readRegistry:file exist");
	    	try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
	            SealedObject object =(SealedObject)in.readObject() ;
	            if(object == null) 
	            	logger.error("readRegistry:object is NULL");
                registration = (Registration)object.getObject(key);
                if(registration == null) 
	            	logger.error("readRegistry:Registration is NULL");
	             in.close();
	             logger.info("registry is read successfully");
	    	} catch (IOException e) {
            	logger.error("readRegistry problem",e);
            	
            } catch (ClassNotFoundException e) {
            	logger.error("readRegistry problem",e);
            	
            } catch (NoSuchAlgorithmException e) {
            	logger.error("readRegistry problem",e);
            	
            } catch (InvalidKeyException e) {
            	logger.error("readRegistry problem",e);
            	
            }
	    } 
	    // On a fresh instance registration stays null when the registry file is missing or cannot
	    // be read, and nothing is logged for it.
	    if(registration != null) {
		logger.info("Name= " + registration.getUserName() );
		logger.info("Level= " + registration.getLevel() + ": 0- Reflectance only , 1- Ellipsometry only ,2- Reflectance_Ellipsometry"  );
		logger.info("Version= " + registration.getVersion() + ": 0-basic ,1-standard ,2-advanced ,3-enterprise" );
		logger.info("Company name= " + registration.getCompanyName() );
		logger.info("Computer Name= " + registration.getComputerName()  );
		// Only the fact that a password is enabled is logged, masked.
		if(registration.isPasswordEnabled()  )
			logger.info("Password= ********" );
	    }
		
		// Returns the cached subscription when one was already loaded; otherwise reads
		// maintenance.lic from the new folder.
		Subscription subscription = getSubscription();
		if(subscription == null) return;
		logger.info("Subscription Date: " + subscription.getDate().toLocaleString() );
		
	     
    }
    
    /**
     * Standalone entry point: configures logging and dumps the registry and subscription from a
     * fixed profile folder under the user directory. The folder is written with backslash
     * separators.
     */
    public static void main(String[] args) {
    	Handler.instance().configureLog();
    	RegistryManager manager = new RegistryManager();
    	String path = Constants.USER_DIR + File.separator +  "profiles\\sample_customer\\inline_fst_1\\update2017\\";
    	manager.readBackRegistry(path );
    	
    }//main
   
}
