package lordano.utils.config;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Category;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.core.Store.Db.BTreeIndex;
import lordano.core.Store.Db.BTreeIterator;
import lordano.core.Store.Db.HuffmanFilter;
import lordano.core.Store.Db.IndexedObjectDatabase;
import lordano.core.Store.Db.StringKey;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/*
UserProperties.java

used for holding and accessing configuration parameters
provides DB properties access
*/

public class UserProperties
{
private static Category log = Category.getInstance("lordano.utils.UserProperties");
	
private final static String dbPath = Constants.USER_DIR + File.separator + "db" + File.separator + "users.db"; 
private final static String indexPath = Constants.USER_DIR + File.separator + "db" + File.separator + "users.idx";
private static IndexedObjectDatabase database;

private static SAXBuilder builder;
private static BTreeIndex index;
private int counter = 0;

public static String DEFAULT_USER = "Administrator";
public static String DEFAULT_GROUP = "All";

public final static int REMOVE = 0;
public final static int VIEW = 1;
public final static int EDIT = 2;

private Document groupsDocument;

 //------------------------------------------------------------------
 /**
  * Close the database
  */

 public static void closeDatabase()
 {
    	if(database != null){
    	    try {
	    	    database.close();
    	    }
    	    catch(Exception ex){
    	    	log.error(ex);
    	    }
     }
}

//---------------------------------------------------
	
/**
 Builds and returns groups xml dhocument
 @return Document
 */
private static Document createGroupsDocument()
{
	Document document = new Document(new Element("groups"));
	
	document.addContent(new Comment("This is XML properties document specifies available " +
		"user groups"));
	document.getRootElement().addContent(new Element("version").addContent("1.0"));
	document.getRootElement().addContent(new Element("group").addContent(DEFAULT_GROUP));

	return document;
}	
	
	//---------------------------------------------------------------------
	/**
	 Checks if specified user is currently registered
	 @param userName
	 @return boolean
	 */
	public boolean hasUser(String userName)
	{
		boolean has_user = false;
		
		try{
			openDatabase();
			
			//Check the index for the user:
			has_user = index.containsKey(new StringKey(userName));
		}
		catch(Exception ex){
			log.error("Problem checking the index for user", ex);
		}
		
		return has_user;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 Creats XML document based on a name, password, hit and answer
	 @param name - name of a user
	 @param password - of a user (stored as a salted hash, see hashPassword)
	 @param hint
	 @param answer
	 @return Document
	 */
	public Document createUser(String name, String password, String hint, String answer)
	{
		Document doc = new Document(new Element("login"));
		
		doc.addContent(new Comment("This is XML properties document for login privileges of the specified user"));
		doc.getRootElement().addContent(new Element("version").addContent("1.0"));
		
		Element element = doc.getRootElement();
		
		//Add data to document:
		element.addContent(new Element("name").addContent(name));
		element.addContent(new Element("password").addContent(hashPassword(password)));
		element.addContent(new Element("hint").addContent(hint));
		element.addContent(new Element("answer").addContent(answer));
		
		return doc;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 Returns a salted PBKDF2 hash of the password as Base64 "salt:hash"
	 @param password
	 @return String
	 */
	public static String hashPassword(String password)
	{
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(pbkdf2(password, salt));
	}
	
	//-------------------------------------------------------------------------------
	/**
	 Checks a typed password against the stored "password" property made by hashPassword,
	 or against a password saved in plain text before passwords were hashed
	 @param password - typed
	 @param stored - the user's "password" property
	 @return boolean
	 */
	public static boolean checkPassword(String password, String stored)
	{
		if(stored == null)
			return false;
		int colon = stored.indexOf(':');
		try{
			if(colon > 0)
				return MessageDigest.isEqual(Base64.getDecoder().decode(stored.substring(colon + 1)),
					pbkdf2(password, Base64.getDecoder().decode(stored.substring(0, colon))));
		}
		catch(IllegalArgumentException ex){
		}
		return password.equals(stored);
	}
	
	private static byte[] pbkdf2(String password, byte[] salt)
	{
		try{
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 310000, 256)).getEncoded();
		}
		catch(GeneralSecurityException ex){
			throw new IllegalStateException(ex);
		}
	}
	
