/*
 * Shows a modal preview of tabular HTML built from a string array and lets the user retitle, print
 * or save it. The caller passes the pages through setTableText and usually a title through
 * setTableTitle. assembleContent joins these into one HTML document in the inner
 * PrintableEditorPane, which is both the read-only view and the Printable handed to the printer
 * job. The title button copies the title field into the shared m_title and rebuilds the document
 * from the stored m_content, so setTableText must have been called before that button is pressed.
 * Saving writes the pane's current text to a file the user picks.
 */
package lordano.ui.dialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.border.LineBorder;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.layout.LambdaLayout;

public final class HtmlPreviewDialog extends JDialog {
    private Color button_clr;
    private Font button_fnt;
    private String icons_dir;
    private Font title_fnt;
    private Font list_fnt;
    /**
     * Last array given to setTableText, kept so a title change can rebuild the same pages;
     * assembleContent reads index 0 as a header repeated before each page and the later entries as
     * pages.
     */
    private String[] m_content;
    /**
     * Title used for page headings; while it is null, assembleContent joins the pages with no
     * headings at all.
     */
    private String m_title;
    private JPanel bp_main;
    private JPanel bp_buttons;
    private JPanel bp_center;
    private JEditorPane ep_title;
    private PrintableEditorPane ep_table;
    private JButton btn_title;
    private JButton btn_Print;
    private JButton btn_Cancel;
    private JButton btn_Save;
    private JScrollPane sp_table;
    
