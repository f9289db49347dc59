/*
 * Drives each text exporter the way the program does and reads the written file back as text. Each
 * test builds its data in memory: a parsed angle scan, a simulated spectrum of the
 * oxide-on-silicon stack, Statistics records or a measurement history. It then points the cache at
 * an output folder or answers the file dialog through Gui.answerer, calls the writer, and finds
 * the rows it needs with row. The file chosen in the dialog is often not the file written, because
 * its extension is replaced by that of the preselected format, so the tests read sim.dat,
 * batch.csv or history.dat.
 */
package lordano.utils.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import VisualNumerics.math.Complex;
import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Math.QuickFitSimulation;
import lordano.core.Math.Statistics;
import lordano.ui.dialog.Gui;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.table.AbstractSpecDataModel;
import lordano.utils.table.MeasurementHistoryTableModel;
import lordano.utils.table.SpectraDataModel;

/**
 * The text exports of calculation results, simulation tables, batch runs and the measurement
 * history, driven as the program drives them (file dialogs answered, other choices at their
 * defaults): each file holds the header its reader or user expects and the values the program
 * computed.
 */
public class ExportWritersTest {
    /** Rudolph angle scan at 632.8 nm: AOI, Delta, Psi, ... (as in MeasurementImportTest) */
    private static final String RUDOLPH = "/*DPLIST 1\n3 0.8 0.6 6328.0 0.0 1\n48.2 208.1 30.9 48.0\n"
            + "49.9 211.3 29.7 52.0\n51.8 215.3 28.5 56.5\n";

    /**
     * Each test gets a fresh temporary folder, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() {
        // Runs once before all tests, since the exporters share this core state.
        CoreTestSupport.init();
        CoreTestSupport.materialDb(); // the results reader looks the film stack's materials up
    }

    /** 100 nm oxide on silicon, thickness fitted (calculated and displayed); ambient, substrate as stored */
    private static FilmStack oxideOnSilicon() {
        NoDispRI ambient = new NoDispRI(1.0, 0.0), silicon = new NoDispRI(3.88, 0.02);
        ambient.setName("Void.mat");
        silicon.setName("Si.mat");
        FilmStack fs = new FilmStack(ambient, silicon);
        Homogen oxide = new Homogen(new NoDispRI(1.46, 0.0), 1000.0);
        // Only the layer thickness is marked as calculated and displayed, so it is the parameter
        // the results hold at index 0.
        oxide.getThicknessParam().setCalculate(true);
        oxide.getThicknessParam().setDisplayed(true);
        fs.addLayer(oxide);
        return fs;
    }

