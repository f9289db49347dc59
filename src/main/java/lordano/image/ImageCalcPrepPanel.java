/*
 * Provides the Calculation Setup tab, a row of four lists above a filmstack view and a
 * fixed-parameter panel. ListPanel turns popup commands into calls on ImageReviewCntl or on the
 * selected set's root map, an ImagePlusEigen. These create and edit calculation sets, map
 * filmstacks to ROIs and choose the active ROIs. A listener on the control refreshes the map
 * lists. Filmstacks are looked up first as the main window's filmstack and then in the database.
 * ListPanel records the root map through setMeasurement, and the ROI and filmstack commands act on
 * that map.
 */
package lordano.image;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.ui.dialog.MainFilmstackPanel;
import lordano.ui.dialog.MainParameterTablePanel;
import lordano.ui.dialog.SpectraParametersCalcPanel;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.PlotToolTipManager;
import lordano.utils.table.FilmstackTableModel;

/**
 * The "Calculation Setup" tab of the image review: measurement maps are grouped into calculation
 * sets (a root map and the maps measured with it), filmstacks are mapped to the ROIs of the root
 * map, the ROIs to calculate are chosen and the calculation set is selected for the
 * "Calculation Run" tab. The data live in ImageReviewCntl and in the images.
 */
public class ImageCalcPrepPanel extends TabPanel {
	ImageReviewCntl m_control;
	ListPanel m_topPanel;
	BottomPanel m_bottomPanel;
	/** The filmstack of the main window, first in the list of filmstacks. */
	private FilmStack m_filmstack;

	public ImageCalcPrepPanel() {
		super(UNKNOWN_TYPE, "Calculation Setup");
		setLayout(new BorderLayout());
		setPreferredSize(null);
		m_control = ImageReviewCntl.instance();
		m_topPanel = new ListPanel();
		m_bottomPanel = new BottomPanel();
		add(m_topPanel, BorderLayout.NORTH);
		add(m_bottomPanel, BorderLayout.CENTER);
		// Keeps the map and set lists in step with changes made in ImageReviewCntl elsewhere.
		m_control.addPropertyChangeListener(new ImageCalcPrepPanelMapListsChangeListener(this));
		// Both lists are filled once here, because the listener only reacts to later changes.
		m_topPanel.updateMesMapList();
		m_topPanel.updateLinkMapList();
	}

	public void setFilmStack(FilmStack filmstack) {
		m_filmstack = filmstack;
		// The field is set before the list refresh, which puts this filmstack's name into the
		// list.
		m_topPanel.updateFlmList();
		if (filmstack != null)
			m_bottomPanel.m_flmView.setFilmstack(filmstack);
	}

	public void addPanel(JComponent panel) {
		add(panel, BorderLayout.SOUTH);
	}

	public void removeComponent(int i) {
		remove(i);
	}

	/** The setup shows no image, so nothing limits its size. */
	public boolean canEnlarge(int w, int h) {
		return true;
	}

	public JComponent getPanel(int id) {
		return (JComponent) getComponent(id);
	}

	/** The filmstack of that name: the main window's one, else the one stored in the database. */
	FilmStack getFilmstack(String name) {
		// By name, the main window's filmstack wins over a stored one of the same name. A null
		// name never matches it and is passed on to the database lookup.
		if (m_filmstack != null && m_filmstack.getName().equals(name))
			return m_filmstack;
		return (FilmStack) DbManager.instance().getItem(DbManager.FILMSTACK, name);
	}

	/**
	 * The lists: measurement maps, calculation sets (tree of sets and their maps), ROIs of the
	 * selected set's root map ("roi-->filmstack" when a filmstack is mapped) and filmstacks.
	 */
	final class ListPanel extends JPanel implements ActionListener {
		ImageCalcPrepPanel outer = ImageCalcPrepPanel.this;
		JList s_dataMapList = new JList(new LordanoListModel());
		JTree s_calcTree = new JTree(new DefaultMutableTreeNode("Calculation Sets"));
		JList s_roiList = new JList(new LordanoListModel());
		JList s_flmList = new JList(new LordanoListModel());
		JPopupMenu m_mapPopup = new JPopupMenu(), m_calcPopup = new JPopupMenu(), m_roiPopup = new JPopupMenu(),
				m_flmPopup = new JPopupMenu();
		/**
		 * Registers the measurement-map list with PlotToolTipManager.
		 */
		PlotToolTipManager m_tipManager = new PlotToolTipManager(s_dataMapList);
		/** The root map of the selected calculation set. */
		ImagePlusEigen m_measurement;

