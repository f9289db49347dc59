/*
 * Builds the material side panel as three stacked areas in a grid-bag layout: a button column
 * whose commands go to the shared MaterialLayerCtrl singleton, an action tree, and a material
 * library list filled from DbManager. Choosing a leaf in the action tree creates, fits, templates,
 * exports, imports or re-types the material held by the controller's table model, and results go
 * back through that model or the controller. Fitting runs on a MaterialFitThread and returns to
 * the Swing event thread to refresh the table, plot the target and report. When the controller
 * fires an "Anisotropy" property change, updateTree adds or removes the ToIsotropic leaf to match
 * the current material.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.Adachi;
import lordano.core.Ellipsometry.Afromovitz;
import lordano.core.Ellipsometry.AmorphousFB;
import lordano.core.Ellipsometry.AmorphousFBOsc;
import lordano.core.Ellipsometry.AnisotropicMaterial;
import lordano.core.Ellipsometry.Brugg2;
import lordano.core.Ellipsometry.Brugg3;
import lordano.core.Ellipsometry.CPExciton;
import lordano.core.Ellipsometry.Cauchy;
import lordano.core.Ellipsometry.CauchyK;
import lordano.core.Ellipsometry.CauchyKExp;
import lordano.core.Ellipsometry.ClassicalOscillator;
import lordano.core.Ellipsometry.CodyLorentz;
import lordano.core.Ellipsometry.CodyLorentzUrbach;
import lordano.core.Ellipsometry.CompoundBinaryMaterial;
import lordano.core.Ellipsometry.Conrady;
import lordano.core.Ellipsometry.DrudeLorentz;
import lordano.core.Ellipsometry.EMABase;
import lordano.core.Ellipsometry.FormBirMaterial;
import lordano.core.Ellipsometry.HOscillator;
import lordano.core.Ellipsometry.Hartman;
import lordano.core.Ellipsometry.LorentzDrudeOscillatorIR;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.MaxwellGarnettEMA;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.SchottBriot;
import lordano.core.Ellipsometry.Sellmeier;
import lordano.core.Ellipsometry.Sellmeier2;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.TabularAnisotropic;
import lordano.core.Ellipsometry.TaucLorentz;
import lordano.core.Ellipsometry.TaucLorentzDrude;
import lordano.core.Ellipsometry.TaucLorentzMulti;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.MarquardtZeroMatrixException;
import lordano.core.Math.MaterialFitFunc;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.ui.controls.MaterialLayerCtrl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.LordaNoException;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.MaterialFileReader;
import lordano.utils.parse.MaterialFileWriter;
import lordano.utils.table.LayerTableModel;
import lordano.utils.table.MaterialTableModel;

/**
  * DESCRIPTION:
  * Side bar GUI for material creation, templates, import/export and the
  * material library.
  *
  */
public class MaterialLayerSideBar extends JPanel{
    /**
     * One logger for the class, also used by the fit thread to write the fit statistics at debug
     * level.
     */
    static Category logger = Category.getInstance (MaterialLayerSideBar.class.getName());
    /**
     * Background colour read from the Handler singleton when the panel is built and applied by
     * createButton to every button and menu item.
     */
    private Color button_clr = Handler.instance().getButtonBackground();

    private Font button_fnt = Constants.buttons_font;
    private JButton btn_Help;
	/**
	 * Lists material names from DbManager; the selected value is the name that MenuItemAction
	 * looks up when a popup item is chosen.
	 */
	private JList lst_MatLibrary;
	/**
	 * Assigned by buildActionTree; the selection listener matches its node texts by exact string,
	 * so renaming a node here or there breaks that action.
	 */
	private JTree m_tree;
	/**
	 * Created late in the constructor, after the library's mouse listener is attached, but still
	 * before any click can reach that listener.
	 */
	private JPopupMenu pm_Mat;
    private MaterialLayerCtrl m_control = MaterialLayerCtrl.instance();
    /**
     * One listener shared by both popup menu items; it is created as a field initializer, so it
     * already exists when createButton attaches it during the constructor.
     */
    private MenuItemAction m_action = new MenuItemAction();
	/**
	 * Set only by setType; it selects which help topic the Help button opens.
	 */
	private boolean isMaterial;

