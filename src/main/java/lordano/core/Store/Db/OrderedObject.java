package lordano.core.Store.Db;

import java.io.Externalizable;

/**
 * Base class of database keys: an Externalizable object with an ordering.
 */
public abstract class OrderedObject implements Externalizable {

    /**
     * Compare with another key.
     * @param value the other key
     * @return -1, 0 or 1; 99 if the keys are of different kinds
     */
    public abstract int compareTo(OrderedObject value);
}
