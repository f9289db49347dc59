/*
 * Writes a 3D chart's export matrix to a delimited text file. The file holds a tagged header with
 * title, axis names and ranges, a row of column coordinates, then one line per matrix row led by
 * its X coordinate. writeData stores the chart, runs the base-class locale and token selection,
 * optionally asks for decimal precision, builds the text, then asks for a file and writes it.
 * appendHeader loads the matrix into exportData, so it must run before appendData. The precision
 * settings are static, so a change made in the dialog carries over to later exports.
 */
package lordano.utils.parse;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ElliChartable3D;
import lordano.utils.chart.SensPlotSource3D;

/**
 * Exports 3D chart data sets to text files.
 */
public class Plot3DFileWriter extends FileWriterBase {
  private static Category logger = Category.getInstance("lordano.utils.Plot3DFileWriter");
  /**
   * Digits after the decimal point for X coordinates, Y coordinates and data values, shared by all
   * instances.
   */
  private static int xPrecision = 4;
  private static int yPrecision = 4;
  private static int dataPrecision = 4;

  /**
   * Set at the start of writeData and read by every helper below.
   */
  private ElliChartable3D chart;
  /**
   * Filled by appendHeader from the chart; rows map to X and columns to Y.
   */
  private double[][] exportData;

  public boolean writeData(ElliChartable3D chartData) {
    this.chart = chartData;   //to be used by subsequent methods
    boolean written = true;
    File dataFile;
    StringBuffer buf = new StringBuffer();

    try {
      // Runs before any value is formatted or separated with TOKEN.
      super.selectLocalAndToken();

      // ask for to see if we want to change precision
      askPrecision();

      // construct the header
      appendHeader(buf);

      // construct the data block
      appendData(buf);

      // now write the data file out
      dataFile = getFile(3);
      // If the user selects no file, nothing is written and false is returned; any exception in
      // the steps above is logged and also yields false.
      if (dataFile != null) written = super.writeData(dataFile, buf.toString());
      else {
        logger.warn("Export file was not selected by the user");
        written = false;
      }
    } catch (Exception e) {
      logger.error("Problem exporting 3D data and writing to text file", e);
      written = false;
    }
    return written;
  }

  private void appendData(StringBuffer buf) {
    double[] xRange = chart.getXRange();
    // Row X values are evenly spaced across the X range, including both ends. For range [0,10] and
    // 5 rows the step is 2.5, giving 0, 2.5, 5, 7.5, 10.
    double xIncr = (xRange[1] - xRange[0]) / (exportData.length - 1);

    for (int i = 0; i < exportData.length; i++) {
      buf.append(UtilsLeo.formatDoubleLocale(xRange[0] + i * xIncr, xPrecision, m_locale));
      buf.append(TOKEN);
      // Every row uses the column count of the first row, so the matrix must be rectangular. Each
      // value is followed by TOKEN, so each line ends with a trailing separator.
      for (int j = 0; j < exportData[0].length; j++) {
        buf.append(UtilsLeo.formatDoubleLocale(exportData[i][j], dataPrecision, m_locale));
        buf.append(TOKEN);
      }
      buf.append(SEPARATOR);
    }
  }

  /**
   * Header order: the image tag line, then comment-tagged lines for title, row axis, column axis
   * and parameter, each with its range. Then come the column-coordinate line and, for
   * SensPlotSource3D charts only, a scale factor line.
   */
  private void appendHeader(StringBuffer buf) {
    double[] range;

    buf.append(TFC_IMAGE_TAG);
    buf.append(SEPARATOR);
    buf.append(COMMENT_TAG);
    buf.append("3D plot data export : ");
    buf.append(chart.getChartTitle());
    buf.append(SEPARATOR);
    //
    buf.append(COMMENT_TAG);
    buf.append("Rows : ");
    buf.append(chart.getXAxisTitle());
    buf.append("; Range:");
    buf.append("[");
    range = chart.getXRange();
    buf.append(UtilsLeo.formatDoubleLocale(range[0], xPrecision, m_locale));
    buf.append(',');
    buf.append(UtilsLeo.formatDoubleLocale(range[1], xPrecision, m_locale) + "]");
    buf.append(SEPARATOR);
    //
    buf.append(COMMENT_TAG);
    buf.append("Columns : ");
    buf.append(chart.getYAxisTitle());
    buf.append("; Range:");
    buf.append("[");
    range = chart.getYRange();
    buf.append(UtilsLeo.formatDoubleLocale(range[0], yPrecision, m_locale));
    buf.append(',');
    buf.append(UtilsLeo.formatDoubleLocale(range[1], yPrecision, m_locale) + "]");
    buf.append(SEPARATOR);
    //
    buf.append(COMMENT_TAG);
    buf.append("Parameter Name: ");
    buf.append(chart.getZAxisTitle());
    buf.append("; Range:");
    buf.append("[");
    range = chart.getZRange();
    buf.append(UtilsLeo.formatDoubleLocale(range[0], dataPrecision, m_locale));
    buf.append(',');
    buf.append(UtilsLeo.formatDoubleLocale(range[1], dataPrecision, m_locale) + "]");
    buf.append(SEPARATOR);

    // write out column values
    buf.append(" x / y: ");
    range = chart.getYRange();
    exportData = chart.getExportData();
    int dataLength = exportData[0].length;
    // Same even spacing as the rows: for Y range [1,2] and 3 columns the step is 0.5, giving 1,
    // 1.5, 2.
    double incr = (range[1] - range[0]) / (dataLength - 1);
    buf.append(TOKEN);
    for (int i = 0; i < dataLength; i++) {
      buf.append(UtilsLeo.formatDoubleLocale(range[0] + i * incr, yPrecision, m_locale));
      buf.append(TOKEN);
    }
    buf.append(SEPARATOR);

    // check for scale factor and export it if present
    if (chart instanceof SensPlotSource3D) {
      double scale = ((SensPlotSource3D) chart).getScale();
      buf.append("Scale factor= ");
      // The scale is written with 4 digits whatever precision was chosen.
      buf.append(UtilsLeo.trimDoubleToString(scale, 4));
      buf.append(SEPARATOR);
    }

  }

