/*
 * Shows a text report of a film stack in a scrolled text area, with a button above it that copies
 * the report to the system clipboard. setData builds the report from the film stack's display
 * string, followed by its calculated and displayed parameters. setDimensionChange resizes the
 * panel and its scroll pane together. main opens the panel in a modal dialog so it can be run on
 * its own.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.parse.FilmstackScriptParser;

public class CalculationResultsTextPanel extends JPanel
{ JTextArea m_ta;
  JScrollPane m_textPane;

  public CalculationResultsTextPanel()
  { super(true);
    // The anonymous button listener reaches the text area through self.
    final CalculationResultsTextPanel self = this;

    GridBagLayout ll = new GridBagLayout();
    self.setLayout(ll);
    // One constraints object is shared: the button is added with its default values in row 0, and
    // the fields are changed afterwards for the text pane.
    GridBagConstraints cc = new GridBagConstraints();

    String label[] = { "Save the test to", "a system Clipboard" };
    JButton buttonGenerate = Handler.instance().createButton("Save to Clipboard", null, 200, 20, label);
    buttonGenerate.addActionListener(new ActionListener()
    { @Override
      public final void actionPerformed(ActionEvent e)
      {  String text = self.m_ta.getText();
         // Empty or whitespace-only text is not copied, so the clipboard keeps whatever it held
         // before.
         if (StringUtils.isNotBlank(text))
           UtilsLeo.writeToClipboard(text);
      }
    });

    ll.setConstraints(buttonGenerate,cc); self.add(buttonGenerate);

    self.m_ta = new JTextArea();
    self.m_textPane = Handler.instance().createScrolledComponent(300, 250, self.m_ta, "Calculation results");

    // The text pane sits in row 1 below the button, spans three rows and takes all spare space in
    // both directions.
    cc.gridy=1; cc.gridheight=3;
    cc.weightx=1; cc.weighty=1;
    cc.fill=GridBagConstraints.BOTH;
    ll.setConstraints(self.m_textPane,cc); self.add(self.m_textPane);
  }
  public void setData(FilmStack filmstack)
  {
    // A null film stack leaves the text area as it was.
    if (filmstack!=null)
    { StringBuffer sb = new StringBuffer();
      sb.append("Filmstack: ");
      FilmstackScriptParser fp = new FilmstackScriptParser();
      fp.setFilmstack(filmstack);
      sb.append(fp.getDisplayString());
      sb.append(Constants.SEPARATOR);

      List params = filmstack.getCalcParameters();
      // A section header is written only when its list is non-null and non-empty.
      if ((params!=null)&&(params.isEmpty()==false))
      { sb.append("Calculated parameters:");
        sb.append(Constants.SEPARATOR);

        Iterator it = params.iterator();
        while(it.hasNext())
        { Parameter p = (Parameter)it.next();
          // Each line reads name, " = ", value, unit label, "+-", confidence interval, with no
          // space before the unit. For example, name d, value 12.3, unit nm and interval 0.1 give
          // "d = 12.3nm+-0.1".
          sb.append(p.getName()).append(" = ").append(p.getDisplayValue()).append(p.getUnitLabel()).append("+-").append(p.getDisplayCI()).append(Constants.SEPARATOR);
        }
      }
      // The list variable is reused, and the displayed parameters use the same line format.
      params = filmstack.getDisplayedParameters();
      if ((params!=null)&&(params.isEmpty()==false))
      { sb.append("Displayed parameters:");
        sb.append(Constants.SEPARATOR);

        Iterator it = params.iterator();
        while(it.hasNext())
        { Parameter p = (Parameter)it.next();
          sb.append(p.getName()).append(" = ").append(p.getDisplayValue()).append(p.getUnitLabel()).append("+-").append(p.getDisplayCI()).append(Constants.SEPARATOR);
        }
      }
      // The whole text is replaced rather than appended to.
      m_ta.setText(sb.toString());
    }
  }
  public void setDimensionChange(int width, int height)
  { setMinimumSize(new Dimension(width, height));
    setPreferredSize(new Dimension(width, height));
    // The scroll pane is kept 40 pixels shorter than the panel to leave room for the button row;
    // 400 by 300 gives a 400 by 260 pane.
    m_textPane.setMinimumSize(new Dimension(width, height-40));
    m_textPane.setPreferredSize(new Dimension(width, height-40));
  }

  public static void main(String[] args)
  {
    Handler.instance().configureLog();
    Handler.instance().setLookFeel();
    JDialog dd;
    // The dialog is modal, so setVisible blocks until it is closed; then System.exit ends the
    // program.
    dd = new JDialog(UtilsLeo.getFrame(), true);

    CalculationResultsTextPanel ff = new CalculationResultsTextPanel();

    dd.getContentPane().setLayout(new BorderLayout());
    dd.getContentPane().add(ff);

    dd.pack();
    UtilsLeo.centerDialog(dd);
    dd.setVisible(true);
    System.exit(0);
  }
}
