package lordano.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.syntax.jedit.JEditTextArea;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.UserParamMaterial;
import lordano.core.Ellipsometry.Wavelength;
import lordano.ui.dialog.Gui;
import lordano.ui.dialog.MenuCreator;
import lordano.utils.Constants;

/** Job 7: a material written in the material plugin editor is compiled as a plugin and loaded as a material. */
public class MaterialPluginTest {

	/**
	 * The editor opened as the Materials menu opens it (shipped plugin descriptor), in a folder
	 * without plugin/: a material created, registered, its formula edited, updated and registered
	 * again in the same session gives n of the formula.
	 */
	@Test
	public void editorFormulaBecomesMaterial() throws Exception {
		CoreTestSupport.init();
		// Overwritten on every run, so the editor always opens from the shipped descriptor.
		Files.copy(new File(System.getProperty("basedir", "."), "init/plugins.xml").toPath(), new File(Constants.PLUGIN_CONFIG_PATH).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		if (new File(PluginCompiler.PLUGIN_BASE).exists())
			Files.walk(new File(PluginCompiler.PLUGIN_BASE).toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		// The menu is built first so the plugin's action exists when executePlugin runs it.
		Gui.onEdt(() -> MenuCreator.getInstance().getMenu(e -> MenuCreator.getInstance().executePlugin(e.getActionCommand())));
		MenuCreator.getInstance().executePlugin("material_plugin");
		MaterialPluginEditor editor = Gui.window(MaterialPluginEditor.class);
		Gui.type(editor, 0, "CauchyEditor");
		Gui.type(editor, 1, "1.45,0.004");
		Gui.type(editor, 2, "A,B"); // wavelength in micron, n and k: the editor's defaults
		Gui.press(editor, "Create Material");
		JEditTextArea source = Gui.find(editor, JEditTextArea.class, null);
		// The editor fills the source asynchronously; "double n=0;" marks the template's formula
		// line.
		Gui.waitFor("template", () -> source.getText() != null && source.getText().contains("double n=0;"));
		Gui.press(editor, "Register");
		File java = new File(PluginCompiler.MATERIALS_PATH, "CauchyEditor.java");
		// registered when loaded and its serial UID written to the source
		Gui.waitFor("registered", () -> n("CauchyEditor") == 0.0 && new String(Files.readAllBytes(java.toPath())).contains("serialVersionUID"));

		Gui.onEdt(() -> {
			int at = source.getText().indexOf("double n=0;");
			source.select(at, at + "double n=0;".length());
			// Replaces the first "double n=0;" with Cauchy's formula using parameters A and B.
			source.setSelectedText("double n=m_param[0].getValue()+m_param[1].getValue()/(wl*wl);");
			// Gui.onEdt needs a return value.
			return null;
		});
		Gui.press(editor, "Update Material");
		// Registering again in the same session must replace the material loaded before.
		Gui.press(editor, "Register");
		// n = A + B / wl^2 with wl in micron: 1.45 + 0.004 / 0.25
		Gui.waitFor("formula registered", () -> Math.abs(n("CauchyEditor") - 1.466) < 1e-9);
		Gui.onEdt(() -> {
			editor.dispose();
			return null;
		});
	}

	/** @return n at 0.5 micron of the material the plugin loader gives, NaN when it gives none */
	private static double n(String name) {
		UserParamMaterial material = LordaNoClassloader.getInstance().getMaterialInstance(name);
		return material == null ? Double.NaN : material.calOC(new Wavelength(Wavelength.MICRON, 0.5)).getValue1(OptCnst.RI_O);
	}

	@Test
	public void sourceWithErrorsIsNotCompiled() {
		CoreTestSupport.init();
		new File(PluginCompiler.MATERIALS_PATH).mkdirs();
		MaterialTemplateGenerator generator = new MaterialTemplateGenerator("BrokenTest", 2,
				new String[]{"A"}, new double[]{1.0}, new String[]{"double n=undefinedName;", "double k=0;", "//$END_EDIT"}, 3);
		assertTrue(generator.writeFile(generator.processTemplateGeneration()));
		PluginCompiler compiler = new PluginCompiler(PluginCompiler.MATERIALS_PLUGIN);
		// Collects the compiler's output so the error message can be checked.
		compiler.setWriter(new StringWriter());
		compiler.setCompiler("BrokenTest");
		compiler.run();
		assertFalse(compiler.hasCompiled());
		// The message names the undefined identifier.
		assertTrue(compiler.getWriter().toString().contains("undefinedName"));
	}
}