		ListPanel() {
			// One row of four equal columns with 5-pixel gaps.
			super(new GridLayout(1, 4, 5, 5));
			add(scrolled(s_dataMapList, "Measurement Maps"));
			add(scrolled(s_calcTree, "Calculation Sets"));
			add(scrolled(s_roiList, "ROI --> Filmstack"));
			add(scrolled(s_flmList, "Filmstacks"));
			// Each item's action command is matched by actionPerformed, so a label can change
			// freely but a command string cannot.
			item(m_mapPopup, "Create Calculation Set", "map_create_set");
			item(m_mapPopup, "Add to Selected Set", "map_add_set");
			item(m_calcPopup, "Select for Calculation", "calc_select");
			item(m_calcPopup, "Remove", "calc_remove");
			item(m_roiPopup, "Use Selected ROIs for Calculation", "roi_activate");
			item(m_roiPopup, "Remove Filmstack", "roi_remove_flm");
			item(m_roiPopup, "View Mapped Filmstack", "roi_view_mapped_flm");
			item(m_flmPopup, "Map to Selected ROI", "flm_map");
			s_dataMapList.addMouseListener(new ImageCalcPrepPanelDataMapListMouseListener(this));
			s_calcTree.addTreeSelectionListener(new ImageCalcPrepPanelCalcTreeSelectionListener(this));
			s_calcTree.addMouseListener(new ImageCalcPrepPanelCalcTreeMouseListener(this));
			s_roiList.addMouseListener(new ImageCalcPrepPanelRoiListMouseListener(this));
			s_flmList.addMouseListener(new ImageCalcPrepPanelFilmstackListMouseListener(this));
		}

		private JScrollPane scrolled(java.awt.Component comp, String title) {
			JScrollPane pane = new JScrollPane(comp);
			pane.setPreferredSize(new java.awt.Dimension(200, 150));
			pane.setBorder(Constants.getBorder(1, title));
			return pane;
		}

		private void item(JPopupMenu popup, String label, String command) {
			JMenuItem item = new JMenuItem(label);
			item.setActionCommand(command);
			item.addActionListener(this);
			popup.add(item);
		}

		void updateMesMapList() {
			((LordanoListModel) s_dataMapList.getModel()).addFreshArray(m_control.getAllMeasMapNames());
		}

		void updateLinkMapList() {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Calculation Sets");
			Map sets = m_control.getLinkMap();
			for (Iterator it = sets.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				DefaultMutableTreeNode set = new DefaultMutableTreeNode(name);
				// Each set maps to the names of its measurement maps, and each name becomes a leaf
				// under the set.
				String[] maps = (String[]) sets.get(name);
				for (int i = 0; i < maps.length; i++)
					set.add(new DefaultMutableTreeNode(maps[i]));
				root.add(set);
			}
			s_calcTree.setModel(new DefaultTreeModel(root));
			// getRowCount is read on every pass, so rows revealed by expanding a set are expanded
			// as well.
			for (int i = 0; i < s_calcTree.getRowCount(); i++)
				s_calcTree.expandRow(i);
			((LordanoListModel) s_roiList.getModel()).clear();
		}

		void updateFlmList() {
			// If the database cannot be read, names stays null. ArrayUtils.contains is then false
			// and ArrayUtils.add creates a one-element array, so only the main filmstack is
			// listed.
			String[] names = null;
			try {
				names = DbManager.instance().getItems(DbManager.FILMSTACK, null);
			} catch (Exception e) {
				// no filmstack store: only the main window's filmstack is offered
			}
			if (m_filmstack != null && !ArrayUtils.contains(names, m_filmstack.getName()))
				names = (String[]) ArrayUtils.add(names, 0, m_filmstack.getName());
			((LordanoListModel) s_flmList.getModel()).addFreshArray(names);
		}

		/** Shows the ROIs of the root map of the selected calculation set. */
		void setMeasurement(ImagePlusEigen map) {
			m_measurement = map;
			String[] rows = map.getDisplayedRoiLinks();
			((LordanoListModel) s_roiList.getModel()).addFreshArray((String[]) ArrayUtils.removeElement(rows, null));
		}

