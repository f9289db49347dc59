/*
 * Shows the correlation matrix of a Marquardt fit as an HTML table in a scrollable text pane. The
 * caller builds the dialog, passes the fitted Marquardt to setData, which renders the table,
 * replaces the pane text and repacks the window, then shows it through setVisible. setVisible
 * centers the dialog when opening unless UtilsLeo.visibleWindowAlt returns true.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.utils.UtilsLeo;

/**
 * Display correlation details.
 */
public class CorrDetailsDialog extends JDialog
{
  private JTextPane ta;//result is displayed in this panel
  
  /**
   * Creates a new instance of CorrDetailsDialog
   */
  public CorrDetailsDialog(Frame owner, boolean modal)
  {
    super(owner, modal);
    getContentPane().setLayout(new BorderLayout());

    ta = new JTextPane();
    // The HTML editor kit lets the markup built in setData render as a table instead of showing
    // the tags as text.
    ta.setEditorKit(new HTMLEditorKit());
    JScrollPane scrollPane = new JScrollPane(ta);
    scrollPane.setMinimumSize(new Dimension(300, 100));
    scrollPane.setPreferredSize(new Dimension(500, 200));

    getContentPane().add(scrollPane);

    setTitle("Parameters Correlation Data");
  }

  public void setData(Marquardt marq)
  {
    List params = marq.getParameters();
    int size = params.size();
    // The matrix is indexed in the same order as the parameter list and must be at least size by
    // size, since both loops below read it up to size minus one.
    double[][] matrix = marq.correlation();
    
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    pw.print("<TABLE BORDER=1 cellpadding=\"10%\" >");
    pw.print("<TR><TD align=center WIDTH=\"100\">Parameter</TD>");
    for (int i = 0;i < size;i++ )
    {
      pw.print("<TD align=center WIDTH=\"100\">" + ((Parameter) params.get(i)).getName() + "</TD>");
    }
    pw.print("</TR>");

    for (int i = 0;i < size;i++)
    {
      // j runs one past size because column 0 holds the row's parameter name, so data cells read
      // matrix[i][j-1]; with two parameters each row has three cells.
      for (int j = 0;j <= size;j++ )
      {
        if (j == 0)
        {
          pw.print("<TR><TD align=center WIDTH=\"100\">" + ((Parameter) params.get(i)).getName() + "</TD>");
        }
        else
        {
          // Only the magnitude of each correlation is shown, so the sign is dropped before
          // UtilsLeo trims the value with 3 passed as its length argument.
          pw.print("<TD align=center WIDTH=\"100\">" + UtilsLeo.trimDoubleToString(Math.abs(matrix[i][j-1]),3 ) + "</TD>");
        }
      }
      pw.print("</TR>");
    }
    
    pw.println("</TABLE>");
    pw.close();

    ta.setText(sw.toString());
    pack();
  }

  public void setVisible( boolean visible )
  {
    if( !UtilsLeo.visibleWindowAlt( visible, this ) )
    {
        if( visible )
            UtilsLeo.centerDialog( this );
    }
      super.setVisible( visible );
  }  
}
