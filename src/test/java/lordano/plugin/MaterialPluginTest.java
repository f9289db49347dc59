package lordano.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;

import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.UserParamMaterial;
import lordano.core.Ellipsometry.Wavelength;

/** Job 7: a material template is generated, compiled as a plugin and loaded as a material. */
public class MaterialPluginTest {

	@Test
	public void generatedMaterialIsCompiledAndLoaded() {
		CoreTestSupport.init();
		String[] equation = {"double n=m_param[0].getValue()+m_param[1].getValue()/(wl*wl);", "double k=0;", "//$END_EDIT"};
		MaterialTemplateGenerator generator = new MaterialTemplateGenerator("CauchyTest", 2,
				new String[]{"A", "B"}, new double[]{1.45, 0.004}, equation, 3);
		assertTrue(generator.writeFile(generator.processTemplateGeneration()));

		PluginCompiler compiler = new PluginCompiler(PluginCompiler.MATERIALS_PLUGIN);
		compiler.setCompiler("CauchyTest");
		compiler.setFinalRun(true);
		compiler.run();
		assertTrue(compiler.getWriter().toString(), compiler.hasCompiled());

		UserParamMaterial material = LordaNoClassloader.getInstance(PluginCompiler.PLUGIN_BASE).getMaterialInstance("CauchyTest");
		assertNotNull(material);
		// n = A + B / wl^2 with wl in micron: 1.45 + 0.004 / 0.25
		assertEquals(1.466, material.calOC(new Wavelength(Wavelength.MICRON, 0.5)).getValue1(lordano.core.Ellipsometry.OptCnst.RI_O), 1e-9);
	}

	@Test
	public void sourceWithErrorsIsNotCompiled() {
		CoreTestSupport.init();
		new File(PluginCompiler.MATERIALS_PATH).mkdirs();
		MaterialTemplateGenerator generator = new MaterialTemplateGenerator("BrokenTest", 2,
				new String[]{"A"}, new double[]{1.0}, new String[]{"double n=undefinedName;", "double k=0;", "//$END_EDIT"}, 3);
		assertTrue(generator.writeFile(generator.processTemplateGeneration()));
		PluginCompiler compiler = new PluginCompiler(PluginCompiler.MATERIALS_PLUGIN);
		compiler.setWriter(new StringWriter());
		compiler.setCompiler("BrokenTest");
		compiler.run();
		assertFalse(compiler.hasCompiled());
		assertTrue(compiler.getWriter().toString().contains("undefinedName"));
	}
}
