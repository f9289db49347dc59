/*
 * Reads measurement data files, mostly from ellipsometers, and turns them into ElliSpectrum
 * arrays. Text from a File, LineNumberReader, InputStream or String goes to parseMeasurementText,
 * which picks the first parser whose isValidFormat accepts the text, stores the matching type code
 * in fileType, and returns that parser's Vector of spectrum arrays. processMeasurements then asks
 * the user to pick when several measurements are present, and filterByCapability drops spectra
 * that the configured capability does not permit. spectrumPreprocessing can then remove a trend if
 * configuration enables it. checkConvention reads fileType, so it is meaningful only after a read
 * has set that field.
 */
package lordano.utils.parse;

import java.io.File;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.List;
import java.util.Vector;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.ui.dialog.ImportMeasurementExcelDialog;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * It reads Ellipsometer data file
 */
public class FileReaderUtil implements DataFileParser {

    /**
     * Type codes double as indices into FileType, so the order of both must stay aligned; for
     * example FileType[BIL] is FileType[5], "Beaglehole".
     */
    public static final int RUDOLPH = 0;
    public static final int WOOLLAM = 1;
    public static final int SOPRA_EG = 2;
    public static final int SOPRA_GESP = 3;
    public static final int JY = 4;
    public static final int BIL = 5;
    public static final int TFCOMPANION = 6;
    public static final int BIL_MAP = 7;
    public static final int NANOFILM_LOG = 8;
    public static final int BIL_SDATA = 9;
    public static final int AMAT_MAP_DATA = 10;
    public static final int FILMETRICS = 11;
    public static final int TFC_RESULTS = 12;
    public static final int ADVANCED_ANGSTROM_MES = 13;
    public static final int OPTIPLEX_MES = 14;
    public static final int KLA_ASCII = 15;
    public static final int AMAT_MP100 = 16;
    public static final int REFLECTANCE_STANDARD = 17;


    /**
     * Display names for the 18 type codes 0 to 17, in code order; checkConvention uses them in its
     * warning text.
     */
    public static final String[] FileType = new String[]{
            "Rudolph", "Woollam", "SOPRA EG", "SOPRA GESP", "Jobin-Yvon", "Beaglehole", "TFCompanion", "Beaglehole_Map_File",
            "Nanofilm_Log_File", "Beaglehole_Sdata", "Amat_map", "Filmetrics",
            "TFC_results", "AdavancedAngstrom", "Optiplex", "KLA_MES_ASCII", "AMAT_MP100", "Reflectance_Standard"};

    /**
     * Used in place of a file path when the text comes from a stream; the parsers built with a
     * path (BilFileParser, FilmetricsParser) receive this string instead.
     */
    public static final String NETWORK_SOURCE = "network";


    /**
     * Shared by all instances; used for parse errors, Excel import errors and the consolidation
     * message.
     */
    private static Category logger = Category.getInstance("lordano.utils.FileReaderUtil");

    /**
     * Type code of the last parse or explicit read; it starts at 0, which is RUDOLPH, until a read
     * assigns it.
     */
    private int fileType;

    /**
     * check the consistency between data type and convention in configuration
     *
     * @return false if an inconsistency was reported
     */
    public boolean checkConvention() {
         // First branch: any type other than the two Beaglehole text formats, while the "BIL"
         // convention is configured. For example, fileType WOOLLAM with convention "BIL" shows
         // this warning and returns false.
         if (fileType != BIL && fileType != BIL_SDATA && TFProperties.General_Convention.equals("BIL")) {
            String[] msg = new String[5];
             msg[0] = "There seems to be inconsistency between data type " + FileType[fileType];
             msg[1] = "And selected convention: " + TFProperties.General_Convention;
             msg[2] = "This data type is normally conforms to Azzam convention";
             msg[3] = "You may change selected convention in Configuration dialog (Defaults Tab)";
             msg[4] = "Configuration dialog can be started from the main menu:Configure-Configure Software";
             Handler.instance().popMessage(msg, "Convention warning", "warning");
            return false;
        }
        else if ((fileType == BIL || fileType == BIL_SDATA) && !TFProperties.General_Convention.equals("BIL")) {
            String[] msg = new String[5];
            msg[0] = "There seems to be inconsistency between data type " + FileType[fileType];
            msg[1] = "And selected convention: " + TFProperties.General_Convention;
            msg[2] = "This data type is normally conforms to BIL convention";
            msg[3] = "You may change selected convention in Configuration dialog (Defaults Tab)";
            msg[4] = "Configuration dialog can be started from the main menu:Configure-Configure Software";
            Handler.instance().popMessage(msg, "Convention warning", "warning");

            return false;
        }
        return true;
    }

