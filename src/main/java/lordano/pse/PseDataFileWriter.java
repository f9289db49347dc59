/*
 * Writes the per-recipe metrics held by a ResultsDataProcessor to a comma-separated file the user
 * picks. writeData settles the target file and writes, in one pass, the text that buildMetrics
 * assembles. buildMetrics walks each recipe key of the processor's data and pairs it with the
 * Record stored under the same key, then appends describeRecord's header block and formatResults's
 * value rows. Both header rows and the value rows nest parameters outside and value types inside,
 * so columns line up. compareRecord is read only for records whose plot type is 1.
 */
package lordano.pse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;

public class PseDataFileWriter {

    private static Category logger  = Category.getInstance (PseDataFileWriter.class.getName()) ;

    private ResultsDataProcessor     processor;

    /**
     * Maps recipe name to PseAnalyzerCntl.Record; buildMetrics needs a Record here for every key
     * of processor.getData(), since it dereferences the lookup without a check.
     */
    private HashMap                  records;
    /**
     * Supplies the two recipe names and the comparison type printed for comparison plots (plot
     * type 1).
     */
    private PseAnalyzerCntl.CompareRecord    compareRecord;

    /**
     * Taken from the host system, so the written file uses that platform's line endings.
     */
    private String                   lineSeparator = System.getProperty ("line.separator");

    public PseDataFileWriter ( ResultsDataProcessor processor,
                              HashMap records,
                              PseAnalyzerCntl.CompareRecord compareRecord) {

        this.processor      = processor;
        this.records        = records;
        this.compareRecord  = compareRecord;

    }

    public boolean writeData () {

        // Default folder is USER_DIR/simulation/; mkdir creates only that last level.
        String savePath = Constants.USER_DIR
                          + File.separator
                          + "simulation"
                          + File.separator;

        File dir = new File (savePath);
        if ( ! dir.exists() ) {
            dir.mkdir();
        }
        savePath += "MetricsResults";
        File saveFile = new File (savePath);

        // A null result means no file was chosen, and writeData returns false without writing.
        File file = Handler.instance().saveFile ( saveFile.getParent(),
                                                  "SavingSimulationMetricsToASCII",
                                                  saveFile.getName());
        String fileName, newFileName;
        if (file == null) return false;
        else {

            fileName = file.getName();
            //check to see if the user had provided a file extension with the input filename
            if ( !(fileName.endsWith("csv")||fileName.endsWith("CSV")) ){
                if (fileName.indexOf(".")!=-1){
                    newFileName=fileName.substring(0, fileName.lastIndexOf("."));

                }else{
                    newFileName=fileName;
                }
                file = new File(file.getParent(),newFileName+".csv");
            }
        }
        // build the comma-separated representation of the metrics

        String metrics = buildMetrics();

        try {
            // Append mode is false, so an existing file of the same name is overwritten.
            FileWriter fw        = new FileWriter (file.getPath(), false);
            fw.write(metrics, 0, metrics.length());
            fw.flush();
            fw.close();

        } catch (FileNotFoundException fe) {
            // Each failure is logged and reported as false; true is returned only after the text
            // is flushed and closed.
            logger.error ("Thrown NOtFoundException Exception", fe);
            return false;
        } catch (SecurityException se) {
            logger.error ("Security Exception", se);
            return false;
        } catch (IOException fe) {
            logger.error ("Other Exception", fe);
            return false;
        }
        return true;
    }

    /**
     * Function will create a nice string representation of this metrics
     * plot in proper Comma-separated format.
     */
    private String buildMetrics () {
        String recipeName;
        HashMap mData   = processor.getData();
        Set keys = mData.keySet();

        StringBuffer buf = new StringBuffer();

        // HashMap gives no fixed key order, so recipe sections may appear in any order between
        // runs.
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {

            recipeName  = (String) iter.next();
            PseAnalyzerCntl.Record record =  (PseAnalyzerCntl.Record) records.get(recipeName);

            ResultsDataProcessor.Results results = (ResultsDataProcessor.Results) mData.get (recipeName);
            buf.append( describeRecord (record, recipeName));
            buf.append( formatResults ( results, record ));
            // Two separators leave a blank line between one recipe's section and the next.
            buf.append (lineSeparator);
            buf.append (lineSeparator);
        }
        return buf.toString();
    }

