package lordano.io;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

/**
 * This class maanage the connection to data source
 * It will get the messages from client
 * , send them over TCP/IP ,-->
 * to the server and then when it will receive data it will publish the event
 * it also serves as a storage for the incoming messages (then the client can read them out )
 * Is singleton
 */
public class DataSourceClient {
   static final Category LEO_Log =
       Category.getInstance("lordano.io.DataSourceClient");

   /**
    * Configuration key of the port number
    */
   public static String    PORT_NUMBER     = "client_port";
   /**
    * Configuration key and options which define which dialog will be supplied with the data
   */

   public static String DATA_DESTINATION = "client_destination";
   public static String DESTINATION_OPTION_MAIN    = "Main_dialog";
   public static String DESTINATION_OPTION_BATCH   = "Batch_dialog";
   public static String DESTINATION_OPTION_IMAGE   = "Image_Dialog";
   public static String DESTINATION_OPTION_DYNAMIC = "Dynamic";
   /**
    * The order must match TARGET_MAIN..TARGET_DYNAMIC (0..3), because setDestination checks its
    * index against this array's length.
    */
   public static String DESTINATION_OPTIONS []= new String []{ DESTINATION_OPTION_MAIN, DESTINATION_OPTION_BATCH,
        DESTINATION_OPTION_IMAGE, DESTINATION_OPTION_DYNAMIC };

   public static final int TARGET_MAIN    = 0;
   public static final int TARGET_BATCH   = 1;
   public static final int TARGET_IMAGE   = 2;
   public static final int TARGET_DYNAMIC = 3;

   public static final int DEFAULT_PORT    = 10000;

   /**
    * Used both as the sender's idle poll interval and as the pause in stopClient before the socket
    * is closed.
    */
   public static int SLEEP_TIME = 500;


    private static DataSourceClient singleton;
    public static int HORIBA_SERVER = 0;
    /**
     * Resolved by reflection on every received message; setServerType can switch these names.
     */
    private static String readerClassName = "tcp.horiba.HoribaMessageReader";
    private static String creatorClassName = "tcp.horiba.HoribaMessageCreator";

    //--- buffers for the content of the messages
    List inMessages;
    /**
     * Primary the array which holds the commands going to the data server
     */
    private List outMessages;
   /**
    * The socket elements and the sending/receiving tasks
    */
   private int port;
   private InetAddress address;
   private Socket socket = null;
   private SenderTask sender;
   private ReceiverTask receiver;
   private PropertyChangeSupport changeSupport;

    /**
    * an event: the meesage from the server is ready
    */
   public static final String DATA_PROPERTY = "DATA_RECEIVED";
   /**
    * Holds one of the TARGET_* indices; TARGET_MAIN is the default.
    */
   private int destination; //--- it defince which of the client dialog will be supplied with the data (if "dynamic" is not chosen)

   /**
    * private cTOR : singleton pattern
    * NOTE: the actual connection to the server
    * is done separately to give a client a bit flexibilty to configure the process
    */
   private DataSourceClient(){
      // If getLocalHost fails, the catch only logs it, leaving address null; any field assigned
      // after the failing line stays unset too.
      try{
         inMessages = Collections.synchronizedList( new LinkedList());
         outMessages = Collections.synchronizedList( new LinkedList());
         port = DEFAULT_PORT;
        address = InetAddress.getLocalHost();
        destination = TARGET_MAIN;
      }catch(Exception e){
         LEO_Log.error("Problem creating DataSourceClient instance - this should never happen",e);
      }
   }

   /**
    * Double-checked creation on the class lock, so concurrent first calls produce a single
    * instance.
    */
   public static DataSourceClient instance(){
      if(singleton == null){
       synchronized(DataSourceClient.class){
        if(singleton == null){
          singleton = new DataSourceClient();
        }
       }
      }
      return singleton;
   }
   
   /**
    * Set the datadestination
    */
   public boolean setDestination(int newDestination){
      boolean isSet = false;
      // Only the upper bound is checked, so any value below 4, including negative ones, is
      // accepted.
      if(newDestination < DESTINATION_OPTIONS.length){
         isSet = true;
         destination = newDestination;
      }
      return isSet;
   }
   
   /**
    * To retrieve the active destination
    */
   public int getDestination(){
      return destination;
   }
   
   /**
    * Only HORIBA_SERVER (0) is recognised; any other type leaves the class names as they are.
    */
   public void setServerType(int type)   {
      if(type == HORIBA_SERVER){
         readerClassName = "tcp.horiba.HoribaMessageReader";
        creatorClassName = "tcp.horiba.HoribaMessageCreator";
      }
   }

    /**
     * Returns a new creator on each call, or null if the class cannot be instantiated (the error
     * is logged).
     */
    public TCPMessageCreator getMeassageCreator(){
        TCPMessageCreator obj1=null;
         try {
             obj1 = (TCPMessageCreator)UtilsLeo.getInstanceFull( creatorClassName );
         } catch (Throwable ex) {
          LEO_Log.error("Problem creating class instance- this should not happen", ex);
         }
         return obj1;
    }

