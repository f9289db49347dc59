package lordano.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jdom.Element;

import lordano.io.CalcElementRecipeParser;
import lordano.utils.Constants;

/**
 * Calculation conditions of a measurement recipe (algorithm, FFT level, interface difference),
 * read from and written to its "Calculation_Conditions" element.
 */
public class CalculationPanel extends JPanel {
   private static final long serialVersionUID = 1L;
   private final CalcOptionsPanel m_options = new CalcOptionsPanel();

   public CalculationPanel() {
      super(new BorderLayout());
      setBorder(Constants.getBorder(1, "Calculation Conditions"));
      add(m_options, BorderLayout.CENTER);
   }

   public void setProperties(Element conditions) {
      m_options.setCalcProperties(conditions);
   }

   /** @return the conditions chosen, with the configured defaults of the other settings */
   public Element getProperties() {
      // The recipe starts from the parser's default recipe, so any setting this panel does not
      // write keeps its configured default.
      Element recipe = new CalcElementRecipeParser().createDefaultRecipe();
      set(recipe, "algorithm", m_options.getCalculationOption());
      set(recipe, CalcOptionsPanel.FFT_LEVEL_NAME, String.valueOf(m_options.getLevel()));
      set(recipe, "FFT_interface", String.valueOf(m_options.isDiff()));
      return recipe;
   }

   private static void set(Element recipe, String name, String value) {
      // An existing child of that name is reused and only its text replaced, so each setting
      // appears once; a missing one is appended.
      Element child = recipe.getChild(name);
      if (child == null) recipe.addContent(child = new Element(name));
      child.setText(value);
   }
}