    public HtmlPreviewDialog(Frame owner){
	super(owner, true);
	button_clr = Handler.instance().getButtonBackground();
	button_fnt = Constants.buttons_font;
	icons_dir = Constants.icons_directory;
	title_fnt = Constants.title_font;
	list_fnt = Constants.list_font;
	
	bp_main = new JPanel();
	bp_center = new JPanel();
	bp_buttons = new JPanel();
	ep_title = new JEditorPane();
	ep_table = new PrintableEditorPane();
	btn_title = new JButton();
	btn_Print = new JButton();
	btn_Cancel = new JButton();
	btn_Save = new JButton();
	sp_table = new JScrollPane(ep_table);
	setTitle("HTMLPreviewDialog");
	// Closing from the window frame hides and releases the dialog just as Cancel does.
	addWindowListener(new WindowAdapter(){
	    public final void windowClosing(WindowEvent e){
		setVisible(false);
		dispose();
	    }
	});
	LambdaLayout lambdalayout = new LambdaLayout();
	lambdalayout.setColumnWidth(0, 140);
	bp_main.setLayout(lambdalayout);
	bp_main.setBorder(new LineBorder(Color.black));
	LambdaLayout lambdalayout_1 = new LambdaLayout();
	bp_buttons.setLayout(lambdalayout_1);
	bp_buttons.setBorder(new LineBorder(Color.black));
	LambdaLayout lambdalayout_2 = new LambdaLayout();
	lambdalayout_2.setRowHeight(0, 50);
	lambdalayout_2.setRowHeight(1, 50);
	bp_center.setLayout(lambdalayout_2);
	bp_center.setBorder(new LineBorder(Color.black));
	bp_main.add(bp_buttons, "0,0,1,1,0,wh,5");
	bp_main.add(LambdaLayout.createStrut(140, 50), "0,1,1,1,0,wh.0");
	bp_main.add(bp_center, "1,0,1,2,0,wh,5");
	ep_title.setToolTipText("Table Title");
	ep_title.setBorder(new LineBorder(Color.black));
	ep_title.setDisabledTextColor(Color.lightGray);
	ep_title.setContentType("text/plain");
	ep_title.setFont(title_fnt);
	bp_center.add(ep_title, "0,1,1,1,0,wh,10");
	ep_table.setBorder(new LineBorder(Color.black));
	ep_table.setEditable(false);
	ep_table.setContentType("text/html");
	sp_table.setHorizontalScrollBarPolicy(30);
	sp_table.setVerticalScrollBarPolicy(20);
	sp_table.setPreferredSize(new Dimension(500, 500));
	bp_center.add(sp_table, "0,2,1,3,0,wh,10");
	btn_title.setText("Table Title");
	// setLabel replaces the text set on the line above, so the button shows "Set Table Title".
	btn_title.setLabel("Set Table Title");
	btn_title.setBackground(button_clr);
	btn_title.setFont(button_fnt);
	btn_title.setIcon(Handler.instance().getImage("Rename.gif"));
	btn_title.setPreferredSize(new Dimension(140, 25));
	// Takes whatever the user typed into the title field and reruns assembleContent over the
	// stored pages; the view only changes when this button is pressed.
	btn_title.addActionListener(new ActionListener(){
	    public final void actionPerformed(ActionEvent e){
		m_title = ep_title.getText();
		setTableText(m_content);
	    }
	});
	bp_center.add(btn_title, "0,0,1,1,0,,5");
	btn_Print.setToolTipText("Print Table");
	btn_Print.setLabel("Print");
	btn_Print.setBackground(button_clr);
	btn_Print.setFont(button_fnt);
	btn_Print.setIcon(Handler.instance().getImage("Print.gif"));
	btn_Print.addActionListener(new ActionListener(){
	     public final void actionPerformed(ActionEvent actionevent){
		 // A different cursor is shown over the table while the print dialog and job run; the
		 // default cursor is restored afterward, whether printing succeeded or threw.
		 ep_table.setCursor(Cursor.getPredefinedCursor(3));
		 PrinterJob printerjob = PrinterJob.getPrinterJob();
		 printerjob.setPrintable(ep_table);
		 // Printing starts only if the user confirms the print dialog; print() then calls
		 // PrintableEditorPane.print page by page until it returns NO_SUCH_PAGE.
		 if(printerjob.printDialog())
		     try{
			 printerjob.print();
		     }
		 catch(Exception e){
		     System.out.println(e);
		 }
		 ep_table.setCursor(Cursor.getDefaultCursor());
	     }
	});
	bp_buttons.add(btn_Print, "0,0,1,1,0,,10");
	btn_Print.setBounds(21, 20, 70, 27);
	btn_Cancel.setLabel("Cancel");
	btn_Cancel.setBackground(button_clr);
	btn_Cancel.setFont(button_fnt);
	btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
	btn_Cancel.addActionListener(new ActionListener(){
	    public final void actionPerformed(ActionEvent e){
		setVisible(false);
		dispose();
	    }
	});
	bp_buttons.add(btn_Cancel, "0,1,1,1,0,,10");
	btn_Cancel.setBounds(20, 70, 73, 27);
	btn_Save.setLabel("SaveHTML");
	btn_Save.setBackground(button_clr);
	btn_Save.setFont(button_fnt);
	btn_Save.setIcon(Handler.instance().getImage("SaveProject_.gif"));
	btn_Save.addActionListener(new ActionListener(){
	    public final void actionPerformed(ActionEvent actionevent){
		String s = Constants.USER_DIR + File.separator + "simulation";
		File file;
		// A null file means the user cancelled, so nothing is written or logged.
		if((file = Handler.instance().saveFile(s, "SavingSimulationResultsTo HTML", "simulation.htm")) != null){
		    String s1 = file.getParent();
		    String s2 = file.getName();
		    // Only names ending in "htm" or "HTM" are kept as they are. Otherwise everything from
		    // the last dot on is dropped, so "a.b.txt" becomes "a.b.htm".
		    if(!s2.endsWith("htm") && !s2.endsWith("HTM")){
			// replace any extension by ".htm"
			String s3 = s2.indexOf(".") != -1?s2.substring(0, s2.lastIndexOf(".")):s2;
			file = new File(s1, new String(s3 + ".htm"));
		    }
		    // The saved text is whatever the pane holds now, so it includes the title headings
		    // from the last rebuild.
		    String s4 = ep_table.getText();
		    try{
			// The second argument false makes the writer replace an existing file rather than
			// append to it.
			FileWriter filewriter = new FileWriter(file.getPath(), false);
			filewriter.write(s4, 0, s4.length());
			filewriter.flush();
			filewriter.close();
		    }
		    catch(IOException exception){
			exception.printStackTrace();
		    }
		    System.out.println((new StringBuilder()).append("File selected:").append(file.getName()).toString());
		}
	    }
	});
	bp_buttons.setPreferredSize(new Dimension(104, 25));
	bp_buttons.add(btn_Save, "0,2,1,1,0,,10");
	getContentPane().add(bp_main, "Center");
	setTitle("HTMLPreviewDialog");
	pack();
    }
    
