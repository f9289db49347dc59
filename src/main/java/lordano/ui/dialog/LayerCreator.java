/*
 * Builds a dialog for editing one layer: a thickness and order-search panel, an optional profile
 * table with a chart tab, and orientation controls that appear for anisotropic materials. setLayer
 * must run before the dialog is used, because it clones the given layer into m_layer, which the
 * other methods, the inner panels and the shared ControlListener all read and sometimes replace.
 * Widget edits go into m_layer through ControlListener and onProfileTypeChanged.
 * OK_ActionPerformed then writes the thickness and any Euler angles into it before handing over to
 * the base dialog, and getLayer returns that edited copy.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.AnisoHomogenLayer;
import lordano.core.Ellipsometry.AnisotropicLayer;
import lordano.core.Ellipsometry.AnisotropicMaterial;
import lordano.core.Ellipsometry.EMABase;
import lordano.core.Ellipsometry.GaussianProfile;
import lordano.core.Ellipsometry.GradedLayer;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.LinearProfile;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.PolynomProfile;
import lordano.core.Ellipsometry.Profile;
import lordano.core.Ellipsometry.StepProfile;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.UniformProfile;
import lordano.core.Math.DielectricTensor;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.ui.controls.MaterialLayerCtrl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ProfileChartModel;
import lordano.utils.table.ComboBoxRenderer;
import lordano.utils.table.LayerTableModel;
import lordano.utils.table.MaterialTableModel;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

/**
 * 
 * This dialog controls the parameters associated with one layer
 *
 */
public class LayerCreator extends MaterialLayerBaseDialog {
	
	private static final long serialVersionUID = -914786700770071806L;
	/**
	 * Property name fired after the order-search combo changes; it reaches only listeners
	 * registered through addPropertyChangeListener.
	 */
	public static final String ORDER_SEARCH_CHANGED = "order_search_changed";
	
	/**
	 * Euler-angle panel; non-null only while the arbitrary orientation choice (index 3) is shown,
	 * because setOrientationPanelShown creates it and clears it.
	 */
	private ArbitraryOrientationPanel bp_orientation;
	/**
	 * One listener is shared by the checkboxes and combo boxes of bp_left, and it tells them apart
	 * by comparing the event source with each field.
	 */
	private ControlListener m_action;
	private Category m_cat;
	private JLabel lbl_profile;
	private JLabel lbl_profileType;
	private JTable tbl_Profile;
	/**
	 * Working copy of the layer. It is swapped for a new object when the profile type or the
	 * material kind changes, so code must read this field again rather than keep an old reference.
	 */
	private Layer m_layer;
	private LayerOptionsPanel bp_left;
	/**
	 * Rebuilt on every refreshProfileChart call over the current profile table model and m_layer;
	 * onProfileTypeChanged also updates it in place before the rebuild.
	 */
	private ProfileChartModel m_profileModel;
	/**
	 * Created lazily by the first non-null listener; until then firePropertyChange does nothing.
	 */
	private PropertyChangeSupport changeSupport;

