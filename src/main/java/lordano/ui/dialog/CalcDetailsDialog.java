/*
 * Shows the outcome of a Marquardt fit as an HTML page in a scrolling text pane. setData reads the
 * fit's counters, residual and chi statistics, stop condition and parameter list from the
 * Marquardt object. It joins them into one HTML string, sets that on the pane and then packs, so
 * it should be called before the dialog is shown. setVisible centres the dialog under the same
 * condition as the filmstack history dialog.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Display calculation details. 
 *  
 */
public class CalcDetailsDialog extends JDialog 
{
  public static int signDig = 5;  

  private JTextPane textPane;

  /**
   * CalcDetailsDialog
   */
  public CalcDetailsDialog(Frame frm, boolean isModal) {
    super(frm,isModal);    
    getContentPane().setLayout(new BorderLayout());
    textPane = new JTextPane();
    // The HTML editor kit makes setText parse the built string as markup rather than plain text.
    textPane.setEditorKit(new HTMLEditorKit());
    JScrollPane sp = new JScrollPane(textPane);
    sp.setMinimumSize(new Dimension(300,100));
    sp.setPreferredSize(new Dimension(500,200));
    getContentPane().add(sp);
    setTitle("Calculation Results Details");

  }

  /**
   * set the data retrieved from math object
   */
  public void setData(Marquardt aMq) {
    StringBuffer doc = new StringBuffer();
    // Each statistic opens a strong tag before its value and this string closes it and breaks the
    // line, so every value appears bold on its own row.
    String br ="</strong><BR>";
    doc.append("<html>");
    doc.append("Number of Calculated Parameters: ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.numParam()));
    doc.append(br);

    doc.append("Number of Function Calls: ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.funcCalls()));
    doc.append(br);

    doc.append("Number of Iterations: ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.numIterations()));
    doc.append(br);
    
    doc.append("Value of Gradient(|grad|): ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.normGrad()));
    doc.append(br);

    doc.append("Value of Lambda: ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.lambda()));
    doc.append(br);

    doc.append("Value of Residual Sum Squared: ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.sumResidSq()));
    // The standard sum of squares follows the raw value in parentheses; chi squared below uses the
    // same layout.
    doc.append(" (");
    doc.append(String.valueOf(aMq.getStandardSumResSq()));
    doc.append(" )");
    doc.append(br);

    doc.append("Value of Chi Squared: ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.chiSq()));
    doc.append(" (");
    doc.append(String.valueOf(aMq.getStandardChiSq()));
    doc.append(" )");
    doc.append(br);

    doc.append("Value of Chi : ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.chi()));
    doc.append(br);

    doc.append("Number of Significant Digits : ");
    doc.append("<strong>");
    doc.append(String.valueOf(aMq.getDisplaySignDigit()));
    doc.append(br);

    doc.append("Stop Condition : ");
    doc.append("<strong>");
    doc.append(aMq.getConvergenceType());
    doc.append("</strong>");
    doc.append("<BR>");
    doc.append("<BR>");
    doc.append("<strong>");    
    doc.append("Calculated parameters: ");
    doc.append("</strong>");
    doc.append("<BR>");    
    doc.append("<font face=\"Arial\" size=\"2\">");
    doc.append("(parameters and CI are in the original unit that are used in calculation)");
    doc.append("</font>");
    doc.append("<BR>");    
    Parameter p;
    // One row per parameter in the collection's iteration order: name, value formatted to the
    // fit's display significant digits (cast to int), then the confidence limit after +/-.
    for(Iterator it=aMq.getParameters().iterator();it.hasNext();){
      p = (Parameter)it.next();
      doc.append(p.getName());
      doc.append(":  ");
      doc.append("<strong>");
      doc.append(p.getDisplayValue((int) aMq.getDisplaySignDigit()));
      doc.append("  +/-  ");
      doc.append(String.valueOf(p.getConfLimit()));
      doc.append("</strong>");
      doc.append("<BR>");
    }
    doc.append("</html>");
    
    textPane.setText(doc.toString());
    // Packing after the text is set lays the dialog out around the scroll pane's fixed 500 by 200
    // preferred size.
    pack();
  }  

  //Override  
  public void setVisible(boolean aFlag){
    // Centres only when showing and visibleWindowAlt returns false; hiding goes straight to the
    // superclass.
    if( !UtilsLeo.visibleWindowAlt(aFlag,this) && aFlag )  
      UtilsLeo.centerDialog(this);       
    super.setVisible(aFlag);
  }
}
