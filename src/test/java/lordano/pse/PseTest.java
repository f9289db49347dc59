/*
 * Tests of the PSE (error estimation) part of the program, driving its dialogs on the Swing event
 * thread and its controllers directly. Most tests start with CoreTestSupport.init and then
 * programFiles, in that order, so the help set, recipes file and film stack database are in the
 * program folder before anything reads them. State is shared through the PseWizardCntl singleton,
 * which holds the film stack, spectrum definition, calculation conditions and result conditions;
 * tests call clearAll before refilling it, and loading a recipe writes into it rather than
 * returning values. A calculation is run as prepareData, calculate and then calcResults, and its
 * ErrorPointStats results are checked.
 */
package lordano.pse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.ui.dialog.Gui;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.config.TFPropMgr;
import lordano.utils.parse.ParseXMLUtility;

/**
 * Job 6: the PSE wizard and batch dialogs open on a film stack; the shipped recipe picked in the
 * wizard, and a reflectance spectrum with a repeatability set in the repeatability editor, give
 * the thickness errors of the film over a range of thicknesses. The help set opens at a dialog's
 * topic.
 */
public class PseTest {

	/** The shipped help set (packed by the build), PSE recipes and film stacks, copied into the tests' program folder. */
	static void programFiles() throws Exception {
		// Sources are looked up under the basedir property, or the working directory when it is
		// unset; copies go under Constants.USER_DIR.
		File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		// Only doc is created here; the copies into init and db rely on those folders already
		// existing under USER_DIR.
		new File(Constants.USER_DIR, "doc").mkdirs();
		// REPLACE_EXISTING lets each test call this again after an earlier test has already copied
		// the same files.
		for (String file : new String[] {"doc/LordaNoHelp.jar", "init/pse.xml", "db/flm.db", "db/flm.idx"})
			Files.copy(new File(base, file).toPath(), new File(Constants.USER_DIR, file).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Help: the batch dialog's Help button shows the shipped help set at the dialog's topic. */
	@Test
	public void helpButtonShowsItsTopic() throws Exception {
		CoreTestSupport.init();
		programFiles();
		// invokeAndWait returns only once the dialog is built and the button clicked, so the
		// broker checks below see that state.
		SwingUtilities.invokeAndWait(() -> {
			PseBatchDialog batch = new PseBatchDialog(new JFrame(), false);
			batch.setVisible(true);
			try {
				// btn_Help is a private field, so it is reached by reflection.
				java.lang.reflect.Field f = PseBatchDialog.class.getDeclaredField("btn_Help");
				f.setAccessible(true);
				((JButton) f.get(batch)).doClick();
			} catch (ReflectiveOperationException e) {
				// The Runnable cannot throw checked exceptions, so a reflection failure is
				// rethrown as an AssertionError to fail the test.
				throw new AssertionError(e);
			}
		});
		HelpBroker broker = TFPropMgr.instance().getHelpBroker();
		assertTrue("help viewer shown", broker.isDisplayed());
		assertEquals("PSE_Batch_help", broker.getCurrentID().id);
		// The viewer is hidden on the event thread so it does not stay open into later tests.
		SwingUtilities.invokeAndWait(() -> broker.setDisplayed(false));
	}

	/** A batch of the shipped recipe, started once: Start is offered again only when it has run. */
	@Test
	public void batchRunsOnceAtATime() throws Exception {
		CoreTestSupport.init();
		programFiles();
		// Gui.onEdt runs the block on the event thread and hands back the Start button for checks
		// made from the test thread.
		JButton start = Gui.onEdt(() -> {
			PseBatchDialog batch = new PseBatchDialog(new JFrame(), false);
			JList recipes = (JList) field(batch, "lst_RecipeList");
			recipes.setSelectedIndex(0);
			// The press carries a click count of 2 at point (2,2), inside the first row, as a
			// double click on the selected recipe would.
			recipes.dispatchEvent(new MouseEvent(recipes, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			((JButton) field(batch, "btn_Add")).doClick(0);
			JButton b = (JButton) field(batch, "btn_Start");
			// doClick(0) presses without holding the button down for the usual delay.
			b.doClick(0);
			return b;
		});
		// Read straight after the start: the button must already be disabled while the batch runs.
		assertFalse("Start offered while the batch runs", Gui.onEdt(() -> start.isEnabled()));
		// Polls until Start is enabled again, which is how the test learns the run ended.
		Gui.waitFor("batch run", () -> start.isEnabled());
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the runtime class of owner, so fields declared in a
		// superclass are not found.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void errorsOfOxideThicknessFromSyntheticSpectra() throws Exception {
		CoreTestSupport.init();
		programFiles();
		// Ambient n 1.0, k 0; substrate n 3.88, k 0.02; one layer of n 1.46 and thickness 1000 is
		// added below.
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		fs.setName("oxide");
		fs.addLayer(new Homogen(new NoDispRI(1.46, 0.0), 1000.0));

		// the wizard on the main window's stack; on its last page the shipped recipe is picked
		PseWizardCntl wizardCntl = PseWizardCntl.instance();
		SwingUtilities.invokeAndWait(() -> {
			PseWizardDialog wizard = new PseWizardDialog(new JFrame(), false);
			wizard.setFilmstack(fs);
			// Pages 1 to 4 are initialised in order, and each must be registered with the shared
			// controller afterwards.
			for (int page = 1; page <= 4; page++) {
				wizard.initPage(page);
				assertNotNull("wizard page " + page, wizardCntl.getPage(page));
			}
			try {
				java.lang.reflect.Field f = PseWizardDialog.class.getDeclaredField("cb_bottomSelect");
				f.setAccessible(true);
				JComboBox recipes = (JComboBox) f.get(wizard);
				assertEquals("Oxide", recipes.getItemAt(0));
				// Clearing the selection first makes choosing index 0 a change, even if the recipe
				// was already selected.
				recipes.setSelectedIndex(-1);
				recipes.setSelectedIndex(0);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			wizard.dispose();
			new PseBatchDialog(new JFrame(), false).dispose();
		});
		// Picking the recipe renamed the shared stack to the recipe's stack name.
		assertEquals("the recipe's stack", "Oxide_on_Si", fs.getName());
		// The calculation takes what the recipe load put into the controller: definition,
		// calculation conditions and result conditions.
		CalculationCntl fromRecipe = new CalculationCntl(wizardCntl.getDefinition(), wizardCntl.getCalcConditions(),
				fs, wizardCntl.getResultConditions());
		fromRecipe.prepareData();
		fromRecipe.calculate();
		fromRecipe.calcResults();
		Vector recipePoints = fromRecipe.getResultsSet().getPoints();
		// The shipped recipe's thickness range yields three result points.
		assertEquals("thicknesses of the recipe", 3, recipePoints.size());
		for (Object p : recipePoints) {
			// The first averaged error, for the thickness, must lie strictly between 0 and 100.
			double error = ((ErrorPointStats) p).getAvg()[0];
			assertTrue("thickness error " + error, error > 0 && error < 100);
		}

		// the recipe saved to a new recipes file (the wizard's Save Recipe) reads back the same
		File saved = new File(Constants.INIT_DIR, "pse_saved.xml");
		PseXMLBuilder builder = new PseXMLBuilder();
		builder.setParser(new ParseXMLUtility(saved.getName()));
		builder.setFreshFile(true);
		builder.setRecipeName("Saved");
		builder.saveXML(4, wizardCntl.getDefinition(), wizardCntl.getResultConditions(), fs.getName(), wizardCntl.getCalcConditions());
		// Set to 20 after saving: the re-read below must put the saved value 10 back into the
		// controller, so 20 then 10 proves it was read from the file.
		wizardCntl.getCalcConditions().setEstimateType(20);
		PseProperties reread = new PseProperties();
		assertTrue(reread.loadProperties(saved.getPath()));
		// getRecipeObject writes the requested part of the recipe into the wizard controller
		// instead of returning it.
		reread.getRecipeObject("Saved", PseProperties.CALCULATION_CONDITION);
		assertEquals("estimate type", 10, wizardCntl.getCalcConditions().getEstimateType());
		// Cleared first so the 1.0 thickness constraint checked next can only come from the file.
		wizardCntl.getResultConditions().clear();
		reread.getRecipeObject("Saved", PseProperties.PARAMETER_CONDITION);
		assertEquals("thickness spec", 1.0, wizardCntl.getResultConditions().getConstraintValue("1_Thickness"), 1e-9);

		// The layer's thickness parameter; its name labels the result range and the calculated
		// parameter below.
		Parameter thickness = ((Homogen) fs.getLayer(0)).getThicknessParam();

		// repeatability editor: 0.1 % (relative) over the whole reflectance range
		PolynomRepeatability repeat = new PolynomRepeatability();
		// Row 0 of the editor gets min 0, max 100 and repeatability 0.1 in columns 1, 2 and 3.
		ValueRepeatabilityTableModel editor = new ValueRepeatabilityTableModel(repeat);
		editor.setValueAt("0", 0, 1);
		editor.setValueAt("100", 0, 2);
		editor.setValueAt("0.1", 0, 3);
		// setRanges(1) applies the one edited row; true means the row was accepted.
		assertTrue(editor.setRanges(1));
		// One factor per wavelength point; 1.0 leaves the value as entered, so point 2 at
		// reflectance 30, inside 0 to 100, gives 0.1.
		double[] dependence = new double[5];
		Arrays.fill(dependence, 1.0);
		repeat.addSpectralDependence(dependence);
		assertEquals(0.1, repeat.getRepeatability(2, 30.0), 1e-12);

		// Five wavelengths from 400 to 800 nm in unit 1, i.e. a spacing of 100 nm.
		Variable wavelengths = new Variable("Wavelength");
		wavelengths.setUnit(1);
		wavelengths.setMinValue(400.0, 1);
		wavelengths.setMaxValue(800.0, 1);
		wavelengths.numPoints = 5;
		Variable angle = new Variable("Angle");
		// Only the angle minimum is set, at 0.
		angle.setMinValue(0.0, 1);
		java.util.HashMap<String, Repeatability> repeatTable = new java.util.HashMap<>();
		// The repeatability is keyed by the reflectance label, the one item measured.
		repeatTable.put(ElliPt.Label[ElliPt.R_TOT], repeat);
		// Emptied first so the definition holds only this spectrum.
		wizardCntl.clearAll();
		assertNotNull(wizardCntl.addSpecToDefinition(wavelengths, angle, new String[]{ElliPt.Label[ElliPt.R_TOT]}, repeatTable));
		SpecDefinition spec = wizardCntl.getDefinition();

		// Thickness range 90 to 110 in unit 0 with 2 points, which gives the two result points
		// asserted below.
		Variable range = new Variable(thickness.getName());
		range.setUnit(0);
		range.setMinValue(90.0, 0);
		range.setMaxValue(110.0, 0);
		range.numPoints = 2;
		ResultsConditions results = new ResultsConditions();
		results.addVariable(range);
		results.addCalcParameter(thickness.getName(), 100.0, 2.0);
		CalcConditions conditions = new CalcConditions();
		// Ten trials per result point.
		conditions.setTrials(10);

		CalculationCntl cntl = new CalculationCntl(spec, conditions, fs, results);
		cntl.prepareData();
		cntl.calculate();
		cntl.calcResults();
		Vector points = cntl.getResultsSet().getPoints();
		assertEquals(2, points.size());
		for (Object p : points) {
			double error = ((ErrorPointStats) p).getAvg()[0];
			assertTrue("thickness error " + error, error > 0 && error < 100);
		}

		// standard deviations shown in the results table; the worst case still uses the maximum errors
		wizardCntl.getCalcConditions().setEstimateType(30);
		ErrorsResultSet set = cntl.getResultsSet();
		double shown = set.getErrorValue(0)[0];
		// Checked as ratios: the shown value must equal the standard deviation scaled by relMax
		// over max, e.g. SD 2, max 4 and relMax 8 give a shown 4.
		assertEquals(set.getSDValue(0)[0] / set.getMaxValue(0)[0], shown / set.getRelMaxValue(0)[0], 1e-9);
	}

	/** The wizard's definition of one reflectance spectrum of the given number of wavelengths from 400 to 800 nm. */
	private static SpecDefinition reflectanceSpec(int points) {
		PolynomRepeatability repeat = new PolynomRepeatability();
		// One factor of 1.0 per wavelength, so the entered repeatability is unchanged along the
		// spectrum.
		double[] dependence = new double[points];
		Arrays.fill(dependence, 1.0);
		repeat.addSpectralDependence(dependence);
		Variable wavelengths = new Variable("Wavelength");
		wavelengths.setUnit(1);
		wavelengths.setMinValue(400.0, 1);
		wavelengths.setMaxValue(800.0, 1);
		wavelengths.numPoints = points;
		Variable angle = new Variable("Angle");
		angle.setMinValue(0.0, 1);
		java.util.HashMap<String, Repeatability> repeatTable = new java.util.HashMap<>();
		repeatTable.put(ElliPt.Label[ElliPt.R_TOT], repeat);
		// Resets the shared controller, so each call leaves only the spectrum defined here.
		PseWizardCntl.instance().clearAll();
		assertNotNull(PseWizardCntl.instance().addSpecToDefinition(wavelengths, angle, new String[]{ElliPt.Label[ElliPt.R_TOT]}, repeatTable));
		return PseWizardCntl.instance().getDefinition();
	}

	/** A recipe saved into a recipes file that holds no recipe yet is added to its recipe list. */
	@Test
	public void recipeSavedIntoFileWithoutRecipes() throws Exception {
		CoreTestSupport.init();
		programFiles();
		File file = new File(Constants.INIT_DIR, "pse_empty.xml");
		// A recipes file whose pse_recipes element is empty.
		Files.write(file.toPath(), "<pse_configuration><pse_recipes/></pse_configuration>".getBytes("UTF-8"));
		PseXMLBuilder builder = new PseXMLBuilder();
		builder.setParser(new ParseXMLUtility(file.getName()));
		builder.setRecipeName("Added");
		builder.saveXML(4, reflectanceSpec(2), new ResultsConditions(), "oxide", new CalcConditions());
		PseProperties reread = new PseProperties();
		assertTrue(reread.loadProperties(file.getPath()));
		// Exactly one name must be listed after the save: the added recipe.
		assertEquals("[Added]", Arrays.toString(reread.getNames(PseProperties.RECIPE_NAMES)));
	}

	/** A recipe whose weights change along the spectrum (1 up to 500 nm, 2 from 600 nm) reads back the same weights. */
	@Test
	public void weightsChangingAlongSpectrumAreSaved() throws Exception {
		CoreTestSupport.init();
		programFiles();
		File file = new File(Constants.INIT_DIR, "pse_weights.xml");
		Files.write(file.toPath(), "<pse_configuration><pse_recipes/></pse_configuration>".getBytes("UTF-8"));
		// Five points at 400, 500, 600, 700 and 800 nm.
		SpecDefinition spec = reflectanceSpec(5);
		SpecDefinition.SpecSet set = spec.getSpecSet((String) spec.getNamesSet().iterator().next());
		// Weights 1, 1, 2, 2, 2 put 1 at 400 and 500 nm and 2 from 600 nm.
		set.getSDVector()[0].addWeights(new double[] {1, 1, 2, 2, 2});
		PseXMLBuilder builder = new PseXMLBuilder();
		builder.setParser(new ParseXMLUtility(file.getName()));
		builder.setRecipeName("Weights");
		builder.saveXML(4, spec, new ResultsConditions(), "oxide", new CalcConditions());
		PseProperties reread = new PseProperties();
		assertTrue(reread.loadProperties(file.getPath()));
		// Emptied so the definition read next is the one loaded from the file.
		PseWizardCntl.instance().clearAll();
		reread.getRecipeObject("Weights", PseProperties.SPEC_DEFINITION);
		SpecDefinition back = PseWizardCntl.instance().getDefinition();
		Repeatability repeat = back.getSpecSet((String) back.getNamesSet().iterator().next()).getSDVector()[0];
		double[] weights = new double[5];
		for (int i = 0; i < 5; i++)
			weights[i] = repeat.getWeight(i);
		assertEquals("[1.0, 1.0, 2.0, 2.0, 2.0]", Arrays.toString(weights));
	}

	/** An aggregate parameter over one calculated parameter of another name takes that parameter's nominal value. */
	@Test
	public void aggregateOfOneParameterTakesItsValue() throws Exception {
		CoreTestSupport.init();
		programFiles();
		File file = new File(Constants.INIT_DIR, "pse_aggregate.xml");
		// A hand-written recipe: 1_Thickness varied 900 to 1100 in 3 points, and 1_Total
		// aggregating only 1_Thickness.
		Files.write(file.toPath(), ("<pse_configuration><pse_recipes><recipe><name>Aggr</name><parameters_conditions>"
				+ "<name>Aggr_parameters_conditions</name><filmstack>Oxide_on_Si</filmstack>"
				+ "<variable><name>1_Thickness</name><min>900</min><max>1100</max><points>3</points><unit>0</unit></variable>"
				+ "<aggregate>true</aggregate><calc_parameter><name>1_Thickness</name><spec>1</spec></calc_parameter>"
				+ "<aggregate_parameter><name>1_Total</name><spec>2</spec><aggregated_names>1_Thickness</aggregated_names></aggregate_parameter>"
				+ "</parameters_conditions></recipe></pse_recipes></pse_configuration>").getBytes("UTF-8"));
		PseProperties recipes = new PseProperties();
		assertTrue(recipes.loadProperties(file.getPath()));
		PseWizardCntl.instance().clearAll();
		// This stack has no layer, so a positive 1_Thickness afterwards must come from what the
		// recipe load installs.
		PseWizardCntl.instance().setFilmstack(new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02)));
		recipes.getRecipeObject("Aggr", PseProperties.PARAMETER_CONDITION);
		double thickness = PseWizardCntl.instance().getFilmstack().getParameterByName("1_Thickness", true).getValue();
		assertTrue("nominal thickness " + thickness, thickness > 0);
		// The aggregate over a single parameter must equal that parameter's nominal value.
		assertEquals(thickness, PseWizardCntl.instance().getResultConditions().getParamValue("1_Total", null), 1e-9);
	}

	/** The repeatability of a measured item set before any spectrum is added is shown for it and, after a refused add, goes with the spectrum added. */
	@Test
	public void repeatabilitySetBeforeAnySpectrum() throws Exception {
		CoreTestSupport.init();
		lordano.ui.dialog.ErrorEstDialog dialog = Gui.onEdt(() -> {
			lordano.ui.dialog.ErrorEstDialog d = new lordano.ui.dialog.ErrorEstDialog();
			d.setFilmStack(new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02)));
			JList measured = (JList) field(d, "lst_selectdata");
			((lordano.utils.LordanoListModel) measured.getModel()).addElement(ElliPt.Label[ElliPt.R_TOT]);
			measured.setSelectedIndex(0);
			return d;
		});
		JButton error = (JButton) field(dialog, "btn_error");
		// invokeLater, because the button opens a modal input dialog that would block a caller
		// waiting on the event thread.
		SwingUtilities.invokeLater(() -> error.doClick(0));
		// Gui.window waits for the window with that title to appear.
		java.awt.Window input = Gui.window("Measurements Repeatability");
		Gui.type(input, 0, "0.5");
		Gui.press(input, "OK");
		Gui.waitFor("input closed", () -> !input.isShowing());
		assertEquals("0.5", Gui.onEdt(() -> ((javax.swing.JTextField) field(dialog, "tf_error")).getText()));
		// a spectrum refused for its point count, then added: one error table, with the 0.5 entered
		javax.swing.JTextField points = (javax.swing.JTextField) field(dialog, "tf_numSteps");
		// A point count of "x" is not a number, so the first Add Spec is refused; the second, with
		// 3, is accepted.
		Gui.onEdt(() -> { points.setText("x"); return null; });
		Gui.press(dialog, "Add Spec");
		Gui.onEdt(() -> { points.setText("3"); return null; });
		Gui.press(dialog, "Add Spec");
		// Waits until exactly one spectrum is listed.
		Gui.waitFor("spectrum added", () -> ((JList) field(dialog, "lst_specs")).getModel().getSize() == 1);
		lordano.utils.myVector tables = (lordano.utils.myVector) field(dialog, "meas_error");
		// One error table only, holding the 0.5 entered before any spectrum existed.
		assertEquals(1, tables.size());
		assertEquals("0.5", ((java.util.Hashtable) tables.elementAt(0)).get(ElliPt.Label[ElliPt.R_TOT]));
	}

	/** A range set for the calculated thickness stays, and the range dialog is closed, when a later range is accepted with a non-numeric min. */
	@Test
	public void variableRangeKeptAfterInvalidRange() throws Exception {
		CoreTestSupport.init();
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		fs.addLayer(new Homogen(new NoDispRI(1.46, 0.0), 1000.0));
		lordano.ui.dialog.ErrorEstDialog dialog = Gui.onEdt(() -> {
			lordano.ui.dialog.ErrorEstDialog d = new lordano.ui.dialog.ErrorEstDialog();
			d.setFilmStack(fs);
			JList calculated = (JList) field(d, "lst_calcParam");
			((lordano.utils.LordanoListModel) calculated.getModel()).addElement("1_Thickness");
			calculated.setSelectedIndex(0);
			return d;
		});
		// Kept outside the loop so the last range dialog can be checked for disposal at the end.
		java.awt.Window range = null;
		// With headless mode off the overwrite and error messages are shown and must be answered;
		// finally restores it.
		Handler.instance().setHeadlessMode(false); // the overwrite question is asked
		try {
			// The first pass sets a valid 900 to 1100 range in 3 points; the second gives a
			// non-numeric min.
			for (String min : new String[] {"900", "x"}) {
				Gui.press(dialog, "Range");
				// A second Range press asks before overwriting the existing range; Yes is answered
				// before the range dialog appears.
				if (min.equals("x")) Gui.answer("Overwrite Warning", "Yes");
				range = Gui.window("InputRangeDialog");
				// Effectively final copies of the reassigned range, for use in the lambdas.
				Object input = range;
				Gui.onEdt(() -> {
					((javax.swing.JTextField) field(input, "tf_minVal")).setText(min);
					((javax.swing.JTextField) field(input, "tf_maxVal")).setText("1100");
					((javax.swing.JTextField) field(input, "tf_numPts")).setText("3");
					return null;
				});
				Gui.press(range, "OK");
				// The non-numeric min brings an error message, answered before the dialog closes.
				if (min.equals("x")) Gui.answer("Invalid Input", "OK");
				java.awt.Window shown = range;
				Gui.waitFor("range dialog closed", () -> !shown.isShowing());
			}
		} finally {
			Handler.instance().setHeadlessMode(true);
		}
		Variable variable = (Variable) field(dialog, "m_varCalcParam");
		// The values of the first, valid pass remain.
		assertEquals(900.0, variable.getMinValue(), 1e-9);
		assertEquals(1100.0, variable.getMaxValue(), 1e-9);
		assertEquals(3, variable.numPoints);
		java.awt.Window last = range;
		// The last dialog must be disposed, not just hidden.
		Gui.waitFor("range dialog disposed", () -> !last.isDisplayable());
	}

	/** A wizard calculation of the shipped recipe shows its progress, results and metrics on the event thread only. */
	@Test
	public void calculationProgressShownOnEventThread() throws Exception {
		CoreTestSupport.init();
		programFiles();
		PseProperties recipes = new PseProperties();
		// Reads the recipes file copied by programFiles and loads the whole Oxide recipe into the
		// controller.
		assertTrue(recipes.loadProperties(new File(Constants.INIT_DIR, "pse.xml").getPath()));
		PseWizardCntl.instance().clearAll();
		PseWizardCntl.instance().setFilmstack(new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02)));
		recipes.getRecipeObject("Oxide", PseProperties.RECIPE);
		// Listeners may run on any thread, so the set is synchronized; its sorted order makes the
		// printed result fixed.
		java.util.Set<String> offEdt = java.util.Collections.synchronizedSet(new java.util.TreeSet<>());
		Wizard_CalculationsPanel panel = Gui.onEdt(() -> {
			Wizard_CalculationsPanel p = new Wizard_CalculationsPanel();
			((javax.swing.JProgressBar) field(p, "pb_dataEstimation")).addChangeListener(e -> {
				if (!SwingUtilities.isEventDispatchThread()) offEdt.add("progress");
			});
			((javax.swing.JTable) field(p, "tbl_metrics")).getModel().addTableModelListener(e -> {
				if (!SwingUtilities.isEventDispatchThread()) offEdt.add("metrics");
			});
			// The progress and metrics listeners are attached before the start, the results
			// listener after it.
			p.startCalculation();
			((javax.swing.JTable) field(p, "tbl_results")).getModel().addTableModelListener(e -> {
				if (!SwingUtilities.isEventDispatchThread()) offEdt.add("results");
			});
			return p;
		});
		Gui.waitFor("calculation", () -> panel.isCompleted());
		// An empty set means every recorded change happened on the event thread.
		assertEquals("[]", offEdt.toString());
	}

	/** A spectrum of a single wavelength is generated at its minimum wavelength. */
	@Test
	public void singleWavelengthSpectrumIsGenerated() throws Exception {
		CoreTestSupport.init();
		programFiles();
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		fs.addLayer(new Homogen(new NoDispRI(1.46, 0.0), 100.0));
		// A spectrum of one point between 400 and 800 nm on a 100 thick layer.
		Vector data = new SpecDataGenerator(fs).generateDataSet(reflectanceSpec(1)).getData();
		assertEquals(1, data.size());
		SyntheticPoint point = (SyntheticPoint) data.get(0);
		assertEquals(400.0, point.getWavelength().getValue(1), 1e-9);
		// The generated reflectance must be a number, not NaN.
		assertFalse("reflectance " + point.getValue(), Double.isNaN(point.getValue()));
	}
}
