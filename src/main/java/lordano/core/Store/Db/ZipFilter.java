package lordano.core.Store.Db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.log4j.Category;

/**
 * RecordFilter that compresses/decompresses data to and from the
 * underlying database file using the Inflater/Deflater.
 */
public class ZipFilter implements RecordFilter {

    /**
     * Implements the <code>decode</code> method of the RecordFilter interface.
     * Converts the compressed ZipEncoded object to an object.
     * @param obj ZipEncoded object to decompress.
     * @return decompressed Object.
     */
    @Override
    public Object filterDecode(Object obj) {
        // Stays null when the bytes cannot be read back or the class is unknown, so callers get
        // null instead of an exception. An argument that is not a ZipEncoded throws
        // ClassCastException, which is not caught here.
        Object tmpEle = null;

        try {
            byte[] x = decompress((ZipEncoded) obj);
            ByteArrayInputStream bais = new ByteArrayInputStream(x);

            ObjectInputStream ois = new ObjectInputStream(bais);
            tmpEle = ois.readObject();
        } catch (IOException e) {
            log.error("Decoding problem", e);
        } catch (ClassNotFoundException e) {
            log.error("Decodong problem", e);
        }
        return tmpEle;
    }

    /**
     * Implements the <code>encode</code> method of the RecordFilter interface.
     * Converts the raw object to a compressed ZipEncoded object.
     * @param obj Object to encode.
     * @return ZipEncoded object.
     */
    @Override
    public Object filterEncode(Object obj) {
        ByteArrayOutputStream baos;

        // Objects that cannot be serialized get null before any stream is opened.
        if (!((obj instanceof Serializable) || (obj instanceof Externalizable))) {
            return null;
        }
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(obj);
            oos.flush();
        } catch (Exception ex) {
            log.error("encoding problem", ex);
            return null;
        }

        // now work out the compressed bytes
        byte[] input = baos.toByteArray();
        ZipEncoded tmpRval = new ZipEncoded();
        // This is a scratch buffer sized to the input. Each deflate call fills at most this much,
        // and the loop drains it until the stream is finished, so compressed output longer than
        // the input still fits.
        byte output[] = new byte[input.length];
        Deflater deflator = new Deflater(Deflater.BEST_COMPRESSION);
        deflator.setInput(input);
        // Without finish, finished never becomes true and the loop below never ends.
        deflator.finish();
        ByteArrayOutputStream zos = new ByteArrayOutputStream();
        while (!deflator.finished()) {
            int n = deflator.deflate(output);
            zos.write(output, 0, n);
        }
        byte[] z = zos.toByteArray();
        log.info("byte Length= " + z.length);

        tmpRval.m_compressedData = z;
        // decompress sizes its output buffer from origSize, so this must be the serialized length,
        // not the compressed one.
        tmpRval.origSize = input.length;
        // Releases the native zlib memory held by the Deflater.
        deflator.end();
        return tmpRval;
    }

    /**
     * Decompress and return byte array.
     * @param input the compressed byte array.
     * @return uncompressed byte array.
     */
    private static byte[] decompress(ZipEncoded input) {
        byte[] m_compressedData = input.m_compressedData;
        Inflater inflator = new Inflater();

        inflator.setInput(m_compressedData, 0, m_compressedData.length);
        // The buffer holds exactly origSize bytes. On a format error, the partly filled buffer is
        // still returned, and readObject in filterDecode then fails and yields null.
        byte[] output = new byte[input.origSize];
        try {
            inflator.inflate(output);
        } catch (DataFormatException ex) {
            log.error("decompression problem", ex);
        }
        // Releases the native zlib memory held by the Inflater.
        inflator.end();
        return output;
    }

    //****** Private Data *****//

    /** Use log4j to record events. */
    private static Category log = Category.getInstance(
                               "lordano.core.Store.Db.ZipFilter");      
}