	/**
	 * Constructor, initialized the dialog
	 */
	public LayerCreator(Frame owner,boolean modal)
	{
		super(owner,modal);
		m_sideBar.setType(false);
		m_cat = Category.getInstance("lordano.ui.dialog.LayerCreator");
		m_action = new ControlListener();		
		
		bp_left = new LayerOptionsPanel();
		bp_left.setPreferredSize(new Dimension(130,250));
		bp_left.setMinimumSize(new Dimension(130,180));
		m_materialTablePanel.addPanel(bp_left);
		// The profile tab, its table and its labels exist only under this condition; otherwise
		// tbl_Profile, lbl_profile and lbl_profileType stay null, and setLayer repeats the same
		// test before using them.
		if (!Handler.instance().isRegisted() || Handler.instance().getRegistry().getVersion()>1)
		{
			// Profile layout
			JPanel bp_profile = new JPanel();
			bp_profile.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			// Profile table
			JScrollPane sp_profile = new JScrollPane();
			sp_profile.setBorder(Constants.getBorder(1,"Profile"));
			sp_profile.setPreferredSize(new Dimension(300,250));
			sp_profile.setMinimumSize(new Dimension(300,50));
			tbl_Profile = new JTable();
			// Single selection, so at most one profile row is selected at a time.
			tbl_Profile.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tbl_Profile.getTableHeader().setBackground(button_clr);
			tbl_Profile.getTableHeader().setFont(title_fnt);
			sp_profile.setViewportView(tbl_Profile);

			// The table spans grid columns 0 and 1 and takes all spare space in both directions.
			gbc.gridx = 0 ; gbc.gridy = 0 ; gbc.gridwidth = 2 ;
			gbc.fill = GridBagConstraints.BOTH ;
			gbc.anchor = GridBagConstraints.WEST ;
			gbc.weighty = 1.0 ; gbc.weightx = 1.0 ;
			gbc.insets = new Insets(5,10,5,5) ;
			bp_profile.add(sp_profile,gbc) ;

			// Profile bp_right
			JPanel bp_profileFormulae = new JPanel();
			bp_profileFormulae.setPreferredSize(new Dimension(250,250));
			bp_profileFormulae.setLayout(new GridBagLayout());
			bp_profileFormulae.setBorder(Constants.getBorder(1,"Layer Info"));
			GridBagConstraints sgbc = new GridBagConstraints();
			lbl_profileType = new JLabel();
			lbl_profileType.setPreferredSize(new Dimension(250,30));
			lbl_profileType.setMinimumSize(new Dimension(100,30));
			lbl_profileType.setForeground(Color.black);
			sgbc.gridx = 0 ; sgbc.gridy = 0 ; sgbc.gridheight = 1 ; sgbc.gridwidth = 1 ;
			sgbc.fill = GridBagConstraints.BOTH ;
			sgbc.insets = new Insets(10,10,0,10);
			bp_profileFormulae.add(lbl_profileType,sgbc);
			JScrollPane sp_formula = new JScrollPane();
			sp_formula.setPreferredSize(new Dimension(200,100));
			sp_formula.setMinimumSize(new Dimension(180,80));
			// Icon can be put here
			lbl_profile = new JLabel();
			lbl_profile.setForeground(Color.black);
			sp_formula.setViewportView(lbl_profile);
			sgbc.gridy = 1 ;
			sgbc.insets = new Insets(5,10,5,10) ;
			bp_profileFormulae.add(sp_formula,sgbc);
			// The formula panel sits in column 2, to the right of the table's two columns.
			gbc.gridx = 2 ; gbc.gridy = 0 ; gbc.gridwidth = 1 ; 
			gbc.fill=GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.CENTER ;
			gbc.weightx = 1.0 ;
			gbc.insets = new Insets(5,5,5,10) ;
			bp_profile.add(bp_profileFormulae,gbc);
			// The whole profile panel is added as a "Profile" tab of the material table panel.
			m_materialTablePanel.addTab("Profile",bp_profile);
		}
	}
	
