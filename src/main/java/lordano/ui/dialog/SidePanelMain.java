package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import lordano.core.Store.DbManager;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.LordanoListModel;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Side panel of the main window and of the recipe, simulation and mapping dialogs: cascaded lists
 * of records (filmstacks, materials, projects, measurement recipes, measurements, simulation
 * templates, filmstack layers, simulations, calculation and mapping recipes) with their buttons,
 * and the dialog's own buttons. The lists are chosen by the panel type (0 main window, 1 recipe,
 * 3 simulation, 5 mapping, 6 dynamic mapping). Buttons send their commands to the listener given;
 * a double click fires "record_doubleclicked". getLatestRecord and getListType tell the record
 * chosen in the list used last.
 */
public class SidePanelMain extends JPanel {
   private static final long serialVersionUID = 1L;

   static final String[] TITLES = { "Filmstacks", "Materials", "Projects", "Measurement Recipes", "Measurements",
         "Simulation Templates", "Filmstack Layers", "Simulations", "Calculation Recipes", "Mapping Recipes" };
   /** Record types of the lists: database types, except templates, layers and simulations */
   static final String[] TYPES = { "Filmstack", "Material", "Project", "Measurement_recipe", "Measurement",
         "Simulation_template", "Layer", "Simulation", "Calc_recipe", "Map_recipe" };

   private final ActionListener m_listener;
   private final JPanelGroup m_group = new JPanelGroup();
   private final JList[] m_lists = new JList[TYPES.length];
   /**
    * Tab position of each record type in the cascaded group, or -1 when this panel has no list of
    * that type.
    */
   private final int[] m_positions = new int[TYPES.length];
   /**
    * Record type of the list that was clicked, or whose button was pressed, most recently; -1
    * until either happens.
    */
   private int m_latest = -1;

   public SidePanelMain(ActionListener listener, int type) {
      super(new BorderLayout(2, 2));
      m_listener = listener;
      setBorder(Constants.getBorder(2, ""));
      // Filled with -1 before addList runs, because addList only writes the positions of the lists
      // it adds.
      Arrays.fill(m_positions, -1);
      int featureLevel = ConfigurationManager.instance().getFeatureLevel();
      String[][] buttons;
      switch (type) {
      case 0:
         addList(0, new String[][] { { "Load", "flm_load" } });
         addList(1, new String[][] { { "Add", "add_layer" }, { "Insert", "insert_layer" } });
         addList(2, new String[][] { { "Load", "proj_load" } });
         addList(3, new String[][] { { "Load", "recipe_load" }, { "Review", "recipe_review" } });
         addList(4, new String[][] { { "Load", "mes_load" } });
         addList(8, new String[][] { { "Load", "load_calc_recipe" } });
         buttons = new String[][] { { "Calculate", "calculate_direct", "drum.gif" }, { "Simulate", "simulate", "smiley.gif" },
               { "Simulate & Fit", "simulate_fit", null }, { "Error Estimate", "estimate", "meas_err.gif" },
               { "Measure", "measure", "meas.gif" } };
         break;
      case 1:
         addList(0, new String[][] { { "Load", "flm_load" } });
         addList(1, new String[][] { { "Add", "add_layer" }, { "Insert", "insert_layer" } });
         addList(3, new String[][] { { "Review", "recipe_review" } });
         buttons = new String[][] { { "Save", "save", "SaveProject_.gif" }, { "Close", "close", "Cancel_.gif" } };
         break;
      case 3:
         addList(0, new String[][] { { "Load", "flm_load" } });
         addList(5, new String[][] { { "Apply", "apply_template" } });
         addList(6, new String[][] { { "Edit", "edit_layer" } });
         addList(7, new String[][] { { "Show", "add_simulations" }, { "Hide", "remove_simulations" } });
         buttons = new String[][] { { "Simulate", "simulate", "smiley.gif" }, { "Close", "close", "Cancel_.gif" } };
         break;
      case 5:
         addList(9, new String[][] { { "Load", "load_mapping_recipe" } });
         buttons = new String[][] { { "Save", "save", "SaveProject_.gif" }, { "Close", "close", "Cancel_.gif" } };
         break;
      // Every type other than 0, 1, 3 and 5 gets this layout.
      default:
         addList(9, new String[][] { { "Load", "load_mapping_recipe" } });
         addList(0, new String[][] { { "Load", "flm_load" } });
         addList(3, new String[][] { { "Load", "recipe_load" } });
         buttons = new String[][] { { "Close", "close", "Cancel_.gif" } };
      }
      JPanel commands = new JPanel(new GridLayout(0, 1, 3, 3));
      for (int i = 0; i < buttons.length; i++) {
         JButton b = Handler.instance().createFullButton(buttons[i][0], buttons[i][2], 140, 25, null, listener, buttons[i][1]);
         // Calculate needs feature level 1 or more and Error Estimate needs 2 or more. Below that
         // they are shown but disabled.
         if ("calculate_direct".equals(buttons[i][1]) && featureLevel <= 0) b.setEnabled(false);
         if ("estimate".equals(buttons[i][1]) && featureLevel < 2) b.setEnabled(false);
         // Without integrated hardware the Measure button is created but never added.
         if ("measure".equals(buttons[i][1]) && !Handler.instance().isHardwareIntegrated()) continue;
         commands.add(b);
      }
      add(commands, BorderLayout.NORTH);
      add(m_group, BorderLayout.CENTER);
      // Types this panel has no list for return false and are skipped.
      for (int i = 0; i < TYPES.length; i++) refresh(i);
      // Opens the first list added, e.g. Mapping Recipes in the default layout.
      m_group.setSelectedIndex(0);
   }