    /**
     * File type can be extended defining
     * name extension corresponding to measurement file.
     */
    public String getLastNameAppendix(){
        // Returns the extension set by a parser as "$" plus its text, then clears the shared
        // static, so a second call returns null until a parser sets it again.
        String name = null;
        if(FileReaderHelper.nameExtension != null){
            name = "$" +  FileReaderHelper.nameExtension;
            FileReaderHelper.nameExtension = null;
        }
        return name;
    }

    /**
     * function read data file designed for imported data file
     *
     * @param file - data file as java.io.File
     * @return
     */
    @Override
    public Object readData(File file){
         // Reads the whole file into memory first; the file path is forwarded because some parsers
         // use it.
         String text= FileReaderHelper.readFileToString(file);
        return parseMeasurementText(text, file.getPath());
     }

    /**
     * read data from the reader and form the list of spectra
     *
     * @param reader
     * @param path file name
     *
     */
     @Override
     public Object readData(LineNumberReader reader, String path){
         // Same flow as the File variant, with the caller supplying the path that path-aware
         // parsers receive.
         String text= FileReaderHelper.readFileToString(reader);
         return parseMeasurementText(text, path);
     }

    /**
     * Recognizes the file type from its text and parses it
     *
     * @param fileText
     * @param path   path to file - relevant only for given file type
     * @return
     */
    private Vector parseMeasurementText(String fileText, String path) {
        Vector vect = null;
        try {
            ParseMesFile parser = null;
            // Detection order matters: the first isValidFormat that accepts the text wins. Moving
            // a check can send text that several detectors accept to a different parser. Here
            // detection uses NanoFilmMesLogParser, while parsing uses NanoFilmMesLogVaseParser.
            if (NanoFilmMesLogParser.isValidFormat(fileText)) {
                parser = new NanoFilmMesLogVaseParser(fileText);
                fileType = FileReaderUtil.NANOFILM_LOG;
            } else if (SopraGESPBase.isValidFormat(fileText)) {
                parser = new SopraGESPMesFileParser(fileText);
                fileType = FileReaderUtil.SOPRA_GESP;
            } else if (AdvancedAngstromParser.isValidFormat(fileText)) {
                parser = new AdvancedAngstromParser(fileText);
                fileType = FileReaderUtil.ADVANCED_ANGSTROM_MES;
            } else if (TFMesFileParser.isValidFormat(fileText)) {
                parser = new TFMesFileParser(fileText);
                fileType = FileReaderUtil.TFCOMPANION;
            } else if (WoollamMesFileParser.isValidFormat(fileText)) {
                parser = new WoollamMesFileParser(fileText);
                fileType = FileReaderUtil.WOOLLAM;
            } else if (CalculationDataFileReader.isValidFormat(fileText)) {
                parser = new CalculationDataFileReader(fileText);
                fileType = FileReaderUtil.TFC_RESULTS;
            } else if (RudolphMesFileParser.isValidFormat(fileText)) {
                parser = new RudolphMesFileParser(fileText);
                fileType = FileReaderUtil.RUDOLPH;
            } else if (SopraMesFileParser.isValidFormat(fileText)) {
                parser = new SopraMesFileParser(fileText);
                fileType = FileReaderUtil.SOPRA_EG;
            } else if (JYMesFileParser.isValidFormat(fileText)) {
                parser = new JYMesFileParser(fileText);
                fileType = FileReaderUtil.JY;
            } else if (SDataPicoScanParser.isValidFormat(fileText)) {
                parser = new SDataPicoScanParser(fileText);
                fileType = FileReaderUtil.BIL_SDATA;
            } else if (BilFileParser.isValidFormat(fileText)) {
                // BilFileParser and FilmetricsParser are the only detected formats that also
                // receive the path.
                parser = new BilFileParser(fileText, path);
                fileType = FileReaderUtil.BIL;
            } else if (AmatMapMesParser.isValidFormat(fileText)) {
                parser = new AmatMapMesParser(fileText);
                fileType = FileReaderUtil.AMAT_MAP_DATA;
            } else if (FilmetricsParser.isValidFormat(fileText)) {
                parser = new FilmetricsParser(fileText, path);
                fileType = FileReaderUtil.FILMETRICS;
            } else if (OptiplexFileParser.isValidFormat(fileText)) {
                fileType = FileReaderUtil.OPTIPLEX_MES;
                parser = new OptiplexFileParser(fileText);
            } else if (KLAMesAsciiFileParser.isValidFormat(fileText)) {
                fileType = FileReaderUtil.KLA_ASCII;
                parser = new KLAMesAsciiFileParser(fileText);
            }else if(AmatMP100Parser.isValidFormat(fileText)){
                fileType = FileReaderUtil.AMAT_MP100;
                parser = new AmatMP100Parser(fileText);
            }
            else if (StandardsFileParser.isValidFormat(fileText)) {
                parser = new StandardsFileParser(fileText);
            }
             // When no detector matches, the FileReadException thrown here is caught by the
             // FileReadException clause below and passed on unchanged.
             if (parser != null) {
                vect = parser.parseMesFile();
             } else
               throw new FileReadException("Unsupported Format or Corrupted File ", "FileReaderUtil::readMesFileGeneral");
          } catch (FileParsingException exc) {
            // Parser failures are rewrapped with their message and info joined, as one unchecked
            // FileReadException.
            throw new FileReadException(exc.getMsg() + exc.getInfo(), "FileReaderUtil::readMesFileGeneral");
         } catch (FileReadException exc) {
             // Rethrown as is, so the generic Exception clause below does not replace its specific
             // message.
             throw exc;
         } catch (Exception exc) {
            // Any other failure, including runtime errors inside a parser, becomes the generic
            // message, and the original cause is not kept.
            throw new FileReadException("Unsupported Format or Corrupted File ", "FileReaderUtil::readMesFileGeneral");
         }
         return vect;
    }


