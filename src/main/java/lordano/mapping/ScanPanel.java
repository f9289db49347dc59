/*
 * Builds a Swing form for mapping-scan settings that takes its starting values from the
 * MappingConditionsCntl singleton and writes each user edit straight back to it. ShapePanel's
 * radio buttons and SizePanel's size combo boxes report to one ActionHandler, which dispatches on
 * action commands. GridPanel's spinners report to one SpinnerListener, which dispatches on
 * component names and then recomputes GridPanel's read-only fields. updateMappingParameters works
 * in the opposite direction, pushing controller values back into the widgets. Showing or hiding
 * the Y size row fires shape_changed on the panel so that a container can lay itself out again, as
 * main does with its dialog.
 */
package lordano.mapping;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ScanPanel extends JPanel {

	/**
	 * Being static, this array is shared by every ScanPanel and by both the X and Y combo boxes.
	 * Its entries are decimal integer strings in ascending numeric order, and addSizeOption keeps
	 * that order by replacing the array with a longer one. A combo box model built from it earlier
	 * does not see later insertions.
	 */
	private static String[] sizeOptions = {"10", "25", "50", "75", "100", "125", "150", "200", "300"};
	
	/**
	 * These single listener instances are shared by all sub-panels. The constructor creates them
	 * before any sub-panel because the sub-panel constructors register them.
	 */
	private ActionHandler m_action;
	private SpinnerListener m_spAction;
	
	/**
	 * These panels are used across classes: ActionHandler toggles the Y row through m_sizePanel,
	 * SpinnerListener refreshes m_gridPanel, and updateMappingParameters touches all three.
	 */
	private SizePanel m_sizePanel;
	private ShapePanel m_shapePanel;
	private GridPanel m_gridPanel;
	
	
	/** The name of the shape changed property. */
    public static final String SHAPE_CHANGE_RPOPERTY = "shape_changed";
    
    /** The property change support object. */
    private PropertyChangeSupport changeSupport;
	
	/**
	 * Stacks the shape, size and grid panels in one column of a GridBagLayout. One constraints
	 * object is reused because setConstraints stores a copy, so changing gridy afterwards does not
	 * move components already placed.
	 */
	public ScanPanel() {
		super(true);
		m_action = new ActionHandler();
		m_spAction = new SpinnerListener();
		
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight=1;
		gbc.gridwidth=1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets=new Insets(5,5,5,5);
		gbc.fill= GridBagConstraints.BOTH;
		
		
		// ShapePanel is built before m_sizePanel exists. That works only because its
		// updateSelection uses setSelected, which fires no ActionEvent, so ActionHandler (which
		// dereferences m_sizePanel) does not run during construction.
		m_shapePanel = new ShapePanel();	
		gbl.setConstraints(m_shapePanel, gbc);
		add(m_shapePanel);
		
		m_sizePanel=new SizePanel(this);
		gbc.gridy=1;
		gbl.setConstraints(m_sizePanel, gbc);
		add(m_sizePanel);
		// The Y size row is added here when the stored shape is a rectangle. No listener can be
		// registered yet, so the shape_changed event fired by setYSizeVisible reaches no one.
		if (MappingConditionsCntl.getInstance().getShape() == MappingConditionsCntl.RECTANGLE_SHAPE)
			m_sizePanel.setYSizeVisible(true);
		
		m_gridPanel = new GridPanel();
		gbc.gridy=2;
		gbc.gridheight=2;
		gbl.setConstraints(m_gridPanel, gbc);
		add(m_gridPanel);

	}
	
	/**
	 * Three mutually exclusive radio buttons, one per shape, whose initial selection mirrors the
	 * controller's stored shape. Each action command is a key matched in ActionHandler.
	 */
	final class ShapePanel extends JPanel {
	    //Instance fields
        JRadioButton rb_circle;
        JRadioButton rb_square;
        JRadioButton rb_rectangle;
	    
	    ShapePanel() {
	        //Set border and panel layout
	        setBorder(Constants.getBorder(1, "Sample shape"));

	        GridLayout gl = new GridLayout(3,1,10, 0);
	        setLayout(gl);
	        
	        // The group keeps at most one button selected. Clicking the already selected button
	        // still fires its action, which runs the shape branch in ActionHandler again.
	        ButtonGroup group = new ButtonGroup();
	  
		    //Circle shape
		    rb_circle = new JRadioButton("Circle");
		    rb_circle.setActionCommand("circle");
		    rb_circle.addActionListener(m_action);
		    
		    group.add(rb_circle);
		    add(rb_circle);
		    
		    //Square shape
		    rb_square= new JRadioButton("Square");
		    rb_square.setActionCommand("square");		    
		    rb_square.addActionListener(m_action);
		    
		    group.add(rb_square);
		    add(rb_square);
		    
		    //Rectangle shape
		    rb_rectangle= new JRadioButton("Rectangle");
		    rb_rectangle.setActionCommand("rectangle");		    
		    rb_rectangle.addActionListener(m_action);
		    
		    group.add(rb_rectangle);
		    add(rb_rectangle);
		    
		    updateSelection();
	    }
	    
		/**
		 * Selects the button that matches the controller's shape; a code matching none of the
		 * three leaves the current selection as it is. setSelected fires no ActionEvent, so a
		 * caller that needs the Y size row updated must do that itself, as updateMappingParameters
		 * does.
		 */
		final void updateSelection() {
			// Shape codes: 2 = rectangle, 1 = square, 0 = circle
			if (MappingConditionsCntl.getInstance().getShape() == MappingConditionsCntl.RECTANGLE_SHAPE)
				rb_rectangle.setSelected(true);
			else if (MappingConditionsCntl.getInstance().getShape() == MappingConditionsCntl.SQUARE_SHAPE)
				rb_square.setSelected(true);
			else if (MappingConditionsCntl.getInstance().getShape() == MappingConditionsCntl.CIRCLE_SHAPE)
				rb_circle.setSelected(true);
	    }
	}
	
	/**
	 * Holds the X size combo box and, only while the shape is a rectangle, a second row with a Y
	 * label and combo box that setYSizeVisible builds and tears down.
	 */
	final class SizePanel extends JPanel {
	    //Instance fields
	    private GridBagLayout gbl_;
	    /**
	     * gbc_ is kept as a field because setYSizeVisible reuses it to place the Y row after
	     * construction.
	     */
	    GridBagConstraints gbc_;
	    JComboBox cb_x;
	    JComboBox cb_y;
	    JLabel lbl_y;
	    
	    /**
	     * The ScanPanel on which setYSizeVisible fires shape_changed.
	     */
	    private ScanPanel outerRef;
	    
	    SizePanel(ScanPanel parent) {
	        super(true);
	        outerRef = parent;
	        
	        //Set border and panel layout
	        setBorder(Constants.getBorder(1, "Sample size (mm)"));
	        gbl_ = new GridBagLayout(); 			
	        gbc_ = new GridBagConstraints();
			gbc_.gridx = 0;
			gbc_.gridy = 0;
			gbc_.gridheight=1;
			gbc_.gridwidth=1;
			gbc_.anchor = GridBagConstraints.WEST;
			gbc_.insets=new Insets(10,10,5,5);
			gbc_.weightx=2.0;
	        setLayout(gbl_);
	        
		    JLabel lbl_x= new JLabel("X size[mm] ");
		    gbl_.setConstraints(lbl_x, gbc_);
		    add(lbl_x);
		    
		    cb_x=Handler.instance().createComboBox(100,25, new String[]{"Sample size in X direction"});
		    //Add the current value to the list of options if it is missing
		    int temp = MappingConditionsCntl.getInstance().getSizeX();
			if (UtilsLeo.containString(sizeOptions, String.valueOf(temp)) == -1) {
				addSizeOption(temp);
			}
			// The model is built after the insertion so that it contains the stored value. The
			// selection is set before the listener is added, so this initial selection does not
			// write back to the controller.
			DefaultComboBoxModel model = new DefaultComboBoxModel(sizeOptions);
			cb_x.setModel(model); 
			cb_x.setSelectedItem(String.valueOf(temp));
		    cb_x.addActionListener(m_action);
		    cb_x.setActionCommand("x_size");		   
		    
		    gbc_.gridy=0;
		    gbc_.gridx=1;
	        gbl_.setConstraints(cb_x, gbc_);
	        add(cb_x);
	        
	     }
	    
		/**
		 * Inserts size before the first entry that is numerically greater, which keeps the
		 * ascending order. For example, 60 into {10,25,50,75,…,300}: 75 is at index 3, so 10, 25
		 * and 50 are copied, 60 goes to index 3 and the remaining six move up one, giving ten
		 * entries. A size of 5 gets pos 0 and is prepended; 400 gets pos -1 and is appended. A
		 * size equal to an existing entry would land after it, but both callers call this only
		 * when containString reports the value absent.
		 */
		private static void addSizeOption(int size) {
			int pos = -1;
			for (int i=0; i < sizeOptions.length; i++) {
				if (Integer.parseInt(sizeOptions[i]) > size) {
					pos = i;
					break;
				}
			}

			String[] temp = new String[sizeOptions.length+1];
			if (pos == -1) {
				System.arraycopy(sizeOptions, 0, temp, 0, sizeOptions.length);
				temp[sizeOptions.length]=String.valueOf(size);
			}	
			else if (pos == 0) {
				temp[0]=String.valueOf(size);
				System.arraycopy(sizeOptions, 0, temp, 1, sizeOptions.length);
			}	
			else {
				System.arraycopy(sizeOptions, 0, temp, 0, pos);
				temp[pos]=String.valueOf(size);
				System.arraycopy(sizeOptions, pos, temp, pos+1, sizeOptions.length-pos);
			}	
			
			sizeOptions = new String[temp.length];
			System.arraycopy(temp, 0, sizeOptions, 0, sizeOptions.length);
		}
	    
	    /** 
	     * Change Ysize option visible status
	     */
	    final void setYSizeVisible(boolean visible) {
	    	// Builds the Y row only when it is not already shown, so repeated calls with true add
	    	// nothing twice. Each rebuild reads the controller's current Y size.
	    	if (visible && cb_y == null) {
			    lbl_y= new JLabel("Y size[mm] ");
			    // Row 1 sits under the X row. gbc_ is left at gridy 1 afterwards, which does not
			    // matter because setConstraints keeps its own copy.
			    gbc_.gridy=1;
			    gbc_.gridx=0;
		        gbl_.setConstraints(lbl_y, gbc_);
		        add(lbl_y);
		        
			    cb_y=Handler.instance().createComboBox(100,25, new String[]{"Sample size in Y direction"});
				// The Y combo box is built from the shared sizeOptions, so a stored Y value missing
				// from it is inserted first, as for X.
				int temp = MappingConditionsCntl.getInstance().getSizeY();
				if (UtilsLeo.containString(sizeOptions, String.valueOf(temp)) == -1) {
					addSizeOption(temp);
				}
				DefaultComboBoxModel model = new DefaultComboBoxModel(sizeOptions);
				cb_y.setModel(model); 
				cb_y.setSelectedItem(String.valueOf(temp));
			    cb_y.addActionListener(m_action);
			    cb_y.setActionCommand("y_size");		    
			    
			    gbc_.gridx=1;
		        gbl_.setConstraints(cb_y, gbc_);
		        add(cb_y);
	    	}
	    	else if (!visible && cb_y != null) {
	    		remove(cb_y);
	    		cb_y = null;
	    		remove(lbl_y);
	    		lbl_y = null;
	    	}
	    	// validate lays the panel out again after adding or removing. It and the event below
	    	// run on every call, even when nothing was added or removed.
	    	validate();
	    	
	    	// false and true always differ, so PropertyChangeSupport delivers the event on every
	    	// call. main relies on it to repack the dialog.
	    	outerRef.firePropertyChange(SHAPE_CHANGE_RPOPERTY, false, true);
	    }
	}
	
	/**
	 * Labels sit in column 0 with their spinners or read-only fields in column 1, and the origin
	 * and step labels sit in column 3 with their spinners in column 4. Rows, columns, origins and
	 * steps are editable; the point count and both dimensions are only displayed.
	 */
	final class GridPanel extends JPanel {
	    JSpinner sn_rows;
		JSpinner sn_col;
		
		JTextField tf_numPts;
		JTextField tf_xDim;
		JTextField tf_yDim;
		
		JSpinner sn_xOrig;
		JSpinner sn_yOrig;
	
		JSpinner sn_xStep;
		JSpinner sn_yStep;

		GridPanel() {
	    	super(true);
	        
	        //Set border and panel layout
	        setBorder(Constants.getBorder(1, "Grid panel"));
	        
	        GridBagLayout gbl = new GridBagLayout(); 			
	        setLayout(gbl);

	        GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridheight=1;
			gbc.gridwidth=1;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets=new Insets(10,10,5,5);			
			
			JLabel lr= new JLabel("Number of grid rows: ");
			gbl.setConstraints(lr, gbc);
			add(lr);

			JLabel lc= new JLabel("Number of grid columns: ");
			gbc.gridy=1;
			gbc.insets=new Insets(5,10,5,5);
			gbl.setConstraints(lc, gbc);
			add(lc);

			JLabel lNumPts= new JLabel("Number points: ");
			gbc.gridy=2;
			gbc.insets=new Insets(5,10,5,5);
			gbl.setConstraints(lNumPts, gbc);
			add(lNumPts);
			
			JLabel lx=new JLabel("X  dimension[mm]: ");
			gbc.gridy=3;
			gbc.insets=new Insets(5,10,5,5);
			gbl.setConstraints(lx, gbc);
			add(lx);
			
			JLabel ly= new JLabel("Y  dimension[mm]: ");
			gbc.gridy=4;
			gbc.insets=new Insets(5,10,10,5);
			gbl.setConstraints(ly, gbc);
			add(ly);
			
			// SpinnerNumberModel's constructor throws IllegalArgumentException when the start
			// value lies outside its bounds. The controller must therefore hold rows, columns and
			// origins within 1 to 100, and steps within 1 to 50, when this panel is built. The
			// name set on each spinner is the key SpinnerListener switches on.
			sn_rows=new JSpinner(new SpinnerNumberModel(MappingConditionsCntl.getInstance().getRows(),1,100,1));
			sn_rows.setPreferredSize(new Dimension(50, 25));
			sn_rows.setName("row_spinner");
			sn_rows.addChangeListener(m_spAction);
			gbc.gridx=1;
			gbc.gridy=0;
			gbc.insets=new Insets(10,10,5,10);
			gbl.setConstraints(sn_rows, gbc);
			add(sn_rows);
			
			sn_col=new JSpinner(new SpinnerNumberModel(MappingConditionsCntl.getInstance().getColumns(),1,100,1));
			sn_col.setPreferredSize(new Dimension(50, 25));
			sn_col.setName("col_spinner");
			sn_col.addChangeListener(m_spAction);
		    gbc.gridx=1;
		    gbc.gridy=1;
		    gbc.insets=new Insets(5,10,5,10);
	        gbl.setConstraints(sn_col, gbc);
	        add(sn_col);

			tf_numPts=Handler.instance().createTextField(String.valueOf(MappingConditionsCntl.getInstance().getNumPoints()), 
					100, 25, new String[]{"Number of the measurement points in the grid"});
			tf_numPts.setEditable(false);
			gbc.gridx=1;
			gbc.gridy=2;
			gbc.insets=new Insets(5,10,5,10);
			gbl.setConstraints(tf_numPts, gbc);
			add(tf_numPts);
			
			// The X dimension is the X step times the column count; for example, a step of 5 with
			// 10 columns shows 50. The Y dimension pairs the Y step with the row count in the same
			// way.
			tf_xDim=Handler.instance().createTextField(String.valueOf(MappingConditionsCntl.getInstance().getStepX()*MappingConditionsCntl.getInstance().getColumns()), 
					100, 25, new String[]{"Physical length of mapped area in X direction"});			
			tf_xDim.setEditable(false);
			gbc.gridx=1;
			gbc.gridy=3;
			gbc.insets=new Insets(5,10,5,10);
			gbl.setConstraints(tf_xDim, gbc);
			add(tf_xDim);
			
			tf_yDim=Handler.instance().createTextField(String.valueOf(MappingConditionsCntl.getInstance().getStepY()*MappingConditionsCntl.getInstance().getRows()), 
					100, 25, new String[]{"Physical length of mapped area in Y direction"});			
			tf_yDim.setEditable(false);
			gbc.gridx=1;
			gbc.gridy=4;
			gbc.insets=new Insets(5,10,10,10);
			gbl.setConstraints(tf_yDim, gbc);
			add(tf_yDim);
			
			//Components showing origin and step of mapped grid
			JLabel lxOrigin= new JLabel("X origin[mm]");
			gbc.gridx=3;
			gbc.gridy=0;
			gbc.insets=new Insets(10,10,5,10);
			gbl.setConstraints(lxOrigin, gbc);
			add(lxOrigin);
			
			JLabel lyOrigin= new JLabel("Y origin[mm]");
			gbc.gridx=3;
			gbc.gridy=1;
			gbc.insets=new Insets(5,10,5,10);
			gbl.setConstraints(lyOrigin, gbc);
			add(lyOrigin);
			
			JLabel lxStep= new JLabel("X step[mm]");
			gbc.gridx=3;
			gbc.gridy=2;
			gbc.insets=new Insets(5,10,5,10);
			gbl.setConstraints(lxStep, gbc);
			add(lxStep);

			JLabel lyStep= new JLabel("Y step[mm]");
			gbc.gridx=3;
			gbc.gridy=3;
			gbc.insets=new Insets(5,10,5,10);
			gbl.setConstraints(lyStep, gbc);
			add(lyStep);
			
			sn_xOrig=new JSpinner(new SpinnerNumberModel(MappingConditionsCntl.getInstance().getOriginX(),1,100,1));
			sn_xOrig.setPreferredSize(new Dimension(50, 25));
			sn_xOrig.setName("x_origin_spinner");
			sn_xOrig.addChangeListener(m_spAction);
			gbc.gridx=4;
			gbc.gridy=0;
			gbc.insets=new Insets(10,10,5,10);
			gbl.setConstraints(sn_xOrig, gbc);
			add(sn_xOrig);
			
			sn_yOrig=new JSpinner(new SpinnerNumberModel(MappingConditionsCntl.getInstance().getOriginY(),1,100,1));
			sn_yOrig.setPreferredSize(new Dimension(50, 25));
			sn_yOrig.setName("y_origin_spinner");
			sn_yOrig.addChangeListener(m_spAction);
			gbc.gridx=4;
			gbc.gridy=1;
			gbc.insets=new Insets(5,10,5,10);
			gbl.setConstraints(sn_yOrig, gbc);
			add(sn_yOrig);			

			sn_xStep=new JSpinner(new SpinnerNumberModel(MappingConditionsCntl.getInstance().getStepX(),1,50,1));
			sn_xStep.addChangeListener(m_spAction);
			sn_xStep.setPreferredSize(new Dimension(50, 25));
			sn_xStep.setName("x_step_spinner");
			gbc.gridx=4;
			gbc.gridy=2;
			gbc.insets=new Insets(5,10,5,10);
			gbl.setConstraints(sn_xStep, gbc);
			add(sn_xStep);
			
			sn_yStep=new JSpinner(new SpinnerNumberModel(MappingConditionsCntl.getInstance().getStepY(),1,50,1));
			sn_yStep.setPreferredSize(new Dimension(50, 25));
			sn_yStep.addChangeListener(m_spAction);
			sn_yStep.setName("y_step_spinner");			
			gbc.gridx=4;
			gbc.gridy=3;
			gbc.insets=new Insets(5,10,5,10);
			gbl.setConstraints(sn_yStep, gbc);
			add(sn_yStep);
	    }	
		
		/**
		 * Re-reads the point count and both dimensions from the controller, since these fields are
		 * not bound to the spinners. It runs after every spinner change and from
		 * updateMappingParameters.
		 */
		final void refreshValues() {
			tf_numPts.setText(String.valueOf(MappingConditionsCntl.getInstance().getNumPoints()));
			tf_xDim.setText(String.valueOf(MappingConditionsCntl.getInstance().getStepX()*MappingConditionsCntl.getInstance().getColumns()));
			tf_yDim.setText(String.valueOf(MappingConditionsCntl.getInstance().getStepY()*MappingConditionsCntl.getInstance().getRows()));		
		}
	}

   /**
    * Receives events from the three shape buttons and both size combo boxes and tells them apart
    * by action command.
    */
   final class ActionHandler implements ActionListener {
		@Override
		public final void actionPerformed(ActionEvent ae) {
		    /*
		     * Depending on the source of the action event initiate taking action   
		     */	
			String actCmd = ae.getActionCommand();
			// Each shape branch toggles the Y row before storing the shape, so a shape_changed
			// listener that queries the controller still sees the previous shape.
			if (actCmd.equals("circle")) {
				m_sizePanel.setYSizeVisible(false);
				MappingConditionsCntl.getInstance().setShape(MappingConditionsCntl.CIRCLE_SHAPE);				
			}	
		    else if (actCmd.equals("square")) {
		    	m_sizePanel.setYSizeVisible(false);
				MappingConditionsCntl.getInstance().setShape(MappingConditionsCntl.SQUARE_SHAPE);				
		    }
		    else if (actCmd.equals("rectangle")) {
		    	m_sizePanel.setYSizeVisible(true);
				MappingConditionsCntl.getInstance().setShape(MappingConditionsCntl.RECTANGLE_SHAPE);				
		    }
		    else if (actCmd.equals("x_size")) {
		        JComboBox cb=(JComboBox)ae.getSource();   
		        
		        String ss=(String)cb.getSelectedItem();
		        // A selection that is not an integer string is ignored, and the controller is left
		        // unchanged.
		        if (UtilsLeo.isIntegerString(ss)) {
		        	int sx = Integer.parseInt(ss);
		        	
		        	// Square (1) and circle (0) use the same size in both directions
		        	if (MappingConditionsCntl.getInstance().getShape() == MappingConditionsCntl.SQUARE_SHAPE || 
		        			MappingConditionsCntl.getInstance().getShape() == MappingConditionsCntl.CIRCLE_SHAPE) {
		        		MappingConditionsCntl.getInstance().setSizeX(sx);
		        		MappingConditionsCntl.getInstance().setSizeY(sx);
		        	}
		        	else {
		        		// For a rectangle only X changes here; Y is set by the separate y_size
		        		// combo box.
		        		MappingConditionsCntl.getInstance().setSizeX(sx);
		        	}		        	
		        }
		    }
		    else if (actCmd.equals("y_size")) {
		        JComboBox cb=(JComboBox)ae.getSource();   
		        
		        String ss=(String)cb.getSelectedItem();
		        if (UtilsLeo.isIntegerString(ss)) {
		        	int sy = Integer.parseInt(ss);	        	
		        	MappingConditionsCntl.getInstance().setSizeY(sy);
		        }
		    }
		}
	}
	
	/**
	 * Receives events from every GridPanel spinner and identifies each by the name GridPanel set
	 * on it. The Integer casts need each model to hold Integer values, as models built from int
	 * arguments do.
	 */
	final class SpinnerListener implements ChangeListener {
		SpinnerListener() {
		}
		
		@Override
		public final void stateChanged(ChangeEvent ce) {
			String temp;
			JComponent comp=(JComponent)ce.getSource();
			// A component whose name matches no branch still reaches the refresh at the end.
			if ((temp=comp.getName()).equals("row_spinner")) {
				JSpinner jsp=(JSpinner)comp;
				int row=((Integer)jsp.getValue()).intValue();
				MappingConditionsCntl.getInstance().setRows(row);
				System.out.println("Row num ="+row);
			}	
			else if (temp.equals("col_spinner")) {
				JSpinner jsp=(JSpinner)comp;
				int col=((Integer)jsp.getValue()).intValue();
				System.out.println("Column num ="+col);
				MappingConditionsCntl.getInstance().setCol(col);
			}			
			else if (temp.equals("x_step_spinner")) {
				JSpinner jsp=(JSpinner)comp;
				int xs=((Integer)jsp.getValue()).intValue();
				MappingConditionsCntl.getInstance().setStepX(xs);
			}
			else if (temp.equals("y_step_spinner")) {
				JSpinner jsp=(JSpinner)comp;
				int ys=((Integer)jsp.getValue()).intValue();
				MappingConditionsCntl.getInstance().setStepY(ys);
			}	
			else if (temp.equals("x_origin_spinner")) {
				JSpinner jsp=(JSpinner)comp;
				int xo=((Integer)jsp.getValue()).intValue();
				MappingConditionsCntl.getInstance().setOriginX(xo);
			}	
			else if (temp.equals("y_origin_spinner")) {
				JSpinner jsp=(JSpinner)comp;
				int yo=((Integer)jsp.getValue()).intValue();
				MappingConditionsCntl.getInstance().setOriginY(yo);
			}			
			
			// Runs after any spinner change, including the origin spinners that feed none of the
			// derived fields.
			m_gridPanel.refreshValues();
		}	
	}
	
	/*
	 * Update the values on the GUI from the mapping conditions.
	 */
    public void updateMappingParameters() {
    	// Setting a spinner model to a value that differs from its current one fires a
    	// ChangeEvent. SpinnerListener then writes the same value back to the controller and
    	// refreshes the derived fields.
    	int tmp = MappingConditionsCntl.getInstance().getColumns();
    	((SpinnerNumberModel)m_gridPanel.sn_col.getModel()).setValue(new Integer(tmp));
    	
    	tmp = MappingConditionsCntl.getInstance().getRows();
    	((SpinnerNumberModel)m_gridPanel.sn_rows.getModel()).setValue(new Integer(tmp));
    	
    	tmp = MappingConditionsCntl.getInstance().getOriginX();
    	((SpinnerNumberModel)m_gridPanel.sn_xOrig.getModel()).setValue(new Integer(tmp));
    	
    	tmp = MappingConditionsCntl.getInstance().getOriginY();
       	((SpinnerNumberModel)m_gridPanel.sn_yOrig.getModel()).setValue(new Integer(tmp));
    	
    	tmp = MappingConditionsCntl.getInstance().getStepX();
    	((SpinnerNumberModel)m_gridPanel.sn_xStep.getModel()).setValue(new Integer(tmp));
    	
    	tmp = MappingConditionsCntl.getInstance().getStepY();
    	((SpinnerNumberModel)m_gridPanel.sn_yStep.getModel()).setValue(new Integer(tmp));
    	
    	// Called here as well because spinners whose value did not change fire no event.
    	m_gridPanel.refreshValues();
    	
    	// setSelected fires no action, so the Y row's visibility is set explicitly below.
    	m_shapePanel.updateSelection();
    	
    	// The check is against the shared sizeOptions, but a missing value is appended unsorted to
    	// the end of cb_x's own model, and sizeOptions itself is left as it was.
    	int value = MappingConditionsCntl.getInstance().getSizeX();
		if (UtilsLeo.containString(sizeOptions, String.valueOf(value)) == -1) {
			DefaultComboBoxModel model = (DefaultComboBoxModel)(m_sizePanel.cb_x).getModel();
			model.addElement(String.valueOf(value));
		}
		((DefaultComboBoxModel)(m_sizePanel.cb_x).getModel()).setSelectedItem(String.valueOf(value));
		
		int shape;
		value = MappingConditionsCntl.getInstance().getSizeY();
		// Shape code 2 is the rectangle, the only shape with a separate Y size
		if ((shape=MappingConditionsCntl.getInstance().getShape()) == MappingConditionsCntl.RECTANGLE_SHAPE) {
    		// When the row has to be built, setYSizeVisible has already inserted the stored Y
    		// value into sizeOptions and the new model, so the check below adds something only to
    		// a row that was already shown. Building the row also fires shape_changed.
    		if (m_sizePanel.cb_y == null)
    			m_sizePanel.setYSizeVisible(true);
    		if (((DefaultComboBoxModel)m_sizePanel.cb_y.getModel()).getIndexOf(String.valueOf(value)) == -1) {
    			// A Y value not in the cb_y model has to be appended before it can be
    			// selected.
    			DefaultComboBoxModel model = (DefaultComboBoxModel)(m_sizePanel.cb_y).getModel();
    			model.addElement(String.valueOf(value));
    		}
    		((DefaultComboBoxModel)m_sizePanel.cb_y.getModel()).setSelectedItem(String.valueOf(value));
		}	
		else if (shape != MappingConditionsCntl.RECTANGLE_SHAPE && m_sizePanel.cb_y != null) {
			// Hides the row for any shape other than a rectangle. If the row is already hidden,
			// neither branch runs and no event fires.
			m_sizePanel.setYSizeVisible(false);
		}
    }
	
	/**
     * Fires a property change event. 
     *
     * @param propertyName the name of the property.
     * @param oldValue the old value.
     * @param newValue the new value.
     */
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        // Only addPropertyChangeListener creates changeSupport, so before any listener is added,
        // including during construction, there is no one to notify. Boolean property events go to
        // changeSupport, where every listener is registered for shape_changed alone, so events
        // under other names reach none of them.
        if (changeSupport == null) {
            return;
        }
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Removes a property change listener.
     *
     * @param listener the property change listener.
     */
    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        // Ignores null and the case where no listener was ever added. Removal applies only to the
        // shape_changed registration made by addPropertyChangeListener.
        if (listener == null || changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(ScanPanel.SHAPE_CHANGE_RPOPERTY, listener);
    }

    /**
     * Adds a property change listener.
     *
     * @param listener the listener.
     */
    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // Null is ignored. The support object is created on first use, and each listener added
        // here is registered under shape_changed only, not for all properties.
        if (listener == null) {
            return;
        }
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(ScanPanel.SHAPE_CHANGE_RPOPERTY, listener);
    }
	    
    /**
     * Standalone harness that shows the panel in a dialog and, on each shape_changed, repacks and
     * recenters it so that the dialog grows or shrinks with the Y row.
     */
    public static void main(String[] args) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		
		final JDialog dialog=new JDialog(UtilsLeo.getFrame());
		dialog.getContentPane().setLayout(new BorderLayout());		
		ScanPanel scan = new ScanPanel();

		dialog.getContentPane().add(scan);
		dialog.pack();
		UtilsLeo.centerDialog(dialog);
		
		// The listener is added after the first pack, so a Y row that the constructor may already
		// have built is covered by that pack rather than by this listener.
		scan.addPropertyChangeListener( new PropertyChangeListener() {
			@Override
			public final void propertyChange(PropertyChangeEvent evt) {
				System.out.println("Property change received");
				dialog.pack();
				UtilsLeo.centerDialog(dialog);
				dialog.repaint();
			}
		});
		dialog.setVisible(true);
	}
}
