/*
 * Shows a filmstack's layers and materials as two trees, each grouping linked entries as children
 * under a master node and listing unlinked entries directly under the root. A right-click on a
 * tree node stores the chosen layer (with its index) or material in shared fields and shows a
 * popup whose items are enabled from that item's linked and master flags. The chosen menu item
 * reaches PopupActionListener, which changes the links through LinkHelper or the Layer and
 * Material link methods and then rebuilds the affected trees. Layer labels carry the one-based
 * layer number before an underscore, and the right-click handler parses it back to an index.
 * Material lookup relies on matNamesList and matList being index-aligned, and both are rebuilt on
 * every material tree build.
 */
package lordano.ui.dialog;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.LinkHelper;
import lordano.core.Ellipsometry.Material;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/*
 * Shows the linked and independent layers and materials of a filmstack as two trees,
 with right mouse button context menus to link and unlink them
 */
public class FilmstackLinksPanel extends JPanel
{
    /**
     * Records failures to refresh the trees, clone layers or link layers; such failures are logged
     * rather than thrown to the caller.
     */
    private static Category logger = Category.getInstance(FilmstackLinksPanel.class.getName());
    
    /**
     * Filmstack whose layers are read and replaced by the link actions; setFilmstack swaps in
     * another stack.
     */
    FilmStack m_flm;

    /**
     * Built once in the constructor; its items are enabled or disabled again on every right-click,
     * before it is shown.
     */
    JPopupMenu m_popLayer;
    JPopupMenu m_popMaterial;
    JTree m_layerTree;
    JTree m_materialTree;
    /**
     * Parallel to matNamesList: the name at position i belongs to the material at position i, so a
     * name found in the tree gives the material at the same index.
     */
    List matList; //Material list
    /**
     * Rebuilt together with matList by buildMaterialNodes, which keeps the two lists aligned after
     * every refresh.
     */
    List matNamesList; //Materials names list
    /**
     * One listener serves both popups and tells the actions apart by their action command strings.
     */
    PopupActionListener menuSelectedAction;
    
    /**
     * Set by the layer right-click handler and read by the layer menu actions, so an action always
     * works on the layer that was last right-clicked.
     */
    Layer m_currentLayer;
    /**
     * Zero-based position of m_currentLayer in the filmstack, or -1 until a layer has been
     * right-clicked; link_layer_to_node does nothing useful while it is -1.
     */
    private int m_currentIndex;
    /**
     * Set only when the material popup is about to be shown; null until then, which the unlink
     * actions check.
     */
    Material m_currentMaterial;
    