   /**
    * Add the message to the list to go to the server in queue
    */
   public synchronized boolean addOutMessage(byte [] message){
      boolean isSuccess = false;
      // Null or zero-length messages are rejected and false is returned; the list is not changed.
      if(message != null && message.length > 0){
         outMessages.add(message);
         isSuccess = true;
         LEO_Log.info("message was added");
      }
      else{
         LEO_Log.info("NO message to add");
      }
      return isSuccess;
   }

   /**
    * Get the next incoming  message (if any)
    */
  public synchronized TCPByteMessage getInMessage(){
      TCPByteMessage message = null;
      // Messages come out in FIFO order; null means nothing is queued.
      if(!inMessages.isEmpty()){
        message =(TCPByteMessage) inMessages.remove(0);
      }
      return message;
  }

  /**
   * Check whether there are received messages
   */
  public synchronized boolean hasReceivedData(){
   if(!inMessages.isEmpty()){
        return true;
     }
     else{
         return false;
     }
  }

   public void setPort(int newPort){
     port = newPort;
   }

   public int getPort(){
     return port;
   }

   /**
    * This method resolve the address for the network name
    * and  if suvcceess- assign it to this client
     * The return value indicate whethwer the host is found
     * (If host is NOT foind the previous host is kept)
    */
   public boolean setHost(String newHost){
    boolean isSuccess = true;
    try{
        // On failure the previous address is kept.
        address = InetAddress.getByName(newHost);
     }
    catch(UnknownHostException e){
        isSuccess = false;
        LEO_Log.error("Host: " + newHost + " was not found" );
    }
     return isSuccess;
   }

   public String getHost(){
     String hostName = "";
    if(address != null){
        hostName = address.getHostName();
    }
    return hostName;
   }

   /**
    *Create the socket - evaluate and if successful - start read/write task
    */
  public  boolean  startClient() throws IOException {
    boolean isSuccess = false;
    // A second call while a socket exists does nothing and returns false. The Socket constructor
    // either connects or throws, so an IOException reaches the caller.
    if(socket == null){
        socket = new Socket(address,port);
        if(socket.isConnected()){
           LEO_Log.info("Socket is connected to the server" );
           socket.setKeepAlive( true );
           isSuccess = true;
        }
        else{
            LEO_Log.info("Socket is NOT connected" );
          }
        if(isSuccess){
           // The tasks take their streams from the socket in their constructors, so they must be
           // created after the socket is connected.
           sender = new SenderTask(); //--- where to send
           receiver = new ReceiverTask();//--- where to receive
           ThreadPool pool = ThreadPool.instance();
           pool.addRequest(sender);
           pool.addRequest(receiver);
         }
     }
     return isSuccess;
  }

  /**
   * Stop the client
   */
  public void stopClient() throws IOException {
    // Only clears the running flags; the loops notice this at their next check, and the sleep
    // below gives them time to do so.
    if(sender != null){
        if(sender.running){

            sender.running = false;
        }
    }
   if(receiver != null){
        if(receiver.running){

            receiver.running = false;
            // Stops the reader that may be blocked in readFrom, so the receiver loop can see that
            // running is false.
            if(receiver.message != null){
               receiver.message.stopMessageReader();
            }
        }
    }
     try {
       Thread.currentThread().sleep( SLEEP_TIME );
     }
    catch (InterruptedException ex) {
        LEO_Log.error( "Problem sleeping thread",ex );
     }

    if(socket != null){
        // The socket is set to null only when it was still open, so an already-closed socket
        // blocks a later startClient.
        if(!socket.isClosed()){
            socket.close();
            socket = null;
        }
    }
  }

  /**
   * When the socket_client is up it will have socket alive - this is pre conditioon
   * so if the sender and receiver tasks are alive lo this method will return true
   */
  public boolean isAlive(){
   boolean isAlive = false;
   if(socket != null && sender != null && sender.running == true && receiver != null && receiver.running == true && (socket.isConnected())){
      isAlive = true;
   }
   return isAlive;
  }

  /**
   * Event helper
   */
  protected void firePropertyChange(String property, boolean oldVal, boolean newVal){
    // No listener has ever been added, so there is nothing to notify.
    if(changeSupport == null){
       return;
    }
    changeSupport.firePropertyChange(property, oldVal, newVal);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
   if(listener == null || changeSupport == null){
       return;
    }
    // Listeners are registered only for DATA_PROPERTY, so they hear only about received messages.
    changeSupport.removePropertyChangeListener(DATA_PROPERTY, listener);
  }

  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    if(listener == null){
       return;
    }
    if(changeSupport == null){
        changeSupport = new PropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(DATA_PROPERTY, listener);
  }

