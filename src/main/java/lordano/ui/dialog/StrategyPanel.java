/*
 * Builds an editor for a calculation strategy. A top row holds the base filmstack name, a GOF
 * limit and a strategy type, a middle pair of lists chooses test filmstacks from the database, and
 * a bottom checkbox enables an update button. The inner panels store their widgets in the outer
 * class's fields, so those fields exist only after the constructor has built every inner panel.
 * getStrategy checks the input, loads each selected filmstack from DbManager by name and returns a
 * filled CalculationStrategy. Outside code hears the update button and checkbox through
 * addActionListener.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.CalculationStrategy;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.registry.Registration;
import lordano.utils.registry.RegistryManager;

/**
 * A class provides a control over strategy that is used in ellipsometry
 * data analysis.
 * See {@link lordano.core.Math.CalculationStrategy}
 * Allows to create a list of filmstacks that available for strategy, set
 * strategy type and other parameters.
 */
public class StrategyPanel extends JPanel {
    
    //row1 - base filmstack
    private JTextField tf_base;
    private JTextField tf_gof;
    private JComboBox cb_strategy;
    private JList lst_selected;
    private JList lst_allFilmstacks;
    JCheckBox chb_use;
    
    /**
     * Single listener shared by the Add and Remove buttons and the Use checkbox.
     */
    private ActionHandler m_action;
    private JButton btn_update;
    
    private ParametersPanel p_top;
    FilmstackListPanel p_main;
    
    /**
     * Equals the action command given to the update button, so external listeners can compare
     * against it.
     */
    public static final String UPDATE = "update_strategy";
    public static final String STRATEGY_ACTIVATOR = "disable_strategy";
    
    private static Category log = Category.getInstance("lordano.ui.dialog.StrategyPanel");
    //constructor
    
