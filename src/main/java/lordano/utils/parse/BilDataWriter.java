package lordano.utils.parse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Category;

/**
 * This class is responsible for formatting and writing the bil data to file
 *
 */
public class BilDataWriter {

    private static Category logger = Category.getInstance(BilDataWriter.class.getName());
    private char commentCharacter = '#';
    private int numberFields = 7;

    /**
     * Method setNumberFields.
     * @param i
     */
    public void setNumberFields(int i) {
        numberFields = i;
    }

    /**
     * Returns the commentCharacter.
     * @return char
     */
    public char getCommentCharacter() {
        return commentCharacter;
    }

    /**
     * Sets the commentCharacter.
     * @param commentCharacter The commentCharacter to set
     */
    public void setCommentCharacter(char commentCharacter) {
        this.commentCharacter = commentCharacter;
    }

    /**
     * Appends comments to the buffer
     * @param stringDT the buffer where to append comments
     * @param headerObject either string or array of strings
     */
    private void appendComments(StringBuffer stringDT, Object headerObject) {
        if (headerObject instanceof String) {
            // A String header is written verbatim, with no comment character or trailing newline
            // added, so it must already hold its own line breaks.
            stringDT.append((String) headerObject);
            return;
        }
        // Anything that is not a String must be a String array, otherwise this cast throws
        // ClassCastException; a null header reaches this line and fails on length.
        String[] comments = (String[]) headerObject;
        int length = comments.length;
        for (int i = 0; i < length; i++) {
            // Each array entry becomes one line of the form "# text", using the current comment
            // character.
            stringDT.append(getCommentCharacter()).append(" ").append(
                comments[i]).append("\n");
        }
    }

    /**
     * Appends data formatted to the output file
     * @param stringDT the buffer where to append data
     * @param listData the list of data to write
     */
    private void appendData(StringBuffer stringDT, List listData) {
        // Use DecimalFormat for formatting the decimal string
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat df = null;
        if (nf instanceof DecimalFormat) {
            df = (DecimalFormat) nf;
        }
        String x_Format = "0.000000";
        String y_Format = "0.000000";
        String xFit_Format = "0.000000";
        String yFit_Format = "0.000000";
        String wv_Format = "0.000";
        String ang_Format = "0.000";
        String time_Format = "0.000000";
        String seq_Format = "0000";
        String param_7 = "0.00000";
        String param_8 = "0.00000";

        // Fifteen blanks are the padding source for every column; widening a column means growing
        // this array and every "15 -" below together.
        char[] spaces = new char[15];
        for (int i = 0; i < 15; i++) {
            spaces[i] = ' ';
        }
        
        // count of records
        int count = 0;
        // A null list writes no records, so only the header (if any) reaches the output.
        if(listData != null){
        	count = listData.size();
        }
        
        for (int i = 0; i < count; i++) {
            // write data
            BilData data = (BilData) listData.get(i);
            // df stays null when the US locale's NumberFormat is not a DecimalFormat, and the
            // first applyPattern then throws; every column relies on this cast succeeding.
            df.applyPattern(x_Format);
            String txt = df.format(data.getx());
            // Each column is right-aligned in a 15-character field, so "12.345678" gets 6 leading
            // spaces; text longer than 15 characters makes the count negative and append throws.
            stringDT.append(spaces, 0, 15 - txt.length());
            stringDT.append(txt);
            
            df.applyPattern(y_Format);
            txt = df.format(data.gety());
            stringDT.append(spaces, 0, 15 - txt.length());
            stringDT.append(txt);
            
            df.applyPattern(xFit_Format);
            txt = df.format(data.getxFitted());
            stringDT.append(spaces, 0, 15 - txt.length());
            stringDT.append(txt);
            
            df.applyPattern(yFit_Format);
            txt = df.format(data.getyFitted());
            stringDT.append(spaces, 0, 15 - txt.length());
            stringDT.append(txt);
            
            df.applyPattern(wv_Format);
            txt = df.format(data.getWavelength());
            stringDT.append(spaces, 0, 15 - txt.length());
            stringDT.append(txt);
            
            df.applyPattern(ang_Format);
            txt = df.format(data.getAngle());
            stringDT.append(spaces, 0, 15 - txt.length());
            stringDT.append(txt);
            
            df.applyPattern(time_Format);
            txt = df.format(data.getTime());
            stringDT.append(spaces, 0, 15 - txt.length());
            stringDT.append(txt);
            // Seven columns are always written; 8 or more adds the sequence column, and 9 or more
            // adds parameters 7 and 8 as well, so a value of 10 writes all ten.
            if (numberFields > 7) {
                df.applyPattern(seq_Format);
                txt = df.format(data.getSequence());
                stringDT.append(spaces, 0, 15 - txt.length());
                stringDT.append(txt);
                if (numberFields > 8) {
                    df.applyPattern(param_7);
                    txt = df.format(data.getParameter(7));
                    stringDT.append(spaces, 0, 15 - txt.length());
                    stringDT.append(txt);
                    df.applyPattern(param_8);
                    txt = df.format(data.getParameter(8));
                    stringDT.append(spaces, 0, 15 - txt.length());
                    stringDT.append(txt);
                }
            }
            stringDT.append("\n");                
        }
    }