  private static TCPByteMessage createInMessage()
          throws ClassNotFoundException {
        TCPByteMessage obj1=null;
         try {
             obj1 = (TCPByteMessage) UtilsLeo.getInstanceFull( readerClassName );
         } catch (Throwable ex) {
          LEO_Log.error("Problem creating message class", ex);
          // Any failure while creating the reader is reported as ClassNotFoundException.
          throw new ClassNotFoundException("class: " + readerClassName + " was not found or instantiated");
         }
         return obj1;
    }


  /**
   * Main- testing...
   */
   public static void main(String[]args){
     Handler.instance().configureLog();
        try{
        final TCPMessageCreator creator = (TCPMessageCreator)UtilsLeo.getInstanceFull( "tcp.horiba.HoribaMessageCreator" );
        final DataSourceClient client = instance();
        client.addPropertyChangeListener( new PropertyChangeListener(){
                public void propertyChange(PropertyChangeEvent evt) {
                   if(evt.getPropertyName().equals(DataSourceClient.DATA_PROPERTY)){
                      TCPByteMessage message = client.getInMessage();
                      if(message != null){
                           LEO_Log.info("Has the message - new trying to read it");

                           String messageType = message.getMessageName();
                           LEO_Log.info("Message name = " + messageType);

                           if(messageType.equals("Receive routine list")){
                           String command[] = (String[])message.getMessageContent();
                           if(command != null){
                           LEO_Log.info("Results returned successfully");

                           for(int i=0; i < command.length; i++){
                           LEO_Log.info("Routine name " + i + " = " + command[i]);
                           }

                           //--- create acquisition commands
                           for(int i=2; i < command.length; i++){
                           LEO_Log.info("Adding acquisition command " + command[i]);
                           creator.setParameter( command[i]);
                           byte data[] = creator.createMessage( 1 );
                           client.addOutMessage( data );
                           }
                           }
                           }
                           else{
                           LEO_Log.info("Received measured data....");
                           ElliPt elli[] = (ElliPt[])message.getMessageContent();
                           if(elli != null){
                           LEO_Log.info(elli.length + "  measurement points are read");
                           for(int i=0; i < elli.length; i++){
                              LEO_Log.info("ElliPt[ " + i + "]= " + elli[i].toString());
                           }
                           }
                           }
                        }
                      }
                   }
                }  );

             // The first message is queued before the client starts, so the sender sends it as
             // soon as it runs.
             byte data[] = creator.createMessage( 0 );
             client.addOutMessage( data );
             client.startClient();

       }catch(Exception e){

       }
   }

// **********************************************************************************

   /**
    *Inner nested class that will do sending part
    * The sending part runs independently from the receiving one
    */
   final class SenderTask implements Runnable{
     private OutputStream outputStream;
      boolean running;
      private DataSourceClient owner; //--- for quick and dirty access

      public SenderTask() throws IOException {
         owner = DataSourceClient.this;
         outputStream = new BufferedOutputStream(socket.getOutputStream());
         running = true;
      }

      public final void run() {
        while (running) {
            try{
           LEO_Log.info("sender loop");

            // Polls the queue every SLEEP_TIME ms while it is empty and the task is running.
            while(outMessages.isEmpty() && running){
               Thread.currentThread().sleep( SLEEP_TIME );
            };

            // Rechecks running here so that a stop during the wait ends the loop without sending.
            if(!running){
               continue;
            };

            LEO_Log.info("sender start process");
            byte dataToServer[]= (byte[])outMessages.remove(0);
            outputStream.write(dataToServer);
            outputStream.flush();
            LEO_Log.info("data is send");
            }catch(Throwable e){
            LEO_Log.error("Problem sending data",e);
            }
        }
      }
   }



   final class ReceiverTask implements Runnable{
      private InputStream inputStream;
      boolean running;
     private DataSourceClient owner; //--- for quick and dirty access
     TCPByteMessage message;

     public ReceiverTask()throws IOException {
      owner = DataSourceClient.this;
      inputStream = new BufferedInputStream(socket.getInputStream());
      running = true;
     }


     public final void run() {
      while (running) {
          try{
          LEO_Log.info("Receiver loop started");

           // A new reader instance is made for each message, and it is also stored in the field
           // used by stopClient.
           message =createInMessage();
           message.readFrom(inputStream);

           if(message.isValid()){
               inMessages.add(message);
               LEO_Log.info("Added data to buffer");
               // The old value false and new value true always differ, so every valid message
               // fires the event.
               owner.firePropertyChange(DATA_PROPERTY,false,true);
             }
           else{
             LEO_Log.info("message HAS PROBLEM");
           }

        LEO_Log.info("receive completed loop");
        }catch(Throwable e){
           LEO_Log.error("Problem reading the response",e);
           running = false;
        }
      }
     }
   }
}
