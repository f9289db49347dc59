/*
 * Turns a fit's measured and calculated ellipsometry points into a text table and writes it to a
 * file under a results directory. The constructors group points by unit label into labelMap under
 * keys label+"_mes" and label+"_calc", and record each label in spectra in the order its first
 * measured point appears. writeData calls prepareFile to pick a free name and, unless headless, to
 * run the save and file-type dialogs. It may then ask for output precision and builds the content
 * with createDataString, which walks spectra, pairs rows through appendRows and ends with
 * appendCalcParameters. The precision fields m_signData and m_signParam are static, so every
 * instance shares them.
 */
package lordano.utils.parse;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Used for exporting the calculated results in tabular form.
 * Measured data - X,Y (one or several spectra)
 * Calculated data - X,Y (one or several spectra)
 * 
 * @see lordano.core.Ellipsometry.ElliSpectrum
 */
public class CalculationDataFileWriter extends CalculationDataExportImport {

    private static Category logger = Category.getInstance("lordano.utils.CalculationDataFileWriter");

    /**
     * Used by setDelimiterType for the space separated "dat" type; the comma delimiter below is
     * the default set by every constructor.
     */
    private static String spaceColumnDelimiter = "       ";
    private static String commaColumnDelimiter = ",   ";

    /**
     * Digits passed to getDisplayString for every measured and calculated value. Being static, a
     * value entered in writeData stays in force for later writers in the same run; -1 is the start
     * value, which the precision dialog describes as the default.
     */
    public static int m_signData = -1;
    /**
     * Applied to each Parameter in appendCalcParameters only when it is zero or more; static and
     * shared like m_signData.
     */
    public static int m_signParam = -1;
    /**
     * Iterated as Parameter objects by appendCalcParameters.
     */
    Collection parameters;

    /**
     * Holds the square root of the chi value given to a constructor and is printed with two digits
     * on the GOF line.
     */
    private double gof;
    /**
     * Display string built from the FilmStack by FilmstackScriptParser, printed above the
     * parameter table.
     */
    private String filmstackDescription;

    protected String m_columnDelimiter;
    protected String m_fileExtension;
    /**
     * column widths for beautification of the output
     */
    private int columnWidths[] = {20, 20, 25, 25};
    /**
     * A request of 0 is stored as -1, the same value the constructors set.
     */
    protected int m_linesToBreak;
    /**
     * Base name of the output file; when blank or null, prepareFile replaces it with
     * "CalcResults".
     */
    protected String m_name;

    /**
     * Main constructor
     *
     * @param measured    - Collection of ElliPt(s) that represent measured data.
     * @param calculated  - Collection of ElliPt(s) that represent calculated data
     * @param parameters  - calculated parameters
     * @param gof         - chi square value
     * @param filmStack   - filmstack
     */
    public CalculationDataFileWriter(Collection measured, Collection calculated, Collection parameters, double gof, FilmStack filmStack) {
        // This constructor never sets m_name, so prepareFile falls back to "CalcResults".
        this.parameters = parameters;
        this.m_linesToBreak = -1;
        this.m_columnDelimiter = commaColumnDelimiter;
        this.m_delimiterType = 0;
        this.m_fileExtension = "csv";
        spectra = new ArrayList();
        labelMap = new HashMap();
        // Measured points are grouped first because only "_mes" groups add a label to spectra, so
        // a calculated unit with no measured points is never written.
        groupByLabel(measured, "_mes");
        groupByLabel(calculated, "_calc");
        // E.g. a chi of 4.0 is kept as 2.0.
        this.gof = Math.sqrt(gof);
        setFilmstackDescription(filmStack);
    }

