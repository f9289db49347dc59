/*
 * Lets a user set up and run an ellipsometric spectral simulation for one filmstack. The user
 * picks up to two range variables with start, end and step or point count, fixed wavelength and
 * angle values, the parameters to simulate, measurement and hardware settings and color options,
 * and SimulationCntrl then evaluates them. Three listener objects are built before any panel,
 * because each panel constructor registers them through getOuter(). ActionHandler routes every
 * button, field and combo event by its action command string. setFilmStack creates m_control and
 * m_flm, which nearly all handlers read, so a filmstack must be set before the controls are used.
 * The hardware configuration tab is added and removed as system-specific parameters are toggled in
 * the parameter list.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSystemConfig;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Retarder;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.core.Store.DbManager;
import lordano.ui.controls.CompareDataCntl;
import lordano.ui.controls.SimulationCntrl;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.LordaNoException;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.FilmstackScriptParser;

/**
 * Provides container for all elements of the spectral simulation.
 * Allows to select spectral variable, range/step, simulated parameters and measurement system configuration.
 */

public class SimulationDialog  extends JFrame
{
    /**
     * Single listener for every button, text field and combo in the dialog, dispatching on the
     * action command string through one if/else chain. Commands not set in this file, such as
     * "simulate", "flm_load" or "apply_template", arrive from the side panel, which receives this
     * handler in the constructor.
     */
    final class ActionHandler implements ActionListener
   {
       public final void actionPerformed(ActionEvent e)
       {
           // Moves the highlighted entry of the available list into the selected list. At most two
           // variables are kept, one for each range row.
           if ( (e.getActionCommand()).equals("var_button_add") )
           {
              // Both lists use LordanoListModel, which tracks a marked or unmarked state per row
              // in addition to the row text.
              LordanoListModel selModel = (LordanoListModel)m_spVarPanel.selVarList.getModel();
              LordanoListModel varModel = (LordanoListModel)m_spVarPanel.varList.getModel();

              int varListIndex = m_spVarPanel.varList.getSelectedIndex();
              // An entry that is already marked is ignored, so the same variable cannot occupy
              // both slots.
              if ( !varModel.isRecordSelected(varListIndex) )
             {
                 // With both slots full, the new choice replaces slot 2. Example: selected
                 // [Wavelength, Angle], choosing Ns unmarks Angle in the available list, puts Ns
                 // in row 1 and recreates variable 2 in m_control from the Ns index.
                 if ( selModel.size()==2 )
              {
                 // The available-list row of the old second variable is found by its text so that
                 // its mark can be cleared.
                 int prevVarToDeselect = varModel.getRecordIndex( selModel.getRecord(1) );
                 varModel.updateLabelState(prevVarToDeselect, false);
                 selModel.setElementAt(varModel.getRecord(varListIndex), 1);
                 m_specPanel.showVariable(2, varListIndex, true);
              }
              else
              {
                 /* Decide whether to place variable into first or second slot */
                 selModel.addElement( varModel.getRecord(varListIndex) );
                 // After the append, a size of 1 means the entry went into slot 1 and a size of 2
                 // means slot 2. showVariable with createVar true builds the Variable in m_control
                 // for that slot and fills its range row.
                 if ( selModel.size()==2 )
                    m_specPanel.showVariable(2, varListIndex, true);
                 else
                    m_specPanel.showVariable(1, varListIndex, true);

              }
              /* Change state of the element that has been added */
              varModel.toggleLabelState(varListIndex);
              // Add stays disabled until the next mouse press on the available list, where
              // MouseHandler enables it again.
              m_spVarPanel.btn_Add.setEnabled(false);
           }
         }
         else if ( (e.getActionCommand()).equals("var_button_remove") )
         {
            // Removal works on the row highlighted in the selected list, not on the available
            // list.
            LordanoListModel selModel = (LordanoListModel)m_spVarPanel.selVarList.getModel();
            LordanoListModel varModel = (LordanoListModel)m_spVarPanel.varList.getModel();

            // A negative index means no row is highlighted, so there is nothing to remove.
            int selIndex = m_spVarPanel.selVarList.getSelectedIndex();
            if ( selIndex<0 )
               return;

            // Both range rows are cleared, and their variables are removed from m_control,
            // whichever entry is being removed. The remaining variable is rebuilt below as
            // variable 1.
            m_specPanel.clearRange(1);
            if ( selModel.size()>1 )
               m_specPanel.clearRange(2);

            // The name is read before the row is removed so that the matching available-list row
            // can be unmarked afterwards.
            String elemName = selModel.getRecord(selIndex);

            selModel.remove(selIndex);
            varModel.updateLabelState(varModel.getRecordIndex(elemName),  false);

            // The variable that is left becomes variable 1, taken from the first index still
            // marked in the available list. Example: with [Wavelength, Angle], removing Wavelength
            // leaves Angle marked, and Angle is recreated as variable 1 with its row refilled.
            if ( selModel.size()>0  )
            {
              int[] varIndices = varModel.getSelectedIndices();
              int varListIndex = varIndices[0];
              m_specPanel.showVariable(1, varListIndex, true);
            }

         }
         /* UNITS/ACTION */
         else if ( (e.getActionCommand()).equals("units_var_1") )
         {
            // Combo index 1 is "Points" and 0 is "Step" (see step_options). Switching only changes
            // how the step field shows variable 1's spacing, as a point count or as a step trimmed
            // to the variable's significant digits; the Variable itself is not changed.
            int unit = m_specPanel.cb_unit.getSelectedIndex();
            if ( unit==1 )
            {
               m_specPanel.tf_step.setText( String.valueOf(m_control.getVariable(1).getNumPoints()) );
            }
            else
            {
               m_specPanel.tf_step.setText( UtilsLeo.trimDoubleToString(m_control.getVariable(1).getVarStep(),
                                        m_control.getVariable(1).getSignDigit()) );
            }
        }
        else if ( (e.getActionCommand()).equals("units_var_2") )
        {
           // Same switch as above, for variable 2 and its own combo and step field.
           int unit = m_specPanel.cb_unit2.getSelectedIndex();

           if ( unit==1 )
           {
              m_specPanel.tf_step2.setText( String.valueOf(m_control.getVariable(2).getNumPoints()) );
           }
           else
           {
              m_specPanel.tf_step2.setText( UtilsLeo.trimDoubleToString(m_control.getVariable(2).getVarStep(),
                                        m_control.getVariable(2).getSignDigit()) );
           }
       }
       else if ( (e.getActionCommand()).equals("end_1")  || (e.getActionCommand()).equals("end_2") ||
                 (e.getActionCommand()).equals("start_1") || (e.getActionCommand()).equals("start_2") ||
                 (e.getActionCommand()).equals("step_1")  || (e.getActionCommand()).equals("step_2") ||
                 (e.getActionCommand()).equals("fixed_wavelength") ||
                 (e.getActionCommand()).equals("fixed_angle"))
       {
           // Pressing Enter in any range or fixed-value field commits that field through the same
           // commitField path that focus loss uses in FocusHandler.
           if ( (e.getActionCommand()).equals("start_1") )
              m_specPanel.commitField(m_specPanel.tf_start);
           else if ( (e.getActionCommand()).equals("start_2") )
              m_specPanel.commitField(m_specPanel.tf_start2);

           if ( (e.getActionCommand()).equals("end_1") )
              m_specPanel.commitField(m_specPanel.tf_end);
           else if ( (e.getActionCommand()).equals("end_2") )
              m_specPanel.commitField(m_specPanel.tf_end2);

           if ( (e.getActionCommand()).equals("step_1") )
              m_specPanel.commitField(m_specPanel.tf_step);
           else if ( (e.getActionCommand()).equals("step_2") )
              m_specPanel.commitField(m_specPanel.tf_step2);
           else if ( (e.getActionCommand()).equals("fixed_wavelength") )
              m_specPanel.commitField(m_specPanel.tf_wl);
           else if ( (e.getActionCommand()).equals("fixed_angle") )
              m_specPanel.commitField(m_specPanel.tf_aoi);

        }
        else if ( (e.getActionCommand()).equals("simulate") )
        {
            /* Check and apply measurement parameters */
            boolean passed = true;

            // check that spectral rnage has been assigned
            if ( !mesCondPanel.validateInput() )
               passed = false;

            // check that system config has been setup
            if ( passed && m_hdwConfigPanel!=null )
               if ( !m_hdwConfigPanel.validateAndApplyConfig() )
                  passed = false;

          // Simulation runs only if the measurement conditions validate and, when the hardware tab
          // exists, its configuration validates and has been applied to m_control. Otherwise the
          // panels have already shown their own warnings.
          if ( passed )
          {
             /* Apply measurement parameters */
             double roughness = mesCondPanel.getRoughness();
             // The filmstack's roughness Parameter is changed in place and shared with m_control.
             Parameter rghParam = m_flm.getRoughness();

             // A positive roughness sets the value and turns the parameter on for calculation and
             // display. Zero or a negative value switches both off and leaves the stored value
             // unchanged.
             if ( roughness>0 )
             {
                rghParam.setValue(roughness);
                rghParam.setCalculate(true);
                rghParam.setDisplayed(true);
             }
             else
             {
                rghParam.setCalculate(false);
                rghParam.setDisplayed(false);
             }

             /* Sensitivity variable */
             String sensScale = null;
             // The sensitivity scale is applied only while the scale field is enabled (the
             // "Disable" box unticked) and holds non-blank text. Text that does not parse as a
             // double is ignored, so the previous scale stays in m_control.
             if ( m_spVarPanel.tf_selectedScale.isEnabled() &&
                  StringUtils.isNotBlank(sensScale=m_spVarPanel.tf_selectedScale.getText().trim()) )
             {
                 // The assignment inside the condition above leaves the trimmed text in sensScale
                 // for this parse.
                 if ( UtilsLeo.isDoubleString(sensScale) )
                    m_control.setSensitivityScale(UtilsLeo.stringToDouble(sensScale));
             }

             /* Color calculator parameters */
             m_control.setColorActivated( m_colorPanel.isColorActivated() );
             // Observer and illuminant are passed only when color calculation is on; the activated
             // flag itself is always updated first.
             if ( m_colorPanel.isColorActivated() )
                 m_control.setColorParameters(m_colorPanel.getObserver(), m_colorPanel.getIlluminant());

             // evaluate runs the simulation with everything applied above, so every setting must
             // be pushed into m_control before this call.
             m_control.evaluate();

             /* Refresh the side panel list of simulations */
             if ( m_sidePanel.refresh(7) )
                m_sidePanel.selectPanel(7);

          }
       }
       else if ( (e.getActionCommand()).equals("close") )
       {
          // Same effect as the window-closing listener: hide and release the frame.
          setVisible(false);
          dispose();
       }
       else if ( (e.getActionCommand()).equals("Wavelength") )
       {
          // Resolution check boxes use the parameter name as their command. Unticking removes that
          // resolution parameter from m_control; ticking does nothing here.
          if ( !((JCheckBox)e.getSource()).isSelected() )
             m_control.removeResolutionParameter( e.getActionCommand() );
       }
       else if ( (e.getActionCommand()).equals("Angle") )
       {
          // Same handling as the Wavelength box, for the angle resolution parameter.
          if ( !((JCheckBox)e.getSource()).isSelected() )
             m_control.removeResolutionParameter( e.getActionCommand() );
       }
       else if ( (e.getActionCommand()).equals("cb_sens_action") || (e.getActionCommand()).equals("cb_sens_unit") ||
                 (e.getActionCommand()).equals("cbh_disable") )
      {
         // Sensitivity combo, unit combo and disable check box are handled by
         // SpectralVariablePanel, which owns those controls.
         m_spVarPanel.handleAction( e.getActionCommand() );
      }
      else if ( (e.getActionCommand()).equals("apply_template") )
      {
         // A null name makes applyTemplate use the latest side-panel record and remember it in
         // m_latestTemplate.
         applyTemplate(null);
      }
      else if ( (e.getActionCommand()).equals("edit_layer") )
      {
         editLayer();
      }
      else if ( (e.getActionCommand()).equals("flm_load") )
      {
          /* Get filmstack object from selected list */
          String filmStackName=null;
          FilmStack filmstack = null;

          // The latest side-panel record names the filmstack to load from the database; with no
          // record nothing happens.
          if ( (filmStackName = m_sidePanel.getLatestRecord())!=null )
          {
             // A missing item gives null, which leaves the current filmstack in place.
             filmstack = (FilmStack)DbManager.instance().getItem("Filmstack", filmStackName);

             if ( filmstack!=null )
             {
                setFilmStack(filmstack);
                // Without a remembered template every selection is reset. With one, setFilmStack
                // has already reapplied it, so the reset is skipped to keep its selections.
                if ( m_latestTemplate==null )
                   resetParameters();
             }
          }
      }
      else if ( (e.getActionCommand()).equals("add_simulations") )
       {
          try
          {
             // Plotting is queued to the Swing event thread. The catch only covers queuing;
             // failures inside run happen later and are not caught here, and the record name is
             // read when run executes, not now.
             SwingUtilities.invokeLater( new Runnable()
            {
                // The instance initializer stores the enclosing ActionHandler so that run can
                // reach the dialog through getOuter().
                private ActionHandler handler;
                {
                  handler = ActionHandler.this;
                }

                // Runs on the event thread after the current event has finished.
                public final void run()
                {
                   // Get filmstack name
                   String filmStackName = handler.getOuter().m_sidePanel.getLatestRecord();

                   // The simulated spectra for that filmstack name are taken from the SIMULATION
                   // records of the current cache.
                   Cache.SpectraSet spectra = (Cache.SpectraSet)CacheMgr.instance().getCurrentCache().getRecord(Cache.SIMULATION, filmStackName);

                   // The spectra are added to the comparison set under the filmstack name with
                   // index 0, and the plot window is brought to the front.
                   CompareDataCntl.instance().addCompareSpectra(spectra, filmStackName, 0);
                   CompareDataCntl.instance().plotToFront();
                }
           } );

          }
          catch (Exception ex)
          {
             // Logged only; the side-panel mark below is still set even if queuing failed.
             m_cat.error("Problem displaying plot of cached simulated data", ex);
          }

          // sync simualtion side spanel
          JList jlist = m_sidePanel.getSpecifiedList(7);
          ((LordanoListModel)jlist.getModel()).updateLabelState( jlist.getSelectedIndex(), true );
       }
       else if ( (e.getActionCommand()).equals("remove_simulations") )
       {
          // Undoes "add_simulations" for the latest record: its comparison spectra and plots are
          // removed, and its row in side-panel list 7 is unmarked below.
          String filmStackName = m_sidePanel.getLatestRecord();

          // Both the compare data and the spectrum plots are keyed by the filmstack name.
          CompareDataCntl.instance().removeCompareSpectra(filmStackName);
          CompareDataCntl.instance().removeSpecPlots(filmStackName);

          // sync simualtion side spanel
          JList jlist = m_sidePanel.getSpecifiedList(7);
          ((LordanoListModel)jlist.getModel()).updateLabelState(jlist.getSelectedIndex(), false);
       }
       else if ( (e.getActionCommand()).equals("formula") )
       {
           // Parses the quick-creator script and, on success, replaces the dialog's filmstack.
           m_flmPanel.applyScript();
       }
       else if ( (e.getActionCommand()).equals("Load_retarder_data") )
       {
          // Retarder calibration actions apply only while the hardware tab exists; otherwise the
          // command is ignored.
          if ( m_hdwConfigPanel!=null )
             m_hdwConfigPanel.loadRetardationData();
       }
       else if ( (e.getActionCommand()).equals("Reset_data") )
       {
          // Same guard for resetting loaded calibration data.
          if ( m_hdwConfigPanel!=null )
             m_hdwConfigPanel.resetRetardationData();
       }
     }