    /**
     * Row 0 holds the buttons, row 1 the action tree and row 2 the library, which takes the
     * remaining height with the largest vertical weight.
     */
    public MaterialLayerSideBar(){
        super(true);
		setBorder(Constants.getBorder(2, ""));
		setMinimumSize(new Dimension(154, 300));
		setPreferredSize(new Dimension(154, 540));
		setLayout(new GridBagLayout());
		// operations panel
		JPanel buttons_panel=new JPanel();
		buttons_panel.setLayout(new GridBagLayout());
		buttons_panel.setBorder(Constants.getBorder(2, ""));
		buttons_panel.setPreferredSize(new Dimension(132, 200));
		buttons_panel.setMinimumSize(new Dimension(132, 150));
		// O.K., Cancel and Save pass useCommand true, so each label becomes the action command and
		// the button is registered with the controller; Help passes false, gets no listener here
		// and is wired later by setType.
		JButton btn_Save=(JButton) createButton("O.K.", "cache.gif", true, false);
		// The same constraints object serves all four buttons; later assignments only change
		// gridy, fill and insets, so weightx 1.0 carries over to every button.
		GridBagConstraints gc=new GridBagConstraints();
		gc.gridx=0;
		gc.gridy=0;
		gc.weightx=1.0;
		gc.fill=GridBagConstraints.BOTH;
		gc.insets=new Insets(10,10,5,10);
		buttons_panel.add(btn_Save,gc);
		JButton btn_Cancel=(JButton) createButton("Cancel", "Cancel_.gif", true, false);
		gc.gridx=0;
		gc.gridy=1;
		gc.insets=new Insets(5,10,5,10);
		buttons_panel.add(btn_Cancel,gc);
		JButton btn_SaveTo=(JButton) createButton("Save", "cache.gif", true, false);
		gc.gridx=0;
		gc.gridy=2;
		gc.fill=GridBagConstraints.BOTH;
		gc.insets=new Insets(5,10,5,10);
		buttons_panel.add(btn_SaveTo,gc);
		btn_Help=(JButton)createButton("Help", "QuestionDialog.gif", false, false);
		gc.gridx=0;
		gc.gridy=3;
		gc.fill=GridBagConstraints.BOTH;
		gc.insets=new Insets(5,10,10,10);
		buttons_panel.add(btn_Help,gc);
		GridBagConstraints pc=new GridBagConstraints();
		pc.gridx=0;
		pc.gridy=0;
		pc.fill=GridBagConstraints.BOTH;
		pc.insets=new Insets(10,5,5,5);
		pc.anchor=GridBagConstraints.NORTH;
		pc.weightx=1.0;
		add(buttons_panel,pc);
		// actions
		JScrollPane act_sp=new JScrollPane();
		act_sp.setBorder(Constants.getBorder(1, "Actions"));
		act_sp.setPreferredSize(new Dimension(130, 200));
		act_sp.setMinimumSize(new Dimension(130, 170));
		// Must run before the listener is attached, because it is what assigns m_tree.
		buildActionTree();
		m_tree.addTreeSelectionListener(new TreeSelectionListener(){
	        // Handles a selection by the text of the leaf's parent node, then by the leaf text;
	        // both must equal the strings set in buildActionTree.
	        public final void valueChanged (TreeSelectionEvent tse){
				// Only leaves below the root trigger actions
				TreePath path=tse.getPath();
				// Removal events are skipped; this also stops the clearSelection calls further
				// down from re-entering the handler.
				if(!tse.isAddedPath()){
					return;
				}
				// A path of length one is the root "Actions" node alone.
				if(path.getPathCount()==1){
					return;
				}
				DefaultMutableTreeNode dmt=(DefaultMutableTreeNode)path.getLastPathComponent();
				// Group nodes such as "Create Material", "Oscillator" or "Apply Template" only
				// expand; they start no action.
				if(!dmt.isLeaf()){
					return;
				}
				// Process action for each leaf
				String root_parent=(String)((DefaultMutableTreeNode)dmt.getParent()).getUserObject();
				String leaf=(String)dmt.getUserObject();
				if(root_parent.equals("Create Material")){
					if(leaf.equals("Tabular")){
						// A null name means the dialog was cancelled; no material is built.
						String name = Handler.instance().popInputDialog(new String[]{"Please Give a name","For new Tabular material"},"Material Name","info");
						if(name!=null){
							Tabular tm=new Tabular();
							tm.setName(name);
							// The new tabular material is filled with default data before its
							// table is initialized.
							m_control.initDefaultTabular(tm);
							m_control.initTabularTable(tm, false);
						}
					}
					else if(leaf.startsWith("Compound")){
						String name = Handler.instance().popInputDialog(new String[]{"Please Give a name","For new CompoundBinary material"},"Material Name","info");
						if(name!=null){
							CompoundBinaryMaterial cbm=new CompoundBinaryMaterial();
							cbm.setName(name);
							m_control.initParamTable(cbm);
						}
					}
				}
				else if(root_parent.equals("Sellmeier") ||
							root_parent.equals("EMA")||
							root_parent.equals("Cauchy")||
							root_parent.equals("Oscillator")||
							root_parent.equals("BasicDielectric")
				){
					// Set by the chain below from the group and leaf pair; the name prompt after
					// the chain reads its material type.
					ParamMaterialBase pm=null;
					if(root_parent.equals("Sellmeier")){
						if(leaf.equals("Sellmeier")){
							pm=new Sellmeier();
						}
						else if(leaf.equals("Sellmeier2")){
							pm=new Sellmeier2();
						}
					}
					else if(root_parent.equals("EMA")){
						if(leaf.equals("Brugg2")){
							pm=new Brugg2();
						}
						else if(leaf.equals("Brugg3")){
							pm=new Brugg3();
						}
						else if(leaf.equals("Form_Birefrigent_Mat")){
							pm=new FormBirMaterial();
						}
						else if(leaf.equals("Maxwell-Garnett")){
							pm=new MaxwellGarnettEMA();
						}
					}
					else if(root_parent.equals("Cauchy")){
						// The Cauchy variants get unit code 2 on the new instance before any table
						// is built from it.
						if(leaf.equals("Cauchy")){
							pm=new Cauchy();
							((Cauchy)pm).setUnit(2);
						}
						else if(leaf.equals("CauchyK")){
							pm=new CauchyK();
							((CauchyK)pm).setUnitK(2);
						}
						else if(leaf.equals("CauchyK_Exp")){
							pm=new CauchyKExp();
							((CauchyK)pm).setUnitK(2);
						}
					}
					else if(root_parent.equals("BasicDielectric")){
						if(leaf.equals("Hartman")){
							pm=new Hartman();
						}
						else if(leaf.equals("Conrady")){
							pm=new Conrady();
						}
						else if(leaf.equals("SchottBriot")){
							pm=new SchottBriot();
						}
					}
					else if(root_parent.equals("Oscillator")){
						if(leaf.equals("AmorphousFB")){
							pm=new AmorphousFB();
						}
						else if(leaf.equals("AmorphousFB_Oscillator")){
							pm=new AmorphousFBOsc();
						}
						else if(leaf.equals("Adachi")){
							pm=new Adachi();
						}
						else if(leaf.equals("Afromovitz Oscillator")){
							pm=new Afromovitz();
						}
						else if(leaf.startsWith("Tauc-Lorentz-Drude")){
							pm=new TaucLorentzDrude();
						}
						else if(leaf.equals("Tauc-Lorentz Oscillator")){
							// If the selection dialog is cancelled, opt is null, type stays 0 and
							// the material is still created.
							int type =0;	// Isotropic
							String opt=Handler.instance().popInputSelectDialog(new String[]{"Please select a type of a meterial"},
														"Select material type",TaucLorentz.DEFAULT_OPTIONS,TaucLorentz.DEFAULT_OPTIONS[0]);
							if(opt!=null){
								// Turns the chosen label into its position in DEFAULT_OPTIONS;
								// choosing the first option gives 0.
								type=UtilsLeo.matchStringIndex(TaucLorentz.DEFAULT_OPTIONS,opt);
							}
							pm=new TaucLorentz(type);
						}
						else if(leaf.startsWith("Tauc-Lorentz-Multi Oscillator")){
							int type =0;	// Isotropic
							String opt=Handler.instance().popInputSelectDialog(new String[]{"Please select a type of a meterial"},
														"Select material type",TaucLorentzMulti.DEFAULT_OPTIONS,TaucLorentzMulti.DEFAULT_OPTIONS[0]);
							if(opt!=null){
								type=UtilsLeo.matchStringIndex(TaucLorentzMulti.DEFAULT_OPTIONS,opt);
							}
							pm=new TaucLorentzMulti(type);
						}
						else if(leaf.startsWith("Cody-Lorentz")){
							pm=new CodyLorentz();
						}
						else if(leaf.startsWith("Cody_Lorentz")){
							pm=new CodyLorentzUrbach();
						}
						else if(leaf.startsWith("Harmonic")){
							// popOptionDialog returns an index, which goes straight to the
							// constructor without the label-to-index step used for Tauc-Lorentz.
							int type=Handler.instance().popOptionDialog(new String[]{"Please select a type of a meterial"},
														"Select material type","info",HOscillator.DEFAULT_OPTIONS,HOscillator.DEFAULT_OPTIONS[0]);
							pm=new HOscillator(type);
						}
						else if(leaf.startsWith("Drude-Lorentz")){
							pm=new DrudeLorentz();
						}
						else if(leaf.equals("CP-Exciton")){
							pm=new CPExciton();
						}
						else if(leaf.equals("ClassicalOscillator")){
							int type=Handler.instance().popOptionDialog(new String[]{"Please select a type of a meterial"},
														"Select material type","info",ClassicalOscillator.DEFAULT_OPTIONS,ClassicalOscillator.DEFAULT_OPTIONS[0]);
							pm=new ClassicalOscillator(type);
						}
						else if(leaf.equals("Lorentz_Drude_IR")){
							int type=Handler.instance().popOptionDialog(new String[]{"Please select a type of a meterial"},
														"Select material type","info",LorentzDrudeOscillatorIR.DEFAULT_OPTIONS,LorentzDrudeOscillatorIR.DEFAULT_OPTIONS[0]);
							pm=new LorentzDrudeOscillatorIR(type);
						}
					}
					// The name is asked for only after the model is chosen; cancelling here drops
					// the new instance.
					String name = Handler.instance().popInputDialog(new String[]{"Please Give a name","To the new "+pm.getMaterialType()+" Material"},"Material Name","info");
					if(name!=null){
						pm.setName(name);
						// EMA mixtures get the EMA table, built with the false flag; every other
						// parameterized type goes to the generic parameter table.
						if(!(pm instanceof EMABase)){
							m_control.initParamTable(pm);
						}
						else{
							m_control.initEMATable((EMABase)pm,false);
						}
					}
				}
				else if(root_parent.equals("Calculation")){
					// Every Calculation action works on the material held by the controller's
					// current table model.
					JTable table=m_control.getTable();
					MaterialTableModel model=(MaterialTableModel) table.getModel();
					Material  mat=model.getMaterial();
					// Show and Hide are one node whose text flips after each use, so the leaf
					// alternates between the two actions. clearSelection lets the same leaf be
					// chosen again, since a selection event fires only when the selection changes.
					if(leaf.equals("Show Parameters")){
						// Fire Propogate paramters
						if(mat instanceof EMABase){
							m_control.initEMATable((EMABase)model.getMaterial(),true);
						}
						else{
							// The old and new values 0 and 1 differ, so the property change event
							// is really delivered; PropertyChangeSupport drops events whose old
							// and new values are equal.
							model.setLayerType(true);
							table.firePropertyChange("Material", 0, 1);
						}
						JTable prof_tab=m_control.getProfileTable();
						// The profile table may be null; the profile step is then skipped.
						if(prof_tab != null ){
							// If not uniform profile then make it true
							if(!((LayerTableModel)prof_tab.getModel()).isUniformProfile()){
								((LayerTableModel)prof_tab.getModel()).setCalculate(true);
								((LayerTableModel)prof_tab.getModel()).fireChange();
							}
						}
						dmt.setUserObject("Hide Parameters");
						((DefaultTreeModel)m_tree.getModel()).nodeChanged(dmt);
						m_tree.clearSelection();
					}
					else if(leaf.equals("Hide Parameters")){
						// Mirrors Show Parameters, but the profile's calculate flag is cleared
						// whether or not the profile is uniform.
						if(mat instanceof EMABase){
							m_control.initEMATable((EMABase)model.getMaterial(),false);
						}
						else{
							model.setLayerType(false);
							table.firePropertyChange("Material", 0, 1);
						}
						JTable prof_tab=m_control.getProfileTable();
						if(prof_tab != null ){
							((LayerTableModel)prof_tab.getModel()).setCalculate(false);
							((LayerTableModel)prof_tab.getModel()).fireChange();
						}
						dmt.setUserObject("Show Parameters");
						((DefaultTreeModel)m_tree.getModel()).nodeChanged(dmt);
						m_tree.clearSelection();
					}
					else if(leaf.startsWith("Fit")){
						// If tabular material, can't do anything
						if(mat instanceof Tabular){
							// pop warning message
							String msg="Current material - "+mat.getName()+" selected in Table";
							Handler.instance().popMessage(new String[]{msg,"Is Tabular and can NOT be fit to an other material","Please select Parametric material, check parameter","Selected to Fit and try again"},"Tabular Material Type","error");
							return;
						}
						// First check if there calculation parameters
						if(!mat.hasCalcParameters()){
							// msg about problem
							Handler.instance().popMessage(new String[]{"NO calculation parameters is selected","Please use Calculation/Show Parameters","In the Action tree to show material's parameter","That can be calculated. Select parameters","You would like to calculate/fit by checking ","CheckBox - next to the parameter","Try fitting again"},"NO Calculation parameters","error");
							return;
						}
						String target_mat;
						// Library names are sorted so the chooser lists them alphabetically; a
						// null return means the chooser was cancelled.
						String[] names=DbManager.instance().getItems("Material",null);
						Arrays.sort(names);
						if((target_mat=(String)SelectionOptionPane.showSingleDialog(
										"Material Target",
										new String[]{"Please select a Target Material","To Fit To"},
										names))==null){
							return;
						}
						Material target=(Material)DbManager.instance().getItem("Material",target_mat);
						// try fit
						Material.scaleMaterials(mat,target);
						// The library target is passed first and the table's material second, as
						// the parameterized side; Tabular materials were turned away above.
						MaterialFitThread fit_thread= new MaterialFitThread(target,(ParamMaterialBase)mat,model);
						// The fit runs off the event thread; the thread itself returns to the
						// event thread when it finishes.
						fit_thread.setName("MaterialFit");
						fit_thread.start();
					}
				}
				else if(root_parent.equals("Apply Template")){
					// The leaf text is a template name read from configuration in buildActionTree,
					// so it is used here as the template key.
					JTable mat_table=m_control.getTable();
					MaterialTableModel model=(MaterialTableModel)mat_table.getModel();
					Material mat=model.getMaterial();
					TFPropMgr confManager=TFPropMgr.instance();
					TFProperties config=confManager.getConfig(null);
					// Get selected template
					Element exists=config.getMaterialTemplate(leaf);
					if(exists==null){
						String msg="The Selected Template is NOT Valid";
						String[] msgs=new String[]{msg,"There seems to be a Problem with Configuration file","Please Check Customization Dialog"};
						Handler.instance().popMessage(msgs,"Problem with Configuration File","error");
						return;
					}
					// Only the template types "Range" and "Fixed" are handled; any other value
					// leaves the material unchanged.
					String usage=config.getNestedProperty(TFProperties.MATERIAL_TEMPLATE_TYPE,exists,false).getValue();
					if(usage.equals("Range")){
						// The first value is the lower limit and the second the upper, both in nm;
						// values "300" and "800" give a range of 300 nm to 800 nm.
						String[] ranges=config.getNestedProperty(TFProperties.MATERIAL_RANGE_WAVELENGTHS,exists,false).getValues();
						Wavelength min=new Wavelength(Wavelength.NM,UtilsLeo.stringToDouble(ranges[0]));
						Wavelength max=new Wavelength(Wavelength.NM,UtilsLeo.stringToDouble(ranges[1]));
						// if table then it cannot be dynamically sizable
						// And there are options
						if(mat instanceof Tabular){
							String select_type=Handler.instance().popInputSelectDialog(new String[]{"Please select the Type of the limit","'Regular'  will limit the existing material",
																						  "'Exact' will limit and interpolate, if necessary,",
																						  "The end points of the selected range",
																						  "Min. Wavelength= "+ranges[0]+" nm","Max. Wavelength= "+ranges[1]+" nm"},
																				"Select Range Type",new String[]{"Regular Limit","Exact Limit"},"Regular Limit");
							if(select_type==null){
								return;
							}
							if(select_type.startsWith("Regular")){
								mat.limitRange(min,max);
							}
							else{
								((Tabular)mat).limitRange(min,max,true);
							}
						}
						else{
							mat.limitRange(min,max);
						}
						// Refreshes the table after the limit is applied in place on the material.
						model.fireChange();
					}
					else if(usage.equals("Fixed")){
						// Fixed templates resample tabular data, so any other material type gets a
						// warning and nothing is applied.
						if(!(mat instanceof Tabular)){
							String msg="This Template can only be applied";
							String[] msgs=new String[]{msg,"A Tabular type material","Please select another template or change material"};
							Handler.instance().popMessage(msgs,"Template Cannot be Applied","warning");
							return;
						}
						// Builds a new tabular material holding only the listed wavelengths inside
						// the current material's range, each valued by calOC. With three listed
						// wavelengths and one out of range, it is named "3_Wavelength_Mat" yet
						// holds two rows, because the name counts every listed wavelength.
						String[] wavelengths=config.getNestedProperty(TFProperties.MATERIAL_FIXED_WAVELENGTHS,exists,false).getValues();
						Tabular tmp=new Tabular();
						tmp.setName(String.valueOf(wavelengths.length)+"_Wavelength_Mat");
						for(int i=0;i<wavelengths.length;i++){
							Wavelength tmpWl=new Wavelength(Wavelength.NM,UtilsLeo.stringToDouble(wavelengths[i]));
							if(((Tabular)mat).inRange(tmpWl)){
								tmp.add(tmpWl,mat.calOC(tmpWl));
							}
						}
						// Replaces the table's data with the resampled copy.
						model.setData(tmp);
					}
				}
				else if(root_parent.equals("Export")){
					if(leaf.equals("Export Material")){
						JTable mat_table=m_control.getTable();
						MaterialTableModel model=(MaterialTableModel)mat_table.getModel();
						Material mat=model.getMaterial();
						// The format index is chosen before any conversion, because index 3
						// changes the conversion rule below.
						int opt=Handler.instance().popOptionDialog(new String[]{"Please select the export format of the Material"},
								"Material export", "info",
								MaterialFileWriter.OUTPUT_OPTIONS, MaterialFileWriter.OUTPUT_OPTIONS[0]);
						// Tabular data of either kind is written as it is; only parameterized
						// materials may be converted.
						if(!(mat instanceof Tabular) && ! (mat instanceof TabularAnisotropic)){
							// If anisotropoc material
							if(mat instanceof AnisotropicMaterial){
								mat=new TabularAnisotropic(mat);
							}
							else if ((opt == 3) && !(mat instanceof Cauchy)){
								mat=new Tabular(mat);
							}
							else{
								// ask about export
								String msg1="Would you like to export original material type or";
								String msg2="Convert it to a tabular material for data export";
								String[] sel_msgs=new String[]{"Original-Parameterized material","Convert to Tabular"};
								String conv=Handler.instance().popInputSelectDialog(new String[]{msg1,msg2},"Select export option",sel_msgs,sel_msgs[1]);
								// Cancelling the export question ends the action before any file
								// is written.
								if(conv==null){
									return;
								}
								if(conv.equals(sel_msgs[1])){
									mat=new Tabular(mat);
								}
							}
						}
						// mat may now be the converted object; the table model keeps its own
						// material, because the local variable is the only thing reassigned.
						MaterialFileWriter mfw=new MaterialFileWriter(mat);
						String[] info_msg=new String[2];
						try {
							// A false return is reported as cancelled, and the success message is
							// skipped.
							if(!mfw.writeToFile(opt)){
								info_msg[0]="Material "+mat.getName();
								info_msg[1]="Was NOT Exported to file";
								Handler.instance().popMessage(info_msg,"Action Cancelled","warning");
								return;
							}
							info_msg[0]="Material "+mat.getName();
							info_msg[1]="Was saved successfully to text file";
							Handler.instance().popMessage(info_msg,"Saved Successfully","info");
						}catch(FileReadException fre){
							String msg1="There was a problem exporting material";
							info_msg=new String[]{msg1,fre.getMsg(),"That resulted in following exception:",fre.getInfo(),
												"Please check that you have write permission","If problem persist, please contact support@mail.example"};
							Handler.instance().popMessage(info_msg,"Problem Writing File","error");
						}
						return;
					}
				}
				else if(root_parent.equals("Import")){
					// Three slots, of which only the first two are filled for the messages below.
					String[] info_msg=new String[3];
					if(leaf.equals("Import Material")){
						MaterialFileReader mfr=new MaterialFileReader();
						// The file chooser is given the "mat" filter argument; a null file means
						// the chooser was cancelled.
						File file=Handler.instance().getFile(null,"Selecting Material File","mat");
						if(file==null){
							return;
						}
						Material mat=null;
						try{
							// A null result without an exception is reported as a read problem,
							// and the table is left unchanged.
							mat=mfr.readMaterialFile(file);
							if(mat!=null){
								info_msg[0]="Material "+mat.getName();
								info_msg[1]="Was read and loaded successfully ";
								Handler.instance().popFadeWindow(info_msg);
							}
							else{
								info_msg[0]="There was a problem";
								info_msg[1]="Reading material file";
								Handler.instance().popMessage(info_msg,"Problem Reading Material","error");
								return;
							}
						}catch(FileReadException fre){
							String msg1="There was a problem reading material";
							info_msg=new String[]{msg1,fre.getMsg(),"That resulted in following exception:",fre.getInfo(),
												"Please check the format of the text file","If problem persist, please contact support@mail.example"};
							Handler.instance().popMessage(info_msg,"Problem Reading File","error");
							return;
						}
						// Reached only when a material was read; the material read becomes the
						// current one.
						m_control.setMaterial(mat);
					}
				}
				else if(root_parent.equals("Anisotropy")){
					AnisotropicMaterial new_mat=null;
					JTable mat_table=m_control.getTable();
					MaterialTableModel model=(MaterialTableModel)mat_table.getModel();
					Material mat=model.getMaterial();
					// -1 marks a material that is not anisotropic; otherwise it holds that
					// material's current type code.
					int an_type=-1;
					if(mat instanceof AnisotropicMaterial){
						an_type=((AnisotropicMaterial)mat).getType();
					}
					// Leaves map to type codes 0, 1 and 2. A non-anisotropic material is wrapped
					// by toAnisotropic into a new object, while an anisotropic one has its type
					// changed in place.
					if(leaf.startsWith("ToIsotropic")){
						if(an_type<0){
							new_mat=mat.toAnisotropic(0);
						}
						else{
							((AnisotropicMaterial)mat).setType(0);
						}
					}
					if(leaf.startsWith("ToUniaxial")){
						if(an_type<0){
							new_mat=mat.toAnisotropic(1);
						}
						else{
							((AnisotropicMaterial)mat).setType(1);
						}
					}
					else if(leaf.startsWith("ToBiaxial")){
						if(an_type<0){
							new_mat=mat.toAnisotropic(2);
						}
						else{
							((AnisotropicMaterial)mat).setType(2);
						}
					}
					// If new material is create then reset
					// if anisotropic material type is changed then table should be reloaded
					if(new_mat!=null){
						m_control.setMaterial((Material)new_mat);
						return;
					}
					else{
						((MaterialTableModel)m_control.getTable().getModel()).fireDataAndStructure();
						m_control.getTable().firePropertyChange("Material",0,1);
					}
				}
	        }
	    });
		act_sp.setViewportView(m_tree);
		gc=new GridBagConstraints();
		gc.gridx=0;
		gc.gridy=1;
		gc.fill=GridBagConstraints.BOTH;
		gc.insets=new Insets(10,5,5,5);
		add(act_sp,gc);
		// Material Library
		JScrollPane mat_sp=new JScrollPane();
		// The list model is replaced by a LordanoListModel so that addFreshArray can fill it
		// below.
		lst_MatLibrary=new JList();
		mat_sp.setBorder(Constants.getBorder(1, "Material Library"));
		mat_sp.setPreferredSize(new Dimension(30, 180));
		mat_sp.setMinimumSize(new Dimension(20, 130));
		lst_MatLibrary.setModel(new LordanoListModel());
		lst_MatLibrary.addMouseListener(new MouseAdapter (){
			// A left press opens the popup 30 pixels right and 10 pixels below the press point;
			// the popup items act on the list's selected value.
			public final void mousePressed(MouseEvent me){
				if(SwingUtilities.isLeftMouseButton(me)){
					pm_Mat.show(lst_MatLibrary,me.getX()+30,me.getY()+10);
				}
			}
		});
		// A null result leaves the library empty; otherwise names are sorted before they are
		// shown.
		String[] names=DbManager.instance().getItems("Material", null);
		if(names!=null){
			Arrays.sort(names);
			((LordanoListModel)lst_MatLibrary.getModel()).addFreshArray(names);
		}
		mat_sp.setViewportView(lst_MatLibrary);
		gc=new GridBagConstraints();
		gc.gridx=0;
		gc.gridy=2;
		// REMAINDER and weighty 2.0 give the library every row below and most of the spare
		// vertical space.
		gc.gridheight=GridBagConstraints.REMAINDER;
		gc.fill=GridBagConstraints.BOTH;
		gc.insets=new Insets(10,5,5,5);
        gc.anchor=GridBagConstraints.SOUTH;
		gc.weighty=2.0;
		add(mat_sp,gc);
		// Popup menu for the material library
		pm_Mat = new JPopupMenu();
		// Menu items pass isMenu true, so their labels become action commands handled by m_action
		// rather than by the controller.
		JMenuItem setMt=(JMenuItem)createButton("SetToTable",null,true,true);
		JMenuItem addMt=(JMenuItem)createButton("AddToPlot",null,true,true);
		pm_Mat.add(setMt);
		pm_Mat.add(addMt);
		// Keeps the Anisotropy group in step with whatever material the controller now holds.
		m_control.addPropertyChangeListener("Anisotropy",new PropertyChangeListener(){
			public final void propertyChange(PropertyChangeEvent evt){
				updateTree();
			}
		});
	}
	/**
	 * Records whether the panel serves materials or layers and points the Help button at the
	 * matching help topic. Any exception from the help broker is logged, and the button is then
	 * left without help.
	 */
	public void setType(boolean isMaterial){
		this.isMaterial=isMaterial;
		try{
			HelpBroker hb = TFPropMgr.instance().getHelpBroker();
			if(this.isMaterial){
				hb.enableHelpOnButton(btn_Help, "MaterialsDialog_help", null);
			}
			else{
				hb.enableHelpOnButton(btn_Help, "LayerCreator_help", null);
			}
		}catch(Exception ee){
			logger.error("Problem with online Help",ee);
		}
	}
	/**
	 * Builds the action tree and assigns it to m_tree as well as returning it. The Sellmeier,
	 * Cauchy, EMA and Oscillator groups appear only when the configuration permits a sample
	 * instance of one type: Brugg2 decides the whole EMA group and HOscillator the whole
	 * Oscillator group. BasicDielectric and the other top-level groups are always added.
	 */
	private JTree buildActionTree(){
		m_tree=new JTree();
        DefaultMutableTreeNode root=new DefaultMutableTreeNode("Actions");
		// Create Material
		DefaultMutableTreeNode create=new DefaultMutableTreeNode("Create Material");
		DefaultMutableTreeNode tabular=new DefaultMutableTreeNode("Tabular");
		create.add(tabular);
		// The variable is reused for the second Create Material leaf.
		tabular=new DefaultMutableTreeNode("Compound Material");
		create.add(tabular);
		if(ConfigurationManager.instance().isPermittedMaterialType(new Sellmeier())){
			DefaultMutableTreeNode sellmeier=new DefaultMutableTreeNode("Sellmeier");
			sellmeier.add(new DefaultMutableTreeNode("Sellmeier"));
			sellmeier.add(new DefaultMutableTreeNode("Sellmeier2"));
			create.add(sellmeier);
		}
		if(ConfigurationManager.instance().isPermittedMaterialType(new Cauchy())){
			DefaultMutableTreeNode Cauchy=(new DefaultMutableTreeNode("Cauchy"));
			Cauchy.add(new DefaultMutableTreeNode("Cauchy"));
			Cauchy.add(new DefaultMutableTreeNode("CauchyK"));
			Cauchy.add(new DefaultMutableTreeNode("CauchyK_Exp"));
			create.add(Cauchy);
		}
		if(ConfigurationManager.instance().isPermittedMaterialType(new Brugg2())){
			// EMA materials
			DefaultMutableTreeNode EMA=(new DefaultMutableTreeNode("EMA"));
			EMA.add(new DefaultMutableTreeNode("Brugg2"));
			EMA.add(new DefaultMutableTreeNode("Brugg3"));
			EMA.add(new DefaultMutableTreeNode("Maxwell-Garnett"));
			EMA.add(new DefaultMutableTreeNode("Form_Birefrigent_Mat"));
			create.add(EMA);
		}
		// Basic dielectric
		DefaultMutableTreeNode BasicDielectric=(new DefaultMutableTreeNode("BasicDielectric"));
		BasicDielectric.add(new DefaultMutableTreeNode("Hartman"));
		BasicDielectric.add(new DefaultMutableTreeNode("Conrady"));
		BasicDielectric.add(new DefaultMutableTreeNode("SchottBriot"));
		create.add(BasicDielectric);
		if(ConfigurationManager.instance().isPermittedMaterialType(new HOscillator())){
			// Oscillator
			DefaultMutableTreeNode Oscillator=(new DefaultMutableTreeNode("Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("AmorphousFB"));
			Oscillator.add(new DefaultMutableTreeNode("AmorphousFB_Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("Adachi"));
			Oscillator.add(new DefaultMutableTreeNode("Afromovitz Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("Drude-Lorentz Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("Harmonic Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("Tauc-Lorentz Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("Tauc-Lorentz-Multi Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("Tauc-Lorentz-Drude Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("CP-Exciton"));
			Oscillator.add(new DefaultMutableTreeNode("Cody-Lorentz Oscillator"));
			Oscillator.add(new DefaultMutableTreeNode("Cody_Lorentz-Urbach"));
			Oscillator.add(new DefaultMutableTreeNode("ClassicalOscillator"));
			Oscillator.add(new DefaultMutableTreeNode("Lorentz_Drude_IR"));
			create.add(Oscillator);
		}
		root.add(create);
		// Calculate
		DefaultMutableTreeNode calc=new DefaultMutableTreeNode("Calculation");
		calc.add(new DefaultMutableTreeNode("Show Parameters"));
		calc.add(new DefaultMutableTreeNode("Fit To Material"));
		root.add(calc);
		// Material Template
		DefaultMutableTreeNode template=new DefaultMutableTreeNode("Apply Template");
		TFPropMgr confManager=TFPropMgr.instance();
		TFProperties config=confManager.getConfig(null);
		// One leaf per configured template name, in configuration order; the listener uses each
		// name to look its template up again.
		String[] existing_templ=config.getProperty(TFProperties.MATERIAL_TEMPLATE_NAMES,false).getValues();
		for(int i=0;i<existing_templ.length;i++){
			template.add(new DefaultMutableTreeNode(existing_templ[i]));
		}
		root.add(template);
		// calc is reused for each remaining top-level group.
		calc=new DefaultMutableTreeNode("Export");
		calc.add(new DefaultMutableTreeNode("Export Material"));
		root.add(calc);
		calc=new DefaultMutableTreeNode("Import");
		calc.add(new DefaultMutableTreeNode("Import Material"));
		root.add(calc);
		calc=new DefaultMutableTreeNode("Anisotropy");
		// ToIsotropic starts present; updateTree removes it when the current material is not
		// anisotropic.
		DefaultMutableTreeNode anisotropic=new DefaultMutableTreeNode("ToIsotropic");
		calc.add(anisotropic);
		anisotropic=new DefaultMutableTreeNode("ToUniaxial");
		calc.add(anisotropic);
		anisotropic=new DefaultMutableTreeNode("ToBiaxial");
		calc.add(anisotropic);
		root.add(calc);
		// Create tree
		m_tree.setModel(new DefaultTreeModel(root));
		return m_tree;
	}
	/**
	 * Finds the "Anisotropy" node breadth-first. If the current material is not anisotropic, the
	 * ToIsotropic leaf is removed if present; otherwise it is added if missing. Either change is
	 * followed by reloading the model from the root so the tree redraws.
	 */
	public void updateTree(){
		JTree tree = m_tree;
		TreeModel tm = tree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tm.getRoot();
		JTable mat_table=m_control.getTable();
		MaterialTableModel model=(MaterialTableModel)mat_table.getModel();
		Material mat=model.getMaterial();

		// Find Anisotropic
		Enumeration en=root.breadthFirstEnumeration();
		DefaultMutableTreeNode dmt=null;
		boolean needCreation=false;
		while(en.hasMoreElements()){
			dmt=(DefaultMutableTreeNode)en.nextElement();
			String node_name=(String)dmt.getUserObject();
			// Every node holds a String user object, so the cast holds for all nodes built by
			// buildActionTree.
			if(node_name.equals("Anisotropy")){
				// Breaking here leaves dmt pointing at the Anisotropy node, which the removal step
				// below depends on.
				if(!(mat instanceof AnisotropicMaterial)){
					needCreation=true;
					break;
				}
				// add Isotropiic menu
				boolean isotropicNotOkay=false;
				Enumeration childenum=dmt.children();
				while(childenum.hasMoreElements()){
					String leaf=(String)((DefaultMutableTreeNode)childenum.nextElement()).getUserObject();
					if(leaf.equals("ToIsotropic")){
						isotropicNotOkay=true;
						break;
					}
				}
				// A re-added ToIsotropic goes to the end, after ToUniaxial and ToBiaxial, rather
				// than back in first place.
				if(!isotropicNotOkay){
					dmt.add(new DefaultMutableTreeNode("ToIsotropic"));
					((DefaultTreeModel)tm).reload(root);
				}
			}
		}
		if(needCreation){
			Enumeration childenum=dmt.children();
			// Starting at -1 makes count the index of the current child; with children
			// ToIsotropic, ToUniaxial and ToBiaxial, count is 0 at ToIsotropic and remove(0) drops
			// it.
			int count=-1;
			while(childenum.hasMoreElements()){
				count++;
				DefaultMutableTreeNode leaf=(DefaultMutableTreeNode)childenum.nextElement();
				if(leaf.getUserObject().equals("ToIsotropic")){
					dmt.remove(count);
					((DefaultTreeModel)tm).reload(root);
					return;
				}
			}
		}
	}
    /**
     * Builds either a menu item or a button with the shared colour, font and a fixed 112 by 27
     * preferred size. When useCommand is true, the label becomes the action command: buttons are
     * registered with the controller and menu items with the shared MenuItemAction.
     */
    private AbstractButton createButton(String name, String icon_name, boolean useCommand, boolean isMenu) {
		AbstractButton button;
		if(isMenu){
 	    	button= new JMenuItem(name);
		}
		else{
 	    	button= new JButton(name);
		}
 	    button.setBackground(button_clr);
 	    button.setFont(button_fnt);
 	    Dimension dim = new Dimension(112, 27);
		button.setPreferredSize(dim);
		if(icon_name != null){
			button.setIcon(Handler.instance().getImage(icon_name));
		}
		if(useCommand){
			button.setActionCommand(name);
			if(!isMenu){
				m_control.addActionListener(button);
			}
			else{
				// Use pupup menu item action
				button.addActionListener(m_action);
			}
 	    }
 	    return button;
	}
    /**
     * Shows the panel alone in a frame after logging is configured.
     */
    public static void main (String[] args){
	    	Handler.instance().configureLog();
    		Frame f=UtilsLeo.getFrame();
    		f.setLayout(new BorderLayout());
			f.add(new MaterialLayerSideBar());
			f.pack();
			f.show();
    }
	/**
	 * Shows an upgrade warning and returns false when the configuration does not permit this
	 * material type; otherwise returns true.
	 */
	protected boolean isMaterialAllowed(Material input){
		if(!ConfigurationManager.instance().isPermittedMaterialType(input)){
			String msg="Material type - "+input.getMaterialType();
			Handler.instance().popMessage(new String[]{msg,"Is not supported in this version of the program","You need to upgrade to Advanced version","To use this material type"},"Version needs upgrade","warning");
			return false;
		}
		return true;

	}
	/**
	 * Handles both library popup items: it loads the selected name from DbManager, rejects types
	 * the configuration does not permit, then either sets the material into the table or adds it
	 * to the chart, by the menu item's action command.
	 */
	public class MenuItemAction implements ActionListener{
		private MaterialLayerSideBar owner;
		protected MenuItemAction(){
		owner=MaterialLayerSideBar.this;
		}
		@Override
		public void actionPerformed(ActionEvent e){
			String mat_name=(String)owner.lst_MatLibrary.getSelectedValue();
			Material mat=(Material)DbManager.instance().getItem("Material",mat_name);
			// Check if material allowed
			if(!owner.isMaterialAllowed(mat)){
				return;
			}
			// Check command
			String cmd=((JMenuItem)e.getSource()).getActionCommand();
			if(cmd.equals("SetToTable")){
				owner.m_control.setMaterial(mat);
			}
			else if(cmd.equals("AddToPlot")){
				owner.m_control.addPlotToChart(mat);
			}
		}
	}
	/**
	 * Runs one Marquardt fit of the parameterized material against the target material, capped at
	 * 100 function calls. Fit errors end the thread with a message; on success it logs the fit
	 * statistics and parameters, then updates the table, plot and result message on the event
	 * thread.
	 */
	final class MaterialFitThread extends Thread{
		Marquardt fitter;
		MaterialTableModel tableModel;
		Material material;
		private ParamMaterialBase paramMaterial;
		MaterialFitThread(Material mat,ParamMaterialBase parMaterial,MaterialTableModel p_model){
			material=mat;
			paramMaterial=parMaterial;
			tableModel=p_model;
		}
		public final void run(){
			MaterialFitFunc requestFunc=new MaterialFitFunc(material,paramMaterial);
			// The optical-constant unit comes from the table model's "0" entry, so the fit
			// compares values in the unit the table shows.
			requestFunc.setOCunit(tableModel.getUnit("0"));
			// Marquardt
			fitter=new Marquardt();
			MarqControl ctrl=new MarqControl();
			ctrl.setMaxFuncCalls(100);
			fitter.setMarqCtrl(ctrl);

			logger.debug("Starting Calculation");
			// Minimize
			int status=-1;
			try{
				status=fitter.fitTo(requestFunc);
			}catch(MarquardtZeroMatrixException mzme){
				// msg about problem
				int[] param_indx=mzme.getZeroRows();
				String[] pops=new String[5];
				pops[0]="Following error occur during minimization:";
				pops[1]=mzme.getInfo();
				pops[2]="Minimization cannot be completed";
				pops[4]="And repeat minimization again";
				if(param_indx[0]>=0 && param_indx[1]>=0){
					// Get Names of the parameters
					ArrayList allparams=paramMaterial.getCalcParameters();
					String[] pnames=new String[]{((Parameter)allparams.get(param_indx[0])).getName(),((Parameter)allparams.get(param_indx[1])).getName()};
					pops[3]="Try to fix Parameters: "+pnames[0]+", "+pnames[1];
				}
				else{
					pops[3]="Try to reduce the number of calculated parameters";
				}
				Handler.instance().popMessage(pops,"Minimization Error","error");
				return;
			}catch(LordaNoException tfe){
				String[] pops=new String[5];
				pops[0]="Following error occur during minimization:";
				pops[1]=tfe.getInfo();
				pops[2]="Minimization cannot be completed";
				pops[3]="Try to reduce the number of calculated parameters";
				pops[4]="And repeat again";
				Handler.instance().popMessage(pops,"Minimization Error","error");
				return;
			}
			// The status and statistics below are written only to the debug log.
			int num_param=fitter.numParam();
			// Results using debug
			logger.debug("err status = "+status);
			logger.debug("num param = "+num_param);
			logger.debug("num obs = "+fitter.numObserved());
			logger.debug("function calls = "+fitter.funcCalls());
			logger.debug("itterations = "+fitter.numIterations());
			logger.debug("|grad| = "+fitter.normGrad());
			logger.debug("lambda = "+fitter.lambda());
			logger.debug("sum resid sq = "+fitter.sumResidSq());
			logger.debug("ChiSq = "+fitter.chiSq());
			logger.debug("Chi = "+fitter.chi());
			logger.debug("SigDig = "+fitter.sigDig());
			logger.debug("convergence = "+fitter.convergence());
	   		double[] param = fitter.param();
			double[] confLimits = fitter.confLimits();

			logger.debug("Parameters: ");
			// Logs each fitted parameter with its confidence limit, numbered from P1.
			for (int i=0; i<num_param; i++) {
				logger.debug("P"+(i+1)+" "+param[i]+" +/- "+confLimits[i]);
			}
			// Table, chart and dialog updates are queued on the Swing event thread; the table
			// refresh shows the fitted parameters, and the library target is plotted for
			// comparison.
			SwingUtilities.invokeLater(new Runnable(){
				public final void run(){
					tableModel.fireChange();
					// Plot the target material
					m_control.addPlotToChart(material);
					String[] msg= new String[4];
					msg[0]="Calculation is completed. The results are";
					msg[1]="Are presented on the plot";
					msg[2]="Number of Iterations= " + fitter.numIterations();
					msg[3]="ChiSquare(GOF)= "+fitter.chiSq();
					Handler.instance().popMessage(msg,"Calculation results","info");
				}
			});
		}
	}
}
