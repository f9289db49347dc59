/*
 * Shows two switch channels, each with an ON/OFF radio pair, plus a controller status label, and
 * sends the chosen state to controller 0 of LightControllerManager. The constructor creates the
 * shared listener, builds both channel panels (each reads its start state from the controller),
 * then the status panel. Every query first makes controller 0 current. Each button carries a
 * command from the ON or OFF table at index channel minus one. The inner listener turns that
 * command back into a GPIO number and a state of 1 or 0, calls setGPIO and reports the result in a
 * popup.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.io.LightControllerManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.PICPropertiesLoader;

/** 
 * Allows user to switch ON and OFF light sources
 * @see SwitchControllerDialog
 * @see LightControllerManager
 */
public class SwitchControllerDialog extends javax.swing.JDialog {
    
    private JComboBox cb_ports;
    
    /** Registers the logger category of this dialog */
    static {
        Category.getInstance(SwitchControllerDialog.class);
    }

    /** Event listener */
    private ButtonActionListener m_action;
    
  /** Switch ON commands*/
  private static final String[] onCommands = new String[] {
    "ON_1","ON_2"
  };
  
  /** Switch OFF commands*/
  private  static final String[] offCommands = new String[] {
    "OFF_1","OFF_2"
  };
  
  
    
/**
 * Builds the whole layout here. The modal flag goes to JDialog, so with true a call to
 * setVisible(true) blocks until the dialog closes.
 */
public SwitchControllerDialog(boolean modal) {
        super(UtilsLeo.getFrame(),modal);
        super.setIconImage(Handler.instance().getFrameIcon());
        setTitle("Switch Controller");
        // The final local lets the anonymous WindowAdapter refer to the dialog.
        final JDialog dialog=this;
        // Must exist before buildChannelPanel runs, because each panel attaches this one listener
        // to its buttons; created later, the buttons would send no commands.
        m_action = new ButtonActionListener();
        dialog.addWindowListener(new WindowAdapter(){
            public final void windowClosing(WindowEvent e){
                dialog.setVisible(false);
                dialog.dispose();
            }
        }
        );

        JPanel panel = new JPanel();
        getContentPane().add(panel);

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints  gc = new GridBagConstraints ();
        // Shared top-level constraints: BOTH fill with weightx 1.0 lets the channel and status
        // panels stretch with equal weight.
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx=1.0;
        panel.setLayout(gb);
        panel.setBorder(Constants.getBorder(2,"")) ;
        
        // Channel 1 goes in column 0 of row 0; these insets stay in gc and so also apply to
        // channel 2.
        JPanel rp = buildChannelPanel(1) ;
        gc.insets = new Insets (10,10,10,5);
        gc.gridx=0;
        gb.setConstraints(rp,gc);
        panel.add(rp);

        // Channel 2 reuses gc with only gridx changed, so it sits in column 1 of the same row.
        gc.gridx=1 ;
        JPanel rpp = buildChannelPanel(2) ;
        gb.setConstraints(rpp,gc);
        panel.add(rpp);
         // The status panel goes in row 1, column 1, under channel 2.
         gc.gridx=1; gc.gridy=1;
        JLabel sl = new JLabel("Controller Status:");
        JLabel sll = new JLabel();
        JPanel sp = new JPanel(); GridBagLayout sgb = new GridBagLayout () ;
         GridBagConstraints sgc = new GridBagConstraints  ();
         sp.setLayout(sgb);
        // The status is read once, when the dialog is built, and is not refreshed after a switch
        // command.
        int ports = LightControllerManager.getInstance().getNumberControllers();
        
        // Only a connected controller 0 gives the green "Connected" text; no controllers, or
        // controller 0 not connected, gives the red "Not Connected" text with the cancel icon.
        if(ports>0){
            LightControllerManager.getInstance().setCurrentController(0);
            boolean status = LightControllerManager.getInstance().isConnected();
            if(status){
                sll.setText("Connected");
                sll.setForeground(Color.GREEN);    
                sll.setIcon(Handler.instance().getImage("check.gif"));
            }
            else{
                sll.setText("Not Connected");
                sll.setForeground(Color.red);  
                sll.setIcon(Handler.instance().getImage("Cancel_.gif"));
            }
        }
        else{
                sll.setText("Not Connected");
                sll.setForeground(Color.red);    
                sll.setIcon(Handler.instance().getImage("Cancel_.gif"));
        }
       
        
         sgc.gridx=0; sgc.gridy=0;sgc.insets = new Insets (5,5,5,5);
        sgb.setConstraints(sl,sgc); sp.add(sl);
        sgc.gridx=1; 
        sgb.setConstraints(sll,sgc); sp.add(sll);
        
        // Only the insets change for the status cell; gridx and gridy are still 1.
        gc.insets = new Insets (10,5,10,10);
         gc.gridx=1 ;
        gb.setConstraints(sp,gc);
        panel.add(sp);
        // pack sizes the dialog from the panels' preferred sizes; nothing else sets its size.
        dialog.pack();
    }
    

