/*
 * Two stacked tables edit measured-data parameters: the upper one lists fixed parameters, the
 * lower one variable offset parameters. Both use an inner ParameterTableModel that reads the
 * panel's own parameter arrays directly, chosen by a type code (0 fixed, 1 offset), so neither
 * model keeps a copy. setParameters fills the arrays, either one kind at a time or collected from
 * several spectra, then rebuilds each model's per-row Use flags. Cell edits are written straight
 * into the Parameter objects and fire a property change on the panel.
 */
package lordano.ui.dialog;

import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.FilmstackTableCellRenderer;

public class SpectraParametersCalcPanel extends JPanel
{
    /**
     * Inner class, so it reaches the enclosing panel's arrays and firePropertyChange; only m_use
     * and the type code are its own state.
     */
    final class ParameterTableModel extends DefaultTableModel
    {

        /**
         * Rebuilds the Use flags: a row is in use if its parameter is displayed or fitted. If the
         * array is null, the flags are cleared so the table shows no rows.
         */
        public void refreshUse()
        {
            if(s_type == 0 && m_fixedParam != null)
            {
                m_use = new Boolean[m_fixedParam.length];
                Arrays.fill(m_use, Boolean.FALSE);
                // A row starts in use when either flag is set; e.g. displayed but not fitted still
                // gives true.
                for(int i = 0; i < m_fixedParam.length; i++)
                    if(m_fixedParam[i].isCalculate() || m_fixedParam[i].isDisplayed())
                        m_use[i] = Boolean.TRUE;

            } else
            if(s_type == 1 && m_offsetParam != null)
            {
                m_use = new Boolean[m_offsetParam.length];
                Arrays.fill(m_use, Boolean.FALSE);
                for(int i = 0; i < m_offsetParam.length; i++)
                    if(m_offsetParam[i].isCalculate() || m_offsetParam[i].isDisplayed())
                        m_use[i] = Boolean.TRUE;

            } else
            {
                m_use = null;
            }
            // Firing data changed makes the table re-query the row count, which comes from m_use.
            fireTableDataChanged();
        }

        public Class getColumnClass(int i)
        {
            // Columns 0, 5 and 6 report Boolean, so the table's Boolean editor and renderer draw
            // them as check boxes.
            return !(i == 0 || i == 5 || i == 6) ? String.class : Boolean.class;
        }

        public boolean isCellEditable(int i, int j)
        {
            // The first argument is the row and the second the column: the name column is never
            // editable, the Use column always is, and every other column only while that row is in
            // use.
            return j != 1 && (j == 0 || m_use[i]);
        }

        public int getRowCount()
        {
            return m_use != null ? m_use.length : 0;
        }

        public int getColumnCount()
        {
            return COLUMN_NAMES.length;
        }

        public String getColumnName(int i)
        {
            return COLUMN_NAMES[i];
        }

        public Object getValueAt(int i, int j)
        {
            Object obj = null;
            Parameter aparameter[];
            // Returns null when the array for this type or the Use flags are missing.
            if((aparameter = s_type == 0 ? m_fixedParam : m_offsetParam) != null && m_use != null)
            {
                switch(j)
                {
                case 0:
                    obj = m_use[i];
                    break;

                case 1:
                    obj = aparameter[i].getName();
                    break;

                case 2:
                    obj = aparameter[i].getDisplayValue();
                    break;

                case 3:
                    obj = aparameter[i].getConstraintString("min");
                    break;

                case 4:
                    obj = aparameter[i].getConstraintString("max");
                    break;

                case 5:
                    obj = new Boolean(aparameter[i].isDisplayed());
                    break;

                case 6:
                    obj = new Boolean(aparameter[i].isCalculate());
                    break;
                }
            }
            return obj;
        }

        public void setValueAt(Object obj, int i, int j)
        {
            Parameter aparameter[];
            // Any type code other than 0 edits the offset array.
            aparameter = s_type != 0 ? m_offsetParam : m_fixedParam;
            switch(j)
            {
            // Unchecking Use clears both Display and Fit, while checking it turns on Display only;
            // the affected cells are repainted because they changed indirectly.
            case 0:
                m_use[i] = (Boolean)obj;
                if(!m_use[i])
                {
                    aparameter[i].setDisplayed(false);
                    aparameter[i].setCalculate(false);
                    fireTableCellUpdated(i, 5);
                    fireTableCellUpdated(i, 6);
                } else
                {
                    aparameter[i].setDisplayed(true);
                    fireTableCellUpdated(i, 5);
                }
                break;

            case 2:
                // Value, Min and Max arrive as text from the table editor and are parsed before
                // being stored.
                aparameter[i].setValue(UtilsLeo.stringToDouble((String)obj));
                break;

            case 3:
                aparameter[i].setConstraintMin(UtilsLeo.stringToDouble((String)obj));
                break;

            case 4:
                aparameter[i].setConstraintMax(UtilsLeo.stringToDouble((String)obj));
                break;

            case 5:
                aparameter[i].setDisplayed(((Boolean)obj).booleanValue());
                break;

            case 6:
                aparameter[i].setCalculate(((Boolean)obj).booleanValue());
                break;
            }
            // Old and new values always differ, so every edit reaches the panel's listeners, with
            // the property name telling fixed from offset.
            if(s_type == 0)
                firePropertyChange("fixed_parameter_changed","0","1");
            else
                firePropertyChange("offset_parameter_changed","0","1");
        }

        /**
         * 0 selects the fixed parameters; any other value selects the offsets.
         */
        private int s_type;
        /**
         * Per-row Use flags; its length is the table's row count.
         */
        private Boolean m_use[];


