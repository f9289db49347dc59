/*
 * Builds a text report of batch-run results and writes it to a file the user picks. The report has
 * a commented header block, one row per measurement record with each parameter's value and
 * confidence interval, and optional statistics rows at the bottom. Callers construct it with the
 * record groups, may call setStatisticsData and setBreakLines, and then call writeData. writeData
 * asks the user for the file and the delimiter type, builds the whole content in memory and writes
 * it in one go. writeHeader records column widths that appendPadded later pads every data and
 * statistics cell against.
 */
package lordano.utils.parse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.core.Math.Statistics;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class BatchDataFileWriter {

    /**
     * These values are what setDelimiterType accepts. They also index DelimiterLabel, whose
     * entries are offered as the dialog choices in writeData.
     */
    public static final int CSV = 0;
    public static final int SPACE_SEPARATED = 1;

    public static final String[] DelimiterLabel = {"CSV", "SPACE_SEPARATED"};

    private static Category log = Category.getInstance("lordano.utils.BatchDataFileWriter");
    /**
     * Row labels for buildStatisticsRows, in the order its switch expects: 0 average, 1 min, 2
     * max, 3 s.d., 4 s.d. divided by mean.
     */
    private static String[] statisticLabels = {"Average: ", "Min:     ", "Max:     ", "S.D.:    ", "S.D.% :  "};

    /**
     * fieldPadding is the delimiter for space-separated output and fieldSeparator is the delimiter
     * for CSV. The spaces after the comma keep the CSV columns readable.
     */
    private static String fieldPadding = "       ";
    private static String fieldSeparator = ",       ";

// -------- instance members -------------------
    //Map names -> ParameterStatistics
    private HashMap statisticsByName;

    //RecordGroups Vector<Vector<Statistics.Record>>
    private Vector recordGroups;

    /**
     * The delimiter and the extension always change together, in setDelimiterType.
     */
    private String delimiter;
    private String fileExtension;

    /**
     * The platform line separator is used for every line written, header included.
     */
    private String lineSeparator = System.getProperty("line.separator");
//--------------

    private int[] columnWidths;
    /**
     * A value of -1, or any value that is not positive, turns off the extra blank lines in
     * buildDataRows.
     */
    private int breakLinesEvery;


//------------------------------------------------
    public BatchDataFileWriter(Vector recGroups) {
        // The vector is kept by reference, not copied. buildStatisticsRows reads the first record
        // of the first group, so that group must not be empty when statistics are set.
        recordGroups = recGroups;
        breakLinesEvery = -1;

        delimiter = fieldSeparator;
        fileExtension = "csv";
    }
//------------------------------------------------
    public void setStatisticsData(Vector stats) {
        // Each key is the statistics name cut at its last underscore, so "Thickness_1" is stored
        // under "Thickness" and matches a Parameter name in buildStatisticsRows. A name with no
        // underscore makes substring(0, -1) throw StringIndexOutOfBoundsException. When two names
        // cut to the same key, the later entry replaces the earlier one.
        statisticsByName = new HashMap(stats.size());

        Iterator it = stats.iterator();
        while( it.hasNext() ){
            ParameterStatistics statisti;
            String mapKey = (statisti = (ParameterStatistics) it.next()).paramName;
            mapKey = mapKey.substring(0, mapKey.lastIndexOf("_"));

            statisticsByName.put(mapKey, statisti);
        }
    }
    //------------------------------------------------
    public void setDelimiterType(int type) {
        // any type other than CSV is treated as space separated
        if (type == CSV){
            fileExtension = "csv";
            delimiter = fieldSeparator;
        }
        else{
            fileExtension = "dat";
            delimiter = fieldPadding; //SPACE_SEPARATED
        }
    }
    //----------------------------------------------------------
    public void setBreakLines(int freq) {
        // Zero becomes -1 so that buildDataRows never takes a modulo by zero. Negative values are
        // kept, but they also disable breaks because buildDataRows checks for a value above zero.
        if(freq == 0) //avoid incoming 0
            this.breakLinesEvery = -1;
        else
            this.breakLinesEvery = freq;
    }
//------------------------------------------------------------
    public boolean writeData() {
        // The default folder is "results" under the user directory. It is created if missing so
        // the save dialog can open there. mkdir creates only this last level.
        String filePath = Constants.USER_DIR+File.separator+"results"+File.separator;
        File file = new File(filePath);
        if(!file.exists())
           file.mkdir();
        // "BatchResults" is only the suggested name; the dialog may return any file.
        filePath += "BatchResults";
        file = new File(filePath);

        // A null from the save dialog means the user cancelled, so nothing is written.
        if ((file = Handler.instance().saveFile(file.getParent(), "Saving Batch Calculation Results", file.getName())) == null)
        {

            return false; //user canceled
        }
        else
        {
            //file selected for saving
            String[] message = new String[]{"Please select the type of data file for export", "Consider that CSV - is easily imported in Excel", "While space separated file is more readable"};
            // The chosen option goes straight to setDelimiterType. Any result other than CSV's
            // index selects the space-separated delimiter and the ".dat" extension.
            setDelimiterType( Handler.instance().popOptionDialog(message, "Export file type selection", "info", DelimiterLabel, DelimiterLabel[CSV]) );
            String selectedFileName = file.getName();
            String parentDir        = file.getParent();

            // The extension is forced to match the chosen type. Everything from the last dot
            // onward is dropped, so "a.b.txt" becomes "a.b.csv".
            if ( !selectedFileName.endsWith(fileExtension) && !selectedFileName.endsWith(fileExtension.toUpperCase()) ){
                    String prefix;
                    // The endsWith test needs no dot. For example, "mycsv" already ends with "csv"
                    // and is kept as it is, while "results" becomes "results.csv". An uppercase
                    // ".DAT" is accepted as it stands.
                    if(selectedFileName.indexOf(".") != -1)
                         prefix = selectedFileName.substring(0, selectedFileName.lastIndexOf("."));
                    else
                        prefix = selectedFileName;

                    file = new File(parentDir, prefix+"."+fileExtension);
                }
        }
        //-----------------------------------------------------------------------------------------
        File fil2 = file;
        if(fil2 == null)
            return false;
        //----------------------------------------------------------------------------------------------
        String dataString = buildDataRows();
        if (statisticsByName != null){
            StringBuffer statString = new StringBuffer();

            // The buffer passed in is empty, so the returned string is exactly the statistics
            // block.
            dataString += buildStatisticsRows(statString);
        }

                // write data file
        try {
            // Passing false overwrites any existing content rather than appending to it.
            FileWriter w = new FileWriter(fil2.getPath(), false /*no append*/);
            char[] buf = dataString.toCharArray();
            w.write(buf, 0, buf.length);
            w.flush();
            w.close();
        }
        catch (FileNotFoundException ex) {
                // Every write failure is logged and reported to the caller as false.
                log.error("Thrown NOtFoundException Exception", ex);

                return false;
            }
        catch (SecurityException ex) {
                log.error("Security Exception", ex);

                return false;
            }
        catch (java.io.IOException ex) {
                log.error("Other Exception", ex);

                return false;
            }
        // Finally
        return true;
    }
    //------------------------------------------------------------------
    private void writeHeader(StringBuffer stBuff, Statistics.Record record){
        String te = "Measurement";
        String te2;

        stBuff.append("#  TFCompanion software ver.");
        stBuff.append("5.2");
        stBuff.append(", Example Software, Inc. http://www.software.example");
        stBuff.append(lineSeparator);
        stBuff.append("#  File Created by: ");
        stBuff.append(System.getProperty("user.name"));
        stBuff.append(". Date:  ");
        stBuff.append(new Date().toLocaleString());
        stBuff.append(lineSeparator);
        stBuff.append("#  Results of the batch run calculations are displayed below");
        stBuff.append(lineSeparator);
        stBuff.append("#  Each row corresponds to one measurement. There are two columns ");
        stBuff.append(lineSeparator);
        stBuff.append("#  For each calculated parameter  one column is calculated value of the parameter, ");
        stBuff.append(lineSeparator);
        stBuff.append("#  The second column is +-Confidence interval ");
        stBuff.append(lineSeparator);
        stBuff.append("#  Number of columns = 2*number of calculated parameters + 1");
        stBuff.append(lineSeparator);
        stBuff.append("#  Column1  Measurement name (sequenceNumber_batch file name)");
        stBuff.append(lineSeparator);
        stBuff.append("#  Results statistics average, min/max range and  s.d. are displayed");
        stBuff.append(lineSeparator);
        stBuff.append("#  At the bottom for each parameter column ");
        stBuff.append(lineSeparator);

        int index = 1;

        columnWidths = new int[1+(2*record.m_param.size())];
        stBuff.append(te);
                columnWidths[0] = te.length();

        te2 = "[+-] CI";
        for (Iterator i = record.m_param.iterator(); i.hasNext();) {
            stBuff.append(delimiter);
            te = ((Parameter)i.next()).getName();
            // Any name containing "Thickness" gets the "[A]" suffix, and the stored width includes
            // that suffix.
            if (te.indexOf("Thickness") != -1) {  // it is a thickness parameter
                                te += "[A]";
            }
            stBuff.append(te);
                        columnWidths[index++] = te.length();
                        stBuff.append(delimiter);
            stBuff.append(te2);
                        columnWidths[index++] = te2.length();
        }
        stBuff.append(lineSeparator);
        // add extra line - separation before data rows
        stBuff.append(lineSeparator);
    }
//==================================================================
    private void appendPadded(StringBuffer stBuff, int toColumn, String te){
        char[] te2;
        //+number, pad,else reduce
        int diff = te.length() - columnWidths[toColumn];
        if(diff > 0){
            if(diff < delimiter.length()){
                stBuff.append(delimiter.substring(diff) );
                                }
            else
                                {
                columnWidths[toColumn] = diff;
            }
        }
        else // -number  -pad the difference with spaces
        {
            int absDiff = Math.abs(diff);
            te2 = new char[absDiff];

            for (int r = 0; r < absDiff; r++) {
                te2[r] = ' ';
            }
            stBuff.append( new String(te2) );
        }
        stBuff.append(delimiter);
    }
//------------------------------------------------------------------------------
    /*
     *  data rows hold :
     *  Measurement{CO2 : 10_NO2: 5} CI(or relative s.d. value) Thickness[A] CI(s.d.)
     *  CO2 : 10_NO2: 5  0.396152243274      24.66          0.420874280322 .......
     */
    private String buildDataRows(){
        // Writes each group's header before that group's first record, then one row per record.
        // The extra break lines count records across all groups: with breakLinesEvery set to 5,
        // two blank lines follow rows 5, 10 and so on. An empty recordGroups yields only the two
        // closing line separators.
        Statistics.Record curr_rec;
        StringBuffer stBuff = new StringBuffer();
        Vector local_recs;

        int size = recordGroups.size();
        int total=0;

        for (int i = 0; i < size; i++) {
            local_recs = (Vector) recordGroups.get(i);

            // This flag makes the header appear only once per group. Its widths come from the
            // group's first record, so the records in a group are expected to share the same
            // parameter list.
            boolean first_time_AngleprofRec=true;
            Iterator it = local_recs.iterator();

            while( it.hasNext() )
            {
                curr_rec = (Statistics.Record) it.next();

                if (first_time_AngleprofRec)
                {
                    writeHeader(stBuff, curr_rec);
                    first_time_AngleprofRec = false;
                }

                // Column 0 holds the measurement name. Each parameter then takes two columns, its
                // value followed by its confidence interval, matching the order the header laid
                // out.
                int index = 0;
                stBuff.append(curr_rec.m_measName);
                        appendPadded(stBuff, index++, curr_rec.m_measName);

                for (Iterator iterator = curr_rec.m_param.iterator();
                             iterator.hasNext();
                             ) {
                    Parameter element = (Parameter) iterator.next();
                    stBuff.append(element.getDisplayValue());
                        appendPadded(stBuff, index++, element.getDisplayValue());
                    stBuff.append(element.getDisplayCI());
                        appendPadded(stBuff, index++, element.getDisplayCI());
                    }
                stBuff.append(lineSeparator);

                total++;
                if(breakLinesEvery > 0 && (total % breakLinesEvery) == 0){
                    stBuff.append(lineSeparator);
                    stBuff.append(lineSeparator);
                }
            }
        }
        stBuff.append(lineSeparator);
        stBuff.append(lineSeparator);

        return stBuff.toString();
    }
//---------------------------------------------------------------------
    /*
     * Statistical data is different from data in that it contains additional labels for each
     * parameter  in the first -label- column  + 5 rows
     * S.D.:           0.02    0.027627176693
     * Min:            2.26    21.54
     * Max:            2.32    23          0.0616171961165
     * S.D.% :         0.0079  0.00834032880806
     */
    private String buildStatisticsRows(StringBuffer stBuff){

        ParameterStatistics statisti;
        int index;
        // The parameter order comes from the first record of the first group. If either the vector
        // or that group is empty, get(0) throws.
        Vector param = ((Statistics.Record) ((Vector) recordGroups.get(0)).get(0)).m_param;

        String tex_2, mapKey;

        for ( int i=0; i<statisticLabels.length; i++ ) {
            stBuff.append(statisticLabels[i]);
                   appendPadded(stBuff, 0, statisticLabels[i]);
            index=0;

            Iterator it = param.iterator();

            while (it.hasNext()) {
                mapKey = ((Parameter) it.next()).getName();

                if( (statisti = (ParameterStatistics)statisticsByName.get(mapKey)) != null ){
                    switch (i){
                        case 0: //Average
                            tex_2 = UtilsLeo.trimDoubleToString(statisti.mean, 3);
                            stBuff.append(tex_2);
                            appendPadded(stBuff, index++, tex_2);
                            break;
                        case 1: //Min
                            tex_2 = UtilsLeo.trimDoubleToString(statisti.minValue, 3);
                            stBuff.append(tex_2);
                            appendPadded(stBuff, index++, tex_2);
                            break;
                        case 2: //Max
                            tex_2 = UtilsLeo.trimDoubleToString(statisti.maxValue, 3);
                            stBuff.append(tex_2);
                            appendPadded(stBuff, index++, tex_2);
                            break;
                        case 3: //S.D.
                            tex_2 = UtilsLeo.trimDoubleToString(statisti.std, 3);
                            stBuff.append(tex_2);
                            appendPadded(stBuff, index++, tex_2);
                            break;
                        case 4: //S.D.%
                            // A zero mean gives the text "infinity" instead of a division.
                            // Otherwise the ratio is written unscaled; for example, std 0.02 and
                            // mean 2.5 give 0.008.
                            if (statisti.mean == 0) {
                                tex_2 = "infinity";
                            }
                            else {
                                double sd_percent = statisti.std / statisti.mean;
                                tex_2 = UtilsLeo.trimDoubleToString(sd_percent, 3);
                            }
                            stBuff.append(tex_2);
                            appendPadded(stBuff, index++, tex_2);
                            break;
                        default:
                            break;
                    }//switch
                }
            }
            stBuff.append(lineSeparator);
        }
        return stBuff.toString();
    }

} // end of class BatchDataFileWriter
