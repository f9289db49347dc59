package lordano.io;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.ThreadPool;

/**
 * This class holds a server socket and reads in data and results.<br>
 */
public class DataSourceServer {

    static Category logger =
            Category.getInstance("lordano.io.DataSourceServer");
    /**
     * A singleton instance of Data Server
     */
    private static DataSourceServer singleton;
      
    /**
     * Default listening port used by main; the results server takes the next port, 8189.
     */
    public static int PORT = 8188;
    /*
     * The string constant used to identify changes in server data
     * queue. Observers of the DataServer singleton class can
     * register to be notified of the changes by using this constant.
     **/
    public final static String DATA_PROPERTY = "DATA_RECEIVED";
    /**
     * Property keys and option values below are stored as strings in the settings Properties, so
     * renaming one orphans values already saved under the old name.
     */
    public static String PORT_NUMBER = "port";
    public static String DATA_DESTINATION = "destination";
    // main dialog is default
    public static String DESTINATION_OPTION_MAIN = "Main_dialog";
    public static String DESTINATION_OPTION_BATCH = "Batch_dialog";
    public static String DESTINATION_OPTION_IMAGE = "Image_Dialog";
    /**
     * Order matches the constants above; index 0 is the value getDestination falls back to when
     * nothing is stored.
     */
    public static String[] DESTINATION_OPTIONS =
            new String[]{DESTINATION_OPTION_MAIN,
                DESTINATION_OPTION_BATCH, DESTINATION_OPTION_IMAGE};
    
    public static String ACTION_DATA_OPTION = "Action Option";
    // load data is default
    public static String ACTION_OPTION_LOAD = "Load Data";
    public static String ACTION_OPTION_STORE = "Keep On Data Server";
    public static String ACTION_OPTION_NOTIFY = "Keep and notify";
    /**
     * Index 0 is the value getAction falls back to when nothing is stored.
     */
    public static String[] ACTION_OPTIONS =
            new String[]{ACTION_OPTION_LOAD,
                ACTION_OPTION_STORE, ACTION_OPTION_NOTIFY};
    
    /**
     * The port of the reader server; the results server uses the next one
     */
    private int serverPort;
    /**
     *The socket that receives data name and data xml
     */
    private ServerSocket readerSocket;
    /**
     * The socket that receives fitting results
     *
     */
    private ServerSocket resultsSocket;
    
    
    
    
    /**
     * A wrapper class that can implement the <tt>Runnable</tt> interface
     * for threading and is responsible for accepting incoming connection
     *
     *
     */
    final class ConnectionAcceptor implements Runnable {
        
        private ServerSocket serverSocket;
        /**
         * flag for listening or not
         */
        boolean running;
        
        /**
         * Starts in the running state; stopServer clears the flag and closes the socket to end the
         * loop.
         */
        public ConnectionAcceptor(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
            running = true;
        }
        
        /**
         * Accept loop: each accepted socket gets its own SocketHandler thread, so one slow client
         * does not block further accepts. An accept failure is logged and the loop retries while
         * running is still true, so a closed socket with running still set would log errors
         * repeatedly.
         */
        public final void run() {
            while (running) {
                // listen for connection request
                Socket socket = null;
                try {
                    logger.info("Waiting for connection");
                    socket = this.serverSocket.accept();
                    logger.info("accepted server connection");
                } catch (IOException ex) {
                    logger.error("Problem accepting connection", ex);
                    continue;
                }
                try {
                    if (socket != null) {
                        // Failure to enable keep-alive is only logged; the connection is still
                        // handed off.
                        socket.setKeepAlive(true);
                    }
                } catch (SocketException ex) {
                    logger.error("Problem setting socket timout", ex);
                }
                if (socket != null) {
                    SocketHandler handler =
                            new SocketHandler(socket);
                    handler.start();
                }
            }
            
        }
    }
    
    private ConnectionAcceptor readerThread;
    private ConnectionAcceptor resultsThread;
    
    
    /**
     * A queue holding reader data for processing
     */
    List dataQueue = Collections.synchronizedList(new LinkedList());
    
    /**
     * A queue holding LordaNo results xml
     */
    private List resultsQueue = Collections.synchronizedList(new LinkedList());
    
    /**
     * flag setting whether TFC is registered
     */
    private boolean tfcRegistered;
    
    /**
     * The properties for the server parameters
     */
    private Properties settings;
    
    /**
     * Creates the singleton DataSourceServer holding the server data queue
     */
    private DataSourceServer() {
        // Settings come from the Handler once, at construction; setDestination and setAction
        // change this same object in memory.
        settings = Handler.instance().loadDataServerProperties();
    }
    
    /**
     * Double-checked creation under the class lock. kill() resets the singleton, so a later call
     * builds a fresh instance with freshly loaded settings.
     */
    public static DataSourceServer instance() {
        if (singleton == null) {
            synchronized (DataSourceServer.class) {
                if (singleton == null) {
                    singleton = new DataSourceServer();
                }
            }
        }
        return singleton;
    }
    
    public void registerTFC() {
        tfcRegistered = true;
    }
    
