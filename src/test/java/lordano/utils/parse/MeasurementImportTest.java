/*
 * Tests that FileReaderUtil turns small instrument files into ElliSpectrum arrays, that it refuses
 * unknown or broken files, and that MeasExportFileWriter output reads back. Further tests cover
 * merging, the image record list and MeasSpectraTableModel rows. A test user is created once
 * before all tests and removed after them. Each test writes its input into a fresh
 * TemporaryFolder. Export tests must point the cache's MES_DIR record at a temp folder before
 * writing, because the writer takes its folder from that record. Readers that ask questions run
 * inside a Gui.answerer block that scripts the dialog answers.
 */
package lordano.utils.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jdom.Document;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import VisualNumerics.math.Complex;
import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Absorption;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.ui.dialog.Gui;
import lordano.utils.CacheMgr;
import lordano.utils.ElliSpectrumHelper;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.UserProperties;
import lordano.utils.table.MeasSpectraTableModel;

/**
 * FileReaderUtil.readMeasurement recognises a file by its text and hands it to its parser; each
 * tiny file below follows that parser's rules. Unknown or broken files give FileReadException.
 * A measurement exported by MeasExportFileWriter is read back in the program's own format.
 */
public class MeasurementImportTest {
    /**
     * Static so that login and removeUser, both run once per class, name the same profile.
     */
    private static final String USER = "import_test_user";
    /**
     * The DPLIST count is 1 and three data lines follow, so the first spectrum must hold three
     * points; the zip test reuses this text and expects the same three.
     */
    private static final String RUDOLPH = "/*DPLIST 1\n3 0.8 0.6 6328.0 0.0 1\n48.2 208.1 30.9 48.0\n"
            + "49.9 211.3 29.7 52.0\n51.8 215.3 28.5 56.5\n";

    /** file name, text, points of the first spectrum */
    private static final Object[][] FORMATS = {
        { "rudolph.mes", RUDOLPH, 3 },
        { "sopra.txt", "Points : 2\nSopra header\nAngle : 70\n500 0.5 0.6\n600 0.4 0.7\n", 2 },
        { "angstrom.txt", "Comment: sample\nUnits: nm\n$Begin\nnm\n500 70 20 100 0.1 0.1\n600 70 21 101 0.1 0.1\nEnd\n", 2 },
        { "woollam.dat", "test file\nVASE\nnm\n500 70 20 100 0.1 0.1\n600 70 21 101 0.1 0.1\n", 2 },
        { "kla.txt", "Spectral Data\nAngle of incidence: 1.25 radians, 71.67 degrees\nPoint tanPsi cosDelta Wavelength\n"
                + "0 0.6051 +0.2434 213.3\n1 0.6046 +0.2667 214.0\n", 2 },
        { "standard.txt", "Reflectance standard\nStart=400\nEnd=600\nType=Si\n<<BEGIN\n400 0.3\n500 0.35\n600 0.4\n", 3 },
        { "optoplex.txt", "Optoplex\nDate = 2024\ny = 10;20;30\n", 3 },
        { "nanofilm.log", "l1 nr lambda aoi delta psi\n0 500 70 100.5 30.5\nl1 nr lambda aoi delta psi\n1 600 70 110.5 31.5\n", 2 },
        { "sopra.mse", "GESP measurement\n70.0 Incidence Angle\n0 Incidence Mode\n1 Spectro Unit\n500 Spectro From\n"
                + "700 Spectro To\n100 Spectro Step\n** Data\nnm tan(psi) cos(delta)\n500 0.600 0.300\n600 0.620 0.250\n"
                + "700 0.650 0.200\n", 3 },
        { "jy.mes", "## SPECTRUM TYPE:\nSpectroscopic measurement\n## DATE:\n10/17/00\n## COMMENTS:\nwafer 1\n"
                + "## NUMBER OF SPECTRUM:\n1\n## UNIT:\nnm\n# INCIDENCE ANGLE:\n70.00 deg\n# NUMBER OF POINTS:\n2\n# DATA:\n"
                + "nm Psi Delta\n500 30.5 100.2\n600 31.5 110.4\n# END SPECTRUM\n", 2 },
        { "beaglehole.bil", "# Beaglehole Picometer\n# Scan Type: Wavelength\n0.10 0.20 0.11 0.21 500 70 0\n"
                + "0.12 0.22 0.13 0.23 600 70 1\n0.14 0.24 0.15 0.25 700 70 2\n", 3 },
        { "amat.mes", "MP100\nPoints\n2 scan 0.01\nTime 10:20:30 Date 05/06/2024\nSubstrate Si\n400 0.25 0.36\n500 0.30 0.40\n", 2 },
        { "amat_map.mes", "AMAT_MAP Measurement:Reflectance\nFixedParameter: Angle\nFixedValue: 0\nWafer Position X: 10 20\n"
                + "Wafer Position Y: 30 40\n400 0.25 0.36\n500 0.30 0.40\n", 2 },
        { "filmetrics.txt", "Version 1\nSample\nWavelength (nm),Reflectance\n400,0.25\n500,0.36\n600,0.30\n", 3 },
    };