    private String describeRecord (PseAnalyzerCntl.Record record, String name) {

        StringBuffer buf = new StringBuffer();

        // Plot type 1 marks a recipe comparison; its title comes from compareRecord rather than
        // from the record's own name.
        if (record.getPlotType() == 1) {

            buf.append ("Recipe comparison: ");
            buf.append (compareRecord.getNames()[0]);
            buf.append (" vs. ");
            buf.append (compareRecord.getNames()[1]);
            buf.append (lineSeparator);

            buf.append ("Comparison Type: ");
            buf.append ( PseAnalyzerCntl.types[compareRecord.getType()] );
        }
        else {
            buf.append ("Recipe: ");
            buf.append (name);
        }
        buf.append (lineSeparator);

        PseDataContainer.VarParameter  [] vars = record.getContainer().getVariables();
        buf.append ("Variables: ");
        buf.append(lineSeparator);
        // Each variable line reads "name : [ min-max ] pts pts", e.g. "t : [ 1.0-3.0 ] 3 pts".
        for (int i=0; i<vars.length; i++) {

            buf.append (vars[i].getName());
            buf.append (" : [ ");
            buf.append (vars[i].getMin());
            buf.append ("-");
            buf.append (vars[i].getMax());
            buf.append (" ] ");
            buf.append (vars[i].getPts());
            buf.append( " pts");
            buf.append (lineSeparator);
        }
        buf.append(lineSeparator);
        // The x-axis label fills the first cell of the first header row, above the column of x
        // values that formatResults writes.
        buf.append( record.getXAxis() );

        String [] pNames = record.getParameters();
        String [] vTypes;
        vTypes = record.getValueTypes();

        // first header row: the parameter name for every column of every value type
        for (int i=0; i<pNames.length;i++) {
            for (int n=0; n<vTypes.length;n++) {
                buf.append( "," );
                buf.append( pNames[i] );
                // Value types equal to m_valueTypes[3] or [4] fill three columns, so the parameter
                // name is repeated to cover all of them.
                if (vTypes[n].equals(PseAnalyzerCntl.m_valueTypes[3]) ||vTypes[n].equals(PseAnalyzerCntl.m_valueTypes[4])) {
                    buf.append( "," );
                    buf.append( pNames[i] );
                    buf.append( "," );
                    buf.append( pNames[i] );
                }
            }
        }
        buf.append(lineSeparator);
        // second header row: labels for the combined value types
        for (int i=0; i<pNames.length;i++) {
            for (int n=0; n<vTypes.length;n++) {
                buf.append( "," );
                if (vTypes[n].equals(PseAnalyzerCntl.m_valueTypes[3])) {
                    buf.append( "[" + PseAnalyzerCntl.m_valueTypes[0] + "]" );
                    buf.append( "," );
                    buf.append( "[" +PseAnalyzerCntl.m_valueTypes[1] + "]" );
                    buf.append( "," );
                    buf.append( "[" +PseAnalyzerCntl.m_valueTypes[2] + "]" );
                } else if(vTypes[n].equals(PseAnalyzerCntl.m_valueTypes[4]) ) {
                    buf.append( "[" + PseAnalyzerCntl.m_valueTypes[0] + "]" );
                    buf.append( "," );
                    buf.append( "[" + "-"+ "]" );
                    buf.append( "," );
                    buf.append( "[" + "+"+ "]" );
                }
            }
        }
        buf.append(lineSeparator);


        return buf.toString();
    }



    /**
     * Function will format the PlotValues as Comma separated (values)
     */
    private String formatResults ( ResultsDataProcessor.Results  results, PseAnalyzerCntl.Record record) {

        StringBuffer    buf = new StringBuffer();

        double []           xData   = results.getXData();
        // N counts the record's parameters; the results arrays are indexed [x index][parameter].
        int           N          = record.getParameters().length;
        String []           vTypes;

        vTypes = record.getValueTypes();

        // One output line per x value, with the x value in the first column.
        for (int i=0; i<xData.length; i++) {
            //Add first column the x-value
            buf.append( xData[i]);


            for (int n=0; n<N; n++) {

                // Appending in the same parameter-then-value-type order as describeRecord keeps
                // each value under its header.
                for (int j=0; j<vTypes.length;j++) {
                    if (vTypes[j].equals(PseAnalyzerCntl.m_valueTypes[0])) {
                        buf.append( "," );
                        buf.append( results.getAverageData()[i][n] );
                    } else if (vTypes[j].equals(PseAnalyzerCntl.m_valueTypes[1])) {
                        buf.append( "," );
                        buf.append( results.getMinData()[i][n] );
                    } else if (vTypes[j].equals(PseAnalyzerCntl.m_valueTypes[2])) {
                        buf.append( "," );
                        buf.append( results.getMaxData()[i][n] );
                    } else if (vTypes[j].equals(PseAnalyzerCntl.m_valueTypes[3])) {
                        buf.append( "," );
                        buf.append( results.getAverageData()[i][n] );
                        buf.append( "," );
                        buf.append( results.getMinData()[i][n] );
                        buf.append( "," );
                        buf.append( results.getMaxData()[i][n] );
                    } else if (vTypes[j].equals(PseAnalyzerCntl.m_valueTypes[4])) {
                        buf.append( "," );
                        buf.append( results.getAverageData()[i][n]);
                        buf.append( "," );
                        buf.append( results.getAverageData()[i][n] - results.getMinData()[i][n] );
                        buf.append( "," );
                        // A value type matching none of the five entries appends nothing, so its
                        // header column has no data beneath it.
                        buf.append( results.getMaxData()[i][n] - results.getAverageData()[i][n]);
                    }


                }
            }
            buf.append (lineSeparator);
        }

        return buf.toString();
     }
}