	//-----------------------------------------------------------------
	/**
	 Ger access to the database
	 use default path for the database
	 @return IndexedObjectDatabase 
	 */
	private static IndexedObjectDatabase openDatabase()
	{
		if(database == null){
			boolean db_exists = false;
			try{
				File file = new File(dbPath);
				
				if(file.exists()) db_exists = true;
				
				//Create database to hold table of all users
				database = new IndexedObjectDatabase(dbPath, false);
				database.assignFilter(new HuffmanFilter());
				if(db_exists) index = new BTreeIndex(indexPath);
				else index = new BTreeIndex(indexPath, 1, false);
				database.attachIndex(index);
			}
			catch(ClassNotFoundException cnf_ex){
				log.error("Problem getting DB:class problem", cnf_ex);
			}
			catch(IOException io_ex){
				log.error("Problem loading DB-IOException", io_ex);
			}
			catch(Exception ex){
				log.error("Exception opening DB", ex);
			}
		}
		return database;
	}

	//---------------------------------------------------------------
	/**
	 Adds an integer property/value to the specified xml document
	 @param doc
	 @param p_name
	 @param intvalue
	 */
	public void setProperty(Document doc, String p_name, int intvalue)
	{
		Element element = doc.getRootElement();
		
		//Check if property is defined:
		Element child = element.getChild(p_name);
		
		if(child == null){
			//Property is NOT defined - create new property:
			element.addContent(new Element(p_name).addContent(String.valueOf(intvalue)));
		}
		else{
			//Replace existed property:
			child.setText(String.valueOf(intvalue));
		}
	}
	
	//----------------------------------------------------------
	/**
	 Return property with specified name from Document
	 @param doc
	 @param p_name
	 @return property
	 */
	public String getProperty(Document doc, String p_name)
	{
		String property = null;
		Element element = doc.getRootElement();
		
		Element child = element.getChild(p_name);
		
		if(child != null) property = child.getTextTrim();
		
		return property;
	}
	
