package lordano.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;

/**
 * The main window as a user meets it: started behind the licence check as TFCompanion.main starts
 * it (evaluation copy whose key was accepted, login, TFCMain.doStart, new TFCompanion().init()),
 * then driven through its own menu and tool bar commands, one job per test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowTest {
   static final String USER = "Admin_st", MATERIAL = "Oxide_ui_test", STACK = "oxide_on_si_ui", PROJECT = "ui_project";
   /** answers on the way to a dialog: the stack shown is not in the database (an evaluation copy cannot save it) */
   static final String[][] NOT_SAVED = { { "title", "Skip" } };
   static final String[][] NEW_DATA = { { "Data loading option", "New Data" } };
   static TFCompanion window;
   static File dataDir;

   @BeforeClass
   public static void startBehindLicenceCheck() throws Exception {
      programFolder();
      dataDir = Files.createTempDirectory("mainwindow").toFile();
      Handler.instance().configureLog();
      Handler.instance().setLookFeel();
      Handler.instance().loadSessionData(false);
      // what main leaves after the licence messages of an unregistered copy with a valid evaluation key
      Handler.instance().setRegisted(false);
      Handler.instance().setEvaluation(true);
      final boolean[] loggedIn = new boolean[2];
      Thread login = new Thread(() -> {
         loggedIn[0] = new LoginDialog().login();
         loggedIn[1] = true;
      });
      login.start();
      Window dialog = Gui.window("Login Dialog");
      Gui.onEdt(() -> {
         Gui.find(dialog, javax.swing.JComboBox.class, null).setSelectedItem(USER);
         return Gui.find(dialog, javax.swing.JPasswordField.class, null);
      }).setText("psw"); // a shipped administrator
      Gui.press(dialog, "Login");
      login.join(Gui.WAIT);
      assertTrue("login accepted", loggedIn[0]);

      writeLibrary();
      final TFCMain main = new TFCMain();
      main.doStart();
      SwingUtilities.invokeAndWait(() -> {
         window = new TFCompanion();
         set("instance", window);
         window.init();
         window.setVisible(true);
      });
      // as main does after showing the window; the default film stack is offered for saving
      Thread preload = new Thread(() -> window.setFilmstack(main.getFilmstack()));
      preload.start();
      Gui.press(Gui.window("title"), "Skip");
      preload.join(Gui.WAIT);
   }

   /**
    * The program's folder for this test: target/ui-test-home with a copy of the shipped init/, log/,
    * db/, icons/ files and the built help set in doc/ (user.dir points there before the program reads it).
    */
   private static void programFolder() throws Exception {
      File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
      File home = new File(base, "target/ui-test-home");
      if (home.exists()) Files.walk(home.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
      for (String dir : new String[] { "init", "log", "db", "doc", "icons" }) {
         new File(home, dir).mkdirs();
         for (File f : new File(base, dir).listFiles())
            if (f.isFile()) Files.copy(f.toPath(), new File(home, dir + "/" + f.getName()).toPath());
      }
      System.setProperty("user.dir", home.getAbsolutePath());
   }

   /**
    * Test records saved before in the shipped databases (an evaluation copy cannot save them): an
    * oxide, a film stack of it on the shipped silicon and a project.
    */
   private static void writeLibrary() throws Exception {
      FilmStack stack = new FilmStack((Material) read("materials", "Void.mat"), (Material) read("materials", "Si.mat"));
      stack.setName(STACK);
      write("materials", new Object[] { MATERIAL, material(MATERIAL, 1.46, 0.0) });
      write("flm", new Object[] { STACK, stack });
      write("project", new Object[] { PROJECT, new lordano.utils.Project(stack, lordano.utils.CacheMgr.instance().getCurrentCache(), PROJECT) });
   }

   private static Tabular material(String name, double n, double k) {
      Tabular m = new Tabular();
      m.setName(name);
      m.initDefaultMaterial(new OptCnst(3, n, k));
      return m;
   }

   private static void write(String file, Object[] records) throws Exception {
      lordano.core.Store.ObjectStore store = store(file);
      for (int i = 0; i < records.length; i += 2)
         store.write((String) records[i], records[i + 1], "test data");
      store.commit();
      store.close();
   }

   private static Object read(String file, String key) throws Exception {
      lordano.core.Store.ObjectStore store = store(file);
      Object record = store.getObject(key);
      store.close();
      return record;
   }

   private static lordano.core.Store.ObjectStore store(String file) throws Exception {
      String db = lordano.core.Store.ObjectStore.defaultDir + file;
      return new lordano.core.Store.ObjectStore(db + ".db", false, db + ".idx");
   }

   /** main keeps the window it creates; the close path uses it */
   private static void set(String field, Object value) {
      try {
         Field f = TFCompanion.class.getDeclaredField(field);
         f.setAccessible(true);
         f.set(null, value);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   /** a dialog a failed test left open does not block the next */
   @After
   public void closeDialogs() throws Exception {
      if (window.isDisplayable()) Gui.closeOthers(window);
   }

   /** The forgot-password flow of the login dialog, answered right, shows neither the password nor what is stored. */
   @Test
   public void a0_forgotPasswordShowsNoPassword() throws Exception {
      final boolean[] done = { false };
      Thread login = new Thread(() -> {
         new LoginDialog().login();
         done[0] = true;
      });
      login.start();
      Window dialog = Gui.window("Login Dialog");
      Gui.onEdt(() -> {
         Gui.find(dialog, javax.swing.JComboBox.class, null).setSelectedItem(USER);
         return null;
      });
      Gui.press(dialog, "Forgot Password");
      Window hint = Gui.window("Hint Answer");
      Gui.type(hint, 0, "poodle"); // the shipped administrator's answer
      Gui.press(hint, "OK");
      String text = Gui.answer("Forgotten Password", "OK");
      Gui.press(Gui.window("Login Dialog"), "Cancel");
      login.join(Gui.WAIT);
      assertTrue(done[0]);
      String stored = new lordano.utils.config.UserProperties().getProperty(
            new lordano.utils.config.UserProperties().getUserProfile(USER), "password");
      assertFalse(text, text.contains("psw") || text.contains(stored));
   }

   /** Job 1: menus, side panel, film stack panel, parameter table, results and measurement table. */
   @Test
   public void a1_mainWindowOpens() throws Exception {
      JMenuBar bar = window.getJMenuBar();
      List<String> names = Gui.onEdt(() -> {
         String[] n = new String[bar.getMenuCount()];
         for (int i = 0; i < n.length; i++) n[i] = bar.getMenu(i) == null ? "" : bar.getMenu(i).getText();
         return Arrays.asList(n);
      });
      assertTrue(names.toString(), names.containsAll(Arrays.asList("File", "Filmstack", "Materials", "Calculation", "Measurement", "Configure", "Help")));
      assertNotNull("plugin item", Gui.menuItem(bar, "dyn_meas"));
      assertTrue(window.m_spm.isShowing());
      assertNotNull(window.m_spm.getSpecifiedList(0));
      assertTrue(window.m_flmPanel.isShowing() && window.m_measPanel.isShowing());
      assertTrue("parameter table in the advanced view", SwingUtilities.isDescendingFrom(window.m_paramPanel, window));
      assertNotNull(window.m_simplifiedResults);
      assertNotNull("default film stack", window.getFilmstack().getSubstrate());
   }

   /** Job 2: a stack loaded, a layer added, removed and renamed, edited in the editor; saving is refused in evaluation. */
   @Test
   public void a2_filmstackLoadEditSave() throws Exception {
      // the stack of the start has no record yet: Save Filmstack offers it too
      Gui.command(window, "savefilmstack");
      Gui.press(Gui.window("Save Filmstack"), "SaveAs");
      assertTrue(Gui.answer("Restricted Functionality", "OK").contains("READ-ONLY"));

      Gui.command(window, "loadfilmstack");
      Window loadFlm = Gui.window("Load Filmstack");
      Gui.pick(Gui.find(loadFlm, JList.class, null), STACK);
      Gui.press(loadFlm, "O.K.");
      Gui.waitFor("stack loaded", () -> STACK.equals(window.getFilmstack().getName()));

      addOxide("500");
      Gui.command(window, "removelayer");
      Gui.waitFor("layer removed", () -> window.getFilmstack().getNumLayers() == 0);
      addOxide("800");

      Gui.command(window, "editfilmstack");
      FilmstackEditorDialog editor = Gui.window(FilmstackEditorDialog.class);
      Gui.press(editor, "Insert Layer");
      Window load = Gui.window("Load Material");
      Gui.pick(Gui.find(load, JList.class, null), MATERIAL);
      Gui.press(load, "O.K.");
      Window thickness = Gui.window("Thickness Input");
      Gui.type(thickness, 0, "300");
      Gui.press(thickness, "OK");
      Gui.answer("Layer Position Selection", "OK");
      Gui.waitFor("layer inserted in the editor", () -> Gui.find(editor, MainFilmstackPanel.class, null).getFilmstack().getNumLayers() == 2);
      Gui.press(editor, "Cancel");
      Gui.waitFor("editor cancelled", () -> !editor.isDisplayable());
      assertEquals(1, window.getFilmstack().getNumLayers());

      Gui.command(window, "renamefilmstack");
      Window rename = Gui.window("Filmstack Renaming");
      Gui.type(rename, 0, STACK + "_2");
      Gui.press(rename, "OK");
      Gui.waitFor("renamed", () -> (STACK + "_2").equals(window.getFilmstack().getName()));

      Gui.command(window, "savefilmstack");
      Gui.press(Gui.window("Save Filmstack"), "SaveAs");
      assertTrue(Gui.answer("Restricted Functionality", "OK").contains("READ-ONLY"));
      Gui.waitFor("refusal answered", () -> !Gui.showing().toString().contains("Restricted"));
      assertFalse("the refusal is the only message", Gui.showing().toString().contains("Problem Saving"));
      assertFalse(DbManager.instance().containsItem("Filmstack", STACK + "_2"));
   }

   /** Load Recipe with no measurement recipe stored: the load dialog with an empty list. */
   @Test
   public void a2b_loadRecipeNoneStored() throws Exception {
      Gui.command(window, "loadrecipe");
      Window load = Gui.window("Load Measurement_recipe");
      assertEquals(0, Gui.find(load, JList.class, null).getModel().getSize());
      Gui.press(load, "Cancel");
   }

   /** The stack shown has no record: its offer to save it now is refused in evaluation, with the store's message alone. */
   @Test
   public void a2c_offerToSaveRefused() throws Exception {
      Thread show = new Thread(() -> window.setFilmstack(window.getFilmstack()));
      show.start();
      Gui.press(Gui.window("title"), "Save filmstack NOW");
      assertTrue(Gui.answer("Restricted Functionality", "OK").contains("READ-ONLY"));
      show.join(Gui.WAIT);
      assertFalse("the refusal is the only message: " + Gui.showing(), show.isAlive());
   }

   /** Adds the oxide from the material library as a layer of the thickness (Angstrom). */
   private static void addOxide(String angstrom) throws Exception {
      int layers = window.getFilmstack().getNumLayers();
      Gui.command(window, "addlayer");
      Window load = Gui.window("Load Material");
      Gui.pick(Gui.find(load, JList.class, null), MATERIAL);
      Gui.press(load, "O.K.");
      Window thickness = Gui.window("Thickness Input");
      Gui.type(thickness, 0, angstrom);
      Gui.press(thickness, "OK");
      Gui.waitFor("layer added", () -> window.getFilmstack().getNumLayers() == layers + 1);
   }

   /** Job 3: the material library lists the material and opens it in the material editor. */
   @Test
   public void a3_materialLibraryAndEditor() throws Exception {
      Gui.command(window, "materialslibrary");
      LibraryDialog library = Gui.window(LibraryDialog.class);
      JList list = Gui.find(library, JList.class, null);
      Gui.onEdt(() -> {
         list.setSelectedValue(MATERIAL, true);
         return null;
      });
      Gui.press(library, "Edit");
      MaterialCreator creator = Gui.window(MaterialCreator.class);
      Gui.waitFor("material shown", () -> MATERIAL.equals(creator.getMaterial().getName()));
      Gui.closeOthers(window);
   }

   /** Job 4: a measurement file dropped on the window is loaded and shown; export writes it. */
   @Test
   public void a4_measurementDropAndExport() throws Exception {
      File file = reflectanceFile(1000.0);
      window.processFile(file); // what DragAndDropFile hands over
      Gui.waitFor("measurement loaded", () -> window.getSpectra() != null && window.getSpectra().length > 0);
      Gui.waitFor("table rows", () -> window.m_model.getRowCount() > 0);

      Gui.command(window, "meas_history");
      assertTrue(Gui.answer("No measurement results", "OK").contains("No cached measurement"));

      File xml = new File(dataDir, "export.xml");
      Gui.command(window, "exportdata");
      Gui.answer("Export format", "XML format");
      Gui.chooseFile(xml);
      Gui.waitFor("exported", () -> xml.length() > 0);
      assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("Data_Spectrum"));
      Gui.closeOthers(window);
   }

   /** Thick Film FFT chosen in the main window and run with Calculate: the thickness comes from the FFT spectrum, shown as its own chart. */
   @Test
   public void a4b_fftThickness() throws Exception {
      window.processFile(reflectanceFile(20000.0));
      Gui.answer("Data loading option", "New Data");
      final javax.swing.JTable layers = Gui.all(window.m_flmPanel, javax.swing.JTable.class).stream()
            .filter(t -> t.getModel() instanceof lordano.utils.table.FilmstackTableModel).findFirst().get();
      Gui.onEdt(() -> {
         layers.getModel().setValueAt("15000", 0, lordano.utils.table.FilmstackTableModel.THICKNESS);
         layers.getModel().setValueAt(Boolean.TRUE, 0, lordano.utils.table.FilmstackTableModel.CALCULATE);
         return null;
      });
      Gui.press(window.getCalcOptions(), CalcOptionsPanel.FFT);
      Gui.command(window, "calculate");
      Gui.press(Gui.window(CalculationDialog.class), "Calculate");
      // the FFT peak lies within its resolution (about 2700 A for 400-800 nm) of the 20000 A the file was made with
      Gui.answering("FFT thickness", NOT_SAVED, () -> Math.abs(window.getFilmstack().getLayer(0).getThicknessParam().getDisplayValueNumber() - 20000.0) < 2000.0
            && Arrays.asList(lordano.ui.controls.CompareDataCntl.instance().getChartNames()).toString().contains("Thickness_PSD"));
      Gui.press(window.getCalcOptions(), CalcOptionsPanel.ML_FITTING);
      Gui.closeOthers(window);
      Gui.onEdt(() -> { // the thin film of the next jobs again
         layers.getModel().setValueAt("1000", 0, lordano.utils.table.FilmstackTableModel.THICKNESS);
         layers.getModel().setValueAt(Boolean.FALSE, 0, lordano.utils.table.FilmstackTableModel.CALCULATE);
         return null;
      });
      window.processFile(reflectanceFile(1000.0));
      Gui.answer("Data loading option", "New Data");
      Gui.closeOthers(window);
   }

   /** The fit method chosen in one view is the one the other view runs. */
   @Test
   public void a4c_calcOptionMirrored() throws Exception {
      Gui.press(window.m_calOptions, CalcOptionsPanel.FFT); // Advanced View
      Gui.waitFor("FFT run from the simplified view", () -> CalcOptionsPanel.FFT.equals(window.getCalcOptions().getCalculationOption()));
      Gui.press(window.getCalcOptions(), CalcOptionsPanel.ML_FITTING);
      Gui.waitFor("ML in the advanced view", () -> CalcOptionsPanel.ML_FITTING.equals(window.m_calOptions.getCalculationOption()));
   }

   /** Job 5: the loaded measurement fitted for the layer thickness (calculation dialog, side panel); a simulation. */
   @Test
   public void a5_fitThickness() throws Exception {
      // the thickness of the layer is ticked for calculation in the film stack table
      final javax.swing.JTable layers = Gui.all(window.m_flmPanel, javax.swing.JTable.class).stream()
            .filter(t -> t.getModel() instanceof lordano.utils.table.FilmstackTableModel).findFirst().get();
      Gui.onEdt(() -> {
         layers.getModel().setValueAt(Boolean.TRUE, 0, lordano.utils.table.FilmstackTableModel.CALCULATE);
         return null;
      });
      assertTrue(window.getFilmstack().getLayer(0).getThicknessParam().isCalculate());
      Gui.command(window, "calculate");
      CalculationDialog dialog = Gui.window(CalculationDialog.class);
      Gui.press(dialog, "Calculate");
      // the calculated stack is shown; it is not in the database (saving is refused in evaluation)
      Gui.press(Gui.window("title"), "Skip");
      Gui.waitFor("fit result", () -> window.getMseLabel().getText().startsWith("MSE="));
      assertEquals("thickness in Angstrom", 1000.0, window.getFilmstack().getLayer(0).getThicknessParam().getDisplayValueNumber(), 20.0);

      // again from 800 Angstrom with the side panel's Calculate (direct calculation, no dialog)
      Gui.onEdt(() -> {
         layers.getModel().setValueAt("800", 0, lordano.utils.table.FilmstackTableModel.THICKNESS);
         window.getMseLabel().setText(""); // the fit's end shows it again, after its offer to save the stack
         return null;
      });
      assertEquals(800.0, window.getFilmstack().getLayer(0).getThicknessParam().getDisplayValueNumber(), 0.5);
      Gui.press(window.m_spm, "Calculate");
      Gui.answering("direct fit", NOT_SAVED,
            () -> window.getMseLabel().getText().startsWith("MSE=") && Math.abs(window.getFilmstack().getLayer(0).getThicknessParam().getDisplayValueNumber() - 1000.0) < 20.0);

      // a simulation of the film stack in the simulation dialog shows its results
      Gui.command(window, "simulate");
      SimulationDialog simulation = Gui.window(SimulationDialog.class);
      Gui.pick(simulation.m_spVarPanel.varList, 0); // Wavelength as the spectral variable
      Gui.press(simulation.m_spVarPanel.btn_Add);
      JList simulated = simulation.m_paramPanel.paramList; // reflectance as the simulated parameter
      Gui.pick(simulated, ((lordano.utils.LordanoListModel) simulated.getModel()).getRecordIndex(lordano.core.Ellipsometry.ElliDerivConstants.R_LBL));
      Gui.press(simulation.m_sidePanel, "Simulate");
      Gui.windowAnswering("Simulation Results", NOT_SAVED);
      Gui.closeOthers(window);
   }

   /** Colour of a simulated spectrum: the bare Si substrate (R 34.84 % at normal incidence) under D65, 2 degree observer. */
   @Test
   public void a6b_colourOfSimulatedSpectrum() throws Exception {
      Gui.command(window, "simulate");
      SimulationDialog sim = Gui.window(SimulationDialog.class);
      Gui.onEdt(() -> {
         sim.setFilmStack(new FilmStack(material("void.mat", 1.0, 0.0), material("Si.mat", 3.881, 0.0194)));
         return null;
      });
      Gui.pick(sim.m_spVarPanel.varList, 0); // Wavelength
      Gui.press(sim, "Add");
      Gui.pick(sim.m_paramPanel.paramList, 0); // Reflectance
      Gui.onEdt(() -> {
         javax.swing.JTextField[] fields = { sim.m_specPanel.tf_start, sim.m_specPanel.tf_end, sim.m_specPanel.tf_step, sim.m_specPanel.tf_aoi };
         String[] values = { "380", "780", "41", "0" };
         for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
            fields[i].postActionEvent();
         }
         return null;
      });
      Gui.press(sim, "Enable Color Calculations");
      Gui.press(sim, "Simulate");
      EvalTableDialog table = Gui.window(EvalTableDialog.class);
      Field f = EvalTableDialog.class.getDeclaredField("m_colorCalc");
      f.setAccessible(true);
      lordano.colorspaces.CIEColor colour = (lordano.colorspaces.CIEColor) f.get(table);
      assertEquals(34.84, colour.getY(), 0.01);
      assertEquals(65.62, new lordano.colorspaces.CIELAB(colour).getLStar(), 0.01);
      assertEquals(34.84, new lordano.colorspaces.CIEWhitenessTint(colour).getCIEWhiteness(), 0.01); // the observer's name is one the tint knows
      Gui.closeOthers(window);
   }

   /** The K of the top layer picked as the simulation variable is that layer's K, not the ambient's. */
   @Test
   public void a6c_topLayerKAsVariable() throws Exception {
      Gui.command(window, "simulate");
      SimulationDialog sim = Gui.window(SimulationDialog.class);
      Gui.onEdt(() -> {
         FilmStack stack = new FilmStack(material("void.mat", 1.0, 0.0), material("Si.mat", 3.881, 0.0194));
         stack.insertLayer(0, new lordano.core.Ellipsometry.Homogen(material(MATERIAL, 1.46, 0.0), 1000));
         sim.setFilmStack(stack);
         return null;
      });
      Gui.pick(sim.m_spVarPanel.varList, 6); // Wavelength, Angle, Ns, Ks, d1, N1, K1, ambient N, ambient K
      Gui.press(sim, "Add");
      Gui.waitFor("variable shown", () -> sim.m_specPanel.lbl_var1.getText().startsWith("OptCnst"));
      assertTrue(sim.m_specPanel.lbl_var1.getText(), sim.m_specPanel.lbl_var1.getText().startsWith("OptCnst1K,"));
      Gui.closeOthers(window);
   }

   /** A sensitivity on the fixed wavelength of an angle scan leaves that wavelength as it was. */
   @Test
   public void a6d_sensitivityKeepsFixedWavelength() throws Exception {
      lordano.ui.controls.SimulationCntrl sim = new lordano.ui.controls.SimulationCntrl(
            new FilmStack(material("void.mat", 1.0, 0.0), material("Si.mat", 3.881, 0.0194)));
      sim.setResolutionMap(new java.util.HashMap()); // as SimulationDialog hands it over: no resolution
      sim.setVariable(1, 1); // Angle
      String wavelength = sim.getFixedVariable("Wavelength");
      sim.setSensVariable(0, -1).step = 10; // on the fixed wavelength
      sim.getSelectedParameters().add(lordano.core.Ellipsometry.ElliDerivConstants.R_LBL);
      sim.generateSensSpectrum(false);
      assertEquals(wavelength, sim.getFixedVariable("Wavelength"));
   }

   /** An angle resolution set on a wavelength scan is evaluated: the degree of polarization joins the output. */
   @Test
   public void a6e_angleResolutionEvaluated() throws Exception {
      lordano.ui.controls.SimulationCntrl sim = new lordano.ui.controls.SimulationCntrl(
            new FilmStack(material("void.mat", 1.0, 0.0), material("Si.mat", 3.881, 0.0194)));
      sim.setResolutionMap(new java.util.HashMap());
      sim.setVariable(0, 1); // Wavelength
      sim.setParameterResolution("Angle", 1.0, lordano.core.Ellipsometry.Angle.DEG);
      sim.getSelectedParameters().add(lordano.core.Ellipsometry.ElliDerivConstants.R_LBL);
      sim.generateSpectrum(false);
      assertTrue(sim.getSelectedParameters().contains(lordano.core.Ellipsometry.ElliDerivConstants.POLARIZATION_LBL));
   }

   /** Job 7: a saved project loaded; saving the project is refused in evaluation mode. */
   @Test
   public void a7_projectLoadAndEvaluationBlock() throws Exception {
      Gui.command(window, "loadproject");
      Window load = Gui.window("Load Project");
      Gui.pick(Gui.find(load, JList.class, null), PROJECT);
      Gui.press(load, "O.K.");
      Gui.waitFor("project loaded", () -> window.getTitle().endsWith(PROJECT) && STACK.equals(window.getFilmstack().getName()));

      Gui.command(window, "saveproject");
      Gui.press(Gui.window("Save Project"), "SaveAs");
      assertTrue(Gui.answer("Restricted Functionality", "OK").contains("READ-ONLY"));
      Gui.closeOthers(window);
   }

   /** A registered copy: a project saved under a second name leaves the first as it was saved. */
   @Test
   public void a7b_secondProjectKeepsFirst() throws Exception {
      lordano.utils.registry.Registration registry = new lordano.utils.registry.Registration(); // what main keeps after a registered check
      registry.setLevel(2);
      registry.setVersion(3);
      Handler.instance().setRegistry(registry);
      Handler.instance().setRegisted(true);
      try {
         saveProject("Oxide_on_Si", "project_A");
         double saved = window.getFilmstack().getLayer(0).getThickness();
         Gui.onEdt(() -> { window.getFilmstack().getLayer(0).setThickness(1234); return null; }); // an edit after saving
         saveProject("Si_bare", "project_B");
         for (int loads = 0; loads < 2; loads++) { // the second load follows an edit of the loaded stack
            window.setTitle("TFCompanion");
            Gui.command(window, "loadproject");
            Window load = Gui.window("Load Project");
            Gui.pick(Gui.find(load, JList.class, null), "project_A");
            Gui.press(load, "O.K.");
            Gui.waitFor("project A loaded", () -> window.getTitle().endsWith("project_A") && "Oxide_on_Si".equals(window.getFilmstack().getName()));
            assertEquals(saved, window.getFilmstack().getLayer(0).getThickness(), 1e-9);
            Gui.onEdt(() -> { window.getFilmstack().getLayer(0).setThickness(1234); return null; });
         }
      } finally {
         Handler.instance().setRegisted(false);
         Handler.instance().setRegistry(null);
      }
   }

   private static void saveProject(String stack, String name) throws Exception {
      Gui.command(window, "loadfilmstack");
      Window loadFlm = Gui.window("Load Filmstack");
      Gui.pick(Gui.find(loadFlm, JList.class, null), stack);
      Gui.press(loadFlm, "O.K.");
      Gui.waitFor("stack loaded", () -> stack.equals(window.getFilmstack().getName()));
      Gui.command(window, "saveproject");
      Window save = Gui.window("Save Project");
      Gui.type(save, 1, name); // the new name
      Gui.press(save, "SaveAs");
      Gui.waitFor("project saved", () -> DbManager.instance().containsItem("Project", name));
   }

   /** Job 8: software properties, hardware, users, theme and chart settings. */
   @Test
   public void a8_configuration() throws Exception {
      Gui.command(window, "configuresoftware");
      PropertiesDialog properties = Gui.window(PropertiesDialog.class);
      JTabbedPane tabs = Gui.find(properties, JTabbedPane.class, null);
      List<String> titles = Gui.onEdt(() -> {
         String[] t = new String[tabs.getTabCount()];
         for (int i = 0; i < t.length; i++) t[i] = tabs.getTitleAt(i);
         return Arrays.asList(t);
      });
      assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Sources", "Precision", "Defaults", "Simulation", "Calculation")));
      // significant digits: a negative count is refused, a valid one is stored in the configuration
      java.awt.Container precision = tab(tabs, "Precision");
      Gui.type(precision, 0, "-1");
      Gui.press(precision, "Save");
      Gui.answer("Invalid input data", "OK");
      assertEquals("2", lordano.utils.config.TFPropMgr.instance().getConfig(null).getProperty(500, false).getValue());
      Gui.type(precision, 0, "4");
      Gui.press(precision, "Save");
      Gui.waitFor("digits stored", () -> "4".equals(lordano.utils.config.TFPropMgr.instance().getConfig(null).getProperty(500, false).getValue()));
      // the calculation settings replace the configuration's calculation element
      java.awt.Container calculation = tab(tabs, "Calculation");
      Gui.type(calculation, 0, "150");
      Gui.press(calculation, "Save");
      Gui.waitFor("iterations stored", () -> "150".equals(lordano.utils.config.TFPropMgr.instance().getConfig(null).getContent("calculation:max_iterations")));
      // the Defaults tab rebuilds the unit element: its Save keeps the digits of the Precision tab
      java.awt.Container defaults = tab(tabs, "Defaults");
      Gui.press(defaults, "Save");
      Gui.waitFor("defaults stored", () -> "4".equals(lordano.utils.config.TFPropMgr.instance().getConfig(null).getContent("unit:significant_digits:Reflectance"))
            && lordano.utils.config.TFPropMgr.instance().getConfig(null).getContent("unit:default_spectrum_variables:default_wl") != null);
      Gui.press(properties, "Close");
      Gui.waitFor("properties closed", () -> !properties.isShowing());

      Gui.command(window, "useradmin");
      // an existing user's password, hint and answer edited and saved over the record are stored
      lordano.utils.config.UserProperties users = new lordano.utils.config.UserProperties();
      users.saveUserProfile(users.createUser("ui_test_user", "pw-1", "pet", "cat"));
      UserAdminDialog admin = Gui.window(UserAdminDialog.class);
      Gui.onEdt(() -> {
         admin.m_userPanel.tf_name.setText("ui_test_user");
         admin.m_userPanel.tf_password.setText("pw-2");
         admin.m_userPanel.tf_hint.setText("city");
         admin.m_userPanel.tf_answer.setText("paris");
         return null;
      });
      Gui.press(admin, "Save");
      Gui.answer("Record exist warning", "Overwrite");
      Gui.waitFor("user saved", () -> lordano.utils.config.UserProperties.checkPassword("pw-2",
            users.getProperty(users.getUserProfile("ui_test_user"), "password")));
      org.jdom.Document edited = users.getUserProfile("ui_test_user");
      users.removeRecord("ui_test_user");
      assertEquals("city paris", users.getProperty(edited, "hint") + " " + users.getProperty(edited, "answer"));
      Gui.closeOthers(window);
      Gui.command(window, "configurehardware");
      Gui.windowAnswering("Hardware Configuration", NOT_SAVED);
      Gui.closeOthers(window);
      Gui.command(window, "lf_theme");
      Gui.answer("Change L&F", "Cancel");

      window.processFile(reflectanceFile(1000.0)); // the measurement in the charts of the main window
      Gui.answering("chart", NEW_DATA, () -> {
         String[] charts = lordano.ui.controls.CompareDataCntl.instance().getChartNames();
         return charts != null && charts.length > 0 && lordano.ui.controls.CompareDataCntl.instance().getChart(charts[0]) != null;
      });
      Gui.press(window.m_measPanel.mi_fullScreen); // its pop-up item: the charts of the measurement panel in their own window
      CompareDataPlotDialog compare = Gui.window(CompareDataPlotDialog.class);
      Gui.command(compare, "10");
      ChartConfigDialog chart = Gui.window(ChartConfigDialog.class);
      Gui.type(chart, 0, "Oxide fit");
      Gui.press(chart, "OK");
      Gui.waitFor("chart title stored", () -> "Oxide fit".equals(chart.m_prop.getProperty(lordano.utils.chart.ChartProperties.PLOT_TITLE, null)));
      Gui.closeOthers(window);
   }

   /** The plugin items of the lamp, switch and trigger controllers open their dialogs; the trigger dialog lists ports it can open. */
   @Test
   public void a8b_controllerDialogs() throws Exception {
      Gui.command(window, "flash_lamp");
      Gui.window(FlashLampDialog.class);
      Gui.command(window, "switch_controller");
      Gui.window(SwitchControllerDialog.class);
      Gui.command(window, "gpio_triggers");
      javax.swing.JComboBox ports = Gui.find(Gui.window(GPIO_Dialog.class), javax.swing.JComboBox.class, null);
      for (int i = 0; i < ports.getItemCount(); i++)
         com.fazecast.jSerialComm.SerialPort.getCommPort((String) ports.getItemAt(i)); // a name it cannot open throws
      Gui.closeOthers(window);
   }

   /** A directory chooser cancelled from the directories settings leaves the field's folder as it was. */
   @Test
   public void a8c_directoryChooserCancelled() throws Exception {
      final DirPropertiesPanel panel = Gui.onEdt(DirPropertiesPanel::new);
      Gui.onEdt(() -> {
         panel.p_dir.tf_mesDir.setText(dataDir.getPath());
         return null;
      });
      final boolean[] done = { false };
      SwingUtilities.invokeLater(() -> {
         panel.browseDirectory("mes_directory");
         done[0] = true;
      });
      Window chooser = Gui.window("Please select measurement files directory");
      Gui.onEdt(() -> {
         Gui.find(chooser, javax.swing.JFileChooser.class, null).cancelSelection();
         return null;
      });
      Gui.waitFor("chooser closed", () -> done[0]);
      assertEquals(dataDir.getPath(), Gui.onEdt(() -> panel.p_dir.tf_mesDir.getText()));
   }

   /** The data server dialog closed by its title bar no longer listens to the server. */
   @Test
   public void a8d_dataServerDialogClosedByTitleBar() throws Exception {
      final DataServerConfigDialog dialog = Gui.onEdt(DataServerConfigDialog::new);
      SwingUtilities.invokeLater(() -> dialog.setVisible(true));
      Gui.window("Data Server Configuration");
      SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
      Gui.waitFor("dialog closed", () -> !dialog.isDisplayable());
      Field support = lordano.io.DataSourceServer.class.getDeclaredField("changeSupport");
      support.setAccessible(true);
      Field listener = DataServerConfigDialog.class.getDeclaredField("m_listener");
      listener.setAccessible(true);
      assertFalse(Arrays.asList(((java.beans.PropertyChangeSupport) support.get(lordano.io.DataSourceServer.instance()))
            .getPropertyChangeListeners(lordano.io.DataSourceServer.DATA_PROPERTY)).contains(listener.get(dialog)));
   }

   /** A spectrum defined by a step is stored with its whole point count, as the Pts view shows it (400-800 nm by 30 nm: 14, by 100 nm: 5). */
   @Test
   public void a2d_specStepStoredAsPoints() throws Exception {
      String[] points = Gui.onEdt(() -> {
         SpecDefinitionPanel panel = new SpecDefinitionPanel();
         panel.tf_min.setText("400");
         panel.tf_max.setText("800");
         panel.cb_step.setSelectedItem("Step");
         panel.tf_pts.setText("30");
         String saved = panel.getProperties().getChild("variable").getChildText("points");
         panel.tf_pts.setText("100");
         panel.updateRecipe();
         return new String[] { saved, panel.m_xmlSpec.getChild("variable").getChildText("points") }; // updated in place
      });
      assertEquals("[14, 5]", Arrays.toString(points));
   }

   /** A batch stopped during a fit and restarted runs its fits one at a time: the restart calculates every input once after the stopped fit. */
   @Test
   public void a8e_batchRestartAfterStop() throws Exception {
      final java.util.concurrent.Semaphore fits = new java.util.concurrent.Semaphore(0);
      final java.util.concurrent.atomic.AtomicInteger running = new java.util.concurrent.atomic.AtomicInteger(), most = new java.util.concurrent.atomic.AtomicInteger();
      final List<Integer> calls = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
      final lordano.ui.controls.BatchRunCntl control = new lordano.ui.controls.BatchRunCntl(null) {
         public java.util.Vector getInitParameters(int sequence) { return new java.util.Vector(); }
         public int getSize() { return 3; }
         public lordano.core.Math.Marquardt calculate(int sequence) {
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            calls.add(sequence);
            fits.acquireUninterruptibly();
            running.decrementAndGet();
            return new lordano.core.Math.Marquardt();
         }
         public java.util.Vector getParamVector() { return new java.util.Vector(); }
         public String getSpecName(int sequence) { return "spec" + sequence; }
         public void saveResults() { }
      };
      control.setPlot(false);
      control.setStats(false);
      final BatchRunDialog dialog = Gui.onEdt(() -> new BatchRunDialog(window, false, control));
      SwingUtilities.invokeLater(() -> dialog.setVisible(true));
      Gui.waitFor("first fit", () -> running.get() == 1);
      Gui.press(dialog, "Stop");
      Gui.press(dialog, "Re-Start");
      Gui.onEdt(() -> null);
      Thread.sleep(500); // a restarted run would have begun its fit by now
      assertEquals("fits running at once", 1, most.get());
      fits.release(100);
      Gui.waitFor("restart offered once the stopped fit ended", () -> Gui.find(dialog, javax.swing.AbstractButton.class, "Re-Start").isEnabled());
      Gui.press(dialog, "Re-Start");
      Gui.waitFor("restarted run done", () -> calls.size() == 4 && running.get() == 0);
      assertEquals(Arrays.asList(0, 0, 1, 2), calls);
      assertEquals(1, most.get());
   }

   /** A simulation template stored without the film stack range, picked after one with it, shows the range box cleared. */
   @Test
   public void a8f_simTemplateRangeShown() throws Exception {
      Gui.command(window, "configuresoftware");
      PropertiesDialog properties = Gui.window(PropertiesDialog.class);
      tab(Gui.find(properties, JTabbedPane.class, null), "Simulation");
      JList templates = (JList) field(properties, "lst_simTemList");
      javax.swing.JCheckBox range = (javax.swing.JCheckBox) field(properties, "chb_simWl");
      javax.swing.JTextField min = (javax.swing.JTextField) field(properties, "tf_simWlMin");
      java.util.HashMap cached = ((lordano.ui.controls.PropertiesCntl) field(properties, "m_control")).getLocalCache(50);
      for (String stored : new String[] { "true", "false" }) {
         org.jdom.Element template = new org.jdom.Element("template").addContent(new org.jdom.Element("name").setText("range_" + stored));
         template.addContent(new org.jdom.Element("fixed").addContent(new org.jdom.Element("parameter").setText("2")));
         template.addContent(new org.jdom.Element("wavelength").addContent(new org.jdom.Element("step").setText("10")));
         template.addContent(new org.jdom.Element("filmstack_range").setText(stored));
         cached.put("range_" + stored, template);
         Gui.onEdt(() -> {
            ((lordano.utils.LordanoListModel) templates.getModel()).addElement("range_" + stored);
            return null;
         });
         Gui.pick(templates, "range_" + stored);
         assertEquals(stored, String.valueOf(Gui.onEdt(() -> range.isSelected())));
         assertEquals(!Boolean.parseBoolean(stored), Gui.onEdt(() -> min.isEnabled()));
      }
   }

   private static Object field(Object owner, String name) throws ReflectiveOperationException {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }

   /** Selects the tab of the title and returns its panel. */
   private static java.awt.Container tab(JTabbedPane tabs, String title) throws Exception {
      return Gui.onEdt(() -> {
         tabs.setSelectedIndex(tabs.indexOfTab(title));
         return (java.awt.Container) tabs.getSelectedComponent();
      });
   }

   /** Job 9: closing the window saves the session data. */
   @Test
   public void a9_closeSavesSession() throws Exception {
      File file = reflectanceFile(1000.0);
      final Object loaded = window.getSpectra();
      window.processFile(file); // the folder of the file becomes session data
      // the folder is recorded at once, the data once the loading thread has asked how to load it
      Gui.answering("measurement loaded", NEW_DATA, () -> dataDir.getPath().equals(
            lordano.utils.CacheMgr.instance().getCurrentCache().getRecord(7, "mes_dir")) && window.getSpectra() != loaded
            && !Gui.showing().toString().contains("Data loading"));
      File session = new File(Constants.INIT_DIR, "session.data");
      session.delete();
      final int[] exit = { -1 };
      System.setSecurityManager(new SecurityManager() {
         public void checkPermission(java.security.Permission p) {
         }

         public void checkExit(int status) {
            exit[0] = status;
            throw new SecurityException("exit refused in test");
         }
      });
      try {
         SwingUtilities.invokeLater(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
         Gui.answer("Exit warning", "Exit");
         Gui.waitFor("closed", () -> exit[0] == 0);
      } finally {
         System.setSecurityManager(null);
      }
      assertFalse(window.isDisplayable());
      Properties p = new Properties();
      try (FileInputStream in = new FileInputStream(session)) {
         p.load(in);
      }
      assertEquals(dataDir.getPath(), p.getProperty("mes_dir"));
   }

   /**
    * Reflectance at normal incidence of a layer (n 1.46) of the thickness in Angstrom on the
    * default substrate (n 3.881, k 0.0194), 400-800 nm, in the text format of a Filmetrics file.
    */
   static File reflectanceFile(double angstrom) throws Exception {
      File f = new File(dataDir, "oxide.mes");
      try (PrintWriter w = new PrintWriter(f, "UTF-8")) {
         w.println("Version 1");
         w.println("oxide on silicon");
         w.println("Wavelength (nm),Reflectance");
         for (int nm = 400; nm <= 800; nm += 10) {
            double n1 = 1.46, n2 = 3.881, k2 = 0.0194, beta = 2 * Math.PI * n1 * angstrom / 10.0 / nm;
            double r01 = (1 - n1) / (1 + n1);
            // r12 = (n1 - N2) / (n1 + N2), N2 = n2 - i k2
            double a = n1 - n2, b = k2, c = n1 + n2, e = -k2, den = c * c + e * e;
            double r12re = (a * c + b * e) / den, r12im = (b * c - a * e) / den;
            // x = r12 exp(-2i beta)
            double xr = r12re * Math.cos(2 * beta) + r12im * Math.sin(2 * beta);
            double xi = r12im * Math.cos(2 * beta) - r12re * Math.sin(2 * beta);
            double numRe = r01 + xr, numIm = xi, denRe = 1 + r01 * xr, denIm = r01 * xi;
            double r = (numRe * numRe + numIm * numIm) / (denRe * denRe + denIm * denIm);
            w.println(nm + "," + r);
         }
      }
      return f;
   }
}