    /**
     * The creator of this class would have a great deal of information
     * about measured and calculated data packed into the ResultsSet
     * object by the Multifit Engine
     *
     * @param resultsSet - measured data, model data, parameters and filmstack of the fit
     */
    public CalculationDataFileWriter(Cache.ResultsSet resultsSet) {
        // At least one measured spectrum is required, since data[0] is read before anything else.
        ElliSpectrum data[] = resultsSet.getMeasdata();
        // The attribute at index 6 of the first spectrum becomes the file's base name.
        m_name = (String) data[0].getAttributes().getValue(6);
        ArrayList measData = new ArrayList();
        // Points of all spectra are concatenated, so the output groups rows by unit across spectra
        // rather than by spectrum.
        for (int i = 0; i < data.length; i++) {
            measData.addAll(data[i].getData());
        }

        m_linesToBreak = -1;
        m_columnDelimiter = commaColumnDelimiter;
        m_delimiterType = 0;
        m_fileExtension = "csv";
        spectra = new ArrayList();
        labelMap = new HashMap();
        groupByLabel(measData, "_mes");
        groupByLabel(resultsSet.getModelData(), "_calc");
        this.parameters = resultsSet.getParameters();
        this.gof = Math.sqrt(resultsSet.getChi());
        setFilmstackDescription(resultsSet.getFilmstack());
    }

    /**
     * For subclasses that supply spectra, parameters and the filmstack description themselves; gof
     * keeps its default of 0.0.
     */
    protected CalculationDataFileWriter() {
        m_linesToBreak = -1;
        m_columnDelimiter = commaColumnDelimiter;
        m_delimiterType = 0;
        m_fileExtension = "csv";
        spectra = new ArrayList();
        labelMap = new HashMap();
    }


    /**
     * Take existing FilmStack and convert it into a String
     *
     * @param filmStack - current film stack
     */
    protected void setFilmstackDescription(FilmStack filmStack) {
        FilmstackScriptParser parser = new FilmstackScriptParser();
        parser.setFilmstack(filmStack);
        this.filmstackDescription = parser.getDisplayString();
    }

    /**
     * Group the data into unit - type collections
     *
     * @param collection - collection of ElliPt(s)
     * @param type       - suffix of the group key, "_mes" or "_calc"
     */
    private void groupByLabel(Collection collection, String type) {
        // Every pt.getUnit() must be a valid index into ElliPt.Label. The first point for a key
        // creates its list; later points, duplicates included, are appended in iteration order,
        // which appendRows relies on to pair measured and calculated rows by position.
        Iterator itr = collection.iterator();
        while (itr.hasNext()) {
            ElliPt pt = (ElliPt) itr.next();
            String label = ElliPt.Label[pt.getUnit()];
            ArrayList array = (ArrayList) labelMap.get(label + type);
            if (array == null) {
                array = new ArrayList();
                labelMap.put(label + type, array);
                if (type.equals("_mes")) {
                    spectra.add(label);
                }
            }
            array.add(pt);
        }
    }

    /**
     * 0 selects "csv" with the comma delimiter; any other value selects "dat" with the space
     * delimiter. prepareFile passes the option dialog's returned index directly.
     */
    public void setDelimiterType(int type) {
        if (type == 0) {
            this.m_fileExtension = "csv";
            this.m_columnDelimiter = commaColumnDelimiter;
        } else {
            this.m_fileExtension = "dat";
            this.m_columnDelimiter = spaceColumnDelimiter;
        }
        this.m_delimiterType = type;
    }

    /**
     * Negative values are stored unchanged, just like positive ones.
     */
    public void setBreakLines(int breaks) {
        if (breaks == 0) m_linesToBreak = -1;
        else {
            m_linesToBreak = breaks;
        }
    }