	//---------------------------------------------------------------------
	/**
	 Returns display property value for the specified user (document) from ConfigurationManager
	 @param doc - of a user
	 @param p_name
	 @return property name
	 */
	public String getDisplayProperty(Document doc, String p_name)
	{
		//Get user's feature level:
		if(p_name.equals("featurelevel")){
			return ConfigurationManager.Feature_Level[this.getFeatureLevel(doc)];
		}
		
		String property = getProperty(doc, p_name);
		int level = 0;
		
		String display_property = null;
		
		if(property != null){
			try{
				level = Integer.parseInt(property);
				
				if(p_name.equals("accesslevel")){
					display_property = ConfigurationManager.Access_Level[level];
				}
				else if(p_name.equals("capability")){
					display_property = ConfigurationManager.Capability_Type[level];
				}
				else if(p_name.equals("operationtype")){
					display_property = ConfigurationManager.Operation_Type[level];
				}
			}
			catch(NumberFormatException nfnx){
				log.error("Exception parsing property value", nfnx);
			}
		}
		
		return display_property;
	}
	
	
	//-------------------------------------------------------
	/**
	 Checks if current user application is isAuthorized
	 for pasted operation user = userName based on above privilege level
	 @param operation_type
	 @param user_name
	 @return boolean
	 */
	public boolean isAuthorized(int operation_type, String user_name)
	{
		boolean is_authorized = true;
		String current_user = ConfigurationManager.instance().getProperty("name");
		
		//Make sure DEFAULT_USER can NOT be removed:
		if(user_name.equals(DEFAULT_USER) && operation_type == REMOVE){
			Handler.instance().popMessage(new String[]{"User: " + DEFAULT_USER, "Cannot be removed - it is a default user"}, "Cannot remove default user", "warning");
			return false;
		}
			
		//Check if the current user is DEFAULT_USER:
		if(current_user.equals(DEFAULT_USER)){
			//It has unsupervised access - can do anything:
			return true;	
		}
		
		//Make sure user can NOT remove itself:
		if(current_user.equals(user_name) && operation_type == REMOVE){
			Handler.instance().popMessage(new String[]{"User: " + user_name + " is currently logged", "Cannot remove logged user"}, "Active user", "warning");
			return false;
		}
		
		//Make sure current user can change itself:
		if(current_user.equals(user_name)){
			return is_authorized;	
		}
			
		//Load current user and selected user:
		Document current_user_document = getUserProfile(current_user);
		Document selected_user_document = getUserProfile(user_name);
		
		//Get current user's access level:
		int current_user_level = 0;
		int selected_user_level = 0;
		
		current_user_level = UtilsLeo.containString(ConfigurationManager.Access_Level, getDisplayProperty(current_user_document, "accesslevel"));
		selected_user_level = UtilsLeo.containString(ConfigurationManager.Access_Level, getDisplayProperty(selected_user_document, "accesslevel"));
		
		//The level of a selected user should less than current user, because
		//otherwise current user could change selected user and change its parameters:
		if(selected_user_level <= current_user_level){
			Handler.instance().popMessage(new String[]{"Selected user: " + user_name, "Has high or equal privileges level", "You are NOT authorized to manage this user"}, "NOT authorized", "warning");
			is_authorized = false;
		}
		else if(operation_type == REMOVE){
			String current_user_group = getProperty(current_user_document, "group");
			String selected_user_group = getProperty(selected_user_document, "group");
			
			if(!current_user_group.equals(selected_user_group)){
				Handler.instance().popMessage(new String[]{"Selected user is in the different group: " + selected_user_group, "You are NOT authorized to delete this user"}, "Different group", "warning");
				return false;
			}
		}
		return is_authorized;
	}
	
	//-----------------------------------------------
	/**
	 Returns the feature level for the specified user
	 @param doc
	 @return int
	 */
	public int getFeatureLevel(Document doc)
	{
		String property = null;
		int level = 3;
		
		//First, check if this application is registered:
		if(Handler.instance().isRegisted()){
			//Get feature level from registry:
		    level = Handler.instance().getRegistry().getVersion();
		}
		else{
			//Read property from document:
		    if(doc != null)
		    	if(!getProperty(doc, "name").trim().equals(UserProperties.DEFAULT_USER)) property = getProperty(doc, "featurelevel");
		        if(property != null){
				    try{
				    	level = Integer.parseInt(property);
				    }
				    catch(NumberFormatException nfnx){
					    log.error("Feature Type property error", nfnx);
				    }
			    }
		}
		
		return level;
	}
	
	//-----------------------------------------------------
	/**
	 Read list of user groups from sperate (users) db
	 @return List of groups
	 */
	public List getGroups()
	{
		ArrayList groups_list = new ArrayList();
		
	    //	Retrieve groups from DB:
		    String groups_name = "Groups";
	        String data;

	        data = readRecord(groups_name);

	    //Parse the groups from xml document:
	        if(builder == null) builder = new SAXBuilder(false);
                try{
			        if(data != null){
			        	groupsDocument = builder.build(new StringReader(data));
			        	
			        	//Now get all available groups and add them to list:
			        	List lst = groupsDocument.getRootElement().getChildren("group");
                    
                        if(lst == null || lst.isEmpty()) return groups_list;
                        
                        //Get group from document:
                        for(Iterator iter = lst.iterator(); iter.hasNext(); ){
                        	Element element = (Element)iter.next();
                        	groups_list.add( element.getTextTrim() );
                        }
                    }
			        else{
			        	//Create inicialization groups_list:
			        	Document group_document = createGroupsDocument();
			        	
			        	//Write created document to DB:
                            		XMLOutputter out = new XMLOutputter(" ", true);
                            		out.setTextNormalize(true);
                            		writeRecord(groups_name, out.outputString(group_document));
                            		groups_list.add(DEFAULT_GROUP);
                                }
				}
                catch(Exception ex){
                		log.error("Problem reading groups", ex);
		        }
		
		return groups_list;
	}
	
