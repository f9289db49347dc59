package lordano.core.Store.Db;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import lordano.utils.UtilsLeo;

/**
 *  Class for reading data into Java objects. The SerialObjectInputStream object
 *  extends the ObjectInputStream. The only extra behavior for this
 *  class is the resolveClass() function which over-rides the default behavior
 *  of the ObjectInputStream so that classes are loaded through the
 *  UtilsLeo class loader first.
 */
class SerialObjectInputStream extends ObjectInputStream {

    /**
     * Constructor
     * @param pIn ObjectBytesInputStream to read from.
     * @throws IOException thrown on any IO Error.
     */
    public SerialObjectInputStream(ObjectBytesInputStream pIn) throws IOException {
        super(pIn);
    }

    @Override
    protected Class resolveClass(ObjectStreamClass v) throws IOException, ClassNotFoundException {
        Class tmpRval = null;
        try {
            // UtilsLeo's class loader is tried first, so classes it can see resolve through it.
            tmpRval = UtilsLeo.getClassLoader().loadClass(v.getName());
            // A null result falls back to the default resolution.
            if (tmpRval == null) {
                tmpRval = super.resolveClass(v);
            }
        } catch (Exception e) {
            try {
                tmpRval = super.resolveClass(v);
           
            } catch (Exception ex){
            System.out.println("Problem loading class: this should never happen");
            System.out.println(ex.getMessage());
            throw ex;
            }
        }
        return tmpRval;
    }
}
