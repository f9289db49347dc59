/*
 * Writes one Material to a file the user picks, in one of five formats chosen by an integer code.
 * writeToFile gets the file from Handler and opens a PrintWriter. It then dispatches on the format
 * code and on the material's runtime type to a writer method, and finally flushes and closes. The
 * unit and digit fields are shared state: initUnits sets defaults, showUnitsDialog (run by the TFC
 * and Sopra header writers) may change them, and the data writers read them, so each header must
 * be written before its data. Writers report output errors through PrintWriter.checkError as a
 * false result.
 */
package lordano.utils.parse;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Cauchy;
import lordano.core.Ellipsometry.CauchyK;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.TabularAnisotropic;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.core.Store.ExportImportObject;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Generate different material file formats from in sw. class Material
 * supported: tfc = TFCompanion recommended (text coded absorption spectrum)
 sopra= fixed number of digits display (only tabulated n,k)
 *
 */

public class MaterialFileWriter
{
  public final static String TFC_Material_Tag = "TFC_Material";
  public final static String Anisotropic_Tag = "Anisotropic";
  private static Category logger = Category.getInstance("lordano.utils.MaterialFileWriter");
  /**
   * Default unit indexes, used to look up labels in Wavelength.Label and OptCnst.Label_Combo_Unit;
   * initUnits copies them back whenever the user picks "Use Defaults".
   */
  private static int defaultWavelengthUnit = 1;
  private static int defaultOpticalUnit = 3;

  /**
   * Format codes accepted by writeToFile; a code outside 0..4 matches no branch and leaves the
   * chosen file empty, with writeToFile still returning true.
   */
  public final static int TFC_OUTPUT = 0;
  public final static int SOPRA_OUTPUT = 1;
  public final static int XML_OUTPUT = 2;
  public final static int MIKROPAK_OUTPUT = 3;
  public final static int HORIBA_OUTPUT = 4;

  /**
   * The label at index i names the format whose code is i, so a selection index from this array
   * maps straight to a format code.
   */
  public final static String[] OUTPUT_OPTIONS =
  {
    "TFCompanion", "Sopra", "XML", "Mikropak", "JY-Horiba"};
  /**
   * Assigned by writeToFile; writeToXMLFile reads its name, so calling that method first makes
   * getName throw, which it catches and returns false.
   */
  private File outputFile;
  private Material material;

// unit & number preferences;
  private int wavelengthUnit, opticalUnit;
  /**
   * Digit counts passed to UtilsLeo.trimDoubleToString; seeded from the unit defaults and
   * replaceable in the dialog by integers in the range 0 to 10.
   */
  private int wavelengthDigits, nDigits, kDigits; // number of digits unit by unit

  public MaterialFileWriter(Material s)
  {
    this.material = s;
    // Units must be set before any writer runs, because the header and data methods index label
    // arrays with them.
    initUnits();

  }

  /**
   * Resets units and digit counts to the defaults, discarding whatever the units dialog or its
   * combo listeners set.
   */
  private void initUnits()
  {
    wavelengthUnit = defaultWavelengthUnit;
    opticalUnit = defaultOpticalUnit;
// set significant digits according to preferences
    wavelengthDigits = Wavelength.getSignDigit(wavelengthUnit);
    nDigits = OptCnst.getSignDigit(opticalUnit, "n");
    kDigits = OptCnst.getSignDigit(opticalUnit, "k");
  }


// mikropak tabular specs:
// comment
// wl_ref: refractive index at wavelength to be quoted in comment
// wl min, wl max
// parameters, followed by table points: wl,n,k
  private boolean writeMikropak(PrintWriter out)
  {
    StringBuffer buffer;
    OptCnst oc;
    boolean ok = true;

    // Each line ends with Constants.SEPARATOR and the whole file is built in memory and printed
    // once, so a single checkError at the end covers every write.
    buffer = new StringBuffer();

// line 1: comment
    buffer.append(material.getComment());
    buffer.append(Constants.SEPARATOR);
// line 2: wl, x, y
    oc = material.getOC(new Wavelength(Wavelength.NM, 633.0));
    buffer.append("633,");
    buffer.append(UtilsLeo.trimDoubleToString(oc.getValue1(3), 4));
    buffer.append(',');
    buffer.append(UtilsLeo.trimDoubleToString(oc.getValue2(3), 4));
    buffer.append(Constants.SEPARATOR);

// line 3: xmin, xmax
    buffer.append(UtilsLeo.trimDoubleToString(material.getMinWavelength().getValue(1), 0));
    buffer.append(',');
    buffer.append(UtilsLeo.trimDoubleToString(material.getMaxWavelength().getValue(1), 0));
    buffer.append(Constants.SEPARATOR);

// line 4: parameters
    if (material instanceof Tabular)
    {
// first parameters are still zero
      buffer.append("0,0,0,0,0,0");
      buffer.append(Constants.SEPARATOR);
      // getFirst overwrites w and the oc returned for 633 nm with the first table point; getNext
      // keeps refilling the same two objects until it returns false.
      Wavelength w = material.getMinWavelength();
      ((Tabular) material).getFirst(w, oc);
      buffer.append(UtilsLeo.trimDoubleToString(w.getValue(Wavelength.NM), 1));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(oc.getValue1(3), 4));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(oc.getValue2(3), 4));
      buffer.append(Constants.SEPARATOR);