    private static String text(File f) throws Exception {
        // Each file is read whole as UTF-8.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Fields of the first line that starts with the given text. */
    private static String[] row(String text, String start) {
        // \\R matches any line break, so LF and CRLF files split the same way. Each line is
        // trimmed before matching and then split on commas and whitespace, so "a, b c" gives a, b
        // and c.
        for (String line : text.split("\\R"))
            if (line.trim().startsWith(start))
                return line.trim().split("[,\\s]+");
        // A missing line fails the test and prints the whole text, which shows what was actually
        // written.
        throw new AssertionError("no line " + start + " in\n" + text);
    }

    @Test
    public void calculationResultsReadBackAsMeasurement() throws Exception {
        // The parser takes the text with & in place of line breaks, and element 0 of its result is
        // the array of spectra.
        ElliSpectrum[] measured = (ElliSpectrum[]) new RudolphMesFileParser(RUDOLPH.replace('\n', '&')).parseMesFile().get(0);
        // The measured spectra are simulated on the stack, which gives the model data and the
        // stack's parameters.
        Cache.ResultsSet results = new QuickFitSimulation(measured, oxideOnSilicon()).simulateData();
        // The results keep only the displayed and calculated parameters, which here is just the
        // layer thickness.
        results.setParameters(results.getFilmstack().getDisplayedAndCalculatedParameters());
        File dir = tmp.newFolder("results");
        // Cache record 7 under this key points the writer at the temporary folder, so the one file
        // written lands there.
        CacheMgr.instance().getCurrentCache().addCacheRecord(7, "calc_results_dir", dir.getPath());

        assertTrue(new CalculationDataFileWriter(results).writeData()); // headless: default name, CSV, default precision
        File[] written = dir.listFiles();
        assertEquals(1, written.length);
        String text = text(written[0]);
        // The header line must name the written file after a colon.
        assertTrue(text.startsWith(CalculationDataExportImport.RESULTS_HEADER + ":" + written[0].getName()));
        ElliPt model = (ElliPt) results.getModelData().get(0);
        // The label for the model point's unit is used below to pick out the spectrum the file
        // reads back as.
        String label = ElliPt.Label[model.getUnit()];
        // The first data row starts with the wavelength as getDisplayValue(1) shows it, then a
        // comma. Field 3 holds the model value, checked to within 0.01.
        String[] first = row(text, model.getWavelength().getDisplayValue(1) + ",");
        assertEquals(model.getValue(), Double.parseDouble(first[3]), 0.01);
        Parameter fitted = (Parameter) results.getParameters().get(0);
        // The parameter row starts with its name; field 1 holds its value and field 3 reads
        // Calculated.
        String[] thickness = row(text, fitted.getName());
        assertEquals(fitted.getValue(), Double.parseDouble(thickness[1]), 1e-9);
        assertEquals("Calculated", thickness[3]);

        // The general reader must give back a spectrum for that label with all 3 points of the
        // scan.
        ElliSpectrum[] back = (ElliSpectrum[]) new FileReaderUtil().readMesFileGeneral(written[0]).get(0);
        ElliSpectrum again = null;
        for (ElliSpectrum s : back)
            if (s.getSelectParam().contains(label))
                again = s;
        assertEquals(label, 3, again.getSize());
    }

    @Test
    public void simulationTableHoldsComputedValues() throws Exception {
        FilmStack fs = oxideOnSilicon();
        ElliSpectrum main = new ElliSpectrum();
        main.m_type = "Wavelength";
        main.setFixedVarType("Angle");
        main.setFixedVarValue(new Angle(1, 70.0));
        main.setValueType(ElliDerivConstants.ELLIPS_LBL);
        // One Results object is reused for every wavelength, and evaluate fills it with rp and rs.
        FilmStack.Results res = new FilmStack.Results();
        double[] psi = new double[3];
        for (int i = 0; i < 3; i++) { // as SimulationCntrl builds its spectrum
            Wavelength wl = new Wavelength(Wavelength.NM, 400 + 100 * i);
            fs.evaluate(res, wl, new Angle(1, 70.0));
            // Psi is worked out here as the arctangent of |rp/rs|, in degrees; for |rho| = 1 that
            // gives 45.
            Complex rho = Complex.divide(res.getrp(), res.getrs());
            psi[i] = Math.toDegrees(Math.atan(Complex.abs(rho)));
            // Each point stores rp and rs as two reflectances tagged XY.
            main.addPoint(wl, new ElliVariable(new Reflectance(0, res.getrp()), new Reflectance(1, res.getrs()), "XY"));
        }
        HashMap spectra = new HashMap();
        spectra.put("0", main);
        Vector labels = new Vector(Arrays.asList(ElliDerivConstants.PSI_LBL, ElliDerivConstants.R_LBL));
        File chosen = new File(tmp.getRoot(), "sim.txt");
        // The dialog is answered with sim.txt, but the writer writes sim.dat, which is read below.
        try (AutoCloseable answers = Gui.answerer(chosen, new String[0][])) {
            assertTrue(new SimulationFileWriter(spectra, false).writeData(labels, Wavelength.NM));
        }
        String text = text(new File(tmp.getRoot(), "sim.dat"));
        // The file must start with the writer's tag and name its variables as Wavelength:Angle:.
        assertTrue(text.startsWith(FileWriterBase.TFC_TAG));
        assertTrue(text, text.contains("Wavelength:Angle:"));
        for (int i = 0; i < 3; i++) {
            // Rows start with the wavelengths 400, 500 and 600, and field 1 holds the angle 70.
            String[] r = row(text, String.valueOf(400 + 100 * i));
            assertEquals(70.0, Double.parseDouble(r[1]), 1e-9);
            assertEquals(psi[i], Double.parseDouble(r[3]), 0.01); // R first, then Psi
        }
    }

    @Test
    public void batchResultsWithStatistics() throws Exception {
        // Two runs, with thicknesses 1000 and 1010, go into Statistics, which keeps one record per
        // run under its file name.
        Statistics stat = new Statistics();
        double[] thickness = { 1000.0, 1010.0 };
        for (int i = 0; i < 2; i++) {
            Vector params = new Vector();
            params.add(new Parameter("Thickness", thickness[i]));
            // The names 1_wafer.mes and 2_wafer.mes become the first field of each data row.
            stat.calculate(params, "stack", (i + 1) + "_wafer.mes", null, 0.01);
        }
        BatchDataFileWriter writer = new BatchDataFileWriter(stat.getRecords());
        // The statistics rows give the Average and Min lines checked below: the mean of 1000 and
        // 1010 is 1005, and the minimum is 1000.
        writer.setStatisticsData(stat.getFlatStatRecords());
        try (AutoCloseable answers = Gui.answerer(new File(tmp.getRoot(), "batch.txt"), new String[0][])) {
            assertTrue(writer.writeData()); // CSV is the preselected file type
        }
        String text = text(new File(tmp.getRoot(), "batch.csv"));
        // The header row starts with Measurement and puts the thickness column, with its unit,
        // second.
        assertTrue(text, row(text, "Measurement")[1].startsWith("Thickness[A]"));
        assertEquals(1010.0, Double.parseDouble(row(text, "2_wafer.mes")[1]), 1e-9);
        assertEquals(1005.0, Double.parseDouble(row(text, "Average:")[1]), 1e-9);
        assertEquals(1000.0, Double.parseDouble(row(text, "Min:")[1]), 1e-9);
    }

    /** A measurement name slightly longer than its header label adds no empty CSV field. */
    @Test
    public void batchCsvRowsKeepHeaderColumns() throws Exception {
        Statistics stat = new Statistics();
        Vector params = new Vector();
        params.add(new Parameter("Thickness", 1000.0));
        // Only one run is recorded, and no statistics data are set.
        stat.calculate(params, "stack", "1_wafer_a.mes", null, 0.01);
        BatchDataFileWriter writer = new BatchDataFileWriter(stat.getRecords());
        try (AutoCloseable answers = Gui.answerer(new File(tmp.getRoot(), "batch.txt"), new String[0][])) {
            assertTrue(writer.writeData());
        }
        String text = text(new File(tmp.getRoot(), "batch.csv"));
        String[] fields = null;
        // This line is split on commas alone, not on whitespace as row does, so an extra empty
        // field from padding would push the value out of field 1.
        for (String line : text.split("\\R"))
            if (line.startsWith("1_wafer_a.mes"))
                fields = line.split(",");
        assertTrue(text, row(text, "Measurement")[1].startsWith("Thickness[A]"));
        assertEquals(1000.0, Double.parseDouble(fields[1].trim()), 1e-9);
    }

    /** In the FFT export the Y column name heads the column that holds the Y values. */
    @Test
    public void fftHeaderKeepsDataColumns() throws Exception {
        ElliSpectrum[] measured = (ElliSpectrum[]) new RudolphMesFileParser(RUDOLPH.replace('\n', '&')).parseMesFile().get(0);
        // The first selected parameter of the first parsed spectrum becomes the y quantity of the
        // model.
        SpectraDataModel model = new SpectraDataModel(measured[0], (String) measured[0].getSelectParam().get(0), 1, 2,
                false, AbstractSpecDataModel.MEASUREMENT, "meas");
        // createDataString builds the export text for the given name without writing a file.
        String text = new CalculationExportFileFFT(model, oxideOnSilicon()).createDataString("fft.csv");
        String[] header = null, first = null;
        for (String line : text.split("\\R")) {
            // The header is the first line starting with the x name and a comma; the first data
            // row is the first line starting with the first displayed x value and a comma.
            if (header == null && line.startsWith(model.getDisplayXName() + ","))
                header = line.split(",");
            if (first == null && line.startsWith(model.getDisplayXValue(0) + ","))
                first = line.split(",");
        }
        // Field 1 must hold the y value in the data row and the y name in the header, so data and
        // header line up.
        assertEquals(model.getDisplayYValue(0), first[1].trim());
        assertEquals(model.getDisplayYName(), header[1].trim());
    }

    /** Fitted values written back into the original BIL file report success. */
    @Test
    public void bilExportReportsSuccess() throws Exception {
        File bil = tmp.newFile("scan.bil");
        // A one-line BIL file, written as ASCII: a scan type header followed by one data row.
        Files.write(bil.toPath(), "# Scan Type: Wavelength\n0.10 0.20 0.11 0.21 500 70 0\n".getBytes(StandardCharsets.US_ASCII));
        // Cache record 7 under bil_path points the export at this file.
        CacheMgr.instance().getCurrentCache().addCacheRecord(7, "bil_path", bil.getPath());
        // Two fitted points at the same angle and wavelength, with values 0.12 and 0.22 and units
        // 7 and 8.
        List fitted = Arrays.asList(new ElliPt(0.12, 7, new Angle(1, 70.0), new Wavelength(Wavelength.NM, 500)),
                new ElliPt(0.22, 8, new Angle(1, 70.0), new Wavelength(Wavelength.NM, 500)));
        assertTrue(BilFileExport.ExportBilFile(fitted));
        // A backup named with .bak appended is left next to the file.
        assertTrue(new File(tmp.getRoot(), "scan.bil.bak").isFile());
    }

    @Test
    public void measurementHistoryTable() throws Exception {
        List history = new ArrayList();
        for (String sample : new String[] { "wafer7", "wafer8" }) {
            // Every results set has no spectra, the oxide stack and the value 0.04; only the
            // sample ID differs.
            Cache.ResultsSet rs = new Cache.ResultsSet(new ElliSpectrum[0], null, oxideOnSilicon(), null, null, 0.04);
            rs.setSampleID(sample);
            rs.setOperator("tester");
            history.add(rs);
        }
        // The test expects the table rows in list order, so wafer8 is row 1.
        MeasurementHistoryTableModel model = new MeasurementHistoryTableModel(history);
        try (AutoCloseable answers = Gui.answerer(new File(tmp.getRoot(), "history.txt"), new String[0][])) {
            assertTrue(new ExportMeasurementHistory(model).exportData());
        }
        String text = text(new File(tmp.getRoot(), "history.dat")); // tabbed text is the preselected format
        // The operator line and the headers of columns 1 and 4 must appear in the file.
        assertTrue(text, text.contains("Operator: tester"));
        assertTrue(text, text.contains(model.getColumnName(1)) && text.contains(model.getColumnName(4)));
        String[] r = row(text, "wafer8");
        // The last field of the wafer8 row must equal the table's cell at row 1, column 4.
        assertEquals(model.getValueAt(1, 4), r[r.length - 1]);
    }

    /** Two history exports in a row: names with several dots stay apart, both in the chosen folder. */
    @Test
    public void historyExportsKeepNamesAndFolder() throws Exception {
        List history = new ArrayList();
        Cache.ResultsSet rs = new Cache.ResultsSet(new ElliSpectrum[0], null, oxideOnSilicon(), null, null, 0.04);
        rs.setSampleID("wafer7");
        history.add(rs);
        MeasurementHistoryTableModel model = new MeasurementHistoryTableModel(history);
        // Only the last extension of each chosen name is replaced, so the two exports give
        // history.v1.dat and history.v2.dat rather than one shared file.
        for (String name : new String[] { "history.v1.txt", "history.v2.txt" })
            try (AutoCloseable answers = Gui.answerer(new File(tmp.getRoot(), name), new String[0][])) {
                assertTrue(new ExportMeasurementHistory(model).exportData());
            }
        assertTrue(new File(tmp.getRoot(), "history.v1.dat").isFile());
        assertTrue(new File(tmp.getRoot(), "history.v2.dat").isFile());
        // The chosen .txt name itself is never created.
        assertFalse(new File(tmp.getRoot(), "history.v1.txt").exists());
    }
}