		/** Name of the calculation set selected in the tree, or null. */
		String selectedSet() {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) s_calcTree.getLastSelectedPathComponent();
			if (node == null || node.isRoot())
				return null;
			// Level 1 is a set node, and level 2 is a map node whose parent holds the set name.
			return node.getLevel() == 1 ? (String) node.getUserObject()
					: (String) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
		}

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			String map = (String) s_dataMapList.getSelectedValue();
			String set = selectedSet();
			String roi = (String) s_roiList.getSelectedValue();
			// Strips the mapping suffix: "roi1-->flmA" gives "roi1", and an entry without "-->" is
			// used whole.
			String roiName = roi == null ? null : roi.indexOf("-->") == -1 ? roi : roi.substring(0, roi.indexOf("-->"));
			// Only creating a set, adding a map and removing a map report failure through ok.
			boolean ok = true;
			// The new set is named after the map: a map called "wafer" creates "wafer_calc" with
			// that map as root.
			if (command.equals("map_create_set") && map != null)
				ok = m_control.createCalculationSet(map + "_calc", map);
			else if (command.equals("map_add_set") && map != null && set != null)
				ok = m_control.addMesMap(set, map);
			else if (command.equals("calc_select") && set != null)
				m_control.selectCalculation(set);
			else if (command.equals("calc_remove") && set != null) {
				// A node is selected here, because set is not null.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) s_calcTree.getLastSelectedPathComponent();
				if (node.getLevel() == 1)
					m_control.removeCalculationSet(set);
				else
					ok = m_control.removeMesMap(set, (String) node.getUserObject());
			} else if (command.equals("roi_activate") && set != null) {
				// Only entries with "-->" (ROIs with a mapped filmstack) are kept. If 3 are
				// selected and 2 are mapped, the user is told, and 2 ROIs become active.
				Object[] selected = s_roiList.getSelectedValues();
				String[] active = new String[0];
				for (int i = 0; i < selected.length; i++)
					if (((String) selected[i]).indexOf("-->") != -1)
						active = (String[]) ArrayUtils.add(active, selected[i]);
				if (active.length < selected.length)
					Handler.instance().popMessage(new String[]{"Only ROIs with a mapped filmstack are used"}, "ROI selection", "info");
				m_control.setActiveROI(set, active);
			} else if (command.equals("roi_remove_flm") && roiName != null && m_measurement != null)
				m_measurement.unMapFilmstack(roiName);
			else if (command.equals("roi_view_mapped_flm") && roiName != null && m_measurement != null)
				m_bottomPanel.m_flmView.setFilmstack(m_measurement.getMappedFilmstack(roiName));
			else if (command.equals("flm_map") && roiName != null && m_measurement != null) {
				FilmStack flm = getFilmstack((String) s_flmList.getSelectedValue());
				// The view switches only when the map accepted the filmstack for that ROI.
				if (flm != null && m_measurement.mapFilmstack(roiName, flm))
					m_bottomPanel.m_flmView.setFilmstack(flm);
			}
			// A warning shows only when the call failed and the control has a message to give.
			if (!ok && m_control.hasErrorMessage())
				Handler.instance().popMessage(m_control.getErrorMessage(), "Calculation set", "warning");
			// After a ROI or filmstack command the ROI list is rebuilt from the root map, so its
			// "-->" labels show the new mapping.
			if (m_measurement != null && (command.startsWith("roi") || command.startsWith("flm")))
				setMeasurement(m_measurement);
		}
	}

	/** The filmstack of the selected ROI beside the fixed parameter of the calculation set. */
	final class BottomPanel extends JPanel {
		FlmPanel m_flmView = new FlmPanel();
		/**
		 * Shows the fixed parameter of the calculation set, beside the filmstack view.
		 */
		SpectraParametersCalcPanel m_fixedCalcPanel = new SpectraParametersCalcPanel();

		BottomPanel() {
			super(new GridLayout(1, 2, 5, 5));
			add(m_flmView);
			add(m_fixedCalcPanel);
		}
	}

	/** Shows a filmstack and its parameters; the calculated parameters are chosen here. */
	final class FlmPanel extends JPanel {
		FilmStack m_flm;
		MainFilmstackPanel m_flmPanel = new MainFilmstackPanel();
		MainParameterTablePanel m_paramPanel = new MainParameterTablePanel(false);

		FlmPanel() {
			super(new GridLayout(1, 2, 5, 5));
			add(m_flmPanel);
			add(m_paramPanel);
			// Listens to filmstack and parameter edits in both sub-panels, so changes to the shown
			// filmstack are handled.
			m_flmPanel.addPropertyChangeListener(FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, new ImageCalcPrepPanelFilmstackParameterChangeListener(this));
			m_flmPanel.addPropertyChangeListener(FilmstackTableModel.FILMSTACK_CHANGE_PROPERTY, new ImageCalcPrepPanelFilmstackChangeListener(this));
			m_paramPanel.addPropertyChangeListener(MainParameterTablePanel.PARAMETER_CHANGE_PROPERTY, new ImageCalcPrepPanelParameterTableChangeListener(this));
		}

		void setFilmstack(FilmStack flm) {
			// A null filmstack leaves the currently shown one in place.
			if (flm == null)
				return;
			m_flm = flm;
			m_flmPanel.setFilmstack(flm);
			// The structure view and the parameter table both show the same filmstack.
			m_paramPanel.setData(flm);
		}
	}
}
