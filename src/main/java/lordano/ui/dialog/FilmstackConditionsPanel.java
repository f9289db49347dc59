/*
 * Shows four correction parameters of a film stack (roughness, scale coefficient, offset and dull
 * factor) as rows of a seven-column table, backed by an inner model that reads and writes the
 * stack's Parameter objects directly. Each edit in the model fires a "state_changed" property
 * change on the model, and the panel relays it as its own property change of the same name. A
 * per-row Use flag, worked out when a stack is set, controls whether the other cells of that row
 * can be edited. The package-private no-arg constructor leaves the model null, so setFilmstack
 * must run before any table exists.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.FilmstackTableCellRenderer;

public class FilmstackConditionsPanel extends JPanel {

	/* Columns */
	public static final int USE_COLUMN = 0;
	public static final int NAME_COLUMN = 1;
	public static final int VALUE_COLUMN =2;
	public static final int MIN_COLUMN = 3;
	public static final int MAX_COLUMN = 4;
	public static final int DISPLAY_COLUMN = 5;
	public static final int FIT_COLUMN = 6;
	
	public static final String[] COLUMN_NAMES = { "Use","Parameter", "Value", "Min", "Max","Display","Fit" };
	
	/**
	 * Shared by the model and the panel, so listeners on either side register under the same name.
	 */
	public static final String PARAMETER_CHANGE_PROPERTY = "state_changed";


	/**
	 * Null after the no-arg constructor until setFilmstack is first called.
	 */
	ReflMeasurementCondTableModel m_model;
	JTable m_table;

	
	/**
	 * Builds no model or table; setFilmstack does both on its first call.
	 */
	FilmstackConditionsPanel(){
		super(true);
	}

	public FilmstackConditionsPanel(FilmStack flm) {		
		super(true);
		m_model = new ReflMeasurementCondTableModel(flm);
		initTable();
	}
	
	private void initTable(){
		m_table = new JTable();
		m_table.setModel(m_model);
		/* Cell renderer */
		m_table.setDefaultRenderer(Object.class, new FilmstackTableCellRenderer());
		// Registered separately because JTable looks up a Boolean renderer before falling back to
		// the Object one, so the Use, Display and Fit cells would otherwise keep the stock
		// checkbox renderer.
		m_table.setDefaultRenderer(Boolean.class, new FilmstackTableCellRenderer());
		
		m_table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		m_table.getTableHeader().setBackground(Handler.instance().getButtonBackground());
		m_table.getTableHeader().setFont(Constants.title_font);
		// Column 0 is the Use checkbox column, so it is kept narrow.
		m_table.getColumnModel().getColumn(0).setMaxWidth(40);
		m_table.setRowHeight(20);
		

		JCheckBox checkbox = new JCheckBox();
		checkbox.setBorderPaintedFlat(true);
		checkbox.setHorizontalAlignment(JCheckBox.CENTER);
		DefaultCellEditor boolChecBox= new DefaultCellEditor(checkbox);
		// Assign the editor that will edit all of the Booleans in the column
		m_table.setDefaultEditor(Boolean.class, boolChecBox);
				
		
		
		JScrollPane scroll = Handler.instance().createScrolledComponent(300, 130, m_table,
				"Reflectance/Transmittance correction coefficients");
		setLayout(new BorderLayout());
		add(scroll);
		// Registering here also creates the model's change support, so the model's own fires only
		// reach anyone from this point on.
		m_model.addPropertyChangeListener(PARAMETER_CHANGE_PROPERTY, 
				new PropertyChangeListener(){					
			@Override
			public final void propertyChange(final PropertyChangeEvent pce) {
				// "0" and "1" are never equal, so PropertyChangeSupport never drops the event as
				// unchanged.
				firePropertyChange(PARAMETER_CHANGE_PROPERTY, "0", "1");

			}
		});
	}
	
	/**
	 * On the first call this builds the model and table; later calls only swap the stack inside
	 * the existing model, so listeners and table settings are kept.
	 */
	public void setFilmstack(FilmStack flm){
		if (m_model == null){
			m_model = new ReflMeasurementCondTableModel(flm);
			initTable();
		}else{
			m_model.setFilmstack(flm);
		}
	}
	
	public ReflMeasurementCondTableModel getModel() {
		return m_model;
	}


	public class ReflMeasurementCondTableModel extends DefaultTableModel {
		private FilmStack m_flm;
		private Parameter[] m_param;
		/**
		 * Placeholder only; setFilmstack replaces it on every call.
		 */
		private Boolean[] m_use = { Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
				Boolean.FALSE };
		
		/**
		 * Created lazily by the first addPropertyChangeListener; until then firePropertyChange
		 * does nothing.
		 */
		private PropertyChangeSupport changeSupport;

		public ReflMeasurementCondTableModel(FilmStack flm) {
			setFilmstack(flm);
		}	
		
		
		/**
		 * A null stack throws here. m_use is rebuilt from the new stack's parameters on each call.
		 */
		public void setFilmstack(FilmStack flm){
			m_flm = flm;
			// Fixed row order: 0 roughness, 1 scale coefficient, 2 offset, 3 dull factor; every
			// row index in this model points into this array.
			m_param = new Parameter[4];
			m_param[0] = m_flm.getRoughness();
			m_param[1] = m_flm.getScaleCoeff();
			m_param[2] = m_flm.getOffset();
			m_param[3] = m_flm.getDullFactor();
			m_use = new Boolean[] { Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE };
			// A row counts as used when its parameter is displayed or fitted; only used rows of
			// scale coefficient and offset get their significant digits set (4 and 2).
			if (m_param[0].isDisplayed()|| m_param[0].isCalculate()) {
				m_use[0] = Boolean.TRUE;

			}
			if (m_param[1].isDisplayed() || m_param[1].isCalculate())
			{
				m_use[1] = Boolean.TRUE;
				m_param[1].setSignDigit(4);
			}
			if (m_param[2].isDisplayed() || m_param[2].isCalculate())
			{
				m_use[2] = Boolean.TRUE;
				m_param[2].setSignDigit(2);
			}
			
			if (m_param[3].isDisplayed() || m_param[3].isCalculate()) {
				m_use[3] = Boolean.TRUE;
			}
			// All four rows may have new values, so the whole table is repainted.
			fireTableDataChanged();
		}
		
		
		//renderer aditional stuff
		public Class getColumnClass(int columnIndex) {
			// Columns 0, 5 and 6 report Boolean so the checkbox renderer and editor apply; every
			// other column is treated as a String.
			Class type = String.class;
			switch (columnIndex) {
			case USE_COLUMN:
			case DISPLAY_COLUMN:
			case FIT_COLUMN:
				type = Boolean.class;
				break;
			}
			return type;
		}
		
		/**
		 * Name is never editable, Use is always editable, and any other cell is editable only
		 * while its row's Use flag is true; for example row 2 with m_use[2] false makes the Value
		 * cell read-only.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			boolean editable = true;
			if (columnIndex == NAME_COLUMN) {
				editable = false;
				return editable;
			}
		
			if(columnIndex != USE_COLUMN)//if not the use column
			{
				// For rows 0 to 3 this amounts to testing !m_use[rowIndex].
				if(( rowIndex==0 && !m_use[0])|| ( rowIndex==1 && !m_use[1]) || ( rowIndex==2 && !m_use[2])
					|| ( rowIndex==3 && !m_use[3]))
				{
					editable = false;
					return editable;
				}
			}
			
			
			return editable;
		}
		
		@Override
		public int getRowCount() {
			// fixed row count: also queried by the superclass constructor before m_param is set
			return 4;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}
		
		@Override
		public String getColumnName(int columnIndex) {
			return COLUMN_NAMES[columnIndex];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			// Stays null for a column index outside the switch.
			Object result = null;
			switch (columnIndex) {
			case USE_COLUMN:
				result = m_use[rowIndex];
			break;
			
			case NAME_COLUMN:
				result = m_param[rowIndex].getName();
				break;
			case VALUE_COLUMN:
				result = m_param[rowIndex].getDisplayValue();
				break;
			case MIN_COLUMN:
				result = m_param[rowIndex].getConstraintString("min");
				break;
			case MAX_COLUMN:
				result = m_param[rowIndex].getConstraintString("max");
				break;
			case FIT_COLUMN:
				// Fit and Display are read live from the parameter, whereas Use comes from the
				// cached m_use array.
				result = new Boolean(m_param[rowIndex].isCalculate());
				break;
			case DISPLAY_COLUMN:
				result = new Boolean(m_param[rowIndex].isDisplayed());
				break;
			}
			return result;
		}


		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case USE_COLUMN:
				// Unchecking Use clears both Display and Fit; checking it turns on Display only,
				// leaving Fit off. The cell updates make the dependent checkboxes repaint.
				m_use[rowIndex] = (Boolean)aValue;
				if(!m_use[rowIndex])//if not use
				{
					m_param[rowIndex].setDisplayed(false);
					m_param[rowIndex].setCalculate(false);
					fireTableCellUpdated(rowIndex, DISPLAY_COLUMN);
					fireTableCellUpdated(rowIndex, FIT_COLUMN);
				}
				else{
					m_param[rowIndex].setDisplayed(true);
					fireTableCellUpdated(rowIndex, DISPLAY_COLUMN);
					
				}
			
			break;
			
			case VALUE_COLUMN:
				// Value, Min and Max cells are edited as text and converted with
				// UtilsLeo.stringToDouble before being stored.
				m_param[rowIndex].setValue(UtilsLeo.stringToDouble(((String)aValue)));
				break;
			case MIN_COLUMN:
				m_param[rowIndex].setConstraintMin(UtilsLeo.stringToDouble(((String)aValue)));
				break;
			case MAX_COLUMN:
				m_param[rowIndex].setConstraintMax(UtilsLeo.stringToDouble(((String)aValue)));
				break;
			case FIT_COLUMN:
				m_param[rowIndex].setCalculate(( (Boolean)aValue).booleanValue());
				break;
			case DISPLAY_COLUMN:
				m_param[rowIndex].setDisplayed(((Boolean)aValue).booleanValue());
				break;
			}
			// Fires after an edit to any column, even when the stored value did not actually
			// change.
			firePropertyChange(PARAMETER_CHANGE_PROPERTY, "0", "1");
		}
		
		/**
		 * A null listener is ignored.
		 */
		public synchronized void addPropertyChangeListener(
				String propertyName, PropertyChangeListener listener) {
			if (listener == null) {				
				return;
			}
			
			if (changeSupport == null) {
				changeSupport = new PropertyChangeSupport(this);
			}
			changeSupport.addPropertyChangeListener(propertyName, listener);
		}
		
	    public synchronized void removePropertyChangeListener(
	    		String propertyName, PropertyChangeListener listener) {
	        if (listener == null) {	        	
	            return;
	        }
	        if (changeSupport == null) {
	            return;
	        }
	        
	        changeSupport.removePropertyChangeListener(propertyName, listener);
	    }
	    
	    /**
	     * With no listener registered the change support is still null and the event is dropped.
	     */
	    public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	    {
	    	if (changeSupport == null) {	            
	            return;
	        }
	    	changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	    }
		
	}
}