    /**
     * Stores the array and replaces the pane's whole content. The title used is whatever m_title
     * holds at this moment, so calling setTableTitle first puts headings into the output.
     */
    public final void setTableText(String[] as){
	m_content = as;
	ep_table.setText(assembleContent(as, m_title));
    }
    
    /**
     * Sets both the stored title and the editable field but does not rebuild the view; that
     * happens on the next setTableText call or title button press.
     */
    public final void setTableTitle(String s){
	m_title = s;
	ep_title.setText(m_title);
    }
    
    /**
     * Centers the dialog before each showing; hiding skips the centering.
     */
    public final void setVisible(boolean flag){
	if(flag) UtilsLeo.centerDialog(this);
	super.setVisible(flag);
    }
    
    static public void main(String[] args){
	new HtmlPreviewDialog(new JFrame()).show();
    }
    
    /**
     * Builds one HTML string in which src[0] is placed before every non-null page src[1..]. With a
     * title, page 1 gets a branding line, a creation time and the plain title, and each later
     * non-null page gets a line break, the time and the title with a running page number. For an
     * array of length 4 with src[2] null, i=1 gets the unnumbered heading, i=2 adds nothing, and
     * i=3 is headed "(Page 2)". An array of length 0 or 1 yields an empty string.
     */
    static private String assembleContent(String[] src, String s){
	StringBuffer sb = new StringBuffer();
	int pageNumCount = 1;
	// One timestamp is taken so every page shows the same creation time.
	Date date = new Date();
	for(int i = 1; i < src.length; i++){
	    if(s != null){
		// The first-page headings are written even when src[1] is null.
		if(i == 1){
		    sb.append("<H5  align=left> Powered by EXAMPLE<EM>corp</EM /H5>");
		    sb.append((new StringBuilder()).append("<H4 align=right> Created: ").append(date.toLocaleString()).append("</H4>").toString());
		    sb.append((new StringBuilder()).append("<H1 align=center>").append(s).append("</H1>").toString());
		} else if(src[i] != null){
		    pageNumCount++;
		    sb.append((new StringBuilder()).append("<BR><H4 align=right> Created: ").append(date.toLocaleString()).append("</H4>").toString());
		    sb.append((new StringBuilder()).append("<H1 align=center>").append(s).append(" (Page ").append(pageNumCount).append(") </H1>").toString());
		}
	    }
	    if(src[i] != null){
		sb.append(src[0]);
		sb.append(src[i]);
	    }
	}

	return sb.toString();
    }
    
    final class PrintableEditorPane extends JEditorPane implements Printable, Serializable { 
	PrintableEditorPane()	{ super(); }
	
     	/**
     	 * Prints the pane as a vertical strip scaled to fit the page width. scaleX is the
     	 * imageable width over the pane width, and the scaled pane height divided by the imageable
     	 * height, rounded up, gives the page count. For example, a pane of 500 by 1200 and an
     	 * imageable area of 450 by 650 give scaleX 0.9, a scaled height of 1080 and two pages, so
     	 * pageIndex 2 returns NO_SUCH_PAGE.
     	 */
     	public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex){ 
     	    Graphics2D graphics2D = (Graphics2D)graphics;
     	    graphics2D.setColor(Color.black);
     	    // Double buffering is switched off so painting goes straight to the printer graphics.
     	    RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
     	    Dimension scrollRowSize = this.getSize();
     	    double scrollRowWidth = scrollRowSize.width;
     	    // Holds the pane height, which sets the page count below.
     	    double panelWidth = scrollRowSize.height;
     	    double pageImageableHeight = pageFormat.getImageableHeight();
     	    double pageImageableWidth = pageFormat.getImageableWidth();
     	    double scaleX = pageImageableWidth/scrollRowWidth;
     	    int numberOfPages = (int)Math.ceil(scaleX * panelWidth / pageImageableHeight);
     	    if(pageIndex >= numberOfPages) 
     		return Printable.NO_SUCH_PAGE; 
     	    graphics2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
     	    // The shift by pageIndex times the imageable height is applied before scaling, so it
     	    // moves in page units and each page shows the next page-high slice of the scaled pane.
     	    graphics2D.translate(0.0, -pageIndex * pageImageableHeight);
     	    graphics2D.scale(scaleX, scaleX);
     	    super.paint(graphics2D);
     	    return Printable.PAGE_EXISTS; 
    	}
    }
              
}