      while (((Tabular) material).getNext(w, oc))
      {
        buffer.append(UtilsLeo.trimDoubleToString(w.getValue(Wavelength.NM), 1));
        buffer.append(',');
        buffer.append(UtilsLeo.trimDoubleToString(oc.getValue1(3), 4));
        buffer.append(',');
        buffer.append(UtilsLeo.trimDoubleToString(oc.getValue2(3), 4));
        buffer.append(Constants.SEPARATOR);
      }
    }
    else if (material instanceof CauchyK)
    {
      buffer.append(UtilsLeo.trimDoubleToString(((CauchyK) material).getParameter(1, 0).getValue(), 4));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(((CauchyK) material).getParameter(2, 0).getValue(), 4));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(((CauchyK) material).getParameter(3, 0).getValue(), 4));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(((CauchyK) material).getParameter(4, 0).getValue(), 4));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(((CauchyK) material).getParameter(5, 0).getValue(), 4));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(((CauchyK) material).getParameter(6, 0).getValue(), 4));

    }
    else if (material instanceof Cauchy)
    {
      // Only three parameters exist here, so three literal zeros pad the line to the same six
      // fields as CauchyK.
      buffer.append(UtilsLeo.trimDoubleToString(((Cauchy) material).getParameter(1, 0).getValue(), 4));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(((Cauchy) material).getParameter(2, 0).getValue(), 4));
      buffer.append(',');
      buffer.append(UtilsLeo.trimDoubleToString(((Cauchy) material).getParameter(3, 0).getValue(), 4));
      buffer.append(',');
      buffer.append('0');
      buffer.append(',');
      buffer.append('0');
      buffer.append(',');
      buffer.append('0');
    }
    // A material of any other type reaches this point with no parameter text, giving an empty
    // fourth line.
    buffer.append(Constants.SEPARATOR);
    out.println(buffer.toString());
    if (out.checkError())
    {
      ok = false;
    }
    return ok;
  }

  /**
   * The dialog runs first so the header and the data rows that follow both use the units and
   * digits it leaves.
   */
  private void writeSopraHeader(PrintWriter out)
  {
// Line 1: Unit Number (Sopra's: 1 eV, 2 um, 3 nm, 4 A), Minimum, and maximum wavelength (Spectroscopy) and total number of data pair in the file.
    showUnitsDialog();
    // Sopra numbers units from the opposite end: with the default wavelength unit index 1 the
    // first field is 4 - 1 = 3. The last field is material.size(), the number of data pairs.
    out.println(String.valueOf(4 - wavelengthUnit) + "    " + material.getMinWavelength().getDisplayValue(wavelengthUnit) +
        "        " + material.getMaxWavelength().getDisplayValue(wavelengthUnit) +
        "        " + String.valueOf(material.size()));

  }

  /**
   * Writes one "n   k" row per table point with no wavelength column. The cast throws
   * ClassCastException for non-tabular materials, which writeToFile turns into FileReadException.
   * It returns false without writing when getFirst reports no point.
   */
  private boolean writeSopraData(PrintWriter out)
  {
    Wavelength w = new Wavelength();
    OptCnst oc = new OptCnst();
    boolean ok = true;
    Tabular material_display = (Tabular) material;

    if (!material_display.getFirst(w, oc))
    {
      ok = false;
    }

    if (ok)
    {
      out.println(UtilsLeo.trimDoubleToString(oc.getValue1(opticalUnit), nDigits) + "   " +
          UtilsLeo.trimDoubleToString(oc.getValue2(opticalUnit), kDigits));

      while (material_display.getNext(w, oc))
      {
        out.println(UtilsLeo.trimDoubleToString(oc.getValue1(opticalUnit), nDigits) + "   " +
            UtilsLeo.trimDoubleToString(oc.getValue2(opticalUnit), kDigits));
      }
    }

    return ok;
  }

  /**
   * Returns false without creating anything when the save dialog yields no file. Otherwise the
   * file is opened, and truncated if it exists, before any format is chosen.
   */
  public boolean writeToFile(int outputFormat)
  {
    String xmlMaterialExportDirectory;
    BufferedOutputStream stream;
    PrintWriter out;
    boolean ok = true;

    xmlMaterialExportDirectory = Constants.USER_DIR + File.separator + "materials" + File.separator + "matfiles";
    outputFile = Handler.instance().saveFile(xmlMaterialExportDirectory, "Saving Material", material.getName());

    if (outputFile == null)
    {
      ok = false;
    }

    if (ok)
    {
      try
      {
        stream = new BufferedOutputStream(new FileOutputStream(outputFile));
        out = new PrintWriter(stream);
        // Tabular is tested before ParamMaterialBase and TabularAnisotropic, so the first matching
        // type wins. A material matching none of them leaves the file empty while ok stays true.
        if (outputFormat == TFC_OUTPUT)
        {
          if (material instanceof Tabular)
          {
            writeTfcHeader(out);
            ok = writeTabularMaterial(out);
          }
          else if (material instanceof ParamMaterialBase)
          {
            ok = writeParametrized(out);
          }
          else if (material instanceof TabularAnisotropic)
          {
            writeTfcHeader(out);
            ok = writeTabularAnisotropicMaterial(out);
          }

        }
        else if (outputFormat == SOPRA_OUTPUT)
        {
          writeSopraHeader(out);
          ok = writeSopraData(out);
        }
        else if (outputFormat == XML_OUTPUT)
        {
          ok = writeToXMLFile(out);
        }

        else if (outputFormat == MIKROPAK_OUTPUT)
        {
          ok = writeMikropak(out);
        }

        else if (outputFormat == HORIBA_OUTPUT)
        {
          // The JY-Horiba layout is produced entirely by JYMaterialWriter writing into the same
          // open PrintWriter.
          JYMaterialWriter writer = new JYMaterialWriter(material);
          ok = writer.writeMaterial(out);

        }

        // The flush pushes the PrintWriter's buffered text down into the BufferedOutputStream
        // before the stream is closed.
        out.flush();
        stream.close();
        out.close();
      }
      catch (Exception e)
      {
        logger.error("Error writing material to text file", e);
        // Any failure is logged and rethrown as FileReadException instead of returning false, so
        // callers must catch it, as main does.
        throw new FileReadException("Problem Writing Material to Text File", e.getMessage());
      }
    }
    return ok;
  }

  /**
   * Serialises the material with ExportImportObject under the tag "Material" and prints the result
   * into the writer already opened on outputFile. A serialisation exception is logged and turned
   * into a false result rather than propagated.
   */
  public boolean writeToXMLFile(PrintWriter writer)
  {
    String fname, filename, filename_standard;
    ExportImportObject xmlOutput;
    boolean ok = true;

    try
    {
      fname = outputFile.getName();

      if ((!fname.endsWith(".xml")) && (!fname.endsWith(".XML")) && (fname.indexOf('.') != -1))
      {
        filename = fname.substring(0, fname.indexOf('.'));
        filename_standard = filename + ".xml";
      }
//      render XML data
      xmlOutput = new ExportImportObject();
      writer.println(xmlOutput.exportXMLObject("Material", material));

      if (writer.checkError())
      {
        ok = false;
      }
    }
    catch (Exception e)
    {
      logger.error("Error preparing XML data from material", e);
      ok = false;
    }

    return ok;
  }

  /**
   * A modal loop edits the shared unit and digit fields. Only two paths end it: "Set Units"
   * (result 0) with all three digit fields valid, or "Use Defaults" (result 1). Closing the window
   * returns -1, which matches no branch, so the dialog reappears.
   */
  private void showUnitsDialog()
  {
    boolean done;
    int optDialog;
    String optionTexts[] =
    {
      "Set Units", "Use Defaults"};

    String text[] = new String[]
    {
      "Please select the Wavelength and Optical units", "For exporting material data",
      "Use Default for " + Wavelength.Label[wavelengthUnit] + " ; " + OptCnst.Label_Combo_Unit[opticalUnit]
    };

    JPanel messagePanel;
    JLabel label;
    GridBagLayout layout;
    GridBagConstraints c;

    messagePanel = new JPanel();
    layout = new GridBagLayout();
    c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0);

    messagePanel.setLayout(layout);

    label = new JLabel();
    label.setText(Handler.instance().assembleHtml(text));
    layout.setConstraints(label, c);
    messagePanel.add(label);

    JPanel unitPanel = new JPanel();
    unitPanel.setBorder(Constants.getTitledBorder("Units", Constants.list_font));

    GridBagLayout unitlayout = new GridBagLayout();
    GridBagConstraints unitPanelConstraint = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0);
    unitPanel.setLayout(unitlayout);
    // GridBagLayout.setConstraints keeps a copy of the constraints, so changing c afterwards does
    // not move components already placed.
    c.gridy = 1;
    layout.setConstraints(unitPanel, c);
    messagePanel.add(unitPanel);

    label = new JLabel("Wavelength unit: ");
    unitPanelConstraint.gridx = 0;
    unitPanelConstraint.gridy = 0;
    unitlayout.setConstraints(label, unitPanelConstraint);
    unitPanel.add(label);

    String[] tip = new String[1];

    tip[0] = "K precision- number significant digits";
    final JTextField kField = Handler.instance().createTextField(String.valueOf(kDigits), 100, 20, tip);

    tip[0] = "N precision- number significant digits";
    final JTextField nField = Handler.instance().createTextField(String.valueOf(nDigits), 100, 20, tip);

    tip[0] = "Wavelength precision- number significant digits";
    final JTextField wavelengthField = Handler.instance().createTextField(String.valueOf(wavelengthDigits), 100, 20, tip);

    tip[0] = "Select wavelength unit";
    final JComboBox wavelengthCombo = Handler.instance().createComboBox(100, 20, tip);
    wavelengthCombo.setModel(new DefaultComboBoxModel<>(Wavelength.Label));
    wavelengthCombo.setSelectedIndex(wavelengthUnit);
    // The listener changes wavelengthUnit at once, before any button is pressed, and resets the
    // digit field to that unit's default digits. Choosing "Use Defaults" later undoes the unit
    // change through initUnits.
    wavelengthCombo.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent e)
      {
        wavelengthUnit = wavelengthCombo.getSelectedIndex();
        wavelengthField.setText(String.valueOf(Wavelength.getSignDigit(wavelengthUnit)));
      }
    });
    unitPanelConstraint.gridx = 1;
    unitPanelConstraint.gridy = 0;
    unitlayout.setConstraints(wavelengthCombo, unitPanelConstraint);
    unitPanel.add(wavelengthCombo);