      /**
       * Gives the anonymous Runnable in "add_simulations" access to the dialog through the stored
       * handler.
       */
      final SimulationDialog getOuter()
      {
          return SimulationDialog.this;
      }

   }

   /**
    * Reacts to presses on the two variable lists and on the parameter list; a press on any other
    * component does nothing.
    */
   final class MouseHandler extends MouseAdapter
   {

       public final void mouseClicked(MouseEvent e)
       {
       }

       /**
        * Work is done on press; clicks are left empty.
        */
       public final void mousePressed(MouseEvent e)
       {
          Object source = e.getSource();

          /* Enable ADD button upon selection from available variables list */
          if ( source == m_spVarPanel.varList )
          {
             // Enables Add; the add action disables it again after a successful add.
             m_spVarPanel.btn_Add.setEnabled(true);
          }
          else if ( source==m_spVarPanel.selVarList )
          {
             // Enables Remove once something in the selected list has been pressed.
             m_spVarPanel.btn_Remove.setEnabled(true);
          }
          else if ( source==m_paramPanel.paramList )
          {
             // The row is read from the list's current selection at the time of the press.
             int index = m_paramPanel.paramList.getSelectedIndex();
             LordanoListModel model = (LordanoListModel)m_paramPanel.paramList.getModel();

             // Each press flips the row's mark, so pressing a marked parameter a second time
             // deselects it.
             model.toggleLabelState(index);
             String name = model.getRecord(index);

             // The control's selected-parameter list is kept in step with the marks: marked names
             // are added and unmarked ones removed.
             if ( model.isRecordSelected(index) )
             {
                 m_control.getSelectedParameters().add(name);
                 /* Setup hardware configuration is needed */
                 if ( ElliDerivConstants.parameterOfType(name, ElliDerivConstants.RAE_RCE) )
                    m_paramPanel.setHardwareConfigFor(true, name);
             }
             else
             {
                 // The name is removed before setHardwareConfigFor runs, so its check of the
                 // remaining selection no longer includes this parameter.
                 m_control.getSelectedParameters().remove(name);
                 if ( ElliDerivConstants.parameterOfType(name, ElliDerivConstants.RAE_RCE) )
                    m_paramPanel.setHardwareConfigFor(false, name);
             }
          }

       }

   }


   /**
    * Commits range and fixed-value fields when they lose focus, matching the Enter handling in
    * ActionHandler.
    */
   final class FocusHandler extends FocusAdapter
   {
       /**
        * Fires for every field this listener is attached to. parseFieldValue detaches it while a
        * warning is shown, so focus moving to the message does not start a second commit of the
        * same field.
        */
       public final void focusLost(FocusEvent e)
       {
             Object source = e.getSource();

             // Only the eight text fields of SpectralRangePanel are committed; any other source is
             // ignored.
             if ( source==m_specPanel.tf_end || source==m_specPanel.tf_end2 ||
                  source==m_specPanel.tf_start || source==m_specPanel.tf_start2 ||
                  source==m_specPanel.tf_step || source==m_specPanel.tf_step2 ||
                  source==m_specPanel.tf_wl || source==m_specPanel.tf_aoi )
             {
                 m_specPanel.commitField((JTextField)source);
             }
       }
   }


   /**
    * The three listeners are created in the constructor before any panel, because the panel
    * constructors attach them through getOuter().
    */
   MouseHandler    m_listAction;
   FocusHandler    m_focusAction;
   /**
    * Shared by every panel and by the side panel; all command strings are handled in
    * ActionHandler.
    */
   ActionHandler   m_buttonAction;  // single action handler

   /**
    * Side-panel list 6 shows the filmstack layers and list 7 the simulation records, going by how
    * this class uses getSpecifiedList and refresh.
    */
   SidePanelMain   m_sidePanel;
   /**
    * Owns the available and selected variable lists plus the sensitivity controls.
    */
   SpectralVariablePanel  m_spVarPanel;  // panel for variables
   /**
    * Owns the start, end and step fields for both variables and the fixed wavelength and angle
    * fields.
    */
   SpectralRangePanel     m_specPanel;  // panel for range specification
   ParameterPanel         m_paramPanel; // panel for parameter specification
   FilmstackPanel         m_flmPanel; // filmstack panel


   /**
    * Created in the ParameterPanel constructor. It holds the measurement conditions tab, the color
    * tab if that panel was built, and the hardware tab while it exists.
    */
   JTabbedPane       tp_mesConditions;
   /**
    * Built in the ParameterPanel constructor and checked before each simulation run.
    */
   ResolutionMesPanel mesCondPanel;
   // Panel for raction/compensation system characteristics
   HardwareConfigPanel m_hdwConfigPanel;
   /**
    * Created by ParameterPanel and shared with ResolutionMesPanel. Each new SimulationCntrl
    * receives it in setFilmStack, so resolution settings carry over when the filmstack changes.
    */
   HashMap  resMap;
   // Color settings panel
   ColorSettingsPanel  m_colorPanel;

   /**
    * Logger used for input and plotting errors.
    */
   private Category m_cat = Category.getInstance("lordano.ui.dailog.SimulationDialog");

   /**
    * Null until the first setFilmStack; replaced by a new controller on every later call, which
    * drops the variables and parameter selections held by the previous one.
    */
   SimulationCntrl     m_control;       // control of simulation process
   /**
    * The filmstack held by m_control. editLayer changes it in place and then rebuilds the dialog
    * around it.
    */
   FilmStack    m_flm;

   /**
    * Set only when a template is applied from the side panel. Once set, every setFilmStack
    * reapplies it, and loading a filmstack no longer resets the selections.
    */
   String    m_latestTemplate;

   /**
    * Builds listeners and panels only; setFilmStack must be called before the dialog can be used.
    */
   public SimulationDialog()
   {
       setTitle("Simulation Dialog");
       setIconImage( Handler.instance().getFrameIcon() );

       /* Action handlers */
       m_listAction = new MouseHandler();
       // Must come before the panels below, whose constructors read m_buttonAction, m_listAction
       // and m_focusAction through getOuter().
       m_buttonAction = new ActionHandler();
       m_focusAction = new FocusHandler();

       /* CLose dialog: no need to perform any cleanup */
       addWindowListener( new WindowAdapter()
       {
           public final void windowClosing(WindowEvent e)
           {
              SimulationDialog.this.setVisible(false);
              SimulationDialog.this.dispose();
           }
      });

      /* Over-all panel */
      JPanel mainPanel = new JPanel();
      // All panels share one GridBagLayout: the side panel sits in column 0 and the four work
      // panels are stacked in column 1.
      getContentPane().add(mainPanel);
      GridBagLayout g = new GridBagLayout();
      mainPanel.setLayout(g);
      // One constraints object is reused for all panels, so each value set for one panel carries
      // over to the next unless it is changed again.
      GridBagConstraints c = new GridBagConstraints(0,0, 1,1, 0,1, GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH, new Insets(5,5,5,1), 0,0);

      /* Panel for buttons */
      m_sidePanel = new SidePanelMain(m_buttonAction, 3);
      // The side panel spans all four rows used by the column-1 panels.
      c.gridheight = 4;
      g.setConstraints(m_sidePanel, c);
      mainPanel.add(m_sidePanel);

      /* Spectral variable selection panel */
      m_spVarPanel = new SpectralVariablePanel();
      // Height is set back to one row for the stacked panels.
      c.gridheight = 1; c.gridx = 1; c.gridy = 0; c.insets = new Insets(5,1,2,5);
      g.setConstraints(m_spVarPanel, c);
      mainPanel.add(m_spVarPanel);

      /* Parameter selection panel */
      m_paramPanel = new ParameterPanel();
      // weightx 1 lets column 1 take extra width, and it stays set for the two panels that follow.
      c.weightx = 1.0; c.gridx = 1; c.gridy = 1; c.insets = new Insets(2,1,2,5);
      g.setConstraints(m_paramPanel, c);
      mainPanel.add(m_paramPanel);

      // The range panel goes in row 2, below the parameter panel.
      m_specPanel = new SpectralRangePanel();
      c.gridx = 1; c.gridy = 2; c.insets = new Insets(2,1,5,5);
      g.setConstraints(m_specPanel, c);
      mainPanel.add(m_specPanel);

      /* Panel for filmstack */
      m_flmPanel = new FilmstackPanel();
      c.gridx = 1; c.gridy = 3; c.insets = new Insets(2,1,5,5);
      g.setConstraints(m_flmPanel, c);
      mainPanel.add(m_flmPanel);

      // Sizes the frame to the preferred sizes of the panels built above.
      pack();
   }

