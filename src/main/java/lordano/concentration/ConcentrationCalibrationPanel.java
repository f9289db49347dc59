/*
 * Lays out the concentration calibration screen as a two-by-two grid of inner panels: a prepare
 * panel with wavelength and point selectors, a summary table, an action log and a regression area.
 * The prepare panel fills its combo boxes from the ConcentrationCalibrationCntl singleton while it
 * is built, so calibration sets must be registered before the panel is created, as main does. The
 * summary panel creates the table model that the outer class keeps in m_model. updateSize reads
 * the prepare panel's current size, so it needs a prior layout pass and then another pack to take
 * effect.
 */
package lordano.concentration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.LordaNoTableCellRenderer;

public class ConcentrationCalibrationPanel extends JPanel {

    private PreparePanel m_preparePanel;
    private CalibrationSummaryPanel m_summaryPanel;
    private LogPanel m_logPanel;
    private FitChartPanel m_fitPanel;
    /**
     * Assigned inside CalibrationSummaryPanel's constructor, so it stays null until that inner
     * panel has been built.
     */
    private ConcentrationCalibrationTableModel m_model;

    public ConcentrationCalibrationPanel() {
        super(true);
        ConcentrationCalibrationPanel mainPanel = this;
        GridBagLayout gridbag = new GridBagLayout();

        mainPanel.setLayout( gridbag );
        GridBagConstraints constraints = new GridBagConstraints();
        // One constraints object serves all four cells, so a fill or weight set for one cell also
        // applies to every cell added after it.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;

        m_preparePanel = this.new PreparePanel();
        gridbag.setConstraints(m_preparePanel, constraints);
        mainPanel.add(m_preparePanel);

        // The summary panel sits beside the prepare panel in row 0 and, with fill BOTH, stretches
        // to the cell.
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        m_summaryPanel = this.new CalibrationSummaryPanel();
        gridbag.setConstraints(m_summaryPanel, constraints);
        mainPanel.add(m_summaryPanel);

        constraints.gridx = 1;
        constraints.gridy = 1;
        // A weighty of 1.0 gives row 1 the extra vertical space, and the fit panel added next
        // inherits it along with fill BOTH.
        constraints.weighty = 1.0;
        m_logPanel = this.new LogPanel();
        // The minimum size keeps the log readable when the dialog is shrunk.
        m_logPanel.setMinimumSize(new Dimension( 200, 300));
        gridbag.setConstraints(m_logPanel, constraints);
        mainPanel.add(m_logPanel);

        constraints.gridx = 0;
        m_fitPanel = this.new FitChartPanel();
        gridbag.setConstraints(m_fitPanel, constraints);
        mainPanel.add(m_fitPanel);
    }

    public void updateSize()
    {
        // The size is copied at call time, and before the dialog is packed it is 0 by 0, so main
        // packs, calls this method and then packs again.
        m_summaryPanel.setPreferredSize( m_preparePanel.getSize() );
    }

    /**
     * Its combo boxes are filled only in buildLayout, which the constructor calls once.
     */
    final class PreparePanel extends JPanel {

        private JComboBox cb_wl;
        JComboBox cb_cp;
        JTextField tf_cp;

        PreparePanel() {
            super(true);
            buildLayout();
        }