    /**
     * Each test gets its own folder, so names such as standard.txt may repeat across tests;
     * newFile refuses a name that already exists, so within one test every name must differ.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the program has after login: a user allowed reflectance and ellipsometry data. */
    @BeforeClass
    public static void login() throws Exception {
        CoreTestSupport.init(); // preset settings and users database
        Handler.instance().setHeadlessMode(true);
        UserProperties users = new UserProperties();
        // The profile document is edited and saved before ConfigurationManager loads it; if it is
        // loaded before saveUserProfile, the capability set on the next line is not there.
        Document profile = users.createUser(USER, "pw", "h", "a");
        users.setProperty(profile, ConfigurationManager.Capability_Name, ConfigurationManager.REFLECTANCE_ELLIPSOMETRY);
        users.saveUserProfile(profile);
        // A false result fails class setup, so no test in the class runs.
        assertTrue(ConfigurationManager.instance().loadUserProfile(USER));
    }

    @AfterClass
    public static void removeUser() {
        // Drops the record created in login so the test user does not stay in the users database
        // after the class.
        new UserProperties().removeRecord(USER);
    }

    /**
     * Writes the text as UTF-8 under exactly the given name, so each format keeps the extension it
     * is paired with in FORMATS.
     */
    private File file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * The file name is the failure message, so a null, a Vector or any other result names the
     * format that failed before the cast is reached.
     */
    private static ElliSpectrum[] read(File f) {
        Object data = new FileReaderUtil().readMeasurement(f);
        assertTrue(f.getName(), data instanceof ElliSpectrum[]);
        return (ElliSpectrum[]) data;
    }

    /** A file holding several spectra (AMAT) asks which to load: the preselected first one is taken. */
    @Test
    public void eachKnownFormatGivesSpectrum() throws Exception {
        // The answerer holds no scripted answers, so a question takes its preselected choice;
        // closing it at the end of the block keeps it from reaching later tests.
        try (AutoCloseable answers = Gui.answerer(null, new String[0][])) {
            for (Object[] format : FORMATS) {
                ElliSpectrum[] spectra = read(file((String) format[0], (String) format[1]));
                // Only the first spectrum is checked, so a format that yields more spectra passes
                // as long as the first has the listed count.
                assertEquals((String) format[0], ((Integer) format[2]).intValue(), spectra[0].getSize());
            }
        }
    }

    /**
     * Files their parsers accept that lost data: AMAT without a Time tag, a KLA angle given as a
     * bare number, a BIL scan whose last record changes angle and wavelength, AMAT map
     * coordinates over two rows.
     */
    @Test
    public void formatVariantsKeepAllPoints() throws Exception {
        try (AutoCloseable answers = Gui.answerer(null, new String[0][])) {
            // Same AMAT layout as the table entry but without the Time/Date line; both points must
            // still arrive.
            assertEquals(2, read(file("amat_notime.mes", "MP100\nPoints\n2 scan 0.01\nSubstrate Si\n400 0.25 0.36\n"
                    + "500 0.30 0.40\n"))[0].getSize());
            // The angle line ends at the number with no degrees word after it.
            assertEquals(2, read(file("kla_bare.txt", "Spectral Data\nAngle of incidence: 1.25 radians, 71.67\n"
                    + "Point tanPsi cosDelta Wavelength\n0 0.6051 +0.2434 213.3\n1 0.6046 +0.2667 214.0\n"))[0].getSize());
            // The third record has angle 75 where the first two have 70, so the reader splits it
            // into a second spectrum, and bil[1] must start at 700 nm.
            ElliSpectrum[] bil = read(file("last_apart.bil", "# Beaglehole Picometer\n# Scan Type: Wavelength\n"
                    + "0.10 0.20 0.11 0.21 500 70 0\n0.12 0.22 0.13 0.23 600 70 1\n0.14 0.24 0.15 0.25 700 75 2\n"));
            assertEquals(2, bil.length);
            assertEquals(700, bil[1].getVarObject(0).getValue1(Wavelength.NM), 1e-9);
            // Each X and Y coordinate list continues on a second line and every data line carries
            // four values; the first spectrum must keep both wavelengths, starting at 400 nm.
            ElliSpectrum map = read(file("amat_rows.mes", "AMAT_MAP Measurement:Reflectance\nFixedParameter: Angle\n"
                    + "FixedValue: 0\nWafer Position X: 10 20\n30 40\nWafer Position Y: 50 60\n70 80\n"
                    + "400 0.25 0.36 0.30 0.31\n500 0.30 0.40 0.33 0.34\n"))[0];
            assertEquals(2, map.getSize());
            assertEquals(400, map.getVarObject(0).getValue1(Wavelength.NM), 1e-9);
        }
    }

