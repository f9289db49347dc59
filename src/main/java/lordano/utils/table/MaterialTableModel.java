/*
 * Adapts one ellipsometry Material to a Swing table, choosing rows, columns, labels and editable
 * cells from the material's runtime subtype. getRowCount, getColumnCount and getColumnName build
 * the layout from three things: that subtype, layerFlag (which adds Calc and Show columns) and,
 * for anisotropic materials, the number of axes. getValueAt and setValueAt send each cell through
 * per-family helpers, and a getter and its setter must decode rows the same way. Parametric models
 * have five header rows, tabular data has one unit header row, and parameter blocks then repeat
 * per axis. Unit indices come from the configuration at construction, change through setUnit, and
 * format and parse every wavelength and optical-constant cell.
 */
package lordano.utils.table;

import javax.swing.JComboBox;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Adachi;
import lordano.core.Ellipsometry.Afromovitz;
import lordano.core.Ellipsometry.AmorphousFB;
import lordano.core.Ellipsometry.AmorphousFBOsc;
import lordano.core.Ellipsometry.AnisotropicMaterial;
import lordano.core.Ellipsometry.Brugg2;
import lordano.core.Ellipsometry.Brugg3;
import lordano.core.Ellipsometry.CPExciton;
import lordano.core.Ellipsometry.Cauchy;
import lordano.core.Ellipsometry.CauchyAnisotropic;
import lordano.core.Ellipsometry.CauchyK;
import lordano.core.Ellipsometry.CauchyKAnisotropic;
import lordano.core.Ellipsometry.ClassicalOscillator;
import lordano.core.Ellipsometry.CodyLorentz;
import lordano.core.Ellipsometry.CodyLorentzUrbach;
import lordano.core.Ellipsometry.CombinedMaterial;
import lordano.core.Ellipsometry.CompoundBinaryMaterial;
import lordano.core.Ellipsometry.Conrady;
import lordano.core.Ellipsometry.DrudeLorentz;
import lordano.core.Ellipsometry.DrudeLorentzAnisotropic;
import lordano.core.Ellipsometry.EMABase;
import lordano.core.Ellipsometry.FormBirMaterial;
import lordano.core.Ellipsometry.HOAnisotropic;
import lordano.core.Ellipsometry.HOscillator;
import lordano.core.Ellipsometry.Hartman;
import lordano.core.Ellipsometry.LorentzDrudeOscillatorIR;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.MaxwellGarnettEMA;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.OscillatorIF;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.SchottBriot;
import lordano.core.Ellipsometry.Sellmeier;
import lordano.core.Ellipsometry.Sellmeier2;
import lordano.core.Ellipsometry.Sellmeier2Anisotropic;
import lordano.core.Ellipsometry.SellmeierAnisotropic;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.TabularAnisotropic;
import lordano.core.Ellipsometry.TaucLorentz;
import lordano.core.Ellipsometry.TaucLorentzAnisotropic;
import lordano.core.Ellipsometry.TaucLorentzDrude;
import lordano.core.Ellipsometry.TaucLorentzMulti;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Table model for <code>Material</code> class
 */
public class MaterialTableModel extends AbstractTableModel implements Cloneable {

  /**
   * Optical Constant label
   */
  public static final String OC_UNIT = "0";
  /**
   * Wavelength Unit label
   */
  public static final String WL_UNIT = "1";

  /**
   * log4j logger named after this class; it records unit parsing failures in the constructor and
   * IndexOutOfBoundsException from the tabular anisotropic flag lookups.
   */
  private static final Category logger = Category.getInstance(MaterialTableModel.class.getName());


  /**
   * Material shown in the table
   */
  private Material m_material;
  /**
   * When true the material is shown as part of a layer, and each fittable value gains Calc and
   * Show flag columns. getColumnCount, getColumnName, getValueAt and setValueAt all branch on it,
   * so a change must be followed by a structure event, as setLayerType does.
   */
  private boolean layerFlag;

  /**
   * Index of the unit label used for display
   */
  private int oc_unit;
  /**
   * Index into Wavelength.Label; it picks the unit used both to format wavelength cells and to
   * build new Wavelength objects from edited text.
   */
  private int wl_unit;

  /**
   *  Constructor
   *
   *  @param material  An ellipsometry material
   */
  public MaterialTableModel(Material material) {
    // The material is held by reference, so edits made through setValueAt change the caller's
    // object directly.
    m_material = material;
    // A new model starts in plain material mode: two columns for most parametric models, four for
    // a Tabular material.
    layerFlag = false;

    // Both unit indices are kept as strings in the configuration returned for a null argument and
    // are parsed here. The values must be integers that index Wavelength.Label and
    // OptCnst.Label_Combo_Unit, because getValueAt uses them as array indices without a range
    // check.
    TFProperties prop = TFPropMgr.instance().getConfig(null);
    try {
      wl_unit = Integer.parseInt(prop.getProperty(TFProperties.WAVELENGTH_UNIT, false).getValue());
      oc_unit = Integer.parseInt(prop.getProperty(TFProperties.OPTICAL_CONSTANTS_UNIT, false).getValue());
    }
    catch (NumberFormatException e) {
      // A parse failure is only logged. wl_unit is parsed first, so it can hold a parsed value
      // while oc_unit keeps Java's default of zero; if the first parse fails, both stay zero.
      logger.error("Problem parsing number", e);
    }

  }

  /**
  * Set this material as a layer
  */
  public void setLayerType(boolean isLayer) {
    // Returning early avoids a needless structure event, which makes a JTable recreate its
    // columns.
    if (isLayer == layerFlag)
      return;
    layerFlag = isLayer;
    // A structure event, not a data event, is required because getColumnCount depends on the flag:
    // a Tabular table goes from 4 to 8 columns, and a parametric model from 2 to 4.
    fireTableStructureChanged();
  }

  public boolean isLayer() {
  	return layerFlag;
  } 
  /**
   * Setter for unit for any one of the 2 data types
   *
   * @param j   OC_UNIT for Optical Constant unit, otherwise Wavelength unit
   * @param index   Index of the label to be used for setting
   */
  public void setUnit(String j, int index) {
    // Any key other than OC_UNIT, including an unknown string, changes the wavelength unit; a null
    // key throws NullPointerException from equals. The index is not range-checked here, so it must
    // fit the matching label array before the table next reads its cells.
    if (j.equals(OC_UNIT))
      oc_unit = index;
    else
      wl_unit = index;

    // Only the cell text depends on the unit, so a data event is enough; the column layout does
    // not change.
    fireTableDataChanged();
  }
  public void fireChange() {
    // Prints a trace line to standard output before refreshing every cell.
    System.out.println("MaterialTableModel:fireChange()");
  	fireTableDataChanged();
  }
  public void fireTableStructureChanged(boolean layerChange) {
    // Prints a trace line and fires a plain structure change, whatever the argument.
    System.out.println("MaterialTableModel:fireTableStructureChanged");
    fireTableStructureChanged();
  }
  public void fireDataAndStructure() {
    // The structure event comes first so that a JTable rebuilds its columns for the current
    // material before the data event makes it read the cells again.
    fireTableStructureChanged();
    fireTableDataChanged();
  }
  
  public void fireRowsChanged(int start, int end) {
  	// The three-argument TableModelEvent marks rows start through end, inclusive, as updated in
  	// every column.
  	fireTableChanged(new TableModelEvent(this, start, end));
  }
  /**
   * Getter for unit for any one of the 2 data types
   *
   * @param j   OC_UNIT for Optical Constant unit, otherwise Wavelength unit
   *
   * @return  Index of the unit label
   */
  public int getUnit(String j) {
    // Same key convention as setUnit: anything other than OC_UNIT reads the wavelength unit index.
    if (j.equals(OC_UNIT))
      return oc_unit;
    else
      return wl_unit;
  }


  /**
   * Setting of material for the table
   *
   * @param material   An ellipsometry material
   */
  public void setData(Material material) {
    // Only a data event is fired. If the new material needs a different column count, call
    // fireDataAndStructure or fireTableStructureChanged as well, so the table rebuilds its
    // columns.
    m_material = material;
    fireTableDataChanged();
  }


  /**
   *  Returns number of columns in that table
   *  Value is not fixed and it depends upon the descendent class
   *  type of the material.
   */
  public int getColumnCount() {
    // Tested before Tabular, so a material that matches both gets the anisotropic layout.
    // getType()+1 is the number of axes. Each axis adds an N and a K column after # and
    // Wavelength, and layer mode adds Calc and Show after each of them. Example: type 2 gives i=3
    // and 2+6=8 columns, or 8+12=20 in layer mode.
    if (m_material instanceof TabularAnisotropic){
    	int i = ((TabularAnisotropic) m_material).getType() + 1;
      int col = 2 + 2*(i);
      if(layerFlag) 
      	col += 4*(i);
      	return col; 
    }
    // Columns are #, Wavelength, N and K. In layer mode Calc and Show follow both N and K, giving
    // #, Wavelength, N, Calc, Show, K, Calc, Show.
    if (m_material instanceof Tabular){
       if(layerFlag) 
       	return 8;
       else
       	return 4;
    }
    // Parametric models show Parameter and Values, plus Calculate and Show in layer mode.
    if (m_material instanceof ParamMaterialBase) {
    	// A compound binary material keeps a third composition column even outside layer mode, so
    	// it has 3 columns, or 4 with the flags.
    	if(m_material instanceof CompoundBinaryMaterial) {
		  if(layerFlag)
            return 4;
          else
            return 3;
		}
    	if(layerFlag)
    		return 4;
		return 2;
    }
    // Any other material type gets two columns, and getValueAt returns null for all of their
    // cells.
    return 2;
  }



  /**
   * Return number of rows for the material
   * Varies over the material type.
   *
   * @return  Number of rows
   */
  public int getRowCount() {
    // total is the row count for one axis. factor is the number of those rows repeated for each
    // extra axis of an AnisotropicMaterial, and it is applied after the type chain below. A factor
    // of zero adds no rows for extra axes.
    int total = 0;
    int factor = 0;

    if (m_material instanceof Tabular) {
      // Row 0 carries the unit labels, so a Tabular material with n points has n+1 rows.
      total = m_material.size()+1;
      factor = 0;    // saves computing by multiplying with factor at the end of this step
    } else if (m_material instanceof TabularAnisotropic) {
      total = m_material.size()+1;
      factor = 0;    // saves computing by multiplying with factor at the end of this step
    } else if (m_material instanceof FormBirMaterial) {
      total = 10;   // 10 rows total
      factor = 0; // all single plane of data
    } else if (m_material instanceof Cauchy) {
      // Five header rows (min and max wavelength, count, wavelength unit, optical unit) plus three
      // Cauchy coefficients make 8, and only the coefficients repeat per axis. Example:
      // CauchyAnisotropic with type 1 gives 8 + 1*3 = 11 rows.
      total = 8;   // 8 rows total
      factor = 3; // three parameters
      // The K variant adds three extinction rows, and both coefficient groups repeat per axis.
      // Example: CauchyKAnisotropic with type 2 gives 11 + 2*6 = 23 rows.
      if ((m_material instanceof CauchyK) || (m_material instanceof CauchyKAnisotropic)) {
        total = 11;   // 11 rows total
        factor = 6; // six parameters
      }
    } else if ( (m_material instanceof Brugg2)
	 	||  (m_material instanceof MaxwellGarnettEMA)	) {
      // EMA layouts: two constituents use rows 5 to 10 (type, count, two material names, two
      // fractions). Three constituents add a third material row and a third fraction, ending at
      // row 12.
      total = 11;  // 11 rows total
      factor = 0; // all single plane of data
    } else if (m_material instanceof Brugg3) {
      total = 13;  // 13 rows total
      factor = 0; // all single plane of data
    } else if (m_material instanceof HOscillator) {
      // Rows 0 to 4 are headers, row 5 holds the oscillator count, and four rows follow per
      // oscillator. Example: three oscillators give 6 + 12 = 18 rows, of which all but the first
      // six repeat per axis.
      total = 6 + 4*((HOscillator) m_material).getNumOsc();  // 6 rows total + 4 row per osc
      factor = 4*((HOscillator) m_material).getNumOsc(); // 4 for each oscillator
      // DrudeLorentz inserts its P and Tau rows at 6 and 7, before the oscillators, and these rows
      // also repeat per axis.
      if (m_material instanceof DrudeLorentz) {
        total += 2;
        factor += 2;
      } else if (m_material instanceof CPExciton) {
	// CPExciton adds one UVTerm row at 6 and a fifth row per oscillator. Example: two oscillators
	// give 6 + 8 + 3 = 17 rows, matching rows 7 to 16, which getParamValueAt decodes at five rows
	// per oscillator.
	int exciton = ((CPExciton) m_material).getNumOsc();
	total += exciton+1;
        factor += exciton+1;
      }
    } else if (m_material instanceof LorentzDrudeOscillatorIR) {
      // Three rows per oscillator plus ten fixed rows. Example: two oscillators give 6 + 10 = 16
      // rows.
      factor = 3 * ((OscillatorIF) m_material).getNumOsc(); // three rows per oscillator
      total = factor + 10;
    } else if  ((m_material instanceof AmorphousFB) ||
		(m_material instanceof AmorphousFBOsc) ||
		(m_material instanceof Adachi) ||
		(m_material instanceof Hartman) ||
		(m_material instanceof Conrady) ||
		(m_material instanceof SchottBriot) ||
		(m_material instanceof Afromovitz) ||
		(m_material instanceof ClassicalOscillator) ) {
      // Five header rows plus one row per parameter reported by getNumParameters. If such a
      // material is also anisotropic, five rows repeat per extra axis.
      factor = 5;
      total = 5 + m_material.getNumParameters();  
    } else if (m_material instanceof TaucLorentz) {
      // Five header rows plus five parameter rows, which the value methods read as indices 0 to 4.
      // For an anisotropic variant those five rows repeat per axis, so type 2 gives 10 + 2*5 = 20.
      total = 10;  // 10 rows total
      factor = 5; // all factors
      // Rows 5 to 7 hold the oscillator count, the linked-Eg flag and one shared parameter, and
      // four rows per oscillator start at row 8. Example: two oscillators give 8 + 8 = 16 rows.
      if (m_material instanceof TaucLorentzMulti) {
        total = 8 + 4 * ((TaucLorentzMulti) m_material).getNumOsc();
        factor = 2 + 4 * ((TaucLorentzMulti) m_material).getNumOsc();
      }
      // These three checks are independent, so a material matching several of them gets the sum of
      // their extra rows.
      if (m_material instanceof TaucLorentzDrude)
	total+=2;
      if (m_material instanceof CodyLorentz) {
	total++;
	factor++;
      }
      if (m_material instanceof CodyLorentzUrbach) {
	total+=2;
	factor+=2;
      }
    } else	if (m_material instanceof CompoundBinaryMaterial) {

        // Rows 5 and 6 hold the component count and the composition, followed by one row per
        // component and a final Add New row. Example: three components give 8 + 3 = 11 rows: rows
        // 7 to 9 for the components and row 10 for Add New.
        total = 8 + ((CompoundBinaryMaterial) m_material).getNumComp();
	factor = 0;

    } else if (m_material instanceof Sellmeier) {
        // Row 5 holds the oscillator count, and two rows per oscillator start at row 6. Example:
        // one oscillator gives 8 rows, and Sellmeier2 adds two rows after the oscillators for a
        // total of 10.
        total = 6 + 2*((Sellmeier) m_material).getNumOsc();
        factor = 2*((Sellmeier) m_material).getNumOsc();
        if (m_material instanceof Sellmeier2) {
            total += 2;
            factor += 2;
	}
    } else if (m_material instanceof CombinedMaterial) {
      // Five header rows, then as many rows as the constituents report through
      // getTotalDisplayedRows. factor stays 0, so no per-axis rows are added.
      total = 5 + ((CombinedMaterial) m_material).getTotalDisplayedRows();
    }
    // Adds the repeated block once per extra axis; getType() is 0 for a single axis, which adds
    // nothing. Example: SellmeierAnisotropic with two oscillators and type 1 gives 10 + 1*4 = 14
    // rows.
    if (m_material instanceof AnisotropicMaterial)
      total += ((AnisotropicMaterial) m_material).getType() * factor;
    return total;
  }