    /**
     * Writes to a stream formatted data
     * @param output the string stream to use
     * @param strHeader array of header comment lines, may be null
     * @param listData the data to write to
     */
    public void write(Writer output, String[] strHeader, List listData) throws IOException {
        // create buffered stream wrapper
        if (output == null) {
            throw new IllegalArgumentException(
                "The output stream to write to should not be null");
        }
        // Closing this wrapper at the end also closes the caller's Writer, so the stream cannot be
        // reused after write returns.
        BufferedWriter bw = new BufferedWriter(output);
        if (strHeader != null) {
            StringBuffer stringDT = new StringBuffer();
            appendComments(stringDT, strHeader);

            // write the header to stream in one shot
            bw.write(stringDT.toString(), 0, stringDT.length());
        }
        StringBuffer stringDT = new StringBuffer();
        appendData(stringDT, listData);

        // write the data to stream in one shot
        bw.write(stringDT.toString(), 0, stringDT.length());

        // destroy the buffer, done
        bw.close();

    }

    /**
     * Writes to file a formatted data
     * The file is overwritten
     * Basically this method calls write with a stream to the file
     * @param f the file to write to
     * @param strHeader array of header comment lines, may be null
     * @param listData the data to write to
     * @see writeFull
     */
    public void write(File f, String[] strHeader, List listData) throws IOException {
        if (f == null) {
            throw new IllegalArgumentException(
                "The File object to write to should not be null");
        }

        // FileWriter truncates an existing file, so its previous content is lost as soon as this
        // line runs.
        FileWriter fw = new FileWriter(f);
        // call the write method with stream to it
        write(fw, strHeader, listData);

        // The inner write has already closed this writer through its BufferedWriter; this second
        // close has no further effect.
        fw.close();		
    }

    /**
     * This method allows writing original data as it was with adding
     * information after reading the file
     *
     * @param f The original file read of the original information
     * @param strHeader the original file comments
     * @param listData list of bil data
     * 
     * @see write
     */
    public void writeFull(File f, String strHeader, List listData) throws IOException {
        // Unlike write, a null file here is reported as IOException rather than
        // IllegalArgumentException, so callers catching IOException also handle it.
        if (f == null) {
            throw new java.io.IOException(
                "The File object to write to should not be null");
        }

        FileWriter fw = new FileWriter(f);
        // create buffered stream wrapper
        BufferedWriter bw = new BufferedWriter(fw);

        StringBuffer stringDT = new StringBuffer();
        // Header and data share one buffer, so the header text is written before the records in a
        // single write call.
        appendComments(stringDT, strHeader);
        appendData(stringDT, listData);

        // write the data (header + data) to stream in one shot
        bw.write(stringDT.toString(), 0, stringDT.length());

        // The flush is needed because only the underlying FileWriter is closed; buffered data
        // would otherwise never reach the file.
        bw.flush();
        fw.close();		
    }

}
