/*
 * Holds the identity of a measurement: lot, wafer, X/Y position, the read-only date and operator,
 * and a free comment, laid out in six grid columns with the comment area across the bottom. The
 * values are loaded from and saved to XML. setXMLProperties(String) parses a whole document using
 * a SAXBuilder that is created on first use and then reused, setXMLProperties(Element) fills the
 * fields from an element that has already been parsed, and getXMLProperties writes them back in
 * the same shape. validateInput marks each required field through Handler, getID joins wafer and
 * lot, and main shows the panel alone in a modal dialog.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.StringReader;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

public class WaferIDPanel extends JPanel 
{
	public static final int LOT = 0;
	public static final int WAFER = 1;
	public static final int COMMENT = 2;
	public static final int OPERATOR = 3;
    
	private static Category logger = Category.getInstance("lordano.ui.dialog.WaferIDPanel");
    private static final long serialVersionUID = -7448383774092438954l;
    
    private JTextField tf_lot;
    private JTextField tf_wafer;
	private JTextField tf_operator;
	private JTextField tf_date;
	private JTextField tf_x;
	private JTextField tf_y;
    private JTextArea ta_comment;
    
	/**
	 * Created lazily by the first call to setXMLProperties(String) and kept for every later call.
	 */
	private SAXBuilder m_builder;
    
    public WaferIDPanel()
    {
        super(true);
        setLayout(new GridBagLayout());
        setBorder(Constants.getBorder(1, "Measurement ID"));

        GridBagLayout gridbg = (GridBagLayout)getLayout();
        // Reused for every component, with gridx, gridy, anchor and later width and fill changed
        // between adds; setConstraints stores its own copy each time.
        GridBagConstraints c  = new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, 
                GridBagConstraints.NONE, 
                new Insets(5, 5, 5, 5), 
                1, 0);
                
        JLabel l_lot = new JLabel("Lot #");
        gridbg.setConstraints(l_lot, c);
        add(l_lot);
        
        // tooltip array shared by all text fields
        String[] tip = new String[1];
        tip[0] = "Enter the lot number of the wafer";
        tf_lot = Handler.instance().createTextField("", 70, 
            20, 
            tip);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        gridbg.setConstraints(tf_lot, c);
        add(tf_lot);
        
        JLabel l_wafer = new JLabel("Wafer ID");
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbg.setConstraints(l_wafer, c);
        add(l_wafer);
        
        tip[0] = "Enter wafer name/ID";
        tf_wafer = Handler.instance().createTextField("", 70,
            20,
            tip);
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        gridbg.setConstraints(tf_wafer, c);
        add(tf_wafer);
        
        JLabel l_x = new JLabel("Position_X");
        c.gridx = 2;
        c.gridy = 0;
        gridbg.setConstraints(l_x, c);
        add(l_x);
        
        JLabel l_y = new JLabel("Position_Y");
        c.gridx = 2;
        c.gridy = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbg.setConstraints(l_y, c);
        add(l_y);
        
        tip[0] = "Enter measurement point X coordinate";
        tf_x = Handler.instance().createTextField("", 70,
            20,
            tip);
        c.gridx = 3;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        gridbg.setConstraints(tf_x, c);
        add(tf_x);
        
        tip[0] = "Enter measurement point Y coordinate";
        tf_y = Handler.instance().createTextField("", 70,
            20,
            tip);
        c.gridx = 3;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        gridbg.setConstraints(tf_y, c);
        add(tf_y);
        // X and Y start at "0", so they pass the numeric check in validateInput unless the user
        // edits them.
        tf_x.setText("0");
        tf_y.setText("0");
        
        JLabel lbl_date = new JLabel("Date");
        c.gridx = 4;
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        gridbg.setConstraints(lbl_date, c);
        add(lbl_date);
        
        tip[0] = "Date of the measurement";
        tf_date = Handler.instance().createTextField("", 150, 
            20, 
            tip);
        tf_date.setEditable(false);
        c.gridx = 5;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        gridbg.setConstraints(tf_date, c);
        add(tf_date);
        
        JLabel lbl_operator = new JLabel("Operator");
        c.gridx = 4;
        c.gridy = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbg.setConstraints(lbl_operator, c);
        add(lbl_operator);
        
        tip[0] = "Name of the operator performing measurements";
        tf_operator =  Handler.instance().createTextField("", 150, 
            20, 
            tip);
        tf_operator.setEditable(false);
        c.gridx = 5;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        gridbg.setConstraints(tf_operator, c);
        add(tf_operator);
        
        tip[0] = "Comment related to the measurement";
        JScrollPane sp;
        ta_comment = new JTextArea();
        sp = Handler.instance().createScrolledComponent(200, 80, ta_comment, "Comments");
        c.gridx = 0;
        c.gridy = 2;
        // The comment area spans all six columns, and weightx 1 with fill BOTH makes it take up
        // any extra width.
        c.gridwidth = 6;
        c.weightx = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        gridbg.setConstraints(sp, c);
        add(sp);
        
        //set default values
        tf_operator.setText(ConfigurationManager.instance().getProperty("name"));
        // Starts as the construction time; only an XML load can replace it, since the field is not
        // editable.
        tf_date.setText(new java.util.Date().toLocaleString());
    }
    
    public boolean setXMLProperties(String xml)
	{
		boolean success = true;
		if(m_builder == null)
		{
			// Builds without DTD validation.
			m_builder = new SAXBuilder(false);
			// do not resolve external entities
			m_builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			m_builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
        try
        {
			// Any parse failure, such as malformed XML, is caught below and turned into a false
			// return.
			Document doc = m_builder.build(new StringReader(xml));
			if(doc != null) 
			{
				Element root = doc.getRootElement(); 
                // getChildTextTrim returns null for a missing child, and setText(null) empties the
                // field, so this overload replaces every field, unlike the Element overload, which
                // keeps old values.
                tf_wafer.setText(root.getChildTextTrim("waferid"));
                tf_lot.setText(root.getChildTextTrim("lot"));
                tf_date.setText(root.getChildTextTrim("date"));
                tf_operator.setText(root.getChildTextTrim("operator"));
				ta_comment.setText(root.getChildTextTrim("comment"));
                // Reset first so that a document without a location gives 0,0 rather than the
                // previous position.
                tf_x.setText("0");
                tf_y.setText("0");
                Element loc;
                if((loc = root.getChild("location"))!= null)
                {
                	// If location is present but X or Y is missing, the field is emptied and
                	// validateInput will then reject it.
                	tf_x.setText(loc.getChildTextTrim("X"));
                    tf_y.setText(loc.getChildTextTrim("Y"));
                }
			}
			else success = false;
		}
		catch(Exception e)
		{
			success = false;
			logger.error("Problem setting measurement ID information");
		}
		
		return success;
    }
    
	/**
	 * Only fields whose child element is present are overwritten; any others keep their current
	 * text.
	 */
	public boolean setXMLProperties(Element me) 
	{
		boolean success=true;
		try
		{
			String xml ;
			if((xml = me.getChildTextTrim("waferid")) != null) 
			{
				tf_wafer.setText(xml);
			}
            if((xml = me.getChildTextTrim("lot")) != null) 
            {
                tf_lot.setText(xml);
            }
			if((xml = me.getChildTextTrim("date")) != null)
			{
				tf_date.setText(xml);
			}
			if((xml = me.getChildTextTrim("operator")) != null)
			{
				tf_operator.setText(xml);
			}
			if((xml = me.getChildTextTrim("comment")) != null)
			{
				ta_comment.setText(xml);
			}
			Element tmp;
			// The location is applied only when that element exists; a missing X or Y inside it
			// empties the field.
			if((tmp = me.getChild("location")) != null)
			{
				String x = tmp.getChildTextTrim("X");
				String y = tmp.getChildTextTrim("Y");
				tf_x.setText(x);
			    tf_y.setText(y);
			}
		} catch(Exception e) 
		{
			logger.error("Problem parsing XML element: spectra attributes");
			success = false;
		}
		return success;
	}
    
	public String getXMLProperties()
	{
		// Produces the root "attribute" with waferid, lot, date, operator, comment and
		// location/X,Y, which is the shape both setXMLProperties overloads read.
		Document doc = new Document(new Element("attribute"));
        Element root = doc.getRootElement();
		// Wafer and lot are trimmed on write; the other values are written as typed, and reading
		// trims them all.
		root.addContent(new Element("waferid").setText(tf_wafer.getText().trim()));
        root.addContent(new Element("lot").setText(tf_lot.getText().trim()));
		root.addContent(new Element("date").setText(tf_date.getText()));
		root.addContent(new Element("operator").setText(tf_operator.getText()));
		root.addContent(new Element("comment").setText(ta_comment.getText()));
		Element loc = new Element("location");
		loc.addContent(new Element("X").setText(tf_x.getText()));
		loc.addContent(new Element("Y").setText(tf_y.getText()));
		root.addContent(loc);
		return new XMLOutputter().outputString(doc);
	}
    
    /**
     * generate an ID for id
     *
     */
    public String getID()
    {
        // For example, wafer " W12 " and lot "L7" give "W12#L7".
        return tf_wafer.getText().trim()+"#"+tf_lot.getText().trim();
    }
    
	/**get component value 
	**/
	public String getOperator()
	{
		// Trimmed, unlike getComment, which returns the text exactly as entered.
		String op = tf_operator.getText().trim();
		return op;
	}
	
	public String getComment()
	{
		return ta_comment.getText();
	}
    
	/**
	 * Requires a wafer ID, a lot number and numeric
	 * X and Y coordinates.
	 * 
	 */
	public boolean validateInput()
	{
		boolean valid = true;
		// Every check runs even after an earlier one fails, so all bad fields are marked in one
		// pass, and valid fields get the normal border so that marks from a previous call are
		// cleared.
		if(tf_wafer.getText().trim().equals(""))
		{
			valid = false;
			Handler.instance().setSpecialBorder(tf_wafer, false);
		}
		else
			Handler.instance().setSpecialBorder(tf_wafer, true);
		if(tf_lot.getText().trim().equals(""))
		{
			valid = false;
			Handler.instance().setSpecialBorder(tf_lot, false);
		}
		else
			Handler.instance().setSpecialBorder(tf_lot, true);
		// X and Y are checked by UtilsLeo.isDoubleString on the text as typed, without trimming.
		if(!UtilsLeo.isDoubleString(tf_x.getText()))
		{
			valid = false;
			Handler.instance().setSpecialBorder(tf_x, false);
		}
		else
			Handler.instance().setSpecialBorder(tf_x, true);
		if(!UtilsLeo.isDoubleString(tf_y.getText()))
		{
			valid = false;
			Handler.instance().setSpecialBorder(tf_y, false);
		}
		else
			Handler.instance().setSpecialBorder(tf_y, true);	      
		return valid;
	}
    
    public static void main(String[] args)
    {
        // Logging, look and feel and the user profile are set up before the panel is built,
        // because the constructor reads the "name" property for the operator.
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        ConfigurationManager.instance().loadUserProfile("Admin_hw");
        // The dialog is modal, so setVisible blocks until it is closed.
        JDialog dialog = new JDialog(UtilsLeo.getFrame(), true); 
        dialog.getContentPane().setLayout(new BorderLayout());
        WaferIDPanel p = new WaferIDPanel();
        dialog.getContentPane().add(p);
        dialog.pack();
        UtilsLeo.centerDialog(dialog);
        dialog.setVisible(true); 
    }
}