    /**
     * General read measurement file (makes decision of file type)
     *
     * @param file File of Formatted Measurement
     **
     */
    public Vector  readMesFileGeneral(File file) {
        // Same detection and parsing as readData(File), but typed as Vector and without selection
        // or filtering.
        String fileText = FileReaderHelper.readFileToString(file);
        Vector  measurements =  parseMeasurementText(fileText, file.getPath());
        return measurements;
    }

    /**
     * Imports data from pre-formatted uploaded Excel file
     *
     * @param file
     * @return
     */
    public Object importFromExcel(File file){

        // One-element holder for the spectrum that the dialog produces, returned after the try
        // block.
        Object[] measure = new Object[1];

            try {
            Workbook book = Workbook.getWorkbook(file);
            Sheet sheet;
            int sheetn = book.getNumberOfSheets();
            // With several sheets, the user picks one by name and the first sheet is offered as
            // the default; the chosen name is then used to look the sheet up.
            if (sheetn > 1) {
                String[] sheetnames = book.getSheetNames();
                String[] msg = new String[]{"Please select a worksheet", "With the measured data to import"};
                String dialogOption = Handler.instance().popInputSelectDialog(msg,
                        "Worksheet selection", sheetnames, sheetnames[0]);
                sheet = book.getSheet(dialogOption);

            } else
                sheet = book.getSheet(0);

                    // getSpectrum is read after setVisible(true) returns, so the result is
                    // whatever the dialog holds at that point; the dialog is then hidden and
                    // disposed.
                    final ImportMeasurementExcelDialog measurementDialog = new ImportMeasurementExcelDialog(sheet);
                    measurementDialog.setVisible(true);
                    measure[0] = measurementDialog.getSpectrum();
                    measurementDialog.setVisible(false);
                    measurementDialog.dispose();

        } catch (Exception le) {
            // Every failure, from workbook opening through the dialog, is logged and rethrown,
            // with the cause's message as the second argument.
            logger.error("Problem with table", le);
            throw  new FileReadException("Problem reading data", le.getMessage());
        }
        return measure[0];
    }

    /**
     * Intended for reading measurement data
     * returns Spectrum data from  mes file
     * The process includes file type recognition
     *
     * @param file File of Formatted Measurement
     * @return spectrum
     */
    public Object readMeasurement(File file) {
        Object spectrum;
        String fileName = file.getName();
        // Only a lowercase or uppercase ".xls" suffix counts, so "a.Xls" goes through text
        // detection. Excel results skip processMeasurements and trend preprocessing.
        if (fileName.endsWith(".xls") || fileName.endsWith(".XLS")) {
            spectrum = importFromExcel(file);
        } else{
            // Text path: detect and parse, let the user select and filter by capability, then
            // apply optional trend removal.
            Vector vect = readMesFileGeneral(file);
            spectrum = processMeasurements(vect);
            spectrumPreprocessing(spectrum);
        }
        return spectrum;
    }