    public boolean isTFCRegistered() {
        return tfcRegistered;
    }
    
    /**
     * Name of the destination window to load and calculate reader data
     * @return
     */
    public String getDestination() {
        return settings.getProperty(DATA_DESTINATION, DESTINATION_OPTION_MAIN);
    }
    
    /**
     * Name of the action option to be implemented on the data coming from reader
     * @return String
     */
    public String getAction() {
        return settings.getProperty(ACTION_DATA_OPTION, ACTION_OPTION_LOAD);
    }
    
    public Properties getConfigProperties() {
        return settings;
    }
    
    /**
     * Options for Data Destination. Default is <b> Main Window</b>
     * @param option String
     */
    public void setDestination(String option) {
        settings.setProperty(DATA_DESTINATION, option);
    }
    
    /**
     * Options for action to be implemented on the data from reader
     * Default is <b>Load</b>
     * @param option String
     */
    public void setAction(String option) {
        settings.setProperty(ACTION_DATA_OPTION, option);
    }
    
    
    
    /**
     *Gets whether reader and results servers are started or not
     *
     * @return <code>true</code> or <code>false</code>
     */
    public boolean isAlive() {
        // True only when both sockets have been created; a socket that was closed but not cleared
        // still counts as alive.
        if (readerSocket == null || resultsSocket == null) {
            return false;
        }
        return true;
    }
    
    /**
     *Get port number the reader server is created on. The results
     * server uses the next port.
     *
     * @return The port number
     */
    public int getPort() {
        return this.serverPort;
    }
    
    /**
     * Instantiates and starts readers and results server
     * @param port The port
     */
    public boolean startServer(final int port) {
        // serverPort records the reader port; the restart methods derive the results port from it
        // as serverPort + 1.
        this.serverPort = port;
        // open two servers, one for reader data and other for results
        boolean start = startReaderServer(port)
                && startResultsServer(port + 1);
        return start;
    }
    
    /**
     * Instantiates and starts reader server
     * @param port The port
     */
    public boolean startReaderServer(final int port) {
        boolean started = true;
        try {
            // An active server is only replaced after the user confirms. Answer 1 is "Cancel", the
            // second option and the default.
            if (readerSocket != null && readerThread != null
                    && readerThread.running) {
                // The message shows the stored serverPort, which may differ from the port being
                // requested.
                String message[] = new String[]{
                    "Data server is currently active",
                    "And listening on port: " + String.valueOf(
                    this.serverPort),
                    "Do you want to restart the server, anyway?"
                };
                String[] options = new String[]{"Restart", "Cancel"};
                int  answer=
                        Handler.instance().popOptionDialog(
                        message, "Server status", "warning", options,
                        options[options.length - 1]);
                if (answer == 1) {
                    return false;
                } else {
                    stopServer(readerSocket, readerThread);
                }
            }
            this.readerSocket = new ServerSocket(port);
            logger.info("Started server on " + port);
        } catch (IOException ex) {
            logger.error("Problem creating and starting  server", ex);
            started = false;
        }
        // If creating the new socket fails, readerSocket still refers to the previous socket, so
        // no acceptor is started on that old socket.
        if (started && readerSocket != null) {
            readerThread = new ConnectionAcceptor(readerSocket);
            ThreadPool.instance().addRequest(readerThread);
        }
        return started;
    }
    