	//----------------------------------------------------
	/**
	 Returns array of all the users from the database
	 @return String array
	 */
	public String[] getUserNames()
	{
		String[] string_keys = null;
		
		//First open users DB:
	 	openDatabase();
		
		try{
			//Get keys from DB:
				BTreeIterator iterator = new BTreeIterator(index);
            	string_keys = iterator.getStringKeys();
                
                //Remove groups:
                if(string_keys != null){
                    if(string_keys.length == 1){
                        string_keys = null;
				    }
                    else{
                        int pos = UtilsLeo.containString(string_keys, "Groups");
                        String[] dummy = new String[string_keys.length - 1];
                        if(pos == 0){
                            System.arraycopy(string_keys, 1, dummy, 0, dummy.length);
                        }
                        else{
                            System.arraycopy(string_keys, 0, dummy, 0, pos);
                            if(pos != string_keys.length - 1){
                                System.arraycopy(string_keys, pos + 1, dummy, pos, string_keys.length - 1 - pos);
                            }
                        }
                        string_keys = new String[dummy.length];
                        System.arraycopy(dummy, 0, string_keys, 0, dummy.length);
                    }
                }
                
			}
			catch(IOException io_ex){
				log.error("Problem getting users names", io_ex);
			}
			catch(ClassNotFoundException cnf_ex){
				log.error("Problem getting users names", cnf_ex);
			}
		
		return string_keys;
	}
	
	//-----------------------------------------------
	/**
	 Checks if the group action is isAuthorized, groupName and pasted operation
	 and privilege level of current user(application)
	 @param group_name
	 @param operation
	 @return boolean
	 */
	public boolean isGroupActionAuthorized(String group_name, int operation)
	{
		boolean is_authorized = true;
		if(group_name.equals(DEFAULT_GROUP)){
			//Main group cannot be manipulated:
			Handler.instance().popMessage(new String[]{"Group:  " + group_name + " is a default group", "It can NOT be removed"}, "Default group", "warning");
			return false;
		}
		
		//Get current user level:
		int user_level = ConfigurationManager.instance().getAccessLevel();
		
		if( user_level != 0){
			Handler.instance().popMessage(new String[]{"Sorry, you NOT authorized to manage groups", "Administrator level privilege is required"}, "Unauthorized action", "warning");
			is_authorized = false;
		}
		else if(!ConfigurationManager.instance().getProperty("name").equals(DEFAULT_USER)){
			//Non default user:
			String user_group = ConfigurationManager.instance().getProperty("group");
			if(user_group.equals(group_name)){
				Handler.instance().popMessage(new String[]{"You are authorized to manage only group: " + user_group, "In order to manage the group you need to be administrator", "Of this group. User Administrator has superuser privileges", "And can manage any group or other user"}, "Unauthorized action", "warning");
				is_authorized = false;
			}
			else if(operation == REMOVE){
				//Check if the group is empty:
				String[] users = getUsersFromGroup(group_name);
				if(users != null){
					//Group may not be removed - must remove all users before attempt to remove it:
					Handler.instance().popMessage(new String[]{"The group: " + group_name + " is NOT empty", "Please remove all the user in this group", "Before attempting to remove the group"}, "Group is NOT empty", "warning");
					is_authorized = false;
				}
			}
		}
		return is_authorized;
	}
	