//    line: optical units
    label = new JLabel("Optical Constants unit: ");
    unitPanelConstraint.gridx = 0;
    unitPanelConstraint.gridy = 1;
    unitlayout.setConstraints(label, unitPanelConstraint);
    unitPanel.add(label);

    tip[0] = "Select Optical constants unit";
    final JComboBox opticalCombo = Handler.instance().createComboBox(100, 20, tip);
    opticalCombo.setModel(new DefaultComboBoxModel<>(OptCnst.Label_Combo_Unit));
    opticalCombo.setSelectedIndex(opticalUnit);
    opticalCombo.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent e)
      {
        // Switching the optical unit overwrites both n and k digit fields with that unit's
        // defaults, discarding any typed values.
        opticalUnit = opticalCombo.getSelectedIndex();
        nField.setText(String.valueOf(OptCnst.getSignDigit(opticalUnit, "n")));
        kField.setText(String.valueOf(OptCnst.getSignDigit(opticalUnit, "k")));
      }
    });
    unitPanelConstraint.gridx = 1;
    unitPanelConstraint.gridy = 1;
    unitlayout.setConstraints(opticalCombo, unitPanelConstraint);
    unitPanel.add(opticalCombo);

//     precision:
    unitPanel = new JPanel();
    unitPanel.setBorder(Constants.getTitledBorder("Precision (digits)", Constants.list_font));
    unitlayout = new GridBagLayout();

    unitPanelConstraint = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);

    unitPanel.setLayout(unitlayout);
    c.gridy = 2;
    layout.setConstraints(unitPanel, c);
    messagePanel.add(unitPanel);

    label = new JLabel("Wavelength (digits):");
    unitlayout.setConstraints(label, unitPanelConstraint);
    unitPanel.add(label);

    unitPanelConstraint.gridx = 1;
    unitlayout.setConstraints(wavelengthField, unitPanelConstraint);
    unitPanel.add(wavelengthField);