    /*
     * Constructor with the filmstack to show
     */
    public FilmstackLinksPanel(FilmStack flm)
    {
	m_flm = flm;
	// -1 marks that no layer has been chosen yet.
	m_currentIndex = -1;
	
	// One row with two columns: the layer tree on the left, the material tree on the right.
	this.setLayout(new GridLayout(1,2,10,5));
	this.setBorder(Constants.getBorder(1,"Linked/Indepependent Materials & Layers"));
	
	menuSelectedAction = new PopupActionListener();
	
	// The root is only a label; the right-click handler compares against it by identity and
	// ignores it.
	DefaultMutableTreeNode layerRoot = new DefaultMutableTreeNode("Filmstack");
	DefaultTreeModel layerModel = new DefaultTreeModel(layerRoot);
	m_layerTree = new JTree(layerModel);
	m_layerTree.setEditable(false);
	m_layerTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	m_layerTree.setShowsRootHandles(true);
	// Must run after m_layerTree is assigned, because buildLayerNodes reads the root from this
	// tree's model.
	buildLayerNodes();

	// Labels, action commands and tooltips are matched by position; the action strings are the
	// ones compared in the enabling loop and in PopupActionListener.
	String[] layerMenuLabels = {"Link Layer","Make Link Node","Unlink Layer","Unlink Node","Link To Node"};
	String[] layerMenuActions = {"link_layer","link_all_layers","unlink_layer","unlink_all_layers","link_layer_to_node"};
	String[] layerToolTips = {"Link layer to existing node","Create a node and link ALL matching layers",
				  "Remove link to the layer","Unlink ALL layers in the node","Link Selected layer to existing node"};
	m_popLayer = Handler.instance().createPopupMenu(layerMenuLabels,layerToolTips,layerMenuActions,menuSelectedAction,null);
	
	MouseListener layerMenuListener = new MouseAdapter() {
	    public final void mousePressed(MouseEvent me) {

		// if right mouse button clicked (or me.isPopupTrigger())
		if (SwingUtilities.isRightMouseButton(me)) 
		{
		    // Uses the node currently selected in the tree; the mouse coordinates serve only to
		    // place the popup.
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_layerTree.getLastSelectedPathComponent();
		    if(node != null && node != layerRoot)
		    {
			 String name = (String)node.getUserObject();
			
			 // Example: label "3_Layer(Master)" gives "3", parsed to 3.0, so layerNum is 3 and the
			 // zero-based index is 2. Every label built by buildLayerNodes contains the underscore
			 // this depends on.
			 int layerNum = (int)UtilsLeo.stringToDouble(name.substring(0,name.indexOf('_')));
			 m_currentIndex = layerNum-1;
			 m_currentLayer = m_flm.getLayer(m_currentIndex);
			
			 Layer layer = m_currentLayer;
			 
			 //Enable/Disable Menu items (accordingly)
			 Component[] comps = m_popLayer.getComponents();
			 // Enabling rules: both link items only for an unlinked layer, Unlink Layer for a
			 // linked non-master, Unlink Node for a linked master, and Link To Node for a layer
			 // that is neither linked nor master. For example, a master shows only Unlink Node
			 // enabled.
			 for(int kk=0;kk<comps.length;kk++)
			 {
			     if(comps[kk] instanceof JMenuItem)
			     {
				 String actionName = ((JMenuItem)comps[kk]).getActionCommand();
				 if(actionName.equals("link_layer")) ((JMenuItem)comps[kk]).setEnabled(!layer.isLinked());
				 else if(actionName.equals("link_all_layers")) ((JMenuItem)comps[kk]).setEnabled(!layer.isLinked());
				 else if(actionName.equals("unlink_layer")) ((JMenuItem)comps[kk]).setEnabled((layer.isLinked())&&(!layer.isMaster()));
				 else if(actionName.equals("unlink_all_layers")) ((JMenuItem)comps[kk]).setEnabled((layer.isLinked())&&(layer.isMaster()));
				 else if(actionName.equals("link_layer_to_node"))((JMenuItem)comps[kk]).setEnabled((!layer.isLinked())&&(!layer.isMaster()));
			     }
			 }
			 
			 // Coordinates are relative to the tree, where the press happened.
			 m_popLayer.show( m_layerTree, me.getX(), me.getY() );
		    }
		}
	    }
	};
	m_layerTree.addMouseListener(layerMenuListener);
	
	DefaultMutableTreeNode matRoot = new  DefaultMutableTreeNode("Materials");
	DefaultTreeModel matModel = new DefaultTreeModel(matRoot);
	m_materialTree = new JTree(matModel);
	m_materialTree.setEditable(false);
	m_materialTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	m_materialTree.setShowsRootHandles(true);
	// Also fills matList and matNamesList, which the material right-click handler below depends
	// on.
	buildMaterialNodes();
	
	String[] matMenuLabels = {"Link Material","Make Link Node","Unlink Material","Unlink Node"};
	String[] matMenuActions = {"link_material","link_all_materials","unlink_material","unlink_all_materials"};
	String[] matToolTips = {"Link material to existing node","Create a node and link ALL matching materials",
				  "Remove link to this material","Unlink ALL materials in the node"};
	m_popMaterial = Handler.instance().createPopupMenu(matMenuLabels,matToolTips,matMenuActions,menuSelectedAction,null);
	
	MouseListener matMenuListener = new MouseAdapter() {
	    public final void mousePressed(MouseEvent me) {

		// if right mouse button clicked (or me.isPopupTrigger())
		if (SwingUtilities.isRightMouseButton(me)) 
		{
		         DefaultMutableTreeNode node =
		             (DefaultMutableTreeNode) m_materialTree.getLastSelectedPathComponent();
			 if (node != null && node != matRoot)
			 {
			     boolean flag = true;
			     String name = (String)node.getUserObject();
			     // An index of -1 means the label matches no known name, and no menu is shown.
			     int index = UtilsLeo.matchString(matNamesList,name);

			     if(index!=-1)
			     {  
				 String matName = (String)matNamesList.get(index);
				 // A name whose text before the underscore is an integer is treated as tied to
				 // that layer number; the check only applies when the material is linked.
				 if(UtilsLeo.isIntegerString(matName.substring(0,matName.indexOf('_')))&&((Material)matList.get(index)).isLinked())
				 {
				     int layerNum = (int)UtilsLeo.stringToDouble(matName.substring(0,matName.indexOf('_')));
				     // If that layer is linked as well, a warning is shown and the popup is
				     // suppressed, so material links cannot be changed while the owning layer is
				     // linked.
				     if(m_flm.getLayer(layerNum -1).isLinked())
				     {
					 String[] message = new String[5];
					 message[0] = new String("Selected linked material: "+matName);
					 message[1] = new String("Belong to the Layer# "+String.valueOf(layerNum));
					 message[2] = new String("That is also linked. Please unlink the layer first");
					 message[3] = new String("To prevent inconsistent state of the filmstack");
					 message[4] = new String("Material will be unlink automatically");
					 
					 Handler.instance().popMessage(message,"Material-Layer dependence","warning");
					 flag =false;
				     }
				 }
				 if(flag)
				 {
				     // Stored only on this path, so a suppressed popup leaves the previous
				     // material selected.
				     m_currentMaterial = (Material)matList.get(index);
				     
				     Material mat = m_currentMaterial;
				     Component[] comps = m_popMaterial.getComponents();
				     for(int kk=0;kk<comps.length;kk++)
				     {
					 if(comps[kk] instanceof JMenuItem)
					 {
					     String actionName = ((JMenuItem)comps[kk]).getActionCommand();
					     if(actionName.equals("link_material")) ((JMenuItem)comps[kk]).setEnabled(!mat.isLinked());
					     else if(actionName.equals("link_all_materials")) ((JMenuItem)comps[kk]).setEnabled(!mat.isLinked());
					     else if(actionName.equals("unlink_material")) ((JMenuItem)comps[kk]).setEnabled((mat.isLinked())&&(!mat.isMaster()));
					     else if(actionName.equals("unlink_all_materials")) ((JMenuItem)comps[kk]).setEnabled((mat.isLinked())&&(mat.isMaster()));
					 }
				     }
				     m_popMaterial.show( m_materialTree, me.getX(), me.getY() );
				 }
			     }
			 }
		}
	    }
	};
	m_materialTree.addMouseListener(matMenuListener);
	
	 
	// Create a scrolled component, set its size and give it a title
	add(Handler.instance().createScrolledComponent(150,200,m_layerTree,"Layers Map"));
	 
	add(Handler.instance().createScrolledComponent(150,200,m_materialTree,"Materials Map"));
    }
    
