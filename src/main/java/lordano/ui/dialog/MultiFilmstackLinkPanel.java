/*
 * Shows every filmstack in a shared array as two trees, one of layers and one of materials, and
 * lets the user link or unlink entries across filmstacks from a right-click menu. Each right-click
 * checks the current tree selection and stores it in three parallel arrays: filmstack name, layer
 * number and material name. The menu listener later reads those arrays, finds the matching layers
 * or materials in the filmstacks, and replaces them with a shared template or with clones. After
 * every change both trees are cleared and rebuilt from the link names supplied by LinkHelper, and
 * any method that replaces the filmstack array refreshes both trees too.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.LinkHelper;
import lordano.core.Ellipsometry.Material;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * A panel for analyzing list of Filmstacks. One can create 'linked' or "independent" structures 
 * of layers and materials of filmstacks in the list 
 *   
 *
 */
public class MultiFilmstackLinkPanel extends JPanel {	

	JTree m_layerTree, m_materialTree;
	/**
	 * Filmstacks shown in the trees; populateTree relies on their order matching the lists
	 * returned by LinkHelper, and the menu actions find filmstacks here by name, acting on every
	 * one whose name matches.
	 */
	FilmStack[] m_flms;

	private JPopupMenu m_popLayer, m_popMaterial;
	
	// to link layers and material a structure like:
	//     m_flmNames[i], m_layerNum[i], m_matNames[i]
	// 
	// is built. Length of all m_nnn arrays should be the same
	// all all (filmstack name, layer number and material name) properties 
	// in the i-position are the properties of "i" selected node 
	
	String[] m_flmNames = null;
	/**
	 * Filled by the right-click listeners and read by MenuActionListener, so a menu command acts
	 * on the selection captured at the right-click that opened the menu. Layer tree entries store
	 * the numeric prefix of the node text; material entries store 0 for a "Substrate" prefix and
	 * Integer.MAX_VALUE for any other non-numeric prefix.
	 */
	int[] m_layerNum = null;
	/**
	 * Filled only from the material tree; after a layer-tree right-click it stays null.
	 */
	String[] m_matNames;
	
	
	/**
	 * m_flms stays null, so both trees show only their root until setFilmstacks or addFilmstack is
	 * called.
	 */
	public MultiFilmstackLinkPanel() {
		super(true);				
		initComponents();
	}
	
	public MultiFilmstackLinkPanel(FilmStack[] flms) {
		super(true);
		// initComponents must run first, since refreshing reads the roots of both trees.
		initComponents();
		setFilmstacks(flms);		
		
	}
	
	public void setFilmstacks(FilmStack[] flms) {
		m_flms = flms;
		refreshTrees();
	}
	
	public void addFilmstack(FilmStack flm) {
		// ArrayUtils.add creates a one-element array when m_flms is null, so this also works on an
		// empty panel.
		m_flms = (FilmStack[]) ArrayUtils.add(m_flms, flm);
		refreshTrees();
	}
	
	public void updateFilmstack(int num, FilmStack flm) {
		// A number at or beyond the current length is ignored and the trees are left as they are.
		if ( (m_flms == null) || (num >= m_flms.length)) return;
		m_flms[num] = flm;
		refreshTrees();
	}
	public void removeFilmstack(FilmStack flm) {
		// removeElement drops only the first element equal to flm; the array is unchanged if none
		// matches.
		if (m_flms != null) m_flms = (FilmStack[]) ArrayUtils.removeElement(m_flms, flm);
		refreshTrees();
	}
	
	private void refreshTrees() {
		// rebuildTree treats 1 as the layer tree and any other value as the material tree.
		rebuildTree(0);
		rebuildTree(1);
	}

