/*
 * Modal dialog that edits a chart's ChartProperties across four tabs. The General tab's fields are
 * filled from the properties and written back by apply only on OK, which then repeats apply for
 * each chart marked in the Charts tab. Colour picks and series renames are written into m_prop the
 * moment they are made, and apply copies those colours from m_prop to the other charts. Both OK
 * and Cancel hide and dispose the dialog.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import lordano.ui.controls.CompareDataCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ChartProperties;
import lordano.utils.chart.Spectra2DChart;

/**
 * Settings of a comparison chart: titles, grid and legend, colours of the data types, series
 * names; the settings are also given to the other charts selected in the chart list. OK stores
 * them in the chart properties, whose update flag tells the caller how to redraw.
 */
public class ChartConfigDialog extends JDialog implements ActionListener {
   private static final long serialVersionUID = 1L;
   /**
    * The order of TITLES matches tf_titles, and each title key is also the label shown beside its
    * field.
    */
   private static final String[] TITLES = { ChartProperties.PLOT_TITLE, ChartProperties.X_AXIS_TITLE,
         ChartProperties.Y_AXIS_LEFT_TITLE, ChartProperties.Y_AXIS_RIGHT_TITLE };
   /**
    * Index matters: the checkbox at 0 gets a blank cell beside it and the one at 1 gets the legend
    * location box, which keeps the two-column grid aligned.
    */
   private static final String[] FLAGS = { ChartProperties.HAS_GRID, ChartProperties.HAS_LEGEND, ChartProperties.OVERWRITE_COLOR };

   /**
    * Properties of the chart being edited; colour and series edits change it directly.
    */
   final ChartProperties m_prop;
   private final JTextField[] tf_titles = new JTextField[TITLES.length];
   private final JCheckBox[] chb_flags = new JCheckBox[FLAGS.length];
   private final JComboBox cb_legend = new JComboBox(ChartProperties.LEGEND);
   private final ChartListPanel m_charts;

