package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.ui.controls.DynamicBatchControllerIF;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Lists of measurement recipes and filmstacks of a dynamic measurement or batch: the buttons send
 * the list commands of DynamicMeasurementConstantsIF to the panel's listener, which calls the
 * methods below; chosen items go to the prepare panel.
 */
public class DynamicMeasListsPanel extends JPanel {
   private static final long serialVersionUID = 1L;

   private final JList lst_recipes = new JList();
   private final JList lst_films = new JList();
   private final DynamicBatchControllerIF m_controller;
   private final DynamicMeasPrepareIF m_panel;

   public DynamicMeasListsPanel(ActionListener action, DynamicBatchControllerIF controller, DynamicMeasPrepareIF panel) {
      // One row and two columns, with recipes on the left and filmstacks on the right.
      super(new GridLayout(1, 2, 5, 5));
      m_controller = controller;
      m_panel = panel;
      add(list(lst_recipes, "Measurement Recipes", action, new String[][] { { "Refresh", DynamicMeasurementConstantsIF.GET_RECIPES_ACTION },
            { "Select", DynamicMeasurementConstantsIF.SET_RECIPE }, { "Review", DynamicMeasurementConstantsIF.SHOW_RECIPE } }));
      add(list(lst_films, "Filmstacks", action, new String[][] { { "Select", DynamicMeasurementConstantsIF.SET_FILMSTACK },
            { "Edit", DynamicMeasurementConstantsIF.SHOW_FILMSTACK } }));
      // The filmstack list is filled once, sorted, at construction, and stays empty when the store
      // does not exist. Recipes are not loaded here; addRecipes fills them later.
      String[] films = DbManager.instance().isStoreExist("Filmstack", null) ? DbManager.instance().getItems("Filmstack", null) : null;
      if (films != null) {
         Arrays.sort(films);
         lst_films.setListData(films);
      }
   }

   private static JPanel list(JList list, String title, ActionListener action, String[][] buttons) {
      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(Constants.getBorder(1, title));
      JScrollPane sp = new JScrollPane(list);
      sp.setPreferredSize(new Dimension(160, 120));
      panel.add(sp, BorderLayout.CENTER);
      JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
      for (int i = 0; i < buttons.length; i++)
         p.add(Handler.instance().createFullButton(buttons[i][0], null, 75, 23, null, action, buttons[i][1]));
      panel.add(p, BorderLayout.SOUTH);
      return panel;
   }

   /** Shows the recipe names. */
   public void addRecipes(String[] recipes) {
      lst_recipes.setListData(recipes);
   }

   /** Asks the prepare panel for the recipes (database or data server). */
   public void loadRecipesList() {
      m_panel.getRecipesList();
   }

   /** The selected recipe becomes the recipe of the measurement. */
   public void selectRecipe() {
      String name = (String) lst_recipes.getSelectedValue();
      // With no selection, nothing changes.
      if (name != null) m_panel.setRecipe(name);
   }

   /** Shows the selected recipe in the recipe dialog. */
   public void reviewSelectedRecipe() {
      String name = (String) lst_recipes.getSelectedValue();
      if (name == null) return;
      RecipeDialog dialog = new RecipeDialog(UtilsLeo.getFrame(), true);
      // The dialog is shown only if the stored recipe loads into it. Otherwise an error popup is
      // shown and nothing else happens.
      if (dialog.setXMLProperties((String) DbManager.instance().getItem("Measurement_recipe", name)))
         dialog.setVisible(true);
      else
         Handler.instance().popMessage(new String[] { "Problem loading measurement recipe " + name, "Please review log file for details" },
               "Problem with measurement recipe", "error");
   }

   /** The selected filmstack becomes the filmstack of the measurement. */
   public void selectFilmstack() {
      String name = (String) lst_films.getSelectedValue();
      if (name == null) return;
      FilmStack fs = (FilmStack) DbManager.instance().getItem("Filmstack", name);
      // A name with no stored filmstack leaves the measurement's filmstack unchanged.
      if (fs != null) m_panel.setFilmstack(fs);
   }

   /** Edits the selected filmstack, or the one in use when none is selected; the result is used. */
   public void editSelectedFilmstack() {
      String name = (String) lst_films.getSelectedValue();
      FilmStack fs = name != null ? (FilmStack) DbManager.instance().getItem("Filmstack", name) : m_controller.getFilmstack();
      if (fs == null) return;
      FilmstackEditorDialog editor = new FilmstackEditorDialog(UtilsLeo.getFrame(), true);
      editor.setFilmStack(fs);
      editor.setVisible(true);
      // The modal setVisible returns once the editor closes. The edited filmstack is taken only if
      // the editor has not been disposed by then, and it is disposed here after reading.
      if (editor.isDisplayable()) {
         m_panel.setFilmstack(editor.getFilmstack());
         editor.dispose();
      }
   }
}