    /**
     * ch must be 1 or 2, since it indexes the command tables at ch-1; any other value throws
     * ArrayIndexOutOfBoundsException at setActionCommand.
     */
    private JPanel buildChannelPanel(int ch){
        JPanel pp = new JPanel();
        // GPIO names are keyed from zero, so channel 1 looks up "0". A blank or null name falls
        // back to the default, so channel 2 would get the title "Switch Switch channel 2".
        String chName =PICPropertiesLoader.getInstance().getGPIOName(String.valueOf(ch-1));
         if(StringUtils.isBlank(chName))
             chName= "Switch channel "+String.valueOf(ch);
        pp.setBorder(Constants.getBorder(1,"Switch "+chName)) ;
        GridBagLayout ppgb = new GridBagLayout();
        GridBagConstraints ppgc= new GridBagConstraints();
        pp.setLayout(ppgb);

        JRadioButton on = new JRadioButton("Switch ON (T)");
        JRadioButton off = new JRadioButton("Switch OFF (R)");
        
        ppgc.insets = new Insets (15,10,10,10);
        ppgb.setConstraints(on,ppgc);
        pp.add(on);

        ppgc.gridy=1 ;ppgc.insets = new Insets (10,10,10,10); 
        ppgb.setConstraints(off,ppgc);
        pp.add(off);

        // Grouping makes the pair exclusive, and every branch below selects one of them, so
        // exactly one button starts selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(on); bg.add(off);
        
        // ON is preselected only when controller 0 is connected and getGPIOStatus returns 1 for
        // this channel. Any other status, a disconnected controller or no controller selects OFF.
        // The channel number is used as the GPIO number, as in the listener.
        int ports = LightControllerManager.getInstance().getNumberControllers();
        
        if(ports>0){
            LightControllerManager.getInstance().setCurrentController(0);
            boolean status = LightControllerManager.getInstance().isConnected();
            if(status){
                    // get gpio status
                    int status_gpio = LightControllerManager.getInstance().getGPIOStatus((byte)ch);
                     if(status_gpio==1){
                         byte []arg = new byte[1] ;arg[0]=(byte)(0);
                         on.setSelected(true);
                     }else{
                            off.setSelected(true);
                    }
            }else
                    off.setSelected(true);
        }else
                off.setSelected(true);
        
         // Listeners are added only after the start state is set, so that selection never reaches
         // ButtonActionListener. Channel 2, for example, gets ON_2 and OFF_2.
         on.addActionListener(m_action); 
        on.setActionCommand(onCommands[ch-1]);
        off.addActionListener(m_action); 
        off.setActionCommand(offCommands[ch-1]);
      
        return pp;
    }
    
    /**
     * Centers the dialog before showing it, because for a modal dialog super.setVisible(true)
     * returns only after it closes.
     */
    public void setVisible(boolean b){
        if(b){
            UtilsLeo.centerDialog(this);
        }
        super.setVisible(b);
    }
    
    /**
     * Stand-alone entry: logging and look and feel are set up before the dialog is built.
     */
    public static void main (String [] args){
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        SwitchControllerDialog dd = new SwitchControllerDialog(true);        
        dd.setVisible(true);
    }
    