    /**
     * Instantiates and starts results server
     * @param port The port
     */
    public boolean startResultsServer(final int port) {
        boolean started = true;
        try {
            if (resultsSocket != null && resultsThread != null
                    && resultsThread.running) {
                String message[] = new String[]{
                    "Data server is currently active",
                    "And listening on port: "
                    + String.valueOf(this.serverPort),
                    "Do you want to restart the server, anyway?"
                };
                String[] options = new String[]{"Restart", "Cancel"};
                int  answer =
                        Handler.instance().popOptionDialog(
                        message, "Server status", "warning", options,
                        options[options.length - 1]);
                if (answer == 1) {
                    return false;
                } else {
                    stopServer(resultsSocket, resultsThread);
                }
            }
            this.resultsSocket = new ServerSocket(port);
            logger.info("Started results server on " + port);
        } catch (IOException ex) {
            logger.error("Problem creating and starting results server", ex);
            started = false;
        }
        // Same as the reader server: a failed bind leaves the previous socket reference in place.
        if (started && resultsSocket != null) {
            resultsThread = new ConnectionAcceptor(resultsSocket);
            ThreadPool.instance().addRequest(resultsThread);
        }
        return started;
    }
    
    
    /**
     * Stops reading by the server
     */
    private static void stopServer(ServerSocket socket,
            ConnectionAcceptor acceptor) {
        try {
            // The flag is cleared before the close, so the accept loop sees running == false once
            // accept throws on the closed socket.
            if (acceptor != null && acceptor.running) {
                acceptor.running = false;
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Exception ex) {
            logger.error("Problem stopping server", ex);
        }
    }
    
    public void restartServers() {
        try {
            // wait 2 seconds before restarting
            Thread.sleep(2000);
            restartReaderServer();
            restartResultsServer();
        } catch (Exception ex) {
            logger.error("Problem restarting servers", ex);
        }
    }
    
    
    /**
     * Restarts reading by the server
     */
    
    public void restartReaderServer() {
        // The socket is closed first, so the running-server confirmation dialog in
        // startReaderServer is skipped.
        stopServer(readerSocket, readerThread);
        startReaderServer(serverPort);
    }
    
    /**
     * Restarts reading by the server
     */
    
    public void restartResultsServer() {
        stopServer(resultsSocket, resultsThread);
        startResultsServer(serverPort + 1);
        
    }
    
    /*
     * Stops both servers and drops the singleton
     */
    public void kill() {
        stopServer(readerSocket, readerThread);
        stopServer(resultsSocket, resultsThread);
        // Dropping the singleton means the next instance() call creates a new server object whose
        // sockets are unset.
        singleton = null;
    }
    
    /**
     * Indicates if data queue is empty and returns data if not
     *
     * @return Data object or null
     */
    public Object getData() {
        // FIFO: removes and returns the oldest entry, or null when the queue is empty.
        Object obj = null;
        if (!this.dataQueue.isEmpty()) {
            obj = this.dataQueue.remove(0);
        }
        return obj;
    }
    
    /**
     * Indicates if data queue is empty
     *
     * @return <code>true</code> or <code>false</code>
     */
    public boolean hasData() {
        if (!this.dataQueue.isEmpty()) {
            return true;
        }
        return false;
    }
    
    /**
     * FIFO over results xml strings; returns null when the queue is empty.
     */
    public String getResults() {
        String results = null;
        if (!this.resultsQueue.isEmpty()) {
            results = ((String) this.resultsQueue.remove(0));
        }
        return results;
    }
    
    /**
     * Indicates if results queue is empty
     *
     * @return <code>true</code> or <code>false</code>
     */
    public boolean hasResults() {
        if (!this.resultsQueue.isEmpty()) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns null, not an empty array, when there is no data. Entries must be TransmissionData,
     * otherwise the cast fails. Iteration is not synchronized on the list, so concurrent adds can
     * throw.
     */
    public String[] getNamesArray() {
        String[] names = null;
        if (hasData()) {
            names = new String[dataQueue.size()];
            Iterator it = dataQueue.iterator();
            int k = 0;
            while (it.hasNext()) {
                TransmissionData data = (TransmissionData) it.next();
                names[k++] = data.getName();
            }
        }
        return names;
    }
    
    /**
     * Returns the name of the last data in the queue,
     * or null if the queue is empty
     */
    public String peekLastName() {
        String name = null;
        if (!this.dataQueue.isEmpty()) {
            TransmissionData data =
                    (TransmissionData) dataQueue.get(dataQueue.size() - 1);
            name = data.getName();
        }
        return name;
    }
    
    /**
     * Returns data name at the position
     * @param position of the name int the queue
     */
    public String peekName(int position) {
        String name = null;
        // A negative position is not checked, and get then throws.
        if (!this.dataQueue.isEmpty() && position < dataQueue.size()) {
            TransmissionData data = (TransmissionData) dataQueue.get(position);
            name = data.getName();
        }
        return name;
    }
    
    /**
     * Removes data from the queue at position k
     * @return always false
     */
    public boolean removeData(int k) {
        // A negative k is not checked.
        if (!this.dataQueue.isEmpty() && k < dataQueue.size()) {
            this.dataQueue.remove(k);
        }
        return false;
    }
    
    /**
     * Returns data at the position in the queue, or null
     * @param k Data index
     */
    public Object getData(int k) {
        Object obj = null;
        if (!this.dataQueue.isEmpty() && dataQueue.size() > k) {
            obj = dataQueue.get(k);
        }
        return obj;
    }
    
    /**
     * Adds results xml to the results queue
     */
    public void addResults(String results) {
        resultsQueue.add(results);
        logger.info("Data is added to data server");
    }
    
    /**
     * Fires nothing until a listener has been added, since changeSupport is created lazily.
     */
    protected void firePropertyChange(String property,
            boolean oldValue, boolean newValue) {
        if (changeSupport == null) {
            return;
        }
        changeSupport.firePropertyChange(property, oldValue, newValue);
        
    }
    
    /**
     * Property ChangeSupport
     */
    private PropertyChangeSupport changeSupport;
    
    
    /**
     * Removes property change listener
     */
    public synchronized void removePropertyChangeListener(
            PropertyChangeListener listener) {
        if (listener == null || changeSupport == null) {
            return;
        }
        // Listeners are registered only for DATA_PROPERTY, so removal uses the same name.
        changeSupport.removePropertyChangeListener(DATA_PROPERTY, listener);
    }
    
    /**
     * Add property change listener
     */
    public synchronized void addPropertyChangeListener(
            PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(DATA_PROPERTY, listener);
    }
    
    public static void main(String[] args) {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        DataSourceServer.instance();
        logger.info("Started server");
        DataSourceServer.instance().startServer(
                PORT);
    }
}