	/**
	 * Initializes the dialog from the layer <b>layer_in</b>
	 * @param layer_in
	 */
	public void setLayer(Layer layer_in)
	{
		// Works on a copy of the given layer
		try
		{
			// Edits go to a clone rather than to layer_in; if cloning fails, the error is only
			// logged and m_layer keeps whatever it held before.
			m_layer = (Layer)layer_in.clone();
		}
		catch (CloneNotSupportedException e)
		{
			m_cat.error("Problem Cloning Layer object",e);
		}
		Material cur_mat = m_layer.getMaterial();
		// Loads the layer's material into the base dialog before the profile and thickness
		// controls are filled.
		setMaterial(cur_mat);
		if (!Handler.instance().isRegisted() || Handler.instance().getRegistry().getVersion()>1)
		{
		    tbl_Profile.setModel(new LayerTableModel(m_layer));
		    LordaNoTableCellEditor Ed = new LordaNoTableCellEditor();
		    // The combo lists Profile.ProfileTypes, and onProfileTypeChanged switches on the
		    // selected index, so the order of that array must match cases 0 to 4 there.
		    final JComboBox profileBox = new JComboBox(Profile.ProfileTypes);
		    profileBox.setFont(title_fnt);
		    profileBox.addActionListener( new ActionListener()
		        {
		            public final void actionPerformed(ActionEvent e) { onProfileTypeChanged(e) ; }
		        });
		   // The same combo instance backs both this editor and the renderer below, so the shown
		   // value and the edited value come from one component.
		   Ed.add(0,1,new DefaultCellEditor(profileBox));
		   tbl_Profile.setDefaultEditor(Object.class,Ed);
		   // Table renderer
		   LordaNoTableCellRenderer Rend = new LordaNoTableCellRenderer("Parametric");
		   Rend.add(0,1,new ComboBoxRenderer(profileBox));
		   tbl_Profile.setDefaultRenderer(Object.class,Rend);
		   // Both refreshes run after the model is set, because refreshProfileChart builds its
		   // chart from the table model.
		   refreshProfileInfo();
		   refreshProfileChart();
		   MaterialLayerCtrl.instance().setProfileTable(tbl_Profile);
		}
		// The layer's thickness is read as angstrom and shown in the default unit; for example,
		// 100 angstrom would show as 10 if the default unit were nanometres.
		Thickness cur_th = new Thickness(Thickness.ANGSTROM,m_layer.getThickness());
		bp_left.tf_thickness.setText(cur_th.getDisplayValue(cur_th.getDefaultUnit()));
		Parameter p = m_layer.getThicknessParam();
		bp_left.chb_thShow.setSelected(p.isDisplayed()) ;
		bp_left.chb_thCalc.setSelected(p.isCalculate());
		// The listener is detached while the index is set from code, so this call neither opens
		// the order-search dialog nor fires ORDER_SEARCH_CHANGED; it is attached again right
		// after.
		bp_left.cb_orderSearch.removeActionListener(m_action);
		// The combo has three entries, so a search type beyond them is clamped to the last one: a
		// search type of 3 selects index 2, "Custom".
		int sType_index = m_layer.getSearchType();
		if (sType_index>=bp_left.cb_orderSearch.getItemCount())
			sType_index = bp_left.cb_orderSearch.getItemCount() - 1;
		bp_left.cb_orderSearch.setSelectedIndex(sType_index);
		bp_left.cb_orderSearch.addActionListener(m_action);
		// Add the box if the model is an arbitrary orientation
		if (layer_in instanceof AnisotropicLayer)
		{
			bp_left.setOrientationMode(((AnisotropicMaterial)m_layer.getMaterial()).getType());
		}
		// Search types 2 and 3 both show the custom grid panel, which is built over the current
		// m_layer.
		if (layer_in.getSearchType()==2 || layer_in.getSearchType() == 3)
		{
			GridSearchPanel custPanel = new GridSearchPanel();
			m_materialTablePanel.updateGridSearchPanel(custPanel,true);
		}
		// EMA materials get their own table setup; any other material switches the shared
		// MaterialTableModel into layer mode and fires "Material" with the distinct values 0 and
		// 1, which are not equal and so are not suppressed as no change.
		if (cur_mat instanceof EMABase)
		{
			MaterialLayerCtrl.instance().initEMATable((EMABase)cur_mat, true);
		}
		else
		{
			JTable table  = MaterialLayerCtrl.instance().getTable();
			((MaterialTableModel)table.getModel()).setLayerType(true);
			table.firePropertyChange("Material", 0, 1);
			
		}
		// tbl_Profile is null when the profile tab was never built; for a non-uniform profile,
		// calculation is turned on and the table is refreshed.
		if (tbl_Profile!=null && !((LayerTableModel)tbl_Profile.getModel()).isUniformProfile())
		{
				((LayerTableModel)tbl_Profile.getModel()).setCalculate(true);
				((LayerTableModel)tbl_Profile.getModel()).fireChange();
		}
	}
	
	/**
	 * Returns the <b>Layer</b> object of this dialog
	 * @return
	 */
	public Layer getLayer()
	{
		return m_layer;
	}

	@Override
	public void OK_ActionPerformed()
	{
		// thickness first
		double value = UtilsLeo.stringToDouble(bp_left.tf_thickness.getText());
		// The text is taken as being in the default unit and is converted to the thickness
		// parameter's unit only when the two differ.
		if (Thickness.defaultUnit()!=m_layer.getThicknessParam().getUnit())
		{
			// Converts from default to the current unit
			value = Thickness.convertUnits(value,Thickness.defaultUnit(),m_layer.getThicknessParam().getUnit());
		}
		m_layer.setThickness(value);
		// Runs after setThickness, so it sees the newly entered thickness.
		m_layer.determineCoherence();
		// Last work, add orientation information
		if (m_layer instanceof AnisotropicLayer)
		{
			// Index 3 is the arbitrary orientation whose angles come from bp_orientation; other
			// choices were already applied by ControlListener through setSpecialOrientation.
			if (bp_left.cb_orientation.getSelectedIndex()==3)
			{
				double[] angles=null;
				try
				{
					angles = bp_orientation.getAnglesData();
				}
				catch (NumberFormatException exp)
				{
					// On unparsable angles, logs the error, shows a three-line message and returns
					// without calling super.OK_ActionPerformed; the thickness already written into
					// m_layer stays.
					m_cat.error("Euler angle is not correct",exp);
					String[] warn = new String[3];
					warn[0]="Orientation Euler angle is not valid";
					warn[1]="Please correct value in the Orientation panel";
					warn[2]="And try OK button again";
					Handler.instance().popMessage(warn,"Incorrect Orientation angle Input","error");
					return;
				}
				((AnisotropicLayer)m_layer).setOrientation(angles[0],angles[1],angles[2]);
			}
		}
		super.OK_ActionPerformed();
	}