	/**
	 * builds both trees, their popup menus and the layout of the panel
	 */
	private void initComponents() {
		setBorder(Constants.getBorder(SwingConstants.TOP, "Multi-Filmstack Linked/Indepependent Materials & Layers"));
		// Created before the popup menus below, which are wired to this listener.
		menuSelectedAction = new MenuActionListener();
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weighty = 1.0f;
		gbc.weightx = 1.0f;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5,5,5,5);
		
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("All Filmstacks");
		DefaultTreeModel model = new DefaultTreeModel( top );
		m_layerTree = new JTree( model );
		m_layerTree.setEditable(false);
		// Discontiguous selection lets the user pick entries from several filmstacks at once,
		// which linking needs.
		m_layerTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		m_layerTree.setShowsRootHandles(true);		
		// Both constructors run this before any filmstacks are set, so it returns right after
		// finding the root; setFilmstacks fills the tree later.
		populateTree(1);		

				
		String[] labels = new String[] {"Link Layers", "Unlink Layer"};
		String[] tooltips = new String[] {"Link selected layers: first selected layer will be a linking node", "Remove link to the layer"};
		String[] commands = new String[] {"link_layers", "unlink_layers"};
		m_popLayer = Handler.instance().createPopupMenu(labels, tooltips, commands, menuSelectedAction, null);
		