    /**
     * Spectrum Preprocessing
     * Removes the trend from the spectrum when enabled in configuration
     *
     * @param   spectrum Object
     */
    public void spectrumPreprocessing(Object spectrum){
        // Does nothing unless a configuration exists and CALC_PREPROCESS_TREND parses as true,
        // which Boolean.parseBoolean matches ignoring case.
        TFPropMgr propertyManager = TFPropMgr.instance();
        TFProperties configProperties =  propertyManager.getConfig(null);
        if(configProperties != null){
            String value = configProperties.getProperty(TFProperties.CALC_PREPROCESS_TREND, false).getValue();
            if(StringUtils.isNotEmpty(value) && Boolean.parseBoolean(value)){
                // Only element 0 of an array gets its trend removed, and the same holds for each
                // array in a Vector. A null spectrum matches no branch and passes through
                // untouched.
                if(spectrum instanceof ElliSpectrum[])
                    ((ElliSpectrum[])spectrum)[0].removeTrend();
                else if(spectrum instanceof ElliSpectrum)
                    ((ElliSpectrum)spectrum).removeTrend();
                else if(spectrum instanceof Vector){
                    // Assumes every Vector element is an ElliSpectrum[]; null or empty arrays are
                    // skipped.
                    for(ElliSpectrum[] spectra: (Vector<ElliSpectrum[]>)spectrum)
                        if(spectra != null && spectra.length > 0)
                            spectra[0].removeTrend();
                }
            }
        }
    }

    /**
     * Give the content of measurement file in form of String
     * This String can be read from any appropriate source
     *
     * @param fileName - path passed to the parsers that use it
     * @return - ElliSpectrum[]
     */
    public Object readMeasurement(String content, String fileName) {
        // fileName reaches only the parsers that use a path. The result can be null when the user
        // cancels the measurement selection or no spectrum is permitted.
        Vector vect = parseMeasurementText(content, fileName);
        ElliSpectrum[] spectrum = processMeasurements(vect);
        spectrumPreprocessing(spectrum);
        return spectrum;
    }

    /**
     * Read data from stream
     *
     * @param inputStream
     * @return
     */
    public Object readMeasurement(InputStream inputStream) {
        // The stream is read fully into a String, and NETWORK_SOURCE stands in for the path.
        String fileString = FileReaderHelper.readDataFromStream(inputStream);
        Vector vect = parseMeasurementText(fileString, NETWORK_SOURCE);
        ElliSpectrum[] spectrum = processMeasurements(vect);
        spectrumPreprocessing(spectrum);
        return spectrum;
    }

    /**
     * Returns every parsed measurement without user selection or capability filtering; only the
     * optional trend removal is applied, to each element.
     */
    public Object readMeasurementBatch(InputStream inputStream) {
        String fileString = FileReaderHelper.readDataFromStream(inputStream);
        Vector vect = parseMeasurementText(fileString, NETWORK_SOURCE);
        if(vect != null && !vect.isEmpty()){
             for(Object elliSpectrums: vect){
                 spectrumPreprocessing(elliSpectrums);
             }
        }
        return vect;
    }

    /**
     * Reads data in according with the given File Type.
     * Return Spectrum data.
     *
     * @param file     measurement file
     * @param fileType type of file
     * @return spectrum
     */