   /**
    * Rebuilds everything that depends on the filmstack: controller, available variables,
    * sensitivity combo, side-panel layer list, fixed-value labels and script text. The remembered
    * template is then reapplied.
    */
   public void setFilmStack(FilmStack flm)
   {
       // A new controller replaces any old one, so variables, parameter selections and the system
       // config held by the old controller are dropped.
       m_control = new SimulationCntrl(flm);
       m_flm = m_control.getFilmstack();

       // The shared resolution map is passed on so that resolution settings survive the change.
       m_control.setResolutionMap(resMap);
       /* Update list of parameters */
       int layerN = m_flm.getNumLayers();

       // Despite the name, this is the model of the available-variables list, not the selected
       // one.
       LordanoListModel selModel = (LordanoListModel)m_spVarPanel.varList.getModel();
       DefaultComboBoxModel cbModel = (DefaultComboBoxModel)m_spVarPanel.cb_sens.getModel();

       // The list is rebuilt as the four base names, then d, N and K for each layer, then ambient
       // N and K. Example: 2 layers give 4 + 6 + 2 = 12 entries.
       selModel.clear();

       // The base names come first, so their list indices are 0 to 3.
       selModel.addLabelArray(m_spVarPanel.varNames);

       // The combo listener is detached while items are removed and added, so these changes do not
       // fire "cb_sens_action"; it is attached again further down.
       m_spVarPanel.cb_sens.removeActionListener(m_buttonAction);

       // Trims the combo back to its first varNames.length entries, the base names, before the
       // layer entries are appended again. With exactly that many items the loop does nothing.
       if ( cbModel.getSize()>= m_spVarPanel.varNames.length )
          for ( int i=cbModel.getSize()-1; i>=m_spVarPanel.varNames.length; i-- )
              cbModel.removeElementAt(i);

       // Side-panel list 6 is refilled with ambient first, then the layers from the last index
       // down to 0, then the substrate; editLayer relies on this row order.
       LordanoListModel flmModel = (LordanoListModel)m_sidePanel.getSpecifiedList(6).getModel();
       flmModel.clear();

       // Each row text ends in ": Ambient" or ": Substrate", and editLayer finds those rows by
       // that text.
       flmModel.addElement(m_flm.getAmbient().getName()+": "+"Ambient");

       // A stack without layers shows only ambient and substrate, and adds no layer variables.
       if ( layerN>0 )
       {
          for ( int i=0; i<layerN; i++ )
          {
              int index = i+1;
              // Layer entries are numbered from 1 while layer indices start at 0, so index 0
              // appears as "Layer 1".
              selModel.addElement( new JLabel("Layer "+index+":d"+index));
              cbModel.addElement("Layer "+index+":d"+index);

              selModel.addElement( new JLabel("Layer "+index+":N"+index));
              cbModel.addElement("Layer "+index+":N"+index);
              selModel.addElement( new JLabel("Layer "+index+":K"+index));
              cbModel.addElement("Layer "+index+":K"+index);
          }
          // Layers are listed in reverse index order, so list row r (from 1 to N) shows layer N -
          // r.
          for ( int i=layerN-1; i>=0; i-- )
          {
              Layer layer = m_flm.getLayer(i);
              // Thickness is trimmed to the significant digits of Thickness.ANGSTROM and followed
              // by the label Thickness.Label[0].
              flmModel.addElement( layer.getMaterial().getName()+"( "+
                                UtilsLeo.trimDoubleToString(layer.getThickness(),  Thickness.getSignDigit(Thickness.ANGSTROM))+
                                                           Thickness.Label[0]+")");
          }
       }

       // Ambient N and K are added for every stack, after all layer entries.
       selModel.addElement( new JLabel("Ambient: N "));
       cbModel.addElement("Ambient: N ");
       selModel.addElement( new JLabel("Ambient: K "));
       cbModel.addElement("Ambient: K ");
       flmModel.addElement(m_flm.getSubstrate().getName()+": "+"Substrate");

       // Attached again only after the combo holds its final items.
       m_spVarPanel.cb_sens.addActionListener(m_buttonAction);

       /* Setup labels for fixed variables */
       m_specPanel.lbl_wl.setText(m_control.getFixedVariableLabel( "Wavelength" ));
       // Wavelength and angle labels are taken from the new controller, so they match the units it
       // reports.
       m_specPanel.lbl_aoi.setText(m_control.getFixedVariableLabel( "Angle" ));

       /* Set filmstack in the parser */
       m_flmPanel.parser.setFilmstack(m_flmPanel.getOuter().m_control.getFilmstack() );
       // The parser received the new filmstack on the previous line, so the field shows that stack
       // in script form, including stacks loaded from the database.
       m_flmPanel.tf_flm.setText( m_flmPanel.parser.getDisplayString() );

      /* If template has been selected, apply it now */
      if ( m_latestTemplate!=null )
        applyTemplate(m_latestTemplate);
   }

   /**
    * Applies a named simulation template from the configuration. A missing parameter set, or any
    * parameter the user is not permitted, aborts with a warning and changes nothing. Otherwise it
    * selects the template's parameters and variables.
    */
   protected void applyTemplate(String templateName)
   {
      // Only a call from the side panel passes null. Calls from setFilmStack pass the remembered
      // name and leave m_latestTemplate unchanged.
      if ( templateName==null )
      {
         templateName = m_sidePanel.getLatestRecord();
         m_latestTemplate = templateName;

      }

      // Configuration comes from the shared TFPropMgr instance.
      TFProperties config = TFPropMgr.instance().getConfig(null);
      Element templateElRoot = config.getSimulationTemplate(templateName);

      // The parameter names are read from the template element's calculation-parameters entry.
      String[] params = config.getNestedProperty(TFProperties.SIMULATION_CALCULATION_PARAMETERS, templateElRoot, false).getValues();

      // With no parameters a warning is shown and the template is not applied.
      if ( params==null )
      {
          // Three-line warning text for the message box.
          String[] err = new String[3];
          err[0] = "There seems to be a problem with the selected template: "+templateName;
          err[1] = "NO simulation parameters are selected";
          err[2] = "Please check the template";

          Handler.instance().popMessage(err, "Tempalte problem", "warning");

          return;
      }

      /*  Check whether all parameters from the list are permitted for the user */
      String[] permitted = ConfigurationManager.instance().checkPermittedParameters(params);
      // Null means none of the parameters are permitted for the current user profile.
      if ( permitted==null )
      {
         String[] err = new String[3];
          err[0] = "Current user does NOT have a privilege to use this template";
          err[1] = "You need to ask administrator to upgrade the capability level";
          err[2] = "Or may need to upgrade the software version";

          Handler.instance().popMessage(err, "Capability limitation", "warning");

          return;
      }

      // A shorter result means some parameters were filtered out. The whole template is rejected,
      // not just those names. Example: 5 listed, 3 permitted, so nothing is applied.
      if ( permitted.length != params.length )
      {
          // user does not have privilage to use some of the parameters
          String[] err = new String[3];
          err[0] = "Current user does NOT have a privilege to use some of the parameters in this template";
          err[1] = "You need to ask administrator to upgrade the capability level";
          err[2] = "Or may need to upgrade the software version";

          Handler.instance().popMessage(err, "Capability limitation", "warning");

          return;
      }

      // Replaces the marks and the controller's selected list. Unlike a mouse press, this path
      // does not call setHardwareConfigFor.
      m_paramPanel.selectParameters(params);

      /* refresh variables */
      m_control.initTemplate(templateElRoot);
      // Runs after initTemplate so the selected-variable list shows the variables the template has
      // just set in m_control.
      m_spVarPanel.syncSelectedVariables();
   }

   /**
    * Opens the layer or material editor for the row chosen in side-panel list 6, and applies the
    * result to m_flm when the editor is accepted.
    */
   protected void editLayer()
   {
       /* Get latest item from the selected list  */
       String flmRecord = m_sidePanel.getLatestRecord();

       int layerIndex = -1;
       boolean substrate=false, ambient=false;
       // The row type is found from the row text, which setFilmStack ends with ": Substrate" or ":
       // Ambient". Any other row is treated as a layer.
       if ( flmRecord.indexOf("Substrate")>=0 )
           substrate = true;
       else if ( flmRecord.indexOf("Ambient")>=0 )
           ambient = true;

       // Layer rows lie between the ambient row and the substrate row.
       if ( substrate== false && ambient==false )
       {
          /* Create dialog for the layer item  */
          layerIndex = m_sidePanel.getSpecifiedList(6).getSelectedIndex();
          /* Need to make transition between indices in the list and layer number that is listed from bottom to top */
          int layerN = m_flm.getNumLayers();
          // Converts the list row to a layer index, since layers are listed top-down. Example:
          // with 3 layers, row 1 is layer 2 and row 3 is layer 0.
          layerIndex = layerN-layerIndex;
          // The editor is modal, so setVisible below blocks until it closes.
          LayerCreator diag = new LayerCreator( UtilsLeo.getFrame(), true);
          diag.setLayer(m_flm.getLayer(layerIndex));
          diag.setVisible(true);

          // A dialog that is still displayable after closing is taken as accepted (OK). It is
          // disposed here only after its layer has been read.
          if ( diag.isDisplayable() )
          {
             // user pressed OK
             m_flm.changeLayer(layerIndex, diag.getLayer());
             // Called after each accepted change to the stack.
             m_flm.scaleWavelengthRange();

             diag.dispose();
          }
       }  // end if/else
       else
       {
            /* Create dialog for the Material item */
            MaterialCreator diag = null;
            // Same material for both Ambient and Substrate
            Material mat = null;
            // One MaterialCreator serves both the ambient and the substrate; only the source and
            // target of the material differ.
            if ( substrate==true )
               mat = m_flm.getSubstrate();
            else
               mat = m_flm.getAmbient();

            // Also modal, so the code below runs after the editor closes.
            diag = new MaterialCreator( UtilsLeo.getFrame(), true);
            diag.setMaterial( mat );

            diag.setVisible(true);

            // Same acceptance test as for layers.
            if ( diag.isDisplayable() )
            {
               // user pressed OK
                if ( substrate==true )
                   m_flm.setSubstrate( diag.getMaterial() );
                else
                   m_flm.setAmbient( diag.getMaterial() );

                m_flm.scaleWavelengthRange();

                diag.dispose();
            }
       } // end else

       // Runs whether or not the edit was accepted. It builds a new SimulationCntrl, so range
       // variables and selected parameters are replaced, and any remembered template is applied
       // again.
       setFilmStack( m_flm );
   }

   /**
    * Also used by the "close" action and by the window listener to hide the frame.
    */
   public void setVisible(boolean flag)
   {
        // Centers the frame when it is being shown, unless UtilsLeo.visibleWindowAlt(flag, this)
        // returns true.
        if ( !UtilsLeo.visibleWindowAlt(flag, this) && flag==true )
        {
            UtilsLeo.centerDialog(this);
        }

        super.setVisible(flag);
   }

   /**
    * Clears the user's selections after a filmstack change when no template is remembered. It only
    * updates the widgets; the new controller already starts without selected parameters.
    */
   protected void resetParameters()
   {
     /* reset variables */
     m_spVarPanel.syncSelectedVariables();

     /* reset parameter selection */
     LordanoListModel params = (LordanoListModel)m_paramPanel.paramList.getModel();
     // Every parameter row is unmarked.
     int size = params.size();
     for ( int i=0; i<size; i++ )
        params.updateLabelState(i, false);

     /* reset range selectors */
     m_specPanel.lbl_var1.setText("Variable_1");
     // The range labels go back to their constructor placeholders and all eight range and
     // fixed-value fields are emptied.
     m_specPanel.lbl_var2.setText("Variable_2");
     m_specPanel.tf_aoi.setText("");
     m_specPanel.tf_end.setText("");
     m_specPanel.tf_end2.setText("");
     m_specPanel.tf_start.setText("");
     m_specPanel.tf_start2.setText("");
     m_specPanel.tf_step.setText("");
     m_specPanel.tf_step2.setText("");
     m_specPanel.tf_wl.setText("");
   }

   /**
    *  Panel for selection of the spectral variable
    *
    */
   final class SpectralVariablePanel extends JPanel
   {
       /**
        * Rows use LabelListCellRenderer so that marked entries are drawn differently from unmarked
        * ones.
        */
       JList varList;  // list to be used for ellipsometry
       /**
        * Holds at most two names; row 0 belongs to variable 1 and row 1 to variable 2.
        */
       JList selVarList;
       JButton btn_Add;
       JButton btn_Remove;

       /**
        * Sensitivity parameter choice. Its first four items are varNames, and setFilmStack appends
        * the layer and ambient entries after them.
        */
       JComboBox cb_sens;
       /**
        * Ticked means sensitivity is off, and the three sensitivity controls are disabled.
        */
       JCheckBox cbox_sens;
       JComboBox cb_sensUnit;

       /**
        * Shows δ(name) for the current sensitivity parameter once a unit is chosen.
        */
       JLabel    lbl_selectedScaleName;
       JTextField tf_selectedScale;

       /**
        * Base variables at the top of the available list and of the sensitivity combo. Layer
        * entries follow them in the same order in both.
        */
       String[]  varNames = {"Wavelength", "Angle", "Ns", "Ks"};

       /**
        * Rebuilds the selected list and the marks from m_control's variables 1 and 2, so the
        * widgets match the controller after a template or reset.
        */
       final void syncSelectedVariables()
       {
          LordanoListModel selList = (LordanoListModel)selVarList.getModel();
          selList.removeAllElements();

          LordanoListModel varList1 = (LordanoListModel)varList.getModel();
          // All marks are cleared first so that only the controller's variables end up marked.
          int selIndices[] = varList1.getSelectedIndices();
          if ( selIndices!=null )
          {
             for ( int i=0; i<selIndices.length; i++ )
                 varList1.updateLabelState(selIndices[i], false);
          }

          // Variable 1 is added first, so list rows keep their slot order. showVariable with
          // createVar false ignores the index argument and reads the existing variable.
          Variable var1 = m_control.getVariable(1);
          if ( var1!=null)
          {
              String varName = var1.getName();

              selList.addElement(varName);
              int index = varList1.getRecordIndex(varName);
              varList1.updateLabelState(index, true);

              /* Add to secondary labels */
              m_specPanel.showVariable(1, 1, false);
          }

          // The second slot is filled only when the controller has a variable 2.
          Variable var2 = m_control.getVariable(2);
          if ( var2!=null )
          {
              String varName = var2.getName();

              selList.addElement(varName);
              int index = varList1.getRecordIndex(varName);
              varList1.updateLabelState(index, true);

              m_specPanel.showVariable(2, 1, false);
          }
       }

       /**
        * Used by the constructor to reach the listeners held by the dialog.
        */
       private SimulationDialog getOuter()
       {
           return SimulationDialog.this;
       }