	/**
	 * Copies the current profile's formula icon and type name into the two labels; it needs the
	 * profile tab to have been built.
	 */
	private void refreshProfileInfo()
	{
		Profile prof = m_layer.getProfile();
		Icon ii = prof.getFormulae();
		lbl_profile.setIcon(ii);
		lbl_profileType.setText(prof.getProfileType());
	}

	private void refreshProfileChart()
	{	
		m_profileModel = new ProfileChartModel((LayerTableModel)tbl_Profile.getModel(),m_layer);
		// Look if there is a profile existing yet
		int index = -1 ;
		// Titles are searched only when there is more than one tab; with zero or one tab a new
		// "Profile" tab is always added.
		if (tp_topPlot.getTabCount()>1)
		{
			for (int i=0;i<tp_topPlot.getTabCount();i++)
			{
				String name = tp_topPlot.getTitleAt(i);
				if (name.equals("Profile"))
				{
					index = i ;
					break;
				}
			}
		}
		// An existing "Profile" tab gets its component replaced, so repeated refreshes keep a
		// single tab when one is found.
		if (index==-1)
		{
			tp_topPlot.addTab("Profile",m_profileModel.createProfileChart());
		}
		else
		{
			tp_topPlot.setComponentAt(index,m_profileModel.createProfileChart());
		}
		return;
	}

	@Override
	public void updateMaterial(Material mat)
	{
		// Choosing an anisotropic material for a layer that is not yet an AnisotropicLayer wraps a
		// clone of the layer in an AnisoHomogenLayer; the material is then set again below in
		// every case.
		if (mat instanceof AnisotropicMaterial)
		{
			if (!(m_layer instanceof AnisotropicLayer))
			{
				Layer subLayer = null;
				try
				{
					subLayer = (Layer)m_layer.clone();
				}
				catch (CloneNotSupportedException exp )
				{
					m_cat.error("Problem Cloning the layer",exp);
				}
				m_layer = new AnisoHomogenLayer(subLayer);
				m_layer.setMaterial(mat);
			}
		}
		// redundant
		m_layer.setMaterial(mat); 
		// Mode 0 removes the orientation controls; any other material type rebuilds them for that
		// type.
		if (mat instanceof AnisotropicMaterial)
		{
			bp_left.setOrientationMode(((AnisotropicMaterial)mat).getType());
		}
		else
		{
			bp_left.setOrientationMode(0);
		}
	}