    /**
     * Check the availability of filename. If the filename
     * is already present in the repository, add a version number
     * to the name.
     *
     * @param userDirectory - String representing user's dir
     * @param Path          - string representing filename - *.csv
     * @return - File object.
     */
    private File resolveFile(String userDirectory, String Path) {
        // A free path is returned unchanged. Otherwise version counts up from 1 until
        // m_name-version.ext is not among the directory's names; e.g. with CalcResults.csv and
        // CalcResults-1.csv present the result is CalcResults-2.csv in userDirectory.
        File file = new File(Path);
        if (file.exists()) {
            file = new File(userDirectory);
            String files[] = file.list(new FilenameFilter() {
                @Override
                public final boolean accept(File dir, String name) {
                    boolean ok = false;
                    // Only names ending with the extension are collected; the exact-name
                    // comparison in the loop does the real matching.
                    if (name.endsWith(m_fileExtension)) {
                        ok = true;
                    }
                    return ok;
                }
            });
            int version = 0;
            String filename = m_name + "." + m_fileExtension;
            String name = userDirectory + File.separator;
            boolean okay = false;
            while (!okay) {
                version++;
                filename = m_name + "-" + String.valueOf(version) + "." + m_fileExtension;
                boolean bad = false;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].equals(filename)) {
                        bad = true;
                        break;
                    }
                }
                if (!bad) okay = true;
            }
            file = new File(name + filename);
        }
        return file;
    }

    /**
     * Open FileChooser dialog and collect new name for the file
     *
     * @return File object that has filename and path
     */
    protected File prepareFile() {
        // Key under which the last export directory is remembered in the cache's DIRECTORY
        // records; without a record the default is the results folder in the user directory.
        String value = "calc_results_dir";
        String dirName = (String) CacheMgr.instance().getCurrentCache().getRecord(Cache.DIRECTORY, value);
        if (dirName == null) dirName = Constants.USER_DIR + File.separator + "results";
        File dir = new File(dirName);
        // mkdir creates only the last directory level and its result is not checked.
        if (!dir.exists()) dir.mkdir();
        String userDirectory = dirName;
        File f;
        if (StringUtils.isBlank(m_name))
            m_name = "CalcResults";

        // The resolved free name is what the save dialog proposes; in headless mode it is used as
        // is, with the delimiter type left as already set.
        f = resolveFile(userDirectory, userDirectory + File.separator + m_name + "." + m_fileExtension);
        if (!Handler.instance().isHeadlessMode()) {
            f = Handler.instance().saveFile(f.getParent(), "Saving Calculation Results", f.getName());
            // A null from the save dialog means the user cancelled, and writeData then returns
            // false without writing.
            if (f == null) return null;
            //=== ask for the File Type & Delimiter from the User via the DialogBox
            String[] desc = {
                "Please select the type of data file for export",
                "Consider that CSV - is easily imported in Excel",
                "While space separated file is more readable"
            };
            // The type is chosen after the name, so the extension check below uses the newly
            // selected extension.
            this.setDelimiterType(Handler.instance().popOptionDialog(desc,
                    "Export file type selection",
                    "info",
                    DelimiterLabel,
                    DelimiterLabel[0]));
        }
        // dirName is reused here to hold the bare file name, not a directory.
        dirName = f.getName();
        String path = f.getParent();
        // A name without the chosen extension has everything from its last dot replaced, e.g.
        // results.v2.txt becomes results.v2.csv.
        if (!dirName.endsWith(m_fileExtension) && !dirName.endsWith(m_fileExtension.toUpperCase())) {
            String temp;
            if (dirName.indexOf(".") != -1)
                temp = dirName.substring(0, dirName.lastIndexOf("."));
            else temp = dirName;
            f = new File(path, temp + "." + m_fileExtension);
        }
        if (f != null) {
            // Stores the file's parent directory so the next export starts there.
            CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.DIRECTORY,
                    value,
                    f.getParentFile().getPath());
        }
        return f;
    }


    /**
     * Builds the complete file content: header, data block and calculated parameters
     *
     * @param filename file name
     * @return the file content
     */
    public String createDataString(String filename) {
        StringBuffer buffer = new StringBuffer();

        // The first line is the "TFC_RESULTS:" tag followed by the file name, before any "#"
        // comment lines.
        buffer.append("TFC_RESULTS");
        buffer.append(':');

        buffer.append(filename);
        buffer.append(m_separator);

        buffer.append("#  TFCompanion software ver.");
        buffer.append("5.3");
        buffer.append(", Sample Optics, Inc. http://www.sampleoptics.example");
        buffer.append(m_separator);
        buffer.append("#  File Created by: ");
        buffer.append(System.getProperty("user.name"));
        buffer.append(". Date:  ");
        // Date.toLocaleString formats with the default locale, so the date text varies by machine.
        buffer.append((new Date()).toLocaleString());
        buffer.append(m_separator);
        buffer.append("#  Measured and Calculated data is displayed below");
        buffer.append(m_separator);
        buffer.append("#  The data is sorted by measured value types, e.g. Delta,Psi, Reflectance");
        buffer.append(m_separator);
        buffer.append("#  Each row corresponds to one measurement point. There are four columns: ");
        buffer.append(m_separator);
        buffer.append("# Wavelength[nm],Angle[deg],Measured Value, Calculated Value ");
        buffer.append(m_separator);
        buffer.append("# Calculation results: calculated filmstack parameters are listed at the bottom");
        buffer.append(m_separator);
        buffer.append(m_separator);

        //=== Main data block
        Iterator itr = spectra.iterator();
        String value;
        while (itr.hasNext()) {
            // Each label gets a block: a title row, then one row per measured point.
            value = (String) itr.next();

            buffer.append(m_separator);
            buffer.append("Wavelength(nm)");
            buffer.append(m_columnDelimiter);
            // Padding subtracts the title length from the column width, e.g. "Wavelength(nm)" has
            // 14 characters so 20-14 gives 6 spaces; padding follows the delimiter, so in csv it
            // lands at the start of the next cell.
            buffer.append(spaces(columnWidths[0] - 14));

            buffer.append("Angle(deg)");
            buffer.append(m_columnDelimiter);
            buffer.append(spaces(columnWidths[1] - 10));

            buffer.append("Measured ");
            buffer.append(value);
            buffer.append(m_columnDelimiter);
            // "Measured " is 9 characters plus the label; a long label makes the count negative
            // and spaces then returns an empty string.
            buffer.append(spaces(columnWidths[2] - 9 - value.length()));

            buffer.append("Calculated ");
            buffer.append(value);
            buffer.append(m_columnDelimiter);
            buffer.append(spaces(columnWidths[3] - 11 - value.length()));

            buffer.append(m_separator);
            // The calculated list for the same label must exist and hold at least as many points
            // as the measured list, since appendRows indexes it by the measured row number.
            appendRows((ArrayList) labelMap.get(value + "_mes"), (ArrayList) labelMap.get(value + "_calc"), buffer);
        }

        appendCalcParameters(buffer);
        return buffer.toString();
    }

    /**
     * Save the data to a file
     *
     * @return boolean (false if exception occured)
     */
    public boolean writeData() {
        // prepareFile runs first because it may change the delimiter and extension that
        // createDataString uses.
        File file = prepareFile();
        if (file == null) return false;
        FileWriter writer;

        //=== let the user choose a higher or lower precision of the output
        String[] desc = {
            "Would you like to change the precision of the output data",
            "To use default precision - select 'Continue' option"
        };
        String[] choices = {"Continue", "Change Precision"};
        // Any answer other than the first option, "Continue", opens the precision panel.
        if (Handler.instance().popOptionDialog(desc, "Precision option", "info", choices, choices[0]) != 0) {
            JPanel panel = new JPanel();
            GridBagLayout layout = new GridBagLayout();
            panel.setLayout(layout);
            // The panel has a two-column text row on top, then two rows each pairing a label with
            // a text field initialised to "-1".
            GridBagConstraints c = new GridBagConstraints(0, 0, 2, 1, 0, 0
                    , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
            String[] text = {
                "Please select the Number of Significant Digits in data output",
                "Negative value, e.g. -1, means that default value will be used",
            };
            JLabel lab = new JLabel(Handler.instance().assembleHtml(text));
            layout.setConstraints(lab, c);
            panel.add(lab);
            c.gridwidth = 1;
            c.gridy = 1;
            c.gridx = 0;
            c.anchor = GridBagConstraints.WEST;
            lab = new JLabel("Measured & Calculated Data:");
            layout.setConstraints(lab, c);
            panel.add(lab);
            c.gridy = 2;
            c.gridx = 0;
            c.anchor = GridBagConstraints.WEST;
            lab = new JLabel("Calculated Parameters:");
            layout.setConstraints(lab, c);
            panel.add(lab);
            c.gridwidth = 1;
            c.gridy = 1;
            c.gridx = 1;
            c.anchor = GridBagConstraints.CENTER;
            text = new String[]{
                "Data precision formating- number of digits after decimal point",
                "That is used in the output. Applied to measured and calculated data"
            };
            JTextField f1 = Handler.instance().createTextField("-1", 100, 20, text);
            layout.setConstraints(f1, c);
            panel.add(f1);
            c.gridwidth = 1;
            c.gridy = 2;
            c.gridx = 1;
            c.anchor = GridBagConstraints.CENTER;
            text = new String[]{
                "Data precision formating- number of digits after decimal point",
                "Applied to all calculated parameters"
            };
            JTextField f2 = Handler.instance().createTextField("-1", 100, 20, text);
            layout.setConstraints(f2, c);
            panel.add(f2);
            choices[0] = "Set Precision";
            choices[1] = "Cancel";
            boolean again = true;
            boolean cancelled = false;
            // The dialog is shown again until both fields hold integer strings or Cancel is
            // pressed. f2 is checked first and f1 only once f2 is valid, with the checked field's
            // border marking the result.
            while (again) {
                // Closing the dialog returns JOptionPane.CLOSED_OPTION (-1), which is not 1 and so
                // goes through validation like "Set Precision".
                int value = JOptionPane.showOptionDialog(UtilsLeo.getFrame(), panel, "Custom Output Precision",
                        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                        null, choices, choices[0]);
                //=== cancel keeps the current precision settings and still writes the file
                if (value == 1) {
                    cancelled = true;
                    break;
                }
                //=== check the output data for param
                if (!UtilsLeo.isIntegerString(f2.getText().trim())) {
                    again = true;
                    Handler.instance().setSpecialBorder(f2, false);
                } else {
                    Handler.instance().setSpecialBorder(f2, true);
                    again = false;
                }

                //=== check the output for Data
                if (!again) {
                    if (!UtilsLeo.isIntegerString(f1.getText().trim())) {
                        again = true;
                        Handler.instance().setSpecialBorder(f1, false);
                    } else {
                        Handler.instance().setSpecialBorder(f1, true);
                        again = false;
                    }
                }
            }
            if (!cancelled) {
                // The values go into the static fields and so also affect later writers; e.g.
                // entering 3 and -1 sets data digits to 3 while parameters keep their own setting.
                m_signData = (int) UtilsLeo.stringToDouble(f1.getText().trim());
                m_signParam = (int) UtilsLeo.stringToDouble(f2.getText().trim());
            }
        }

        String str = createDataString(file.getName());
        try {
            // The second argument false makes FileWriter overwrite any existing file.
            writer = new FileWriter(file.getPath(), false);
            writer.write(str, 0, str.length());
            writer.flush();
            writer.close();
        } catch (FileNotFoundException fnfe) {
            logger.error("Thrown NOtFoundException Exception", fnfe);
            return false;
        } catch (SecurityException se) {
            logger.error("Security Exception", se);
            return false;
        } catch (IOException io) {
            logger.error("Other Exception", io);
            return false;
        }
        return true;
    }

    /**
     * Creates a string of the given number of spaces used to pad the columns
     */
    private static String spaces(int i) {
        // Math.max keeps the array length at zero for negative counts, and the loop then does not
        // run, e.g. spaces(-3) returns "".
        char[] c = new char[Math.max(i, 0)];
        for (int j = 0; j < i; j++) {
            c[j] = ' ';
        }
        return new String(c);
    }

    /**
     * Rows follow the measured list; the calculated point at the same index fills the last column.
     * Wavelength and angle are shown through getDisplayValue(1), and the two value columns through
     * getDisplayString with m_signData. E.g. a wavelength shown as "632.8" (5 characters) is
     * followed by the delimiter and 15 spaces.
     */
    private void appendRows(ArrayList list, ArrayList list2, StringBuffer row) {
        int noRows = list.size();
        for (int j = 0; j < noRows; j++) {
            ElliPt temp = (ElliPt) list.get(j);
            String value = temp.getWavelength().getDisplayValue(1);
            row.append(value);
            row.append(m_columnDelimiter);
            row.append(spaces(columnWidths[0] - value.length()));

            value = temp.getAngle().getDisplayValue(1);
            row.append(value);
            row.append(m_columnDelimiter);
            row.append(spaces(columnWidths[1] - value.length()));

            value = temp.getDisplayString(m_signData);
            row.append(value);
            row.append(m_columnDelimiter);
            row.append(spaces(columnWidths[2] - value.length()));

            value = ((ElliPt) list2.get(j)).getDisplayString(m_signData);
            row.append(value);
            row.append(m_columnDelimiter);
            row.append(spaces(columnWidths[3] - value.length()));

            row.append(m_separator);
        }
    }

    /**
     * Writes the filmstack line, a comment header and a title row, then one row per parameter with
     * name, value, confidence interval and type, and finally the GOF line.
     */
    protected void appendCalcParameters(StringBuffer table) {
        table.append(m_separator);
        table.append("Measured Filmstack: ");
        table.append(filmstackDescription);
        table.append(m_separator);
        table.append("# Following are the values and Confidence intervals of calculated and/or displayed parameters");
        table.append(m_separator);
        table.append("# The data is displayed in four columns");
        table.append(m_separator);
        table.append("# Parameter Name: Parameter Value: Confidence Interval: Calculated");
        table.append(m_separator);
        table.append("Parameter Name");
        table.append(m_columnDelimiter);
        // All three title paddings use the first column width, e.g. "+-CI" gets 20-4=16 spaces.
        table.append(spaces(columnWidths[0] - 14));
        table.append("Parameter Value");
        table.append(m_columnDelimiter);
        table.append(spaces(columnWidths[0] - 15));
        table.append("+-CI");
        table.append(m_columnDelimiter);
        table.append(spaces(columnWidths[0] - 4));
        table.append("Parameter type");
        table.append(m_separator);
        table.append(m_separator);

        Iterator itr = parameters.iterator();
        String value;
        while (itr.hasNext()) {
            Parameter param = (Parameter) itr.next();
            value = param.getName();
            table.append(value);
            table.append(m_columnDelimiter);
            table.append(spaces(columnWidths[0] - value.length()));
            // With a negative m_signParam each parameter keeps its own digit setting.
            if (m_signParam >= 0) {
                param.setSignDigit(m_signParam);
            }
            value = param.getDisplayValue();
            table.append(value);
            table.append(m_columnDelimiter);
            table.append(spaces(columnWidths[1] - value.length()));
            value = param.getDisplayCI();
            table.append(value);
            table.append(m_columnDelimiter);
            table.append(spaces(columnWidths[1] - value.length()));
            // isCalculate decides between "Calculated Directly" and "Displayed" in the last
            // column.
            if (param.isCalculate()) table.append("Calculated Directly");
            else table.append("Displayed");
            table.append(spaces(columnWidths[1] - value.length()));
            table.append(m_separator);
        }
        table.append(m_separator);
        table.append("GOF(ChiSq)= ");
        // gof is already the square root of chi, printed with two digits.
        table.append(UtilsLeo.trimDoubleToString(gof, 2));
        table.append(m_separator);
    }

}
