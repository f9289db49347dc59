/*
 * Serializes a record and compresses the bytes with deflate's Huffman-only coding. The result is
 * stored with the uncompressed length in a ZipEncoded, which the inherited decoding reads.
 */
package lordano.core.Store.Db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.Deflater;

/**
 * RecordFilter that Huffman-codes records (deflate with the Huffman-only strategy, no string
 * matching). Decoding is ZipFilter's inflate.
 */
public class HuffmanFilter extends ZipFilter {

    @Override
    public Object filterEncode(Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.flush();
        } catch (IOException ex) {
            // An object that cannot be serialized gives null instead of a record.
            return null;
        }
        byte[] input = baos.toByteArray();
        Deflater deflater = new Deflater();
        deflater.setStrategy(Deflater.HUFFMAN_ONLY);
        deflater.setInput(input);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // deflate returns how many bytes it filled, so each pass appends only those bytes until
        // all of the finished input is out.
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // end frees the deflater's native memory at once.
        deflater.end();
        ZipEncoded rval = new ZipEncoded();
        rval.m_compressedData = out.toByteArray();
        rval.origSize = input.length;
        return rval;
    }
}
