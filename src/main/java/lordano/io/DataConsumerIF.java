package lordano.io;

/**
 * Any spectromer adapter can have this interface if data
 * shoulkd be pushed to some dependent clients. The clients
 * will implement this interface
 */
public interface DataConsumerIF{
   /**
    * pulse is passed along with each batch of data points pushed to the client.
    */
   public void publish(float[] datapoints, int pulse);
   /**
    * Tells whether this client is currently suspended.
    */
   public boolean isSuspended();
}