    public ElliSpectrum[] readMeasurement(File file, int fileType) {
        ElliSpectrum[] spectrum;
        // fileType is assigned before parsing, so it keeps the requested code even if parsing
        // fails. No detection happens here.
        this.fileType = fileType;
        try {
            Vector vect;
            String fileText = FileReaderHelper.readFileToString(file);

            // Twelve codes have a case. BIL_MAP, AMAT_MAP_DATA, FILMETRICS, TFC_RESULTS,
            // OPTIPLEX_MES and KLA_ASCII fall to the default and are rejected.
            switch (fileType) {
                case RUDOLPH:
                    RudolphMesFileParser rudolfParser = new RudolphMesFileParser(fileText);
                    vect = rudolfParser.parseMesFile();
                    break;
                case WOOLLAM:
                    WoollamMesFileParser woollamParser = new WoollamMesFileParser(fileText);
                    vect = woollamParser.parseMesFile();
                    break;
                case SOPRA_EG:
                    SopraMesFileParser sopraParser = new SopraMesFileParser(fileText);
                    vect = sopraParser.parseMesFile();
                    break;

                case SOPRA_GESP:
                    SopraGESPMesFileParser sopraGESPParser = new SopraGESPMesFileParser(fileText);
                    vect = sopraGESPParser.parseMesFile();
                    break;
                case JY:
                    JYMesFileParser jyParser = new JYMesFileParser(fileText);
                    vect = jyParser.parseMesFile();
                    break;
                case BIL:
                    BilFileParser bilParser = new BilFileParser(fileText, file.getPath());
                    vect = bilParser.parseMesFile();
                    break;
                case BIL_SDATA:
                    SDataPicoScanParser sdataPicoScanParser = new SDataPicoScanParser(fileText);
                    vect = sdataPicoScanParser.parseMesFile();
                    break;
                case TFCOMPANION:
                    TFMesFileParser tfMesFileParser = new TFMesFileParser(fileText);
                    vect = tfMesFileParser.parseMesFile();
                    break;
                case NANOFILM_LOG:
                    NanoFilmMesLogVaseParser logParcer = new NanoFilmMesLogVaseParser(fileText);
                    vect = logParcer.parseMesFile();
                    break;
                case ADVANCED_ANGSTROM_MES:
                    AdvancedAngstromParser advancedAngstromParser = new AdvancedAngstromParser(fileText);
                    vect = advancedAngstromParser.parseMesFile();
                    break;
                case AMAT_MP100:
                    AmatMP100Parser amatMP100Parser = new AmatMP100Parser(fileText);
                    vect = amatMP100Parser.parseMesFile();
                    break;
                case REFLECTANCE_STANDARD:
                    StandardsFileParser reflecStandardParser = new StandardsFileParser(fileText);
                    vect = reflecStandardParser.parseMesFile();
                    break;
                default:
                    // Caught by the FileReadException clause below, which logs it and rethrows it
                    // unchanged.
                    throw new FileReadException("Unsupported Format or Corrupted File ", "FileReaderUtil::readMeasurement");
            }
            // Selection and capability filtering apply here just as in auto-detected reads, but no
            // trend preprocessing does.
            spectrum = processMeasurements(vect);
        } catch (FileParsingException e) {
            logger.error("File parsing error", e);
            throw new FileReadException(e.getMsg() + e.getInfo(), "FileReaderUtil::readMeasurement");
        } catch (FileReadException fe) {
            logger.error("File reading error", fe);
            throw fe;
        } catch (Exception e) {
            logger.error("Exception reading measurement data file", e);
            throw new FileReadException("Unsupported Format or Corrupted File ", "FileReaderUtil::readMeasurement");
        }
        return spectrum;
    }

    /**
     * Data preparation before  giving it to calculation
     *
     * @param vect
     * @return
     */
    public ElliSpectrum[] processMeasurements(List vect) {
        // With several measurements, the user picks from labels "Meas_0" to "Meas_n-1", and the
        // chosen indices map back to list positions. If the dialog returns null, spectrum stays
        // null, filtering is skipped, and null is returned.
        ElliSpectrum[] spectrum = null;
        if (vect != null && !vect.isEmpty()) {
            if (vect.size() > 1) {
                String[] msg = new String[2];
                msg[0] = "The imported file contains several measurements";
                msg[1] = "Select a measurement you would like to import";
                String[] options = new String[vect.size()];
                for (int i = 0; i < vect.size(); i++) {
                    options[i] = "Meas_" + i;
                }
                int[] spectraNumbers = SelectionOptionPane.showMultipleDialog("Measurement Selection", msg, options);

                if (spectraNumbers != null)
                    spectrum = selectMeasurements(vect, spectraNumbers);

            } else
                spectrum = consolidateMeasurements(vect);
        }
        if (spectrum != null)
            spectrum = FileReaderUtil.filterByCapability(spectrum);
        return spectrum;
    }

    /**
     * Joins all measurements of the list into one array
     */
    private static ElliSpectrum[] consolidateMeasurements(List spectra) {
        // A single element is returned as the very array held in the list. Otherwise the arrays
        // are joined in list order; for example, lengths 2 and 3 give one array of 5.
        int size = spectra.size();
        if (size == 1)
            return (ElliSpectrum[]) spectra.get(0);
        int len = 0;
        for (int i = 0; i < size; i++) {
            len += ((ElliSpectrum[]) spectra.get(i)).length;
        }
        ElliSpectrum[] sp = new ElliSpectrum[len];
        int iter = 0;
        for (int i = 0; i < size; i++) {
            ElliSpectrum[] it = (ElliSpectrum[]) spectra.get(i);
            for (int j = 0; j < it.length; j++) {
                sp[iter] = it[j];
                iter++;
            }
        }
        logger.info("Data consolidation is done");
        return sp;
    }