   public ChartConfigDialog(Frame owner, ChartProperties prop) {
      super(owner, "Chart Settings", true);
      m_prop = prop;
      JPanel general = new JPanel(new GridLayout(0, 2, 5, 5));
      general.setBorder(Constants.getBorder(2, ""));
      for (int i = 0; i < TITLES.length; i++) {
         general.add(new JLabel(TITLES[i]));
         // A missing title reads as an empty field.
         general.add(tf_titles[i] = new JTextField((String) prop.getProperty(TITLES[i], ""), 20));
      }
      for (int i = 0; i < FLAGS.length; i++) {
         // A missing flag reads as unchecked; a stored value must be a Boolean for the cast.
         general.add(chb_flags[i] = new JCheckBox(FLAGS[i], ((Boolean) prop.getProperty(FLAGS[i], Boolean.FALSE)).booleanValue()));
         if (i == 1) general.add(cb_legend); else if (i == 0) general.add(new JLabel(""));
      }
      // Without a stored location the first legend entry is selected.
      cb_legend.setSelectedItem(prop.getProperty(ChartProperties.LEGEND_LOCATION, ChartProperties.LEGEND[0]));
      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab("General", general);
      tabs.addTab("Colors", new ColorPanel());
      tabs.addTab("Series", new SeriesPanel());
      tabs.addTab("Charts", m_charts = new ChartListPanel());
      JPanel buttons = new JPanel(new FlowLayout());
      buttons.add(Handler.instance().createFullButton("OK", null, 100, 27, null, this, "ok"));
      buttons.add(Handler.instance().createFullButton("Cancel", "Cancel_.gif", 100, 27, null, this, "cancel"));
      getContentPane().add(tabs, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      pack();
   }

   public void setVisible(boolean visible) {
      if (!UtilsLeo.visibleWindowAlt(visible, this) && visible)
         UtilsLeo.centerDialog(this);
      super.setVisible(visible);
   }

   public void actionPerformed(ActionEvent e) {
      if ("ok".equals(e.getActionCommand())) {
         // The edited chart is updated first; the other charts then take the same fields and its
         // colours.
         apply(m_prop);
         // Names of the charts marked in the Charts tab.
         String[] others = ((LordanoListModel) m_charts.list.getModel()).getSelectedRecords();
         for (int i = 0; others != null && i < others.length; i++) {
            Spectra2DChart chart = CompareDataCntl.instance().getChart(others[i]);
            // Charts missing from CompareDataCntl are skipped, as is any chart sharing the edited
            // properties object, which apply has already handled.
            if (chart != null && chart.getChartProperties() != m_prop)
               apply(chart.getChartProperties());
         }
      }
      // Cancel skips apply but still closes; colours and renames made in the meantime already live
      // in m_prop.
      setVisible(false);
      dispose();
   }

   /** Stores the settings in the properties; colour and legend changes set their update flag. */
   private void apply(ChartProperties prop) {
      for (int i = 0; i < TITLES.length; i++)
         prop.setProperty(TITLES[i], tf_titles[i].getText());
      for (int i = 0; i < FLAGS.length; i++)
         prop.setProperty(FLAGS[i], Boolean.valueOf(chb_flags[i].isSelected()));
      // The location is written only when it differs from the stored one, or when none is stored.
      if (!cb_legend.getSelectedItem().equals(prop.getProperty(ChartProperties.LEGEND_LOCATION, null)))
         prop.setProperty(ChartProperties.LEGEND_LOCATION, cb_legend.getSelectedItem());
      // For the edited chart the loop condition fails at once; for any other chart, each coded
      // data colour is copied from m_prop, with black where m_prop has none.
      for (int i = 0; prop != m_prop && i < ChartProperties.CODED_DATA_INDEX.length; i++)
         prop.setProperty(ChartProperties.CODED_DATA_INDEX[i], m_prop.getProperty(ChartProperties.CODED_DATA_INDEX[i], Color.BLACK));
   }

   private static JList newList(LordanoListModel model, boolean labels) {
      JList list = new JList(model);
      // Single selection means getSelectedIndex and getSelectedValue name one entry; the label
      // renderer is used only for the chart list.
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      if (labels) list.setCellRenderer(new LabelListCellRenderer());
      return list;
   }

   /** Colours of measured, simulated and calculated data; a press on a type shows its colour, a pick stores it. */
   final class ColorPanel extends JPanel implements ActionListener {
      final ChartConfigDialog dialog = ChartConfigDialog.this;
      final JList list;
      final JButton colorButton = new JButton("Color...");

      ColorPanel() {
         super(new BorderLayout(5, 5));
         LordanoListModel model = new LordanoListModel();
         model.addArray(ChartProperties.CODED_DATA_TYPES);
         list = newList(model, false);
         list.addMouseListener(new ChartConfigDialogColorListMouseListener(this));
         colorButton.addActionListener(this);
         add(new JScrollPane(list), BorderLayout.CENTER);
         add(colorButton, BorderLayout.SOUTH);
      }

      public void actionPerformed(ActionEvent e) {
         // Nothing happens without a selected data type.
         int i = list.getSelectedIndex();
         if (i < 0) return;
         // The chooser starts from the button's background, and a cancelled chooser returns null,
         // so nothing is stored.
         Color c = JColorChooser.showDialog(this, ChartProperties.CODED_DATA_TYPES[i], colorButton.getBackground());
         if (c != null) {
            colorButton.setBackground(c);
            // CODED_DATA_TYPES and CODED_DATA_INDEX are indexed in parallel, so row i of the list
            // sets the colour key at i.
            m_prop.setProperty(ChartProperties.CODED_DATA_INDEX[i], c);
         }
      }
   }

   /** Series of the chart; a press copies the name into the field, Rename renames the series. */
   final class SeriesPanel extends JPanel implements ActionListener {
      final JList list;
      final JTextField tf_series = new JTextField(20);

      SeriesPanel() {
         super(new BorderLayout(5, 5));
         list = newList(new LordanoListModel(), false);
         refresh();
         list.addMouseListener(new ChartConfigDialogSeriesListMouseListener(this));
         JPanel south = new JPanel(new FlowLayout());
         south.add(tf_series);
         south.add(Handler.instance().createFullButton("Rename", "Rename.gif", 100, 25, null, this, "rename"));
         add(new JScrollPane(list), BorderLayout.CENTER);
         add(south, BorderLayout.SOUTH);
      }

      private void refresh() {
         // A null names map gives an empty list; the TreeSet sorts the series names.
         Map names = m_prop.getNamesMap();
         ((LordanoListModel) list.getModel()).addFreshList(names == null ? new TreeSet() : new TreeSet(names.keySet()));
      }

      public void actionPerformed(ActionEvent e) {
         String old = (String) list.getSelectedValue();
         String name = tf_series.getText().trim();
         Map names = m_prop.getNamesMap();
         // Refused without a selected series, with a blank new name, without a names map, or when
         // the new name is already taken, so a rename here cannot merge two series.
         if (old == null || name.length() == 0 || names == null || names.containsKey(name)) return;
         // The value stored under the old name moves to the new key before the series property is
         // renamed.
         names.put(name, names.remove(old));
         m_prop.setSeriesProperty(old, ChartProperties.SERIES_NAME, name);
         // Sets the update flag so the caller redraws the chart.
         m_prop.setUpdate(true);
         refresh();
      }
   }

   /** Other charts that take the same settings, chosen by label state. */
   final class ChartListPanel extends JPanel {
      final JList list;

      ChartListPanel() {
         super(new BorderLayout());
         LordanoListModel model = new LordanoListModel();
         String[] names = CompareDataCntl.instance().getChartNames();
         // Without chart names the list is empty.
         if (names != null) model.addLabelArray(names);
         list = newList(model, true);
         // the press toggles the chart before its consistency with the others is checked
         list.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent e) {
               int i = list.locationToIndex(e.getPoint());
               // locationToIndex gives -1 only for an empty list; a press below the last row picks
               // the nearest row.
               if (i < 0) return;
               list.setSelectedIndex(i);
               ((LordanoListModel) list.getModel()).toggleLabelState(i);
            }
         });
         list.addMouseListener(new ChartConfigDialogChartListMouseListener(this));
         JScrollPane sp = new JScrollPane(list);
         // A fixed preferred size of 250 by 150; longer lists scroll.
         sp.setPreferredSize(new Dimension(250, 150));
         add(new JLabel("Apply the settings also to:"), BorderLayout.NORTH);
         add(sp, BorderLayout.CENTER);
      }
   }
}