    public void setFilmstack(FilmStack stack)
    {
	// A null stack is ignored and the panel keeps showing the previous one.
	if(stack!=null)
	{
	   m_flm = stack;
	 
	   // Both trees are rebuilt, because layer labels and material names are both derived from the
	   // stack.
	   refreshLayerTree();
	   refreshMaterialTree();
	}
    }
  
    /**
     * Clears the layer tree, rebuilds it from m_flm, and reloads the model; any exception is
     * logged and the tree may be left partly built.
     */
    private void refreshLayerTree()
    {
	try
	{
	    DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.m_layerTree.getModel().getRoot();
	    root.removeAllChildren();
	    buildLayerNodes();
	    DefaultTreeModel model = (DefaultTreeModel) m_layerTree.getModel();
	    // Rebuilding the nodes does not notify the JTree; reload fires the structure change so the
	    // view shows the new children.
	    model.reload(root);
            repaint();
	}
	catch(Exception e)
	{
	    logger.error("Problem updating links panel tree",e);
	}
    }
    
    /**
     * Appends nodes to the current root without clearing it, so callers other than the constructor
     * clear the root first. With zero layers only the root remains.
     */
    private void buildLayerNodes()
    {
	 DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.m_layerTree.getModel().getRoot();
	  
	 if(m_flm.getNumLayers()>0)
	 {
	     if(m_flm.isLinked())
	     {
		 // Linked stack example: master index 0 with linked index 2 gives node "1_Layer(Master)"
		 // with child "3_Layer(Linked)"; unlinked layers are then added at root level after all
		 // master nodes.
		 int[] masterIndex = LinkHelper.getLayerMasterIndex(m_flm);
		 //create master nodes with their children
		 if (masterIndex!=null)
		 {
		     for(int j=0;j<masterIndex.length;j++)
		     {
			 DefaultMutableTreeNode parent = new DefaultMutableTreeNode(String.valueOf((masterIndex[j]+1)+"_Layer(Master)"));
			 root.add(parent);
			 
			 int[] slaveIndex = LinkHelper.getLinkedLayersIndex(m_flm,masterIndex[j]);
			 if (slaveIndex!=null)
			 {
			     for(int j1=0;j1<slaveIndex.length;j1++)
			     {
				int val = slaveIndex[j1];
				DefaultMutableTreeNode slave = new DefaultMutableTreeNode(String.valueOf((val+1)+"_Layer(Linked)"));
				parent.add(slave);
			     }
			 }
		     }
		 }
		 int[] indepIndex = LinkHelper.getUnlinkedLayersIndex(m_flm);
		 
		 if (indepIndex!=null)
		 {
		      for(int l=0;l<indepIndex.length;l++)
		      {
			 
			  DefaultMutableTreeNode unlinked = new DefaultMutableTreeNode(String.valueOf((indepIndex[l]+1)+"_Layer(Unlinked)"));
			  root.add(unlinked);
  
		      }
		 }
	     }
	     else
	     {
		//All layers unlinked
		int numLayers = m_flm.getNumLayers();
		// When the stack reports no links, every layer is listed as unlinked without asking
		// LinkHelper.
		for(int i=0;i<numLayers;i++)
		{
		  DefaultMutableTreeNode parent = new DefaultMutableTreeNode(String.valueOf((i+1)+"_Layer(Unlinked)"));
		  root.add(parent);
		}
	     }
	 }
    }
    
