/*
 * Builds a two-column form for an ImageJ image's calibration unit and pixel size, then shows it in
 * a modal option dialog until a valid entry is applied or the dialog is closed. The constructor
 * reads the image's Calibration into m_cal, m_unit and isGlobal. Listeners on the unit combo and
 * the global checkbox update m_unit and isGlobal as the user edits. The pixel fields are read only
 * when "Set Calibration" is pressed. showDialog must run after construction; on success it writes
 * into that same Calibration object and installs it either globally or on the image alone.
 */
package lordano.image;

import ij.ImagePlus;
import ij.measure.Calibration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class CalibrationPanel extends JPanel
{
	ImagePlus m_imp ;
	Calibration m_cal ;
	boolean isGlobal ;
	JTextField tf_pixWidth, tf_pixHeight ;
	String m_unit ;

	// --------------------------------------------------------------
	public CalibrationPanel( ImagePlus imp )
	{
		m_imp = imp ;
		m_cal = m_imp.getCalibration() ;
		// The checkbox starts ticked whenever the image already has a global calibration.
		isGlobal = (m_imp.getGlobalCalibration() != null) ;
		m_unit = m_cal.getUnit() ;

		// shortcut
		final CalibrationPanel self = this ;

		// layout
		final GridBagLayout layout = new GridBagLayout() ;
		self.setLayout( layout ) ;

		// One constraints object is reused for every widget: labels go in column 0 at rows 0 to 2,
		// and the checkbox goes at row 3, with gridy advanced after each add.
		GridBagConstraints c = new GridBagConstraints(0, 0,1,1,0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0) ;

		// labels
		JLabel l_unit = new JLabel("Calibration units: ") ;
		layout.setConstraints( l_unit, c ) ;
		self.add( l_unit ) ;
		c.gridy ++ ;

		JLabel l_pixWidth = new JLabel("Pixel width: ") ;
		layout.setConstraints( l_pixWidth, c ) ;
		self.add( l_pixWidth ) ;
		c.gridy ++ ;
		
		JLabel l_pixHeight = new JLabel("Pixel height: ") ;
		layout.setConstraints( l_pixHeight, c ) ;
		self.add( l_pixHeight ) ;
		c.gridy ++ ;
		
		String[] tips = new String[1] ;
		tips[0] = "Set calibration systemwide (for all images)" ;
		final JCheckBox cb_global = Handler.instance().createCheckBox( "Global calibration", 110, 20, tips,null,"") ;
		cb_global.setSelected( isGlobal ) ;
		cb_global.addActionListener( new ActionListener() { 
			public final void actionPerformed(ActionEvent evt ) { isGlobal = cb_global.isSelected() ; } 
			} ) ;
		layout.setConstraints( cb_global, c ) ;
		self.add( cb_global ) ;
		
		// Moving to column 1 and resetting gridy to 0 puts each editor on the same row as its
		// label.
		c.gridx ++ ;
		c.gridy = 0 ;
		c.anchor = GridBagConstraints.CENTER ;
		
		tips[0] = "Units used in calibration" ;
		final JComboBox cb_unit = Handler.instance().createComboBox(110, 20, tips) ;
		cb_unit.setModel( new DefaultComboBoxModel<String>( ImageCalibrationHelper.UNITS ) ) ;
		int index = UtilsLeo.containString(ImageCalibrationHelper.UNITS, m_unit) ;
		// When the image's unit is not among UNITS, the combo shows the first entry. m_unit still
		// keeps the image's own unit, because the listener is attached only afterwards.
		if ( index != -1 )
			cb_unit.setSelectedIndex( index ) ;
		else
			cb_unit.setSelectedIndex( 0 ) ;
		cb_unit.addActionListener( new ActionListener() { 
			public final void actionPerformed(ActionEvent evt ) 
			{ 
				// A selected index of -1 means nothing is chosen, so m_unit is left as it was.
				if ( cb_unit.getSelectedIndex() != -1 )
					m_unit = (String)cb_unit.getSelectedItem() ; 
			} 
		} ) ;
		layout.setConstraints( cb_unit, c ) ;
		self.add( cb_unit ) ;
		c.gridy ++ ;

		tips[0] = "Pixel width in selected units" ;
		// The fields start from the current pixel sizes as text, e.g. a width of 1.0 shows as
		// "1.0".
		tf_pixWidth = Handler.instance().createTextField( String.valueOf(m_cal.pixelWidth), 110,20, tips ) ;
		layout.setConstraints( tf_pixWidth, c ) ;
		self.add( tf_pixWidth ) ;
		c.gridy ++ ;
		
		tips[0] = "Pixel height in selected units" ;
		tf_pixHeight = Handler.instance().createTextField( String.valueOf(m_cal.pixelHeight), 110,20, tips ) ;
		layout.setConstraints( tf_pixHeight, c ) ;
		self.add( tf_pixHeight ) ;
	}	

	// --------------------------------------------------------------
	public boolean showDialog()
	{
		// Returns false only when the user chose Close or closed the window, and true once a valid
		// calibration was applied.
		boolean res = true ;

		String[] options = new String[2] ;
		options[0] = "Set Calibration" ;
		options[1] = "Close" ;
		
		boolean stay = true ;
		while( stay )
		{
			// The panel itself is the dialog message, so its fields keep the user's edits each
			// time the loop shows the dialog again.
			int ans = JOptionPane.showOptionDialog( UtilsLeo.getFrame(), this, "Calibration Properties", 
				JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[1]) ;
			// Index 1 is "Close". Closing the window returns -1, which is treated just like
			// "Close".
			if ( ans != 0 ) 
			{
				stay = false ;
				res = false ;
			}
			else
			{
				boolean isOK = true ;
				
				String vals = tf_pixWidth.getText().trim() ;
				// A value passes only if it parses as a double and is strictly greater than zero:
				// "0", "-2" and "abc" fail, while "0.5" passes.
				if ( UtilsLeo.isDoubleString(vals) == false || !(UtilsLeo.stringToDouble(vals) > 0) )
				{
					isOK = false ;
				}
				Handler.instance().setSpecialBorder( tf_pixWidth, isOK ) ;

				// Height is checked only after width passes, so its border is left unchanged while
				// width is invalid.
				if ( isOK )
				{
					vals = tf_pixHeight.getText().trim() ;
					if ( UtilsLeo.isDoubleString(vals) == false || !(UtilsLeo.stringToDouble(vals) > 0) )
					{
						isOK = false ;
					}
					Handler.instance().setSpecialBorder( tf_pixHeight, isOK ) ;
				}
				
				if ( isOK )
				{
					stay = false ;
					// These writes go into the Calibration object read from the image in the
					// constructor.
					m_cal.setUnit(m_unit) ;
					m_cal.pixelWidth = UtilsLeo.stringToDouble(tf_pixWidth.getText().trim()) ;
					m_cal.pixelHeight = UtilsLeo.stringToDouble(tf_pixHeight.getText().trim()) ;
					
					if ( isGlobal )
						m_imp.setGlobalCalibration( m_cal ) ;
					else
					{
						// When the box is unticked, any global calibration is cleared before the
						// calibration is attached to this image alone.
						m_imp.setGlobalCalibration( null ) ;
						m_imp.setCalibration(m_cal) ;
					}
				}
				else
				{
					// After the warning the loop continues and shows the dialog again with the
					// user's input intact.
					String[] message = new String[2] ;
					message[0] = "Some of the input data appears invalid" ;
					message[1] = "Please correct and try again" ;
					Handler.instance().popMessage( message, "Input problems", "warning") ;
				}
			}
		}
		
		return res ;
	}

}
