/*
 * Batch-updates filmstack parameters from a user-chosen fmf file. doModification asks for the
 * file, RecordFileReader turns each line into a Record, and applyRecords writes record i's
 * name/value pairs into stack i by parameter name. The inner classes are non-static and share the
 * outer records list, so reading must succeed before records are applied. A line such as
 * "thk:120,n:1.5" becomes a record with names thk and n and the values parsed from 120 and 1.5.
 */
package lordano.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.FileReadException;

/**
 * Applies parameter values read from a modification file
 * to a list of filmstacks
 */
public class FilmstackParamModifier {

    private static Category logger = Category.getInstance(FilmstackParamModifier.class.getName());

    private Vector stacks;
    private ArrayList records;

    public FilmstackParamModifier(Vector stacks) {
        this.stacks = stacks;
    }

    public boolean doModification() {

        final String msg = "Select Filmstack Modification File for Batch calculations";
        TFProperties prop = TFPropMgr.instance().getConfig(null);
        // The chooser starts at the configured measurement source path under the user directory.
        String path = Constants.USER_DIR + File.separator
                + prop.getProperty(TFProperties.MEASUREMENT_SOURCE_URL, false).getValue();
        File file = Handler.instance().getFile(path, msg, "fmf");
        // With no file returned, no stack is touched and false is returned.
        if (file == null) {
            return false;
        }
        RecordFileReader frdr = new RecordFileReader(file);
        boolean ret = false;
        ret = frdr.readFile();
        if (ret) {
            ret = applyRecords();
        }

        return ret;
    }

    private boolean applyRecords() {

        int num = stacks.size();
        // Records pair with stacks by position, so a count mismatch rejects the whole file before
        // any stack changes.
        if(num != records.size() ) {
            return false;
        }

        FilmStack stk;
        Record rec;
        for(int i = 0; i < num; ++i) {
            stk = (FilmStack) stacks.get(i);
            rec = (Record) records.get(i);
            int numVal = rec.s_name.length;
            Parameter par;
            for(int k = 0; k < numVal; ++k) {
                par = stk.getParameterByName(rec.s_name[k] , true);
                // An unknown name is only logged; the other pairs still apply and the method still
                // returns true.
                if(par == null ) {
                    logger.warn("Parameter " + rec.s_name[k] + " was not found");
                    continue;
                }
                par.setValue(rec.s_value[k]);
            }
        }
        return true;
    }

    /**
     * Demo: loads the stack named NiSi_250, applies a chosen file to it and logs layer 0's
     * thickness afterwards.
     */
    public static void main(String argv[]) {
        Handler.instance().configureLog();
        DbManager mgr = DbManager.instance();
        FilmStack nisi = (FilmStack) mgr.getItem("Filmstack", "NiSi_250");
        Vector vctSt = new Vector(1);
        vctSt.add(nisi);
        FilmstackParamModifier modifier = new  FilmstackParamModifier(vctSt);
        modifier.doModification();
        double thck = nisi.getLayer(0).getThickness();
        logger.info("New Thickness= " + thck);
    }

    // inner class: record in file
    public class Record {
        public String[] s_name;
        public double[] s_value;
        public Record(String[] names, double[] values) {
            s_name = names;
            s_value = values;
        }
    }

    /**
     * Inner class: reader from the file
     */
    public class RecordFileReader {
        private File file;
        protected RecordFileReader(File file) {
            this.file = file;
        }

        protected boolean readFile()  {
            String str;
            try {
                str = readFileToString();
            }
            catch (Exception ex) {
                logger.error("Problem Reading File", ex);
                return false;
            }
            // Replaces records from any earlier read, with capacity for one record per stack.
            records = new ArrayList(stacks.size());
            // readFileToString puts '&' after every line, so each line becomes one token; blank
            // lines give consecutive '&' characters, which StringTokenizer skips.
            StringTokenizer tknz = new StringTokenizer(str, "&");
            while (tknz.hasMoreTokens()) {
                String tocken = tknz.nextToken();
                try {
                    parseRecord(tocken);
                }
                catch (IndexOutOfBoundsException ex) {
                    logger.error("Problem Parsing Record: " + tocken, ex);
                    return false;
                }
            }
            // all parsed ok
            return true;
        }

        /**
         * Returns the contents of the file in a string. Throws FileReadException
         * if error occurs
         *
         * @throws   FileReadException   the exception that occurred
         * @return   String  of file contents
         */
        private String readFileToString() {
            String line = "";
            StringBuffer sb = new StringBuffer();
            LineNumberReader lnr = null;

            try {
                lnr = new LineNumberReader(new FileReader(file));

                // for throwing exception in case of empty files
                while (line.equals("")) {
                    // Leading blank lines are skipped; if no non-empty line exists, readLine
                    // returns null and the equals call throws, which readFile catches and reports
                    // as false.
                    line = lnr.readLine();
                }
                line.trim();
                sb.append(line);
                // append & as record separator
                sb.append("&");

                // Every remaining line, blank or not, is appended with its '&' separator.
                while ((line = lnr.readLine()) != null) {
                    sb.append(line);
                    // append & as record separator
                    sb.append("&");
                }
                lnr.close();
            }
            catch (FileNotFoundException ex) {
                // rethrow as read exception
                throw new FileReadException("readFileToString", "FileNotFoundException");
            }
            catch (IOException ex) {
                throw new FileReadException("readFileToString", "IOException");
            }
            finally {
                try {
                    if (lnr != null) {
                        lnr.close();
                    }
                }
                catch (IOException ioex) {
                    throw new FileReadException("Unsupported Format or Corrupted File", "I/O Problem");
                }
            }
            return sb.toString();
        }

        private void parseRecord(String tocken) {
            StringTokenizer st = new StringTokenizer(tocken, ",");
            String recrd;
            int idx=0;
            int ind;
            // The arrays are sized by the comma-separated pair count; for example "a:1,b:2" gives
            // N = 2.
            int N = st.countTokens();
            String[] snames = new String[N];
            double[] dval = new double[N];
            while(st.hasMoreTokens()) {
                recrd = st.nextToken();
                ind = recrd.indexOf(":");
                // The name is the text before the first ':', and the value is everything after it.
                snames[idx] = recrd.substring(0,ind);
                dval[idx] = UtilsLeo.stringToDouble(recrd.substring(ind +1));
                idx++;
            }
            records.add(new Record(snames,dval));
        }
    }// inner class RecordFileReader
}// class