		m_layerTree.addMouseListener(new MouseAdapter()
		{
			public final void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e) ) {
					// Fixed at 1 here, so every entry takes the layer-number branch and m_matNames
					// is not filled.
					int type = 1;
					boolean enableLink = true;
					// first check to make sure all items in selection are valid. So selection is OK
					TreePath[] selectedPaths = m_layerTree.getSelectionPaths();
					if ( (selectedPaths == null) || (selectedPaths.length == 0) ) return;
					// Clearing first means a rejected selection leaves no stale data from an
					// earlier right-click.
					m_flmNames = null;
					m_layerNum = null;
					m_matNames = null;
					for (int i=0; i<selectedPaths.length; i++) {
						int pathCount = selectedPaths[i].getPathCount();						
						// A path count of 3 or more skips the root and the filmstack nodes
						// themselves; the parent check below keeps only direct children of a
						// "Filmstack:" node, so nested link children are dropped.
						if (selectedPaths[i].getPathCount() > 2) { 							
							String parentName = (String) ((DefaultMutableTreeNode)selectedPaths[i].getPathComponent(pathCount-2)).getUserObject();
							if (parentName.indexOf("Filmstack:") == -1) continue;
							// The filmstack name is the text after the first colon, trimmed:
							// "Filmstack:Wafer A" yields "Wafer A".
							m_flmNames = (String[]) ArrayUtils.add(m_flmNames, parentName.substring(1+parentName.indexOf(':')).trim());
							String nodeStr = (String) ((DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent()).getUserObject();							
							// Node text is split at its first underscore; for a node "3_SiO2" this
							// gives "3" here and "SiO2" as the material name.
							String valStr = nodeStr.substring(0, nodeStr.indexOf('_'));
							if (type == 1) {
								m_layerNum = ArrayUtils.add(m_layerNum, (int) UtilsLeo.stringToDouble(valStr));							
							}
							else {
								if (UtilsLeo.isDoubleString(valStr)) {
									m_layerNum = ArrayUtils.add(m_layerNum, (int) UtilsLeo.stringToDouble(valStr));
								}
								else if (valStr.equalsIgnoreCase("Substrate")) m_layerNum = ArrayUtils.add(m_layerNum, 0);
								else m_layerNum = ArrayUtils.add(m_layerNum, Integer.MAX_VALUE);								
								m_matNames = (String[]) ArrayUtils.add(m_matNames, nodeStr.substring(1+nodeStr.indexOf('_')));
							}
						}
					}
					// check for duplicates
					boolean noDuplicates = true;
					// Any skipped path makes m_flmNames shorter than the selection, so a selection
					// with even one invalid entry is rejected as a whole, as is one with two
					// entries from the same filmstack.
					if ( (m_flmNames == null) || (selectedPaths.length != m_flmNames.length) ) noDuplicates = false;
					else noDuplicates = !UtilsLeo.hasDuplicate(m_flmNames);					
					if (!noDuplicates) {
						String msg[] = new String[] {"All selected Layers/Materials are invalid",
								"Selection should satisfy following requirements:",
								"1. Only Layers/Materials from different filmstacks can be linked",
								"2. Only 'original' Layers/Material  can be linked. ",
								"Note. Original Layer/Material located one level below 'Filmstack:' tag (in the tree structure)",
								"Please change the selection and try again"
						};
						// Some entries were valid, so the first message line changes from "All" to
						// "Some".
						if (m_flmNames != null) msg[0] = "Some of selected Layers/Materials are invalid";
						Handler.instance().popMessage(msg, "Invalid Layer/Material selection", "error");
						return;
					}
					
					Component[] men = type == 1 ? m_popLayer.getComponents() : m_popMaterial.getComponents();
					// Linking needs at least two entries; with only one, just unlinking is
					// enabled.
					if (m_flmNames.length == 1) enableLink = false;
					for (int i=0; i<men.length; i++) {
						if (!(men[i] instanceof JMenuItem)) continue;
						String str = ((JMenuItem)men[i]).getActionCommand();
						if (str.equals("link_layers") || str.equals("link_materials")) {
							((JMenuItem)men[i]).setEnabled(enableLink);
						}
						else if (str.equals("unlink_layers") || str.equals("unlink_material")) {
							((JMenuItem)men[i]).setEnabled(true);
						}
					}
					// The popup appears at the click point within the tree.
					if (type == 1) m_popLayer.show(m_layerTree, e.getX(), e.getY());
					else  m_popMaterial.show(m_materialTree, e.getX(), e.getY());
				}
			}
		});
		
		
		
		JScrollPane scroller;		
		
		scroller = Handler.instance().createScrolledComponent(250, 200, m_layerTree, "Layers Map");
		gbl.setConstraints(scroller, gbc);		
		add(scroller);
		
		top = new DefaultMutableTreeNode("Materials");
		model = new DefaultTreeModel(top);
		m_materialTree = new JTree(model);
		m_materialTree.setEditable(false);
		m_materialTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		m_materialTree.setShowsRootHandles(true);

		// Called only after m_materialTree exists, because populateTree reads its root.
		populateTree(0);
		
		labels = new String[] {"Link Materials", "Unlink Material"};
		tooltips = new String[] {"Link selected materials: first selected layer will be a linking node", "Remove link to the layer"};
		commands = new String[] {"link_materials", "unlink_material"};
		m_popMaterial = Handler.instance().createPopupMenu(labels, tooltips, commands, menuSelectedAction, null);
		m_materialTree.addMouseListener(new MouseAdapter()
		{
			public final void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					if (SwingUtilities.isRightMouseButton(e) ) {
						// Fixed at 0, so the material branch runs: each entry records a layer
						// number and the material name after the underscore.
						int type = 0;
						boolean enableLink = true;
						
						// first check to make sure all items in selection are valid. So selection is OK
						TreePath[] selectedPaths = m_materialTree.getSelectionPaths();
						if ( (selectedPaths == null) || (selectedPaths.length == 0) ) return;
						m_flmNames = null;
						m_layerNum = null;
						m_matNames= null;
						for (int i=0; i<selectedPaths.length; i++) {
							int pathCount = selectedPaths[i].getPathCount();							
							if (selectedPaths[i].getPathCount() > 2) { 								
								String parentName = (String) ((DefaultMutableTreeNode)selectedPaths[i].getPathComponent(pathCount-2)).getUserObject();
								if (parentName.indexOf("Filmstack:") == -1) continue;
								m_flmNames = (String[]) ArrayUtils.add(m_flmNames, parentName.substring(1+parentName.indexOf(':')).trim());
								String nodeStr = (String) ((DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent()).getUserObject();								
								String valStr = nodeStr.substring(0, nodeStr.indexOf('_'));								
								if (type == 1) {
									m_layerNum = ArrayUtils.add(m_layerNum, (int) UtilsLeo.stringToDouble(valStr));
								}
								else {
									// A numeric prefix is a layer number; "Substrate" maps to 0
									// and anything else to Integer.MAX_VALUE, the value later
									// passed to getMaterialByName and changeMaterial.
									if (UtilsLeo.isDoubleString(valStr)) {
										m_layerNum = ArrayUtils.add(m_layerNum, (int) UtilsLeo.stringToDouble(valStr));										
									}
									else if (valStr.equalsIgnoreCase("Substrate")) m_layerNum = ArrayUtils.add(m_layerNum, 0);
									else m_layerNum = ArrayUtils.add(m_layerNum, Integer.MAX_VALUE);
									m_matNames = (String[]) ArrayUtils.add(m_matNames, nodeStr.substring(1+nodeStr.indexOf('_')));
								}
							}
						}
						// check for duplicates
						boolean noDuplicates = true;
						// Same rule as the layer tree: every selected path must be a node directly
						// under a filmstack, and no two may share a filmstack.
						if ( (m_flmNames == null) || (selectedPaths.length != m_flmNames.length) ) noDuplicates = false;
						else noDuplicates = !UtilsLeo.hasDuplicate(m_flmNames);

					
						if (!noDuplicates) {
							String msg[] = new String[] {"All selected Layers/Materials are invalid",
									"Selection should satisfy following requirements:",
									"1. Only Layers/Materials from different filmstacks can be linked",
									"2. Only 'original' Layers/Material  can be linked. ",
									"Note. Original Layer/Material located one level below 'Filmstack:' tag (in the tree structure)",
									"Please change the selection and try again"
							};
							if (m_flmNames != null) msg[0] = "Some of selected Layers/Materials are invalid";
							Handler.instance().popMessage(msg, "Invalid Layer/Material selection", "error");
							return;
						}
						
						Component[] men = type == 1 ? m_popLayer.getComponents() : m_popMaterial.getComponents();
						if (m_flmNames.length == 1 ) enableLink = false;
						for (int i=0; i<men.length; i++) {
							if (!(men[i] instanceof JMenuItem)) continue;
							String str = ((JMenuItem)men[i]).getActionCommand();
							if (str.equals("link_layers") || str.equals("link_materials")) {
								((JMenuItem)men[i]).setEnabled(enableLink);
							}
							else if (str.equals("unlink_layers") || str.equals("unlink_material")) {
								((JMenuItem)men[i]).setEnabled(true);
							}
						}
						if (type == 1) m_popLayer.show(m_layerTree, e.getX(), e.getY());
						else  m_popMaterial.show(m_materialTree, e.getX(), e.getY());
					}					
				}
			}
		});
		
		scroller = Handler.instance().createScrolledComponent(250, 200, m_materialTree, "Materials Map");
		// Second column, beside the layer tree; the other constraints are reused unchanged.
		gbc.gridx = 1;
		gbl.setConstraints(scroller, gbc);		
		add(scroller);
					
	}
	MenuActionListener menuSelectedAction;
	/**
	 * 
	 * populate trees with new nodes, according to m_flms filmstacks 
	 * 
	 * @param treeType 1 for the layer tree, any other value for the material tree
	 */
	private void populateTree(int treeType) {
		DefaultMutableTreeNode parent = null;
		if (treeType == 1) {
			// Nodes are appended under the existing root, so callers clear it first, as
			// rebuildTree does, to avoid duplicates.
			parent = (DefaultMutableTreeNode) m_layerTree.getModel().getRoot();
		}
		else {
			parent = (DefaultMutableTreeNode) m_materialTree.getModel().getRoot();			
		}
		
		if (m_flms == null) return;
		
		String[] nodesName = null;
		
		List[] nods = null;
		if (treeType == 1) {
			nods = LinkHelper.getLinkedLayersNames(m_flms);
		}
		else {
			nods = LinkHelper.getLinkedMaterialsNames(m_flms);
		}
		// nods[i] belongs to m_flms[i]; a filmstack whose list is empty gets no node at all.
		if ( (nods == null) || (nods.length == 0) ) return;
		
		DefaultMutableTreeNode filmstack, node, linkNode;				
		for (int i=0; i<nods.length; i++) {
			int cnt = nods[i].size();
			if (cnt == 0) continue;
			filmstack = new DefaultMutableTreeNode("Filmstack:" + m_flms[i].getName());
			parent.add(filmstack);
			for (int j=0; j<cnt; j++) {
				nodesName = (String[]) nods[i].get(j);	
				// A one-name entry becomes a plain node; a longer array puts its first name as the
				// node and the remaining names as that node's children. This is why the
				// right-click check skips anything two levels below a filmstack.
				if (nodesName.length == 1) {
					filmstack.add(new DefaultMutableTreeNode(nodesName[0]));
					continue;
				}
				node = new DefaultMutableTreeNode(nodesName[0]);
				filmstack.add(node); 
				for (int k=1; k<nodesName.length; k++) { 
					linkNode = new DefaultMutableTreeNode(nodesName[k]);
					node.add(linkNode);
				}							
			}
		}
	}	

	/**
	 * reset trees to an original state
	 *
	 */
	public void resetAll() {		
		// Nodes are removed in place, and updateUI then makes the trees redraw, since the model is
		// not told of the removal.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_layerTree.getModel().getRoot();
		root.removeAllChildren();
		root = (DefaultMutableTreeNode) m_materialTree.getModel().getRoot();		
		root.removeAllChildren();
		m_layerTree.updateUI();
		m_materialTree.updateUI();
		// The last selection is forgotten as well, so a menu command after a reset finds no arrays
		// to read.
		m_flms = null;
		m_flmNames = null;
		m_layerNum = null;
		m_matNames= null;
	}
	
	/**
	 * clears and repopulates the layer tree (treeType 1) or the material tree (any other value)
	 */
	private void rebuildTree(int treeType) {
		DefaultMutableTreeNode root = null;
		if (treeType == 1) {
			root = (DefaultMutableTreeNode) m_layerTree.getModel().getRoot();
		}
		else root = (DefaultMutableTreeNode) m_materialTree.getModel().getRoot();
		// Rebuilding from scratch keeps the tree in step with the filmstacks after links change.
		root.removeAllChildren();
		populateTree(treeType);
		if (treeType == 1) {
			// Redraws the tree after its nodes were changed directly.
			m_layerTree.updateUI();
		}
		else m_materialTree.updateUI();				
	}
	
	
	/**
	 * 
	 * try to un-link the selected materials: each of them is replaced by its clone, so links are removed
	 * 
	 * @return result of the last material change, false if cloning failed
	 */
	private boolean unlinkMaterial() {
		boolean res = false;
		Material mat; 
		int filmstackNod;
		// Every filmstack whose name matches is handled, not just the first.
		for (int i=0; i<m_flmNames.length; i++) {
			for (filmstackNod = 0; filmstackNod<m_flms.length; filmstackNod++) {
				if (!m_flms[filmstackNod].getName().equals(m_flmNames[i])) continue;
				// The layer number is used as stored here, while the layer actions subtract one.
				mat = m_flms[filmstackNod].getMaterialByName(m_layerNum[i], m_matNames[i]);
				if (mat == null) continue;
				try {
					// res is overwritten on each change, so the return value reflects only the
					// last change attempted.
					res = m_flms[filmstackNod].changeMaterial(m_layerNum[i], m_matNames[i], (Material) mat.clone());					
				}
				catch (CloneNotSupportedException e) {
					res = false;
				}
			}
		}
		return res;
	}
	
	/**
	 * panel to test layer and material links interface
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// initialize look and Feel for JRE
		Handler.instance().setLookFeel();
		// Shows the panel with no filmstacks, so both trees hold only their roots.
		JDialog dlg = new JDialog(UtilsLeo.getFrame());
		Container cont = dlg.getContentPane();
		cont.setLayout( new BorderLayout() );
		cont.add(new MultiFilmstackLinkPanel());		
		dlg.pack();
		UtilsLeo.centerDialog(dlg);
		dlg.setVisible( true );
	}

	/**
	 * menu action listener for both material and layer trees
	 *
	 */
	final class MenuActionListener implements ActionListener {
		private MultiFilmstackLinkPanel panel;
		/**
		 * Keeps the enclosing panel so the selection arrays and filmstacks are read from it.
		 */
		MenuActionListener() {
			panel = MultiFilmstackLinkPanel.this;
		}
		public final void actionPerformed( ActionEvent ae ) {
			String cmd = ae.getActionCommand();
			
			if (cmd.equals("link_layers")) {
				// do linking as described in the "tree"
				Layer layer, template=null;
				String templateFlm = "";
				int templateNod = -1;
				// For each selected entry, finds the filmstacks with that name; the first layer
				// found becomes the template that all later ones are set to.
				for (int i = 0; i<panel.m_flmNames.length; i++) {					
					for (int j=0; j<panel.m_flms.length; j++) {						
						if (!panel.m_flms[j].getName().equals(panel.m_flmNames[i])) continue;
						// Tree layer numbers start at 1 and getLayer is zero-based, so a node
						// "2_..." reads getLayer(1).
						layer = panel.m_flms[j].getLayer(panel.m_layerNum[i]-1);
						if (template == null) {
							template = layer;
							templateFlm = panel.m_flmNames[i];
							templateNod = panel.m_layerNum[i];
						}
						else {
							if (!layer.equals(template)) {
								String[] msg = new String[] {"It appears that the layers you are trying to link have some differences: ", 
										"Layer " + String.valueOf(templateNod) + " in filmstack: " + templateFlm,
										"Layer " + String.valueOf(panel.m_layerNum[i]) + " in filmstack: " + panel.m_flmNames[i],
										"After linking, the layer In filmstack: " + panel.m_flmNames[i] + " will change",
										"Do you want to proceed anyway?"};
								String[] buttons = new String[] {"Proceed with Linking", "Cancel"};
								int n = Handler.instance().popOptionDialog(msg, "Different characteristics of layers", "warning", buttons, buttons[0]);
								// Button index 1 is "Cancel": that filmstack is skipped and the
								// loop goes on with the rest.
								if (n == 1) continue;								
							}
							// The template object itself is passed, so every linked filmstack is
							// given the same Layer instance.
							panel.m_flms[j].changeLayer(panel.m_layerNum[i]-1, template);															
						}
					}
				} // for
				// Both trees are rebuilt so they show the new links.
				panel.rebuildTree(1);
				panel.rebuildTree(0);
			}
			else if (cmd.equals("unlink_layers")) {
				// do action as described in the "tree"
				Layer layer;
				for (int i = 0; i<panel.m_flmNames.length; i++) {					
					for (int j=0; j<panel.m_flms.length; j++) {						
						if (panel.m_flms[j].getName().equals(panel.m_flmNames[i])) {
							layer = panel.m_flms[j].getLayer(panel.m_layerNum[i]-1);
							try {
								// A clone replaces the layer; if cloning fails, the layer is left
								// as it is.
								panel.m_flms[j].changeLayer(panel.m_layerNum[i]-1, (Layer)layer.clone());
							}
							catch (CloneNotSupportedException e) {}
						}
					} // for
				}
				panel.rebuildTree(1);
				panel.rebuildTree(0);
			}
			// Material lookups use the stored layer number as it is, unlike the layer actions
			// above.
			if (cmd.equals("link_materials")) {
				Material material, template = null;
				for (int i = 0; i<panel.m_flmNames.length; i++) {					
					for (int j=0; j<panel.m_flms.length; j++) {						
						if (!panel.m_flms[j].getName().equals(panel.m_flmNames[i])) continue;						
						material = panel.m_flms[j].getMaterialByName(panel.m_layerNum[i], panel.m_matNames[i]);
						// If the first lookup returns null, the template stays null and the next
						// material found becomes the template instead.
						if (template == null) template = material;
						else {
							if ( (material == null) || !material.equals(template)) {
								// A missing material in a later filmstack is skipped without
								// asking the user.
								if (material == null) continue;
								String[] msg = new String[] {"It appears that the Materials you are trying to link have some differences: ", 
										"After linking, the Material In filmstack: " + panel.m_flmNames[i] + " will be changed",
										"Do you want to proceed anyway?"};
								String[] buttons = new String[] {"Proceed with Linking", "Cancel"};
								int n = Handler.instance().popOptionDialog(msg, "Different characteristics of materials", "warning", buttons, buttons[0]);
								if (n == 1) continue;								
							}
							// Same shared-template replacement as for layers, keyed by layer
							// number and material name.
							panel.m_flms[j].changeMaterial(panel.m_layerNum[i], panel.m_matNames[i], template);	
						}
					}
				} // for				
				panel.rebuildTree(1);
				panel.rebuildTree(0);				
			}
			else if (cmd.equals("unlink_material")) {
				// Its result is not used; both trees are rebuilt either way.
				panel.unlinkMaterial();
				panel.rebuildTree(1);
				panel.rebuildTree(0);
			}
		}
	}

	
}