  /**
   * First offers Continue or Change Precision; only the second opens a form with one integer field
   * per precision, prefilled with the current values. The form repeats until Cancel is pressed or
   * all three fields pass the integer check. Only then are the static precisions replaced.
   */
  private void askPrecision() {
    int retVal;
    String msg[] = {"Would you like to change the precision of the output data",
        "To use default precision - select 'Continue' option"};

    String[] buttons = new String[]{"Continue", "Change Precision"};
    retVal = Handler.instance().popOptionDialog(msg, "Precision option", "info",
        buttons, buttons[0]);
    // keep the default precision unless a change was requested
    if (retVal == 0) return;

    // present a dialog with prompting for the decimal precision
    JPanel custom = new JPanel();
    GridBagLayout gb = new GridBagLayout();
    custom.setLayout(gb);
    // One constraints object is reused for every component, so grid position, width and anchor are
    // reset before each add. Row 0 holds the prompt across two columns, and rows 1 to 3 pair a
    // label in column 0 with its field in column 1.
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0);
    JLabel label, label1, label2, label3;
    String msg2[] = {"Please select the Number of Significant Digits in data output",
        "For X,Y axis parameters and data"};
    String helpText;
    JTextField field1, field2, field3;
    label = new JLabel(Handler.instance().assembleHtml(msg2));
    gb.setConstraints(label, gbc);
    custom.add(label);
    gbc.gridwidth = 1;
    // first column: labels
    gbc.gridy = 1;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    label1 = new JLabel(chart.getXAxisTitle() + "(X axis)[precision]: ");
    gb.setConstraints(label1, gbc);
    custom.add(label1);
    gbc.gridy = 2;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    label2 = new JLabel(chart.getYAxisTitle() + "(Y axis)[precision]: ");
    gb.setConstraints(label2, gbc);
    custom.add(label2);
    gbc.gridy = 3;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    label3 = new JLabel(chart.getZAxisTitle() + "(data)[precision]: ");
    gb.setConstraints(label3, gbc);
    custom.add(label3);

    // second column: X axis precision field
    gbc.gridwidth = 1;
    gbc.gridy = 1;
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    helpText = "X axis precision formating- number of digits after decimal point";
    field1 = Handler.instance().createTextField(String.valueOf(xPrecision),
        100, 20, new String[]{helpText, null});
    gb.setConstraints(field1, gbc);
    custom.add(field1);

    // Y axis precision field
    gbc.gridwidth = 1;
    gbc.gridy = 2;
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    helpText = "Y axis precision formating- number of digits after decimal point";
    field2 = Handler.instance().createTextField(String.valueOf(yPrecision),
        100, 20, new String[]{helpText});
    gb.setConstraints(field2, gbc);
    custom.add(field2);

    // data precision field
    gbc.gridwidth = 1;
    gbc.gridy = 3;
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    helpText = "Data precision formating- number of digits after decimal point";
    field3 = Handler.instance().createTextField(String.valueOf(dataPrecision),
        100, 20, new String[]{helpText});
    gb.setConstraints(field3, gbc);
    custom.add(field3);

    // show dialog until cancel is pressed or correct values are entered
    String[] buttons1 = new String[]{"Set Precision", "Cancel"};
    boolean query = true;

    while (query) {
      // The same panel is shown on every pass, so typed text and border marks stay between
      // attempts. Closing the window returns -1, not 1, so it is handled like Set Precision.
      retVal = JOptionPane.showOptionDialog(UtilsLeo.getFrame(), custom, "Custom Output Precision",
          JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons1, buttons1[0]);

      // check for cancel option
      if (retVal == 1) return;
      // first field validation
      if (!(UtilsLeo.isIntegerString(field1.getText().trim()))) {
        Handler.instance().setSpecialBorder(field1, false);
        // invalid entry - the remaining fields are not checked
      } else {
        Handler.instance().setSpecialBorder(field1, true);
        query = false;
      }

      // second field validation
      if (!query) {
        if (!(UtilsLeo.isIntegerString(field2.getText().trim()))) {
          Handler.instance().setSpecialBorder(field2, false);
          query = true;
        } else {
          Handler.instance().setSpecialBorder(field2, true);
          query = false;
        }
      }

      // check 3rd entry
      if (!query) {
        if (!(UtilsLeo.isIntegerString(field3.getText().trim()))) {
          Handler.instance().setSpecialBorder(field3, false);
          query = true;
        } else {
          Handler.instance().setSpecialBorder(field3, true);
          query = false;
        }
      }
    }

    // apply control values to class variables
    xPrecision = (int) UtilsLeo.stringToDouble(field1.getText().trim());
    yPrecision = (int) UtilsLeo.stringToDouble(field2.getText().trim());
    dataPrecision = (int) UtilsLeo.stringToDouble(field3.getText().trim());
  }
}