	final void onProfileTypeChanged(ActionEvent e)
	{
		// Checks the source of this event
		int selectedProfile = ((JComboBox)e.getSource()).getSelectedIndex();
		// Index -1 means nothing is selected, for example while the model is being changed.
		if (selectedProfile==-1) return ;
		String selectedType = (String)((JComboBox)e.getSource()).getSelectedItem();
		// Takes the action here
		String currentProfileType = m_layer.getProfile().getProfileType();
		// Choosing the type already in use is ignored, so the layer and charts are not rebuilt.
		if (selectedType.equals(currentProfileType)) return;
		Profile currentProfile = m_layer.getProfile();
		boolean reset_object = false;
		String matName = m_layer.getMaterial().getName();
		boolean refreshTable = true;
		// Each case index matches the position of the type in Profile.ProfileTypes.
		switch (selectedProfile)
		{
		case 0 :
		{
			// Always return to uniform profile
			UniformProfile prof = new UniformProfile(m_layer.getThicknessParam(),
				currentProfile.getParameters()[0]);
			// Uniform keeps only the first current parameter; only a GradedLayer receives the new
			// profile, and refreshTable is false so the table does not recalculate.
			if (m_layer instanceof GradedLayer) ((GradedLayer)m_layer).setProfile(prof);
			refreshTable = false;
		}
		break ;
		case 1 :
		{
			LinearProfile prof = new LinearProfile(m_layer.getThicknessParam(),currentProfile.getParameters());
			if (m_layer instanceof GradedLayer)
			{
				((GradedLayer)m_layer).setProfile(prof);
			}
			else
			{
				// A layer that is not yet graded is cast to Homogen and wrapped in a new
				// GradedLayer with the new profile; reset_object marks that m_layer now points to
				// another object.
				m_layer = new GradedLayer((Homogen)m_layer,1,prof);
				reset_object = true;
			}
		}
		break;
		case 2 :
		{
			GaussianProfile prof = new GaussianProfile(m_layer.getThicknessParam(),currentProfile.getParameters());
			if (m_layer instanceof GradedLayer)
			{
				((GradedLayer)m_layer).setProfile(prof);
			}
			else
			{
				m_layer = new GradedLayer((Homogen)m_layer,1,prof);
				reset_object = true;
			}
		}
		break;
		case 3 :
		{
			PolynomProfile prof = new PolynomProfile(m_layer.getThicknessParam(),currentProfile.getParameters());
			if (m_layer instanceof GradedLayer)
			{
				((GradedLayer)m_layer).setProfile(prof);
			}
			else
			{
				m_layer = new GradedLayer((Homogen)m_layer,1,prof);
				reset_object = true;
			}
		}
		break;
		case 4 :
		{
			StepProfile prof = new StepProfile(m_layer.getThicknessParam(),currentProfile.getParameters());
			if (m_layer instanceof GradedLayer)
			{
				((GradedLayer)m_layer).setProfile(prof);
			}
			else
			{
				m_layer = new GradedLayer((Homogen)m_layer,1,prof);
				reset_object = true;
			}
		}
		break;
		default :
		break;
		}
		// When m_layer was replaced, the table and chart models are pointed at the new object;
		// otherwise they are only told that their data changed. Both paths end by rebuilding the
		// info labels and the chart.
		if (reset_object)
		{
			((LayerTableModel)tbl_Profile.getModel()).setLayer(m_layer);
			((LayerTableModel)tbl_Profile.getModel()).setCalculate(refreshTable);
			m_profileModel.resetLayer(m_layer);
		}
		else
		{
			((LayerTableModel)tbl_Profile.getModel()).setCalculate(refreshTable);
			((LayerTableModel)tbl_Profile.getModel()).fireChange();
			m_profileModel.fireChange();
		}
		refreshProfileInfo();
		refreshProfileChart();
	}	

	/**
	 * Until a listener has been registered, changeSupport is null and nothing is fired.
	 */
	@Override
	public void firePropertyChange(String what,boolean from,boolean to)
	{
		if (changeSupport==null) return;
		changeSupport.firePropertyChange(what,from,to);
	}
	