    /*
     * Propagates a change of a linked layer to the other layers of its node
     and relinks the node
     */
    public void updateChangedLayerLinks(int layerIndex)
    {
	//Check if it is linked first
	
	Layer currentLayer = m_flm.getLayer(layerIndex);
	
	// An unlinked layer returns without any change; only a linked layer's node is updated.
	if(currentLayer.isLinked())
	{ 
	    //1.find and locate the master
	    
	    int masterIndex = -1;
	  
	    //Get the master first
	    if(!currentLayer.isMaster())
	    {
		 // A slave's master is found by partial match, since after the edit the layer may no
		 // longer fully match its master.
		 masterIndex = LinkHelper.findMasterLinkLayerPartialMatchIndex(m_flm,currentLayer);
	    }
	    else masterIndex = layerIndex;
	     
	    //Find if it is still linked to slaves (at least partially)
	    int[] linkIndices = LinkHelper.getPartiallyConsistentLayers(m_flm,masterIndex);
	    
	    // With no partially consistent layers left for the master, nothing is propagated and the
	    // trees are not refreshed.
	    if(linkIndices!=null&&linkIndices.length>0)
	    {
		try
		{
		    //Propagate the changed layer to the other layers of the node
		    for(int jj=0;jj<linkIndices.length;jj++)
		    {
			//Skip the changed layer itself
			if(layerIndex==linkIndices[jj]) continue;
			else
		        {
			    // Each position receives its own clone, so no two positions hold the same Layer
			    // object.
			    Layer copy = (Layer)currentLayer.clone();
			    m_flm.changeLayer(linkIndices[jj],copy);
		        }
		    }
		    //Update the master too
		    if(layerIndex!=masterIndex)
		    {
			// When a slave was edited, the master position is overwritten too, so the whole node
			// carries the edited content.
			Layer copy = (Layer)currentLayer.clone();
			m_flm.changeLayer(masterIndex,copy);
		    }
		    
		    //Rearrange the node
		    currentLayer.setLinked(false);
		    // Regroups every layer matching the layer now at masterIndex, which after the copies
		    // includes the edited one.
		    LinkHelper.linkAllLayers(m_flm,m_flm.getLayer(masterIndex));
		    
		    //Refresh trees
		    refreshLayerTree();
		    // The material tree is rebuilt as well, because material names and links follow the
		    // layers.
		    refreshMaterialTree();
		  
		}
		catch(CloneNotSupportedException e)
		{
		    logger.error("Cannot clone layer",e);
		}
		return;
	    }
	}
	
    }
    