	//----------------------------------------------
	/**
	 Returns array of names of all users in the passed group_name
	 @param group_name
	 @return String array
	 (if no one in the group or error occur - returns null)
	 */
	public String[] getUsersFromGroup(String group_name)
	{
		String[] users_array = null;
		
		//Get all users:
		String[] all_users = getUserNames();
		if(all_users == null || all_users.length == 0) return users_array;
		
		//Create list of users in this group:
		ArrayList group_users = new ArrayList();
		int size = all_users.length;
		Document doc;
		String current_group;
		for(int i = 0; i < size; i++){
			doc = getUserProfile(all_users[i]);
			current_group = getProperty(doc, "group");
			if(current_group.equals(group_name)) group_users.add(all_users[i]);
		}
		
		if(!group_users.isEmpty()){
			//Convert list to the array:
			users_array = new String[group_users.size()];
			group_users.toArray(users_array);
		}
		return users_array;
	}
	
	//-----------------------------------------------
	/**
	 Add group to groups db
	 @param groupName
	 @return boolean
	 */
	public boolean addGroup(String groupName)
	{
		boolean ret = true;
		
		List group = this.getGroups();
		try{
			if(group == null || group.isEmpty()){
			    	ret = false;
			}
			else if(!UtilsLeo.containsString(group ,groupName)){
		    	//Add group:
		    	if(groupsDocument == null) loadGroupsDocument();
				groupsDocument.getRootElement().addContent(new Element("group").setText(groupName));
				XMLOutputter out = new XMLOutputter(" ", true);
				out.setTextNormalize(true);
                String str_out = out.outputString(groupsDocument);
				
		        //Write output to DB:
			        String groups_name = "Groups";
		        	writeRecord(groups_name, str_out);
			 }
		}
		catch(Exception ex){
			log.error("Problem building document", ex);
			ret = false;
		}
		
		return ret;
	}
	
	//--------------------------------------------------------------
	/**
	 Loads groups document into memory
	 @return Document
	 */
	private Document loadGroupsDocument()
	{
		Document groups_document = null;

		//Retrieve groups from DB:
		    String groups_name = "Groups";
	        String data = null;

	        data = readRecord(groups_name);

		if(data != null){
		    try{
				if(builder == null) builder = new SAXBuilder(false);
		        groups_document = builder.build(new StringReader(data));
		    }
		    catch(Exception ex){
		    	log.error("Problem retrieving group document", ex);
		    }
		}
		groupsDocument = groups_document;
		return groups_document;
	}
	
	//----------------------------------------------------
	/**
	 Removes the specified group from db
	 @param groupName
	 @return boolean
	 (it true the documents has bean updtated)
	 */
	public boolean removeGroup(String groupName)
	{
		boolean removed = false;
		
		//Check if this operation is isAuthorized:
		if(!this.isGroupActionAuthorized(groupName, REMOVE)) return false;
		
		Document doc = loadGroupsDocument();
		
		List group = doc.getRootElement().getChildren("group");
		
		//Now find element with group name = groupName:
		int num_of_children = group.size();
		Element element;
		
		for(int i = 0; i < num_of_children; i++){
			element = (Element)group.get(i);
			if(element.getTextTrim().equals(groupName)){
				doc.getRootElement().removeContent(element);
				XMLOutputter out = new XMLOutputter(" ", true);
		        out.setTextNormalize(true);
				writeRecord("Groups", out.outputString(doc));
				removed = true;
				break;
			}
		}
		return removed;
	}
	
