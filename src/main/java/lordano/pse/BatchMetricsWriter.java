package lordano.pse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.parse.FileReadException;

/**
 * Writes the Metrics output to a file. Create this object before any output is done
 */
public class BatchMetricsWriter {

    private static Category logger = Category.getInstance(BatchMetricsWriter.class);

    private File metricsFile;
    private BufferedOutputStream fileStream;
    private PrintWriter writer;

    private static String newline = "\n";

    /**
     * The file is opened at construction, so each new writer truncates the previous
     * BatchMetricsResult.csv.
     */
    public BatchMetricsWriter() {
        initializeFile();
    }

    /**
     * Create the output file and write its header
     */
    private boolean initializeFile() {
        // Stays true when the directory already exists; a failed mkdir sets it to false but the
        // file is still attempted.
        boolean result = true;

        // create the directory
        String dirStr = Constants.USER_DIR + File.separator + "simulation" + File.separator +
                        "batch";
        File simDir = new File( dirStr );
        if (!simDir.exists()) {
            // mkdirs also creates the "simulation" directory under USER_DIR when it is missing.
            result = simDir.mkdirs();
        }

        // create the file
        metricsFile = new File(dirStr + File.separator + "BatchMetricsResult.csv");
        try {
            fileStream = new BufferedOutputStream( new FileOutputStream( metricsFile ));
            writer = new PrintWriter( fileStream);

            StringBuffer txtData = new StringBuffer();
            txtData.append(newline);
            txtData.append("Metrics Results of the Calculation");
            txtData.append(newline);

            // print the date
            DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
            txtData.append("Date: ");
            txtData.append(formatter.format(new Date()));
            txtData.append(newline);
            txtData.append(newline);

            // println adds a line separator after the header's own trailing newlines, giving blank
            // lines before the first recipe block.
            writer.println(txtData.toString());

        } catch ( FileNotFoundException e) {
            // On failure writer stays null while metricsFile is already set, so appendToFile will
            // not retry initialisation.
            logger.error("Problem creating file", e);
            result = false;
        }

        return result;
    }


    /**
     * Append the specified data to the text file that was created
     * @param recipeName
     * @param M
     * @return
     */
    public boolean appendToFile(String recipeName, MetricResultsTableModel M) {

        // create the file that was not setup correctly
        if (metricsFile == null)
            initializeFile();

        // export the data to a file
        try {
            // initialize structures
            StringBuffer strData = new StringBuffer();


            // Each recipe becomes its own block: a title line, a header row of the first two
            // column names, then one comma-separated row per table row.
            strData.append(newline);
            strData.append("Metrics for Recipe: " + recipeName);
            strData.append(newline);
            strData.append(M.getColumnName(0));
            strData.append(",");
            strData.append(M.getColumnName(1));
            strData.append(newline);

            // process the file data
            int numDataPoints = M.getRowCount();
            for (int i = 0; i < numDataPoints; i++) {

                // add data
                strData.append(M.getValueAt(i, 0));
                strData.append(",");
                strData.append(M.getValueAt(i, 1));
                strData.append(newline);
            }

            // add the same info to the text file
            writer.println(strData.toString());
            // Flushed after every recipe so the results reach disk even if closeFile is never
            // called.
            writer.flush();

            return true;
        } catch( Exception e) {
            logger.error("Error writing Estimate results to text file", e);
            // Any failure, including a null writer, is rethrown as FileReadException carrying only
            // the message.
            throw new FileReadException("Problem Writing Estimate Results to Text File", e.getMessage());
        }


    }


    public void closeFile() {
        try {
            fileStream.close();
            writer.close();
        } catch (Exception e) {
            logger.error("Error closing file", e);
        }

    }

}
