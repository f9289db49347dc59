package lordano.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Math.Parameter;

/**
 * Job 5: a mapping recipe is set up in the mapping dialog (scan shape and grid, stage in
 * simulation, which a load keeps) and saved map results are imported again.
 */
public class MappingTest {

	@Test
	public void recipeScanShapeAndStageSimulation() throws Exception {
		CoreTestSupport.init();
		lordano.image.ImageReviewTest.store(lordano.core.Store.DbManager.MAPPING_RECIPE);
		final MappingDialog[] dialog = new MappingDialog[1];
		final Element[] stage = new Element[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new MappingDialog();
			MappingConditionsCntl cntl = MappingConditionsCntl.getInstance();
			cntl.setShape(MappingConditionsCntl.RECTANGLE_SHAPE);
			cntl.setSizeX(100);
			cntl.setSizeY(50);
			cntl.setCol(4);
			cntl.setRows(3);
			dialog[0].m_mappingPanel.m_scanPanel.updateMappingParameters();
			JRadioButton simulation = find(dialog[0].m_mappingPanel.m_stagePanel, "simulation");
			simulation.doClick();
			stage[0] = dialog[0].m_mappingPanel.getStageProperties();
			// loaded back (as loadMappingRecipe does) while Direct control is selected
			MappingConditionsCntl.getInstance().setStageProperties(stage[0]);
			find(dialog[0].m_mappingPanel.m_stagePanel, "direct").doClick();
			dialog[0].m_mappingPanel.m_stagePanel.setParameterValue(stage[0]);
			dialog[0].dispose();
		});
		assertEquals(12, MappingConditionsCntl.getInstance().getNumPoints());
		assertEquals(String.valueOf(StagePanel.SIMULATION), stage[0].getChild("use_type").getText());
	}

	/** The Z slider moved to 10, back to 0 and to 10 again leaves the stage 10 up, not 20. */
	@Test
	public void zSliderBackToZeroMovesStageBack() throws Exception {
		CoreTestSupport.init();
		final int[] moved = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			GridBaseCntlPanel panel = new GridBaseCntlPanel();
			panel.m_adapter = (lordano.io.StageAdapterIF) java.lang.reflect.Proxy.newProxyInstance(MappingTest.class.getClassLoader(),
					new Class<?>[] { lordano.io.StageAdapterIF.class }, (proxy, m, a) -> {
						if (m.getName().equals("getMMtoCounts"))
							return (int) (100 * (Double) a[a.length - 1]);
						if (m.getName().equals("moveStageRelative"))
							moved[0] += (Integer) a[1];
						return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
					});
			for (int z : new int[] { 10, 0, 10 })
				panel.m_Zslider.setValue(z);
		});
		assertEquals(-1000, moved[0]);
	}

	private static JRadioButton find(java.awt.Container c, String command) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JRadioButton && command.equals(((JRadioButton) child).getActionCommand()))
				return (JRadioButton) child;
			if (child instanceof java.awt.Container && find((java.awt.Container) child, command) != null)
				return find((java.awt.Container) child, command);
		}
		return null;
	}

	@Test
	public void savedMapResultsAreImported() {
		File dir = CoreTestSupport.init();
		MappingResults results = new MappingResults();
		results.setMappingRecipe("grid4");
		for (int i = 0; i < 4; i++)
			assertTrue(results.addPoint(10.0 * i, -5.0, new Parameter[]{new Parameter("1_Thickness", 100.0 + i)}, 0.99, i));
		File file = new File(dir, "map.txt");
		assertTrue(MappingResultsHandler.saveMappingResults(results, file));
		MappingResults back = MappingResultsHandler.loadMappingResults(file);
		assertEquals(4, back.getSize());
		assertEquals(20.0, back.getDataPoint(2).getX(), 1e-9);
		assertEquals(103.0, back.getDataPoint(3).getParam()[0].getValue(), 1e-6);
		assertEquals(3.0, back.getDataPoint(3).getTime(), 1e-9); // seconds, as saved
		assertEquals(4, back.getColumns());
		assertEquals(1, back.getRows());
	}

	/** A map result with no points has no grid, exports no text and plots an empty matrix. */
	@Test
	public void emptyMapResults() {
		CoreTestSupport.init();
		MappingResults empty = new MappingResults();
		assertEquals(0, empty.getColumns());
		assertEquals(0, empty.getRows());
		assertEquals("", empty.exportTextData());
		assertEquals(0, new lordano.utils.chart.MapResultsSource3D(empty, 0, "map").getMatrix().resolutionX);
	}

	/** A saved map file cut short in its last row is reported as not read, not loaded as a whole map. */
	@Test(expected = lordano.utils.LordaNoException.class)
	public void cutMapResultsAreNotImported() throws Exception {
		File dir = CoreTestSupport.init();
		MappingResults results = new MappingResults();
		for (int i = 0; i < 4; i++)
			results.addPoint(10.0 * i, -5.0, new Parameter[]{new Parameter("1_Thickness", 100.0 + i)}, 0.99, i);
		String text = results.exportTextData().trim();
		File file = new File(dir, "cut.txt");
		java.nio.file.Files.write(file.toPath(), text.substring(0, text.length() - 20).getBytes());
		MappingResultsHandler.loadMappingResults(file);
	}
}