	/**
	 * A null listener is ignored; the method is synchronized so the lazy PropertyChangeSupport is
	 * created only once.
	 */
	@Override
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if (listener==null) return;
		if (changeSupport==null)
		{
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Fields are package-visible so the outer dialog and ControlListener read and write them
	 * directly. gbc is kept as a field so setOrientationMode can place the orientation rows 5 and
	 * 6 below rows 0 to 4.
	 */
	final class LayerOptionsPanel extends JPanel
	{
		JTextField tf_thickness;
		JCheckBox chb_thShow;
		JCheckBox chb_thCalc;
		JLabel lbl_orientation;
		JComboBox cb_orientation;
		JComboBox cb_orderSearch;
		GridBagConstraints gbc;

		LayerOptionsPanel()
		{
			super(true);
			setLayout(new GridBagLayout());
			setBorder(Constants.getBorder(1,"Layer"));
			gbc = new GridBagConstraints();
			JLabel lbl_thickness = new JLabel() ;
			lbl_thickness.setFont(title_fnt);
			// The label names the default unit, matching how tf_thickness is filled in setLayer
			// and parsed in OK_ActionPerformed.
			lbl_thickness.setText("Thickness, "+Thickness.Label[Thickness.defaultUnit()]);
			lbl_thickness.setPreferredSize(new Dimension(110,20));
			lbl_thickness.setForeground(Color.black);
			gbc.gridx = 0 ; gbc.gridy = 0 ; gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.BOTH ;
			gbc.insets = new Insets(5,10,5,10);
			add(lbl_thickness,gbc) ;
			tf_thickness = new JTextField();
			tf_thickness.setPreferredSize(new Dimension(110,20));
			tf_thickness.setMinimumSize(new Dimension(110,20));
			gbc.gridy = 1 ;
			add(tf_thickness,gbc) ;
			chb_thShow = new JCheckBox("Show");
			chb_thShow.setFont(title_fnt);
			chb_thShow.addActionListener(m_action);
			gbc.gridx = 0 ; gbc.gridy = 2 ; gbc.gridwidth=1 ;
			gbc.insets = new Insets(5,10,5,2);
			add(chb_thShow,gbc) ;
			chb_thCalc = new JCheckBox("Calc.");
			chb_thCalc.setFont(title_fnt);
			chb_thCalc.addActionListener(m_action);
			gbc.gridx = 1 ; gbc.gridy = 2 ;
			gbc.insets = new Insets(5,2,5,10);
			add(chb_thCalc,gbc) ;
			// Order search
			JLabel lbl_order = new JLabel() ;
			lbl_order.setFont(title_fnt);
			lbl_order.setText("Order Search");
			lbl_order.setPreferredSize(new Dimension(110,20));
			lbl_order.setForeground(Color.black);
			gbc.gridx = 0 ; gbc.gridy = 3 ; gbc.gridwidth = 2 ;
			gbc.insets = new Insets(5,10,5,10);
			add(lbl_order,gbc) ;
			// ControlListener applies indices 0 and 1 directly, while index 2 opens
			// OrderSearchDialog.
			cb_orderSearch = new JComboBox(new String[]{"None","Standard","Custom"});
			cb_orderSearch.setPreferredSize(new Dimension(110,20));
			cb_orderSearch.addActionListener(m_action);
			gbc.gridx = 0 ; gbc.gridy = 4 ;
			gbc.insets = new Insets(5,10,5,10);
			add(cb_orderSearch,gbc) ;
		}
		
		/**
		 * For type 1 the list is refilled with the short tensor labels and the layer's special
		 * orientation is selected unless it is -1, which needs m_layer to be an AnisotropicLayer.
		 * Any other type gets the single entry Label[3].
		 */
		private void refreshOrientationChoices(int type)
		{
			DefaultComboBoxModel model = (DefaultComboBoxModel)cb_orientation.getModel();
			if (type == 1)
			{
				model.removeAllElements();
				for (int i=0; i<DielectricTensor.Label.length;i++)
				{
					model.addElement(DielectricTensor.Label_short[i]);
				}
				AnisotropicLayer layer = (AnisotropicLayer)m_layer;
				int eOrient = layer.getSpecialOrientation();
				if (eOrient!=-1)
				{
					cb_orientation.setSelectedIndex(eOrient);
				}
			} else {
				model.removeAllElements();
				model.addElement(DielectricTensor.Label[3]);
			}
		}
		
		public final void setOrientationMode(int type)
		{
			// Type 0 removes the orientation controls only if they are currently children of this
			// panel, which the component scan checks, and then packs the dialog.
			if (type==0)
			{
				boolean hasOrientation = false;
				Component[] components = getComponents();
				for (int i=0;i<components.length;i++)
				{
					if (components[i]==cb_orientation)
					{
						hasOrientation = true;
						break;
					}
				}
				if (hasOrientation)
				{
					cb_orientation.removeActionListener(m_action);
					remove(cb_orientation);
					remove(lbl_orientation);
					pack();
				}
				return;
			}
			// Add a panel for more choices:
			if (cb_orientation!=null)
			{
				cb_orientation.removeActionListener(m_action);
				remove(cb_orientation);
				remove(lbl_orientation);
			}
			lbl_orientation = new JLabel("Orientation");
			lbl_orientation.setFont(title_fnt);
			lbl_orientation.setPreferredSize(new Dimension(120,20));
			gbc.gridx = 0 ; gbc.gridy = 5 ; gbc.gridwidth = 2 ; 
			gbc.insets = new Insets(5,10,5,5);
			add(lbl_orientation,gbc);
			cb_orientation = new JComboBox();
			cb_orientation.setModel(new DefaultComboBoxModel());
			refreshOrientationChoices(type);
			// This should prompt the choice
			cb_orientation.addActionListener(m_action);
			cb_orientation.setPreferredSize(new Dimension(120,20));
			gbc.gridx = 0 ; gbc.gridy = 6 ; gbc.gridwidth = 2 ;
			gbc.insets = new Insets(5,5,5,5);
			add(cb_orientation,gbc);
			// Lays the panel out again to show the added rows.
			validate();
		}
	}
	
	/**
	 * Three text fields take rotations about X, Y and Z in degrees; their parsed values become the
	 * layer's Euler orientation on OK.
	 */
	public class ArbitraryOrientationPanel extends JPanel 
	{
			private JTextField tf_xAxis;
			private JTextField tf_yAxis;
			private JTextField tf_zAxis;
			private double[] angleData;
			
			ArbitraryOrientationPanel()
			{
				super(true);
				angleData = new double[3];
				setLayout(new GridBagLayout());
				setBorder(Constants.getBorder(1,"Orientation (Euler Angles)"));
				GridBagConstraints gbc = new GridBagConstraints();
				// fill it
				gbc.gridy = 0 ;
				gbc.gridx = 0 ;
				gbc.insets = new Insets(10,10,5,5);
				gbc.anchor = GridBagConstraints.EAST ;
				JLabel lbl = createAngleLabel("Rotation about X-axis( \u03B8 )[deg]");
				add(lbl,gbc);
				tf_xAxis = createAngleField();
				gbc.gridy = 0 ;
				gbc.gridx = 1 ;
				gbc.insets = new Insets(5,10,5,10);
				gbc.anchor = GridBagConstraints.WEST ;
				add(tf_xAxis,gbc);
				// Next
				gbc.gridy = 1 ;
				gbc.gridx = 0 ;
				gbc.insets = new Insets(10,10,5,5);
				lbl =createAngleLabel("Rotation about Y_Axis ( \u03C8 )[deg]");
				gbc.anchor = GridBagConstraints.EAST ;
				add(lbl,gbc);
				tf_yAxis = createAngleField();
				gbc.gridy = 1 ;
				gbc.gridx = 1 ;
				gbc.insets = new Insets(5,10,5,10);
				gbc.anchor = GridBagConstraints.WEST ;
				add(tf_yAxis,gbc);
				// Next
				gbc.gridy = 2 ;
				gbc.gridx = 0 ;
				gbc.insets = new Insets(10,10,5,5);
				gbc.anchor = GridBagConstraints.EAST ;
				add(createAngleLabel("Rotation about Z_Axis ( \u03C6 )[deg]"),gbc);
				tf_zAxis = createAngleField();
				gbc.gridy = 2 ;
				gbc.gridx = 1 ;
				gbc.insets = new Insets(5,10,5,10);
				gbc.anchor = GridBagConstraints.WEST ;
				add(tf_zAxis,gbc);
			}
			
			/**
			 * Returns the same array each call with its three values overwritten; a
			 * NumberFormatException from parsing reaches the caller, which OK_ActionPerformed
			 * catches.
			 */
			protected double[] getAnglesData()
			{
				// This  might throw an exception, need to be caught down there
				 angleData[0] = UtilsLeo.stringToDouble(tf_xAxis.getText());
				 angleData[1] = UtilsLeo.stringToDouble(tf_yAxis.getText());
				 angleData[2] = UtilsLeo.stringToDouble(tf_zAxis.getText());
				 return angleData;
			}
			
			private static JTextField createAngleField()
			{
				JTextField tf = new JTextField();
				tf.setPreferredSize(new Dimension(116,26));
				tf.setMinimumSize(new Dimension(116,26));
				tf.setMaximumSize(new Dimension(116,26));
				return tf;
			}
			
			private JLabel createAngleLabel(String title)
			{
				JLabel lbl = new JLabel(title);
				lbl.setPreferredSize(new Dimension(220,26));
				lbl.setFont(title_fnt);
				lbl.setHorizontalAlignment(SwingConstants.CENTER);
				return lbl;
			}
	}
	
	/**
	 * Pairs an OrderSearchPanel bound to m_layer when the panel is built with a button that asks
	 * that panel to update its grid.
	 */
	final class GridSearchPanel extends JPanel 
	{
		private OrderSearchPanel s_orderPanel;

		GridSearchPanel()
		{
				super(true);
				setBorder(Constants.getBorder(2,""));
				GridBagLayout gb_grid = new GridBagLayout();
				setLayout(gb_grid);
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridheight = 2 ; gbc.insets = new Insets(5,5,5,5);
				s_orderPanel = new OrderSearchPanel();
				s_orderPanel.setLayer(m_layer);
				gb_grid.setConstraints(s_orderPanel,gbc);
				add(s_orderPanel);
				JButton b_update = Handler.instance().createButton("Update Order Grid", "", 200, 25, 
						new String[]{"Update current custom grid search data"});
				gbc.gridheight = 1;
				gbc.gridy = 2 ; gbc.gridx = 0 ;
				gb_grid.setConstraints(b_update,gbc);
				add(b_update);
				b_update.addActionListener(new ActionListener()
				{
					private GridSearchPanel owner = GridSearchPanel.this;	
					public final void actionPerformed(ActionEvent e)
					{
						owner.s_orderPanel.updateGrid();
					}
				});
		}
	}
	
	/**
	 * Routes every widget event of bp_left through a single handler, keyed on which field is the
	 * event source.
	 */
	final class ControlListener implements ActionListener
	{
		private LayerCreator owner = LayerCreator.this;
		
		public final void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			// The two checkboxes write the show and calculate flags straight into the thickness
			// parameter; nothing happens before a layer is set.
			if (source instanceof JCheckBox)
			{
				if (owner.m_layer==null) return;
				Parameter p = owner.m_layer.getThicknessParam();
				if (source==owner.bp_left.chb_thCalc)
				{
					p.setCalculate(owner.bp_left.chb_thCalc.isSelected());
					return;
				}
				if (source==owner.bp_left.chb_thShow)
				{
					p.setDisplayed(owner.bp_left.chb_thShow.isSelected());
					return;
				}
			} else if (source instanceof JComboBox)
			{
				if (source== owner.bp_left.cb_orderSearch)
				{
					if (owner.m_layer!=null)
					{
					 int searchType = owner.bp_left.cb_orderSearch.getSelectedIndex();
					 // Index 2 opens OrderSearchDialog on m_layer. If that dialog is still
					 // displayable after setVisible returns, its data is taken as valid: the grid
					 // panel is shown when the layer's search type is now 2 or 3, and the dialog
					 // is disposed.
					 if (searchType!=0 && searchType!=1)
					 {
						 OrderSearchDialog searchFrame = new OrderSearchDialog(owner.m_layer);
						 searchFrame.setVisible(true);
						 if (searchFrame.isDisplayable())
						 {// the data should be valid then
							 if (owner.m_layer.getSearchType()==2 || owner.m_layer.getSearchType() == 3)
							 {
								 GridSearchPanel custPanel = new GridSearchPanel();
								 owner.m_materialTablePanel.updateGridSearchPanel(custPanel,true);
							 }
							 searchFrame.dispose();
						 }
					 } else {
						 // Set the current type and get rid of the panel, if available
						 owner.m_layer.setSearchType(searchType);
						 owner.m_materialTablePanel.updateGridSearchPanel(null,false);
					 }
					 // Fired after either branch, so listeners hear about every order-search
					 // change made while a layer is set.
					 owner.firePropertyChange(ORDER_SEARCH_CHANGED, false, true);
					}
					return;			
				}
				if (source == owner.bp_left.cb_orientation)
				{
					// Only material type 1 reacts. A choice other than 3 stores a fixed
					// orientation and hides the Euler panel, while 3 shows the panel, whose angles
					// are applied on OK.
					int mat_type = ((AnisotropicMaterial)owner.m_layer.getMaterial()).getType();
					if (mat_type==1)
					{
						int choice = owner.bp_left.cb_orientation.getSelectedIndex();
						if (choice!=3)
						{
							((AnisotropicLayer)owner.m_layer).setSpecialOrientation(choice);
							owner.setOrientationPanelShown(false);
						} else {
							owner.setOrientationPanelShown(true);
						}
					}
					return;						
				}
			}
		}
	}
	