    /**
     * Same clear and rebuild as refreshLayerTree, but the view is refreshed with updateUI rather
     * than a model reload.
     */
    private void refreshMaterialTree()
    {
	DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.m_materialTree.getModel().getRoot();
	try
	{
	    if(root!=null)
	    {
		 if(root.getChildCount()>0) root.removeAllChildren();
	    }
	    buildMaterialNodes();
	    this.m_materialTree.updateUI();
	}catch(Exception e)
	{
	    logger.error("Problem removing the tree nodes",e);
	}
    }
    
   private void buildMaterialNodes()
    {
	// Recomputes both material lists from m_flm before building, so the right-click lookup always
	// uses the lists behind the tree currently shown.
	DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.m_materialTree.getModel().getRoot();
	
	//Get all material names and materials of the filmstack
	matNamesList  = LinkHelper.getAllMaterialNames(m_flm);
	matList = LinkHelper.getAllMaterials(m_flm);

	//create the tree
	if(LinkHelper.hasLinkedMaterials(matList))
	{
	    // Each master becomes a parent node named from matNamesList, with the materials linked to
	    // it as children.
	    int[] indices = LinkHelper.getMasterLinkMaterialsIndex(matList);
	    //create master nodes with their children
	    if (indices!=null)
	    {
		for(int j=0;j<indices.length;j++)
		{
		    int[] matIndices = LinkHelper.getLinkedMaterialsIndex(matList,indices[j]);
		    String name = (String)matNamesList.get(indices[j]);
		    DefaultMutableTreeNode parent = new DefaultMutableTreeNode(name);
		    root.add(parent);
			 
		    if (matIndices!=null)
		    {
			for(int j1=0;j1<matIndices.length;j1++)
			{
			    name =  (String)matNamesList.get(matIndices[j1]);
			    DefaultMutableTreeNode slave = new DefaultMutableTreeNode(name);
			    parent.add(slave);
			}
		    }
		}
	    }
	}
	// Unlinked materials are added after the master nodes whether or not any links exist.
	int[] indices = LinkHelper.getUnlinkedMaterialsIndex(matList);
	if(indices!=null)
	{
	    for(int l=0;l<indices.length;l++)
	    {
			
			  
		String indepName = (String)matNamesList.get(indices[l]);
		DefaultMutableTreeNode unlinked = new DefaultMutableTreeNode(indepName);
		root.add(unlinked);
	    }
	}
    }
   