    /** A number in scientific notation below one (as in an AMAT noise field) keeps its mantissa when cleaned. */
    @Test
    public void cleanedNumberKeepsNegativeExponent() {
        // The string must come back unchanged for a lowercase e, an uppercase E and a negative
        // mantissa alike.
        assertEquals("1.5e-3", UtilsLeo.cleanDoubleDigitString("1.5e-3"));
        assertEquals("-2.0E-4", UtilsLeo.cleanDoubleDigitString("-2.0E-4"));
    }

    /** An Excel sheet goes through the import dialog: first column wavelength, second reflectance. */
    @Test
    public void excelSheetIsImportedThroughItsDialog() throws Exception {
        // Row 0 holds header labels and numbers start at row 1, so three data rows become three
        // points, the second at 500 nm.
        File xls = new File(tmp.getRoot(), "data.xls");
        WritableWorkbook book = Workbook.createWorkbook(xls);
        WritableSheet sheet = book.createSheet("data", 0);
        sheet.addCell(new Label(0, 0, "nm"));
        sheet.addCell(new Label(1, 0, "R"));
        double[][] rows = { { 400, 0.25 }, { 500, 0.36 }, { 600, 0.30 } };
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < 2; c++)
                sheet.addCell(new Number(c, r + 1, rows[r][c]));
        // jxl puts the cells into the file only on write, and close finishes the file; reading
        // before both steps would find no sheet data.
        book.write();
        book.close();
        // One scripted pair names the Excel import dialog and the choice to make in it, so the
        // import runs without a person at the screen.
        try (AutoCloseable answers = Gui.answerer(null, new String[][] {{"Excel Data Import", "Import Data"}})) {
            ElliSpectrum[] spectra = read(xls);
            assertEquals(3, spectra[0].getSize());
            assertEquals(500, spectra[0].getVarObject(1).getValue1(Wavelength.NM), 1e-9);
        }
    }

    @Test
    public void zippedMeasurementIsUnpacked() throws Exception {
        File zip = tmp.newFile("rudolph.zip");
        // Closing the stream writes the zip's end records; without that the archive could not be
        // opened for reading.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("rudolph.mes"));
            out.write(RUDOLPH.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(3, read(zip)[0].getSize());
    }

    /** A Rudolph section of ten or more records: its two-digit count sizes the record list. */
    @Test
    public void rudolphSectionOfTenRecordsIsRead() throws Exception {
        // A count of 10 has two digits. Ten sections of one record and one data line follow, so
        // ten spectra must come back.
        StringBuilder text = new StringBuilder("/*DPLIST 10\n");
        for (int r = 0; r < 10; r++)
            text.append("1 0.8 0.6 6328.0 0.0 1\n48.2 208.1 30.9 48.0\n");
        assertEquals(10, read(file("rudolph10.mes", text.toString())).length);
    }

    /** Woollam blocks in lowercase nm joined in one file are split and each block is read. */
    @Test
    public void woollamConcatenatedNmBlocksAreRead() throws Exception {
        String block = "nm\n500 70 20 100 0.1 0.1\n600 70 21 101 0.1 0.1\n";
        // readMesFileGeneral returns one Vector entry per nm block, each an ElliSpectrum array;
        // two joined blocks give two entries of two points each.
        Vector blocks = new FileReaderUtil().readMesFileGeneral(file("woollam2.dat", "test file\nVASE\n" + block + block));
        assertEquals(2, blocks.size());
        assertEquals(2, ((ElliSpectrum[]) blocks.get(1))[0].getSize());
    }

    @Test
    public void unknownAndBrokenFilesAreRefused() throws Exception {
        // assertRefused matches only the start of the message, so text the reader appends after it
        // does not fail the check.
        assertRefused(file("notes.txt", "hello world\nnothing to see\n"), "Unsupported Format or Corrupted File");
        // The point count is a word rather than a number, and the single data line is short, so
        // the Sopra reader must refuse the file.
        assertRefused(file("broken.txt", "Points : many\nSopra header\nAngle : 70\n500 0.5\n"), "Wrong Format in Sopra Mes File");
    }

    /**
     * fail throws an AssertionError, which is not a FileReadException, so a file that was read
     * escapes the catch and fails the test.
     */
    private static void assertRefused(File f, String message) {
        try {
            new FileReaderUtil().readMeasurement(f);
            fail(f.getName() + " was read");
        } catch (FileReadException e) {
            assertTrue(e.getMsg(), e.getMsg().startsWith(message));
        }
    }

    @Test
    public void exportedMeasurementReadsBackInOwnFormat() throws Exception {
        // FORMATS[5] is the three-point reflectance standard.
        ElliSpectrum[] measured = read(file("standard.txt", (String) FORMATS[5][1]));
        File dir = tmp.newFolder("export");
        // The writer takes its output folder from this cache record, so the record must be set
        // before writeSpectraSilent.
        CacheMgr.instance().getCurrentCache().addCacheRecord(7, lordano.utils.Cache.MES_DIR, dir.getPath());
        MeasExportFileWriter writer = new MeasExportFileWriter();
        writer.writeSpectraSilent(measured, "standard_export.txt");
        // The writer is closed before the file is read, so its text is complete when it is
        // checked.
        writer.close();
        File exported = new File(dir, "standard_export.txt");
        String text = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        // The program's own format starts with TFC_TAG; the read below then goes through that
        // format's parser rather than the standard one.
        assertTrue(text.startsWith(FileWriterBase.TFC_TAG));

        ElliSpectrum[] back = read(exported);
        assertNotNull(back);
        assertEquals(measured[0].getSize(), back[0].getSize());
        // The value of point 2 is compared through getValue1(1) on both sides, within 1e-6, so a
        // rounding slip in the written text shows up here.
        assertEquals(measured[0].getVarObject(2).getValue1(1), back[0].getVarObject(2).getValue1(1), 1e-6);
    }

    /** Exported R and A columns hold the mean of the p and s values, not a copy of the Rp or Ap column. */
    @Test
    public void exportedTotalsAreMeansOfComponents() throws Exception {
        // Rp and Rs are given as 0.6 and 0.8, which the export writes as 0.36 and 0.64; the
        // selection puts R first, then Rp.
        ElliSpectrum r = pointAt500(new ElliVariable(new Reflectance(Reflectance.Rp, 0.6), new Reflectance(Reflectance.Rs, 0.8)),
                ElliDerivConstants.R_LBL, ElliDerivConstants.RP_LBL);
        // Ap and As of 0.1 and 0.3 are written as 10 and 30 percent, with A first, then Ap.
        ElliSpectrum a = pointAt500(new ElliVariable(new Absorption(Absorption.Ap, 0.1, 10), new Absorption(Absorption.As, 0.3, 10)),
                ElliDerivConstants.A_LBL, ElliDerivConstants.AP_LBL);
        File dir = tmp.newFolder("export");
        CacheMgr.instance().getCurrentCache().addCacheRecord(7, lordano.utils.Cache.MES_DIR, dir.getPath());
        MeasExportFileWriter writer = new MeasExportFileWriter();
        writer.writeSpectraSilent(new ElliSpectrum[] { r, a }, "totals.txt");
        writer.close();
        // Only lines starting with 500 are kept, one for each spectrum in the order written
        // (reflectance, then absorption); columns 2 and 3 hold the two selected parameters in
        // selection order.
        Vector<double[]> rows = new Vector<>();
        for (String line : Files.readAllLines(new File(dir, "totals.txt").toPath()))
            if (line.trim().startsWith("500"))
                rows.add(Arrays.stream(line.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray());
        assertEquals(0.5, rows.get(0)[2], 1e-4);  // R = (0.36 + 0.64) / 2
        assertEquals(0.36, rows.get(0)[3], 1e-4); // Rp
        assertEquals(20, rows.get(1)[2], 1e-4);   // A = (10 + 30) / 2 %
        assertEquals(10, rows.get(1)[3], 1e-4);   // Ap
    }

    /** Exported labels stand over their own columns whatever the order of the selection (Rp before R here). */
    @Test
    public void exportedLabelsFollowTheColumns() throws Exception {
        // Here Rp is selected before R, the reverse of the totals test, to show the labels follow
        // the columns and not a fixed order.
        ElliSpectrum s = pointAt500(new ElliVariable(new Reflectance(Reflectance.Rp, 0.6), new Reflectance(Reflectance.Rs, 0.8)),
                ElliDerivConstants.RP_LBL, ElliDerivConstants.R_LBL);
        File dir = tmp.newFolder("order");
        CacheMgr.instance().getCurrentCache().addCacheRecord(7, lordano.utils.Cache.MES_DIR, dir.getPath());
        MeasExportFileWriter writer = new MeasExportFileWriter();
        writer.writeSpectraSilent(new ElliSpectrum[] { s }, "order.txt");
        writer.close();
        java.util.List<String> labels = null;
        String[] row = null;
        for (String line : Files.readAllLines(new File(dir, "order.txt").toPath())) {
            // The header is split on colons and data lines on whitespace; the test relies on a
            // label's index in the header being the index of its column in the data line. Missing
            // either line leaves null and fails with an exception.
            if (line.startsWith("Wavelength:"))
                labels = Arrays.asList(line.trim().split(":"));
            if (line.trim().startsWith("500"))
                row = line.trim().split("\\s+");
        }
        assertEquals(0.36, Double.parseDouble(row[labels.indexOf(ElliDerivConstants.RP_LBL)]), 1e-4);
        assertEquals(0.5, Double.parseDouble(row[labels.indexOf(ElliDerivConstants.R_LBL)]), 1e-4);
    }

    /**
     * Builds a one-point spectrum at 500 nm with the angle fixed at 0 degrees; the first selected
     * name becomes the value type, and every name, in the given order, becomes the parameter
     * selection.
     */
    private static ElliSpectrum pointAt500(ElliVariable value, String... selected) {
        ElliSpectrum s = new ElliSpectrum();
        s.m_type = "Wavelength";
        s.setFixedVarType("Angle");
        s.setFixedVarValue(new Angle(Angle.DEG, 0.0));
        s.setValueType(selected[0]);
        s.setSelectParam(new Vector(Arrays.asList(selected)));
        s.addPoint(new Wavelength(Wavelength.NM, 500), value);
        return s;
    }

    /** Image measurements listed with no folder chosen come from the image folder last used. */
    @Test
    public void imageMeasurementsListedFromLastFolder() throws Exception {
        // A one-byte file is enough, since only the listed name is checked.
        File dir = tmp.newFolder("images");
        Files.write(new File(dir, "wafer.tif").toPath(), new byte[] { 1 });
        CacheMgr.instance().getCurrentCache().addCacheRecord(7, lordano.utils.Cache.IMAGE_DIR, dir.getPath());
        // The argument true lists records with no folder chosen, so the names must come from the
        // IMAGE_DIR record set just above.
        String[] names = new lordano.ui.controls.TFCDataSource(lordano.ui.controls.TFCDataSource.IMAGE_MEASUREMENT).listRecords(true);
        assertEquals("[wafer.tif]", Arrays.toString(names));
    }

    /** Merging a 400-600 nm with a 400-800 nm reflectance spectrum (the merge is refused) keeps both. */
    @Test
    public void mergingSpectraThatStartAlikeKeepsBoth() throws Exception {
        ElliSpectrum[] first = read(file("first.txt", (String) FORMATS[5][1]));
        ElliSpectrum[] second = read(file("second.txt",
                "Reflectance standard\nStart=400\nEnd=800\nType=Si\n<<BEGIN\n400 0.3\n600 0.4\n800 0.5\n"));
        // Both spectra start at 400 nm but end at 600 and 800 nm; the merge is refused, so two
        // spectra must come back and neither may be null.
        ElliSpectrum[] merged = ElliSpectrumHelper.mergeSpectraSmooth(new ElliSpectrum[] { first[0], second[0] });
        assertEquals(2, merged.length);
        assertNotNull(merged[0]);
        assertNotNull(merged[1]);
    }

    /** An export whose file cannot be opened does not block the next export to a good folder. */
    @Test
    public void exportAfterFailedOpenWritesFile() throws Exception {
        ElliSpectrum[] measured = read(file("standard.txt", (String) FORMATS[5][1]));
        MeasExportFileWriter writer = new MeasExportFileWriter();
        // The folder is never created, so the first export cannot open its file;
        // writeSpectraSilent must return without throwing for the test to go on.
        CacheMgr.instance().getCurrentCache().addCacheRecord(7, lordano.utils.Cache.MES_DIR,
                new File(tmp.getRoot(), "missing").getPath());
        writer.writeSpectraSilent(measured, "standard_export.txt");
        File dir = tmp.newFolder("export");
        CacheMgr.instance().getCurrentCache().addCacheRecord(7, lordano.utils.Cache.MES_DIR, dir.getPath());
        // The same writer instance is reused after the failed open, so any state left by that
        // failure must not stop this write.
        writer.writeSpectraSilent(measured, "standard_export.txt");
        writer.close();
        assertTrue(new File(dir, "standard_export.txt").length() > 0);
    }

    /** Fills a table row as the user types it: wavelength, AOI, parameter, value, S.D., weight, then Use. */
    private static void typeRow(MeasSpectraTableModel model, int row, String... cells) {
        // Cells fill consecutive columns from WAVELENGTH, so the arguments must come in column
        // order; Use is ticked after the other cells.
        for (int c = 0; c < cells.length; c++)
            model.setValueAt(cells[c], row, MeasSpectraTableModel.WAVELENGTH + c);
        model.setValueAt(Boolean.TRUE, row, MeasSpectraTableModel.USE);
    }

    /** A weight edited in a loaded row is kept when a row is also added before the data is taken. */
    @Test
    public void loadedRowEditKeptWithAddedRow() throws Exception {
        // Twelve points, 400 to 510 nm in steps of 10, fill rows 0 to 11, so row 10 is 500 nm and
        // the added row becomes row 12.
        StringBuilder text = new StringBuilder("Reflectance standard\nStart=400\nEnd=510\nType=Si\n<<BEGIN\n");
        for (int nm = 400; nm <= 510; nm += 10)
            text.append(nm).append(" 0.3\n");
        MeasSpectraTableModel model = new MeasSpectraTableModel(read(file("twelve.txt", text.toString())));
        model.setValueAt("0.5", 10, MeasSpectraTableModel.WEIGHT);
        model.addRow();
        typeRow(model, 12, "800", "0", ElliDerivConstants.R_LBL, "40", "1", "1");
        // getSpectra rebuilds the data after the typed row; the edited weight of point 10 must
        // still be 0.5.
        assertEquals(0.5, model.getSpectra()[0].getWeight(10)[0], 1e-9);
    }

    /** A transmission spectrum with T, Tp and Ts selected lists one row per parameter for each point. */
    @Test
    public void transmissionRowsPerSelectedParameter() throws Exception {
        // Two points with three selected parameters each give six rows; row 5 is Ts of the second
        // point, the last row of spectrum 0 is 5, and row 5 maps to point index 1.
        ElliSpectrum s = new ElliSpectrum();
        s.m_type = "Wavelength";
        s.setFixedVarType("Angle");
        s.setFixedVarValue(new Angle(Angle.DEG, 45.0));
        s.setValueType(ElliDerivConstants.T_LBL);
        s.setSelectParam(new Vector(Arrays.asList(ElliDerivConstants.T_LBL, ElliDerivConstants.TP_LBL, ElliDerivConstants.TS_LBL)));
        for (int nm = 500; nm <= 600; nm += 100)
            s.addPoint(new Wavelength(Wavelength.NM, nm), new ElliVariable(new Transmittance(Transmittance.Tp, new Complex(0.8, 0)),
                    new Transmittance(Transmittance.Ts, new Complex(0.7, 0))));
        MeasSpectraTableModel model = new MeasSpectraTableModel(new ElliSpectrum[] { s });
        assertEquals(6, model.getRowCount());
        assertEquals(ElliDerivConstants.TS_LBL, model.getValueAt(5, MeasSpectraTableModel.PARAMETER));
        assertEquals(5, model.getRowRange(0)[1]);
        assertEquals(1, model.mapRowToPoint(5)[1]);
    }

    /** Cos delta rows typed into an empty table give a spectrum of cos delta. */
    @Test
    public void typedCosDeltaRowsKeepTheirLabel() throws Exception {
        MeasSpectraTableModel model = new MeasSpectraTableModel();
        // Without setEditable the empty table would not be meant to take typed rows; the row typed
        // next must yield a spectrum whose first selected parameter is the cos delta label.
        model.setEditable(true);
        typeRow(model, 0, "500", "70", ElliDerivConstants.COS_LBL, "0.5", "1", "1");
        assertEquals(ElliDerivConstants.COS_LBL, model.getSpectra()[0].getSelectParam().get(0));
    }
}
