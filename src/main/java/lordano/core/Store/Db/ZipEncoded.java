package lordano.core.Store.Db;

import java.io.Serializable;

/**
 * A compressed serialized object, as stored by ZipFilter and HuffmanFilter.
 */
public class ZipEncoded implements Serializable {

    /**
     * Changing this value makes instances already stored in a database fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** the deflate stream */
    byte[] m_compressedData;
    /** length of the uncompressed serialized object */
    int origSize;
}