    public StrategyPanel(){
        super(true);
        this.setBorder(Constants.getBorder(2, ""));
        // Created before any inner panel because AddRemovePanel and StrategyTogglePanel attach
        // this handler while they are built.
        m_action = this.new ActionHandler();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5,5,5,5);
        gbc.fill = GridBagConstraints.BOTH;
        this.setLayout(gbl);
        // Each inner panel goes in its own row, 0 to 2, of one column, sharing the same
        // constraints with only gridy changed.
        p_top = this.new ParametersPanel();
        gbl.setConstraints(p_top, gbc);
        this.add(p_top);
        gbc.gridy = 1;
        p_main = this.new FilmstackListPanel();
        gbl.setConstraints(p_main, gbc);
        this.add(p_main);
        gbc.gridy = 2;
        StrategyTogglePanel p_bottom = this.new StrategyTogglePanel();
        gbl.setConstraints(p_bottom, gbc);
        this.add(p_bottom);
    }
    
    /**
     * Validates the GOF field and selected list, marking each field's border, then builds a
     * strategy. Returns null after a warning popup when input is missing or malformed, and throws
     * LordaNoException when the base or any test filmstack lacks calculated parameters.
     */
    public CalculationStrategy getStrategy(){
        CalculationStrategy cs = null;
        boolean ok_all = true;
        //GOF
        String gof = p_top.outer().tf_gof.getText().trim();
        boolean ok_gof;
        if(StringUtils.isBlank(gof) || !UtilsLeo.isDoubleString(gof)){
            ok_gof = false;
            Handler.instance().setSpecialBorder(p_top.outer().tf_gof, ok_gof);
        }else{
            ok_gof = true;
            Handler.instance().setSpecialBorder(p_top.outer().tf_gof, ok_gof);
        }
        if(!ok_gof) ok_all = false;
        // The selected list is checked only when the GOF passes, so with a bad GOF the list's
        // border is left as it was.
        if(ok_all) {//continue
            //other non-double values
            boolean ok_listEmpty;
            LordanoListModel m_selFlm = 
                    (LordanoListModel) p_main.outer().lst_selected.getModel();
            if(m_selFlm.isEmpty()){
                ok_listEmpty = false;
                Handler.instance().setSpecialBorder(p_main.outer().lst_selected, ok_listEmpty);
            }else{
                ok_listEmpty = true;
                Handler.instance().setSpecialBorder(p_main.outer().lst_selected, ok_listEmpty);
            }
            if(!ok_listEmpty) ok_all = false;
            if(ok_all){//continue - create strategy
                 // Created before the filmstack checks. If any check throws, this object is
                 // dropped and nothing is returned.
                 cs = new CalculationStrategy();
                 FilmStack s_baseFilmstack = p_top.s_baseFlm;
                 FilmstackListPanel p = p_main;
                 //create array of test filmstacks
                 FilmStack[] fa = null;
                 // Each selected entry is a name that is looked up as a "Filmstack" item in
                 // DbManager, keeping the list's top-to-bottom order in the array.
                 LordanoListModel m_lordano = (LordanoListModel) p.outer().lst_selected.getModel();
                if(!m_lordano.isEmpty()){
                    fa = new FilmStack[m_lordano.size()];
                    for(int i = 0; i < fa.length; i++){
                        String ss = (String) m_lordano.get(i);
                        FilmStack fls = (FilmStack) DbManager.instance().
                                                    getItem("Filmstack", ss);
                        fa[i] = fls;
                    }
                }
                // The base filmstack comes only from setBaseFilmstack. If it was never set or
                // lacks calculated parameters, the exception is thrown before any test filmstack
                // is checked.
                if(s_baseFilmstack == null || !s_baseFilmstack.hasCalcParameters()){
                    throw new LordaNoException("Base filmstack does not have "
                            + "calculated parameters", "Cannot set strategy",
                            "Please update the filmstack");
                }
                if(fa == null || fa.length <= 0){
                     throw new LordaNoException("No test filmstacks are available",
                             "Cannot set strategy", "Please check test filmstacks");
                }else{//check if test filmstacks have given calculation parameters
                    for(int i = 0; i < fa.length; i++){
                        FilmStack s = fa[i];
                        // A name that yields no filmstack stops the whole build just like one
                        // without calculated parameters.
                        if(s == null || !s.hasCalcParameters()){
                            throw new LordaNoException("One of test filmstack "
                                    + "does not have calculated parameters",
                                    "Cannot set strategy",
                                    "Please check test filmstacks");
                        }
                    }
                }
                cs.setBaseFilmstack(p_top.s_baseFlm);
                // The combo's index is passed as the strategy type. Its model is
                // CalculationStrategy.STRATEGY_LABELS, so index positions follow that array.
                cs.setStrategy(p_top.outer().cb_strategy.getSelectedIndex());
                if(s_baseFilmstack != null)
                   cs.setTestFilmstack(fa);
                // Parses the GOF text that passed the double check above.
                cs.setGOFlimit(UtilsLeo.stringToDouble(tf_gof.getText()));
            }else{
                 String[] ms = {"Some input values are incorrect or missing",
                                "Please correct the input and try again"};
                Handler.instance().popMessage(ms, "Input data problem", "warning");
            }
        }else{
            String[] ms = {"Some input values are incorrect or missing",
                           "Please correct the input and try again"};
            Handler.instance().popMessage(ms, "Input data problem", "warning");
        }
        return cs;
    }
    
    /**
     * Stores the filmstack where getStrategy reads it and shows its name in the read-only-looking
     * base field. The object must not be null, since its name is read here.
     */
    public void setBaseFilmstack(FilmStack filmStack){
        ParametersPanel pp = p_top;
        pp.s_baseFlm = filmStack;
        pp.outer().tf_base.setText(pp.s_baseFlm.getName());
    }
    
    public void setStrategyType(int type){
         // The index selects from CalculationStrategy.STRATEGY_LABELS. A value below -1 or not
         // less than the label count makes JComboBox throw IllegalArgumentException.
         this.cb_strategy.setSelectedIndex(type);
    }
    
    /**
     * Must be called after construction, since both widgets are created by the inner panels. The
     * listener sees UPDATE from the button and STRATEGY_ACTIVATOR from the checkbox. The internal
     * handler still toggles the button as well.
     */
    public void addActionListener(ActionListener al){
         //add listener to the Update button and the Use checkbox
         btn_update.addActionListener(al);
         chb_use.addActionListener(al);
    }
    
    //inner class panel - BASE FILMSTACK filmstack list
    final class ParametersPanel extends JPanel{
        //members
        FilmStack s_baseFlm;
        
        /**
         * Lays out a four-column grid: labels in column 0, base and GOF fields in column 1, the
         * strategy label in column 2 and its combo in column 3.
         */
        ParametersPanel(){
            this.setBorder(Constants.getBorder(2, ""));
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5,5,5,5);
            this.setLayout(gbl);
            //firs label
            JLabel l_baseFlm = new JLabel("Base filmstack");
            gbl.setConstraints(l_baseFlm, gbc);
            this.add(l_baseFlm);
            gbc.gridy = 1;
            JLabel l_gofTrigger = new JLabel("GOF trigger");
            gbl.setConstraints(l_gofTrigger, gbc);
            this.add(l_gofTrigger);
            //base filmstack
            gbc.gridx = 1;
            gbc.gridy = 0;
            String[] im = {"A 'fallback' filmstack that is used after",
                           "All selected 'test'  filmstacks failed"};
            this.outer().tf_base = Handler.instance().createTextField("",
                                                100, 25, im);
            gbl.setConstraints(this.outer().tf_base, gbc);
            this.add(this.outer().tf_base);
            //gof limit
            gbc.gridx = 1;
            gbc.gridy = 1;
            String[] gt = {"Maximum GOF value of acceptable results fit",
                           "Calculation will continue until GOF target is achieved",
                           "Or all filmstacks are tested"};
            // Starts at 0.001, the value getStrategy parses unless the user changes it.
            this.outer().tf_gof = 
                    Handler.instance().createTextField("0.001", 100, 25, gt);
            gbl.setConstraints(this.outer().tf_gof, gbc);
            this.add(this.outer().tf_gof);
            //label strategy
            gbc.gridy = 0; gbc.gridx = 2;
            JLabel l_strategy = new JLabel("Strategy");
            gbl.setConstraints(l_strategy, gbc);
            this.add(l_strategy);
            //combo strategy
            gbc.gridx = 3; gbc.gridy = 0;
            String[] strategy = {"Maximum GOF value of acceptable results fit",
                           "Calculation will continue until GOF target is achieved",
                           "Or all filmstacks are tested"};
            this.outer().cb_strategy = 
                    Handler.instance().createComboBox(130, 25, strategy);
            // Replacing the model makes the combo's indices follow STRATEGY_LABELS. Index 1 is
            // preselected below.
            DefaultComboBoxModel m_cb = new DefaultComboBoxModel(CalculationStrategy.STRATEGY_LABELS);
            this.outer().cb_strategy.setModel(m_cb);
            this.outer().cb_strategy.setSelectedIndex(1);
            gbl.setConstraints(outer().cb_strategy, gbc);
            this.add(outer().cb_strategy);
        }
    
        //inner structure
        private StrategyPanel outer(){return StrategyPanel.this;}
    }

    //inner class panel - filmstack list
    final class FilmstackListPanel extends JPanel{

        //constructor
        FilmstackListPanel(){
            super(true);
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5,5,5,5);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            this.setLayout(gbl);
            // Columns run left to right: selected test filmstacks, the Add/Remove buttons, then
            // all database filmstacks. The list models are cast to LordanoListModel here, in
            // getStrategy and in ActionHandler.
            outer().lst_selected = new JList();
            String[] info = {"A list of filmstack that are tried in calculation",
                             "Filmstacks are tried sequentially from the top of the list"};
            JScrollPane jp_selected = Handler.instance().
                                 createList(120, 200, outer().lst_selected,
                                                  "Selected Test Filmstacks");
            jp_selected.setToolTipText(Handler.instance().assembleHtml(info));
            gbl.setConstraints(jp_selected, gbc);
            this.add(jp_selected);
            gbc.gridx = 1;
            AddRemovePanel p_ar = outer().new AddRemovePanel();
            gbl.setConstraints(p_ar, gbc);
            this.add(p_ar);
            gbc.gridx = 2;
            //create outer pair of select -unselected filmstacks
            outer().lst_allFilmstacks = new JList();
            String[] allText = {"A list of filmstacks in the database"};
            JScrollPane jp_all = Handler.instance().
                                         createList(120, 200, 
                                                   outer().lst_allFilmstacks,
                                                  "All Filmstacks");
            jp_all.setToolTipText(Handler.instance().assembleHtml(allText));
            gbl.setConstraints(jp_all, gbc);
            this.add(jp_all);
            //load filmstack list from db
            String[] fa = DbManager.instance().getItems("Filmstack", null);
            if(fa != null && fa.length > 0){
                 ((LordanoListModel) outer().lst_allFilmstacks.getModel()).addFreshArray(fa);
            }
        }
    
        //inner structure
        private StrategyPanel outer(){return StrategyPanel.this;}
    }

    //inner class panel - filmstack list - add/remove buttons
     final class AddRemovePanel extends JPanel{
     //constructor
        AddRemovePanel(){
            // Both buttons route through the shared handler, distinguished by the commands
            // "add_film" and "remove_film".
            super(true);
            GridBagLayout gbl = new GridBagLayout();
            this.setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(5,5,5,5);
            String[] im = {"Add selected filmstack to a list",
                           "Of filmstacks used in calculation"};
            JButton b_add = Handler.instance().createFullButton("Add", 
                                "2left.gif", 100, 25, im, outer().m_action, "add_film");
            gbl.setConstraints(b_add, gbc);
            this.add(b_add);
            gbc.gridy = 1;
            String[] im1 = {"Remove selected filmstack from a list",
                           "Of filmstacks used in calculation"};
            JButton b_remove = Handler.instance().createFullButton("Remove", 
                                "2right.gif", 100, 25, im1, outer().m_action, "remove_film");
            gbl.setConstraints(b_remove, gbc);
            this.add(b_remove);
        }
    
        //inner structure
        private StrategyPanel outer(){return StrategyPanel.this;}
    }


     //inner class action handler
     final class ActionHandler implements ActionListener{
        //structure and members
        private StrategyPanel owner;
        
        ActionHandler(){owner = StrategyPanel.this;}
        
        @Override
        public final void actionPerformed(ActionEvent event){
         String comm = event.getActionCommand();
         // Copies the value selected in the database list to the end of the selected list. The
         // database list is unchanged, and nothing happens without a selection.
         if(comm.equals("add_film")){
             LordanoListModel mm = (LordanoListModel) owner.lst_selected.getModel();
             Object oo = owner.lst_allFilmstacks.getSelectedValue();
             if(oo != null){ mm.addElement(oo); }
             return;
         }
         if(comm.equals("remove_film")){
             // Index -1 means no selection, so Remove does nothing then.
             int ind = owner.lst_selected.getSelectedIndex();
             if(ind != -1){
                 ((LordanoListModel) owner.lst_selected.getModel()).remove(ind);
             }
             return;
         }
         // Keeps the update button enabled exactly while the checkbox is checked.
         if(comm.equals(StrategyPanel.STRATEGY_ACTIVATOR)){
            boolean st = owner.chb_use.isSelected();
            owner.btn_update.setEnabled(st);
         }
         return;
        }
    }
     //last row panel
     final class StrategyTogglePanel extends JPanel{
        
        //constructor
        StrategyTogglePanel(){
             super(true);
             GridBagLayout gbl = new GridBagLayout();
             this.setLayout(gbl);
             GridBagConstraints gbc = new GridBagConstraints();
             // Checkbox unchecked and button disabled at start match the rule kept by
             // ActionHandler.
             outer().chb_use = new JCheckBox("Use Strategy");
             outer().chb_use.setSelected(false);
             gbl.setConstraints(outer().chb_use, gbc);
             this.add(outer().chb_use);
             String[] ti = {"Activate/deactivate strategy",
                            "After activation - strategy has to be updated"};
             outer().chb_use.setToolTipText(Handler.instance(). 
                                                   assembleHtml(ti));
             outer().chb_use.addActionListener(outer().m_action);
             outer().chb_use.setActionCommand(STRATEGY_ACTIVATOR);
             //button
             gbc.gridx = 1;
             outer().btn_update = Handler.instance().createButton("Update Strategy", 
                                            "GetData.gif", 200, 25, ti);
             outer().btn_update.setEnabled(false);
             // Same text as UPDATE, so listeners added through addActionListener can detect the
             // update click.
             outer().btn_update.setActionCommand("update_strategy");
             gbl.setConstraints(outer().btn_update, gbc);
             this.add(outer().btn_update);
         }
        
        //inner structure
        private StrategyPanel outer(){return StrategyPanel.this;}
     }
     
     /**
      * Standalone launcher. Logging, look and feel, the user profile and registration are set up
      * before the panel is built, because its constructor uses Handler and DbManager.
      */
     public static void main(String[] args){
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        ConfigurationManager.instance().loadUserProfile("Administrator");
        Handler.instance().setRegisted(true);
        //RegistryManager
        //check registration status and set the Registration object reference in the Handler
        RegistryManager mm = RegistryManager.instance();
        // The registry is stored in Handler only when checkRegistration succeeds. A null
        // registration is reported but still stored.
        if(mm.checkRegistration()){
            Registration reg = mm.getRegistry();
            if(reg == null) System.out.println("Registration was not found");
            Handler.instance().setRegistry(reg);
        }
        StrategyPanel sp = new StrategyPanel();
        JFrame fr = UtilsLeo.getJFrame();
        fr.getContentPane().add(sp);
        fr.pack();
        UtilsLeo.centerDialog(fr);
        fr.setVisible(true);
    }
}