        private void buildLayout() {

            this.setBorder(Constants.getBorder( 1, "Calibration Prepare Panel" ));
            GridBagLayout gridbag = new GridBagLayout();

            this.setLayout( gridbag );
            GridBagConstraints constraints = new GridBagConstraints();

            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.insets = new Insets( 10, 5, 5, 5 );

            JLabel l_wavelength = new JLabel( "Wavelength:" );
            gridbag.setConstraints( l_wavelength, constraints );
            this.add( l_wavelength );

            constraints.gridy = 1;
            constraints.insets = new Insets( 5, 5, 5, 5 );
            JLabel l_concentration = new JLabel( "Concentration:" );
            gridbag.setConstraints( l_concentration, constraints );
            this.add( l_concentration );

            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.insets = new Insets( 10, 5, 5, 5 );
            // A one-element tooltip array is refilled before each control is created instead of a
            // new one being allocated.
            String[] arr_toolTip = new String[1];
            arr_toolTip[0] = "A set of calibration wavelengths";
            cb_wl = Handler.instance().createComboBox(100, 25, arr_toolTip );

            //get wavelengths;
            String[] arr_wavelengths = ConcentrationCalibrationCntl.getInstance().getCalibrationWavelengths();
            // With no registered wavelengths the combo box keeps its empty model and has no
            // selection, which also leaves the point selector below empty.
            if( arr_wavelengths != null && arr_wavelengths.length > 0) {
                cb_wl.setModel(new DefaultComboBoxModel( arr_wavelengths ));
                cb_wl.setSelectedIndex( 0 );
            }

            gridbag.setConstraints( cb_wl, constraints );
            this.add( cb_wl );

            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.insets = new Insets( 5, 5, 5, 5 );
            JLabel l_nm = new JLabel( "nm" );
            gridbag.setConstraints( l_nm, constraints );
            this.add( l_nm );

            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.insets = new Insets( 5, 5, 5, 5 );
            arr_toolTip[0] = "Select concentration calibration point";
            cb_cp = Handler.instance().createComboBox(50, 25, arr_toolTip );
            int index, numCP;

            // The point list follows the selected first wavelength's count: with main's sets 345
            // nm / 3 and 632.8 nm / 2, getNumCP(0) returns 3 and the selector shows 0, 1 and 2.
            if( (index = cb_wl.getSelectedIndex()) >= 0 ) {
                // A blank or zero count yields no entries, and the point selector keeps its
                // default model.
                if( (numCP = ConcentrationCalibrationCntl.getInstance().getNumCP( index )) > 0 ) {
                    String[] arr_calibPoints = new String[numCP];
                    for(int a=0; a<numCP; a++ ) {
                        arr_calibPoints[a] = String.valueOf( a );
                    }
                    cb_cp.setModel( new DefaultComboBoxModel(arr_calibPoints) );
                    cb_cp.setSelectedIndex( 0 );
                }

            }
            gridbag.setConstraints( cb_cp, constraints );
            this.add( cb_cp );

            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.insets = new Insets(5, 5, 5, 5 );
            arr_toolTip[0] = "Enter calibration concentration for selected point";
            tf_cp = Handler.instance().createTextField("", 100, 25, arr_toolTip );
            gridbag.setConstraints( tf_cp, constraints );
            this.add( tf_cp );

            constraints.gridx = 3;
            constraints.gridy = 1;
            constraints.insets = new Insets( 5, 5, 5, 5 );
            arr_toolTip[0] = "Measure selected sample";
            JButton b_measure = Handler.instance().createButton( "Measure", null, 100, 25, arr_toolTip );
            gridbag.setConstraints( b_measure, constraints );
            this.add( b_measure );

            // The Calculate button spans columns 2 and 3 of row 2, under the Measure controls.
            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.gridwidth = 2;
            constraints.insets = new Insets( 15, 5, 5, 5 );
            arr_toolTip[0] = "Regression of concentration calibration";
            JButton b_calibrate = Handler.instance().createButton("Calculate", null, 200, 25, arr_toolTip );
            gridbag.setConstraints( b_calibrate, constraints );
            this.add( b_calibrate );


        }
    }

    public class CalibrationSummaryPanel extends JPanel {

        private JTable s_table;

        CalibrationSummaryPanel() {
            super(true);

            CalibrationSummaryPanel panel = this;

            panel.setBorder(Constants.getBorder( 1, "Calibration Summary" ));
            panel.setLayout(new BorderLayout() );

            s_table= new JTable();


            // The model is created here and also stored in the outer panel's m_model field, so
            // both refer to the same table data.
            m_model = new ConcentrationCalibrationTableModel();
            s_table.setModel(m_model);
            //use LordaNo specific renderer
            s_table.setDefaultRenderer(Object.class, new LordaNoTableCellRenderer( "Tabular" ) );
            // Only one summary row can be selected at a time.
            s_table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            s_table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
            panel.add( new JScrollPane( s_table ) );
    
        }
    }

    public class LogPanel extends JPanel {
        private JTextArea ta_log;

        LogPanel() {
            super(true);

            LogPanel panel = this;

            panel.setBorder(Constants.getBorder( 1, "Actions Log " ));
            panel.setLayout(new BorderLayout() );

            // The log opens with a session line stamped with the local date and time at which the
            // panel was built.
            ta_log = new JTextArea("Log session started " +  new Date().toLocaleString());
            panel.add(new JScrollPane( ta_log ));
        }
    }

     /**
      * Bordered container with a BorderLayout, placed in column 0 of row 1 and stretched by the
      * fill and weight inherited from the shared constraints.
      */
     public class FitChartPanel extends JPanel {
         FitChartPanel() {
             super(true);

             FitChartPanel panel = this;

             panel.setBorder(Constants.getBorder( 1, "Regression Panel" ));
             panel.setLayout(new BorderLayout() );

         }
     }

     /**
      * Registers two calibration sets before building the panel so the selectors have content,
      * then shows the panel centred in a dialog owned by UtilsLeo.getJFrame().
      */
     public static void main(String[] args) {

         Handler.instance().setLookFeel();
         Handler.instance().configureLog();
         ConcentrationCalibrationCntl.getInstance().setCalibrationSet( "345", "3", "");
         ConcentrationCalibrationCntl.getInstance().setCalibrationSet( "632.8", "2", "");
         ConcentrationCalibrationPanel c_panel = new ConcentrationCalibrationPanel();
         JDialog panel = new JDialog( UtilsLeo.getJFrame() );
         panel.getContentPane().add( c_panel );
         panel.pack();
         c_panel.updateSize();
         panel.pack();
         UtilsLeo.centerDialog( panel );
         panel.setVisible( true );

     }
    
}
