/*
 * Shows a modal dialog that displays a parameter name and its nominal value read-only and lets the
 * user enter a minimum, a maximum, a number of points and a calculation flag. A caller fills the
 * read-only fields with setName and setNominalVal, then calls setVisible(true), which blocks
 * because the dialog is modal. Afterwards it checks isOK and reads the entered values as raw
 * strings. The inner button listener records the outcome: OK sets the flag and hides the dialog,
 * while Cancel hides and disposes it.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.layout.LambdaLayout;

public class InputRangeDialog extends JDialog {

  JTextField tf_nomVal = new JTextField();
  JTextField tf_param = new JTextField();
  JTextField tf_minVal = new JTextField();
  JTextField tf_maxVal = new JTextField();
  JTextField tf_numPts = new JTextField();
  JCheckBox chb_Calc = new JCheckBox();
  JButton btn_OK;
  JButton btn_Cancel;
  private ButtonActionListener m_action;
  private boolean m_ok;


  /**
   * Formats the value with the given number of decimals via UtilsLeo.trimDoubleToString; the field
   * is not editable, so this is the only way its text changes.
   */
  public void setNominalVal(double nomVal, int decimals) {

    tf_nomVal.setText(UtilsLeo.trimDoubleToString(nomVal, decimals));
  }

  @Override
  public void setName(String param) {

    tf_param.setText(param);
  }

  /**
   * The range getters return the field text as typed, unparsed and possibly empty; converting and
   * validating it is up to the caller.
   */
  public String getMaxValue() {
    return tf_maxVal.getText();
  }

  public String getMinValue() {
    return tf_minVal.getText();
  }

  public String getNumPts() {
    return tf_numPts.getText();
  }

  public void setCalculate(boolean sel) {

    chb_Calc.setSelected(sel);
  }

  public boolean isCalculate() {
    return chb_Calc.isSelected();
  }

  /**
   * Returns true only if the dialog was last closed with the OK button.
   */
  public boolean isOK() {
    return m_ok;
  }

  public InputRangeDialog(Frame frame) {
    // Passing true makes the dialog modal, so setVisible(true) does not return until the OK or
    // Cancel handler hides it.
    super(frame, true);

    setTitle("InputRangeDialog");
    m_action = new ButtonActionListener();

    LambdaLayout lambdaLayout = new LambdaLayout();
    getContentPane().setLayout(lambdaLayout);

    LambdaLayout inputRangeLayout = new LambdaLayout();
    inputRangeLayout.setRowHeight(0,45);
    inputRangeLayout.makeRowsSameHeight(new int[] {0,1,2,3,4,5});

    JPanel inputRangePanel = new JPanel();
    inputRangePanel.setBorder(Constants.getBorder(2,""));
    inputRangePanel.setLayout(inputRangeLayout);
    getContentPane().add(inputRangePanel,"1,0,1,1,0,wh,2");

    JLabel nominalValueLabel = new JLabel("Parameter:");
    nominalValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    inputRangePanel.add(nominalValueLabel, "0,0,1,1,0,,5");

    // Parameter and nominal value are display-only; only the range fields and the check box take
    // user input.
    tf_param.setEditable(false);
    tf_param.setPreferredSize(new Dimension(116,24));
    inputRangePanel.add(tf_param, "1,0,1,1,0,w,10");
    JLabel parameterLabel = new JLabel("Nominal Value:");
    parameterLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    inputRangePanel.add(parameterLabel, "0,1,1,1,0,,5");
    tf_nomVal.setPreferredSize(new Dimension(116,24));
    tf_nomVal.setEditable(false);
    inputRangePanel.add(tf_nomVal, "1,1,1,1,0,w,10");
    chb_Calc.setHorizontalTextPosition(SwingConstants.LEFT);
    chb_Calc.setHorizontalAlignment(SwingConstants.RIGHT);
    chb_Calc.setText("Parameter Calculation Enabled");
    chb_Calc.setPreferredSize(new Dimension(250,28));
    inputRangePanel.add(chb_Calc, "0,2,2,1,0,,5");
    JLabel maximumValueLabel = new JLabel("Minimum Value:");
    maximumValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    inputRangePanel.add(maximumValueLabel, "0,3,1,1,0,w,10");
    tf_minVal.setPreferredSize(new Dimension(116,24));
    inputRangePanel.add(tf_minVal, "1,3,1,1,0,wh,10");
    JLabel minimumValueLabel = new JLabel("Maximum Value:");
    minimumValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    inputRangePanel.add(minimumValueLabel, "0,4,1,1,0,w,10");
    tf_maxVal.setPreferredSize(new Dimension(116,24));
    inputRangePanel.add(tf_maxVal, "1,4,1,1,0,wh,10");
    JLabel numberPointsLabel = new JLabel("Number Points:");
    numberPointsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    inputRangePanel.add(numberPointsLabel, "0,5,1,1,0,w,10");
    tf_numPts.setToolTipText("Number of Points un the Spectrum");
    tf_numPts.setPreferredSize(new Dimension(64,24));
    inputRangePanel.add(tf_numPts, "1,5,1,1,0,wh,10");

    LambdaLayout buttonPanelLayout = new LambdaLayout();
    buttonPanelLayout.setRowHeight(0,45);
    buttonPanelLayout.setRowHeight(1,45);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setPreferredSize(new Dimension(124,216));
    buttonPanel.setLayout(buttonPanelLayout);
    buttonPanel.setBorder(Constants.getBorder(2,""));
    getContentPane().add(buttonPanel,"0,0,1,1,0,wh,2");
    String[] tooltip = new String[] {
        "Confirm and set the input data"};
    // Both buttons share m_action, which tells them apart by comparing the event source with the
    // button fields, not by the action command passed here.
    btn_OK = Handler.instance().createFullButton("OK",
                                                 "cache.gif",
                                                 106,
                                                 25,
                                                 tooltip,
                                                 m_action,
                                                 "OK");

    buttonPanel.add(btn_OK,"0,0,1,1,0,wh,10");
    tooltip[0] = "Ignore input values and close dialog";
    btn_Cancel = Handler.instance().createFullButton("Cancel",
                                                     "Cancel_.gif",
                                                     106,
                                                     25,
                                                     tooltip,
                                                     m_action,
                                                     "Cancel");

    buttonPanel.add(btn_Cancel,"0,1,1,1,0,wh,10");
    buttonPanelLayout.addLayoutComponent(LambdaLayout.createStrut(100,200), "0,2,0,4,0,wh,0");
    pack();
  }

  public InputRangeDialog() {
    this(UtilsLeo.getFrame());
  }

  @Override
  public void setVisible(boolean b) {
    // Each new showing resets the OK flag, so isOK reflects only the most recent time the dialog
    // was open.
    if (b)
      m_ok = false;
    // When UtilsLeo.visibleWindowAlt returns false for a show request, the dialog is placed at
    // 50,50 on screen before it appears.
    if (!UtilsLeo.visibleWindowAlt(b, this))
      if (b)
        this.setLocation(50, 50);
    super.setVisible(b);
  }



  /**
   * Standalone preview: configures logging and look and feel, then opens an empty dialog over the
   * frame from UtilsLeo.getFrame.
   */
  public static void main(String[] args) {
    Handler.instance().configureLog ();
    Handler.instance().setLookFeel ();

    InputRangeDialog dlg = new InputRangeDialog ();
    dlg.setVisible (true);
  }

  final class ButtonActionListener
    implements ActionListener {
    private InputRangeDialog dialog;

    ButtonActionListener() {
      dialog = InputRangeDialog.this;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
      Object obj = actionevent.getSource();
      // Cancel leaves m_ok false and also disposes the dialog; OK only hides it, keeping the
      // entered values for the caller to read.
      if (obj == dialog.btn_Cancel) {
        dialog.setVisible(false);
        dialog.dispose();
        return;
      }
      if (obj == dialog.btn_OK) {
        dialog.m_ok = true;
        dialog.setVisible(false);
      }
    }
  }

}
