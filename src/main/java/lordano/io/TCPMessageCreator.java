package lordano.io;

/**
 * Builds the requests sent to a data server; each server type has its creator, made by class
 * name in DataSourceClient. Type 0 is the opening request, type 1 a request with the parameter set
 * before it.
 */
public interface TCPMessageCreator {
    byte[] createMessage(int type);

    /**
     * Set this before createMessage(1); the stored value is what type 1 carries.
     */
    void setParameter(String parameter);
}