  /**
   * Returns the value shown at the given cell.
   *
   * @param   row Row index
   * @param   col Column index
   *
   * @return  Value object for the given location
   */
  public Object getValueAt(int row, int col) {

    // Cells with no content stay null, which a JTable draws as empty.
    Object value = null;
    // TabularAnisotropic is tested before Tabular, as in getColumnCount, so a material matching
    // both uses its own helper.
    if (m_material instanceof TabularAnisotropic)
      value = getTabularAnisotropicValueAt(row, col);
    else if (m_material instanceof Tabular) {
      // Row 0 is a header: column 1 shows the wavelength unit label and column 2 the
      // optical-constant unit label. Data rows start at 1 and show point row-1, and column 0 holds
      // the 1-based row number.
      if ((col == 0) && (row != 0))
        value = String.valueOf(row);
      else if ((row == 0) && (col == 1))
        value = Wavelength.Label[wl_unit];
      else if ((row == 0) && (col == 2))
        value = OptCnst.Label_Combo_Unit[oc_unit];
      else {
        if((col == 1) && (row != 0)){
          // Both the wavelength and the first optical-constant component are formatted in the
          // current units. The OC for the same index gives N in column 2, and K in column 3 or, in
          // layer mode, in column 5.
          value = ((Tabular) m_material).getWavelength(row-1).getDisplayValue(wl_unit);
        } else if((col == 2) && (row != 0)){
          value = ((Tabular) m_material).getOC(row-1).getDisplayValue1(oc_unit);
        } else if (layerFlag) {
          if( (col == 3) && (row != 0))
            value = new Boolean(((Tabular) m_material).getParameter(row-1, 0).isCalculate());
          else if( (col == 4) && (row != 0))
            value = new Boolean(((Tabular) m_material).getParameter(row-1, 0).isDisplayed());
          else if( (col == 5) && (row != 0))
	    if(oc_unit != 4)
              value = ((Tabular) m_material).getOC(row-1).getDisplayValue2(oc_unit);
	    else
              value = ((Tabular) m_material).getOC(row-1).getDisplayAbsorption(((Tabular) m_material).getWavelength(row-1));
          else if( (col == 6) && (row != 0))
            value = new Boolean(((Tabular) m_material).getParameter(row-1, 1).isCalculate());
          else if( (col == 7) && (row != 0))
            value = new Boolean(((Tabular) m_material).getParameter(row-1, 1).isDisplayed());
        } else if( (col == 3) && (row != 0)){
	  if(oc_unit != 4)
            value = ((Tabular) m_material).getOC(row-1).getDisplayValue2(oc_unit);
	  else
            value = ((Tabular) m_material).getOC(row-1).getDisplayAbsorption(((Tabular) m_material).getWavelength(row-1));
        }
      }
    } else if (m_material instanceof ParamMaterialBase) {
      // CombinedMaterial is tested first because it lists its constituents' rows instead of using
      // a fixed layout.
      if (m_material instanceof CombinedMaterial)
        value = getCombinedValueAt(row, col);
      else
        value = getParamValueAt(row, col);
    }

    return value;
  }


  /**
   * Reads cells of parametric AnisotropicMaterial models; getParamValueAt does not send EMA types
   * here. Rows 0 to 4 are the shared headers, and each axis i repeats its parameter block, found
   * by subtracting i times the block size from the row. Argument orders differ: getParameterName
   * takes (parameter, axis, oscillator), while getDisplayValue and getParameter take (parameter,
   * oscillator, axis).
   */
  private Object getAnisotropicValueAt(int row, int col) {
    Object value = null;
    // The local name hides the field. The cast view is used for the three-index accessors, and
    // this.m_material for the wavelength and size calls.
    AnisotropicMaterial m_material = (AnisotropicMaterial) this.m_material;
    int type = ((AnisotropicMaterial) this.m_material).getType();

    // Header labels in column 0 for rows 0 to 4, shared by every axis.
    if ((col == 0) && (row < 5)) {
      switch (row) {
        case 0: value = "Min.Wavelength";
                break;
        case 1: value = "Max.Wavelength";
                break;
        case 2: value = "Num.Wavelengths";
                break;
        case 3: value = "Wavelength Unit";
                break;
        case 4: value = "Optical Unit";
	      	break;
      }
    } else if ((col == 1) && (row < 5)){
      switch (row) {
        case 0: value = this.m_material.getMinWavelength().getDisplayValue(wl_unit);
	      	break;
        case 1: value = this.m_material.getMaxWavelength().getDisplayValue(wl_unit);
	      	break;
        case 2: value = String.valueOf(this.m_material.size());
	      	break;
        case 3: value = Wavelength.Label[wl_unit];
	      	break;
        case 4: value = OptCnst.Label_Combo_Unit[oc_unit];
	      	break;
      }
    } else if ((this.m_material instanceof CauchyAnisotropic) || (this.m_material instanceof CauchyKAnisotropic)) {
      // Each axis uses 3 rows starting at 5 + 3i, for Cauchy parameters 1 to 3. Example: with type
      // 1, axis 0 covers rows 5 to 7 and axis 1 covers rows 8 to 10. The loop does not stop at a
      // match, but a given row can fall in only one axis's block.
      for (int i=0; i <= type; i++) {
        switch (row - i*3) {
          case 5: if (col == 0)
        		  value = m_material.getParameterName(1, i, 0);
                  else if (col == 1)
    	   		value = m_material.getDisplayValue(1, 0, i);
                  else if (col == 2)
    	   		value = new Boolean(m_material.getParameter(1, 0, i).isCalculate());
                  else if (col == 3)
        	   		value = new Boolean(m_material.getParameter(1, 0, i).isDisplayed());
		      	break;
          case 6: if (col == 0){
                  value = m_material.getParameterName(2, i, 0);
          } else if (col == 1)
    		value = m_material.getDisplayValue(2, 0, i);
          else if (col == 2)
    		value = new Boolean(m_material.getParameter(2, 0, i).isCalculate());
          else if (col == 3)
        	value = new Boolean(m_material.getParameter(2, 0, i).isDisplayed());
		      break;
          case 7:  if (col == 0)
		  value = m_material.getParameterName(3, i, 0);
          else if (col == 1)
    		value = m_material.getDisplayValue(3, 0, i);
          else if (col == 2)
    		value = new Boolean(m_material.getParameter(3, 0, i).isCalculate());
          else if (col == 3)
        		value = new Boolean(m_material.getParameter(3, 0, i).isDisplayed());
		      break;
        }
        if (this.m_material instanceof CauchyKAnisotropic) {
          // The K rows come after the Cauchy rows of all axes, so they are shifted past those
          // and then by 3 per axis, like the Cauchy rows.
          switch (row - 3*type - 3*i) {
            // Example for CauchyKAnisotropic with type 1: the Cauchy rows end at 10, so axis 0's K
            // rows are 11 to 13 (row - 3 gives 8 to 10). Axis 1's K rows are 14 to 16, the last of
            // the 17 rows that getRowCount reports.
            case 8: if (col == 0)
    		value = m_material.getParameterName(4, i, 0);
            else if (col == 1)
      		value = m_material.getDisplayValue(4, 0, i);
            else if (col == 2)
        	 	value = new Boolean(m_material.getParameter(4, 0, i).isCalculate());
            else if (col == 3)
        		value = new Boolean(m_material.getParameter(4, 0, i).isDisplayed());
                    break;
            case 9: if (col == 0)
    		value = m_material.getParameterName(5, i, 0);
            else if (col == 1)
      		value = m_material.getDisplayValue(5, 0, i);
            else if (col == 2)
        	 	value = new Boolean(m_material.getParameter(5, 0, i).isCalculate());
            else if (col == 3)
        	 	value = new Boolean(m_material.getParameter(5, 0, i).isDisplayed());
                    break;
            case 10: if (col == 0)
    		value = m_material.getParameterName(6, i, 0);
            else if (col == 1)
      		value = m_material.getDisplayValue(6, 0, i);
            else if (col == 2)
        	 	value = new Boolean(m_material.getParameter(6, 0, i).isCalculate());
            else if (col == 3)
        		value = new Boolean(m_material.getParameter(6, 0, i).isDisplayed());
		      	break;
              }
        }
      }
    } else if (this.m_material instanceof TaucLorentzAnisotropic) {
      // Each axis uses 5 rows starting at 5 + 5i, for parameters 0 to 4. Example: with type 2, row
      // 17 falls in axis 2 (17 - 10 = 7), which gives parameter 2.
      for (int i=0; i <= type; i++) {
    		switch (row-i*5) {
		      case 5: if (col == 0) {
    			  value = m_material.getParameterName(0, i, 0);
    		      } else if (col == 1) {
	    			value = m_material.getDisplayValue(0, 0, i);
		      } else if (col == 2) {
	    			value = new Boolean(m_material.getParameter(0, 0, i).isCalculate());
           } else if (col == 3) {
        		 	value = new Boolean(m_material.getParameter(0, 0, i).isDisplayed());
		      }
			    	break;
		      case 6:  if (col == 0) {
    			  value = m_material.getParameterName(1, i, 0);
     		  } else if (col == 1) {
	    			value = m_material.getDisplayValue(1, 0, i);
         } else if (col == 2) {
				value = new Boolean(m_material.getParameter(1, 0, i).isCalculate());
           } else if (col == 3) {
        		 	value = new Boolean(m_material.getParameter(1, 0, i).isDisplayed());
		      }
			    	break;
		      case 7:  if (col == 0) {
			  		value = m_material.getParameterName(2, i, 0);
	 	      } else if (col == 1) {
    			value = m_material.getDisplayValue(2, 0, i);
		      } else if (col == 2) {
    				value = new Boolean(m_material.getParameter(2, 0, i).isCalculate());
           } else if (col == 3) {
        		 	value = new Boolean(m_material.getParameter(2, 0, i).isDisplayed());
      		}
			    	break;
              case 8:   if (col == 0) {
    			  value = m_material.getParameterName(3, i, 0);
         		  } else if (col == 1) {
	    			value = m_material.getDisplayValue(3, 0, i);
         		} else if (col == 2) {
				 value = new Boolean(m_material.getParameter(3, 0, i).isCalculate());
           } else if (col == 3) {
        		 	value = new Boolean(m_material.getParameter(3, 0, i).isDisplayed());
		      }
			    	break;
              case 9:    if (col == 0) {
    			  value = m_material.getParameterName(4, i, 0);
		      		} else if (col == 1) {
	    			value = m_material.getDisplayValue(4, 0, i);
			      } else if (col == 2) {
	    			value = new Boolean(m_material.getParameter(4, 0, i).isCalculate());
           } else if (col == 3) {
        		 	value = new Boolean(m_material.getParameter(4, 0, i).isDisplayed());
		      }
			    	break;
		}
      }
    } else if ((this.m_material instanceof HOAnisotropic) || (this.m_material instanceof DrudeLorentzAnisotropic)) {
      // For row 5, column 1 returns the fixed text Num. Oscillators rather than a count.
      if ((col == 1) && (row == 5))
        return "Num. Oscillators";
      // factor is the row block per axis: four rows per oscillator, plus P and Tau for a
      // DrudeLorentz.
      int numOsc = ((HOscillator) this.m_material).getNumOsc();
      int factor = 4 * numOsc;
      if (this.m_material instanceof DrudeLorentz)
       factor += 2;
      int res, col1;
      // Oscillator rows begin at 6, or at 8 once the DrudeLorentz rows are taken.
      int startRow = 6;

      for (int i=0; i <= type; i++) {
        int resZ;
 	res = row - factor*i;
	// For a DrudeLorentzAnisotropic axis, block rows 6 and 7 show parameters 4 and 5 of that axis.
	if (this.m_material instanceof DrudeLorentzAnisotropic) {
          if (res == 6) {
            if (col == 0)
              value = m_material.getParameterName(4, i, 0);
            else if (col == 1)
              value = m_material.getDisplayValue(4, 0, i);
            else if (col == 2)
              value = new Boolean(m_material.getParameter(4, 0, i).isCalculate());
            else if (col == 3)
              value = new Boolean(m_material.getParameter(4, 0, i).isDisplayed());
	  } else if (res == 7) {
            if (col == 0)
              value = m_material.getParameterName(5, i, 0);
            else if (col == 1)
              value = m_material.getDisplayValue(5, 0, i);
            else if (col == 2)
              value = new Boolean(m_material.getParameter(5, 0, i).isCalculate());
            else if (col == 3)
              value = new Boolean(m_material.getParameter(5, 0, i).isDisplayed());
	  }
	  // Set inside the loop and not reset, so every axis after the first also uses the shifted
	  // start of 8.
	  startRow = 8;	
	}

	// resZ counts oscillator rows from 1. (resZ-1)%4 picks the parameter, and (resZ-1)/4 + 1 gives
	// the 1-based oscillator, passed on as col1-1. Example for HOAnisotropic with two oscillators
	// (factor 8): row 15 at axis 1 gives res 7 and resZ 2, so parameter 1 of oscillator 0.
	if (res > startRow-1){
          resZ = res - (startRow-1);
          if (resZ <= 4 * numOsc) {
            int osc = (resZ-1)%4;
            col1 = ((int) ((resZ-1)/4.))+1;

       	    switch (osc) {
              case 0: if (col == 0)
      			value = m_material.getParameterName(0, i, col1-1);
		      	else if (col == 1)
      			value = m_material.getDisplayValue(0, col1-1, i);
          else if (col == 2)
        		value = new Boolean(m_material.getParameter(0, col1-1, i).isCalculate());
          else if (col == 3)
        		value = new Boolean(m_material.getParameter(0, col1-1, i).isDisplayed());
		      	break;
		      case 1: if (col == 0)
      			value = m_material.getParameterName(1, i, col1-1);
		      	else if (col == 1)
      			value = m_material.getDisplayValue(1, col1-1, i);
          else if (col == 2)
        		value = new Boolean(m_material.getParameter(1, col1-1, i).isCalculate());
          else if (col == 3)
        		value = new Boolean(m_material.getParameter(1, col1-1, i).isDisplayed());
		      	break;
		      case 2: if (col == 0)
      			value = m_material.getParameterName(2, i, col1-1);
		      	else if (col == 1)
      			value = m_material.getDisplayValue(2, col1-1, i);
           else if (col == 2)
        		value = new Boolean(m_material.getParameter(2, col1-1, i).isCalculate());
           else if (col == 3)
        		value = new Boolean(m_material.getParameter(2, col1-1, i).isDisplayed());
		      	break;
		      case 3: if (col == 0)
      			value = m_material.getParameterName(3, i, col1-1);
		      	else if (col == 1)
      			value = m_material.getDisplayValue(3, col1-1, i);
          else if (col == 2)
        		value = new Boolean(m_material.getParameter(3, col1-1, i).isCalculate());
          else if (col == 3)
        		value = new Boolean(m_material.getParameter(3, col1-1, i).isDisplayed());
		      	break;
            }
          }
        }
      }
    } else if ((this.m_material instanceof SellmeierAnisotropic) || (this.m_material instanceof Sellmeier2Anisotropic)) {
      if ((col == 1) && (row == 5))
        return "Num. Oscillators";
      // Each axis block holds two rows per oscillator from row 6, plus two more for Sellmeier2;
      // factor is that block size.
      int numOsc = ((Sellmeier) this.m_material).getNumOsc();
        int factor = 2 * numOsc;
        if (this.m_material instanceof Sellmeier2)
        	factor += 2;
        int res;
        for (int i=0; i <= type; i++) {
          res = row - factor*i;
          if (res > 5) {
          	if (res-5 <= (2*numOsc)) {
          		// The loop is a division by two: offS becomes (res-6)%2, choosing parameter 0 or
          		// 1, and osc becomes (res-6)/2.
          		int offS = res-6;
		    	int osc = 0;
          		while (offS > 1) {
          	    	offS-=2;
          		    osc++;
          		}

  		    switch (offS) {
          		case 0: if (col == 0)
                			value = m_material.getParameterName(0, i, osc);
		      			else if (col == 1)
      						value = m_material.getDisplayValue(0, osc, i);
                       		else if (col == 2)
        						value = new Boolean(m_material.getParameter(0, osc, i).isCalculate());
		      				else if (col == 3)
          						value = new Boolean(m_material.getParameter(0, osc, i).isDisplayed());
                      		break;
                  	case 1: if (col == 0)
                  				value = m_material.getParameterName(1, i, osc);
		      				else if (col == 1)
      							value = m_material.getDisplayValue(1, osc, i);
		      				else if (col == 2)
        						value = new Boolean(m_material.getParameter(1, osc, i).isCalculate());
		      				else if (col == 3)
          						value = new Boolean(m_material.getParameter(1, osc, i).isDisplayed());
                      		break;
                 	}
                } else if ((res-5 > (2*numOsc)) && (this.m_material instanceof Sellmeier2)) {
                	if (UtilsLeo.even(res)) {
                	if (col == 0)
		        	value = m_material.getParameterName(2, i, 0);
          		else if (col == 1)
      	    		value = m_material.getDisplayValue(2, 0, i);
      	    	else if (col == 2)
        			value = new Boolean(m_material.getParameter(2, 0, i).isCalculate());
          		else if (col == 3)
        			value = new Boolean(m_material.getParameter(2, 0, i).isDisplayed());
                  	} else if (col == 0) {
		        value = m_material.getParameterName(3, i, 0);
          	} else if (col == 1)
      	  		value = m_material.getDisplayValue(3, 0, i);
      	  	else if (col == 2)
        		value = new Boolean(m_material.getParameter(3, 0, i).isCalculate());
          	else if (col == 3)
        		value = new Boolean(m_material.getParameter(3, 0, i).isDisplayed());
	        }
	      }
	    }
    }
    return value;
  }


