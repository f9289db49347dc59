package lordano.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import jclass.chart.JCDataIndex;
import jclass.chart.MultiChart;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.ErrorSpectrum;
import lordano.core.Math.Variable;
import lordano.utils.chart.ErrorPlotSource;

/** Job 3: PlotDialog shows an error estimate source; a click picks a point, snapshot() gives the image. */
public class PlotDialogTest {

    @Before
    public void setUp() {
        CoreTestSupport.init();
    }

    @Test
    public void pickedPointAndSnapshotOfErrorPlot() throws Exception {
        Variable var = new Variable("Thickness");
        var.setID("Thickness");
        var.setUnit(0);
        var.setMinValue(100.0, 0);
        var.setMaxValue(200.0, 0);
        var.setNumPoints(3);
        ErrorSpectrum errors = new ErrorSpectrum(var);
        errors.addNominalValue("Thickness", 150.0);
        errors.addError(1.0, 0);
        errors.addError(4.0, 0);
        errors.addError(2.0, 0);
        final ErrorPlotSource source = new ErrorPlotSource(errors);
        final PlotDialog[] dialog = new PlotDialog[1];
        final JCDataIndex[] picked = new JCDataIndex[1];
        final BufferedImage[] shot = new BufferedImage[1];
        final Point[] at = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new PlotDialog(new JFrame());
            dialog[0].setModal(false);
            dialog[0].setPlot(source, null);
            dialog[0].setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> {
            MultiChart chart = dialog[0].multiChart1;
            chart.addPickListener(e -> picked[0] = e.getPickResult());
            at[0] = chart.unpick(chart.getDataView(0), 1, 0);
            chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                               InputEvent.BUTTON1_DOWN_MASK, at[0].x + 2, at[0].y + 1, 1, false,
                                               MouseEvent.BUTTON1));
            shot[0] = (BufferedImage) chart.snapshot();
            dialog[0].dispose();
        });
        assertNotNull(picked[0]);
        assertEquals(0, picked[0].getSeriesIndex());
        assertEquals(1, picked[0].getPoint());
        assertNotEquals("the picked point is drawn", 0xffffff, shot[0].getRGB(at[0].x, at[0].y) & 0xffffff);
    }
}