    /**
     * Two passes: the first sums the lengths of the chosen arrays, and the second copies each one
     * at a running offset. For example, choices {2, 0} with lengths 3 and 1 give a 4-element
     * array, with list[2] first. A repeated index is copied twice.
     */
    private static ElliSpectrum[] selectMeasurements(List spectra, int[] spectraNumbers) {
        ElliSpectrum[] sp;
        int len = 0;
        int iter;
        for (iter = 0; iter < spectraNumbers.length; iter++) {
            ElliSpectrum[] it = (ElliSpectrum[]) spectra.get(spectraNumbers[iter]);
            len += it.length;
        }
        sp = new ElliSpectrum[len];
        iter = 0;
        for (int i = 0; i < spectraNumbers.length; i++) {
            ElliSpectrum[] it = (ElliSpectrum[]) spectra.get(spectraNumbers[i]);
            System.arraycopy(it, 0, sp, iter, it.length);
            iter += it.length;
        }
        return sp;
    }

    /**
     * Any capability other than 2 keeps only spectra whose m_valueType is permitted, preserving
     * their order.
     */
    private static ElliSpectrum[] filterByCapability(ElliSpectrum[] sp) {
        ElliSpectrum[] spectra = null;
        ConfigurationManager confMngr = ConfigurationManager.instance();
        int capability = confMngr.getCapabilityType();
        // capability type 2 may load every spectra type
        if (capability == 2)
            spectra = sp;
        else {
            // Temporary array at full size, compacted afterwards into an array of exactly iter
            // elements.
            ElliSpectrum[] temp = new ElliSpectrum[sp.length];
            int iter = 0;
            for (int i = 0; i < sp.length; i++) {
                if (ConfigurationManager.instance().isPermittedSpectraType(sp[i].m_valueType)) {
                    temp[iter] = sp[i];
                    iter++;
                }
            }
            // When nothing is permitted, spectra stays null, so processMeasurements returns null
            // after the warning.
            if (iter > 0) {
                spectra = new ElliSpectrum[iter];
                System.arraycopy(temp, 0, spectra, 0, iter);
           }
            // For example, with 4 spectra and 3 permitted, 3 are returned with the partial-load
            // warning. With 0 permitted, the not-permitted warning appears instead.
            if (iter == 0) {
                String[] msg = new String[5];
                // Capability_Type is indexed by the capability value to name the allowed data
                // type.
                msg[0] = "You are permitted to load only data of type: " + ConfigurationManager.Capability_Type[capability];
                msg[1] = "Spectral data you have selected to load";
                msg[2] = "Is not of this type";
                msg[3] = "Please check with administrator who created this account";
                msg[4] = "You may need to upgrade your license";
                Handler.instance().popMessage(msg, "Data type NOT permitted", "warning");
            } else if (iter < sp.length) {
                String[] msg = new String[5];
                msg[0] = "You are permitted to load only data of type: " + ConfigurationManager.Capability_Type[capability];
                msg[1] = "Some of Spectral data you have selected to load";
                msg[2] = "Is not of this type. Only part of the data is loaded";
                msg[3] = "Please check with administrator who created this account";
                msg[4] = "You may need to upgrade your license";
                Handler.instance().popMessage(msg, "Data partially loaded", "warning");
            }
        }
        return spectra;
    }

    /**
     * For testing only
     *
     * @param args
     */
    public static void main(String[] args) {
        // Builds a sample batch path under Constants.USER_DIR and runs auto-detection on it,
        // printing the measurement count. No user selection or capability filtering takes place.
        String fileLocation = Constants.USER_DIR + File.separator + "measurement" + File.separator + "Rudolph_batch" + File.separator + "12041545.mes";
        System.out.println("File location= " + fileLocation);
        FileReaderUtil readerUtil = new FileReaderUtil();

        // Any failure, including FileReadException, is printed instead of ending the run.
        try {
            Vector buf = readerUtil.readMesFileGeneral(new File(fileLocation));
            System.out.println("Successfully read batch file");
            System.out.println("File contains " + buf.size() + "  measurements");
        } catch (Exception ex) {
           ex.printStackTrace();
        }
    }

}