   /** Adds the list of the record type with its buttons to the cascaded group. */
   private void addList(final int index, String[][] buttons) {
      final JList list = new JList(new LordanoListModel());
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The simulation list holds label entries, which the dialog marks as shown or hidden.
      if (index == 7) list.setCellRenderer(new LabelListCellRenderer());
      list.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // Any click, not only a double click, makes this the latest list.
            m_latest = index;
            if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0)
               firePropertyChange("record_doubleclicked", false, true);
         }
      });
      JScrollPane sp = new JScrollPane(list);
      sp.setPreferredSize(new Dimension(150, 200));
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(sp, BorderLayout.CENTER);
      JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
      for (int i = 0; i < buttons.length; i++) {
         JButton b = Handler.instance().createFullButton(buttons[i][0], null, 70, 22, null, m_listener, buttons[i][1]);
         // added last, so told first: the command refers to this list
         b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { m_latest = index; }
         });
         p.add(b);
      }
      panel.add(p, BorderLayout.SOUTH);
      m_lists[index] = list;
      // Read before the pane is added, so it equals the position the new pane takes. Positions
      // follow the order of the addList calls.
      m_positions[index] = m_group.getPanelCount();
      m_group.addPanel(new JCascadedPane(TITLES[index], panel));
   }

   /**
    * Reads the records of the list again (database, configuration or session cache; the layer
    * list is filled by its dialog). A database that does not exist yet gives an empty list.
    * @return false when this panel has no such list
    */
   public boolean refresh(int index) {
      if (index < 0 || index >= TYPES.length || m_lists[index] == null) return false;
      LordanoListModel model = (LordanoListModel) m_lists[index].getModel();
      String[] records = null;
      if (index == 5) {
         records = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.SIMULATION_TEMPLATE_NAMES, false).getValues();
      } else if (index == 7) {
         Set keys = CacheMgr.instance().getCurrentCache().getList(Cache.SIMULATION);
         model.clear();
         // The TreeSet sorts the cache keys. Null keys leave the list empty.
         if (keys != null) model.addLabelList(new TreeSet(keys));
         return true;
      } else if (index != 6 && DbManager.instance().isStoreExist(TYPES[index], null)) {
         // a missing store is not opened here: opening asks the user where it is
         records = DbManager.instance().getItems(TYPES[index], null);
      }
      // The layer list (6) is never refilled here.
      if (index != 6) {
         if (records == null) records = new String[0];
         // Sorted on a copy, so the array from the store or configuration keeps its own order.
         records = records.clone();
         // Templates keep their configuration order. The other lists are sorted in String order,
         // which puts upper case first, e.g. "Zeta" before "alpha".
         if (index != 5) Arrays.sort(records);
         model.addFreshArray(records);
      }
      return true;
   }

   /** Opens the list of the record type. */
   public void selectPanel(int index) {
      if (index >= 0 && index < TYPES.length && m_positions[index] >= 0)
         m_group.setSelectedIndex(m_positions[index]);
   }

   /** @return the list of the record type, or null when this panel has none */
   public JList getSpecifiedList(int index) {
      // No range check here: an index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
      return m_lists[index];
   }

   /** @return the record selected in the list used last, or null */
   public String getLatestRecord() {
      if (m_latest < 0) return null;
      JList list = m_lists[m_latest];
      // The selection may have been cleared since the click; null is returned then.
      int i = list.getSelectedIndex();
      return i < 0 ? null : ((LordanoListModel) list.getModel()).getRecord(i);
   }

   /** @return the record type of the list used last (e.g. "Filmstack"), or null */
   public String getListType() {
      return m_latest < 0 ? null : TYPES[m_latest];
   }
}
