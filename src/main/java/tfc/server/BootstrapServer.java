/*
 * Starts a headless server process: it sets up logging, fills in default arguments when none are
 * given, checks the Java version, the stored user password and the license state, and then starts
 * one of three listeners chosen from the argument count and the fourth argument. Exactly 7 or 8
 * arguments start the PLC server, which may also connect out as a client; otherwise a fourth
 * argument other than "false" starts the Modbus server, and anything else starts the data server.
 * Each start helper loads session data and configuration only after its listener is confirmed
 * alive. Licensing and evaluation flags are kept on the shared Handler singleton and read back
 * later in main.
 */
package tfc.server;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Category;

import lordano.io.DataSourceServer;
import lordano.io.ModbusServerHandler;
import lordano.io.TCPServerPLCHandler;
import lordano.ui.controls.ServerDataHandler;
import lordano.ui.dialog.TFCMain;
import lordano.utils.EvaluationManager;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.Version;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.UserProperties;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

public class BootstrapServer 
  {
    private final static Category log = Category.getInstance("tfc.server.BootstrapServer");


  /**
   * Shared by all three start paths; it runs only once a listener is up, so a failed start never
   * loads session or configuration data.
   */
  private static void loadSessionAndConfig()
    {
      //load session data
      Handler.instance().loadSessionData(true);
      //load configuration parameter
      TFPropMgr.instance().getConfig(null);
    }
  
  /**
   * A port of 0 keeps the port the singleton already has. The result is true only when the
   * listener started, its thread is alive and, if startClient is set, the outbound connection
   * succeeded; any Throwable is logged and turned into false.
   */
  private boolean startPlcServer(int port,boolean startClient, 
								                 String tsIP,String tsPort,
								                 String FCPluginName)
    {
      boolean res = false;
      try
        {
          TCPServerPLCHandler server = TCPServerPLCHandler.getInstance();
          if (port != 0)
            {
              server.setPort(port);
            }
          
          res = server.startListener(FCPluginName);
          
          if ((res) && (server.isAlive()))
            {
              log.info("TCPPLC Server is started  and registered successfully");
              log.info("On port: "+String.valueOf(server.getPort()));

              //load session data
              loadSessionAndConfig();

              // The session and configuration are loaded before connecting, so the restore step
              // below runs on loaded data.
              if (startClient)
                {
                  log.info("Starting connection to the  server");
                  
                  // The port string is parsed as a double and truncated, so "5020" gives 5020 and
                  // "5020.9" also gives 5020.
                  res = server.connectClient(tsIP,(int)UtilsLeo.stringToDouble(tsPort));

                  if (res)
                    {
                      log.info("Connected to data server or FPGA successfully");

                      // Restore runs only after a successful connection; a failed connection makes
                      // the method return false even though the listener was started.
                      server.executeRestore();
                    }
                  else
                    {
                      log.error("Connection to server failed ");
                    }              
                }
            }
          else
            {
              res = false;
            }
        }
      catch(Throwable th)
        {
          log.error("Problem starting PLC server",th);
          res = false;
        }
     
      return res;
    }
  
  /**
   * Works like startPlcServer without a client step: 0 for port or channel count keeps the
   * handler's current setting.
   */
  private boolean startModbusServer(int port,int sensorChannels)
    {
      boolean res = true;

      try
        {
          ModbusServerHandler server = ModbusServerHandler.getInstance();
          if (port != 0)
            {
              server.setPort(port);
            }
          if (sensorChannels!=0)
            {
              server.setNumberChannels(sensorChannels);
            }
          res = server.startListener();
          if ((res) && (server.isAlive()))
            {
              log.info("Modbus Server is started  and registered successfully");
              log.info("On port: "+String.valueOf(server.getPort()));

              //load session data
              loadSessionAndConfig();
            }
          else
            {
              res = false;
            }
        }
      catch(Throwable th)
        {
          log.error("Problem starting modbus server",th);
          res = false;
        }
      return res;
    }
  
  
  /**
   * Every failure path ends the JVM: bad arguments, an invalid evaluation key or a failed server
   * start exit with 0, while a Java version, login or license failure exits with 1.
   */
  public static void main(String[] args)
    {
      //read input parameters
      Handler.instance();
      Handler.instance().configureLog();
      Handler.instance().setHeadlessMode(true);
      String userName = null;
      String password = null;
      
      //read number of input arguments
      if ((args==null) || (args.length ==0))
        {
          // With no arguments the defaults give five entries with a fourth entry of "true", so the
          // run falls through to the Modbus branch on port 502 with one extra channel.
          args = new String[5];
          //set default user name
          args[0]="Admin_hw";
          //set defualt password
          args[1]="psw";
          //set default port# (modbus or tcp plc)
          args[2]="502";
          //"false" starts the data server instead of the Modbus server
          args[3]="true"; 
          //number of extra channels for Modbus server
          args[4]="1";
        }
      else
        {
          log.debug("Number of argumanets: "+String.valueOf(args.length));       
        }
      
      // Only reachable with one or two explicit arguments, since the defaults supply five.
      if ((args==null) || (args.length < 3))
        {
          log.error("This program expects three input parameters: /nusername,password, port #(TCP server deployment)");
          System.exit(0);
        }
      
      //determine java version
      TFCMain main = new TFCMain();
      log.info("Checking java version");
      boolean JVV = main.isJavaVersionValid();
      if (!JVV)
        {
          String error="The Java version that is used to start this application: "+SystemUtils.JAVA_VERSION;
          error+="\nIs NOT supported - software may not function properly";
          error+="\nPlease update java version to 1.4.2 or 1.5";
          error+="\nSoftware will now exit";
          log.error(error);
          System.exit(1);
        }

      RegistryManager rManager = RegistryManager.instance();

      // This first pass sets the flags before login; the registration check below may overwrite
      // them.
      if (!rManager.isVersionMatchSubscription())
        {
          //if version does not match subscription, software can run in evaluation mode
          Handler.instance().setRegisted(false);
          Handler.instance().setEvaluation(true);
        }
      else
        {
          Handler.instance().setRegisted(true);
          Handler.instance().setEvaluation(false);
        }


      BootstrapServer bserver = new BootstrapServer();
      log.info(Version.Description());
      //user name
      userName = args[0];
      //password
      password = args[1];
      boolean loggedIn = false;
      //authenticate user name and password
      if (ConfigurationManager.instance().loadUserProfile(userName))
        {
          String passwordStored = ConfigurationManager.instance().getProperty("password");
          log.info("Password in the database= "+(passwordStored != null ? "****" : null));

          if (passwordStored!=null)
            {
              // Login needs a stored password for the loaded profile; a missing profile or missing
              // password leaves loggedIn false.
              if (UserProperties.checkPassword(password, passwordStored))
                {
                  loggedIn = true;
                }
            }
        }

      if (loggedIn)
        {
          //ok do noting
        }
      else
        {
          log.error("Problem login: user name and/or password do not match");
          System.exit(1);
        }

      //check registration
      RegistryManager rm = RegistryManager.instance();
      log.info("Checking registration... it may take few seconds");
      boolean reg = rm.checkRegistration();
      boolean evalMode = true;
      // A valid registration takes its evaluation flag from the registry unless the version does
      // not match the subscription, which forces evaluation and clears the registered flag.
      if (reg)
        {
          Registration regData = rm.getRegistry();
          evalMode = regData.isEvaluation();
          Handler.instance().setRegisted(true);

          Handler.instance().setRegistry(regData);
          if (!rm.isVersionMatchSubscription())
            {
              log.info("Maintainance subscription is missing or does not match");
              log.info("The currently used software version - please contact Brightfield Systems");
              log.info("Temporarily, software will work in Evaluation mode");
              Handler.instance().setRegisted(false);
              Handler.instance().setEvaluation(true);
            }
          else
            {
              Handler.instance().setEvaluation(evalMode);
            }
        }
      else
        {
          // Without registration the registered flag is left as the first version check set it,
          // and only evaluation is forced on.
          Handler.instance().setEvaluation(true);
        }

      if (Handler.instance().isEvaluation())
	      {
	    	  log.info("Checking evaluation key...");
	        EvaluationManager emg = new EvaluationManager();
	        if (!emg.checkIfValid())
	          System.exit(0);
	      }
      boolean validKey = false;     
      // A license is accepted when registered with feature level 2 or higher, or, failing that, in
      // evaluation mode whose key has already passed the check above.
      if ((Handler.instance().isRegisted()) && 
          (ConfigurationManager.instance().getFeatureLevel()>=2))
        {
          validKey = true;
        }
      
      if (!validKey)
        {
          if (Handler.instance().isEvaluation())
            {
              validKey = true;
            }
        }
      
      if (!validKey)
        {
          log.error("Problem starting the application due to license");
          log.error("Valid Advanced version license is required for server operation");
          System.exit(1);
        }
      
      // Argument count alone selects the PLC server: args[5] and args[6] are the client host and
      // port, args[4] is ignored, and the plugin name is null here.
      if (args.length == 7)
        {
          // Boolean.valueOf is true only for "true" in any letter case, so any other value starts
          // the listener without a client connection.
          boolean startPLCClient = Boolean.valueOf(args[3]).booleanValue();
          boolean res = bserver.startPlcServer(
                  (int)UtilsLeo.stringToDouble(args[2]), 
                  startPLCClient,
                  args[5],
                  args[6],
                  null);
          if (!res)
            {
              log.error("Problem starting PLC Server on port = "+args[2]);  
              System.exit(0);
            }
          // Returns so that the Modbus and data server branches below never run after a PLC start.
          return;
        }
      else if (args.length==8)
        {
          boolean startPLCClient = Boolean.valueOf(args[3]).booleanValue();
          boolean res = bserver.startPlcServer(
                  (int)UtilsLeo.stringToDouble(args[2]),
                  startPLCClient,
                  args[5],
                  args[6],
                  args[7]);
          if (!res)
            {
              log.error("Problem starting PLC Server on port = "+args[2]);  
              System.exit(0);
            }          
          return;
        }
                 
      // Any fourth argument other than exactly "false", including "False", starts the Modbus
      // server; three arguments, or "false", select the data server instead.
      if ((args.length > 3) &&
          ((args.length > 3) && (!args[3].equals("false"))))
        {
          //start pure Modbus server
          int sensorChannels = 0;      ;

          if (args.length>4)
            {
              // The channel count is optional; without a fifth argument it stays 0, which keeps
              // the handler's current setting.
              sensorChannels = (int)UtilsLeo.stringToDouble(args[4]);
            }

          boolean res =  bserver.startModbusServer((int)UtilsLeo.stringToDouble(args[2]),sensorChannels);
          if (!res)
            {
              log.error("Problem starting Modbus Server on port = "+args[2]+" with sensor channels= "+String.valueOf(sensorChannels));
              System.exit(0);
            }
        }
      else
        {
          int port1 = (int)UtilsLeo.stringToDouble(args[2]);
          // The start result is checked only after the alive check, so registration and session
          // loading can run before an exit caused by a false result.
          boolean res = DataSourceServer.instance().startServer(port1);
          DataSourceServer.instance().setAction(DataSourceServer.ACTION_OPTION_LOAD);

          Handler.instance().setHeadlessMode(true);
         
          ServerDataHandler dataHandler = new ServerDataHandler(null);
          
          if (DataSourceServer.instance().isAlive())
            {
              log.info("Data Server is started  and registered successfully");
              log.info("On port: "+String.valueOf(DataSourceServer.instance().getPort()));
              
              //register with main server as a TFC client
              DataSourceServer.instance().registerTFC();
              
              //load session data
              loadSessionAndConfig();
            }
          
          if (!res)
            {
              log.error("Problem starting the server on port: "+args[2]);
              System.exit(0);
            }
        }
    }

  }
