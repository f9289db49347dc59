/*
 * Round-trips materials through every export format: MaterialFileWriter writes a file while
 * Gui.answerer answers the file dialogs, and MaterialFileReader must recognise the format and
 * rebuild the same type and values. A tabular oxide goes through five formats, a Cauchy model
 * through two and a uniaxial material through one. Hand-written files cover the start-up table
 * import, an unrecognised file and a JY-Horiba file whose rows carry no wavelength.
 */
package lordano.utils.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Cauchy;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.TabularAnisotropic;
import lordano.core.Ellipsometry.Wavelength;
import lordano.ui.dialog.Gui;

/**
 * MaterialFileWriter exports a material in each format of its menu (JY-Horiba through
 * JYMaterialWriter), the file dialogs answered as a user would with default units;
 * MaterialFileReader recognises the file and reads back the same n, k or model.
 */
public class MaterialFilesTest {
    /**
     * Each row is wavelength in nm, n, k.
     */
    private static final double[][] NK = { { 400, 1.470, 0.010 }, { 550, 1.460, 0.005 }, { 700, 1.455, 0.002 } };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() {
        CoreTestSupport.init();
    }

    /**
     * A fresh material is built for every format, so no write can affect the next one.
     */
    private static Tabular oxide() {
        Tabular t = new Tabular();
        for (double[] p : NK)
            t.add(new Wavelength(Wavelength.NM, p[0]), new OptCnst(OptCnst.RI_O, p[1], p[2]));
        t.setName("oxide");
        t.setComment("oxide");
        return t;
    }

    /**
     * The file name includes the format number, so the formats never overwrite each other; the
     * answerer is closed before the file is read back.
     */
    private Material writeAndRead(Material m, int format) throws Exception {
        File f = new File(tmp.getRoot(), "mat" + format + ".txt");
        try (AutoCloseable answers = Gui.answerer(f, new String[0][])) {
            // The format's menu name is the failure message, so a failing format is named in the
            // report.
            assertTrue(MaterialFileWriter.OUTPUT_OPTIONS[format], new MaterialFileWriter(m).writeToFile(format));
        }
        return new MaterialFileReader().readMaterialFile(f);
    }

    @Test
    public void tabularMaterialReadsBackFromEveryFormat() throws Exception {
        int[] formats = { MaterialFileWriter.TFC_OUTPUT, MaterialFileWriter.SOPRA_OUTPUT, MaterialFileWriter.XML_OUTPUT,
                MaterialFileWriter.MIKROPAK_OUTPUT, MaterialFileWriter.HORIBA_OUTPUT };
        for (int format : formats) {
            String name = MaterialFileWriter.OUTPUT_OPTIONS[format];
            Material back = writeAndRead(oxide(), format);
            assertTrue(name, back instanceof Tabular);
            // The tolerances (1e-3 nm, 1e-4 for n and k) allow formats that round their numbers.
            assertEquals(name, NK.length, back.size());
            for (int i = 0; i < NK.length; i++) {
                assertEquals(name, NK[i][0], back.getWavelength(i).getValue(Wavelength.NM), 1e-3);
                OptCnst oc = ((Tabular) back).getOC(i);
                assertEquals(name, NK[i][1], oc.getValue1(OptCnst.RI_O), 1e-4);
                assertEquals(name, NK[i][2], oc.getValue2(OptCnst.RI_O), 1e-4);
            }
        }
    }