  /**
   * Lays out a CombinedMaterial as the five shared header rows followed by each constituent's rows
   * in turn. Each constituent's own single-index accessors supply the names, values and flags.
   */
  private Object getCombinedValueAt(int row, int col) {
    Object value = null;
    CombinedMaterial m_material = (CombinedMaterial) this.m_material;
    if (row < 5) {
      switch (row) {
        case 0: if (col == 0) {
                  value = "Min.Wavelength";
                } else if (col == 1) {
                  value = m_material.getMinWavelength().getDisplayValue(wl_unit);
                }
                break;
        case 1: if (col == 0) {
                  value = "Max.Wavelength";
                } else if (col == 1) {
                  value = m_material.getMaxWavelength().getDisplayValue(wl_unit);
                }
                break;
        case 2: if (col == 0) {
                  value = "Num.Wavelengths";
                } else if (col == 1) {
                  value = String.valueOf(this.m_material.size());
                }
                break;
        case 3: if (col == 0) {
                  value = "Wavelength Unit";
                } else if (col == 1) {
                  value = Wavelength.Label[wl_unit];
                }
                break;
        case 4: if (col == 0) {
                  value = "Optical Unit";
                } else if (col == 1) {
                  value = OptCnst.Label_Combo_Unit[oc_unit];
                }
                break;
      }
    } else {
      // getDisplayedRowsByMaterial must give one row count per constituent, in the same order as
      // getAllMaterials.
      ParamMaterialBase[] exArray = m_material.getAllMaterials();
      if (exArray != null && exArray.length > 0) {
        int[] rowDisplay = m_material.getDisplayedRowsByMaterial();

        // row1 counts from 0 at row 5, so "row1 < totalRows" sends the first rowDisplay[0]
        // rows to constituent 0. Each later constituent gets exactly rowDisplay[i] rows.
        int row1  = row - 5;
        // temp sums the rows of the constituents already passed, so row1 - temp is the row within
        // the constituent that owns it.
        int temp = 0;
        int totalRows = 0;
	for (int i=0; i<exArray.length; i++) {

          totalRows += rowDisplay[i];

          // Example: with row counts {3, 5}, row 9 gives row1 4. Constituent 0 ends at 3, so temp
          // becomes 3, and constituent 1 (ending at 8) owns the row with row2 = 1.
          if (row1  < totalRows) {
            int row2 = row1 - temp;
            // When the constituent is an oscillator model, its local row 0 is the oscillator count
            // and its parameter rows are shifted down by one.
            int offset = 0;
            // oscillator models show the number of oscillators as their first row
            if (exArray[i] instanceof HOscillator)
              offset = 1;
            else if (exArray[i] instanceof Sellmeier)
              offset = 1;

	    // Column 0 names the parameter of the local row, one index lower when a count row comes
	    // first.
	    switch (col) {
              case 0: if (offset > 0)
		row2--;
		return exArray[i].getParameterName(row2);
              // Column 1 shows the oscillator count on the count row and the constituent's display
              // value elsewhere. In the example, an HOscillator as constituent 1 shows parameter 0
              // for row 9.
              case 1: if (offset > 0) {
                        if (row2 == 0) {
                          if (exArray[i] instanceof HOscillator)
                            return String.valueOf(((HOscillator) exArray[i]).getNumOsc());
                          else
                            return String.valueOf(((Sellmeier) exArray[i]).getNumOsc());
			}else
			  row2--;
                      }
                      return exArray[i].getDisplayValue(row2);
              // Calc and Show flags; the count row has no flag and shows an empty string.
              case 2: if (offset > 0) {
                        if (row2 == 0) {
                          return "";
                        }
			row2--;
		      }
                      return new Boolean(exArray[i].getParameter(row2).isCalculate());
	      case 3: if (offset > 0) {
                        if (row2 == 0) {
                          return "";
                        }
			row2--;
		      }
                      return new Boolean(exArray[i].getParameter(row2).isDisplayed());
              default: return value;
            }
          }
          temp = temp + rowDisplay[i];
        }
      }
    }
    // Null when the row lies past every constituent or the material has no constituents.
    return value;
  }


