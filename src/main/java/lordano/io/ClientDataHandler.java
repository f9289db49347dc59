/*
 * Routes messages between DataSourceClient and one registered DataReceptor, through a lazily
 * created singleton. The constructor subscribes to the client's property changes. On each
 * "DATA_RECEIVED" event, the handler pulls the client's current inbound message and passes it,
 * with its message name, to the receptor. Outgoing traffic goes the other way: sendClientRequest
 * builds bytes with the client's message creator and queues them on the client. A receptor must be
 * registered before data arrives, because messages that come in while none is set are logged as
 * errors and dropped.
 */
package lordano.io;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Category;

public class ClientDataHandler
{
    private static Category logger = Category.getInstance(ClientDataHandler.class.getName());
    private static ClientDataHandler instance;

    private DataReceptor receptor;

    private ClientDataHandler()
    {
        // The listener is added only when the single instance is built, so each inbound event is
        // routed once.
        DataSourceClient.instance().addPropertyChangeListener(new PropertyChangeListener()
                {
                    public final void propertyChange(PropertyChangeEvent evt)
                    {
                        if (evt.getPropertyName().equals("DATA_RECEIVED"))
                        {
                            // The message is fetched from the client, not from the event object,
                            // so the receptor gets whatever the client holds as its current
                            // inbound message.
                            TCPByteMessage data = DataSourceClient.instance().getInMessage();
                            if (receptor != null && data !=null)
                                receptor.receiveData(data, data.getMessageName());
                            else
                            {
                                logger.error("Problem routing the message from the client");
                                if (receptor == null)
                                    logger.error("No message recepient is registered");
                                else if (data == null)
                                    logger.error("Received message is empty");
                            }
                        }
                    }
                });

    }

    public static ClientDataHandler getInstance()
    {
        // Locking on the class object stops racing threads from each building an instance and each
        // registering a duplicate listener.
        synchronized(ClientDataHandler.class)
        {
          if (instance == null)
            instance = new ClientDataHandler();
        }

        return instance;
    }

    /**
     * Registers a data receptor with the handler
     * @param receptor DataReceptor
     */
    public void setReceptor(DataReceptor receptor)
    {
        // Only one receptor is kept, so a new one replaces the previous one. Passing null makes
        // later messages get logged and dropped.
        this.receptor = receptor;
    }

    /**
     * Returns the registered receptor
     * @return DataReceptor
     */
    public DataReceptor getReceptor()
    {
        return receptor;
    }

    /**
     * Sends a request message to the connected client
     * @param request int
     * @param data String
     */
    public void sendClientRequest(int request, String data)
    {
        TCPMessageCreator mCreator;
        // Only request codes 0 and 1 are handled; any other code does nothing.
        switch (request)
        {
            case 0:
                // If the client has no message creator yet, the request is skipped without any
                // log.
                if ((mCreator = DataSourceClient.instance().getMeassageCreator()) != null)
                {
                    byte[] msg = mCreator.createMessage(request);
                    DataSourceClient.instance().addOutMessage(msg);
                }
                break;

            case 1:
                {
                    if ((mCreator = DataSourceClient.instance().getMeassageCreator()) != null)
                    {
                        // Only code 1 passes the data string to the creator before the message is
                        // built; code 0 ignores the data argument.
                        mCreator.setParameter(data);
                        byte[] msg = mCreator.createMessage(request);
                        DataSourceClient.instance().addOutMessage(msg);
                    }
                    break;
                }

        }
    }
}
