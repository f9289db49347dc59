/*
 * Lists measured spectra in a Swing panel, shows the details of the highlighted one, and lets the
 * user include or exclude spectra, convert measured values, edit a spectrum in a modal dialog, and
 * choose how excluded series are drawn. Every listener reads and writes the shared m_spec array,
 * so setSpectra must run before any interaction. User actions never return results directly; they
 * set the isUpdated, isChartUpdateNeeded, isValueTranformed and isHidePolicy flags, which callers
 * read back through the four boolean getters. Those flags only ever become true during the panel's
 * life, except the hide policy, which follows the radio buttons.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.UtilsLeo;

public class MeasSpecIndexPanel extends JPanel {
	private boolean isUpdated;
	private boolean isChartUpdateNeeded;
	private boolean isValueTranformed;
	private boolean isHidePolicy;

	private Font title_fnt = Constants.title_font;
	private Font list_fnt = Constants.list_font;

	private ElliSpectrum m_spec[];

	//Swing Controls
	JList lst_specs;
	JScrollPane spane_specs;
	JLabel lbl_list;
	JLabel lbl_angle;
	JLabel lbl_wavelength;
	JCheckBox cb_select;
	JCheckBox cb_selectedAll;
	JLabel lbl_numPts;
	JLabel lbl_mesValues;
	
	private PanelActionListener m_action;
	ConversionPanel m_conversionPanel;

	public MeasSpecIndexPanel(boolean isHidePolicy) {
		isUpdated = false;
		isChartUpdateNeeded = false;
		isValueTranformed = false;
		this.isHidePolicy = false;
		
		lst_specs = new JList();
		spane_specs = new JScrollPane();
		lbl_list = new JLabel();
		lbl_angle = new JLabel();
		lbl_wavelength = new JLabel();
		cb_select = new JCheckBox();
		cb_selectedAll = new JCheckBox();
		lbl_numPts = new JLabel();
		lbl_mesValues = new JLabel();
		
		setBorder(Constants.getBorder(1, "Measured Data"));
		setFont(title_fnt);
		// The field is assigned here, before InfoPanel is built below, because DisplayPolicyPanel
		// reads it to preselect its radio buttons; the false assignment above has no visible
		// effect.
		this.isHidePolicy = isHidePolicy;
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		// Created before InfoPanel because ConversionPanel passes m_action to its convert button;
		// building the panels first would hand the button a null listener.
		m_action = new PanelActionListener();
		// Anchor 10 is GridBagConstraints.CENTER and fill 1 is BOTH; the list goes in column 0 and
		// the info panel in column 1 of a single row.
		GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 1, new Insets(10, 10, 10, 10), 0, 0);
		lst_specs.setFont(list_fnt);
		lst_specs.setCellRenderer(new LabelListCellRenderer());
		lst_specs.setToolTipText(Handler.instance().assembleHtml(new String[] {"Please double click the record", "To display the detailed table", "And edit the data"}));
		spane_specs.setMinimumSize(new Dimension(140, 200));
		spane_specs.setPreferredSize(new Dimension(140, 200));
		spane_specs.getViewport().setView(lst_specs);
		spane_specs.setBorder(Constants.getBorder(1, "Data Index"));
		constraints.insets = new Insets(5, 10, 10, 5);
		// 17 is GridBagConstraints.WEST and 13, used below, is EAST, pinning the list left and the
		// info panel right.
		constraints.anchor = 17;
		layout.setConstraints(spane_specs, constraints);
		add(spane_specs);
		InfoPanel panel_info = new InfoPanel();
		constraints.gridx = 1;
		constraints.insets = new Insets(5, 5, 10, 10);
		constraints.anchor = 13;
		layout.setConstraints(panel_info, constraints);
		add(panel_info);
		lst_specs.addListSelectionListener(new ListSelectionHandler());
		lst_specs.addMouseListener(new SpectrumMouseListener());
		cb_select.addActionListener(m_action);
		cb_selectedAll.addActionListener(m_action);
	}

	public boolean hasUpdate() {
		return isUpdated;
	}

	public boolean isChartUpdated() {
		return isChartUpdateNeeded;
	}

	public boolean isTransformed() {
		return isValueTranformed;
	}

	public boolean hasHidePolicy() {
		return isHidePolicy;
	}

	/*
	 * Add the jlist listener to the panel
	 */
	public void addListenerToList(ListSelectionListener listSelectionListener) {
		lst_specs.addListSelectionListener(listSelectionListener);
	}

	/*
	 * Set spectrum to list.
	 */
	public void setSpectra(ElliSpectrum spectra[]) {
		// An empty array gives an empty list: setSelectedIndex(0) then selects nothing and
		// selectSpectrum returns early on index -1.
		int spec_len = spectra.length;
		m_spec = spectra;
		JLabel j_arr[] = new JLabel[spec_len];
		for (int i = 0; i < spec_len; i++) {
			// Row text is the spectrum type plus its one-based position, e.g. a "Wavelength"
			// spectrum at index 0 shows "Wavelength_1"; 2 is SwingConstants.LEFT.
			j_arr[i] = new JLabel(String.valueOf(String.valueOf((new StringBuilder(String.valueOf(m_spec[i].m_type))).append("_").append(i + 1))), 2);
			String val = m_spec[i].m_valueType;
			// Value types are matched ignoring case; any type outside these five names gets a row
			// with no icon.
			if (val.equalsIgnoreCase("Ellipsometry") || val.equalsIgnoreCase("Complete Ellipsometry"))
				j_arr[i].setIcon(Handler.instance().getImage("elli_mini.gif"));
			else if (val.equalsIgnoreCase("Reflectance") || val.equalsIgnoreCase("Rp") || val.equalsIgnoreCase("Rs"))
				j_arr[i].setIcon(Handler.instance().getImage("ref_mini.gif"));
		}

		// Replacing the model clears the selection, which fires selectSpectrum with index -1; the
		// next line then selects the first row, and selectSpectrum is called once more explicitly.
		lst_specs.setListData(j_arr);
		lst_specs.setSelectedIndex(0);
		selectSpectrum();
	}

	/*
	 * Determine if the spectrum is currently selectable If there is one or
	 * less then this index cannot be deselected
	 */
	private boolean isSelectable(int index) {
		// Decides whether the "Select Spectrum" checkbox may be toggled, so that the single
		// checkbox can never leave zero spectra selected.
		boolean flag = false;
		if (lst_specs.getModel().getSize() <= 1)
			return flag;
		flag = true;
		int size = lst_specs.getModel().getSize();
		int num_selected = 0;
		for (int i = 0; i < size; i++)
			if (m_spec[i].isSelectedSpectrum())
				num_selected++;

		// Example: with three spectra and only index 1 selected, viewing index 1 returns false and
		// disables the box, while viewing index 0 returns true. With zero selected, for instance
		// after select-all was cleared, every index returns true.
		if (num_selected == 1 && m_spec[index].isSelectedSpectrum())
			return !flag;
		else
			return flag;
	}

	/*
	 * Display the measured parameters and transformed parameters
	 */
	private void showSpectrumDetails(int index) {
		// display measured values
		Vector selectParam = m_spec[index].getSelectParam();
		String displayStr = "";
		// Parameters are joined with a trailing ';' each, e.g. Psi and Delta give "Psi;Delta;". An
		// empty vector leaves the label showing the previous spectrum's text.
		if (!selectParam.isEmpty()) {
			for (Iterator iterator = selectParam.iterator(); iterator.hasNext();)
				displayStr = String.valueOf(displayStr) + (String) iterator.next() + ";";

			lbl_mesValues.setText((new StringBuilder("Measured Parameters: ")).append(displayStr).toString());
		}
		// check if the value can be transformed
		String transformOptions[] = m_spec[index].getValueTransformOptions();
		// A null option array leaves the combo box with the previous spectrum's conversion
		// options.
		if (transformOptions != null) {
			DefaultComboBoxModel model = new DefaultComboBoxModel(transformOptions);
			m_conversionPanel.cb_conversion.setModel(model);
		}
	}

	/**
	 * Refreshes every detail label and the checkbox from the highlighted spectrum; runs on
	 * selection changes and after setSpectra.
	 */
	public void selectSpectrum() {
		int selectedSpec = lst_specs.getSelectedIndex();
		// the selection is cleared while the list data is replaced
		if (selectedSpec < 0)
			return;
		// A wavelength scan has a fixed angle and a wavelength range; any other type is treated as
		// an angle scan with a fixed wavelength. Values are trimmed to two decimals.
		if (m_spec[selectedSpec].m_type.equals("Wavelength")) {
			lbl_angle.setText((new StringBuilder("Angle : ")).append(UtilsLeo.trimDoubleToString(m_spec[selectedSpec].getFixedVarValue().getValue1(1), 2)).append(" deg").toString());
			lbl_wavelength.setText((new StringBuilder("Wavelength Range: [ ")).append(UtilsLeo.trimDoubleToString(m_spec[selectedSpec].getMinVarValue().getValue1(1), 2)).append(" - ").append(UtilsLeo.trimDoubleToString(m_spec[selectedSpec].getMaxVarValue().getValue1(1), 2)).append(" ] NM.").toString());
		} else {
			lbl_angle.setText((new StringBuilder("Angle Range: [ ")).append(UtilsLeo.trimDoubleToString(m_spec[selectedSpec].getMinVarValue().getValue1(1), 2)).append(" - ").append(UtilsLeo.trimDoubleToString(m_spec[selectedSpec].getMaxVarValue().getValue1(1), 2)).append(" ] deg.").toString());
			lbl_wavelength.setText((new StringBuilder("Wavelength : ")).append(UtilsLeo.trimDoubleToString(m_spec[selectedSpec].getFixedVarValue().getValue1(1), 2)).append(" NM").toString());
		}
		// Enablement must be recomputed on each selection because it depends on how many spectra
		// are currently selected.
		boolean flag = isSelectable(selectedSpec);
		cb_select.setEnabled(flag);
		if (m_spec[selectedSpec].isSelectedSpectrum())
			cb_select.setSelected(true);
		else
			cb_select.setSelected(false);
		showSpectrumDetails(selectedSpec);
		lbl_numPts.setText((new StringBuilder("Number Of Points: ")).append(Integer.toString(m_spec[selectedSpec].getSize())).toString());
	}

	/*
	 * Apply the selection to the Spectrum on the select spectrum checkbox click
	 */
	final void applyCheckBoxSelection() {
		int spectrumIndex = lst_specs.getSelectedIndex();
		boolean selectionFlag = cb_select.isSelected();
		// Writes the checkbox state to the highlighted spectrum; both flags are raised so callers
		// know the data and the chart are stale.
		m_spec[spectrumIndex].setSelected(selectionFlag);
		isUpdated = true;
		isChartUpdateNeeded = true;
	}

	/*
	 * Apply the select all selection to all the spectra on the chart.
	 */
	final void applySelectAll() {
		// Unlike the single checkbox, this can deselect every spectrum.
		boolean selectionFlag = cb_selectedAll.isSelected();
		int object_len = m_spec.length;
		for (int spectrumIndex = 0; spectrumIndex < object_len; spectrumIndex++)
			m_spec[spectrumIndex].setSelected(selectionFlag);
		isUpdated = true;
		isChartUpdateNeeded = true;
	}

	/*
	 * Inner class for Panel Action Listener
	 */
	final class PanelActionListener implements ActionListener {
		/**
		 * Three sources share this listener: the two checkboxes are recognised by identity, and
		 * the convert button by its "convert_data" action command.
		 */
		public final void actionPerformed(ActionEvent actionevent) {
			Object obj = actionevent.getSource();
			if (obj == cb_select) {
				applyCheckBoxSelection();
				return;
			}
			if (obj == cb_selectedAll) {
				applySelectAll();
				return;
			}
			String command;
			if (StringUtils.isNotBlank(command = actionevent.getActionCommand()) && command.equals("convert_data")) {
				int index;
				String transformString;
				// A conversion needs both a highlighted row and a non-blank option in the combo
				// box; otherwise the click is ignored.
				if ((index = lst_specs.getSelectedIndex()) >= 0 && StringUtils.isNotBlank(transformString = (String) m_conversionPanel.cb_conversion.getSelectedItem())) {
					String param[] = ElliDerivConstants.convertToSelectParameters(transformString);
					// Only a successful transformTo refreshes the details and raises the flags, so
					// a refused conversion reports no change.
					if (m_spec[index].transformTo(param)) {
						showSpectrumDetails(index);
						isUpdated = true;
						isValueTranformed = true;
					}
				}
			}
		}
	}

	final class SpectrumMouseListener extends MouseAdapter {

		public final void mouseClicked(MouseEvent mouseevent) {
			// Only a double click opens the editor, matching the list's tooltip; single clicks are
			// left to the selection listener.
			if (mouseevent.getClickCount() == 2) {
				SpectraDialog dialog = new SpectraDialog(UtilsLeo.getFrame(), true);
				dialog.setSpectrum(m_spec[lst_specs.getSelectedIndex()]);
				dialog.setVisible(true);
				// The dialog is modal, so setVisible returns only after it closes. Its flags
				// are combined with this panel's flags, so earlier changes stay reported.
				if (dialog.isDisplayable()) {
					isUpdated = isUpdated || dialog.isUpdated();
					isChartUpdateNeeded = isChartUpdateNeeded || dialog.isChartUpdated();
					dialog.dispose();
				}
			}
		}
	}

	final class ListSelectionHandler implements ListSelectionListener {
		public final void valueChanged(ListSelectionEvent listselectionevent) {
			Object obj = listselectionevent.getSource();
			// The source check keeps this handler tied to lst_specs even if the same instance were
			// registered elsewhere.
			if (obj == lst_specs)
				selectSpectrum();
		}

	}

	final class InfoPanel extends JPanel {
		/**
		 * Builds a single column of controls at rows 0 to 6, anchored west with weightx 1 so they
		 * share the column's width. It also creates m_conversionPanel, which showSpectrumDetails
		 * uses, so this must run before any spectrum is shown.
		 */
		InfoPanel() {
			GridBagLayout gridbaglayout = new GridBagLayout();
			setLayout(gridbaglayout);
			// Anchor 17 is WEST and fill 0 is NONE; gridy is then advanced per row while the other
			// settings carry over.
			GridBagConstraints gridbagconstraints = new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 17, 0, new Insets(10, 10, 5, 10), 0, 0);
			cb_select.setText("Select Spectrum");
			cb_select.setPreferredSize(new Dimension(115, 34));
			cb_select.setMaximumSize(new Dimension(115, 34));
			gridbaglayout.setConstraints(cb_select, gridbagconstraints);
			add(cb_select);
			lbl_angle.setText("Angle");
			lbl_angle.setHorizontalAlignment(2);
			gridbagconstraints.gridy = 1;
			gridbagconstraints.insets = new Insets(5, 10, 5, 10);
			gridbaglayout.setConstraints(lbl_angle, gridbagconstraints);
			add(lbl_angle);
			lbl_wavelength.setText("Wavelength");
			lbl_wavelength.setHorizontalAlignment(2);
			gridbagconstraints.gridy = 2;
			gridbaglayout.setConstraints(lbl_wavelength, gridbagconstraints);
			add(lbl_wavelength);
			lbl_mesValues.setText("Measured Parameters: ");
			lbl_mesValues.setHorizontalAlignment(2);
			gridbagconstraints.gridy = 3;
			gridbagconstraints.insets = new Insets(5, 10, 10, 10);
			gridbaglayout.setConstraints(lbl_mesValues, gridbagconstraints);
			add(lbl_mesValues);
			lbl_numPts.setText("Number Points:");
			lbl_numPts.setHorizontalAlignment(2);
			gridbagconstraints.gridy = 4;
			gridbagconstraints.insets = new Insets(5, 10, 10, 10);
			gridbaglayout.setConstraints(lbl_numPts, gridbagconstraints);
			add(lbl_numPts);
			m_conversionPanel = new ConversionPanel();
			gridbagconstraints.gridy = 5;
			gridbagconstraints.insets = new Insets(10, 10, 10, 10);
			gridbaglayout.setConstraints(m_conversionPanel, gridbagconstraints);
			add(m_conversionPanel);
			DisplayPolicyPanel panel = new DisplayPolicyPanel();
			gridbagconstraints.gridy = 6;
			gridbagconstraints.insets = new Insets(10, 10, 10, 10);
			gridbaglayout.setConstraints(panel, gridbagconstraints);
			add(panel);
		}
	}

	/**
	 * Pairs the convert button with the combo box of target parameters; the box starts empty and
	 * showSpectrumDetails fills it per spectrum.
	 */
	final class ConversionPanel extends JPanel {

		JComboBox cb_conversion;

		ConversionPanel() {
			GridBagLayout gridbaglayout = new GridBagLayout();
			setLayout(gridbaglayout);
			GridBagConstraints gridbagconstraints = new GridBagConstraints();
			gridbagconstraints.weightx = 1.0D;
			// The "convert_data" command is what PanelActionListener matches, so the two strings
			// must stay equal.
			JButton btn_conversion = Handler.instance().createFullButton("Convert to", "ArrowOn.gif", 150, 25, new String[] {"Convert measured values", "To selected parameters"}, m_action, "convert_data");
			gridbagconstraints.anchor = 17;
			gridbagconstraints.insets = new Insets(0, 0, 0, 5);
			gridbaglayout.setConstraints(btn_conversion, gridbagconstraints);
			add(btn_conversion);
			cb_conversion = Handler.instance().createComboBox(100, 25, new String[] {"Conversion options for", "Measured spectrum values"});
			gridbagconstraints.gridx = 1;
			gridbagconstraints.anchor = 13;
			gridbaglayout.setConstraints(cb_conversion, gridbagconstraints);
			add(cb_conversion);
		}
	}

	final class DisplayPolicyPanel extends JPanel {
		DisplayPolicyPanel() {
			// The button group keeps exactly one option selected. The initial choice mirrors
			// isHidePolicy, which the outer constructor sets before this panel is built.
			ButtonGroup buttongroup = new ButtonGroup();
			JRadioButton hideOption = new JRadioButton("Hide Series");
			JRadioButton deselectColorOption = new JRadioButton("'Disable color' Series");
			buttongroup.add(hideOption);
			buttongroup.add(deselectColorOption);
			deselectColorOption.setSelected(!MeasSpecIndexPanel.this.isHidePolicy);
			hideOption.setSelected(MeasSpecIndexPanel.this.isHidePolicy);
			hideOption.addActionListener(new ActionListener() {

				public final void actionPerformed(ActionEvent actionevent) {
					// The guard makes the listener act only when its button ends up selected, so
					// each click records the chosen policy and marks data and chart for update.
					if (hideOption.isSelected()) {
						MeasSpecIndexPanel.this.isChartUpdateNeeded = true;
						MeasSpecIndexPanel.this.isUpdated = true;
						MeasSpecIndexPanel.this.isHidePolicy = true;
					}
				}

			});
			deselectColorOption.addActionListener(new ActionListener() {

				public final void actionPerformed(ActionEvent actionevent) {
					if (deselectColorOption.isSelected()) {
						MeasSpecIndexPanel.this.isChartUpdateNeeded = true;
						MeasSpecIndexPanel.this.isUpdated = true;
						MeasSpecIndexPanel.this.isHidePolicy = false;
					}
				}
			});
			setBorder(Constants.getBorder(1, "Deselected Display Policy"));
			setLayout(new FlowLayout());
			add(hideOption);
			add(deselectColorOption);
		}
	}

}