  /**
   * Reads cells of isotropic parametric models one column at a time: column 0 holds names, column
   * 1 values, and columns 2 and 3 the Calc and Show flags. Most families show those flags only in
   * layer mode. Each family's row decoding here must match getRowCount and the matching branch of
   * setValueAt.
   */
  private Object getParamValueAt(int row, int col) {
    Object value = null;
    ParamMaterialBase m_material = (ParamMaterialBase) this.m_material;

    // EMA types keep the layout below even when they are AnisotropicMaterial instances; other
    // anisotropic models use the per-axis layout.
    if ((m_material instanceof AnisotropicMaterial) && !(m_material instanceof EMABase))
      return getAnisotropicValueAt(row, col);

    // Rows 0 to 4 are the header rows common to every parametric model.
    if (col == 0) {
      switch (row) {
        case 0: return "Min.Wavelength";
        case 1: return "Max.Wavelength";
        case 2: return "Num.Wavelengths";
        case 3: return "Wavelength Unit";
        case 4: return "Optical Unit";
        default:
          // FormBirMaterial is tested before EMABase so that it gets its own labels: rows 5 to 9
          // are the type, both materials, the pitch and the fill factor.
          if (m_material instanceof FormBirMaterial) {
            switch (row) {
              case 5: return "EMA type";
              case 6: return "Grating Material";
              case 7: return "Filler Material";
              case 8: return "Pitch, nm";
              case 9: return "Fill Factor,%";
            }
          } else if (m_material instanceof EMABase) {
            // With two constituents, rows 7 and 8 name the materials and rows 9 and 10 hold their
            // percentages. With three, row 9 names the third material and rows 10 to 12 hold the
            // three percentages. With EMA type 1, the host material's row gets a (Host) suffix.
            switch (row) {
              case 5: return "EMA type";
              case 6: return "Num. Components";
              case 7: value = "Material #1";
                      if ((((EMABase) m_material).getEMAType() == 1) && (((EMABase) m_material).getHostIndex() == 0))
                        value = (String) value + "(Host)";
                      return value;
              case 8: value = "Material #2";
                      if ((((EMABase) m_material).getEMAType() == 1) && (((EMABase) m_material).getHostIndex() == 1))
                        value = (String) value + "(Host)";
                      return value;
              case 9: if (((EMABase) m_material).getNumConstituents() == 2)
                        return "Material 1 %";
                      return "Material #3";
              case 10: if (((EMABase) m_material).getNumConstituents() == 2)
                        return "Material 2 %";
                      return "Material 1 %";
              case 11: if (((EMABase) m_material).getNumConstituents() == 3)
                        return "Material 2 %";
                      break;
              case 12: if (((EMABase) m_material).getNumConstituents() == 3)
                        return "Material 3 %";
                      break;
            }
          } else if ( (m_material instanceof Cauchy) ||
                      (m_material instanceof CauchyK) ) {
            // Names for rows 5 to 7 come from Cauchy.ParameterNames, and the K variant's rows 8 to
            // 10 from ParameterNamesK. The value and flag columns read parameter indices 1 to 3
            // and 4 to 6 for those rows.
            switch (row) {
              case 5:  return Cauchy.ParameterNames[0];
              case 6:  return Cauchy.ParameterNames[1];
              case 7:  return Cauchy.ParameterNames[2];
              default: if (m_material instanceof CauchyK) {
                         switch (row) {
                           case 8:   return CauchyK.ParameterNamesK[0];
                           case 9:   return CauchyK.ParameterNamesK[1];
                           case 10:  return CauchyK.ParameterNamesK[2];
                         }
                       }
            }
          } else if  ((m_material instanceof AmorphousFB) ||
                      (m_material instanceof AmorphousFBOsc) ||
                      (m_material instanceof Adachi) ||
                      (m_material instanceof Hartman) ||
                      (m_material instanceof Conrady) ||
                      (m_material instanceof SchottBriot) ||
                      (m_material instanceof Afromovitz) ||
                      (m_material instanceof ClassicalOscillator) ) {
            // Row 5 + j names parameter j, for j from 0 to getNumParameters() - 1; other rows stay
            // null.
            if ((row > 4) && (row <= (4 + m_material.getNumParameters())))
              return m_material.getParameterName(row-5, 0);
          } else if ((m_material instanceof TaucLorentz) &&
                     !(m_material instanceof TaucLorentzMulti)) {
            // Rows 5 to 9 name parameters 0 to 4. For a material that is not TaucLorentzDrude, row
            // 10 runs on into case 11, fails that test too, and reaches the Cody checks below.
            switch (row) {
              case 5: return m_material.getParameterName(0, 0);
              case 6: return m_material.getParameterName(1, 0);
              case 7: return m_material.getParameterName(2, 0);
              case 8: return m_material.getParameterName(3, 0);
              case 9: return m_material.getParameterName(4, 0);
              case 10: if (m_material instanceof TaucLorentzDrude)
                         return m_material.getParameterName(5, 0);
              case 11: if (m_material instanceof TaucLorentzDrude)
                         return m_material.getParameterName(6, 0);
                       break;
            }
            // CodyLorentz adds parameter 5 at row 10, and CodyLorentzUrbach adds parameters 6 and
            // 7 at rows 11 and 12.
            if ((m_material instanceof CodyLorentz) && (row == 10))
              return m_material.getParameterName(5, 0);
            if ((m_material instanceof CodyLorentzUrbach) && (row == 11))
              return m_material.getParameterName(6, 0);
            if ((m_material instanceof CodyLorentzUrbach) && (row == 12))
              return m_material.getParameterName(7, 0);
          } else if (m_material instanceof TaucLorentzMulti) {
            // Oscillator rows begin at 8, four per oscillator in the order EG, A, E0, C, and the
            // loop turns row - 8 into an oscillator index and a position. Example: row 13 gives 5,
            // so oscillator 1, position 1, ParameterANames[1]. The name arrays are indexed by
            // oscillator and must hold at least numOsc entries.
            switch (row) {
              case 5: return "Num. Oscillators";
              case 6: return "Linked Eg";
              case 7: return m_material.getParameterName(0, 0);
              default:
                int numOsc = ((TaucLorentzMulti) m_material).getNumOsc();
                if ((row > 7) && (row - 7 <= 4*numOsc)) {
                  int offS1 = row - 8;
                  int osc = 0;
                  while (offS1 > 3) {
                    offS1 -= 4;
                    osc++;
                  }
                  switch (offS1) {
                    case 0: return TaucLorentzMulti.ParameterEGNames[osc];
                    case 1: return TaucLorentzMulti.ParameterANames[osc];
                    case 2: return TaucLorentzMulti.ParameterE0Names[osc];
                    case 3: return TaucLorentzMulti.ParameterCNames[osc];
                  }
                }
            }
          } else if (m_material instanceof HOscillator) {
            // Row 5 holds the count. DrudeLorentz puts P and Tau at rows 6 and 7 and starts the
            // oscillators at 8. CPExciton puts UVTerm at row 6 and starts the oscillators at 7,
            // with a fifth row per oscillator.
            if (row == 5)
              return "Num. Oscillators";
            int offS = 6;
            if (m_material instanceof DrudeLorentz) {
              if (row == 6)
                return DrudeLorentz.ParameterPName;
              if (row == 7)
                return DrudeLorentz.ParameterTauName;
              offS = 8;
            }
            int factor = 4; // four parameters
            if (m_material instanceof CPExciton) {
              if (row == 6)
                return "UVTerm";
              factor = 5;
              offS = 7;
            }
            int numOsc = ((HOscillator) m_material).getNumOsc();
            // The check keeps row - (offS - 1) within 1 to factor * numOsc, and the loop then
            // splits row - offS into oscillator and position. Example for CPExciton with two
            // oscillators: row 13 gives 6, so oscillator 1, position 1, ParameterENames[1].
            if ((row > offS - 1) && (row - (offS - 1) <= (factor * numOsc))) {
              int offS1 = row - offS, osc = 0;
              while (offS1 > factor - 1) {
                offS1 -= factor;
                osc++;
              }
              switch (offS1) {
                case 0: return HOscillator.ParameterANames[osc];
                case 1: return HOscillator.ParameterENames[osc];
                case 2: return HOscillator.ParameterGNames[osc];
                case 3: return HOscillator.ParameterTNames[osc];
                case 4: return CPExciton.ParameterDNames[osc];
              }
            }
          } else if (m_material instanceof LorentzDrudeOscillatorIR) {
            // Rows from 6 name parameters by the flat index row - 6 into the material's parameter
            // list.
            if (row == 5)
              return "Num. Oscillators";
            return m_material.getParameterName(row-6);
          } else if (m_material instanceof Sellmeier) {
            // Row 5 holds the count; the oscillators take two rows each from row 6, A then L.
            if (row == 5)
              return "Num. Oscillators";
            int numOsc = ((Sellmeier) m_material).getNumOsc();
            if (row > 5 && (row-5 <= (2 * numOsc))) {
              int offS1 = row-6;
              int osc = 0;
              while (offS1 > 1) {
                offS1 -= 2;
                osc++;
              }
              switch (offS1) {
                case 0: return Sellmeier.ParameterANames[osc];
                case 1: return Sellmeier.ParameterLNames[osc];
              }
            } else if (((row-5) > 2 * numOsc) && (m_material instanceof Sellmeier2)) {
              // Rows after the oscillators are Sellmeier2's extra parameters: even rows name
              // parameter 2 and odd rows parameter 3. Example with one oscillator: rows 6 and 7
              // are A and L, row 8 is parameter 2 and row 9 is parameter 3.
              if (UtilsLeo.even(row))
                return m_material.getParameterName(2, 0);
              return m_material.getParameterName(3, 0);
            }
          } else if (m_material instanceof CompoundBinaryMaterial) {
            // Rows 5 and 6 are the component count and the composition, and rows from 7 are
            // labelled Component 0, 1 and so on. With no components, the break leaves the outer
            // switch and the cell stays null.
            CompoundBinaryMaterial p = (CompoundBinaryMaterial) m_material;
            int len = p.getNumComp();
            if (row == 5)
              value = "Num.Components";
            else if (row == 6)
              value = "Composition(VF)";
            else if (row > 6) {
              if (len == 0)
                break;

              row = row - 7;
              if (row < len)
                value = "Component " + String.valueOf(row);
            }
          }
      }
    } else if (col == 1) {
      // Header values are formatted with the current units, and the material's size is shown as
      // the number of wavelengths.
      switch (row) {
        case 0: return this.m_material.getMinWavelength().getDisplayValue(wl_unit);
        case 1: return this.m_material.getMaxWavelength().getDisplayValue(wl_unit);
        case 2: return String.valueOf(this.m_material.size());
        case 3: return Wavelength.Label[wl_unit];
        case 4: return OptCnst.Label_Combo_Unit[oc_unit];
        default:
          // a form birefringent material continues into the EMA rows below
          if (m_material instanceof FormBirMaterial) {
            switch (row) {
              case 5: return "Form Birefrigent Material";
              case 6: {
                Material mat = ((EMABase) m_material).getConstituent(0);
                // An empty constituent slot shows a placeholder such as #1 instead of a material
                // name.
                if (mat == null)
                  return "#1";
                return mat.getName();
              }
              case 7: {
                Material mat = ((EMABase) m_material).getConstituent(1);
                if (mat == null)
                  return "#2";
                return mat.getName();
              }
              // The pitch is shown unformatted, while UtilsLeo.trimDoubleToString cuts the fill
              // factor to two decimals.
              case 8: return String.valueOf(((FormBirMaterial) m_material).getPitch().getValue());
              case 9: return UtilsLeo.trimDoubleToString(((FormBirMaterial) m_material).getFv(0).getValue(), 2);
            }
          }
          if (m_material instanceof EMABase) {
            switch (row) {
              // getEMAType() indexes EMABase.ema_material_type, so it must be within that array.
              case 5: return EMABase.ema_material_type[((EMABase) m_material).getEMAType()];
              case 6: {
                int num_const = ((EMABase) m_material).getNumConstituents();
                return String.valueOf(num_const);
              }
              case 7: {
                Material mat = ((EMABase) m_material).getConstituent(0);
                if (mat == null)
                  return "#1";
                return mat.getName();
              }
              case 8: {
                Material mat = ((EMABase) m_material).getConstituent(1);
                if (mat == null)
                  return "#2";
                return mat.getName();
              }
              // Row 9 has two meanings: for two constituents it is the first fraction, trimmed to
              // two decimals, and for three it is the third material's name.
              case 9: {
                if (((EMABase) m_material).getNumConstituents() == 2)
                  return UtilsLeo.trimDoubleToString(((EMABase) m_material).getFv(0).getValue(), 2);
                Material mat = ((EMABase) m_material).getConstituent(2);
                if (mat == null)
                  return "#3";
                return mat.getName();
              }
              // Fractions come from getDisplayValue(0, k) for constituent k. With two
              // constituents, row 10 shows constituent 1; with three, rows 10 to 12 show
              // constituents 0 to 2.
              case 10: if (((EMABase) m_material).getNumConstituents() == 2)
                         return m_material.getDisplayValue(0, 1);
                       return m_material.getDisplayValue(0, 0);
              case 11: if (((EMABase) m_material).getNumConstituents() == 3)
                         return m_material.getDisplayValue(0, 1);
                       break;
              case 12: if (((EMABase) m_material).getNumConstituents() == 3)
                         return m_material.getDisplayValue(0, 2);
                       break;
            }
          } else if ( (m_material instanceof Cauchy) ||
                      (m_material instanceof CauchyK) ) {
            switch (row) {
              // Cauchy values use parameter indices 1 to 3, and the K rows use 4 to 6; index 0 is
              // not shown in this table.
              case 5:  return m_material.getDisplayValue(1, 0);
              case 6:  return m_material.getDisplayValue(2, 0);
              case 7:  return m_material.getDisplayValue(3, 0);
              default: if (m_material instanceof CauchyK) {
                         switch (row) {
                           case 8:   return m_material.getDisplayValue(4, 0);
                           case 9:   return m_material.getDisplayValue(5, 0);
                           case 10:  return m_material.getDisplayValue(6, 0);
                         }
                       }
            }
          } else if  ((m_material instanceof AmorphousFB) ||
                      (m_material instanceof AmorphousFBOsc) ||
                      (m_material instanceof Adachi) ||
                      (m_material instanceof Hartman) ||
                      (m_material instanceof Conrady) ||
                      (m_material instanceof SchottBriot) ||
                      (m_material instanceof Afromovitz) ||
                      (m_material instanceof ClassicalOscillator) ) {
            // Row 5 + j shows parameter j, as in the name column.
            if ((row > 4) && (row <= (4+m_material.getNumParameters())))
              return m_material.getDisplayValue(row-5, 0);
          } else if (((m_material instanceof TaucLorentz) ||
                      (m_material instanceof TaucLorentzDrude)) &&
                     !(m_material instanceof TaucLorentzMulti)) {
            // Same row mapping as the name column, with the same run-on from case 10 to case 11
            // for materials that are not TaucLorentzDrude.
            switch (row) {
              case 5: return m_material.getDisplayValue(0, 0);
              case 6: return m_material.getDisplayValue(1, 0);
              case 7: return m_material.getDisplayValue(2, 0);
              case 8: return m_material.getDisplayValue(3, 0);
              case 9: return m_material.getDisplayValue(4, 0);
              case 10: if (m_material instanceof TaucLorentzDrude)
                         return m_material.getDisplayValue(5, 0);
              case 11: if (m_material instanceof TaucLorentzDrude)
                         return m_material.getDisplayValue(6, 0);
                       break;
            }
            if ((m_material instanceof CodyLorentz) && (row == 10))
              return m_material.getDisplayValue(5, 0);
            if ((m_material instanceof CodyLorentzUrbach) && (row == 11))
              return m_material.getDisplayValue(6, 0);
            if ((m_material instanceof CodyLorentzUrbach) && (row == 12))
              return m_material.getDisplayValue(7, 0);
          } else if (m_material instanceof TaucLorentzMulti) {
            // Row 5 shows the count as text and row 6 the linked-Eg state as a Boolean.
            switch (row) {
              case 5: return String.valueOf(((TaucLorentzMulti) m_material).getNumOsc());
              case 6: return new Boolean(((TaucLorentzMulti) m_material).isEgLinked());
              case 7: return m_material.getDisplayValue(0, 0);
              default:
                int numOsc = ((TaucLorentzMulti) m_material).getNumOsc();
                if ((row > 7) && (row - 7 <= 4*numOsc)) {
                  int offS1 = row - 8;
                  int osc = 0;
                  while (offS1 > 3) {
                    offS1 -= 4;
                    osc++;
                  }
                  // Positions 0 to 3 read display indices 1, 2, 4 and 3, not 1 to 4 in order. The
                  // flag columns and setValueAt use the same mapping and must stay in step with
                  // it.
                  switch (offS1) {
                    case 0: return ((TaucLorentzMulti) m_material).getDisplayValue(1, osc);
                    case 1: return ((TaucLorentzMulti) m_material).getDisplayValue(2, osc);
                    case 2: return ((TaucLorentzMulti) m_material).getDisplayValue(4, osc);
                    case 3: return ((TaucLorentzMulti) m_material).getDisplayValue(3, osc);
                  }
                }
            }
          } else if (m_material instanceof HOscillator) {
            // CPExciton's UVTerm at row 6 reads display index 4, and each oscillator's fifth row
            // reads index 5.
            if (row == 5)
              return String.valueOf(((HOscillator) m_material).getNumOsc());
            int offS = 6;
            if (m_material instanceof DrudeLorentz) {
              if (row == 6)
                return m_material.getDisplayValue(4, 0);
              if (row == 7)
                return m_material.getDisplayValue(5, 0);
              offS = 8;
            }
            int factor = 4; // four parameters
            if (m_material instanceof CPExciton) {
              if (row == 6)
                return m_material.getDisplayValue(4, 0);
              factor = 5;
              offS = 7;
            }
            int numOsc = ((HOscillator) m_material).getNumOsc();
            if ((row > offS - 1) && (row - (offS - 1) <= (factor * numOsc))) {
              int offS1 = row - offS, osc = 0;
              while (offS1 > factor - 1) {
                offS1 -= factor;
                osc++;
              }
              switch (offS1) {
                case 0: return ((HOscillator) m_material).getDisplayValue(0, osc);
                case 1: return ((HOscillator) m_material).getDisplayValue(1, osc);
                case 2: return ((HOscillator) m_material).getDisplayValue(2, osc);
                case 3: return ((HOscillator) m_material).getDisplayValue(3, osc);
                case 4: return ((CPExciton) m_material).getDisplayValue(5, osc);
              }
            }
          } else if (m_material instanceof LorentzDrudeOscillatorIR) {
            // Values use the same flat index row - 6 as the names.
            if (row == 5)
              return String.valueOf(((OscillatorIF) m_material).getNumOsc());
            return m_material.getDisplayValue(row-6);
          } else if (m_material instanceof Sellmeier) {
            if (row == 5)
              return String.valueOf(((Sellmeier) m_material).getNumOsc());
            int numOsc = ((Sellmeier) m_material).getNumOsc();
            if ((row > 5) && (row-5 <= (2*numOsc))) {
              int offS1 = row-6;
              int osc = 0;
              while (offS1 > 1) {
                offS1 -= 2;
                osc++;
              }
              switch (offS1) {
                case 0: return m_material.getDisplayValue(0, osc);
                case 1: return m_material.getDisplayValue(1, osc);
              }
            } else if ((row-5 > (2*numOsc)) && (m_material instanceof Sellmeier2)) {
              // Same parity rule as the name column: even rows read parameter 2 and odd rows
              // parameter 3.
              if (UtilsLeo.even(row))
                return m_material.getDisplayValue(2, 0);
              return m_material.getDisplayValue(3, 0);
            }
          } else if (m_material instanceof CompoundBinaryMaterial) {
            // createArray is called for each lookup, and the row just past the last component
            // shows Add New. Example: with two components, the names sit at rows 7 and 8 and Add
            // New at row 9.
            CompoundBinaryMaterial p = (CompoundBinaryMaterial)m_material;
            if (row == 5) {
              value = String.valueOf(p.getNumComp());
            } else if ((row == 6)) {
              value = String.valueOf( p.getVf().getValue());
            } else if (row > 6) {
              int len = p.getNumComp();
              row = row - 7;
              if (row < len) {
                CompoundBinaryMaterial.Row[] table = p.createArray();
                value = String.valueOf(table[row].getMaterial().getName());
              } else if (row == len)
                value="Add New";
            }
          }
      }
    } else if (col == 2) {
      // The composition column is shown in both modes; only row 6's Calc flag depends on layer
      // mode. With no components, every cell of this column is null except the layer-mode row 6.
      if (m_material instanceof CompoundBinaryMaterial) {
        if ((row == 6) && layerFlag)
          return new Boolean(((CompoundBinaryMaterial) m_material).getVf().isCalculate());
        CompoundBinaryMaterial p = (CompoundBinaryMaterial)m_material;
        int len = p.getNumComp();
        if (len  == 0)
          return null;
        if (row > 6) {
          row = row - 7;
          if (row < len) {
            CompoundBinaryMaterial.Row[] table = p.createArray();
            value = String.valueOf(table[row].getComposition());
          }
        }
      } else if ((m_material instanceof FormBirMaterial) && layerFlag) {
        // In layer mode, rows 8 and 9 carry the Calc flags of the pitch and the first fraction.
        if (row == 8)
          value = new Boolean(((FormBirMaterial) m_material).getPitch().isCalculate());
        else if (row == 9)
          value = new Boolean(((EMABase) m_material).getFv(0).isCalculate());
      } else if ((m_material instanceof EMABase) && layerFlag) {
        // Flags follow the fraction rows of the name column: rows 9 and 10 for two constituents,
        // rows 10 to 12 for three. Row 12, and row 11 with two constituents, leave the switch and
        // reach the check below, which answers only for three constituents.
        int num_const = ((EMABase) m_material).getNumConstituents();
        switch (row) {
          case 9: if (num_const == 2)
                    return new Boolean(((EMABase) m_material).getFv(0).isCalculate());
                  return null;
          case 10: if (num_const == 2)
                    return new Boolean(((EMABase) m_material).getFv(1).isCalculate());
                  return new Boolean(((EMABase) m_material).getFv(0).isCalculate());
          case 11: if (num_const == 3)
                    return new Boolean(((EMABase) m_material).getFv(1).isCalculate());
                  break;
          case 12: break;
          default: return null;
        }
        if (num_const == 3)
          return new Boolean(((EMABase) m_material).getFv(2).isCalculate());
      } else if ((m_material instanceof Cauchy) && layerFlag) {
        switch (row) {
          case 5:  return new Boolean(((Cauchy) m_material).getParameter(1, 0).isCalculate());
          case 6:  return new Boolean(((Cauchy) m_material).getParameter(2, 0).isCalculate());
          case 7:  return new Boolean(((Cauchy) m_material).getParameter(3, 0).isCalculate());
          default: if (m_material instanceof CauchyK) {
                     switch (row) {
                       case 8:   return new Boolean(((CauchyK) m_material).getParameter(4, 0).isCalculate());
                       case 9:   return new Boolean(((CauchyK) m_material).getParameter(5, 0).isCalculate());
                       case 10:  return new Boolean(((CauchyK) m_material).getParameter(6, 0).isCalculate());
                     }
                   }
        }
      } else if (((m_material instanceof AmorphousFB) ||
                  (m_material instanceof AmorphousFBOsc) ||
                  (m_material instanceof Adachi) ||
                  (m_material instanceof Hartman) ||
                  (m_material instanceof Conrady) ||
                  (m_material instanceof SchottBriot) ||
                  (m_material instanceof Afromovitz) ||
                  (m_material instanceof ClassicalOscillator)) && layerFlag) {
        // Flag of parameter row - 5, the same index the value column reads.
        if ((row > 4) && (row <= (4+m_material.getNumParameters())))
          value = new Boolean(m_material.getParameter(row-5, 0).isCalculate());
      } else if ((m_material instanceof TaucLorentz) &&
                 layerFlag &&
                 !(m_material instanceof TaucLorentzMulti)) {
        // Same rows as the value column; for materials that are not TaucLorentzDrude, the switch
        // runs from case 10 into case 11.
        switch (row) {
          case 5: return new Boolean(m_material.getParameter(0, 0).isCalculate());
          case 6: return new Boolean(m_material.getParameter(1, 0).isCalculate());
          case 7: return new Boolean(m_material.getParameter(2, 0).isCalculate());
          case 8: return new Boolean(m_material.getParameter(3, 0).isCalculate());
          case 9: return new Boolean(m_material.getParameter(4, 0).isCalculate());
          case 10: if (m_material instanceof TaucLorentzDrude)
                     return new Boolean(m_material.getParameter(5, 0).isCalculate());
          case 11: if (m_material instanceof TaucLorentzDrude)
                     return new Boolean(m_material.getParameter(6, 0).isCalculate());
                   break;
        }
        if ((m_material instanceof CodyLorentz) && (row == 10))
          return new Boolean(m_material.getParameter(5, 0).isCalculate());
        if ((m_material instanceof CodyLorentzUrbach) && (row == 11))
          return new Boolean(m_material.getParameter(6, 0).isCalculate());
        if ((m_material instanceof CodyLorentzUrbach) && (row == 12))
          return new Boolean(m_material.getParameter(7, 0).isCalculate());
      } else if ((m_material instanceof TaucLorentzMulti) && layerFlag) {
        // Row 7 is the shared parameter. The oscillator rows index getParametersArray by
        // oscillator, in the same 1, 2, 4, 3 order as the value column.
        if (row == 7)
          return new Boolean(m_material.getParameter(0 ,0).isCalculate());
        int numOsc = ((TaucLorentzMulti) m_material).getNumOsc();
        if ((row > 7) && (row - 7 <= 4 * numOsc)) {
          int col1 = 0, offS1 = row - 8;
          while (offS1 > 3) {
            offS1-= 4;
            col1++;
          }
          switch (offS1) {
            case 0: return new Boolean(((TaucLorentzMulti) m_material).getParametersArray(1)[col1].isCalculate());
            case 1: return new Boolean(((TaucLorentzMulti) m_material).getParametersArray(2)[col1].isCalculate());
            case 2: return new Boolean(((TaucLorentzMulti) m_material).getParametersArray(4)[col1].isCalculate());
            case 3: return new Boolean(((TaucLorentzMulti) m_material).getParametersArray(3)[col1].isCalculate());
          }
        }
      } else if ((m_material instanceof HOscillator) && layerFlag) {
        // Same offsets as the name column: oscillators start at 6, at 8 for DrudeLorentz, or at 7
        // with five rows each for CPExciton. getParametersArray(k)[n] is parameter k of oscillator
        // n.
        int offS = 6;
        if (m_material instanceof DrudeLorentz) {
          if (row == 6)
            return new Boolean(((DrudeLorentz) m_material).getP().isCalculate());
          if (row == 7)
            return new Boolean(((DrudeLorentz) m_material).getTau().isCalculate());
          offS = 8;
        }
        int factor = 4; // four parameters
        if (m_material instanceof CPExciton) {
          if (row == 6)
            return new Boolean(((CPExciton) m_material).getParametersArray(4)[0].isCalculate());
          factor = 5;
          offS = 7;
        }
        int numOsc = ((HOscillator) m_material).getNumOsc();
        if ((row > offS - 1) && (row - (offS - 1) <= (factor * numOsc))) {
          int col1 = 0, offS1 = row - offS;
          while (offS1 > factor - 1) {
            offS1 -= factor;
            col1++;
          }
          switch (offS1) {
            case 0: return new Boolean(((HOscillator) m_material).getParametersArray(0)[col1].isCalculate());
            case 1: return new Boolean(((HOscillator) m_material).getParametersArray(1)[col1].isCalculate());
            case 2: return new Boolean(((HOscillator) m_material).getParametersArray(2)[col1].isCalculate());
            case 3: return new Boolean(((HOscillator) m_material).getParametersArray(3)[col1].isCalculate());
          }
        }
      } else if (m_material instanceof LorentzDrudeOscillatorIR) {
        // This branch answers whether or not layerFlag is set, reading the flag of parameter row -
        // 6.
        if (row >= 6) value = new Boolean(m_material.getParameter(row-6).isCalculate());
      } else if ((m_material instanceof Sellmeier) && layerFlag) {
        // Oscillator rows from 6 read getParametersArray(0) or (1) by row parity; Sellmeier2's
        // extra rows read element 0 of arrays 2 and 3.
        int numOsc = ((Sellmeier) m_material).getNumOsc();
        if ((row > 5) && (row-5 <= (2*numOsc))) {
          int offS1 = row-6;
          int col1 = 0;
          while (offS1 > 1) {
            offS1 -= 2;
            col1++;
          }
          switch (offS1) {
            case 0: return new Boolean(((Sellmeier) m_material).getParametersArray(0)[col1].isCalculate());
            case 1: return new Boolean(((Sellmeier) m_material).getParametersArray(1)[col1].isCalculate());
          }
        } else if (((row-5) > (2*numOsc)) && (m_material instanceof Sellmeier2)) {
          if (UtilsLeo.even(row))
            return new Boolean(((Sellmeier2) m_material).getParametersArray(2)[0].isCalculate());
          return new Boolean(((Sellmeier2) m_material).getParametersArray(3)[0].isCalculate());
        }
      }
    } else if (col == 3) {
      // Column 3 repeats the column 2 branches with isDisplayed in place of isCalculate, so a
      // change to one column's row decoding must be made in the other too. For
      // CompoundBinaryMaterial, only row 6 in layer mode has a flag here.
      if (m_material instanceof CompoundBinaryMaterial) {
        if ((row == 6) && layerFlag)
          return new Boolean(((CompoundBinaryMaterial) m_material).getVf().isDisplayed());
      } else if ((m_material instanceof FormBirMaterial) && layerFlag) {
        if (row == 8)
          value = new Boolean(((FormBirMaterial) m_material).getPitch().isDisplayed());
        else if (row == 9)
          value = new Boolean(((EMABase) m_material).getFv(0).isDisplayed());
      } else if ((m_material instanceof EMABase) && layerFlag) {
        // Same fraction rows as in column 2, reading the Show flags.
        int num_const = ((EMABase) m_material).getNumConstituents();
        switch (row) {
          case 9: if (num_const == 2)
                    return new Boolean(((EMABase) m_material).getFv(0).isDisplayed());
                  return null;
          case 10: if (num_const == 2)
                    return new Boolean(((EMABase) m_material).getFv(1).isDisplayed());
                  return new Boolean(((EMABase) m_material).getFv(0).isDisplayed());
          case 11: if (num_const == 3)
                    return new Boolean(((EMABase) m_material).getFv(1).isDisplayed());
                  break;
          case 12: break;
          default: return null;
        }
        if (num_const == 3)
          return new Boolean(((EMABase) m_material).getFv(2).isDisplayed());
      } else if ((m_material instanceof Cauchy) && layerFlag) {
        switch (row) {
          case 5:  return new Boolean(((Cauchy) m_material).getParameter(1, 0).isDisplayed());
          case 6:  return new Boolean(((Cauchy) m_material).getParameter(2, 0).isDisplayed());
          case 7:  return new Boolean(((Cauchy) m_material).getParameter(3, 0).isDisplayed());
          default: if (m_material instanceof CauchyK) {
                     switch (row) {
                       case 8:   return new Boolean(((CauchyK) m_material).getParameter(4, 0).isDisplayed());
                       case 9:   return new Boolean(((CauchyK) m_material).getParameter(5, 0).isDisplayed());
                       case 10:  return new Boolean(((CauchyK) m_material).getParameter(6, 0).isDisplayed());
                     }
                   }
        }
      } else if (((m_material instanceof AmorphousFB) ||
                  (m_material instanceof AmorphousFBOsc) ||
                  (m_material instanceof Adachi) ||
                  (m_material instanceof Hartman) ||
                  (m_material instanceof Conrady) ||
                  (m_material instanceof SchottBriot) ||
                  (m_material instanceof Afromovitz) ||
                  (m_material instanceof ClassicalOscillator)) && layerFlag) {
        if ((row > 4) && (row <= (4+m_material.getNumParameters())))
          value = new Boolean(m_material.getParameter(row-5, 0).isDisplayed());
      } else if ((m_material instanceof TaucLorentz) &&
                 layerFlag &&
                 !(m_material instanceof TaucLorentzMulti)) {
        switch (row) {
          case 5: return new Boolean(m_material.getParameter(0, 0).isDisplayed());
          case 6: return new Boolean(m_material.getParameter(1, 0).isDisplayed());
          case 7: return new Boolean(m_material.getParameter(2, 0).isDisplayed());
          case 8: return new Boolean(m_material.getParameter(3, 0).isDisplayed());
          case 9: return new Boolean(m_material.getParameter(4, 0).isDisplayed());
          case 10: if (m_material instanceof TaucLorentzDrude)
                     return new Boolean(m_material.getParameter(5, 0).isDisplayed());
          case 11: if (m_material instanceof TaucLorentzDrude)
                     return new Boolean(m_material.getParameter(6, 0).isDisplayed());
                   break;
        }
        if ((m_material instanceof CodyLorentz) && (row == 10))
          return new Boolean(m_material.getParameter(5, 0).isDisplayed());
        if ((m_material instanceof CodyLorentzUrbach) && (row == 11))
          return new Boolean(m_material.getParameter(6, 0).isDisplayed());
        if ((m_material instanceof CodyLorentzUrbach) && (row == 12))
          return new Boolean(m_material.getParameter(7, 0).isDisplayed());
      } else if ((m_material instanceof TaucLorentzMulti) && layerFlag) {
        // Same oscillator decoding and 1, 2, 4, 3 order as column 2.
        if (row == 7)
          return new Boolean(m_material.getParameter(0, 0).isDisplayed());
        int numOsc = ((TaucLorentzMulti) m_material).getNumOsc();
        if ((row > 7) && (row - 7 <= 4 * numOsc)) {
          int col1 = 0, offS1 = row - 8;
          while (offS1 > 3) {
            offS1-= 4;
            col1++;
          }
          switch (offS1) {
            case 0: return new Boolean(((TaucLorentzMulti) m_material).getParametersArray(1)[col1].isDisplayed());
            case 1: return new Boolean(((TaucLorentzMulti) m_material).getParametersArray(2)[col1].isDisplayed());
            case 2: return new Boolean(((TaucLorentzMulti) m_material).getParametersArray(4)[col1].isDisplayed());
            case 3: return new Boolean(((TaucLorentzMulti) m_material).getParametersArray(3)[col1].isDisplayed());
          }
        }
      } else if ((m_material instanceof HOscillator) && layerFlag) {
        int offS = 6;
        if (m_material instanceof DrudeLorentz) {
          if (row == 6)
            return new Boolean(((DrudeLorentz) m_material).getP().isDisplayed());
          if (row == 7)
            return new Boolean(((DrudeLorentz) m_material).getTau().isDisplayed());
          offS = 8;
        }
        int factor = 4; // four parameters
        if (m_material instanceof CPExciton) {
          if (row == 6)
            return new Boolean(((CPExciton) m_material).getParametersArray(4)[0].isDisplayed());
          factor = 5;
          offS = 7;
        }
        int numOsc = ((HOscillator) m_material).getNumOsc();
        if ((row > offS - 1) && (row - (offS - 1) <= (factor * numOsc))) {
          int col1 = 0, offS1 = row - offS;
          while (offS1 > factor - 1) {
            offS1 -= factor;
            col1++;
          }
          switch (offS1) {
            case 0: return new Boolean(((HOscillator) m_material).getParametersArray(0)[col1].isDisplayed());
            case 1: return new Boolean(((HOscillator) m_material).getParametersArray(1)[col1].isDisplayed());
            case 2: return new Boolean(((HOscillator) m_material).getParametersArray(2)[col1].isDisplayed());
            case 3: return new Boolean(((HOscillator) m_material).getParametersArray(3)[col1].isDisplayed());
          }
        }
      } else if (m_material instanceof LorentzDrudeOscillatorIR) {
        // As in column 2, this branch does not check layerFlag.
        if (row >= 6) value = new Boolean(m_material.getParameter(row-6).isDisplayed());
      } else if ((m_material instanceof Sellmeier) && layerFlag) {
        int numOsc = ((Sellmeier) m_material).getNumOsc();
        if ((row > 5) && (row-5 <= (2*numOsc))) {
          int offS1 = row-6;
          int col1 = 0;
          while (offS1 > 1) {
            offS1 -= 2;
            col1++;
          }
          switch (offS1) {
            case 0: return new Boolean(((Sellmeier) m_material).getParametersArray(0)[col1].isDisplayed());
            case 1: return new Boolean(((Sellmeier) m_material).getParametersArray(1)[col1].isDisplayed());
          }
        } else if (((row-5) > (2*numOsc)) && (m_material instanceof Sellmeier2)) {
          if (UtilsLeo.even(row))
            return new Boolean(((Sellmeier2) m_material).getParametersArray(2)[0].isDisplayed());
          return new Boolean(((Sellmeier2) m_material).getParametersArray(3)[0].isDisplayed());
        }
      }
    }
    return value;
  }