        /**
         * Sizes the flags from the fixed array whatever the type; the panel builds its models
         * before any array is set, so both start with no rows.
         */
        public ParameterTableModel(int i)
        {
            s_type = i;
            if(m_fixedParam != null)
            {
                m_use = new Boolean[m_fixedParam.length];
                Arrays.fill(m_use, Boolean.FALSE);
            } else
            {
                m_use = null;
            }
        }
    }

    /**
     * Column indexes matching the cases in getValueAt and setValueAt.
     */
    public static final int USE_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int VALUE_COLUMN = 2;
    public static final int MIN_COLUMN = 3;
    public static final int MAX_COLUMN = 4;
    public static final int DISPLAY_COLUMN = 5;
    public static final int FIT_COLUMN = 6;

    public static final String COLUMN_NAMES[] = {
        "Use", "Parameter", "Value", "Min", "Max", "Display", "Fit"
    };
    /**
     * Property names fired after an edit in the fixed or the offset table.
     */
    public static final String FIXED_PARAMETER_CHANGE_PROPERTY = "fixed_parameter_changed";
    public static final String OFFSET_PARAMETER_CHANGE_PROPERTY = "offset_parameter_changed";
    private Parameter m_fixedParam[];
    private Parameter m_offsetParam[];
    private ParameterTableModel m_fixedModel;
    private ParameterTableModel m_varModel;



    /**
     * Both models must exist before the tables are built, because createParameterTable picks each
     * title by comparing against m_fixedModel.
     */
    public SpectraParametersCalcPanel()
    {
        super(true);
        m_fixedModel = new ParameterTableModel(0);
        m_varModel = new ParameterTableModel(1);

        JScrollPane jscrollpane = createParameterTable(m_fixedModel);
        JScrollPane jscrollpane1 = createParameterTable(m_varModel);
        setLayout(new GridLayout(2, 1, 5, 5));
        add(jscrollpane);
        add(jscrollpane1);



    }

    /**
     * Boolean cells are rendered and edited as centred check boxes, only one row can be selected
     * (mode 0), and the Use column is capped at 40 pixels.
     */
    private JScrollPane createParameterTable(ParameterTableModel parametertablemodel)
    {
        JTable jtable = new JTable();
        jtable.setModel(parametertablemodel);
        jtable.setDefaultRenderer(java.lang.Object.class,
                                  new FilmstackTableCellRenderer());
        jtable.setDefaultRenderer(java.lang.Boolean.class,
                                  new FilmstackTableCellRenderer());
        jtable.getSelectionModel().setSelectionMode(0);
        jtable.getTableHeader().setBackground(Handler.instance().getButtonBackground());
        jtable.getTableHeader().setFont(lordano.utils.Constants.title_font);
        jtable.getColumnModel().getColumn(0).setMaxWidth(40);
        jtable.setRowHeight(20);
        JCheckBox jcheckbox = new JCheckBox();
        jcheckbox.setBorderPaintedFlat(true);
        jcheckbox.setHorizontalAlignment(0);
        jtable.setDefaultEditor(java.lang.Boolean.class,
                                new DefaultCellEditor(jcheckbox));
        // Any model other than m_fixedModel gets the offset title.
        String s = parametertablemodel != m_fixedModel ? "Measured Data Variable Parameter Offset" : "Measured Data Fixed Parameter";
        JScrollPane jscrollpane;
        return jscrollpane = Handler.instance().createScrolledComponent(300, 90, jtable, s);
    }

    /**
     * Flag 0 returns the fixed array; any other flag returns the offsets.
     */
    public Parameter[] getParameters(int flag)
    {
        if(flag==0)
            return m_fixedParam;
        return m_offsetParam;
    }

    /**
     * Replaces one array and rebuilds only that model's Use flags from the new parameters.
     */
    public void setParameters(Parameter aparameter[], int flag)
    {
        if(flag==0)
        {
            m_fixedParam = aparameter;
            m_fixedModel.refreshUse();
        } else
        {
            m_offsetParam = aparameter;
            m_varModel.refreshUse();
        }
    }

    /**
     * Compares by reference, not equals, so two distinct but equal Parameter objects are both
     * kept.
     */
    private boolean containsParameter(Parameter parameter, int i)
    {
        Parameter aparameter[];
        if((aparameter = i == 0 ? m_fixedParam : m_offsetParam) == null || aparameter.length < 0)
            return false;
        for(int j = 0; j < aparameter.length; j++)
            if(aparameter[j] == parameter)
                return true;

        return false;
    }

    /**
     * Collects distinct parameter objects from all spectra; e.g. three spectra sharing one fixed
     * Parameter object yield one fixed row. A null array leaves both arrays and tables unchanged.
     */
    public void setParameters(ElliSpectrum aelliSpectrum[])
    {
        if(aelliSpectrum != null)
        {
            m_fixedParam = null;
            m_offsetParam = null;
            for(int i = 0; i < aelliSpectrum.length; i++)
            {
                if(!containsParameter(aelliSpectrum[i].getFixedParameter(), 0))
                    m_fixedParam = (Parameter[])ArrayUtils.add(m_fixedParam, aelliSpectrum[i].getFixedParameter());
                if(!containsParameter(aelliSpectrum[i].getVarOffsetParameter(), 1))
                    m_offsetParam = (Parameter[])ArrayUtils.add(m_offsetParam, aelliSpectrum[i].getVarOffsetParameter());
            }

            m_fixedModel.refreshUse();
            m_varModel.refreshUse();
        }
    }




}