	/**
	 * Showing creates the panel only once; hiding removes it and drops the reference, so the next
	 * showing starts with empty angle fields.
	 */
	private void setOrientationPanelShown(boolean shown)
	{
		if (shown) 
		{
			if (bp_orientation==null)
			{
				bp_orientation = new ArbitraryOrientationPanel();
				m_materialTablePanel.updateOrientationPanel(bp_orientation,true);
			}
		} else 
		{		
			if (bp_orientation!=null)
			{
				m_materialTablePanel.updateOrientationPanel(bp_orientation,false);
				bp_orientation=null;
			}
		}
	}

	/**
	 * Manual launcher: configures logging, loads "Si.mat" from the database as a Tabular material,
	 * wraps it in a Homogen layer of thickness 100.0 and shows the dialog.
	 */
	public static void main(String[] args)
	{
		Handler.instance().configureLog();
		LayerCreator creator = new LayerCreator(new JFrame(),true);
		Tabular mat = (Tabular)DbManager.instance().getItem("Material","Si.mat");
		System.out.println("Start initializing the table with material " + mat.getName()) ;
		Layer Si_layer = new Homogen(mat,100.0);
		creator.setLayer(Si_layer);
		creator.setVisible(true);
	}
	
	@Override
	public void setVisible(boolean visibility)
	{
		// When visibleWindowAlt returns false and the dialog is being shown, it is sized and
		// centred with 100 and 100 first; super.setVisible runs in every case.
		if (!UtilsLeo.visibleWindowAlt(visibility,this))
		{
			if (visibility)
			{
				UtilsLeo.sizeCenterDialog(this,100,100);
			}
		} 
		super.setVisible(visibility);
	}


}