//     n line
    label = new JLabel("N value (digits):");
    unitPanelConstraint.gridx = 0;
    unitPanelConstraint.gridy = 1;
    unitlayout.setConstraints(label, unitPanelConstraint);
    unitPanel.add(label);

    unitPanelConstraint.gridx = 1;
    unitPanelConstraint.gridy = 1;
    unitlayout.setConstraints(nField, unitPanelConstraint);
    unitPanel.add(nField);

//   k line
    label = new JLabel("K value (digits):");
    unitPanelConstraint.gridx = 0;
    unitPanelConstraint.gridy = 2;
    unitlayout.setConstraints(label, unitPanelConstraint);
    unitPanel.add(label);

    unitPanelConstraint.gridx = 1;
    unitPanelConstraint.gridy = 2;
    unitlayout.setConstraints(kField, unitPanelConstraint);
    unitPanel.add(kField);

    done = false;

    while (!done)
    {
      optDialog = JOptionPane.showOptionDialog(UtilsLeo.getFrame(),
          messagePanel,
          "Export data units",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.INFORMATION_MESSAGE,
          null,
          optionTexts,
          optionTexts[1]);
      if (optDialog == 2)
      { //Cancel Button
        return;
      }
      else if (optDialog == 0)
      {
//	     OK Button

//       wavelength precision
        String s = wavelengthField.getText().trim();
        // Fields are checked in order: wavelength, n, then k. The first invalid one gets the false
        // border and stops the checks, but earlier valid values are already stored. For example,
        // "3" for wavelength and "12" for n sets wavelengthDigits to 3, marks nField and shows the
        // dialog again.
        if (UtilsLeo.isValidIntegerString(s, 0, 10))
        {
          Handler.instance().setSpecialBorder(wavelengthField, true);
          done = true;
          wavelengthDigits = (int) UtilsLeo.stringToDouble(s);
        }
        else
        {
          Handler.instance().setSpecialBorder(wavelengthField, false);
          done = false;
        }

//       n precision
        if (done)
        {
          s = nField.getText().trim();
          if (UtilsLeo.isValidIntegerString(s, 0, 10))
          {
            Handler.instance().setSpecialBorder(nField, true);
            done = true;
            nDigits = (int) UtilsLeo.stringToDouble(s);
          }
          else
          {
            Handler.instance().setSpecialBorder(nField, false);
            done = false;
          }
        }

//       k precision
        if (done)
        {
          s = kField.getText().trim();
          if (UtilsLeo.isValidIntegerString(s, 0, 10))
          {
            Handler.instance().setSpecialBorder(kField, true);
            done = true;
            kDigits = (int) UtilsLeo.stringToDouble(s);
          }
          else
          {
            Handler.instance().setSpecialBorder(kField, false);
            done = false;
          }
        }
      }
      else if (optDialog == 1)
      {
        // Restores both units and all three digit counts, including any the combo listeners
        // changed.
        initUnits();
        done = true;
      }
    }
  }

  /**
   * After the dialog it writes three lines: the tag with unit descriptors (plus "-Anisotropic"
   * when needed), the raw unit indexes, and the comment. With default units the second line is
   * "1-3", and an anisotropic material of type 2 gives "1-3,2".
   */
  private void writeTfcHeader(PrintWriter out)
  {
    showUnitsDialog();
    StringBuffer buffer;
    buffer = new StringBuffer();
    buffer.append(TFC_Material_Tag);
    buffer.append(':');
    buffer.append(Wavelength.Label_Descriptor[wavelengthUnit]);
    buffer.append('-');
    buffer.append(OptCnst.Label_Descriptor_Combo[opticalUnit]);
    if (material instanceof TabularAnisotropic)
    {
      buffer.append('-');
      buffer.append(Anisotropic_Tag);
    }
    out.println(buffer.toString());

    buffer.delete(0, buffer.length());
    buffer.append(wavelengthUnit);
    buffer.append('-');
    buffer.append(opticalUnit);
    if (material instanceof TabularAnisotropic)
    {
      buffer.append(',');
      buffer.append(String.valueOf(((TabularAnisotropic) material).getType()));
    }
    out.println(buffer.toString());
    out.println("Comment: " + material.getComment());

  }


  /**
   * Each row holds the wavelength, then an n,k pair for every K from 0 to type, so getOC must
   * return at least type + 1 entries. For type 1 a row is wl, n0, k0, n1, k1. All rows are
   * buffered and printed once.
   */
  public boolean writeTabularAnisotropicMaterial(PrintWriter out)
  {
    TabularAnisotropic material_display;
    Wavelength w;
    OptCnst[] oc;
    String separator = ",    ";
    boolean ok = true;
    StringBuffer lineBuffer = new StringBuffer();

    material_display = ((TabularAnisotropic) material);
    int maxindex = material_display.size();
    int index;
    int K;
    int type = material_display.getType();

    for (index = 0; index < maxindex; index++)
    {
      w = material_display.getWavelength(index);

      lineBuffer.append(UtilsLeo.trimDoubleToString(w.getValue(wavelengthUnit), wavelengthDigits));
      oc = material_display.getOC(index);
      // The loop bound is inclusive, so type 0 still writes one pair.
      for (K = 0; K <= type; K++)
      {
        lineBuffer.append(separator);
        lineBuffer.append(UtilsLeo.trimDoubleToString(oc[K].getValue1(opticalUnit), nDigits));
        lineBuffer.append(separator);
        lineBuffer.append(UtilsLeo.trimDoubleToString(oc[K].getValue2(opticalUnit), kDigits));
      }
      lineBuffer.append(Constants.SEPARATOR);
    }
    out.println(lineBuffer.toString());
    if (out.checkError())
    {
      ok = false;
    }
    return ok;
  }

  /**
   * Each row is wavelength, n, k, formatted with the current units and digit counts. All rows
   * share one buffer that is printed once and checked once.
   */
  public boolean writeTabularMaterial(PrintWriter out)
  {
    Tabular material_display;
    Wavelength w;
    OptCnst oc;
    int maxindex;
    String separator = ",    ";
    boolean ok = true;
    StringBuffer lineBuffer = new StringBuffer();


    material_display = (Tabular) material;

    maxindex = material_display.size();
    for (int index = 0; index < maxindex; index++)
    {
      w = material_display.getWavelength(index);
      lineBuffer.append(UtilsLeo.trimDoubleToString(w.getValue(wavelengthUnit), wavelengthDigits));
      lineBuffer.append(separator);
      oc = material_display.getOC(index);
      lineBuffer.append(UtilsLeo.trimDoubleToString(oc.getValue1(opticalUnit), nDigits));
      lineBuffer.append(separator);
      if (opticalUnit != 4)
      {
        lineBuffer.append(UtilsLeo.trimDoubleToString(oc.getValue2(opticalUnit), kDigits));
      }
      else // absorption coefficient -> display only significant digits
      {
        // With optical unit index 4 the second column comes from OptCnst's own formatting using
        // the point's wavelength, so kDigits is not applied.
        lineBuffer.append(oc.getDisplayAbsorption(w));
      }
      lineBuffer.append(Constants.SEPARATOR);
    }
    out.println(lineBuffer.toString());
    if (out.checkError())
    {
      ok = false;
    }
    return ok;
  }

  /**
   * The material formats itself through exportText, so no units dialog or TFC header is written
   * here. Exceptions are logged and reported as false instead of being rethrown.
   */
  private boolean writeParametrized(PrintWriter out)
  {
    StringBuffer buffer;
    boolean ok = true;
    try
    {
      buffer = new StringBuffer();
      material.exportText(buffer);
      out.println(buffer.toString());
      if (out.checkError())
      {
        ok = false;
      }

    }
    catch (Exception e)
    {
      ok = false;
      logger.error("Problem exporting parametrized material data", e);
    }
    return ok;
  }

  /**
   * Manual run: loads "Si.mat" from DbManager and exports it in Sopra format, which opens the save
   * and units dialogs. A non-Tabular item makes the cast throw, and a FileReadException is
   * swallowed.
   */
  public static void main(String[] args)
  {

    System.out.println("getting material");
    Tabular mat = (Tabular) DbManager.instance().getItem("Material", "Si.mat");
    MaterialFileWriter mw = new MaterialFileWriter(mat);
    System.out.println("writing  material");
    try
    {
      mw.writeToFile(MaterialFileWriter.SOPRA_OUTPUT);
    }
    catch (FileReadException e)
    {
    }

  }
}