  /**
   * Reads the cells of a TabularAnisotropic material. Row 0 holds the unit labels in columns 1 and
   * 2 and is empty elsewhere. Data row r shows point r-1, whose getOC returns one OptCnst per
   * axis.
   */
  private Object getTabularAnisotropicValueAt(int row, int col) {
    Object value = null;
    TabularAnisotropic m_material = (TabularAnisotropic) this.m_material;
    if ((col == 0) && (row != 0))
      value = String.valueOf(row);
    else if ((row == 0) && (col == 1))
      value = Wavelength.Label[wl_unit];
    else if ((row == 0) && (col == 2))
      value = OptCnst.Label_Combo_Unit[oc_unit];
    else if (row == 0)
      value = "";
    else {
      // Column 1 formats the point's wavelength in the current unit.
      if((col == 1))
        value = m_material.getWavelength(row-1).getDisplayValue(wl_unit);
      else {
        // Without flag columns, axis a owns column 2 + 2a for the first component and 3 + 2a for
        // the second. Example: column 5 is odd and 5/2 - 1 = 1, so it shows axis 1's second
        // component.
        if (!layerFlag) { 
	  OptCnst[] oc = m_material.getOC(row-1);
          if (UtilsLeo.even(col))
            value = oc[col/2-1].getDisplayValue1(oc_unit);
          else
            value = oc[col/2-1].getDisplayValue2(oc_unit);
        } else {
	   // With flags, each axis takes six columns: value, Calc, Show, value, Calc, Show. Value
	   // columns 2, 8 and 14 hold the first components of axes 0 to 2, and columns 5, 11 and 17
	   // the second components.
	   if ((col == 2) || (col == 5) || (col == 8) || (col == 11) || (col == 14) || (col == 17)) {
	     OptCnst[] oc = m_material.getOC(row - 1);
	     // The logarithm maps those columns to axes. Example: column 14 gives log2 14 ≈ 3.81, then
	     // (3.81 - 1)/2 ≈ 1.40, rounded up to axis 2. Column 11 uses 11 - 3 = 8: log2 8 = 3 and (3
	     // - 1)/2 = 1, so axis 1. Column 2 gives axis 0.
	     if (UtilsLeo.even(col))
               value = oc[(int) Math.ceil( (Math.log(col)/Math.log(2)-1)/2)].getDisplayValue1(oc_unit);
	     else
               value = oc[(int) Math.ceil( (Math.log(col-3)/Math.log(2)-1)/2)].getDisplayValue2(oc_unit);
           } else if (col <= 19) {
            // The flag columns read getParameter(component, point, axis), with component 0 for the
            // first value and 1 for the second. An IndexOutOfBoundsException from these lookups is
            // logged and leaves the cell null.
            try {
               switch (col) {
                  case 3: value = new Boolean(m_material.getParameter(0, row - 1, 0).isCalculate());
		          break;
		  case 4: value = new Boolean(m_material.getParameter(0, row - 1, 0).isDisplayed());
			  break;
                  case 6: value = new Boolean(m_material.getParameter(1, row - 1, 0).isCalculate());
                          break;
                  case 7: value = new Boolean(m_material.getParameter(1, row - 1, 0).isDisplayed());
                          break;
                  case 9: value = new Boolean(m_material.getParameter(0, row - 1, 1).isCalculate());
                          break;
                  case 10: value = new Boolean(m_material.getParameter(0, row - 1, 1).isDisplayed());
                          break;
                  case 12: value = new Boolean(m_material.getParameter(1, row - 1, 1).isCalculate());
                          break;
                  case 13: value = new Boolean(m_material.getParameter(1, row - 1, 1).isDisplayed());
                          break;
                  case 15: value = new Boolean(m_material.getParameter(0, row - 1, 2).isCalculate());
                          break;
                  case 16: value = new Boolean(m_material.getParameter(0, row - 1, 2).isDisplayed());
                          break;
                  case 18: value = new Boolean(m_material.getParameter(1, row - 1, 2).isCalculate());
                          break;
                  case 19: value = new Boolean(m_material.getParameter(1, row - 1, 2).isDisplayed());
                          break;
               }
            } catch (IndexOutOfBoundsException e) {
               logger.error("Wrong OC index", e);
		      }
		   }
	    }
      }
    }
    return value;
  }


  /**
   * overrided to allow dynamic types for each column
   */
  public Class getColumnClass(int col) {
    // Tabular layouts report JComboBox.class for the Wavelength and first value columns and Object
    // elsewhere. Parametric layouts report JComboBox.class for column 1 and Object for columns 0
    // and 2; column 3, and any other material type, fall through to the probe below.
    if (m_material instanceof Tabular || m_material instanceof TabularAnisotropic) {
      Class colClass = Object.class;
      switch (col) {
        case 1: colClass = JComboBox.class;
                break;
        case 2: colClass = JComboBox.class;
                break;
      }
      return colClass;
    } else if (m_material instanceof ParamMaterialBase) {
      if (col == 1)
        return JComboBox.class;
      if ((col == 0) || (col == 2))
        return Object.class;
    }
    // The class of the cell in row 1 decides, with Object when that cell is null. A Boolean there
    // makes the whole column Boolean, which JTable's default renderer draws as a check box.
    if (getValueAt(1, col) == null) return Object.class;
    return getValueAt(1, col).getClass();
  }


  /**
   *  Overrided from superclass <code> AbstractTableModel </code>;
   *  cells of the first column are not editable
   *
   * @return  <code> false </code> for the first column, otherwise <code> true </code>
   */
  public boolean isCellEditable(int x, int y) {
    // Swing passes the row first and the column second, so y is the column. Column 0 holds labels
    // or row numbers and is read-only, and every other cell, header rows included, is reported as
    // editable.
    if (y == 0)
      return false;
    else
      return true;
  }