    @Test
    public void modelAndAnisotropicMaterialsReadBack() throws Exception {
        Wavelength wl = new Wavelength(Wavelength.NM, 480);
        // The model is compared by the n it computes at 480 nm rather than by its coefficients, so
        // any equivalent storage passes.
        for (int format : new int[] { MaterialFileWriter.TFC_OUTPUT, MaterialFileWriter.XML_OUTPUT }) {
            Cauchy cauchy = new Cauchy(Wavelength.NM, 1.45, 3500.0, 1.0e7);
            Material back = writeAndRead(cauchy, format);
            assertTrue(back instanceof Cauchy);
            assertEquals(cauchy.calOC(wl).getValue1(OptCnst.RI_O), back.calOC(wl).getValue1(OptCnst.RI_O), 1e-9);
        }
        TabularAnisotropic uniaxial = new TabularAnisotropic(1);
        for (double[] p : NK)
            uniaxial.add(new Wavelength(Wavelength.NM, p[0]),
                    new OptCnst[] { new OptCnst(OptCnst.RI_O, p[1], p[2]), new OptCnst(OptCnst.RI_O, p[1] + 0.06, 0.007) });
        Material back = writeAndRead(uniaxial, MaterialFileWriter.TFC_OUTPUT);
        assertTrue(back instanceof TabularAnisotropic);
        assertEquals(1, ((TabularAnisotropic) back).getType());
        // Index 1 is the 550 nm point; element [1] is the second constant and element [0] the
        // first.
        assertEquals(1.52, ((TabularAnisotropic) back).getOC(1)[1].getValue1(OptCnst.RI_O), 1e-4);
        assertEquals(0.007, ((TabularAnisotropic) back).getOC(1)[1].getValue2(OptCnst.RI_O), 1e-4);
        assertEquals(1.460, ((TabularAnisotropic) back).getOC(1)[0].getValue1(OptCnst.RI_O), 1e-4);
    }

    /** The table import of the material frame (ambient/substrate at start-up) and its refusals. */
    @Test
    public void tableImportByNamedTypeAndUnknownFiles() throws Exception {
        File f = new File(tmp.getRoot(), "table.txt");
        // The file has a first line "1", a comment line, then rows of wavelength, n and k.
        Files.write(f.toPath(), "1\nComment: void\n400, 1.0, 0.0\n800, 1.0, 0.0\n".getBytes(StandardCharsets.UTF_8));
        Tabular t = new Tabular();
        // The same file is accepted for the type name "default" and refused for "unknown".
        assertTrue(new MaterialFileReader().readTabularMaterial(f, t, "default"));
        assertEquals(2, t.size());
        assertEquals(800, t.getWavelength(1).getValue(Wavelength.NM), 1e-9);
        assertFalse(new MaterialFileReader().readTabularMaterial(f, new Tabular(), "unknown"));
        Files.write(f.toPath(), "hello\nworld\n".getBytes(StandardCharsets.UTF_8));
        // Text matching no known format reads as null rather than throwing.
        assertNull(new MaterialFileReader().readMaterialFile(f));
    }

    /** A JY-Horiba file with two-column rows starts at its FIRST POINT wavelength. */
    @Test
    public void jyTwoColumnRowsStartAtFirstPoint() throws Exception {
        // The rows hold only n and k, so the wavelengths must come from FIRST POINT and INCREMENT:
        // 300, 305 and 310 nm for the three rows.
        File f = new File(tmp.getRoot(), "jy.ref");
        Files.write(f.toPath(), ("## SPECTRUM TYPE:\nSpectroscopic measurement\n## COMMENTS:\noxide\n"
                + "## ELLIPSOMETRIC CONFIGURATION:\n## UNIT:\nnm\n"
                + "# FIRST POINT:\n300 nm\n# LAST POINT:\n310 nm\n# INCREMENT:\n5 nm\n# NUMBER OF POINTS:\n3\n"
                + "# DATA:\nn k\n1.47 0.01\n1.46 0.005\n1.455 0.002\n# END SPECTRUM\n").getBytes(StandardCharsets.UTF_8));
        Material m = new MaterialFileReader().readMaterialFile(f);
        assertEquals(3, m.size());
        assertEquals(300, m.getWavelength(0).getValue(Wavelength.NM), 1e-9);
        assertEquals(310, m.getWavelength(2).getValue(Wavelength.NM), 1e-9);
    }
}
