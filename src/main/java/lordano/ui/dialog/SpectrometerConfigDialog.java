/*
 * A modal Swing dialog that shows the settings of a selected spectrometer configuration or of a
 * connected piece of hardware, and builds or updates configurations from the hardware's
 * properties. A side panel fills the left column. The right column holds an info panel, a table
 * backed by SpectrometerTableModel, and a button panel. updateContent takes a selection as a
 * string array and loads either a stored configuration or a connected hardware element into the
 * model and the info panel. ActionHandler uses the stored hardware element, the model's validity
 * check and HdwConfigCntl to create, update or save configurations.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ExcpConfigIOError;
import lordano.utils.table.SpectrometerTableModel;

public class SpectrometerConfigDialog extends JDialog 
                                    implements UpdatableTargetInt {   
    /**
     * Shared by every instance; it records failures while loading, updating and saving
     * configurations.
     */
    private static Category log = 
            Category.getInstance(SpectrometerConfigDialog.class.getName());
    
    /**
     * Holds either hardware data (setHardwareData) or configuration data (setConfigData),
     * depending on which branch of setSpectrometerConfiguration last ran.
     */
    private SpectrometerTableModel m_model;
    private InfoPanel m_infoPanel;
    private HdwSidePanel m_sidePanel;
    private ActionHandler m_action;
    private HdwConfigCntl m_control;
    private ButtonPanel m_btnPanel;
    /**
     * Set only by the "Connected Hardware" branch of updateContent and null until then. Both the
     * create and the update commands refuse to run while it is null.
     */
    private Element m_connectedHardwareConfig;
    /**
     * Set when a configuration is selected or created. The update command also fills it from the
     * control's last name, but only when it is blank.
     */
    private String m_selectedConfigName;
    
    /**
     * The dialog is modal over the frame that UtilsLeo supplies. m_action must exist before the
     * side panel and the ButtonPanel are built, because both get the handler when they are
     * constructed.
     */
    public SpectrometerConfigDialog(HdwConfigCntl hdwCntl){
        super(UtilsLeo.getFrame(), true);
        m_control = hdwCntl;
        this.setTitle("Spectrometer Configuration Dialog");
        this.m_action = new ActionHandler();   
        JPanel cpanel = new JPanel(true);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(cpanel);
        GridBagLayout gbLayout = new GridBagLayout();
        cpanel.setLayout(gbLayout);
        GridBagConstraints gbc = new GridBagConstraints();
        // A gridheight of 3 makes the side panel span the three right-hand rows: info, table and
        // buttons.
        gbc.gridheight = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;  // side panel takes no extra horizontal space
        gbc.weighty = 1; // relative weight how much the react to the size
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0; 
        m_sidePanel = new HdwSidePanel(this, m_action, m_control, 1);
        gbLayout.setConstraints(m_sidePanel, gbc);
        cpanel.add(m_sidePanel);
        // gbc is reused, so fill BOTH from above carries over to every right-hand cell. Each of
        // the three rows gets weighty 1 and shares the extra height.
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.weighty = 1; // relative weight how much the react to the size
        gbc.gridx = 1;
        gbc.gridy = 0;        
        m_infoPanel = new InfoPanel();
        gbLayout.setConstraints(m_infoPanel, gbc);
        cpanel.add(m_infoPanel);
        gbc.gridx = 1;
        gbc.gridy = 1;
        m_model = new SpectrometerTableModel();
        JTable table = new JTable();
        table.setModel(m_model);
        // Only one row can be selected at a time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setBackground(Handler.instance().getButtonBackground());
        table.getTableHeader().setFont(Constants.title_font);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JScrollPane sp = Handler.instance().createScrolledComponent(350, 500, table,
                                    "Spectrometer configuration");           
        gbLayout.setConstraints(sp, gbc);
        cpanel.add(sp);
        m_btnPanel = new ButtonPanel();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbLayout.setConstraints(m_btnPanel, gbc);
        cpanel.add(m_btnPanel);
        // Runs last, once the model and every panel exist, and just before pack sizes the dialog
        // to its children's preferred sizes.
        m_sidePanel.refresh();
        this.pack();
    }
    /**
     * Returns null until a configuration has been selected, created or updated.
     */
    public String getSelectedConfigName()
    {
        return m_selectedConfigName;
    }
    @Override
    public void setVisible(boolean visible){
        boolean all_set = UtilsLeo.visibleWindowAlt(visible, this);
        if(!all_set && visible){
           UtilsLeo.centerDialog(this);
        }
        super.setVisible(visible);
    }
    /** 
     * Update dialog content using new data.
     */
    @Override
    public void updateContent(Object data){
        // data must be a String[] with at least two entries. args[0] is the name and args[1] is
        // the category; the "Connected Hardware" case also reads args[2]. Any other category
        // leaves the dialog unchanged.
        String[] args = (String[])data;
        if(StringUtils.isNotBlank(args[1])&&args[1].equals("Configurations")){
            // The lookup uses a null parent. If no element has that name, the method returns
            // before anything is shown or recorded.
            Element el_config = m_control.getNamedElement(null, args[0]);
            if(el_config == null)
                return;
            this.setSpectrometerConfiguration(args[0], el_config, false);
            // The name is recorded only after the configuration has been handed to the model and
            // the info panel.
            m_selectedConfigName = args[0];
            return;
        }
        if(StringUtils.isNotBlank(args[1])&&args[1].equals("Connected Hardware")
                &&args.length > 2){
            // The field is assigned before the null check. A failed lookup therefore clears any
            // earlier hardware selection, which blocks the create and update commands until a
            // valid selection is made.
            m_connectedHardwareConfig = m_control.getSelectedHardware(args[2], args[0]);
            if(m_connectedHardwareConfig == null)
                return;       
            this.setSpectrometerConfiguration(args[0], m_connectedHardwareConfig, true);
        }
    }
    /**
     * With overwrite true, the hardware element goes into the model and the spectrometer name, the
     * "firmware" child text and the "SerialNumber" child text go into the info panel. With
     * overwrite false, only the configuration data and the configuration name change; the other
     * labels keep their old text. Any Throwable is logged and reported with the same "creating"
     * message in both branches.
     */
    public void setSpectrometerConfiguration(String config_name, 
                Element parent, boolean overwrite){
        try{
            if(overwrite){
                m_model.setHardwareData(parent);
                m_infoPanel.setFieldText(InfoPanel.SPECTROMETER_NAME, config_name);
                m_infoPanel.setFieldText(InfoPanel.FMR_VERSION, 
                            parent.getChildTextTrim("firmware"));
                m_infoPanel.setFieldText(InfoPanel.SERIAL_NUMBER, 
                        parent.getChildTextTrim("SerialNumber"));
            }else{
                m_model.setConfigData(parent);
                m_infoPanel.setFieldText(InfoPanel.CONFIGURATION_NAME, config_name);
            }
        }catch(Throwable ex){
            log.error("Problem creating a new configuration", ex);
            Handler.instance().popMessage(
                    new String[]{"There was a problem creating new configuration: "+config_name,
                                 "Please check the log file for details"},
                        "Problem creating configuration", 
                        "error");
            return;
        }
    }
    /**
     * A two-column grid with captions on the left, anchored EAST, and values on the right,
     * anchored WEST. The int constants select which value label setFieldText writes.
     */
    final class InfoPanel extends JPanel{
        public static final int CONFIGURATION_NAME = 0,
                                SPECTROMETER_NAME = 1,
                                FMR_VERSION = 2,
                                SERIAL_NUMBER = 3;
        /**
         * Each label starts as a run of spaces, which gives the value column some width before any
         * text is set.
         */
        private JLabel lbl_confName,   // Name of the configuration
                       lbl_specName,   // Name of the spectrometer
                       lbl_fmrVersion, // Firmware version
                       lbl_serNumber;  // Serial number         
        InfoPanel(){
            super(true);
            this.setBorder(Constants.getBorder(1, "Selected Spectrometer"));
            GridBagLayout gbl = new GridBagLayout();
            this.setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;    
            gbc.anchor = GridBagConstraints.EAST;
            gbc.weightx = 1;
            gbc.weighty = 0;
            JLabel lbl_config = new JLabel("Configuration: ");
            lbl_config.setHorizontalTextPosition(SwingConstants.RIGHT);
            // Only the first row has a top inset. The rows below use 0 on top and 5 below, so
            // neighbouring rows stay 5 pixels apart.
            gbc.insets = new Insets(5,5,5,5);
            gbl.setConstraints(lbl_config, gbc);
            InfoPanel.this.add(lbl_config);
            JLabel lbl_spec = new JLabel("Spectrometer: ");
            lbl_spec.setHorizontalTextPosition(SwingConstants.RIGHT);
            gbc.insets = new Insets(0,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 1;     
            gbl.setConstraints(lbl_spec, gbc);
            InfoPanel.this.add(lbl_spec);   
            JLabel lbl_fmr = new JLabel("Firmware : ");
            lbl_fmr.setHorizontalTextPosition(SwingConstants.RIGHT);
            gbc.insets = new Insets(0,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 2;     
            gbl.setConstraints(lbl_fmr, gbc);
            InfoPanel.this.add(lbl_fmr);                  
            JLabel lbl_ser = new JLabel("Serial # : ");
            lbl_ser.setHorizontalTextPosition(SwingConstants.RIGHT);
            gbc.insets = new Insets(0,5,5,5);
            gbc.gridx = 0;
            gbc.gridy = 3;     
            gbl.setConstraints(lbl_ser, gbc);
            InfoPanel.this.add(lbl_ser);  
            // gbc is reused, so the WEST anchor set here applies to all four value labels. Their
            // left inset of 0 places each value right next to its caption.
            gbc.anchor = GridBagConstraints.WEST;     
            lbl_confName = new JLabel("     ");
            lbl_confName.setHorizontalTextPosition(SwingConstants.LEFT);
            gbc.insets = new Insets(5,0,5,5);
            gbc.gridx = 1;
            gbc.gridy = 0;     
            gbl.setConstraints(lbl_confName, gbc);
            InfoPanel.this.add(lbl_confName);  
            lbl_specName = new JLabel("     ");
            lbl_specName.setHorizontalTextPosition(SwingConstants.LEFT);
            gbc.insets = new Insets(0,0,5,5);
            gbc.gridx = 1;
            gbc.gridy = 1;     
            gbl.setConstraints(lbl_specName, gbc);
            InfoPanel.this.add(lbl_specName); 
            lbl_fmrVersion = new JLabel("     ");
            lbl_fmrVersion.setHorizontalTextPosition(SwingConstants.LEFT);
            gbc.insets = new Insets(0,0,5,5);
            gbc.gridx = 1;
            gbc.gridy = 2;     
            gbl.setConstraints(lbl_fmrVersion, gbc);
            InfoPanel.this.add(lbl_fmrVersion); 
            lbl_serNumber = new JLabel("     ");
            lbl_serNumber.setHorizontalTextPosition(SwingConstants.LEFT);
            gbc.insets = new Insets(0,0,5,5);
            gbc.gridx = 1;
            gbc.gridy = 3;     
            gbl.setConstraints(lbl_serNumber, gbc);
            InfoPanel.this.add(lbl_serNumber);                 
        }
        /**
         * A field index outside the four constants matches no case and is ignored.
         */
        final void setFieldText(int field, String text){
            switch(field){
                case CONFIGURATION_NAME:
                    lbl_confName.setText(text);
                    break;
                case SPECTROMETER_NAME:
                    lbl_specName.setText(text);
                    break;
                case FMR_VERSION:
                    lbl_fmrVersion.setText(text);
                    break;
                case SERIAL_NUMBER:
                    lbl_serNumber.setText(text);
                    break;
            }
        }
    }
    /**
     * Two side-by-side buttons whose action commands "new_config" and "update_config" go to the
     * enclosing dialog's m_action. The panel must therefore be built after m_action is set.
     */
    final class ButtonPanel extends JPanel{
        ButtonPanel(){
            super(true);
            this.setBorder(Constants.getBorder(2, ""));
            GridBagLayout gbl = new GridBagLayout();
            this.setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;    
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = new Insets(10,10,10,10);
            JButton btn = Handler.instance().createFullButton("Create Configuration", 
                                null, 150, 25, 
                                new String[]{ "Create a new configuration", 
                                              "Every measurement channel ",
                                              "Need to have a unique configuration"
                                            },  
                                m_action, "new_config");
            gbl.setConstraints(btn, gbc);
            ButtonPanel.this.add(btn);
            gbc.gridx = 1;
            gbc.gridy = 0; 
            btn = Handler.instance().createFullButton("Update Configuration", 
                                null, 150, 25, 
                                new String[]{ "Updates currently selected configuration", 
                                              "Using properties stored in selected hardware",
                                              "Updated configuration can be manually edited, if needed"
                                            },  
                                m_action, "update_config");
            gbl.setConstraints(btn, gbc);
            ButtonPanel.this.add(btn);           
        }
    }
    /**
     * The prompt shown before a new configuration is created: a name field that starts as "Config"
     * and a type combo box.
     */
    final class NewConfigPanel extends JPanel{
        private String name;
        private String type;
        private JComboBox cb_type;
        private JTextField tf_name;
        /**
         * The combo model is built from this same array, so the combo's selected index is also an
         * index into type_options in getConfigType.
         */
        final String[] type_options = 
                new String[]{"reflectometers", "ellipsometers"};
        NewConfigPanel(){
            super(true);
            GridBagLayout gbLayout = new GridBagLayout();
            this.setLayout(gbLayout);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.insets = new Insets(5,5,5,5);
            JLabel lbl_name = new JLabel("Configuration Name:");
            gbLayout.setConstraints(lbl_name, gbc);
            NewConfigPanel.this.add(lbl_name);
            String[] comments = new String[]{
                "The name of configuration"
            };
            tf_name = Handler.instance().createTextField("Config", 120, 20, comments);
            gbc.gridx = 1;
            gbLayout.setConstraints(this.tf_name, gbc);
            NewConfigPanel.this.add(this.tf_name);
            JLabel lbl_type = new JLabel("Configuration Type:");
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbLayout.setConstraints(lbl_type, gbc);
            NewConfigPanel.this.add(lbl_type);
            comments = new String[]{
                "Select the type of the configuration"
            };
            cb_type = Handler.instance().createComboBox(120, 20, comments);
            cb_type.setModel(new DefaultComboBoxModel(type_options));
            // Selecting index 0 keeps getSelectedIndex non-negative, so the array lookup in
            // getConfigType stays in range.
            cb_type.setSelectedIndex(0);
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbLayout.setConstraints(this.cb_type, gbc);
            NewConfigPanel.this.add(this.cb_type);                           
        }
         /**
          * The name is trimmed only for this check. For example, "  abc " passes here, but getName
          * still returns "  abc " untrimmed. A whitespace-only name fails, and the special border
          * reflects the result.
          */
         public final boolean validateName(){
            boolean ret = StringUtils.isNotBlank(tf_name.getText().trim());
            Handler.instance().setSpecialBorder(tf_name, ret);
            return ret;
        }
        /**
         * Overrides Component.getName to return the text field's contents instead of the
         * component's own name.
         */
        @Override
        public final String getName(){
            return tf_name.getText();
        }
        public final String getConfigType(){
            return type_options[cb_type.getSelectedIndex()];
        }
    }
    /**
     * Dispatches on the action command string. "new_config", "update_config", "save" and "close"
     * are handled; any other command is ignored.
     */
    final class ActionHandler implements ActionListener{
        /**
         * The same object as SpectrometerConfigDialog.this, captured once so the handler can reach
         * the dialog's private fields.
         */
        private SpectrometerConfigDialog dialog;
        ActionHandler(){
           dialog = SpectrometerConfigDialog.this;
        }
        @Override
        public final void actionPerformed(ActionEvent event){   
            String cmd= event.getActionCommand();
            if(cmd.equals("new_config")){
                // Validate that spectrometer has been selected
                if(dialog.m_connectedHardwareConfig == null){
                    Handler.instance().popMessage(
                        new String[]{ "No connected hardware selected", 
                                      "Please select the spectrometer", 
                                      "To create a new configuration"
                                    },
                                "Spectrometer NOT selected", 
                                "warning");
                    return;
                }
                // Validate there was no problem in loading hardware properties
                if(!dialog.m_model.isValidHardwareData()){
                    Handler.instance().popMessage(
                            new String[]{
                                "Some hardware properties data",
                                "Appears invalid or in wrong format",
                                "Please correct it and try again"
                            },
                    "Hardware properties problem", 
                    "warning");
                    return;
                }
                // Get name for configuration 
                NewConfigPanel panel = dialog.new NewConfigPanel();
                // The same panel is shown again each time, so text typed earlier stays in place.
                // The loop ends only when validateName returns true.
                boolean val = true;
                do{
                    Handler.instance().popMessageComponent(panel, "Set configuration", "info");
                    val = !panel.validateName();
                }while(val);
                // Runs before the configuration is created from m_connectedHardwareConfig, so the
                // model's hardware step happens first.
                dialog.m_model.updateHardwareConfig();
                // The name is recorded before creation and stays set even if
                // createNewConfiguration returns null.
                dialog.m_selectedConfigName = panel.getName();
                Element el_child = dialog.m_control.createNewConfiguration(
                                    panel.getConfigType(),
                                    panel.getName(), 
                                    dialog.m_connectedHardwareConfig);
                // A null result from the control skips both the display and the tree refresh, and
                // this handler shows no message for it.
                if(el_child != null){
                    dialog.setSpectrometerConfiguration(panel.getName(), 
                                            el_child, false);
                    dialog.m_sidePanel.refreshConfigTree();
                }
            }else if(cmd.equals("update_config")){
                // Configuration has to be selected and spectrometer has to
                // be connected
                if(StringUtils.isNotBlank(dialog.m_control.getLastName())
                        &&(dialog.m_connectedHardwareConfig != null)){
                    // The update runs only with both a last configuration name and a connected
                    // hardware element. It checks the model's hardware data, calls
                    // synchronizeConfig before updateConfig, and shows the returned element as a
                    // configuration under the control's last name.
                    try{
                        if(!dialog.m_model.isValidHardwareData()){
                            Handler.instance().popMessage(
                                    new String[]{
                                        "Some hardware properties data",
                                        "Appears invalid or in wrong format",
                                        "Please correct it and try again"
                                    },
                            "Hardware properties problem", 
                            "warning");
                            return;
                        }
                        dialog.m_model.synchronizeConfig();
                        Element el_child = dialog.m_model.updateConfig();
                        // A name already chosen in this dialog takes precedence over the control's
                        // last name.
                        if(StringUtils.isBlank(dialog.m_selectedConfigName)){
                            dialog.m_selectedConfigName = dialog.m_control.getLastName();
                        }
                        dialog.setSpectrometerConfiguration(dialog.m_control.getLastName(), 
                                                            el_child, false);
                    }catch(Throwable ex){
                        log.error("Problem updating configuration: "+dialog.m_control.getLastName(), ex);
                        Handler.instance().popMessage(
                                new String[]{
                                        "Problem updating configuration: "+dialog.m_control.getLastName(),
                                        "Most likely the configuration file Hardware.xml has a corrupt entry",
                                        "Please check the log file for details"
                                    },
                            "Problem updating configuration", 
                            "error");
                        return;
                    }
                }else{
                    // The hardware check comes first, so when both the hardware and the
                    // configuration are missing, only the hardware warning appears.
                    if(dialog.m_connectedHardwareConfig == null){
                        Handler.instance().popMessage(
                                new String[]{ "No connected hardware selected", 
                                              "Please select the spectrometer", 
                                              "To create a new configuration"
                                            },
                                        "Spectrometer NOT selected", 
                                        "warning");
                        return;
                    }                        
                    // Produce message asking user to select a configuration
                    if(StringUtils.isBlank(dialog.m_control.getLastName())){
                        Handler.instance().popMessage(
                                new String[]{"No existing configuration is selected", 
                                             "Please select configuration", 
                                             "That you would like to update"
                                            },
                                        "Configuration NOT selected", 
                                        "warning");
                        return;
                    }
                }
            }else if(cmd.equals("save")){
                try{
                    // The confirmation appears only when saveXMLData returns true. A false result
                    // with no exception produces no message.
                    if(dialog.m_control.saveXMLData(null)){
                        Handler.instance().popFadeWindow(new String[]{"Configuration data was saved successfully"});
                    }
                }catch(ExcpConfigIOError ex){
                    log.error("Problem saving configuration", ex);
                    Handler.instance().popMessage(ex.getMessageDescription(),
                            "Problem saving configuration", "error");
                }
            }else if(cmd.equals("close")){
                // Hiding the modal dialog returns control to the code that called
                // setVisible(true).
                dialog.setVisible(false);
            }
        }
    }
    public static void main(String[] args){
        
    }
}