   /**
    * Standalone check: loads a stored filmstack by type and name and shows the panel in a modal
    * dialog.
    */
   public static void main(String[] args)
   {
       Handler.instance().configureLog();
       Handler.instance().setLookFeel();
       
       
       FilmStack fs = (FilmStack)DbManager.instance().getItem("Filmstack","aSiONO");
       FilmstackLinksPanel panel = new FilmstackLinksPanel(fs);
       JDialog dlg = new JDialog(UtilsLeo.getFrame(),true);
       dlg.getContentPane().add(panel);
       dlg.pack();
       UtilsLeo.centerDialog(dlg);
       // Modal, so this call blocks until the dialog is closed.
       dlg.setVisible(true);
       
   }
  
   //When linking with a node
    private void linkLayer()
    {
	//Check if there is a node to link to
	Layer masterLayer = LinkHelper.findMasterLinkLayerMatch(m_flm,m_currentLayer);
	// If an existing node's master matches the current layer, the layer joins it and the method
	// returns. A LordaNoException shows a warning and also returns, without creating a new node.
	// Only when no master is found is a new node made.
	if(masterLayer!=null)
	{   
	    try
	    {
                   m_currentLayer.linkLayers(masterLayer);
		   //Nodes will be updated
		   refreshLayerTree();
		   refreshMaterialTree();
		   return;
	    }
	    catch(LordaNoException te)
	    {
		logger.error("Problem linking layers");
		Handler.instance().popMessage(te.getMessageDescription(),"Layer Link Problem","warning");
		return;
	    }
	}
		  
	//Then there were no links Create a node and link all matched layers
	linkAllMatchingLayers();
    } 

    /**
     * Creates a node from m_currentLayer and links every matching layer; the trees are rebuilt
     * only when LinkHelper reports true.
     */
    private void linkAllMatchingLayers()
    {
	 try
	 {
	     boolean b = LinkHelper.linkAllLayers(m_flm,m_currentLayer);
	     //Update the tree
	     if(b)
	     { 
		 refreshLayerTree();
		 refreshMaterialTree();
	     }
	 }
	 catch(LordaNoException e)
	 {
	    logger.error("Problem linking layers");
	    Handler.instance().popMessage(e.getMessageDescription(),"Layer Link Problem","warning");
	    return;
	 }
    }
    
    private void linkAllMatchingMaterials()
    {
	// The material counterpart of linkAllMatchingLayers; both trees are rebuilt only when a link
	// was made.
	boolean b = LinkHelper.linkAllMatchedMaterials(matList,m_currentMaterial);
	//Update the materials and layers trees
	if(b)
	{   refreshMaterialTree();
	    refreshLayerTree();
	}
    }
   
   /**
    * The material commands and the layer commands are checked in two separate if chains; since all
    * command strings differ, at most one branch runs per event.
    */
   final class PopupActionListener implements ActionListener
    {
       
