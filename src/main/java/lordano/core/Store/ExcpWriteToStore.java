package lordano.core.Store;

/**
 * Thrown when an object cannot be written to a store.
 */
public class ExcpWriteToStore extends RuntimeException {

    /**
     * This exception is unchecked, so StoreFactory.saveToStore can throw it undeclared.
     */
    public ExcpWriteToStore(String msg) {
        super(msg);
    }
}