	//---------------------------------------------------------------------
	/**
	 Reades record from abstract db
	 @param key
	 @return String from db
	 */
	private String readRecord(String key)
	{
		IndexedObjectDatabase dbase;
	        String data = null;

		try{
		    //First get a user db and index
		        dbase = openDatabase();

		   //query the database for the value of the given key
			   Vector values = dbase.read(new StringKey(key), index);

			   if(values != null && !values.isEmpty()){
				   //return the first thing in the vector
				   data = (String)values.firstElement();
			   }
		}
		catch(IOException io_ex){
			log.error("Problem getting user record from DB", io_ex);
		}
                catch(Exception e){
                	log.error("Problem getting user record from DB", e);
                }

		return data;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 Writes record to abstract data base
	 @param key
	 @param data
	 @return void
	 */
	private void writeRecord(String key, String data)
	{
		StringKey[] skeys = new StringKey[1];
		skeys[0] = new StringKey(key);
		
		try{
			//Write out the record
			openDatabase();
			database.write(skeys, data);
		}
		catch(IOException ie){
			log.error("Problem saving user record from DB", ie);
		}
		catch(ClassNotFoundException cnf_ex){
			log.error("Problem saving user record from DB", cnf_ex);
		}
	}
	
	//----------------------------------------------------------
	/**
	 Removes the specified record from the database
	 @param key
	 */
	public boolean removeRecord(String key)
	{
		boolean removed = true;
		
		try{
			//First, open the database:
		    openDatabase();
		    //Now remove the record:
			database.remove(new StringKey(key), index);
		}
		catch(Exception ex){
			log.error("Problem removing record from user DB", ex);
			removed = false;
		}
		return removed;
	}
	
	//--------------------------------------------------------
	/**
	 Get User Properties out of database
	 @param String user name
	 @return Document
	 */
	public Document getUserProfile(String user_name)
	{
		Document document = null;
		
		try{
			//Read user record from DB:
			String data = readRecord(user_name);

			//Convert String to doc:
			if(data != null){
				if(builder == null) builder = new SAXBuilder(false);
		        document = builder.build(new StringReader(data));
			}
        }
        catch(Exception ex){
        	log.error("Problem loading profile " + user_name, ex);
        }
    	
		return document;
	}
	//----------------------------------------------------------
	/**
	 Save User Profile to database
	 @param Document
	 @return boolean
	 @throws IOException - with the error message
	 */
	public boolean saveUserProfile(Document doc) throws java.io.IOException
	{
		boolean saved = false;
		
		String user_name = getProperty(doc, "name");
			
		if(user_name != null){
			//Make sure there'll be default values for some properties:
				    //Featue level:
		            if(doc.getRootElement().getChild("featurelevel") == null) this.setProperty(doc, "featurelevel", this.getFeatureLevel(doc));
				    //Capability
				    if(doc.getRootElement().getChild("capability") == null) this.setProperty(doc, "capability", 0);
				    //Groups:
				    if(doc.getRootElement().getChild("group") == null) doc.getRootElement().addContent(new Element("group").setText(UserProperties.DEFAULT_GROUP));
            //Make sure groups are updated:
                openDatabase();

	            //Save current configuration document in DB:
            	    //Make sure user's group is included in groups db:
            	    if(!index.containsKey(new StringKey("Groups"))){
            		    //Create overall Groups DB:
            		    Document group_document = createGroupsDocument();
	                        XMLOutputter out = new XMLOutputter(" ", true);
	                        out.setTextNormalize(true);
	                        writeRecord("Groups", out.outputString(group_document));
				}
				else{
					//Make sure the user's group exists:
					this.addGroup(doc.getRootElement().getChildTextTrim("group"));
				}
                
                	//Convert doc into string:
                	XMLOutputter out = new XMLOutputter(" ", true);
                	out.setTextNormalize(true);
                
                	//Store the data into the DB:
			try {
				openDatabase();
				database = openDatabase();
			    	database.write(new StringKey[]{new StringKey(user_name)}, out.outputString(doc));
				saved = true;
        		}
		        catch(Exception ex){
		        	log.error("Problem saving current profile" , ex);
		        	throw new IOException(ex.getMessage());
		        }
		}
	        return saved;		
	}
}