    /**
     * Maps each command to one GPIO write. The four branches differ only in gpio (1 or 2) and
     * state (1 for ON, 0 for OFF). Through the && short circuit, setGPIO runs only when
     * isConnected is true. A true result shows a fading confirmation; false shows the "position
     * unknown" warning. The return keeps the "not initialized" message for the zero-controller
     * case.
     */
    final class ButtonActionListener implements ActionListener{
       private SwitchControllerDialog dialog;
       ButtonActionListener(){
            this.dialog=SwitchControllerDialog.this;
       }
       public final void actionPerformed(ActionEvent evt){
           String command = evt.getActionCommand();
           // A blank command, or one not in the tables, matches no branch and does nothing.
           if (StringUtils.isNotBlank(command)){
            if (onCommands[0].equals(command)){
                        byte gpio = 1;
                        byte status = 1;
                       int ports = LightControllerManager.getInstance().getNumberControllers();
                        if(ports>0){
                                LightControllerManager.getInstance().setCurrentController(0);
                                boolean open = LightControllerManager.getInstance().isConnected();
                                     // Example: clicking "Switch ON (T)" on channel 1 sends ON_1
                                     // and calls setGPIO(1, 1); a disconnected controller gives
                                     // false without calling setGPIO.
                                     boolean success = open && LightControllerManager.getInstance().setGPIO(gpio, status);
                                        if(success){
                                            String[] m = {"Switch is  ON " };
                                            Handler.instance().popFadeWindow(m);
                                         }
                                        else{
                                            String[] m = {"There maybe a problem " ,"Switch position is not confirmed","Please try again"     };
                                            Handler.instance().popMessage(m,"Switch position unknown","warning"); 
                                        }return;
                       }
                       // Reached only when the manager reports zero controllers.
                       String[] m = {"Controller is not initialized" ,"Please check that Power is ON "," USB is connected and restart the software"};
                       Handler.instance().popMessage(m,"Controller is not connected" ,"warning");
           }
           else if (offCommands[0].equals(command)){
                       byte gpio = 1;
                        byte status = 0;
                       int ports = LightControllerManager.getInstance().getNumberControllers();
                        if(ports>0){
                                LightControllerManager.getInstance().setCurrentController(0);
                                boolean open = LightControllerManager.getInstance().isConnected();
                                     boolean success = open && LightControllerManager.getInstance().setGPIO(gpio, status);
                                        if(success){
                                            String[] m = {"Switch is  OFF " };
                                            Handler.instance().popFadeWindow(m);
                                         }
                                        else{
                                            String[] m = {"There maybe a problem " ,"Switch position is not confirmed","Please try again"     };
                                            Handler.instance().popMessage(m,"Switch position unknown","warning"); 
                                        }return;
                       }
                       String[] m = {"Controller is not initialized" ,"Please check that Power is ON "," USB is connected and restart the software"};
                       Handler.instance().popMessage(m,"Controller is not connected" ,"warning");
             }
           else if (onCommands[1].equals(command)){
                        // Channel 2 commands write to GPIO 2.
                        byte gpio = 2;
                        byte status = 1;
                       int ports = LightControllerManager.getInstance().getNumberControllers();
                        if(ports>0){
                                LightControllerManager.getInstance().setCurrentController(0);
                                boolean open = LightControllerManager.getInstance().isConnected();
                                     boolean success = open && LightControllerManager.getInstance().setGPIO(gpio, status);
                                        if(success){
                                            String[] m = {"Switch is  ON " };
                                            Handler.instance().popFadeWindow(m);
                                         }
                                        else{
                                            String[] m = {"There maybe a problem " ,"Switch position is not confirmed","Please try again"     };
                                            Handler.instance().popMessage(m,"Switch position unknown","warning"); 
                                        }return;
                       }
                       String[] m = {"Controller is not initialized" ,"Please check that Power is ON "," USB is connected and restart the software"};
                       Handler.instance().popMessage(m,"Controller is not connected" ,"warning");
           }
           else if (offCommands[1].equals(command)){
                       byte gpio = 2;
                        byte status = 0;
                       int ports = LightControllerManager.getInstance().getNumberControllers();
                        if(ports>0){
                                LightControllerManager.getInstance().setCurrentController(0);
                                boolean open = LightControllerManager.getInstance().isConnected();
                                     boolean success = open && LightControllerManager.getInstance().setGPIO(gpio, status);
                                        if(success){
                                            String[] m = {"Switch is  OFF " };
                                            Handler.instance().popFadeWindow(m);
                                         }
                                        else{
                                            String[] m = {"There maybe a problem " ,"Switch position is not confirmed","Please try again"     };
                                            Handler.instance().popMessage(m,"Switch position unknown","warning"); 
                                        }return;
                       }
                       String[] m = {"Controller is not initialized" ,"Please check that Power is ON "," USB is connected and restart the software"};
                       Handler.instance().popMessage(m,"Controller is not connected" ,"warning");
             }
        }   
       }
    }
    
    
}