       /**
        * Lays out four columns: available list, Add and Remove buttons, selected list, and
        * sensitivity controls.
        */
       SpectralVariablePanel()
       {
          super(true);

          /* Box for spectral variable selection */
          setBorder(Constants.getBorder(1, "Spectral Variable") );
          GridBagLayout g = new GridBagLayout();
          setLayout(g);

          GridBagConstraints c = new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0);

          LordanoListModel varModel=null;
          /* List of available variables */
          varModel = new LordanoListModel();
          varList = new JList(varModel);
          // Add ability to cchange the color of the label that was selected
          LabelListCellRenderer petRenderer = new LabelListCellRenderer();
          varList.setCellRenderer( petRenderer );
          // The mouse listener enables Add when this list is pressed.
          varList.addMouseListener(getOuter().m_listAction);
          JScrollPane scrollpane;
          scrollpane = Handler.instance().createScrolledComponent(150, 150, varList, "Available Variables");
          g.setConstraints(scrollpane, c);
          add(scrollpane);

          /* ADD and REMOVE buttones */
          JPanel buttonBox = new JPanel();
          GridBagLayout g_button = new GridBagLayout();
          buttonBox.setLayout(g_button);
          GridBagConstraints c_button = new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0);
          String[] tips = new String[2];
          tips[0] = "Add variable to selected list";
          tips[1] = "Up to two variables can be selected";
          // Add starts disabled until a press on the available list; its tips note that two
          // variables can be selected.
          btn_Add = Handler.instance().createButton("Add", "2right.gif", 100, 26, tips);
          btn_Add.setEnabled(false);
          btn_Add.setHorizontalTextPosition(SwingConstants.LEADING);
          btn_Add.setHorizontalAlignment(SwingConstants.CENTER);
          btn_Add.addActionListener(getOuter().m_buttonAction);
          btn_Add.setActionCommand("var_button_add");
          g_button.setConstraints(btn_Add, c_button);
          buttonBox.add(btn_Add);
          // Remove is placed in the row below Add, in the same column.
          c_button.gridy = 1;

          tips[0] = "Remove highlighted variable";
          tips[1] = "From Selected variables list";
          btn_Remove = Handler.instance().createButton("Remove", "2left.gif", 100, 26, tips);
          btn_Remove.setEnabled(false);
          btn_Remove.addActionListener(getOuter().m_buttonAction);
          btn_Remove.setActionCommand("var_button_remove");
          g_button.setConstraints(btn_Remove, c_button);
          buttonBox.add(btn_Remove);

          c.gridx = 1;
          g.setConstraints(buttonBox, c);
          add(buttonBox);

          /* List of selecetd parameters */
          selVarList = new JList( new LordanoListModel() );
          // The mouse listener enables Remove when this list is pressed.
          selVarList.addMouseListener(getOuter().m_listAction);
          scrollpane = Handler.instance().createScrolledComponent(150, 150, selVarList, "Selected Variable");
          c.gridx = 2;
          g.setConstraints(scrollpane, c);
          add(scrollpane);