  /**
   * Writes an edited cell of a parametric AnisotropicMaterial, using the same per-axis row
   * decoding as getAnisotropicValueAt. Column 1 text is parsed with UtilsLeo.stringToDouble, while
   * columns 2 and 3 must carry Boolean values for the Calc and Show flags.
   */
  private void setAnisotropicValueAt(Object value, int row, int col) {
    int type = ((AnisotropicMaterial) this.m_material).getType();
    AnisotropicMaterial m_material = (AnisotropicMaterial) this.m_material;

    // Rows 0 to 2 of column 1 set the minimum and maximum wavelength, in the current wavelength
    // unit, and the number of wavelengths. For row 2, Integer.parseInt throws
    // NumberFormatException on non-integer text.
    if ((col == 1) && (row < 3)) {
      switch (row) {
        case 0: ((ParamMaterialBase) this.m_material).setMinWavelength(
                    new Wavelength(wl_unit, UtilsLeo.stringToDouble((String) value)));
                break;
        case 1: ((ParamMaterialBase) this.m_material).setMaxWavelength(
                    new Wavelength(wl_unit, UtilsLeo.stringToDouble((String) value)));
                break;
        case 2: ((ParamMaterialBase) this.m_material).setNumWl(Integer.parseInt((String) value));
        default: break;
      }
    } else if ((this.m_material instanceof CauchyAnisotropic) || (this.m_material instanceof CauchyKAnisotropic)) {
      for (int i=0; i<=type; i++) {
        // Each axis shifts the Cauchy rows by 3, as in getAnisotropicValueAt.
        switch (row - 3*i) {
          case 5: if (col == 1)
                        m_material.getParameter(1, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
		      					else if (col == 2)
                        m_material.getParameter(1, 0, i).setCalculate((Boolean) value);
              				else if (col == 3)
                        m_material.getParameter(1, 0, i).setDisplayed((Boolean) value);
					        break;
                                   case 6: if (col == 1)
                        m_material.getParameter(2, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
		      					else if (col == 2)
                        m_material.getParameter(2, 0, i).setCalculate((Boolean) value);
              				else if (col == 3)
                        m_material.getParameter(2, 0, i).setDisplayed((Boolean) value);
					        break;
                                    case 7: if (col == 1)
                        m_material.getParameter(3, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
		      					else if (col == 2)
                        m_material.getParameter(3, 0, i).setCalculate((Boolean) value);
              				else if (col == 3)
                        m_material.getParameter(3, 0, i).setDisplayed((Boolean) value);
					        break;
		}
                if (this.m_material instanceof CauchyKAnisotropic) {
            		    // The K rows are shifted past the Cauchy rows of every axis, the same
            		    // offset the getter uses.
            		    switch (row - 3*type - 3*i) {
		              case 8: if (col == 1)
      						m_material.getParameter(4, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
		      				else if (col == 2)
    		      				m_material.getParameter(4, 0, i).setCalculate((Boolean) value);
                   		else if (col == 3)
                		      	m_material.getParameter(4, 0, i).setDisplayed((Boolean) value);
                        		break;
                      		case 9: if (col == 1)
      						m_material.getParameter(5, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
		      				else if (col == 2)
    		      				m_material.getParameter(5, 0, i).setCalculate((Boolean) value);
                   		else if (col == 3)
                		      	m_material.getParameter(5, 0, i).setDisplayed((Boolean) value);
                 				break;
                      case 10: if (col == 1)
      						m_material.getParameter(6, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
		      				else if (col == 2)
    		      				m_material.getParameter(6, 0, i).setCalculate((Boolean) value);
                   		else if (col == 3)
                		      	m_material.getParameter(6, 0, i).setDisplayed((Boolean) value);
		      			break;
	            	   }
	        }
      }
    } else if (this.m_material instanceof TaucLorentzAnisotropic) {
      // Axis i's rows are 5 + 5i to 9 + 5i, for parameters 0 to 4.
      for (int i=0; i <= type; i++) {
    		switch (row-i*5) {
		      case 5: if (col == 1)
			  		m_material.getParameter(0, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
			      else if (col == 2)
  				  		m_material.getParameter(0, 0, i).setCalculate((Boolean) value);
              else if (col == 3)
                        m_material.getParameter(0, 0, i).setDisplayed((Boolean) value);
						break;
		      case 6:  if (col == 1)
				  		m_material.getParameter(1, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
            	      else if (col == 2)
                 		m_material.getParameter(1, 0, i).setCalculate((Boolean) value);
              else if (col == 3)
                        m_material.getParameter(1, 0, i).setDisplayed((Boolean) value);
						break;
		      case 7:  if (col == 1)
				  		m_material.getParameter(2, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
			              else if (col == 2)
		            		m_material.getParameter(2, 0, i).setCalculate((Boolean) value);
              else if (col == 3)
                        m_material.getParameter(2, 0, i).setDisplayed((Boolean) value);
						break;
              case 8:   if (col == 1)
                  		m_material.getParameter(3, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
         		        else if (col == 2)
		           		m_material.getParameter(3, 0, i).setCalculate((Boolean) value);
              else if (col == 3)
                        m_material.getParameter(3, 0, i).setDisplayed((Boolean) value);
						break;
              case 9:    if (col == 1)
                		m_material.getParameter(4, 0, i).setValue(UtilsLeo.stringToDouble((String) value));
              		  else if (col == 2)
	                		m_material.getParameter(4, 0, i).setCalculate((Boolean) value);
              else if (col == 3)
                        m_material.getParameter(4, 0, i).setDisplayed((Boolean) value);
			      break;
		}
	 }
    } else if (this.m_material instanceof HOscillator) {
        // factor is the per-axis block: four rows per oscillator, plus P and Tau for a
        // DrudeLorentz.
        int numOsc = ((HOscillator) this.m_material).getNumOsc();
        int factor = 4 * numOsc;
        if (this.m_material instanceof DrudeLorentz)
        	factor += 2;
        int res, col1, resZ;
        int startRow = 6;

        for (int i2=0; i2 <= type; i2++) {
	    res = row - factor*i2;
	    // DrudeLorentzAnisotropic axes take P and Tau at block rows 6 and 7 (parameters 4 and 5)
	    // and move the oscillators to start at 8.
	    if (this.m_material instanceof DrudeLorentzAnisotropic) {
               if (res == 6) {
              	  if (col == 1)
                m_material.getParameter(4, 0, i2).setValue(UtilsLeo.stringToDouble((String) value));
              else if (col == 2)
                  m_material.getParameter(4, 0, i2).setCalculate((Boolean) value);
              else if (col == 3)
                  m_material.getParameter(4, 0, i2).setDisplayed((Boolean) value);
              } else if (res == 7) {
              	  if (col == 1)
                m_material.getParameter(5, 0, i2).setValue(UtilsLeo.stringToDouble((String) value));
              else if (col == 2)
                  m_material.getParameter(5, 0, i2).setCalculate((Boolean) value);
              else if (col == 3)
                  m_material.getParameter(5, 0, i2).setDisplayed((Boolean) value);
              }
	      startRow = 8;
	    }

            if (res > startRow-1){
                resZ = res - (startRow-1);
                if (resZ <= 4 * numOsc) {
                    // Here offS is the parameter position (resZ-1)%4 and col1 the 1-based
                    // oscillator, as in the getter.
                    int offS = (resZ-1)%4;
                    col1 = ((int) ((resZ-1)/4.))+1;

                    switch (offS) {
                        case 0: if (col == 1)
                        m_material.getParameter(0, col1-1, i2).setValue(UtilsLeo.stringToDouble((String) value));
		      			else if (col == 2)
                        m_material.getParameter(0, col1-1, i2).setCalculate((Boolean) value);
              			else if (col == 3)
                        m_material.getParameter(0, col1-1, i2).setDisplayed((Boolean) value);
			      		break;
                        case 1: if (col == 1)
                        m_material.getParameter(1, col1-1, i2).setValue(UtilsLeo.stringToDouble((String) value));
		      			else if (col == 2)
                        m_material.getParameter(1, col1-1, i2).setCalculate((Boolean) value);
              			else if (col == 3)
                        m_material.getParameter(1, col1-1, i2).setDisplayed((Boolean) value);
			      		break;
                        case 2: if (col == 1)
                        m_material.getParameter(2, col1-1, i2).setValue(UtilsLeo.stringToDouble((String) value));
		      			else if (col == 2)
                             	m_material.getParameter(2, col1-1, i2).setCalculate((Boolean) value);
              			else if (col == 3)
                        m_material.getParameter(2, col1-1, i2).setDisplayed((Boolean) value);
			      		break;
                        case 3: if (col == 1)
                        m_material.getParameter(3, col1-1, i2).setValue(UtilsLeo.stringToDouble((String) value));
		      			else if (col == 2)
                        m_material.getParameter(3, col1-1, i2).setCalculate((Boolean) value);
              			else if (col == 3)
                        m_material.getParameter(3, col1-1, i2).setDisplayed((Boolean) value);
			      		break;
                    }
                }
            }
        }
    } else if ((this.m_material instanceof SellmeierAnisotropic) || (this.m_material instanceof Sellmeier2Anisotropic)) {
      // Same block sizes and parity rule as the getter: two rows per oscillator from row 6, then
      // parameter 2 on even res and parameter 3 on odd res for Sellmeier2.
      int numOsc = ((Sellmeier) this.m_material).getNumOsc();
        int factor = 2 * numOsc;
        if (this.m_material instanceof Sellmeier2)
        	factor += 2;
        int res;
        for (int i2=0; i2 <= type; i2++) {
          res = row - factor*i2;
		      if (res > 5) {
          	if (res-5 <= (2*numOsc)) {
          		int offS1 = res-6;
        		int osc = 0;
          		while (offS1 > 1) {
          	    		offS1-=2;
          				osc++;
          		}
  		    		switch (offS1) {
          			case 0: if (col == 1)
                        m_material.getParameter(0, osc, i2).setValue(UtilsLeo.stringToDouble((String) value));
		      				else if (col == 2)
                        m_material.getParameter(0, osc, i2).setCalculate((Boolean) value);
              				else if (col == 3)
                        m_material.getParameter(0, osc, i2).setDisplayed((Boolean) value);
                   				break;
                      case 1: if (col == 1)
                        m_material.getParameter(1, osc, i2).setValue(UtilsLeo.stringToDouble((String) value));
		      				else if (col == 2)
                        m_material.getParameter(1, osc, i2).setCalculate((Boolean) value);
              				else if (col == 3)
                        m_material.getParameter(1, osc, i2).setDisplayed((Boolean) value);
					    		break;
              			}
                } else if (((res-5) > (2*numOsc)) && (this.m_material instanceof Sellmeier2)) {
                	if (UtilsLeo.even(res)) {
                	if (col == 1)
                        m_material.getParameter(2, 0, i2).setValue(UtilsLeo.stringToDouble((String) value));
		        	else if (col == 2)
                        m_material.getParameter(2, 0, i2).setCalculate((Boolean) value);
              		else if (col == 3)
                        m_material.getParameter(2, 0, i2).setDisplayed((Boolean) value);
                  	} else {
		        if (col == 1)
                        m_material.getParameter(3, 0, i2).setValue(UtilsLeo.stringToDouble((String) value));
		      	  	else if (col == 2)
                        m_material.getParameter(3, 0, i2).setCalculate((Boolean) value);
              	  	else if (col == 3)
                        m_material.getParameter(3, 0, i2).setDisplayed((Boolean) value);
                  	}
	        }
	    }
        }
    }
  }

  /**
   * Writes a TabularAnisotropic cell; row 0 holds the unit labels and is ignored.
   */
  private void setTabularAnisotropicValueAt(Object value, int row, int col) {
    if (row == 0)
       return;
    TabularAnisotropic m_material = (TabularAnisotropic) this.m_material;
    if ((col == 1)) {
      // A wavelength edit moves the point: the new wavelength is added with the old point's
      // constants, then the old wavelength is deleted. The order matters because getOC(row-1) must
      // be read while the old point still exists. add returns the new index x, and table row x+1
      // is refreshed. An edit that parses to an equal wavelength changes nothing.
      Wavelength oldW = this.m_material.getWavelength(row-1);
      Wavelength w = new Wavelength(wl_unit, UtilsLeo.stringToDouble((String) value));
      if (oldW.equals(w))
        return;

      int x = m_material.add(w, m_material.getOC(row-1));
      m_material.delete(oldW);
      fireTableChanged(new TableModelEvent(this, x+1));
    } else if ((col == 2)) {
	  // Component edits read the axis's OptCnst, replace one component while passing the other
	  // back unchanged, and store it with setOCAt(point, oc, component, axis). Without flags,
	  // columns 2 to 7 are N and K of axes 0 to 2; with flags, the value columns are 2, 5, 8, 11,
	  // 14 and 17.
	  OptCnst[] oc = m_material.getOC(row-1);
      double n = UtilsLeo.stringToDouble((String) value);
      oc[0].setValue(oc_unit, n, oc[0].getValue2(oc_unit));
      ((TabularAnisotropic) this.m_material).setOCAt(row-1, oc[0], 0, 0);
    } else if ((col == 3) && !layerFlag || (col == 5) && layerFlag) {
	  OptCnst[] oc = m_material.getOC(row-1);
      double k = UtilsLeo.stringToDouble((String) value);
      oc[0].setValue(oc_unit, oc[0].getValue1(oc_unit), k);
       m_material.setOCAt(row-1, oc[0], 1, 0);
    } else if ((col == 4) && !layerFlag || (col == 8) && layerFlag) {
	  OptCnst[] oc = m_material.getOC(row-1);
      double n = UtilsLeo.stringToDouble((String) value);
      oc[1].setValue(oc_unit, n, oc[1].getValue2(oc_unit));
       m_material.setOCAt(row-1, oc[1], 0, 1);
    } else if ((col == 5) && !layerFlag || (col == 11) && layerFlag) {
	  OptCnst[] oc = m_material.getOC(row-1);
      double k = UtilsLeo.stringToDouble((String) value);
      oc[1].setValue(oc_unit, oc[1].getValue1(oc_unit), k);
      m_material.setOCAt(row-1, oc[1], 1, 1);
    } else if ((col == 6) && !layerFlag || (col == 14) && layerFlag) {
	  OptCnst[] oc = m_material.getOC(row-1);
      double n = UtilsLeo.stringToDouble((String) value);
      oc[2].setValue(oc_unit, n, oc[2].getValue2(oc_unit));
       m_material.setOCAt(row-1, oc[2], 0, 2);
    } else if ((col == 7) && !layerFlag || (col == 17) && layerFlag) {
	  OptCnst[] oc = m_material.getOC(row-1);
      double k = UtilsLeo.stringToDouble((String) value);
      oc[2].setValue(oc_unit, oc[2].getValue1(oc_unit), k);
      m_material.setOCAt(row-1, oc[2], 1, 2);
    } else {
	// The remaining columns are flags, present only in layer mode. They use
	// getParameter(component, point, axis) and expect Boolean values, in the same columns as
	// getTabularAnisotropicValueAt.
	if (layerFlag) {
        try {
        switch (col) {
          case 3: m_material.getParameter(0, row - 1, 0).setCalculate((Boolean) value);
		  break;
	      case 4: m_material.getParameter(0, row - 1, 0).setDisplayed((Boolean) value);
		  break;
          case 6: m_material.getParameter(1, row - 1, 0).setCalculate((Boolean) value);
			  break;
          case 7: m_material.getParameter(1, row - 1, 0).setDisplayed((Boolean) value);
	      	  break;
          case 9: m_material.getParameter(0, row - 1, 1).setCalculate((Boolean) value);
		      break;
          case 10: m_material.getParameter(0, row - 1, 1).setDisplayed((Boolean) value);
		  break;
          case 12: m_material.getParameter(1, row - 1, 1).setCalculate((Boolean) value);
	      	  break;
          case 13: m_material.getParameter(1, row - 1, 1).setDisplayed((Boolean) value);
		  break;
          case 15: m_material.getParameter(0, row - 1, 2).setCalculate((Boolean) value);
			  break;
          case 16: m_material.getParameter(0, row - 1, 2).setDisplayed((Boolean) value);
	      	  break;
          case 18: m_material.getParameter(1, row - 1, 2).setCalculate((Boolean) value);
	      	  break;
          case 19: m_material.getParameter(1, row - 1, 2).setDisplayed((Boolean) value);
	      	  break;
          }
        } catch (IndexOutOfBoundsException e) {
    	logger.error("Wrong OC index", e);
		    	 }
        }
    }
  }

  /**
   *  Stores the edited value into the material and notifies
   *  the listeners about the changed row
   */
  public void setValueAt(Object value, int row, int col) {
    // Tabular edits; row 0 is the unit header and is ignored. Column 1 moves a point to a new
    // wavelength by adding it with its old constants and deleting the old one. The N and K columns
    // change one component of the OptCnst and hand it back to add with the same wavelength.
    if (m_material instanceof Tabular) {
      if (row == 0)
        return;
      if ((col == 1)) {
        Wavelength oldW = m_material.getWavelength(row-1);
        Wavelength w = new Wavelength(wl_unit, UtilsLeo.stringToDouble((String) value));
        if (oldW.equals(w))
          return;

        OptCnst oc = ((Tabular) m_material).getOC(row-1);

        // add returns the point's new index, and x+1 is its table row because row 0 is the header.
        // The event at the end of the method also refreshes the edited row, so both rows are
        // redrawn.
        int x = ((Tabular) this.m_material).add(w, oc);
        ((Tabular) this.m_material).delete(oldW);
        fireTableChanged(new TableModelEvent(this, x+1));
      } else if ((col == 2)) {
        Wavelength w = m_material.getWavelength(row-1);
        OptCnst oc = ((Tabular) m_material).getOC(row-1);
        double n = UtilsLeo.stringToDouble((String) value);
        // setValue takes both components, so reading getValue2 keeps K while N changes; the K
        // column does the reverse with getValue1.
        oc.setValue(oc_unit, n, oc.getValue2(oc_unit));
        ((Tabular) this.m_material).add(w, oc);
      } else if ((col == 3) && !layerFlag || (col == 5) && layerFlag) {
        Wavelength w = m_material.getWavelength(row-1);
        OptCnst oc = ((Tabular) m_material).getOC(row-1);
        double n = UtilsLeo.stringToDouble((String) value);
        oc.setValue(oc_unit, oc.getValue1(oc_unit), n);
        ((Tabular) this.m_material).add(w, oc);
      } else if (layerFlag) {
        // Flag columns 3, 4, 6 and 7 set the Calc and Show flags of parameter 0 (first component)
        // or parameter 1 (second component) of the point; values must be Boolean.
        if ((col == 3) && (row != 0))
          ((Tabular) m_material).getParameter(row-1, 0).setCalculate((Boolean) value);
        else if ((col == 4) && (row != 0))
          ((Tabular) m_material).getParameter(row-1, 0).setDisplayed((Boolean) value);
        else if ((col == 6) && (row != 0))
          ((Tabular) m_material).getParameter(row-1, 1).setCalculate((Boolean) value);
        else if ((col == 7) && (row != 0))
          ((Tabular) m_material).getParameter(row-1, 1).setDisplayed((Boolean) value);
      }
    } else if (m_material instanceof TabularAnisotropic) {
      setTabularAnisotropicValueAt(value, row, col);
    } else if (m_material instanceof ParamMaterialBase) {
      ParamMaterialBase m_material = (ParamMaterialBase) this.m_material;
      // Column 0 holds names and is not written.
      if (col == 0)
        return;
      // Anisotropic non-EMA models are written per axis; this path returns before the row event at
      // the end of the method.
      if ((m_material instanceof AnisotropicMaterial) && !(m_material instanceof EMABase)) {
        setAnisotropicValueAt(value, row, col);
        return;
      }
      // Rows 0 to 2 are the header values common to every family. For other rows the switch does
      // nothing, and the family branches below decode the row.
      if (col == 1) {
        switch (row) {
          case 0: m_material.setMinWavelength(
                      new Wavelength(wl_unit, UtilsLeo.stringToDouble((String) value)));
                  break;
          case 1: m_material.setMaxWavelength(
                      new Wavelength(wl_unit, UtilsLeo.stringToDouble((String) value)));
                  break;
          case 2: m_material.setNumWl(Integer.parseInt((String) value));
          default: break;
        }
        // Fraction edits also fire events for the other fraction rows, so a table reads them again
        // along with the edited one. Example: with three constituents, row 11 sets fraction 1 and
        // rows 10 to 12 are refreshed; the event at the end refreshes row 11 again.
        if (m_material instanceof EMABase) {
          if (m_material instanceof FormBirMaterial) {
            // FormBirMaterial writes row 8 (pitch) and row 9 (first fraction); other rows have no
            // setter here.
            if (row == 8) {
              ((FormBirMaterial) m_material).setPitch(UtilsLeo.stringToDouble((String) value));
              fireTableChanged(new TableModelEvent(this, 8));
            }
            if (row == 9) {
              ((EMABase) m_material).setFv(0, UtilsLeo.stringToDouble((String) value));
              fireTableChanged(new TableModelEvent(this, 9));
            }
          } else {
            switch (row) {
              case 9: if (((EMABase) m_material).getNumConstituents() == 2) {
                        ((EMABase) m_material).setFv(0, UtilsLeo.stringToDouble((String) value));
                        fireTableChanged(new TableModelEvent(this, 10));
                      }
                      break;
              case 10: if (((EMABase) m_material).getNumConstituents() == 2) {
                        ((EMABase) m_material).setFv(1, UtilsLeo.stringToDouble((String) value));
                        fireTableChanged(new TableModelEvent(this, 9));
                      } else {
                        ((EMABase) m_material).setFv(0, UtilsLeo.stringToDouble((String) value));
                        fireTableChanged(new TableModelEvent(this, 11, 12));
                      }
                      break;
              case 11: if (((EMABase) m_material).getNumConstituents() == 3) {
                        ((EMABase) m_material).setFv(1, UtilsLeo.stringToDouble((String) value));
                        fireTableChanged(new TableModelEvent(this, 10, 12));
                      }
                      break;
              case 12: if (((EMABase) m_material).getNumConstituents() == 3) {
                        ((EMABase) m_material).setFv(2, UtilsLeo.stringToDouble((String) value));
                        fireTableChanged(new TableModelEvent(this, 10, 11));
                      }
                      break;
            }
          }
        } else if (( m_material instanceof Cauchy) ||
                   (m_material instanceof CauchyK) ) {
          // Row r sets Cauchy coefficient r - 4 through setParameter(index, 0, value); the K
          // variant continues with indices 4 to 6 at rows 8 to 10.
          switch (row) {
            case 5:  ((Cauchy) m_material).setParameter(1, 0, UtilsLeo.stringToDouble((String) value));
                     break;
            case 6:  ((Cauchy) m_material).setParameter(2, 0, UtilsLeo.stringToDouble((String) value));
                     break;
            case 7:  ((Cauchy) m_material).setParameter(3, 0, UtilsLeo.stringToDouble((String) value));
                     break;
          }
          if (m_material instanceof CauchyK) {
            switch (row) {
              case 8:  ((CauchyK) m_material).setParameter(4, 0, UtilsLeo.stringToDouble((String) value));
                       break;
              case 9:  ((CauchyK) m_material).setParameter(5, 0, UtilsLeo.stringToDouble((String) value));
                       break;
              case 10: ((CauchyK) m_material).setParameter(6, 0, UtilsLeo.stringToDouble((String) value));
                       break;
            }
          }
        } else if ( (m_material instanceof AmorphousFB) ||
                    (m_material instanceof AmorphousFBOsc) ||
                    (m_material instanceof Adachi) ||
                    (m_material instanceof Hartman) ||
                    (m_material instanceof Conrady) ||
                    (m_material instanceof SchottBriot) ||
                    (m_material instanceof Afromovitz) ||
                    (m_material instanceof ClassicalOscillator) ) {
          // Row 5 + j sets parameter j, for j below getNumParameters().
          if ((row > 4) && (row <= (4+m_material.getNumParameters())))
            m_material.setParameter(row-5 ,0, UtilsLeo.stringToDouble((String) value));
        } else if ((m_material instanceof TaucLorentz) &&
                   !(m_material instanceof TaucLorentzMulti)) {
          // Each row goes to a named setter rather than setParameter. Rows 10 and 11 reach the P
          // and Tau setters only for TaucLorentzDrude, and the Cody checks below handle rows 10 to
          // 12 for their types.
          switch (row) {
            case 5: ((TaucLorentz) m_material).setEg(UtilsLeo.stringToDouble((String) value));
                    break;
            case 6: ((TaucLorentz) m_material).setEinf(UtilsLeo.stringToDouble((String) value));
                    break;
            case 7: ((TaucLorentz) m_material).setEo(UtilsLeo.stringToDouble((String) value));
                    break;
            case 8: ((TaucLorentz) m_material).setA(UtilsLeo.stringToDouble((String) value));
                    break;
            case 9: ((TaucLorentz) m_material).setC(UtilsLeo.stringToDouble((String) value));
                    break;
            case 10: if (m_material instanceof TaucLorentzDrude)
                       ((TaucLorentzDrude) m_material).setP(UtilsLeo.stringToDouble((String) value));
                     break;
            case 11: if (m_material instanceof TaucLorentzDrude)
                       ((TaucLorentzDrude) m_material).setTau(UtilsLeo.stringToDouble((String) value));
                     break;
          }
          if ((m_material instanceof CodyLorentz) && (row == 10)) {
            ((CodyLorentz) m_material).setEp(UtilsLeo.stringToDouble((String) value));
          } else if ((m_material instanceof CodyLorentzUrbach) && (row == 11)) {
            ((CodyLorentzUrbach) m_material).setEt(UtilsLeo.stringToDouble((String) value));
          } else if ((m_material instanceof CodyLorentzUrbach) && (row == 12)) {
            ((CodyLorentzUrbach) m_material).setEu(UtilsLeo.stringToDouble((String) value));
          }
        } else if (m_material instanceof TaucLorentzMulti) {
          // Row 6 expects a Boolean for the linked-Eg switch, row 7 sets shared parameter 0, and
          // oscillator rows from 8 use the same 1, 2, 4, 3 index order as the getters. offS is
          // raised to 8 only after the range check, so offS1 = row - 8. Example: row 14 gives 6,
          // so oscillator 1, position 2, parameter index 4.
          if (row == 6)
            ((TaucLorentzMulti) m_material).setEgLinked(((Boolean) value).booleanValue());
          else if (row == 7)
            ((TaucLorentz) m_material).setParameter(0, 0, UtilsLeo.stringToDouble((String) value));
          else if (row > 7) {
            int numOsc = ((TaucLorentzMulti) m_material).getNumOsc();
            int offS = 7;
            if ((row > offS) && (row - offS <= 4 * numOsc)) {
              offS++;
              int col1 = 0, offS1 = row - offS;
              while (offS1 > 3) {
                offS1-= 4;
                col1++;
              }
              switch (offS1) {
                case 0: ((TaucLorentzMulti) m_material).setParameter(1, col1, UtilsLeo.stringToDouble((String) value));
                        break;
                case 1: ((TaucLorentzMulti) m_material).setParameter(2, col1, UtilsLeo.stringToDouble((String) value));
                        break;
                case 2: ((TaucLorentzMulti) m_material).setParameter(4, col1, UtilsLeo.stringToDouble((String) value));
                        break;
                case 3: ((TaucLorentzMulti) m_material).setParameter(3, col1, UtilsLeo.stringToDouble((String) value));
                        break;
              }
            }
          }
        } else if (m_material instanceof HOscillator) {
          // DrudeLorentz rows 6 and 7 fire their own row event and return; for other rows, the
          // event at the end fires instead.
          int offS = 6;
          if (m_material instanceof DrudeLorentz) {
            if (row == 6) {
              ((DrudeLorentz) m_material).setP(UtilsLeo.stringToDouble((String) value));
              fireTableChanged(new TableModelEvent(this, row));
              return;
            } else if (row == 7) {
              ((DrudeLorentz) m_material).setTau(UtilsLeo.stringToDouble((String) value));
              fireTableChanged(new TableModelEvent(this, row));
              return;
            }
            offS = 8;
          }

          int factor = 4; // four parameters
          if (m_material instanceof CPExciton) {
            // CPExciton's UVTerm row fires its event and continues. Row 6 is below the oscillator
            // start of 7, so the range check that follows skips it, and the event at the end fires
            // a second time.
            if (row == 6) {
              ((CPExciton) m_material).setParameter(4, 0, UtilsLeo.stringToDouble((String) value));
              fireTableChanged(new TableModelEvent(this, row));
            }
            factor = 5;
            offS = 7;
          }

          int numOsc = ((HOscillator) m_material).getNumOsc();
          // Oscillator rows decode as in getParamValueAt, and positions 0 to 3 go to
          // setParameter(position, oscillator, value).
          if ((row > offS - 1) && (row - (offS - 1) <= (factor * numOsc))) {
            int offS1 = row - offS, osc = 0;
            while (offS1 > factor - 1) {
              offS1 -= factor;
              osc++;
            }

            switch (offS1) {
              case 0: ((HOscillator) m_material).setParameter(0, osc, UtilsLeo.stringToDouble((String) value));
                      break;
              case 1: ((HOscillator) m_material).setParameter(1, osc, UtilsLeo.stringToDouble((String) value));
                      break;
              case 2: ((HOscillator) m_material).setParameter(2, osc, UtilsLeo.stringToDouble((String) value));
                      break;
              case 3: ((HOscillator) m_material).setParameter(3, osc, UtilsLeo.stringToDouble((String) value));
                      break;
            }
          }
        } else if (m_material instanceof LorentzDrudeOscillatorIR) {
          // Rows from 6 set parameter row - 6 directly on the returned parameter object.
          if (row >= 6) (m_material).getParameter(row-6).setValue(UtilsLeo.stringToDouble((String) value));
        } else if (m_material instanceof Sellmeier) {
          // Two rows per oscillator from row 6; after them, Sellmeier2's extra rows set parameter
          // 2 on even rows and parameter 3 on odd rows.
          int numOsc = ((Sellmeier) m_material).getNumOsc();
          if ((row > 5) && (row-5 <= (2*numOsc))) {
            int offS1 = row-6;
            int osc = 0;
            while (offS1 > 1) {
              offS1 -= 2;
              osc++;
            }
            switch (offS1) {
              case 0: ((Sellmeier) m_material).setParameter(0, osc, UtilsLeo.stringToDouble((String) value));
                      break;
              case 1: ((Sellmeier) m_material).setParameter(1, osc, UtilsLeo.stringToDouble((String) value));
                      break;
            }
          } else if (((row-5) > (2*numOsc)) && (m_material instanceof Sellmeier2)) {
            if (UtilsLeo.even(row))
              ((Sellmeier2) m_material).setParameter(2, 0, UtilsLeo.stringToDouble((String) value));
            else
              ((Sellmeier2) m_material).setParameter(3, 0, UtilsLeo.stringToDouble((String) value));
          }
        } else if  ((m_material instanceof CompoundBinaryMaterial) && (row == 6)) {
          ((CompoundBinaryMaterial) m_material).setVf(UtilsLeo.stringToDouble((String) value));
        }
      } else if (col == 2) {
        // The composition column. With no components nothing is written, not even row 6's Calc
        // flag; otherwise row 6 sets that flag. Rows from 7 set the composition of component row -
        // 7 after createArray, and a full data event then refreshes every cell.
        if (m_material instanceof CompoundBinaryMaterial) {
          CompoundBinaryMaterial p = (CompoundBinaryMaterial) m_material;
          int len = p.getNumComp();
          if (len  == 0)
            return;
          else if (row == 6) {
            p.getVf().setCalculate(((Boolean) value).booleanValue());
          }
          if (row > 6) {
            int comp = row - 7;
            if (comp < len) {
              p.createArray();
              p.setPoint(comp, null, UtilsLeo.stringToDouble((String) value));
              fireTableDataChanged();
            }
          }
        } else if ((m_material instanceof EMABase) && layerFlag) {
          // With two constituents, either fraction row sets both Calc flags, so the pair stays in
          // the same state. With three, rows 10 to 12 each set their own fraction's flag.
          int num_const = ((EMABase) m_material).getNumConstituents();
          if (num_const == 2) {
            if (row == 9) {
              ((EMABase) m_material).getFv(0).setCalculate(((Boolean) value).booleanValue());
              ((EMABase) m_material).getFv(1).setCalculate(((Boolean) value).booleanValue());
            } else if (row == 10) {
              ((EMABase) m_material).getFv(1).setCalculate(((Boolean) value).booleanValue());
              ((EMABase) m_material).getFv(0).setCalculate(((Boolean) value).booleanValue());
            }
          } else if (num_const == 3) {
            if (row == 10) {
              ((EMABase) m_material).getFv(0).setCalculate(((Boolean) value).booleanValue());
            } else if (row == 11) {
              ((EMABase) m_material).getFv(1).setCalculate(((Boolean) value).booleanValue());
            } else if (row == 12) {
              ((EMABase) m_material).getFv(2).setCalculate(((Boolean) value).booleanValue());
            }
          }
        } else if  ((m_material instanceof Cauchy) && layerFlag) {
          switch (row) {
            case 5:  ((Cauchy) m_material).getParameter(1, 0).setCalculate(((Boolean) value).booleanValue());
                     break;
            case 6:  ((Cauchy) m_material).getParameter(2, 0).setCalculate(((Boolean) value).booleanValue());
                     break;
            case 7:  ((Cauchy) m_material).getParameter(3, 0).setCalculate(((Boolean) value).booleanValue());
                     break;
          }
          if (m_material instanceof CauchyK) {
            switch (row) {
              case 8:  ((CauchyK) m_material).getParameter(4, 0).setCalculate(((Boolean) value).booleanValue());
                       break;
              case 9:  ((CauchyK) m_material).getParameter(5, 0).setCalculate(((Boolean) value).booleanValue());
                       break;
              case 10: ((CauchyK) m_material).getParameter(6, 0).setCalculate(((Boolean) value).booleanValue());
                       break;
            }
          }
        } else if  (((m_material instanceof AmorphousFB) ||
                     (m_material instanceof AmorphousFBOsc) ||
                     (m_material instanceof Adachi) ||
                     (m_material instanceof Hartman) ||
                     (m_material instanceof Conrady) ||
                     (m_material instanceof SchottBriot) ||
                     (m_material instanceof Afromovitz) ||
                     (m_material instanceof ClassicalOscillator)) && layerFlag) {
          if ((row > 4) && (row <= (4+m_material.getNumParameters())))
            m_material.getParameter(row-5 ,0).setCalculate(((Boolean) value).booleanValue());
        } else if ((m_material instanceof TaucLorentz) && layerFlag &&
                   !(m_material instanceof TaucLorentzMulti)) {
          // Rows 10 and 11 change flags only for TaucLorentzDrude; the Cody checks below cover
          // rows 10 to 12 for their types.
          switch (row) {
            case 5: m_material.getParameter(0, 0).setCalculate(((Boolean)value).booleanValue());
                    break;
            case 6: m_material.getParameter(1, 0).setCalculate(((Boolean)value).booleanValue());
                    break;
            case 7: m_material.getParameter(2, 0).setCalculate(((Boolean)value).booleanValue());
                    break;
            case 8: m_material.getParameter(3, 0).setCalculate(((Boolean)value).booleanValue());
                    break;
            case 9: m_material.getParameter(4, 0).setCalculate(((Boolean)value).booleanValue());
                    break;
            case 10: if (m_material instanceof TaucLorentzDrude)
                       m_material.getParameter(5, 0).setCalculate(((Boolean)value).booleanValue());
                     break;
            case 11: if (m_material instanceof TaucLorentzDrude)
                       m_material.getParameter(6, 0).setCalculate(((Boolean)value).booleanValue());
                     break;
          }
          if ((m_material instanceof CodyLorentz) && (row == 10)) {
            m_material.getParameter(5, 0).setCalculate(((Boolean)value).booleanValue());
          } else if ((m_material instanceof CodyLorentzUrbach) && (row == 11)) {
            m_material.getParameter(6, 0).setCalculate(((Boolean)value).booleanValue());
          } else if ((m_material instanceof CodyLorentzUrbach) && (row == 12)) {
            m_material.getParameter(7, 0).setCalculate(((Boolean)value).booleanValue());
          }
        } else if ((m_material instanceof TaucLorentzMulti) && layerFlag) {
          // Same offsets and 1, 2, 4, 3 order as the value edits, writing through
          // getParametersArray(k)[oscillator].
          if (row == 7) {
            m_material.getParameter(0 ,0).setCalculate(((Boolean)value).booleanValue());
          } else if (row > 7) {
            int numOsc = ((TaucLorentzMulti) m_material).getNumOsc();
            int offS = 7;
            if ((row > offS) && (row - offS <= 4 * numOsc)) {
              offS++;
              int col1 = 0, offS1 = row - offS;
              while (offS1 > 3) {
                offS1-= 4;
                col1++;
              }
              switch (offS1) {
                case 0: (((TaucLorentzMulti) m_material).getParametersArray(1)[col1]).setCalculate(((Boolean)value).booleanValue());
                        break;
                case 1: (((TaucLorentzMulti) m_material).getParametersArray(2)[col1]).setCalculate(((Boolean)value).booleanValue());
                        break;
                case 2: (((TaucLorentzMulti) m_material).getParametersArray(4)[col1]).setCalculate(((Boolean)value).booleanValue());
                        break;
                case 3: (((TaucLorentzMulti) m_material).getParametersArray(3)[col1]).setCalculate(((Boolean)value).booleanValue());
                        break;
              }
            }
          }
        } else if (m_material instanceof HOscillator && layerFlag) {
          // Same offsets as the value edits: DrudeLorentz rows 6 and 7 fire and return, while
          // CPExciton's row 6 fires and continues.
          int offS = 6;
          if (m_material instanceof DrudeLorentz) {
            if (row == 6) {
              ((DrudeLorentz) m_material).getP().setCalculate(((Boolean)value).booleanValue());
              fireTableChanged(new TableModelEvent(this, row));
              return;
            }
            else if (row == 7) {
              ((DrudeLorentz) m_material).getTau().setCalculate(((Boolean)value).booleanValue());
              fireTableChanged(new TableModelEvent(this, row));
              return;
            }
            offS = 8;
          }
          int factor = 4; // four parameters
          if (m_material instanceof CPExciton) {
            if (row == 6) {
              ((CPExciton) m_material).getParametersArray(4)[0].setCalculate(((Boolean)value).booleanValue());
              fireTableChanged(new TableModelEvent(this, row));
            }
            factor = 5;
            offS = 7;
          }
          int numOsc = ((HOscillator) m_material).getNumOsc();
          if ((row > offS - 1) && (row - (offS - 1) <= (factor * numOsc))) {
            int offS1 = row - offS, col1 = 0;
            while (offS1 > factor - 1) {
              offS1 -= factor;
              col1++;
            }
            switch (offS1) {
              case 0: (((HOscillator) m_material).getParametersArray(0)[col1]).setCalculate(((Boolean)value).booleanValue());
                      break;
              case 1: (((HOscillator) m_material).getParametersArray(1)[col1]).setCalculate(((Boolean)value).booleanValue());
                      break;
              case 2: (((HOscillator) m_material).getParametersArray(2)[col1]).setCalculate(((Boolean)value).booleanValue());
                      break;
              case 3: (((HOscillator) m_material).getParametersArray(3)[col1]).setCalculate(((Boolean)value).booleanValue());
                      break;
            }
          }
        } else if (m_material instanceof LorentzDrudeOscillatorIR && layerFlag) {
          if (row >= 6) (m_material).getParameter(row-6).setCalculate(((Boolean)value).booleanValue());
        } else if (m_material instanceof Sellmeier && layerFlag) {
          int numOsc = ((Sellmeier) m_material).getNumOsc();
          if ((row > 5) && (row-5 <= (2*numOsc))) {
            int offS1 = row-6;
            int osc = 0;
            while (offS1 > 1) {
              offS1 -= 2;
              osc++;
            }
            switch (offS1) {
              case 0: (((Sellmeier) m_material).getParametersArray(0)[osc]).setCalculate(((Boolean)value).booleanValue());
                      break;
              case 1: (((Sellmeier) m_material).getParametersArray(1)[osc]).setCalculate(((Boolean)value).booleanValue());
                      break;
            }
          } else if (((row-5) > (2*numOsc)) && (m_material instanceof Sellmeier2)) {
            if (UtilsLeo.even(row))
              (((Sellmeier2) m_material).getParametersArray(2)[0]).setCalculate(((Boolean)value).booleanValue());
            else
              (((Sellmeier2) m_material).getParametersArray(3)[0]).setCalculate(((Boolean)value).booleanValue());
          }
        }
      } else if (col == 3) {
        // Column 3 mirrors column 2 with setDisplayed. For CompoundBinaryMaterial only row 6's
        // Show flag is written, and only when there is at least one component.
        if (m_material instanceof CompoundBinaryMaterial) {
          CompoundBinaryMaterial p = (CompoundBinaryMaterial)m_material;
          int len = p.getNumComp();
          if (len  == 0)
            return;
          else if (row == 6)
            p.getVf().setDisplayed(((Boolean) value).booleanValue());
        } else if (m_material instanceof EMABase && layerFlag) {
          // As in column 2, the two fractions of a two-constituent EMA share one Show state.
          int num_const = ((EMABase) m_material).getNumConstituents();
          if (num_const == 2) {
            if (row == 9) {
              ((EMABase) m_material).getFv(0).setDisplayed(((Boolean) value).booleanValue());
              ((EMABase) m_material).getFv(1).setDisplayed(((Boolean) value).booleanValue());
            } else if (row == 10) {
              ((EMABase) m_material).getFv(1).setDisplayed(((Boolean) value).booleanValue());
              ((EMABase) m_material).getFv(0).setDisplayed(((Boolean) value).booleanValue());
            }
          } else if (num_const == 3) {
            if (row == 10) {
              ((EMABase) m_material).getFv(0).setDisplayed(((Boolean) value).booleanValue());
            } else if (row == 11) {
              ((EMABase) m_material).getFv(1).setDisplayed(((Boolean) value).booleanValue());
            } else if (row == 12) {
              ((EMABase) m_material).getFv(2).setDisplayed(((Boolean) value).booleanValue());
            }
          }
        } else if  ((m_material instanceof Cauchy) && layerFlag) {
          switch (row) {
            case 5:  ((Cauchy) m_material).getParameter(1, 0).setDisplayed(((Boolean) value).booleanValue());
                     break;
            case 6:  ((Cauchy) m_material).getParameter(2, 0).setDisplayed(((Boolean) value).booleanValue());
                     break;
            case 7:  ((Cauchy) m_material).getParameter(3, 0).setDisplayed(((Boolean) value).booleanValue());
                     break;
          }
          if (m_material instanceof CauchyK) {
            switch (row) {
              case 8:  ((CauchyK) m_material).getParameter(4, 0).setDisplayed(((Boolean) value).booleanValue());
                       break;
              case 9:  ((CauchyK) m_material).getParameter(5, 0).setDisplayed(((Boolean) value).booleanValue());
                       break;
              case 10: ((CauchyK) m_material).getParameter(6, 0).setDisplayed(((Boolean) value).booleanValue());
                       break;
            }
          }
        } else if  (((m_material instanceof AmorphousFB) ||
                     (m_material instanceof AmorphousFBOsc) ||
                     (m_material instanceof Adachi) ||
                     (m_material instanceof Hartman) ||
                     (m_material instanceof Conrady) ||
                     (m_material instanceof SchottBriot) ||
                     (m_material instanceof Afromovitz) ||
                     (m_material instanceof ClassicalOscillator)) && layerFlag) {
          if ((row > 4) && (row <= (4+m_material.getNumParameters())))
            m_material.getParameter(row-5 ,0).setDisplayed(((Boolean) value).booleanValue());
        } else if ((m_material instanceof TaucLorentz) && layerFlag &&
                   !(m_material instanceof TaucLorentzMulti)) {
          switch (row) {
            case 5: m_material.getParameter(0, 0).setDisplayed(((Boolean)value).booleanValue());
                    break;
            case 6: m_material.getParameter(1, 0).setDisplayed(((Boolean)value).booleanValue());
                    break;
            case 7: m_material.getParameter(2, 0).setDisplayed(((Boolean)value).booleanValue());
                    break;
            case 8: m_material.getParameter(3, 0).setDisplayed(((Boolean)value).booleanValue());
                    break;
            case 9: m_material.getParameter(4, 0).setDisplayed(((Boolean)value).booleanValue());
                    break;
            case 10: if (m_material instanceof TaucLorentzDrude)
                       m_material.getParameter(5, 0).setDisplayed(((Boolean)value).booleanValue());
                     break;
            case 11: if (m_material instanceof TaucLorentzDrude)
                       m_material.getParameter(6, 0).setDisplayed(((Boolean)value).booleanValue());
                     break;
          }
          if ((m_material instanceof CodyLorentz) && (row == 10)) {
            m_material.getParameter(5, 0).setDisplayed(((Boolean)value).booleanValue());
          } if ((m_material instanceof CodyLorentzUrbach) && (row == 11)) {
            m_material.getParameter(6, 0).setDisplayed(((Boolean)value).booleanValue());
          } if ((m_material instanceof CodyLorentzUrbach) && (row == 12)) {
            m_material.getParameter(7, 0).setDisplayed(((Boolean)value).booleanValue());
          }
        } else if ((m_material instanceof TaucLorentzMulti) && layerFlag) {
          if (row == 7) {
            m_material.getParameter(0 ,0).setDisplayed(((Boolean)value).booleanValue());
          } else if (row > 7) {
            int numOsc = ((TaucLorentzMulti) m_material).getNumOsc();
            int offS = 7;
            if ((row > offS) && (row - offS <= 4 * numOsc)) {
              offS++;
              int col1 = 0, offS1 = row - offS;
              while (offS1 > 3) {
                offS1-= 4;
                col1++;
              }
              switch (offS1) {
                case 0: (((TaucLorentzMulti) m_material).getParametersArray(1)[col1]).setDisplayed(((Boolean)value).booleanValue());
                        break;
                case 1: (((TaucLorentzMulti) m_material).getParametersArray(2)[col1]).setDisplayed(((Boolean)value).booleanValue());
                        break;
                case 2: (((TaucLorentzMulti) m_material).getParametersArray(4)[col1]).setDisplayed(((Boolean)value).booleanValue());
                        break;
                case 3: (((TaucLorentzMulti) m_material).getParametersArray(3)[col1]).setDisplayed(((Boolean)value).booleanValue());
                        break;
              }
            }
          }
        } else if (m_material instanceof HOscillator && layerFlag) {
          int offS = 6;
          if (m_material instanceof DrudeLorentz) {
            if (row == 6) {
              ((DrudeLorentz) m_material).getP().setDisplayed(((Boolean)value).booleanValue());
              fireTableChanged(new TableModelEvent(this, row));
              return;
            }
            else if (row == 7) {
              ((DrudeLorentz) m_material).getTau().setDisplayed(((Boolean)value).booleanValue());
              fireTableChanged(new TableModelEvent(this, row));
              return;
            }
            offS = 8;
          }
          int factor = 4; // four parameters
          if (m_material instanceof CPExciton) {
            if (row == 6) {
              ((CPExciton) m_material).getParametersArray(4)[0].setDisplayed(((Boolean)value).booleanValue());
              fireTableChanged(new TableModelEvent(this, row));
            }
            factor = 5;
            offS = 7;
          }
          int numOsc = ((HOscillator) m_material).getNumOsc();
          if ((row > offS - 1) && (row - (offS - 1) <= (factor * numOsc))) {
            int offS1 = row - offS, col1 = 0;
            while (offS1 > factor - 1) {
              offS1 -= factor;
              col1++;
            }
            switch (offS1) {
              case 0: (((HOscillator) m_material).getParametersArray(0)[col1]).setDisplayed(((Boolean)value).booleanValue());
                      break;
              case 1: (((HOscillator) m_material).getParametersArray(1)[col1]).setDisplayed(((Boolean)value).booleanValue());
                      break;
              case 2: (((HOscillator) m_material).getParametersArray(2)[col1]).setDisplayed(((Boolean)value).booleanValue());
                      break;
              case 3: (((HOscillator) m_material).getParametersArray(3)[col1]).setDisplayed(((Boolean)value).booleanValue());
                      break;
            }
          }
        } else if (m_material instanceof LorentzDrudeOscillatorIR && layerFlag) {
          if (row >= 6) (m_material).getParameter(row-6).setDisplayed(((Boolean)value).booleanValue());
        } else if (m_material instanceof Sellmeier && layerFlag) {
          int numOsc = ((Sellmeier) m_material).getNumOsc();
          if ((row > 5) && (row-5 <= (2*numOsc))) {
            int offS1 = row-6;
            int osc = 0;
            while (offS1 > 1) {
              offS1 -= 2;
              osc++;
            }
            switch (offS1) {
              case 0: (((Sellmeier) m_material).getParametersArray(0)[osc]).setDisplayed(((Boolean)value).booleanValue());
                      break;
              case 1: (((Sellmeier) m_material).getParametersArray(1)[osc]).setDisplayed(((Boolean)value).booleanValue());
                      break;
            }
          } else if (((row-5) > (2*numOsc)) && (m_material instanceof Sellmeier2)) {
            if (UtilsLeo.even(row))
              (((Sellmeier2) m_material).getParametersArray(2)[0]).setDisplayed(((Boolean)value).booleanValue());
            else
              (((Sellmeier2) m_material).getParametersArray(3)[0]).setDisplayed(((Boolean)value).booleanValue());
          }
        }
      }
    }
    // Refreshes the edited row; branches that fired their own events may refresh it or another row
    // as well.
    fireTableChanged(new TableModelEvent(this, row));
  }


  /**
   * Return the column name for the column at that <code> col </code> index
   *
   * @param col   Index for the column at which the column name would be required
   */
  public String getColumnName(int col) {
    // Tabular headers follow getValueAt's layout: # and Wavelength, N, then K or, with flags,
    // Calc, Show, K, Calc, Show.
    if (m_material instanceof Tabular) {
      if(col == 0) return "#";
      if(col == 1) return "Wavelength";
      if(col == 2) return "N";
      if(col == 3) {
         if(!layerFlag)
      	   return "K";
         else
      	   return "Calc";
      }
        if(layerFlag) {
	  if  (col == 4) return "Show";
          if  (col == 5) return "K";
          if  (col == 6) return "Calc";
          if  (col == 7) return "Show";
         }
      return "";
    } else if (m_material instanceof TabularAnisotropic) {
      if (col == 0)
        return "#";
      if (col == 1)
        return "Wavelength";
      // The axis type chooses the labels: type 0 uses N and K, type 1 the o and e labels, and
      // other types x and y, with the z labels in the last pair of value columns.
      int type = ((TabularAnisotropic) m_material).getType();
      if (col == 2)
        if (type ==0)
          return "N";
       	else if (type == 1)
          return "No";
       	else
      	  return "Nx";
      // Without flags, columns 2 to 7 are N and K of up to three axes, in the order
      // getTabularAnisotropicValueAt reads them.
      if(!layerFlag) {	
        switch (col) {
          case 3: if (type ==0)
             	    return "K";
       	    	  else if (type == 1)
          	    return "Ko";
       	    	  else
      	   	    return "Kx";
          case 4: if (type ==0)
             	    return "N";
       	    	  else if (type == 1)
      	   	    return "Ne";
                   else
      	   	    return "Ny";
          case 5: if (type ==0)
             	    return "K";
       	    	  else if (type == 1)
      	   	    return "Ke";
                   else
      	   	    return "Ky";
          case 6: return "Nz";
          case 7: return "Kz";
          default: return "";
          }
       } else {
       	 // With flags, each axis takes six columns from column 2 (value, Calc, Show, value, Calc,
       	 // Show), so the value labels sit at columns 2, 5, 8, 11, 14 and 17.
       	 switch (col) {
            case 3: return "Calc";

            case 4: return "Show";

            case 5: if (type ==0)
             	      return "K";
       	    	    else if (type == 1)
      	   	      return "Ko";
      	    	      else
      		      return "Kx";
      
            case 6: return "Calc";

            case 7: return "Show";

            case  8: if (type ==0)
             		return "N";
       	    	  	   else if (type == 1)
      	   	   	return "Ne";
                   	   else
      	   	   	return "Ny";

            case 9: return "Calc";

            case 10: return "Show";

      	    case 11: if (type ==0)
             	       	return "K";
       	    	     else if (type == 1)
      	   	    return "Ke";
                     else 
      	   		 return "Ky";

      	    case 12: return "Calc";

      	    case 13: return "Show";

       	    case 14: return "Nz";

	    case 15: return "Calc";

      	    case 16: return "Show";

	    case 17: return "Kz";

	    default: return "";
          }
        }
    } else if (m_material instanceof ParamMaterialBase) {
      // Parametric models name their columns Parameter and Values; layer mode adds Calculate and
      // Show.
      if (col == 0)
        return "Parameter";
      else if (col == 1)
      	return "Values";
      // A compound binary material's third column is the composition column, renamed in layer
      // mode, where it also shows the Calc flag of the composition row.
      if (m_material instanceof CompoundBinaryMaterial) {
        if (col == 2 && !layerFlag)
	  return "Compositions";
	else if (col == 2 && layerFlag)
	  return "Comp/Calculate";
      } else {
        if (layerFlag && (col ==2))
	  return "Calculate";
        else if(layerFlag && (col ==3))
	  return "Show";
      }
    }
    return "";
  }

  /**
   * Returns the material this model reads and edits, not a copy.
   */
  public Material getMaterial() { return m_material; }

  /**
   * Object.clone copies the fields shallowly; the material is then cloned, so the copy holds its
   * own material object rather than the same reference. On CloneNotSupportedException the message
   * is printed and m is returned as it stands, null if super.clone failed.
   */
  public Object clone() {
    MaterialTableModel m = null;
	try {
      m = (MaterialTableModel) super.clone();
	  m.m_material = (Material) m_material.clone();
	} catch(CloneNotSupportedException e) {
	   System.out.println("MaterialTableModel::clone not supported");
	}
    return m;
  }

}