	public final void actionPerformed(ActionEvent e) 
	{ 
	    Object source = e.getSource();
	     
	    // Both popups are made of JMenuItem entries, which are AbstractButtons carrying the action
	    // command.
	    String actionName = ((AbstractButton)source).getActionCommand();
	  
	    //Process material popups first where layer/material names might change 
	    if(actionName.equals("link_material"))
	    {
		//Check if there is a node to link to
		Material masterMat = LinkHelper.findMasterLinkMaterialMatch(matList,m_currentMaterial);
		// Joins an existing master when one matches, otherwise creates a node; a linking exception
		// only shows a warning and makes no node.
		if(masterMat!=null)
		{   
		     
		      try
		      {
			  m_currentMaterial.linkMaterials(masterMat);
			  //Nodes will be updated
			  refreshMaterialTree();
			  refreshLayerTree();
		      }
		      catch(LordaNoException te)
		      {
			   logger.error("Problem linking material");
			   Handler.instance().popMessage(te.getMessageDescription(),"Material Link Problem","warning");
		      }
		  }
		  else linkAllMatchingMaterials();
	    }
	    else if(actionName.equals("link_all_materials"))
	    {
		linkAllMatchingMaterials();
	    }
	    else if(actionName.equals("unlink_material"))
	    {
		// The null check covers a material action fired before any material was right-clicked.
		if(m_currentMaterial!=null&&m_currentMaterial.isLinked())
		{
		    // Only the material tree is rebuilt on this path.
		    m_currentMaterial.unlinkMaterial();
		    refreshMaterialTree();
		}
	    }
	    else if(actionName.equals("unlink_all_materials"))
	    {
		if(m_currentMaterial!=null&&m_currentMaterial.isLinked()&&m_currentMaterial.isMaster())
		{
		    //Unlink all materials per this master..Nodes will be updated
		    LinkHelper.unlinkMatchMaterials(matList,m_currentMaterial);
		    refreshMaterialTree();
		}
	    }
	    
	    //Layer popups
	    if(actionName.equals("link_layer"))
	    {
		  // Works on m_currentLayer as set by the last layer right-click.
		  linkLayer();
		  return;
	    }
	    else if(actionName.equals("link_all_layers"))
	    {
		linkAllMatchingLayers();
		return;
	    }
	    else if(actionName.equals("unlink_layer"))
	    {
		if(m_currentLayer!=null&&m_currentLayer.isLinked())
		{
		    // Removes only this layer from its node, then rebuilds both trees.
		    m_currentLayer.unlinkLayer();
		    refreshLayerTree();
		    refreshMaterialTree();
		    return;
		}
	    }
	    else if(actionName.equals("unlink_all_layers"))
	    {
		if(m_currentLayer!=null&&m_currentLayer.isLinked()&&m_currentLayer.isMaster())
		{
		    //Unlink all layers per this master..Nodes will be updated
		    LinkHelper.unlinkMatchLayers(m_flm,m_currentLayer);
		    // Both trees are rebuilt after the whole node is released.
		    refreshLayerTree();
		    refreshMaterialTree();
		    return;
		}
	    }
	     
	    else if(actionName.equals("link_layer_to_node"))
	    {
		// Repeats the condition that enabled this menu item.
		if(m_currentLayer!=null&&!m_currentLayer.isLinked()&&!m_currentLayer.isMaster())
		{
		    //Link this layer to the master with the different thickness/Searchtype
		    
		    //Messagebox pop-up . 3 options:
		    //option 1. Change the  thickness/search_type of the selected to match the node
		    //option 2. Change the  thickness/search_type of the node to match the selected layer
		    //option 3. Cancel
		    
		    //a) find the target tree node (with same layer content except the thickness and order search)
		    
		    boolean proceed = false;
		    int[] masterIndices = LinkHelper.getLayerMasterIndex(m_flm);
		    // Without a chosen layer index or any master node, the else branch tells the user to
		    // link layers first.
		    if(m_currentIndex!=-1&&masterIndices!=null&&masterIndices.length>0)
		    {
			 int jj = -1;
			 for(int k=0;k<masterIndices.length;k++)
			 {
			     Layer masterLayer = m_flm.getLayer(masterIndices[k]);
			     if(masterLayer!=null)
			     {
				 // Takes the first master that matches only partially; a full match would already
				 // be handled by Link Layer.
				 if(!masterLayer.isConsistent(m_currentLayer)&&masterLayer.isPartiallyConsistent(m_currentLayer))
				 {
                                     jj= k;
                                     break;
				 }
			     }
			 }
			 // When no partial match is found, proceed stays false and the no-matching-nodes
			 // message is shown.
			 if(jj!=-1)
			 {
			     String[] optionNames = {"UpdateLayer","UpdateNode","Cancel"};
                             String[] msg = new String[8];
                             msg[0] = new String("Selected layer:(Layer_"+m_currentIndex+" ) is consistent with  existing node:Layer_"+masterIndices[jj]);
                             msg[1] = new String("They may have a different thickness or order search type");
                             msg[2] = new String("So they cannot be lined automatically");
                             msg[3] = new String("There are 3 options :");
                             msg[4] = new String("'Update Layer' - means that the layer will be changed to match the node");
                             msg[5] = new String("'Update Node' - means that all linked layer in the node will be changed to");
                             msg[6] = new String("To match this layer");
                             msg[7] = new String("'Cancel' - no action will be taken");
			    
			     // opt 0 is handled as Update Layer and 1 as Update Node; any other value changes
			     // nothing, and because proceed stays false the no-matching-nodes message follows.
			     int opt = Handler.instance().popOptionDialog(msg,"Link to Node Options","info",optionNames,optionNames[1]);
			     if(opt ==0) //Update Layer
			     {
				 //Get master index to make the link to
				 Layer masterLayer = m_flm.getLayer(masterIndices[jj]);
				 try
                                 { 
					// The master's clone has its link flags cleared so it enters as a plain layer;
					// linkLayer then finds the master it now matches and joins that node.
					Layer newLayer = (Layer)masterLayer.clone();
					newLayer.setLinked(false);
					newLayer.setMaster(false);
					m_flm.changeLayer(m_currentIndex,newLayer);
					//Update the link reference
					m_currentLayer = m_flm.getLayer(m_currentIndex);
					linkLayer();
					proceed = true;
				 }
				 catch(CloneNotSupportedException ce)
				 {
				     logger.error("Cannot clone the layer",ce);
				     proceed = false;
				 }
                                 
			     }
			     else if(opt ==1) //Update Node
			     {
				 //Get the layers linked to the node
				 int[] indices = LinkHelper.getLinkedLayersIndex(m_flm,masterIndices[jj]);
                                 
				 // With no linked layers in the node, nothing is changed and the no-matching-nodes
				 // message is shown.
				 if(indices!=null&&indices.length>0)
				 {
				     try
				     {
					//1.Change all linked layers to match the selected layer
			                for(int kk=0;kk<indices.length;kk++)
					{   
					    // Every linked layer, and after them the master, is overwritten with a
					    // clone of the selected layer; linkAllLayers then regroups all matching
					    // layers, the selected one included, under that master.
					    Layer copy = (Layer)m_currentLayer.clone();
					    m_flm.changeLayer(indices[kk],copy);
					}
					//2.Change master layer
					Layer copy = (Layer)m_currentLayer.clone();
					m_flm.changeLayer(masterIndices[jj],copy);
					//3.Rearange the nodes
					LinkHelper.linkAllLayers(m_flm,m_flm.getLayer(masterIndices[jj]));
					//4.Update the tree
					refreshLayerTree();
					refreshMaterialTree();
				     }
                                     catch(CloneNotSupportedException ce)
				     {   
				         logger.error("Cannot clone layer",ce);
				     }
				     // Set after the try, so it is true even when a clone failed part way.
				     proceed = true;
				 }
			     }
			      			   
			 }
			 
			 //if nothing was linked
			 if(proceed==false)
			 {
			     // Shown for Cancel, for a dialog result other than 0 or 1, when no partial match
			     // exists, or when Update Node finds an empty node.
			     String[] message = new String[2];
                             message[0] = new String("No nodes found");
                             message[1] = new String("That are consistent with selected layer");
			     Handler.instance().popMessage(message,"No matching nodes found","info");
			 }
		    }
		    else
		    {
			// Reached when no layer index is set or the stack has no master nodes.
			String[] message = new String[3];
			message[0] = new String("No nodes found");
			message[1] = new String("Please link layers first");
			message[2] =  new String("and try again");
			Handler.instance().popMessage(message,"No nodes found","info");
		     
		    }
	      }
	    }
	}
    }
}