          /*  Show sensitivity variable and the units */
          JPanel sensPanel = new JPanel();
          sensPanel.setBorder(Constants.getBorder(1, "Sensitivity To") );
          GridBagLayout g_sens = new GridBagLayout();
          sensPanel.setLayout(g_sens);
          GridBagConstraints c_sens = new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0);

          /* NOTE: addition of the items into combo is done in setFilmStack() */
          cb_sens = new JComboBox( new DefaultComboBoxModel(varNames) );
          // Width 120 with height 47 leaves room for the titled border above the combo.
          cb_sens.setPreferredSize( new Dimension(120, 47));
          cb_sens.setBorder(Constants.getTitledBorder("Parameter", Constants.lf_control_font));
          // Changing the sensitivity parameter fires "cb_sens_action", which rebuilds the unit
          // combo in handleAction.
          cb_sens.setActionCommand("cb_sens_action");
          cb_sens.addActionListener(getOuter().m_buttonAction);
          // Disabled until the "Disable" box is unticked.
          cb_sens.setEnabled(false);
          c_sens.anchor = GridBagConstraints.NORTH; c_sens.weighty = 1.0;
          g_sens.setConstraints(cb_sens, c_sens);
          sensPanel.add(cb_sens);
          c_sens.gridy = 1;

          // Starts empty and is filled from the chosen sensitivity Variable's units in
          // handleAction.
          cb_sensUnit = new JComboBox( new DefaultComboBoxModel() );
          cb_sensUnit.setBorder(Constants.getTitledBorder("Unit", Constants.lf_control_font));
          cb_sensUnit.setPreferredSize( new Dimension(120, 47));
          cb_sensUnit.setActionCommand("cb_sens_unit");
          cb_sensUnit.addActionListener(getOuter().m_buttonAction);
          cb_sensUnit.setEnabled(false);
          c_sens.anchor = GridBagConstraints.CENTER;
          g_sens.setConstraints(cb_sensUnit, c_sens);
          sensPanel.add(cb_sensUnit);
          c_sens.gridy = 2;

          JPanel scalePanel = new JPanel();
          g_sens.setConstraints(scalePanel, c_sens);
          sensPanel.add(scalePanel);
          // Label and field share one row in two equal cells.
          scalePanel.setLayout( new GridLayout(1, 2, 5, 5) );

          lbl_selectedScaleName = new JLabel("Parameter scale");
          scalePanel.add(lbl_selectedScaleName);

          tips[0] = "Scale of sensitivity variable";
          tips[1] = "Displayed in calculation results";
          // The scale field defaults to "1" and is read by the simulate action only while enabled.
          tf_selectedScale = Handler.instance().createTextField("1", 50, 25, tips);
          tf_selectedScale.setEnabled(false);
          scalePanel.add(tf_selectedScale);

          cbox_sens = new JCheckBox("Disable");
          // Starts ticked, so sensitivity starts off, matching the disabled controls above.
          cbox_sens.setSelected(true);
          cbox_sens.setActionCommand("cbh_disable");
          cbox_sens.addActionListener(getOuter().m_buttonAction);

          cbox_sens.setPreferredSize( new Dimension(120, 20));
          c_sens.gridy = 3;
          c_sens.anchor = GridBagConstraints.SOUTH;
          g_sens.setConstraints(cbox_sens, c_sens);
          sensPanel.add( cbox_sens );

          // The sensitivity box fills column 3 in both directions.
          c.gridx = 3;
          c.fill = GridBagConstraints.BOTH;
          c.weighty = 1.0;
          g.setConstraints(sensPanel, c);
          add(sensPanel);

       }

       /**
        * Handles the three sensitivity commands that ActionHandler forwards here.
        */
       final void handleAction(String actionID)
       {
          if ( actionID.equals("cbh_disable") )
          {
             // Unticking enables the controls. Ticking also removes the sensitivity variable from
             // m_control before disabling them.
             if ( !cbox_sens.isSelected() )
             {
                cb_sensUnit.setEnabled(true);  cb_sens.setEnabled(true);
                tf_selectedScale.setEnabled(true);
             }
             else
             {
                // Removed before the widgets are disabled, so a later simulation runs without a
                // sensitivity variable.
                m_control.removeSensVariable();
                cb_sensUnit.setEnabled(false);  cb_sens.setEnabled(false);
                tf_selectedScale.setEnabled(false);
             }
          }
          else if ( actionID.equals("cb_sens_unit"))
          {
             /* Change unit for the desired sensitivity to */
             Variable var = m_control.getSensVariable();

             if ( var!=null)
             {
                 int unit = cb_sensUnit.getSelectedIndex();

                 // For OptCnst variables, any unit index above 0 is stored as unit 3. Example:
                 // index 1 or 2 becomes 3, index 0 stays 0.
                 if ( var.getName().startsWith("OptCnst") && unit>0 )
                    unit=3;
                 var.setUnit(unit);

                 /* Change display name for sensitivity scale */
                 String paramName = (String)cb_sens.getSelectedItem();
                 // Only the text after the first colon is kept. Example: "Layer 1:d1" gives δ(d1);
                 // "Wavelength" has no colon and shows as δ(Wavelength).
                 if ( StringUtils.isNotBlank(paramName) && paramName.indexOf(':')!=-1 )
                    paramName = paramName.substring(paramName.indexOf(':')+1);
                 lbl_selectedScaleName.setText("\u03B4("+paramName+")");
             }
          }
          else if ( actionID.equals("cb_sens_action") )
          {
             // set new item variable
             int index = cb_sens.getSelectedIndex();
             // The combo index selects the sensitivity variable. The Variable returned is used
             // without a null check.
             Variable var = m_control.setSensVariable(index, -1);

             DefaultComboBoxModel model = (DefaultComboBoxModel)cb_sensUnit.getModel();
             model.removeAllElements();

             // The unit combo is refilled from the new variable. Adding the first unit selects it,
             // which can fire "cb_sens_unit" and update the unit and the label.
             String[] units = var.getUnits();
             for (int i=0; i<units.length; i++)
                model.addElement(units[i]);
          }
       }


   }


   /**
    * Spectral range data organizer.
    *
    */
   final class SpectralRangePanel extends JPanel
   {
       /**
        * Bordered "Range" box holding the two variable rows.
        */
       JPanel specVarPanel;  // for range of spectral variable

       /**
        * Index 0 means the step field holds a step size; index 1 means it holds a point count.
        */
       final String[] step_options = {"Step", "Points"};

       JLabel lbl_var1, lbl_var2;
       JLabel lbl_step, lbl_wl, lbl_aoi;

       /**
        * Each combo switches its row's step field between step and point count.
        */
       JComboBox cb_unit, cb_unit2;

       JTextField tf_wl, tf_aoi;
       JTextField tf_start, tf_end, tf_step;
       JTextField tf_start2, tf_end2, tf_step2;

       /**
        * varNum 1 and 2 switch a whole range row; 3 and 4 switch the wavelength and angle fields.
        * Other values do nothing.
        */
       private void setRangeEnabled( boolean set, int varNum )
       {
          if ( varNum==1 )
          {
             tf_start.setEnabled(set);
             tf_end.setEnabled(set);
             tf_step.setEnabled(set);
             cb_unit.setEnabled(set);
          }
          else if ( varNum==2 )
          {
             tf_start2.setEnabled(set);
             tf_end2.setEnabled(set);
             tf_step2.setEnabled(set);
             cb_unit2.setEnabled(set);
          }
          else if ( varNum==3 )
          {
             // The fixed wavelength field alone.
             tf_wl.setEnabled(set);
          }
          else if ( varNum==4 )
          {
              tf_aoi.setEnabled(set);
          }

       }

       /**
        *  Refreshes the fixed wavelength and angle fields
        */
       private void refreshFixedValues()
       {
             // The controller reports the fixed values as text. An empty string disables the field
             // and a non-empty one fills and enables it.
             String wl = m_control.getFixedVariable( "Wavelength" );
             tf_wl.setText(wl);
             // Compared with equals, so the controller must return a non-null string.
             if ( wl.equals("") )
                tf_wl.setEnabled(false);
             else
                tf_wl.setEnabled(true);

             String aoi = m_control.getFixedVariable( "Angle" );
             tf_aoi.setText(aoi);
             if ( aoi.equals("") )
                tf_aoi.setEnabled(false);
             else
                tf_aoi.setEnabled(true);

       }


       /**
        * Fills range row variableN from a Variable. With createVar true it first creates that
        * variable in m_control from available-list index varIndex; with false it reads the
        * existing one and varIndex is not used.
        */
       final void showVariable(int variableN, int varIndex, boolean createVar)
       {
           Variable var = null;
           // setVariable returns the Variable it placed in slot variableN.
           if ( createVar )
              var = m_control.setVariable(varIndex, variableN);
           else
              var = m_control.getVariable(variableN);

           //  if wavelength or angle, dispaly corresp. fields
           refreshFixedValues();

           // The row is enabled before it is filled.
           setRangeEnabled(true, variableN);

           if ( variableN==1 )
           {
               lbl_var1.setText(var.getName()+", "+var.getLabel());
               tf_start.setText( var.getMinSignValue() );
               tf_end.setText( var.getMaxSignValue() );
               tf_step.setText( String.valueOf(var.getNumPoints()) );
               // The listener is detached so that forcing the combo to Points does not fire
               // "units_var_1", which would rewrite the step field a second time.
               cb_unit.removeActionListener(getOuter().m_buttonAction);
               cb_unit.setSelectedIndex(1);
               cb_unit.addActionListener(getOuter().m_buttonAction);
           }
           else
           {
               lbl_var2.setText(var.getName()+", "+var.getLabel());
               tf_start2.setText( var.getMinSignValue() );
               tf_end2.setText( var.getMaxSignValue() );
               tf_step2.setText( String.valueOf(var.getNumPoints()) );
               cb_unit2.removeActionListener(getOuter().m_buttonAction);
               cb_unit2.setSelectedIndex(1);
               cb_unit2.addActionListener(getOuter().m_buttonAction);
           }
       }

       /**
        * Returns -1 for blank text, which is not validated further; every rejection marks the
        * field, shows a message and throws LordaNoException.
        */
       private double parseFieldValue(JTextField field)
       {
          // Text is stripped before parsing, and checks then depend on which field is passed in.
          // For range fields the value read back after range adjustment is returned.
          String value = StringUtils.strip(field.getText());
          String[] message = new String[2];
          double val=-1;
          Variable var = null;

          // Blank text skips every check and returns -1.
          if ( StringUtils.isNotBlank(value) )
          {
             try
             {
                val = UtilsLeo.stringToDouble(value);
             }
             catch (NumberFormatException ex)
             {
                // Marks the field, shows the message and throws. The focus listener is off while
                // the message is up so that losing focus to it does not re-enter this method.
                field.removeFocusListener(getOuter().m_focusAction);
                Handler.instance().setSpecialBorder(field, false);
                message[0] = "Value "+value+" is not a valid number";
                message[1] = "Please correct your input and try again";
                Handler.instance().popMessage(message, "Invalid input", "warning");
                field.addFocusListener(getOuter().m_focusAction);

                throw new LordaNoException("Input validation", "Incorrect input value", "");
             }


             // Start may equal end but not exceed it. Example: start 800 against end 400 is
             // rejected; 400 against 400 passes. The end value is read from its field text.
             if ( (field==tf_start || field==tf_start2) )
             {
                // check condition: start < end
                boolean cond = ( (field==tf_start && val>UtilsLeo.stringToDouble(StringUtils.strip(tf_end.getText()))) ||
                        (field==tf_start2 && val>UtilsLeo.stringToDouble(StringUtils.strip(tf_end2.getText()))));

                if ( cond )
                {
                   field.removeFocusListener(getOuter().m_focusAction);
                   message = new String[3];
                   message[0] = "Starting value can NOT exceed the end value";
                   message[1] = "The condition start_value>end_value should be satisfied";
                   message[2] = "Please correct the input and try again";

                   Handler.instance().popMessage(message, "Invalid input", "warning");
                   Handler.instance().setSpecialBorder(field, false);
                   field.addFocusListener(getOuter().m_focusAction);

                   throw new LordaNoException("Input validation", "Incorrect input value", "");
                }
             }  // end if

             // Fixed wavelength and angle must not be negative. A valid value is stored straight
             // into the controller's fixed parameter in the controller's unit for it.
             if ( field==tf_wl || field==tf_aoi )
             {
                   if ( val<0 )
                   {
                      /* NOT valid, pop dialof box  */
                      Handler.instance().setSpecialBorder(field, false);
                      field.removeFocusListener(getOuter().m_focusAction);
                      message = new String[2];
                      message[0] = "Input value can NOT be negative";
                      message[1] = "Please correct the data and try again";

                      Handler.instance().popMessage(message, "Invalid input", "warning");
                      field.addFocusListener(getOuter().m_focusAction);

                      throw new LordaNoException("Input validation", "Incorrect input value", "");
                   }
                   else
                   {
                       // Fixed values are written to m_control here; commitField has no branch for
                       // these two fields.
                       if ( field==tf_wl )
                       {
                           Wavelength wl = (Wavelength)m_control.getFixedVariableParameter("Wavelength");
                           int unit = m_control.getVariableUnit( "Wavelength" );
                           wl.setValue(unit, val);

                           // Checked only after setValue has already been called on wl.
                           if ( wl!=null )
                           {
                              // When rangeCheck fails, the field is rewritten with the parameter's
                              // display value in the same unit, after the check.
                              if ( !m_flm.rangeCheck( wl ) )
                                 field.setText( wl.getDisplayValue(unit) );
                           }
                       }
                       else if ( field==tf_aoi )
                       {
                           Angle aoi = (Angle)m_control.getFixedVariableParameter("Angle");
                           int unit = m_control.getVariableUnit( "Angle" );
                           aoi.setValue(unit, val);

                           if ( aoi!=null )
                           {
                              // The same rewrite, based on Angle.inRange.
                              if ( !Angle.inRange( aoi ) )
                              {
                                 String aoiOutput =  aoi.getDisplayValue(unit);
                                 field.setText( aoiOutput );
                              }
                           }
                       }

                   }
             }
             else if ( field==tf_start || field==tf_start2 || field==tf_end || field==tf_end2 )
             {
                // keep range limits within the allowed range of the variable
                if ( field==tf_start || field==tf_end )
                   var = m_control.getVariable(1);
                else
                   var = m_control.getVariable(2);


                // The range check depends on the variable in the field's row: row 1 fields use
                // variable 1 and row 2 fields use variable 2.
                if ( var.getName().equals("Wavelength") )
                {
                   // A temporary Wavelength in the variable's unit is checked against the
                   // filmstack.
                   Wavelength wl = new Wavelength(var.getUnit(), val);
                   if ( !m_flm.rangeCheck(wl) )
                   {
                       // When the check fails, the value is read back from the Wavelength and
                       // written to the field with the variable's significant digits, so
                       // commitField later reads the changed text.
                       val = wl.getValue(var.getUnit());
                       field.setText( UtilsLeo.trimDoubleToString(val, var.getSignDigit()) );
                   }
                }
                else if ( var.getName().equals("Angle") )
                {
                   // Same read-back using Angle.inRange.
                   Angle aoi = new Angle(var.getUnit(), val);
                   if ( !Angle.inRange(aoi) )
                   {
                       val = aoi.getValue(var.getUnit());
                       field.setText( UtilsLeo.trimDoubleToString(val, var.getSignDigit()) );
                   }
                }
                // optical constants may be negative only in units 0 and 2
                else if ( val<0 && ( !var.getName().startsWith("OptCnst") ||
                          (var.getUnit()!=2 && var.getUnit()!=0) ) )
                {
                   Handler.instance().setSpecialBorder(field, false);
                   field.removeFocusListener(getOuter().m_focusAction);
                   message = new String[2];
                   message[0] = "Input value can NOT be negative";
                   message[1] = "Please correct the data and try again";

                   Handler.instance().popMessage(message, "Invalid input", "warning");
                   field.addFocusListener(getOuter().m_focusAction);

                   throw new LordaNoException("Input validation", "Incorrect input value", "");
                }
             }
             // End may equal start but not fall below it, reading start from its field. The
             // message text is shared with the start check.
             if ( field==tf_end || field==tf_end2 )
             {
                // check condition to make end < start
                boolean cond = ( (field==tf_end && val<UtilsLeo.stringToDouble(StringUtils.strip(tf_start.getText()))) ||
                        (field==tf_end2 && val<UtilsLeo.stringToDouble(StringUtils.strip(tf_start2.getText()))) );

                if ( cond )
                {
                   field.removeFocusListener(getOuter().m_focusAction);
                   message = new String[3];
                   message[0] = "Starting value can NOT exceed the end value";
                   message[1] = "The condition start_value>end_value should be satisfied";
                   message[2] = "Please correct the input and try again";

                   Handler.instance().popMessage(message, "Invalid input", "warning");
                   Handler.instance().setSpecialBorder(field, false);
                   field.addFocusListener(getOuter().m_focusAction);

                   throw new LordaNoException("Input validation", "Incorrect input value", "");
                }
             }
             else if ( field==tf_step || field==tf_step2 )
             {
                  // check that step < end-start
                  boolean cond1=false;

                  // The step limit is checked only in Step mode (index 0): a step larger than end
                  // minus start is rejected. Example: start 400, end 800, step 500 fails, step 400
                  // passes. Point counts are not limited here.
                  cond1 = ( (cb_unit.getSelectedIndex()==0) && (field==tf_step)   &&
                            (val> (UtilsLeo.stringToDouble(StringUtils.strip(tf_end.getText())) -
                            UtilsLeo.stringToDouble(StringUtils.strip(tf_start.getText())) ) ));



                  boolean cond2=false;
                  // Same limit for row 2, using its own combo and fields.
                  cond2 = ( (cb_unit2.getSelectedIndex()==0) &&  (field==tf_step2) &&
                            (val> (UtilsLeo.stringToDouble(StringUtils.strip(tf_end2.getText())) -
                            UtilsLeo.stringToDouble(StringUtils.strip(tf_start2.getText())) ) ));

                  // The failing checks throw, so a returned value has passed every check for its
                  // field.
                  if ( cond1 || cond2 )
                  {
                     field.removeFocusListener(getOuter().m_focusAction);
                     message = new String[3];
                     message[0] = "Step can NOT exceed the range";
                     message[1] = "The condition step<(end_value-start_value) should be satisfied";
                     message[2] = "Please correct the input and try again";

                     Handler.instance().popMessage(message, "Invalid input", "warning");
                     Handler.instance().setSpecialBorder(field, false);
                     field.addFocusListener(getOuter().m_focusAction);

                     throw new LordaNoException("Input validation", "Incorrect input value", "");


                  }
             }
          }  // end if

          // -1 for blank text; otherwise the parsed value, or the adjusted value for range fields.
          return val;
       }

       /**
        * Sets several fields with input values
        */
       final void commitField( JTextField field )
       {
           // Validates the field and, for range fields, writes the row into its Variable. A
           // rejected value is logged and returns early, so the Variable keeps its previous
           // settings.
           double fieldVal;

           try
           {
               // Throws LordaNoException for invalid input, after the field has been marked and a
               // message shown.
               fieldVal = parseFieldValue(field);
           }
           catch (LordaNoException ex)
           {
               // The user has already been warned, so only a log entry is added.
               m_cat.error("Problem with the Input values");
               return;
           }

           // Marks the field as accepted.
           Handler.instance().setSpecialBorder(field, true);

           // Any field in row 1 re-sends both start and end from their texts, so committing start
           // also re-applies end.
           if ( (field==tf_start || field==tf_end || field==tf_step ))
           {
                // instantiate simulated array if range limits are defined
                Variable var = m_control.getVariable(1);
                // Both limits are parsed from the text in the variable's current unit, which also
                // picks up a value rewritten by the range check.
                var.setMinValue( UtilsLeo.stringToDouble(StringUtils.strip(tf_start.getText())),
                                 var.getUnit());
                var.setMaxValue( UtilsLeo.stringToDouble(StringUtils.strip(tf_end.getText())),
                                 var.getUnit());

                // The step field value is applied only when that field is the one being committed.
                if ( field==tf_step )
                {
                    // In Points mode the value is cast to int, which truncates. Example: 10.7
                    // becomes 10 points.
                    if ( cb_unit.getSelectedIndex() == 1 )
                       var.setNumPoints( (int)fieldVal );
                    else
                       var.setVarStep( fieldVal );
                }

                // In Step mode the field is refreshed from the variable's step, trimmed to its
                // significant digits, because that step may differ from what was typed.
                int stepUnit = cb_unit.getSelectedIndex();
                if ( stepUnit==0 )
                   tf_step.setText(UtilsLeo.trimDoubleToString(var.getVarStep(), var.getSignDigit()) );
           }
           else if ( field==tf_start2 || field==tf_end2 || field==tf_step2  )
           {
                // Row 2 follows the same steps using variable 2.
                Variable var = m_control.getVariable(2);
                var.setMinValue( UtilsLeo.stringToDouble(StringUtils.strip(tf_start2.getText())),
                                 var.getUnit());
                var.setMaxValue( UtilsLeo.stringToDouble(StringUtils.strip(tf_end2.getText())),
                                 var.getUnit());

                if ( field==tf_step2 )
                {
                    if ( cb_unit2.getSelectedIndex()==1 )
                       var.setNumPoints( (int)fieldVal );
                    else
                       var.setVarStep( fieldVal );
                }

                // Step display refresh for row 2, as for row 1.
                int stepUnit = cb_unit2.getSelectedIndex();
                if ( stepUnit==0 )
                   tf_step2.setText(UtilsLeo.trimDoubleToString(var.getVarStep(), var.getSignDigit()) );
           }

       }

       /**
        * Clears range/step fields
        */
       final void clearRange(int varN)
       {
          // Empties row varN, silently returns its combo to Points, disables the row and removes
          // the variable from m_control.
          if ( varN==1 )
          {
             tf_start.setText("");
             tf_end.setText("");
             tf_step.setText("");
             // The selection is changed only when needed, with the listener detached so that no
             // "units_var" event fires.
             if ( cb_unit.getSelectedIndex()!=1 )
             {
                 cb_unit.removeActionListener(getOuter().m_buttonAction);
                 cb_unit.setSelectedIndex(1);
                 cb_unit.addActionListener(getOuter().m_buttonAction);
             }
          }
          else
          {
             tf_start2.setText("");
             tf_end2.setText("");
             tf_step2.setText("");
             if ( cb_unit2.getSelectedIndex()!=1 )
             {
                 cb_unit2.removeActionListener(getOuter().m_buttonAction);
                 cb_unit2.setSelectedIndex(1);
                 cb_unit2.addActionListener(getOuter().m_buttonAction);
             }
          }
          /* Disable specified rnage fields */
          setRangeEnabled(false, varN);
          // Removing the variable can change which fixed values the controller reports, so those
          // fields are refreshed afterwards.
          m_control.removeVariable(varN);

          // A fixed field that becomes non-empty is filled and enabled again.
          refreshFixedValues();
       }


       private SimulationDialog getOuter()
       {
           return SimulationDialog.this;
       }

      /**
       * Grid: row 0 has the headers, rows 1 and 2 hold variables 1 and 2; columns are label,
       * start, end, step and step combo, with a "Fixed Value" box to the right.
       */
      SpectralRangePanel()
      {
         super(true);
         setBorder(Constants.getBorder(1, "Spectral Variable") );
         /* Distribute panels horizontally */
         GridBagLayout g = new GridBagLayout();
         setLayout(g);

         GridBagConstraints c = new GridBagConstraints(0,0, 1,1, 1,1, GridBagConstraints.WEST,
                                                        GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0);
         /* Panel for specified variables and its ranges etc */
         specVarPanel = new JPanel();
         specVarPanel.setBorder(Constants.getBorder( 1, "Range" ) );
         /* Distribute for every selected variable */
         GridBagLayout g_spec_range = new GridBagLayout();
         GridBagConstraints c_spec_range = new GridBagConstraints(0,0, 1,1, 0,1, GridBagConstraints.NORTH,
                                           GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0);
         specVarPanel.setLayout(g_spec_range);

         // one set for each variable  with range value ( start, end, step)
         lbl_var1 = new JLabel("Variable_1");
         // The variable 1 label sits in column 0 of row 1, under the header row.
         c_spec_range.gridx = 0; c_spec_range.gridy = 1;
         g_spec_range.setConstraints(lbl_var1,c_spec_range);
         specVarPanel.add(lbl_var1);

         /* headers */
         c_spec_range.gridx = 1; c_spec_range.gridy = 0; c_spec_range.anchor = GridBagConstraints.CENTER;
         JLabel lbl_inst = new JLabel("Start value");
         g_spec_range.setConstraints(lbl_inst, c_spec_range);
         specVarPanel.add(lbl_inst);

         c_spec_range.gridx = 2;
         lbl_inst = new JLabel("End value");
         g_spec_range.setConstraints(lbl_inst, c_spec_range);
         specVarPanel.add(lbl_inst);

         c_spec_range.gridx = 3;
         lbl_step = new JLabel("Step/Pts");

         g_spec_range.setConstraints(lbl_step, c_spec_range);
         specVarPanel.add(lbl_step);

         /* textfilds */
         c_spec_range.anchor = GridBagConstraints.NORTH;
         String[] tips = new String[1];
         tips[0] = "Minimum value of the spectral range";
         tf_start  = Handler.instance().createTextField("", 80, 20, tips);
         tf_start.addFocusListener( getOuter().m_focusAction);
         tf_start.setActionCommand("start_1");
         tf_start.addActionListener( getOuter().m_buttonAction);
         c_spec_range.gridx = 1; c_spec_range.gridy = 1; c_spec_range.insets = new Insets(0,5,5,5);
         g_spec_range.setConstraints(tf_start, c_spec_range);
         specVarPanel.add(tf_start);

         tips[0] = "Maximum value of the spectral range";
         tf_end  = Handler.instance().createTextField("", 80, 20, tips);
         tf_end.addFocusListener( getOuter().m_focusAction);
         tf_end.setActionCommand("end_1");
         tf_end.addActionListener( getOuter().m_buttonAction);
         c_spec_range.gridx = 2; c_spec_range.gridy = 1; c_spec_range.insets = new Insets(0,5,5,5);
         g_spec_range.setConstraints(tf_end, c_spec_range);
         specVarPanel.add(tf_end);

         String[] stepTips = new String[2];
         stepTips[0] = "Variable step or number of spectral points";
         stepTips[1] = "Depending on selected options";
         tf_step  = Handler.instance().createTextField("", 50, 20, stepTips);
         tf_step.addFocusListener( getOuter().m_focusAction);
         tf_step.setActionCommand("step_1");
         tf_step.addActionListener( getOuter().m_buttonAction);
         c_spec_range.gridx = 3; c_spec_range.gridy = 1; c_spec_range.insets = new Insets(0,5,5,5);
         g_spec_range.setConstraints(tf_step, c_spec_range);
         specVarPanel.add(tf_step);

         // Starts on "Step" (index 0) until showVariable or clearRange selects Points.
         cb_unit = new JComboBox(step_options);
         cb_unit.addActionListener( getOuter().m_buttonAction);
         cb_unit.setActionCommand("units_var_1");
         c_spec_range.gridx = 4; c_spec_range.gridy = 1; c_spec_range.insets = new Insets(0,5,5,5);
         g_spec_range.setConstraints(cb_unit, c_spec_range);
         specVarPanel.add(cb_unit);

         /* second variable ( may not be need it ) */
         c_spec_range.anchor = GridBagConstraints.SOUTH;
         // The second row reuses the same columns in grid row 2.
         lbl_var2 = new JLabel("Variable_2");
         c_spec_range.gridx = 0; c_spec_range.gridy = 2;
         g_spec_range.setConstraints(lbl_var2,c_spec_range);
         specVarPanel.add(lbl_var2);

         stepTips[0] = "Minimum value of the spectral range";
         tf_start2  = Handler.instance().createTextField("", 80, 20, stepTips);
         tf_start2.addFocusListener( getOuter().m_focusAction);
         tf_start2.setActionCommand("start_2");
         tf_start2.addActionListener( getOuter().m_buttonAction);
         c_spec_range.gridx = 1; c_spec_range.gridy = 2; c_spec_range.insets = new Insets(5,5,5,5);
         g_spec_range.setConstraints(tf_start2, c_spec_range);
         specVarPanel.add(tf_start2);

         stepTips[0] = "Maximum value of the spectral range";
         tf_end2  = Handler.instance().createTextField("", 80, 20, stepTips);
         tf_end2.addFocusListener( getOuter().m_focusAction);
         tf_end2.setActionCommand("end_2");
         tf_end2.addActionListener( getOuter().m_buttonAction);
         c_spec_range.gridx = 2; c_spec_range.gridy = 2; c_spec_range.insets = new Insets(5,5,5,5);
         g_spec_range.setConstraints(tf_end2, c_spec_range);
         specVarPanel.add(tf_end2);

         String[] stepTips2 = new String[2];
         stepTips2[0] = "Variable step or number of spectral points";
         stepTips2[1] = "Depending on selected options";
         tf_step2 = Handler.instance().createTextField("", 50, 20, stepTips2);
         tf_step2.addFocusListener( getOuter().m_focusAction);
         tf_step2.setActionCommand("step_2");
         tf_step2.addActionListener( getOuter().m_buttonAction);
         c_spec_range.gridx = 3; c_spec_range.gridy = 2; c_spec_range.insets = new Insets(5,5,5,5);
         g_spec_range.setConstraints(tf_step2, c_spec_range);
         specVarPanel.add(tf_step2);

         cb_unit2 = new JComboBox(step_options);
         cb_unit2.addActionListener( getOuter().m_buttonAction);
         cb_unit2.setActionCommand("units_var_2");
         c_spec_range.gridx = 4; c_spec_range.gridy = 2; c_spec_range.insets = new Insets(5,5,5,5);
         g_spec_range.setConstraints(cb_unit2, c_spec_range);
         specVarPanel.add(cb_unit2);

         g.setConstraints(specVarPanel,c);
         add(specVarPanel);

         /* Panel for fixed parameters (wavelength, AOI) */
         JPanel fixedVarPanel = new JPanel();
         GridBagLayout g_fixVar = new GridBagLayout();
         GridBagConstraints c_fixVar = new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0);
         fixedVarPanel.setLayout(g_fixVar);
         fixedVarPanel.setBorder(Constants.getBorder( 1, "Fixed Value" ) );

         lbl_wl  = new JLabel("Wavelength, nm");
         g_fixVar.setConstraints(lbl_wl,c_fixVar);
         fixedVarPanel.add(lbl_wl);

         stepTips2[0] = "Fixed value of the Wavelength";
         tf_wl  = Handler.instance().createTextField("", 100, 20, stepTips2);
         tf_wl.addFocusListener( getOuter().m_focusAction);
         tf_wl.setActionCommand("fixed_wavelength");
         tf_wl.addActionListener( getOuter().m_buttonAction);
         c_fixVar.gridy = 1; c_fixVar.insets = new Insets(0,5,5,5);
         g_fixVar.setConstraints(tf_wl, c_fixVar);
         fixedVarPanel.add(tf_wl);

         lbl_aoi  = new JLabel("Angle, deg");
         c_fixVar.gridy = 2; c_fixVar.insets = new Insets(5,5,5,5);
         g_fixVar.setConstraints(lbl_aoi,c_fixVar);
         fixedVarPanel.add(lbl_aoi);

         stepTips2[0] = "Fixed value of Angle-of-incidence";
         tf_aoi  = Handler.instance().createTextField("", 100, 20, stepTips2);
         tf_aoi.addFocusListener( getOuter().m_focusAction);
         tf_aoi.setActionCommand("fixed_angle");
         tf_aoi.addActionListener( getOuter().m_buttonAction);
         c_fixVar.gridy = 3; c_fixVar.insets = new Insets(0,5,5,5);
         g_fixVar.setConstraints(tf_aoi, c_fixVar);
         fixedVarPanel.add(tf_aoi);

         c.gridx = 1;
         c.anchor = GridBagConstraints.EAST;
         g.setConstraints(fixedVarPanel, c);
         add(fixedVarPanel);

         // Both rows start disabled until showVariable fills one.
         setRangeEnabled(false, 1);
         setRangeEnabled(false,2);

      }

   }

   /**
    * Simulated-parameter list on the left and measurement tabs on the right. The hardware tab is
    * added and removed here as system parameters are selected.
    */
   final class ParameterPanel extends JPanel
   {
       /**
        * Rows are marked and unmarked by MouseHandler presses and by selectParameters.
        */
       JList paramList;

      private SimulationDialog getOuter()
      {
          return SimulationDialog.this;
      }

      /**
       * On add, the hardware tab is created on first need and then updated for the parameter. On
       * removal, if no system parameter is left selected, the tab is dropped and the controller's
       * system config is cleared.
       */
      final void setHardwareConfigFor(boolean addParam, String name)
      {
          if ( addParam==true )
          {
             // Created only once and kept while any system parameter stays selected.
             if ( m_hdwConfigPanel==null )
             {
                 m_hdwConfigPanel = new HardwareConfigPanel();
                 tp_mesConditions.add("Hardware configuration", m_hdwConfigPanel);
             }

             m_hdwConfigPanel.updateSystemTypes(name, true);
          }
          else
          {
              if ( m_hdwConfigPanel!=null )
              {
                  // Checks the controller's remaining selection against the full set of system
                  // parameters.
                  boolean sysPresent = ElliDerivConstants.hasParameters(m_control.getSelectedParameters(),
                                                                ElliDerivConstants.ELLIPSOMETRY_SYSTEM_PARAMETERS);

                  if ( !sysPresent )
                  {
                      int index = tp_mesConditions.indexOfTab("Hardware configuration");
                      // indexOfTab finds the hardware tab by its title.
                      tp_mesConditions.remove(index);
                      m_hdwConfigPanel = null;

                      // Cleared so that later simulations run without the removed configuration.
                      m_control.setMesSystemConfig(null);

                      return;
                  }

                  m_hdwConfigPanel.updateSystemTypes(name, false);

              }  // end if
          } // end else
      }

      /**
       * Selects desired parameters by highlighting corresponding raw in the list
       *
       * @param params set of parameters names that should be selected
       */
      final void selectParameters(String[] params)
      {
         // Marks exactly the given names and makes the controller's selected list hold exactly
         // those names, in that order.
         LordanoListModel paramListModel = (LordanoListModel)paramList.getModel();

         /* uncheck previously selected parameters */
         int[] indices = paramListModel.getSelectedIndices();
         if ( indices!=null )
         {
            for (int i=0; i<indices.length; i++ )
               paramListModel.updateLabelState( indices[i], false );
         }

         /* reset selected parameters list */
         List selParamsList = m_control.getSelectedParameters();
         // The controller's own list is changed in place; it is the same list that MouseHandler
         // adds to and removes from.
         selParamsList.clear();

         for ( int i=0; i<params.length; i++ )
         {
            selParamsList.add(params[i]);
            // The row is looked up by name to set its mark.
            int listIndex = paramListModel.getRecordIndex( params[i] );
            paramListModel.updateLabelState( listIndex, true );
         }
      }

      /**
       * Also creates tp_mesConditions, mesCondPanel and resMap, which the dialog relies on after
       * construction.
       */
      ParameterPanel()
      {
         super(true);
         /* Box for list of simulation parameters */
         setBorder(Constants.getBorder(1, "Simulation Conditions") );
         /* Distribute panels horizontally */
         GridBagLayout g = new GridBagLayout();
         setLayout(g);

         GridBagConstraints c = new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0);
         c.fill = GridBagConstraints.VERTICAL;  c.weightx=1.0;
         LordanoListModel listModel = new LordanoListModel();
         paramList = new JList(listModel);
         // Add ability to change the color of the label that was selected
         LabelListCellRenderer petRenderer = new LabelListCellRenderer();
         paramList.setCellRenderer( petRenderer );

         // The rows come from the parameters that ConfigurationManager reports as available.
         String[] names = ConfigurationManager.instance().getAvailableParameters();

         listModel.addLabelArray(names);

         paramList.addMouseListener( getOuter().m_listAction );

         JScrollPane scrollpane = Handler.instance().createScrolledComponent(150, 150, paramList,
                  "Simulated Parameters");
         paramList.setToolTipText("Click on parameter to select/deselect");
         g.setConstraints(scrollpane, c);
         add(scrollpane);

         /* Tabs for measurement conditions and color simulation */
         tp_mesConditions = new JTabbedPane();
         // resMap is created here and shared with the measurement panel. It exists before the
         // first setFilmStack, which hands it to the controller.
         mesCondPanel = new ResolutionMesPanel(resMap = new HashMap(3), m_buttonAction);
         tp_mesConditions.add("Measurement Conditions", mesCondPanel);

         // If the color panel cannot be built, the failure is logged and a warning shown, and the
         // tab is left out.
         try
         {
            /* create panel with color-related settings */
            m_colorPanel = new ColorSettingsPanel();
            tp_mesConditions.add("Color Simulation", m_colorPanel);
         }
         catch (Exception ex)
         {
            m_cat.error("Problem creating color panel", ex);
            String[] mes = new String[3];
            mes[0] = "Problem creating Color simulation panel";
            mes[1] = "Please check that file 'ColorConstants' is present";
            mes[2] = "In yoru TFCompanion installation";

            Handler.instance().popMessage(mes, "Color load problem", "warning");
         }

         c.gridx = 1;
         c.anchor = GridBagConstraints.EAST;
         g.setConstraints(tp_mesConditions, c);
         add(tp_mesConditions);

         }

   }  // end inner class

   /**
    * One-line script field that builds a temporary filmstack when Enter is pressed.
    */
   final class FilmstackPanel extends JPanel
   {
       /**
        * Enter fires "formula", which calls applyScript.
        */
       JTextField tf_flm;

       /**
        * Builds stacks from script text and, after setFilmStack, shows the current stack as script
        * text.
        */
       FilmstackScriptParser parser;


       FilmstackPanel()
       {
          super();
          setBorder(Constants.getBorder(1, "Filmstack Quick Creator"));

          GridBagLayout g = new GridBagLayout();
          setLayout(g);

          GridBagConstraints c = new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0);

          JLabel lbl_flm = new JLabel("Filmstack script (e.g. 100Si3N4/Si or 10oxide/Si)");
          g.setConstraints(lbl_flm, c);
          add(lbl_flm);

          c.gridy = 1;
          c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
          c.insets = new Insets(0,5,5,5);
          String[] tips = new String[3];
          tips[0] = "Shorthand filmstack script that allows to create temporary filmstack on a fly";
          tips[1] = "Thicknesses in Angstroms, materials names should match names in material database";
          tips[2] = "Click ENTER sfter input to activate parsing of the filmstack script";
          tf_flm = Handler.instance().createTextField("", 300, 25, tips);
          tf_flm.setActionCommand("formula");
          tf_flm.addActionListener( getOuter().m_buttonAction );
          g.setConstraints(tf_flm, c);
          add(tf_flm);

          // One parser for the life of the panel; setFilmStack gives it each new stack.
          parser = new FilmstackScriptParser();
       }

       /**
        * Applies filmstack creator script, parses it to build a temporary (system) filmstack
        */
       final void applyScript()
       {
           // Stays null on blank text or a parse failure, and both cases end in the error message
           // below.
           FilmStack flm=null;

           String flmScript = tf_flm.getText();

           boolean proceed=true;
           // Blank text marks the field invalid and skips parsing.
           if ( StringUtils.isBlank(flmScript) )
           {
               Handler.instance().setSpecialBorder(tf_flm, false);
               proceed = false;
           }
           else
               Handler.instance().setSpecialBorder(tf_flm, true);

           if ( proceed )
           {
              /* Parse filmstack  script */
              try
              {
                  // Any exception is swallowed; the null filmstack then leads to the error
                  // message.
                  flm =  parser.createFilmstack(tf_flm.getText() );
              }
              catch (Exception ex)
              {
                  // parsing failure is reported below
              }
           }

           // A parsed stack replaces the dialog's filmstack in the same way as loading one from
           // the database.
           if ( flm!=null )
           {
              /* update system filmstack */
              setFilmStack(flm);
              // Without a remembered template the selections are reset; with one, setFilmStack has
              // already applied it.
              if ( m_latestTemplate==null )
                  resetParameters();
           }
           else  // if not possible to parse
           {
               String[] msg = new String[3];
               msg[0] = "There was a problem parsing filmstack script";
               msg[1] = "Operation is aborted";
               msg[2] = "Please correct the script and trye again";

               Handler.instance().popMessage(msg, "Problem parsing", "error");
           }
       }

       private SimulationDialog getOuter()
       {
           return SimulationDialog.this;
       }

   }

   // Panel for measurement system configuration: polarizer, analyzer and compensator
   final class HardwareConfigPanel extends JPanel
   {
       /**
        * Polarizer and analyzer azimuths, in degrees going by their labels; each defaults to "45".
        */
       JTextField tf_pol, tf_anal;

       /* Compensator configuration */
       JPanel p_comp;
       JTextField tf_retardation, tf_wavelength;
       JButton btn_load;
       JButton btn_reset;

       JComboBox cb_type;
       JComboBox cb_sysType;

       /**
        * Loaded calibration data. While it is non-null, the RCE configuration uses it instead of
        * the retardation and wavelength fields.
        */
       Retarder retarder = null;

       /**
        * Asks for a text calibration file. A new Retarder replaces the previous one before
        * loading, so a failed load leaves no calibration at all.
        */
       final void loadRetardationData()
       {
           File file;
           if ( (file=Handler.instance().getFile(null, "Compensator calibration file", "txt"))!=null )
           {
              // Created before the load so that loadRetardation can fill it.
              retarder = new Retarder();

              // On success the load button shows a check icon and Reset is enabled.
              if ( retarder.loadRetardation(file) )
              {
                  btn_load.setIcon( Handler.instance().getImage("check.gif") );

                  String[] mes = new String[1];
                  mes[0] = "Calibration data is loaded successfully";

                  Handler.instance().popFadeWindow(mes);
                  btn_reset.setEnabled(true);
              }
              else
              {
                 // Cleared on failure, including data loaded earlier.
                 retarder = null;

                 String[] mes = new String[2];
                 mes[0] = "There was a problem loading data";
                 mes[1] = "Please check log file for details";

                 Handler.instance().popMessage(mes, "Data  NOT loaded", "warning");
              }
           }
       }

       /**
        * Drops the loaded calibration and restores the load icon; it does nothing when none is
        * loaded.
        */
       final void resetRetardationData()
       {
          if ( retarder!=null )
          {
             retarder = null;
             String[] mes = new String[4];
             mes[0] = "Retarder data is reset";
             mes[1] = "You can load the new calibration data";
             mes[2] = "Or input retardation at specified wavelength";
             mes[3] = "To generate data automatically";

             Handler.instance().popFadeWindow(mes);

             btn_load.setIcon( Handler.instance().getImage("ArrowOn.gif") );
             btn_reset.setEnabled(false);
          }
       }

       /**
        * The azimuth fields stay enabled; only the compensator controls are switched.
        */
       private void setCompensatorEnabled(boolean enable)
       {
          tf_retardation.setEnabled(enable);
          tf_wavelength.setEnabled(enable);
          btn_load.setEnabled(enable);
          cb_type.setEnabled(enable);
       }

       /**
        * 0 checks the polarizer, 1 the analyzer, and 2 the retardation and its wavelength. Returns
        * true only if valid; on failure a generic warning appears and the hardware tab is brought
        * forward.
        */
       private boolean validateField(int field)
       {
          boolean check = false;

          // Any other field index leaves check false and ends in the generic warning.
          switch (field)
          {
              case 0:
              {
                 String pol = tf_pol.getText().trim();

                 // Any parsable number is accepted for an azimuth, including negative ones.
                 if ( !StringUtils.isBlank(pol) && UtilsLeo.isDoubleString(pol)  )
                 {
                    check = true;
                    Handler.instance().setSpecialBorder(tf_pol, true);
                 }
                 else
                    Handler.instance().setSpecialBorder(tf_pol, false);

                 break;
              }
              case 1:
              {
                 String anal = tf_anal.getText().trim();

                 if ( !StringUtils.isBlank(anal) && UtilsLeo.isDoubleString(anal)  )
                 {
                    check = true;
                    Handler.instance().setSpecialBorder(tf_anal, true);
                 }
                 else
                    Handler.instance().setSpecialBorder(tf_anal, false);

                 break;
              }
              case 2:
              {
                 // Retardation must be positive before the wavelength is examined.
                 try
                 {
                    String retText = tf_retardation.getText().trim();
                    double retValue=0;
                    double wlValue=0;

                    /* Check retardation field */
                    if ( !StringUtils.isBlank(retText) && UtilsLeo.isDoubleString(retText) )
                    {
                       retValue = UtilsLeo.stringToDouble(retText);
                       // Zero or a negative retardation is marked invalid.
                       if ( retValue>0 )
                       {
                          check = true;
                          Handler.instance().setSpecialBorder(tf_retardation, true);
                       }
                       else
                          Handler.instance().setSpecialBorder(tf_retardation, false);
                    }
                    else
                       Handler.instance().setSpecialBorder(tf_retardation, false);

                    // The wavelength is checked only after the retardation passed.
                    if ( check )
                    {
                       String wavText = tf_wavelength.getText().trim();

                       /* Check wavelength field */
                       if ( !StringUtils.isBlank(wavText) && UtilsLeo.isDoubleString(wavText) )
                       {
                          wlValue = UtilsLeo.stringToDouble( wavText );

                          /* Check that Wavelength is within range */
                          int type = cb_type.getSelectedIndex();
                          // The bounds are inclusive: a wavelength equal to either RANGES_NM value
                          // for the selected material passes.
                          if ( !(wlValue< Retarder.RANGES_NM[type][0]) &&
                               !(wlValue> Retarder.RANGES_NM[type][1]) )
                          {
                             check = true;
                             Handler.instance().setSpecialBorder(tf_wavelength, true);
                          }
                          else
                          {
                             // An out-of-range wavelength shows this message with the allowed
                             // range, followed by the generic warning below.
                             String[] mes = new String[4];
                             mes[0] = "Wavelength is outside the defined range";
                             mes[1] = "Compensator material you have selected is applicable";
                             mes[2] = "In the following range, nm:[ "+String.valueOf(Retarder.RANGES_NM[type][0])+
                                                               " , "+String.valueOf(Retarder.RANGES_NM[type][1])+" ]";

                             mes[3] = "Please correct the wavelength or load calibration file with retardation data";

                             Handler.instance().popMessage(mes, "Wavelength problem", "warning");

                             Handler.instance().setSpecialBorder(tf_wavelength, false);
                             check = false;

                             Handler.instance().setSpecialBorder(tf_wavelength, false);
                          }
                       }
                       else
                       {
                          check = false;

                          Handler.instance().setSpecialBorder(tf_wavelength, false);
                       }

                    } // end if

                 } // end try
                 catch (NumberFormatException ex)
                 {
                    // Logged only; check keeps whatever value it had before the exception.
                    m_cat.error("Problem parsing the input data", ex);
                 }

                 break;
              }

          } // end switch

          // A single warning covers every field failure.
          if ( !check )
          {
              String[] msg = new String[2];
              msg[0] = "System configuration data is invalid";
              msg[1] = "Please correct the input and try again";
              Handler.instance().popMessage(msg, "Input data invalid", "warning");

              /* show tab with the fields  */
              int tabN = tp_mesConditions.indexOfTab("Hardware configuration");
              // Brings the hardware tab forward so the marked fields are visible.
              tp_mesConditions.setSelectedIndex(tabN);
          }

          return check;
       }

       /**
        * Validates input, creates system configuration with selected system type and
        * assigns it to the simulation engine.
        */
       final boolean validateAndApplyConfig()
       {
           // Sorts the selected parameters into the RAE group (alpha, beta) and the RCE group (a2,
           // a4, b2, b4, with their _T forms), builds the matching ElliSystemConfig and gives it
           // to m_control. Returns false when the groups are mixed or a field fails validation.
           boolean proceed=true;

           // choose proper confguration
           ElliSystemConfig config=null;

           // The controller's selection decides which system config is built.
           Vector vSelPar = m_control.getSelectedParameters();
           boolean raeParam=false;
           boolean rceParam=false;

           // Any alpha or beta label, or their _T forms, counts as a rotating analyzer or
           // polarizer parameter.
           if ( vSelPar.contains(ElliDerivConstants.ALPHA_LBL) || vSelPar.contains(ElliDerivConstants.ALPHA_T_LBL) ||
                vSelPar.contains(ElliDerivConstants.BETA_LBL)  || vSelPar.contains(ElliDerivConstants.BETA_T_LBL)
                  )
            raeParam=true;

           // Any a2, a4, b2 or b4 label, or their _T forms, counts as a rotating compensator
           // parameter.
           if ( vSelPar.contains(ElliDerivConstants.A2_LBL) || vSelPar.contains(ElliDerivConstants.A2_T_LBL) ||
                vSelPar.contains(ElliDerivConstants.A4_LBL) || vSelPar.contains(ElliDerivConstants.A4_T_LBL) ||
                vSelPar.contains(ElliDerivConstants.B2_LBL) || vSelPar.contains(ElliDerivConstants.B2_T_LBL) ||
                vSelPar.contains(ElliDerivConstants.B4_LBL) || vSelPar.contains(ElliDerivConstants.B4_T_LBL)
              )
            rceParam=true;


           // Both groups at once are refused with a warning, and no config is applied.
           if ( raeParam==true && rceParam==true )
           {
                 proceed=false;

                 String[] msg = new String[3];
                 msg[0] = "Only one set of system specific parameters can be simulated at one time: ";
                 msg[1] = "Either RAE/PRE parameters (alpha,beta, etc) or RCE parameters(a2,b2, etc.)";
                 msg[2] = "Please limit your selection and try again";

                 Handler.instance().popMessage(msg, "Parameter selection", "warning");
           }
           else
           {
              if ( rceParam==true )
              {
                  // Loaded calibration takes precedence; the retardation fields are checked and
                  // used only when none is loaded.
                  Retarder sysRetarder = retarder;
                  // Without calibration, a Retarder is built from material type, retardation and
                  // wavelength, the wavelength divided by 1000 first. Example: 633 becomes 0.633.
                  if ( sysRetarder==null )
                  {
                    /* Check fields */
                    if ( (proceed=validateField(2))==true )
                    {
                      /* take fields data to create retarder */
                      sysRetarder = new Retarder(cb_type.getSelectedIndex(),
                                              UtilsLeo.stringToDouble(tf_retardation.getText().trim()),
                                              UtilsLeo.stringToDouble(tf_wavelength.getText().trim())/1000.);
                    }
                  }

                  // Validation runs in order: retarder, then analyzer, then polarizer, and stops
                  // at the first failure, so only one warning appears.
                  if ( proceed==true &&
                       ((proceed=validateField(1))==true) &&
                       ((proceed=validateField(0))==true) )
                  {
                     // The RCE config uses both azimuths and the retarder.
                     config = new ElliSystemConfig( ElliSystemConfig.RCE );
                     config.setAnalyzer(  UtilsLeo.stringToDouble(tf_anal.getText().trim()) );
                     config.setPolarizer( UtilsLeo.stringToDouble(tf_pol.getText().trim()) );
                     config.setRetarder( sysRetarder );
                  }


           }  // end if
           else
           {
              /* ZERO retarder */
              if ( cb_sysType.getSelectedIndex()==0 )
              {
                  // Without compensator parameters, system type index 0 builds an RAE config from
                  // the polarizer alone, and any other index an RPE config from the analyzer
                  // alone.
                  if ( (proceed=validateField(0))==true )
                  {
                     config = new ElliSystemConfig( ElliSystemConfig.RAE );
                     config.setPolarizer( UtilsLeo.stringToDouble(tf_pol.getText().trim()) );
                  }
              }
              else
              {
                  // Only the analyzer field is checked for RPE.
                  if ( (proceed=validateField(1))==true )
                  {
                     config = new ElliSystemConfig( ElliSystemConfig.RPE );
                     config.setAnalyzer( UtilsLeo.stringToDouble(tf_anal.getText().trim()) );
                  }
              }
           }

           // When validation failed, config is null and the controller keeps its previous
           // configuration.
           if ( config!=null )
           {
              m_control.setMesSystemConfig(config);
           }

           }

           return proceed;
       }

       /**
        * Opens/closes zero-comp field depending on user choice of param/system type
        */
       final void updateSystemTypes(String param, boolean selectParam)
       {
           /* DIM/ENABLE element depending on actions of the user */
           /* ADD case: new parameter is added */
           if ( selectParam==true )
           {
                 /* Dimm compensator fields for rotating analyzer/polarizer parameters */

                 if ( ElliDerivConstants.parameterOfType(param, ElliDerivConstants.RAE) )
                 {
                     // An RAE parameter disables the compensator controls.
                     setCompensatorEnabled(false);

                     /* remove zero plate from ratating analyzer/polarizer config combobox */
                     if ( cb_sysType.getModel().getSize()==ElliSystemConfig.SYSTEMS.length )
                     {
                         // The current model is recognized by its size. Changing to RA_SYSTEMS
                         // lets the user choose among the rotating analyzer and polarizer types.
                         cb_sysType.setModel( new DefaultComboBoxModel(ElliSystemConfig.RA_SYSTEMS) );
                         cb_sysType.setEnabled(true);
                     }
                 }
                 else  // else rce param added
                 {
                     // An RCE parameter enables the compensator controls.
                     setCompensatorEnabled(true);

                     /* restore full list of system types */
                     if ( cb_sysType.getModel().getSize()==ElliSystemConfig.RA_SYSTEMS.length )
                     {
                         // The full type list comes back with index 2 forced and the combo locked,
                         // so the user cannot change the system type.
                         cb_sysType.setModel( new DefaultComboBoxModel(ElliSystemConfig.SYSTEMS) );
                         cb_sysType.setSelectedIndex(2);  // make ROTATING COMPENSATOR default
                         cb_sysType.setEnabled(false);   // disable for user
                     }
                 }
           }
           else // else REMOVE case: param is removed from selection
           {
              // Looks at the selection after removal to decide which type list applies.
              boolean hasRaePar = ElliDerivConstants.specHasMatchedParameters(m_control.getSelectedParameters(),
                            ElliDerivConstants.RAE);

              // No RAE parameter left: the same setup as adding an RCE parameter.
              if ( hasRaePar==false )
              {
                 /* Rotating analyzer/polarizer params not present, accept all types */
                 setCompensatorEnabled(true);

                 /* make ROTATING COMPENSATOR default */
                 if ( cb_sysType.getModel().getSize()==ElliSystemConfig.RA_SYSTEMS.length )
                 {
                     cb_sysType.setModel( new DefaultComboBoxModel(ElliSystemConfig.SYSTEMS) );
                     cb_sysType.setSelectedIndex(2);
                     cb_sysType.setEnabled(false);
                 }

              }
              else  //  some rotating analyzer/polarizer params present
              {
                 // RAE parameters remain, so the compensator stays disabled and the reduced type
                 // list stays in place.
                 setCompensatorEnabled(false);

                 /* REMOVE Rotating Compensator from the system types */
                 if ( cb_sysType.getModel().getSize()==ElliSystemConfig.SYSTEMS.length )
                 {
                     cb_sysType.setModel( new DefaultComboBoxModel(ElliSystemConfig.RA_SYSTEMS) );
                     cb_sysType.setEnabled(true);
                 }
              }

          } // end else

       }

       private SimulationDialog getOuter()
       {
           return SimulationDialog.this;
       }

       /**
        * Left column holds the azimuth fields and the system type; the compensator box spans three
        * rows to the right.
        */
       HardwareConfigPanel()
       {
          super();

          setBorder(Constants.getBorder(2, ""));
          GridBagLayout g = new GridBagLayout();
          setLayout(g);

          GridBagConstraints c = new GridBagConstraints(0,0, 1,1, 0,1, GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE, new Insets(10,5,5,5), 0,0);

          // polarizer azimuth
          JLabel lbl_pol = new JLabel("Polarizer azimuth, deg");
          g.setConstraints(lbl_pol,c);
          add(lbl_pol);

          c.gridy = 1;
          // analyzer azimuth
          JLabel lbl_anal = new JLabel("Analyzer azimuth, deg");
          g.setConstraints(lbl_anal,c);
          add(lbl_anal);

          String[] tips = new String[1];
          tips[0] = "Azimuth of the polarizer relative to the plane of incidence";
          c.gridy = 0;
          c.gridx = 1;
          // The polarizer field defaults to "45" and is checked by validateField(0).
          tf_pol = Handler.instance().createTextField("45", 50, 20, tips);
          g.setConstraints(tf_pol, c);
          add(tf_pol);

          tips[0] = "Azimuth of the analyzer relative to the plane of incidence";
          c.gridy = 1;
          c.gridx = 1;
          tf_anal = Handler.instance().createTextField("45", 50, 20, tips);
          g.setConstraints(tf_anal, c);
          add(tf_anal);

          /* Panel for selection of system type */
          JLabel lbl_sysType = new JLabel("System type");
          c.gridy = 2;
          c.gridx = 0;
          g.setConstraints(lbl_sysType, c);
          add(lbl_sysType);

          // Starts with the full SYSTEMS list; updateSystemTypes swaps models after that.
          cb_sysType = new JComboBox( new DefaultComboBoxModel(ElliSystemConfig.SYSTEMS) );
          cb_sysType.setPreferredSize( new Dimension(100, 20));
          c.gridy = 2;
          c.gridx = 1;
          g.setConstraints(cb_sysType, c);
          add(cb_sysType);

          /* Retarder parameters: type (material), compensator retardation, wavelength */
          c.gridwidth = 2; c.gridheight = 3; c.gridx = 2; c.gridy = 0; c.insets = new Insets(5,5,5,5);
          // weighty 0 keeps the compensator box from stretching vertically.
          c.weighty = 0.0;

          /* Panel with compensator parameters */
          p_comp = new JPanel();
          p_comp.setBorder(Constants.getBorder(1, "Compensator"));
          GridBagLayout g_comp = new GridBagLayout();
          GridBagConstraints c_comp = new GridBagConstraints(0,0, 2,2, 0,0, GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0);
          p_comp.setLayout(g_comp);
          g.setConstraints(p_comp, c);
          add(p_comp);

          JPanel spectralPanel = new JPanel();
          spectralPanel.setBorder(Constants.getBorder(1, "Zero order plate"));
          spectralPanel.setLayout( new GridLayout(3, 2));

          spectralPanel.add(new JLabel( "Retardation, deg"));
          tips[0] = "Compensator retadation at specified wavelength";
          // Retardation defaults to "90", measured at a wavelength that defaults to "633".
          tf_retardation = Handler.instance().createTextField("90", 50, 20, tips);

          spectralPanel.add(tf_retardation);

          spectralPanel.add(new JLabel( "Wavelength, nm"));
          tips[0] = "Wavelength at which retardation is measured";
          tf_wavelength = Handler.instance().createTextField("633", 50, 20, tips);
          spectralPanel.add(tf_wavelength);

          spectralPanel.add( new JLabel("Material type") );
          // Its index selects the RANGES_NM row used in the wavelength check and the material
          // passed to Retarder.
          cb_type = new JComboBox(Retarder.TYPES);
          cb_type.setPreferredSize( new Dimension(100, 20));
          spectralPanel.add(cb_type);

          c_comp.fill = GridBagConstraints.BOTH;
          g_comp.setConstraints(spectralPanel, c_comp);
          p_comp.add(spectralPanel);

          /* Add buttons */
          String[] loadTips = new String[3];
          loadTips[0] = "Load calibration with compesator retardation vs. wavelength";
          loadTips[1] = "Text file should have two space serated comlumns: Wavelenth,nm  Retardation, deg";
          loadTips[2] = "Empty lines, lines with '#','//' will be ignored";
          // The tips describe the calibration file as two space-separated columns, wavelength in
          // nm and retardation in degrees, with blank lines and lines containing '#' or '//'
          // ignored.
          btn_load = Handler.instance().createButton("Load calibration", "ArrowOn.gif",
                                               150, 25, loadTips);
          btn_load.setActionCommand("Load_retarder_data");
          btn_load.addActionListener( getOuter().m_buttonAction );
          c_comp.fill = GridBagConstraints.NONE;
          c_comp.gridheight=1; c_comp.gridy=2; c_comp.gridwidth=1;
          g_comp.setConstraints(btn_load, c_comp);
          p_comp.add(btn_load);

          String[] resetTips = new String[1];
          resetTips[0] = "Reset retardation data";
          btn_reset = Handler.instance().createButton("Reset", "redo.gif", 100, 25, resetTips);
          btn_reset.setActionCommand("Reset_data");
          // Enabled only after a successful calibration load.
          btn_reset.setEnabled(false);
          btn_reset.addActionListener( getOuter().m_buttonAction );
          c_comp.gridx=1;
          g_comp.setConstraints(btn_reset, c_comp);
          p_comp.add(btn_reset);

          validate();
      }

   } // end class


   /**
    * Standalone launcher: sets up logging and the look and feel, loads a user profile, loads a
    * filmstack from the database and shows the dialog.
    */
   public static void main(String[] args)
   {
      /* Configure logger */
       Handler.instance().configureLog();
       Handler.instance().setLookFeel();

       // The profile decides which parameters are listed and which are permitted when a template
       // is applied.
       ConfigurationManager.instance().loadUserProfile("Administrator");

      SimulationDialog d = new SimulationDialog();

      /* load filmstack from DB */
      FilmStack flm = (FilmStack)DbManager.instance().getItem("Filmstack", "oxide2um");

      // setFilmStack runs before the dialog is shown so that m_control exists before any event
      // arrives.
      d.setFilmStack(flm);
      d.setVisible(true);
   }

}
