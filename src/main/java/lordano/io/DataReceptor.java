package lordano.io;

/**
 * Receives data (measured spectra, messages from a data server) with the name of the request or
 * message it answers.
 */
public interface DataReceptor {
    /**
     * Implementations get data untyped and must check its type before casting.
     */
    void receiveData(Object data, String message);
}
