/*
 * Shows two chart data sources in a modal dialog, each drawn by a MultiChart inside its own
 * internal frame on a desktop pane, with buttons to print, save, return and get help. The
 * constructor builds the frames, charts, menus and listeners once; setPlot then stores the sources
 * in m_source1 and m_source2 and calls refreshCharts to attach them and restyle the legends,
 * borders and axis titles. The menu listener changes a stored source in place (range, log scale,
 * removed series, unit type) and calls refreshCharts or setPlot again so the chart follows. The
 * pick listener reads the same stored sources to build tool tips for a clicked point, so setPlot
 * must run before any menu item or pick is used.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;

import javax.help.HelpBroker;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import jclass.chart.AppearanceWrapper;
import jclass.chart.AxisAnnoWrapper;
import jclass.chart.AxisGridWrapper;
import jclass.chart.AxisTimeLabelWrapper;
import jclass.chart.AxisTitleWrapper;
import jclass.chart.EventTrigger;
import jclass.chart.JCAxis;
import jclass.chart.JCAxisTitle;
import jclass.chart.JCChartArea;
import jclass.chart.JCChartStyle;
import jclass.chart.JCDataIndex;
import jclass.chart.JCLegend;
import jclass.chart.JCPickEvent;
import jclass.chart.JCPickListener;
import jclass.chart.MultiChart;
import jclass.chart.MultiDataChartWrapper;
import jclass.chart.MultiDataSourceWrapper;
import jclass.chart.TitleWrapper;
import jclass.chart.TriggerWrapper;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ErrorSpectrum;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.PlotToolTipManager;
import lordano.utils.SelectionOptionPane;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ElliChartable;
import lordano.utils.chart.ElliPlotSource;
import lordano.utils.chart.ErrorPlotSource;
import lordano.utils.chart.MatChartable;
import lordano.utils.chart.SimulPlotSource;
import lordano.utils.config.TFPropMgr;
import lordano.utils.layout.LambdaLayout;

public class PlotDialog extends JDialog implements ClipboardOwner
{
 	/**
 	 * Logger for this dialog; the constructor uses it only to record a failure while attaching the
 	 * help broker to the Help button.
 	 */
 	Category m_cat = Category.getInstance("lordano.ui.dialog.PlotDialog");
	private  Color      button_clr=Handler.instance().getButtonBackground();
	private  Font       button_fnt=Constants.buttons_font;
	private  String     icons_dir=Constants.icons_directory;
	private  Font       title_fnt=Constants.title_font;
	/**
	 * Layout of the dialog's content panel; column 0 is set to 140 pixels to hold the button
	 * column beside the desktop.
	 */
	private  LambdaLayout ll_main = null;
	/**
	 * Desktop pane holding both plot frames; setPlot removes one frame from it when its data
	 * source is null.
	 */
	private  JDesktopPane desktop;
	/**
	 * Tool tip managers for chart 1 and chart 2; they are created in the ChartPickListener
	 * constructor and stay null until that listener exists, which is why the mouse adapter checks
	 * them.
	 */
	private  PlotToolTipManager manager1, manager2;
	/**
	 * Holds the system clipboard once the constructor runs; the dialog registers as ClipboardOwner
	 * for it.
	 */
	private  Clipboard clipboard;
	/**
	 * Data shown in chart 1 and chart 2, assigned at the end of setPlot and read by every menu,
	 * pick and unit-type handler; a null value means that chart was given no data.
	 */
	private  ElliChartable m_source1 = null;
	private  ElliChartable m_source2 = null;
	//Module Level Components
    JButton btn_print;
    JButton btn_cancel;
    JButton btn_save;
    JButton btn_Help;
    /**
     * Internal frames that can print themselves; the print button prints whichever of the two is
     * selected, checking framePlot1 first.
     */
    PrintableFrame framePlot1 = new PrintableFrame();
    MultiChart multiChart1 = new MultiChart();
    PrintableFrame framePlot2 = new PrintableFrame();
    MultiChart multiChart2 = new MultiChart();
    JPanel bp_buttons = new JPanel();
    JPanel p_leftSide = new JPanel();
    /**
     * Both frames use the same icon file, differing only in the description text.
     */
    ImageIcon   imageIcon1 = new ImageIcon(icons_dir+"chart27.gif","Plot 1");
    ImageIcon   imageIcon2 = new ImageIcon(icons_dir+"chart27.gif","Plot2");
	/**
	 * Menu bar of frame 1; it gets Actions (Limit Range, plus Relative when chart 1 shows an
	 * ErrorPlotSource), Series and Line Symbols.
	 */
	JMenuBar    menuBar = new JMenuBar();                                        // Menu
	JMenuItem   limitItem = new JMenuItem("Limit Range");
	JMenu       menu1 = new JMenu("Actions");
	/**
	 * Menu bar of frame 2; its Actions menu also holds the LogScale item, which refreshCharts
	 * disables unless source 2 qualifies.
	 */
	JMenuBar    menuBar2 = new JMenuBar();                                      // Menu
	JMenuItem   limitItem2 = new JMenuItem("Limit Range");
	JMenuItem   logItem = new JMenuItem("LogScale");
	JMenu       menu2 = new JMenu("Actions");
	JMenu		series_menu1 = new JMenu("Series");
	JMenu		series_menu2 = new JMenu("Series");
	JMenuItem	hide_ser1 = new JMenuItem("Hide Series");
	JMenuItem	hide_ser2 = new JMenuItem("Hide Series");
	JMenu		symbols1_menu = new JMenu("Line Symbols");
	JMenuItem	hide_symbol1 = new JMenuItem("Hide Symbols");
	JMenuItem	restore_symbol1 = new JMenuItem("Restore Symbols");
	JMenu		symbols2_menu = new JMenu("Line Symbols");
	JMenuItem	hide_symbol2 = new JMenuItem("Hide Symbols");
	JMenuItem	restore_symbol2 = new JMenuItem("Restore Symbols");
	/**
	 * Toggles the unit type of an ErrorPlotSource; its label names the type the next click
	 * applies, so the first click switches to Relative and relabels the item "Absolute".
	 */
	JMenuItem	mi_abs =  new JMenuItem("Relative");


	/* (non-Javadoc)
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
		// Only reports the event on standard output; nothing is restored when another owner takes
		// the clipboard.
		System.out.println("Lost ownership");
	}

	/**
	 *
	 * Recreates and Reinitializes Charts with new Data
	 */
	private void refreshCharts(ElliChartable p1, ElliChartable p2){
		// Both charts are configured by the same steps; a null source leaves that chart and its
		// frame exactly as they were.
		JCLegend            hdr;
		JCChartArea         area;
		JCAxis              axis;
		JCAxisTitle        title1;
		boolean p1_isEmpty = false;
		boolean p2_isEmpty = false;

		// The two empty flags only mirror the null checks; a null source skips its whole block
		// below.
		if(p1 == null)
			p1_isEmpty = true;
		if(p2 == null)
			p2_isEmpty = true;

		if(!p1_isEmpty){
			// Data view 0 is the only view used in this class; the pick listener and the symbol
			// handler also read view 0.
			multiChart1.getDataView(0).setDataSource(p1);

			//HDR Legend Customization
			hdr = multiChart1.getLegend();
			// The legend is turned on and given the button background, a thin border and an 11
			// point sans-serif font, the same values as chart 2.
			hdr.setIsShowing(true);
			hdr.setBackground(button_clr);
			hdr.setBorderType(5);
			hdr.setBorderWidth(1);
			hdr.setFont(new Font("SansSerif",Font.PLAIN,11));

			//Chart Area Customization
			area = multiChart1.getChartArea();
			// Border type 5 and width 1 are passed through as chart settings for both charts.
			area.setBorderType(5);
			area.setBorderWidth(1);

			// X Axis Customization 1
			axis = area.getXAxis(0);
       		// A fresh JCAxisTitle is built from the source on every refresh, so a changed source
       		// title shows after the next refresh.
       		axis.setFont(title_fnt);
            axis.setTitle(new JCAxisTitle(p1.getXAxisTitle()));
            axis.getTitle().setFont(title_fnt);

			// Y Axis Customization
			axis = multiChart1.getChartArea().getYAxis(0);
			// The font and background are set on the Y title already in place, then that title is
			// replaced by title1, which gets its own font.
			axis.setFont(title_fnt);
			axis.getTitle().setFont(button_fnt);
			axis.getTitle().setBackground(Color.white);
			// The Y title is rotated and placed by the chart's numeric codes 1 and 2, the same for
			// both charts.
			title1 = new JCAxisTitle(p1.getYAxisTitle());
			title1.setRotation(1);
			title1.setPlacement(2);
			title1.setFont(button_fnt);
			axis.setTitle(title1);
			// The frame caption follows the source name, replacing the "Plot1" caption set in the
			// constructor.
			framePlot1.setTitle(p1.getName());
		}

		// Chart 2 gets the same legend, border and axis setup as chart 1, with the Y title font
		// set after the title is installed.
		if(!p2_isEmpty){
			// The LogScale item stays enabled only when p2 is a MatChartable whose getOCUnit
			// returns 4; any other source disables it, and nothing in this class enables it again.
			if(!(p2 instanceof MatChartable) || ((MatChartable)p2).getOCUnit() != 4)
			{
				logItem.setEnabled(false);
			}
			// Replaces the sample data set in the constructor with the chosen source.
			multiChart2.getDataView(0).setDataSource(p2);
			//HDR Customization
			hdr = multiChart2.getLegend();
			hdr.setIsShowing(true);
			hdr.setBackground(button_clr);
			hdr.setBorderType(5);
			hdr.setBorderWidth(1);
			hdr.setFont(new Font("SansSerif",Font.PLAIN,11));


			//Chart Area Customization
			area = multiChart2.getChartArea();
			area.setBorderType(5);
			area.setBorderWidth(1);

			// X Axis Customization
			axis = area.getXAxis(0);
       		axis.setFont(title_fnt);
            axis.setTitle(new JCAxisTitle(p2.getXAxisTitle()));
            axis.getTitle().setFont(title_fnt);

			// Y Axis Customization
			axis = multiChart2.getChartArea().getYAxis(0);
			// Rotation 1 and placement 2 match the Y title of chart 1.
			title1 = new JCAxisTitle(p2.getYAxisTitle());
			title1.setRotation(1);
			title1.setPlacement(2);
			axis.setTitle(title1);
			axis.getTitle().setFont(button_fnt);
			// Frame 2's caption follows the source name.
			framePlot2.setTitle(p2.getName());
		}
	}

	/**
	 * setPlot sets plot data for two character panel
	 *
	 */
	public void setPlot(final ElliChartable p1, final ElliChartable p2)
	{
		boolean p1_isEmpty = false;
		boolean p2_isEmpty = false;

		if(p1 == null)
			p1_isEmpty = true;
		if(p2 == null)
			p2_isEmpty = true;

  		// The unit toggle is added only for an ErrorPlotSource in chart 1; the listener casts
  		// m_source1, which holds p1 by the time a click can happen because setPlot assigns it
  		// before returning.
  		if(p1 instanceof ErrorPlotSource)
   		{
   			// Each call that passes an ErrorPlotSource adds the item to the Actions menu and
   			// attaches another listener to it.
   			menu1.add(mi_abs);
   			// The handler reads the fields rather than p1 and p2, so it always acts on the sources
   			// last stored by setPlot.
   			mi_abs.addActionListener(new ActionListener(){
		 		public final void actionPerformed(ActionEvent ev){
    				// Example: with the label "Absolute" the source becomes Absolute and the label
    				// flips to "Relative"; the next click sets Relative and flips it back.
    				if(mi_abs.getText().equals("Absolute")){
    					((ErrorPlotSource)m_source1).setUnitType(ErrorSpectrum.Absolute);
    					mi_abs.setText("Relative");
    				}
    				else{
    					((ErrorPlotSource)m_source1).setUnitType(ErrorSpectrum.Relative);
    					mi_abs.setText("Absolute");
    				}
    				// Redraws both charts so the new unit type appears at once.
    				refreshCharts(m_source1,m_source2);
		 		}
   			});
   		}

		// Charts are refreshed before the frames are arranged, so a frame that stays on the
		// desktop already shows its data.
		refreshCharts(p1,p2);
		// With only one source, the unused frame is taken off the desktop and the other is
		// maximized and selected so printing and saving find it as the selected frame.
		if(p2_isEmpty)
			{
			// Without p2, frame 2 is removed and frame 1 fills the desktop.
			desktop.remove(framePlot2);
			try{
				// A vetoed maximize or select is ignored and leaves the frame as it was.
				framePlot1.setMaximum(true);
				framePlot1.setSelected(true);
			} catch (PropertyVetoException ex) {};
			}
			else if(p1_isEmpty) // Remove Plot One
		{
			// Without p1, frame 1 is removed and frame 2 is maximized and selected.
			desktop.remove(framePlot1);
			try{
				framePlot2.setMaximum(true);
				framePlot2.setSelected(true);
			} catch (PropertyVetoException ex) {};
		}
		else if( !p1_isEmpty && p2_isEmpty)
		{
			try{
				framePlot1.setSelected(true);
				framePlot2.setSelected(true);
			} catch (PropertyVetoException ex) {};
		}
		// Stored last; the menu, pick and toggle handlers read these fields, so they see the new
		// data only after this point.
		m_source1 = p1;
		m_source2 = p2;
	}

	/**
	 * Builds the whole dialog as modal to parent: the button column on the left, the two chart
	 * frames stacked on a desktop on the right, the frame menus, and all listeners, then packs it;
	 * the charts hold sample data until setPlot is called.
	 */
	public PlotDialog(Frame parent)
	{
		// The second argument makes the dialog modal, so setVisible(true) blocks the caller until
		// the dialog is closed.
		super(parent, true);
		parent.setIconImage(Handler.instance().getFrameIcon());
    	// This BorderLayout is replaced later, when setContentPane installs the LambdaLayout
    	// panel.
    	getContentPane().setLayout(new BorderLayout(0, 0));
        bp_buttons.setBorder(Constants.getBorder(2,""));
        GridBagLayout gbl = new GridBagLayout();
        // One GridBagConstraints object is reused for all four buttons; only gridy, and after the
        // first button the insets, change between them.
        bp_buttons.setLayout(gbl);
        // add "print" button
        GridBagConstraints g = new GridBagConstraints(
        												0,0,
        												1,1,
        												1.0,1.0,
        												GridBagConstraints.CENTER, 		/* anchor */
        												GridBagConstraints.NONE, 		/* fill */
        												new Insets(10,5,5,5), 			/* insets */
        												0,0								/* padx, pady */
        											);
        // one hint array is shared by all buttons
        String hint[] = new String[1];
        hint[0] = "Print selected chart";
        // Each button is 120 by 25 pixels; the action command strings are set, but the listener
        // matches buttons by source instead.
        btn_print = Handler.instance().createButton("Print","Print.gif",120,25,
    	 			 						hint);
        btn_print.setActionCommand("print");
        gbl.setConstraints(btn_print, g);
        bp_buttons.add(btn_print);

		// add "Return" button
        hint[0] = "Return to previous screen";
        btn_cancel = Handler.instance().createButton("Return","Cancel_.gif",120,25,
    	 			 						hint);
        btn_cancel.setActionCommand("Cancel");
        // The first button sits at row 0 with a 10 pixel top inset; rows 1 to 3 use 5 pixel insets
        // all round.
        g.gridy = 1;
        // Setting new insets here also applies them to the Save and Help buttons below, since g is
        // shared.
        g.insets = new Insets(5,5,5,5);
        gbl.setConstraints(btn_cancel, g);
        bp_buttons.add(btn_cancel);
        // add "Save " button
       hint[0] = "Save selected chart to File";
       btn_save = Handler.instance().createButton("Save","SaveProject_.gif",120,25,
    	 			 						hint);
       btn_save.setActionCommand("Save");
       g.gridy = 2;
       gbl.setConstraints(btn_save, g);
       bp_buttons.add(btn_save);
       // add "Help" button
       hint[0] = "Help information";
       btn_Help = Handler.instance().createButton("Help","QuestionDialog.gif",120,25,
    	 			 						hint);
       g.gridy = 3;
       gbl.setConstraints(btn_Help, g);
       bp_buttons.add(btn_Help);

        // Frame 1 can be maximized and resized but not iconified or closed, so it stays on the
        // desktop unless setPlot removes it.
        framePlot1.setIconifiable(false);
        framePlot1.setMaximizable(true);
        framePlot1.setTitle("Plot1");
        framePlot1.setResizable(true);
        framePlot1.setOpaque(true);
        framePlot1.setClosable(false);
        framePlot1.getContentPane().setLayout(new BorderLayout());
        // The chart fills the frame's content area.
        framePlot1.getContentPane().add(multiChart1);

        // Chart 1's appearance, grid, titles, annotations and data layout come from the library's
        // text-encoded wrapper settings; refreshCharts later overrides the legend, area border and
        // axis titles.
        multiChart1.setChartAreaAppearance(new AppearanceWrapper("lightGray", "black", true, "Frame_In", 0, false));
        multiChart1.setAxisGrid(new AxisGridWrapper("(x1 false)(y1 false)(x2 false)(y2 false)", "",
                                                    "(x1 Solid)(y1 Solid)(x2 Solid)(y2 Solid)",
                                                    "(x1 1)(y1 1)(x2 1)(y2 1)",
                                                    "(x1 black)(y1 black)(x2 black)(y2 black)"));
        multiChart1.setAxisTitle(new AxisTitleWrapper("(x1 )(y1 )(x2 )(y2 )",
                                                      "(x1 0)(y1 0)(x2 0)(y2 0)", "(y1 East)",
                                                      "(x1 Dialog-PLAIN-12)(y1 helvetica-PLAIN-12)(x2 helvetica-PLAIN-12)(y2 helvetica-PLAIN-12)"));
        multiChart1.setFooterAppearance(new AppearanceWrapper("204-204-204", "black", true, "Frame_In", 0, false));
        multiChart1.setPlotAreaAppearance(new AppearanceWrapper("white", "black", true, "Frame_In", 0, true));
        multiChart1.setFooterText(new TitleWrapper("Dialog-PLAIN-12", "", "Center"));
        multiChart1.setChartAppearance(new AppearanceWrapper("lightGray", "black", false, "Frame_In", 0, false));
        multiChart1.setAxisTimeLabels(new AxisTimeLabelWrapper("(x1 Fri Sep 01 20:48:14 EDT 2000)(y1 Fri Sep 01 20:48:14 EDT 2000)(x2 Fri Sep 01 20:48:14 EDT 2000)(y2 Fri Sep 01 20:48:14 EDT 2000)",
                                                               "", "(x1 Seconds)(y1 Seconds)(x2 Seconds)(y2 Seconds)"));
        multiChart1.setDataChart(new MultiDataChartWrapper("(data1 PLOT)(data2 PLOT)", "(data1 x1)(data2 x1)",
                                                           "(data1 y1)(data2 y1)"));
        multiChart1.setLegendAppearance(new AppearanceWrapper("204-204-204", "black", false, "Frame_In", 0, false));
        multiChart1.setHeaderAppearance(new AppearanceWrapper("204-204-204", "black", false, "Frame_In", 0, false));
        multiChart1.setTriggerList(new TriggerWrapper("Customize", "Customize", "None", "None", "None", false));
        multiChart1.setAxisAnnotations(new AxisAnnoWrapper("(x1 Value)(y1 Value)(x2 Value)(y2 Value)",
                                                           "(x1 None)(y1 None)(x2 None)(y2 None)",
                                                           "(x1 Dialog-PLAIN-12)(y1 helvetica-PLAIN-12)(x2 helvetica-PLAIN-12)(y2 helvetica-PLAIN-12)",
                                                           "(x1 3)(y1 3)(x2 3)(y2 3)"));
        multiChart1.setHeaderText(new TitleWrapper("Dialog-PLAIN-12", "", "Center"));
        // Initial data so the chart can draw before setPlot supplies a real source; refreshCharts
        // swaps it for the source through data view 0.
        multiChart1.setDataSource(new MultiDataSourceWrapper("(ARRAY 'Sample JCChart' 4 5 \n"+
                                                             "'Point Label0' 'Point Label1' 'Point Label2' 'Point Label3' 'Point Label4' \n"+
                                                             "'X Series' 0.0 1.0 2.0 3.0 4.0 \n" +
                                                             "'Series1' 20.0 22.0 19.0 24.0 25.0 )"));

        framePlot2.setIconifiable(false);
        framePlot2.setMaximizable(true);
        framePlot2.setTitle("Plot2");
        framePlot2.setResizable(true);
        framePlot2.setOpaque(true);
        framePlot2.setClosable(false);
        framePlot2.getContentPane().setLayout(new BorderLayout());
        // Frame 2 and chart 2 mirror frame 1, with an outward chart area frame and a white header.
        multiChart2.setChartAreaAppearance(new AppearanceWrapper("lightGray", "black", true, "Frame_Out", 0, false));
        multiChart2.setAxisGrid(new AxisGridWrapper("(x1 false)(y1 false)(x2 false)(y2 false)", "",
                                                    "(x1 Solid)(y1 Solid)(x2 Solid)(y2 Solid)",
                                                    "(x1 1)(y1 1)(x2 1)(y2 1)",
                                                    "(x1 black)(y1 black)(x2 black)(y2 black)"));
        multiChart2.setAxisTitle(new AxisTitleWrapper("(x1 )(y1 )(x2 )(y2 )",
                                                      "(x1 0)(y1 0)(x2 0)(y2 0)", "",
                                                      "(x1 Dialog-PLAIN-12)(y1 Dialog-PLAIN-12)(x2 Dialog-PLAIN-12)(y2 Dialog-PLAIN-12)"));
        multiChart2.setFooterAppearance(new AppearanceWrapper("lightGray", "black", true, "Frame_In", 0, false));
        multiChart2.setPlotAreaAppearance(new AppearanceWrapper("white", "black", true, "Frame_In", 0, true));
        multiChart2.setFooterText(new TitleWrapper("Dialog-PLAIN-12", "", "Center"));
        multiChart2.setChartAppearance(new AppearanceWrapper("lightGray", "black", false, "Frame_In", 0, false));
        multiChart2.setAxisTimeLabels(new AxisTimeLabelWrapper("(x1 Mon Sep 04 21:11:00 EDT 2000)(y1 Mon Sep 04 21:11:00 EDT 2000)(x2 Mon Sep 04 21:11:00 EDT 2000)(y2 Mon Sep 04 21:11:00 EDT 2000)",
                                                                   "", "(x1 Seconds)(y1 Seconds)(x2 Seconds)(y2 Seconds)"));
        multiChart2.setDataChart(new MultiDataChartWrapper("(data1 PLOT)(data2 PLOT)", "(data1 x1)(data2 x1)",
                                                               "(data1 y1)(data2 y1)"));
        multiChart2.setLegendAppearance(new AppearanceWrapper("204-204-204", "black", false, "Frame_In", 0, false));
        multiChart2.setHeaderAppearance(new AppearanceWrapper("white", "black", false, "Frame_In", 0, false));
        multiChart2.setAxisAnnotations(new AxisAnnoWrapper("(x1 Value)(y1 Value)(x2 Value)(y2 Value)",
                                                               "(x1 None)(y1 None)(x2 None)(y2 None)",
                                                               "(x1 Dialog-PLAIN-12)(y1 Dialog-PLAIN-12)(x2 Dialog-PLAIN-12)(y2 Dialog-PLAIN-12)",
                                                               "(x1 3)(y1 3)(x2 3)(y2 3)"));
        multiChart2.setHeaderText(new TitleWrapper("Dialog-PLAIN-12", "", "Center"));
        multiChart2.setDataSource(new MultiDataSourceWrapper("(ARRAY 'Sample JCChart' 4 5 \n" +
                                                                 "'Point Label0' 'Point Label1' 'Point Label2' 'Point Label3' 'Point Label4' \n" +
                                                                 "'X Series' 0.0 1.0 2.0 3.0 4.0 \n" +
                                                                 "'Series1' 20.0 22.0 19.0 24.0 25.0)"));
        // Chart 2 is added to its frame only after all of its settings are in place.
        framePlot2.getContentPane().add(multiChart2);
        framePlot1.setVisible(true);
        framePlot2.setVisible(true);

        // The left panel stacks the button panel in row 0, 200 pixels high, above a 100 by 100
        // strut.
        LambdaLayout layP_leftSide = new LambdaLayout();
        layP_leftSide.setRowHeight(0, 200);
 		p_leftSide.setLayout(layP_leftSide);
 		p_leftSide.add(bp_buttons,  "0,0,1,1,0,wh,5");
		p_leftSide.add(LambdaLayout.createStrut(100, 100),  "0,1,1,1,0,wh,0");
        p_leftSide.setBackground(Color.lightGray);

        // The desktop asks for 500 by 600 pixels and accepts no less than 500 by 500.
        desktop = new JDesktopPane();
        JPanel p = new JPanel();
        p.setBackground(Color.lightGray);
   		// The main panel puts the left panel in column 0 and the desktop in the cells after it.
   		ll_main = new LambdaLayout();
   		ll_main.setColumnWidth(0, 140);
		p.setLayout(ll_main);
		desktop.setBackground(Color.lightGray);
		desktop.setPreferredSize(new Dimension(500,600));
        desktop.setMinimumSize(new Dimension(500,500));

		// Both frames are 800 by 300 and stacked, frame 2 starting where frame 1 ends at y = 300.
		framePlot1.setSize(800,300);
		framePlot2.setSize(800,300);
		framePlot1.setLocation(0,0);
		framePlot2.setLocation(0,300);
		desktop.add(framePlot1);
		desktop.add(framePlot2);
		// Outline dragging moves only an outline while a frame is dragged, so the charts are
		// repainted once on release.
		desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

        p.add(p_leftSide,   "0,0,1,1,0,wh,2");
        p.add(desktop,   "1,0,2,2,0,wh,5");

        // Replaces the content pane set up at the top of the constructor.
        setContentPane(p);
        this.setTitle("Plot");
		HelpBroker hb;
		// Keeps a reference to this dialog for use inside the try block.
		PlotDialog m=this;
		// Enabling link to help
		try {
			// enableHelpOnButton takes the button, the help ID and an optional window name
			hb = TFPropMgr.instance().getHelpBroker();
			// The Help button opens the help ID "PlotDialog_help"; if the broker cannot be fetched
			// or attached, the error is logged and the button does nothing.
			hb.enableHelpOnButton(m.btn_Help , "PlotDialog_help",null);
		} catch (Exception ex) {
			m.m_cat.error("Problem envoking help",ex);
		}
		// The system clipboard is fetched once and kept in the clipboard field.
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		menu1.add(limitItem);
		menuBar.add(menu1);
		// Each frame carries its own menu bar, so its menu items act on that frame's chart.
		framePlot1.setMenuBar(menuBar);

		menu2.add(limitItem2);
		menu2.add(logItem);
		menuBar2.add(menu2);
		// LogScale exists only on frame 2 and always casts m_source2 to MatChartable.
		framePlot2.setMenuBar(menuBar2);

		series_menu1.add(hide_ser1);
		series_menu2.add(hide_ser2);
		menuBar.add(series_menu1);
		menuBar2.add(series_menu2);

		symbols2_menu.add(hide_symbol2);
		symbols2_menu.add(restore_symbol2);
		menuBar2.add(symbols2_menu);
		symbols1_menu.add(hide_symbol1);
		symbols1_menu.add(restore_symbol1);
		menuBar.add(symbols1_menu);

        // One button listener serves Return, Print and Save; Help is served by the help broker
        // instead.
        ButtonActionListener al = new ButtonActionListener();
        btn_cancel.addActionListener(al);
        btn_print.addActionListener(al);
 		btn_save.addActionListener(al);
		// One menu listener serves every menu item of both frames and picks the chart from the
		// event source.
		MenuActionListener ml = new MenuActionListener();
		framePlot2.setFrameIcon(imageIcon2);
        framePlot1.setFrameIcon(imageIcon1);
        limitItem.addActionListener(ml);
        limitItem2.addActionListener(ml);
        logItem.addActionListener(ml);
        hide_ser1.addActionListener(ml);
        hide_ser2.addActionListener(ml);
        hide_symbol1.addActionListener(ml);
		hide_symbol2.addActionListener(ml);
		restore_symbol1.addActionListener(ml);
		restore_symbol2.addActionListener(ml);

        // Both charts get the same event trigger in slot 0, built from the library codes 0 and 4.
        multiChart1.setTrigger(0,
							   new EventTrigger(0,
												4));
       multiChart2.setTrigger(0,
							   new EventTrigger(0,
												4));
        // Creating this listener also creates manager1 and manager2, so the tool tip managers
        // exist from here on.
        ChartPickListener pick_listener = new ChartPickListener();
        multiChart1.addPickListener(pick_listener);
        multiChart2.addPickListener(pick_listener);
        // The release adapter hides any tool tip left by a pick when the left button is released.
        ChartMouseReleaseAdapter mouse_listener = new ChartMouseReleaseAdapter();
        multiChart1.addMouseListener(mouse_listener);
        multiChart2.addMouseListener(mouse_listener);

        // Sizes the dialog from the preferred sizes, including the desktop's 500 by 600.
        pack();
	}

	/**
	 * Uses the frame returned by UtilsLeo.getFrame as the parent of the modal dialog.
	 */
	public PlotDialog()
	{
		this(UtilsLeo.getFrame());
	}


	/**
	 * Builds the default dialog and then replaces the "Plot" title set by the main constructor.
	 */
	public PlotDialog(String title)
	{
		this();
		setTitle(title);
	}
	/**
	 * When the dialog is being shown and UtilsLeo.visibleWindowAlt returns false, it is first
	 * sized and centered with margins of 20 and 20; hiding skips that step.
	 */
	public void setVisible(boolean b)
	{   // Center on vertical or horizontal //
		if(!(UtilsLeo.visibleWindowAlt(b,this)) && b)
			UtilsLeo.sizeCenterDialog(this,20,20);
		// For this modal dialog, showing blocks until the dialog is disposed or hidden.
		super.setVisible(b);
	}


/**
 * Opens the dialog with no data source, so both charts keep their sample data.
 */
public static void main(String[] args)
	{
		new PlotDialog().setVisible(true);
	}


	// Frame for printing //
final class PrintableFrame extends JInternalFrame implements Printable
{
	/**
	 * Internal frame whose print method draws the whole frame, scaled to the page width, as a
	 * single page.
	 */
	public PrintableFrame()
	{
	    super();
	}
    /**
     * The frame always prints as one page: any index above 0 returns NO_SUCH_PAGE, and page 0 is
     * drawn whole.
     */
    public final int print(Graphics g, PageFormat pf, int pageIndex)
    {
        // The page index is zero-based, so only index 0 is drawn.
        if (pageIndex > 0) { /* We have only one page, and 'page' is zero-based */
            return NO_SUCH_PAGE;
        }

        // User (0,0) is typically outside the imageable area, so we must
        // translate by the X and Y values in the PageFormat to avoid clipping

        Graphics2D g2d = (Graphics2D)g;
        // Turning off double buffering
		RepaintManager rmg = RepaintManager.currentManager(this);
        // Double buffering is turned off so the frame paints straight onto the printer graphics;
        // the print button handler turns it back on after the job.
        rmg.setDoubleBufferingEnabled(false);

        // Obtain dimensions of panel to be printed
        Dimension dim = this.getSize();
        // Only the width sets the scale; the height is scaled by the same factor, so a very tall
        // frame can run past the page bottom.
        double pWidth = dim.width;
        int pHeight = dim.height;

        // Get Page Format height and width
        double pfHeight = pf.getImageableHeight();
        double pfWidth = pf.getImageableWidth();
        // Example: an 800 pixel wide frame on a 468 point imageable width gives a scale of 0.585,
        // so its 300 pixel height prints as about 175 points.
        double scale = pfWidth/pWidth;

        // Translation comes before scaling so the imageable origin is applied in page units, not
        // in scaled frame units.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        g2d.scale(scale, scale);

        // Paints the frame, its menu bar and chart included, into the scaled page graphics.
        paint(g2d);
        // tell the caller that this page is part of the printed document
        return PAGE_EXISTS;
    }
}

// Implementing Button Action Listener
final class ButtonActionListener implements ActionListener
{
    /**
     * Handles the Return, Print and Save buttons of the enclosing dialog.
     */
    PlotDialog owner = PlotDialog.this;
	/**
	 * Return disposes the dialog; Print and Save first require registration and a selected frame,
	 * showing a message and returning when either is missing.
	 */
	public final void actionPerformed(ActionEvent ev)
	{
		Object source = ev.getSource();

        // Disposing the modal dialog ends the blocking setVisible call of whoever opened it.
        if (source == owner.btn_cancel) {
        	owner.dispose();
        }
        else if (source == owner.btn_print) {
			// When Handler reports the copy is not registered, an information message is shown and
			// nothing is printed.
			if(!(Handler.instance().isRegisted()))
			{ // Unregisted Copy do not support print and file save
				String message[] = new String[]{"You Have Unregisted, Evaluation Copy",
											"Of TFCompanion. Some Function, in particular",
											"Printing, are Disabled",
											"After Purchase of TFCompanion",
											"You will Receive a Key that Unlocks",
											"Full Functionality. If You have Any Questions",
											"Please Contact the Vendor at support@vendor.example"
				};
				String title = new String("Restricted Feature");
				String type = new String("info");
				Handler.instance().popMessage(message,title,type);
				return;
			}
			// Find out which frame is Selected
			PrintableFrame printFrame;
			// Frame 1 is checked first, so if both report selected, frame 1 is printed.
			if(owner.framePlot1.isSelected()) printFrame = owner.framePlot1;
			else if(owner.framePlot2.isSelected()) printFrame = owner.framePlot2;
			else{
				 String message[] = new String[]{"No Selection is Made",
				 								"Please Select the Plot to Print"
											};
				String title = new String("No Plot Selected");
				String type = new String("warning");
				Handler.instance().popMessage(message,title,type);
				return;
			}
			// The wait cursor stays on through the page setup and print dialogs and is reset after
			// the job ends or is cancelled.
			printFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Printing Code
			PrinterJob print_job = PrinterJob.getPrinterJob();
			// The user's page setup choice becomes the format passed to PrintableFrame.print.
			PageFormat page_format = print_job.pageDialog(print_job.defaultPage());
			print_job.setPrintable(printFrame, page_format);
		   	// Printing happens only if the user confirms the print dialog; any exception from the
		   	// job is written to standard output.
		   	boolean doPrint = print_job.printDialog();
		   	if (doPrint) {
				try {
						print_job.print();
					 }
					catch (Exception PrintException) {
						   System.out.println(PrintException);
					 }
			}
			// Restoring Cursor
			printFrame.setCursor(Cursor.getDefaultCursor());

			// Turning on double buffering
			RepaintManager rmg = RepaintManager.currentManager(owner);
			// Turns back on the double buffering that PrintableFrame.print turned off, even when
			// the job was cancelled.
			rmg.setDoubleBufferingEnabled(true);
		}
		else if (source == owner.btn_save) {
			// Saving has the same registration gate as printing, with its own message text.
			if(!(Handler.instance().isRegisted())) {
			String message[] = new String[]{"You Have Unregisted, Evaluation Copy",
									    "Of TFCompanion. Some Function, in particular",
									    "Saving to File, are Disabled",
								    	"After Purchase of TFCompanion",
										"You will Receive a Key that Unlocks",
									    "Full Functionality. If You have Any Questions",
									    "Please Contact the Vendor at support@vendor.example"
            	};
        	String title = new String("Restricted Feature");
            String type = new String("info");
            Handler.instance().popMessage(message,title,type);
			return;
		}
		// Find out which frame is Selected
		MultiChart chartFrame;
		// As with printing, frame 1 wins when selected; the chart inside the selected frame is the
		// one saved.
		if(owner.framePlot1.isSelected()) chartFrame = owner.multiChart1;
		else if(owner.framePlot2.isSelected()) chartFrame = owner.multiChart2;
		else{
				String message[] = new String[]{"No Selection is Made",
				 								"Please Select the Chart to Save"
											};
				String title = new String("No Plot Selected");
				String type = new String("warning");
				Handler.instance().popMessage(message,title,type);
				return;
			}
			// The chart snapshot is cast to BufferedImage and passed to Handler, which writes it
			// to a file.
			BufferedImage image = (BufferedImage)chartFrame.snapshot();
			Handler.instance().writeImageToFile(image);
		}
 	}
}
/**
 * Hides the pick tool tips when a chart is released with the left button and no modifier keys.
 */
final class ChartMouseReleaseAdapter extends MouseAdapter
{
    PlotDialog owner = PlotDialog.this;

    /**
     * Every release is consumed, whichever button or chart it came from.
     */
    public final void mouseReleased(MouseEvent me)
    {

        // The exact comparison means a left click with Shift or Ctrl held does not count, so the
        // tool tips stay up.
        int modifier = me.getModifiers();
        if( modifier == MouseEvent.BUTTON1_MASK ) {
            Object source = me.getSource();
            // Releases from anything other than a MultiChart do nothing here.
            if( !(source instanceof MultiChart) ) {
                ;
            }
            else
            {    if(owner.manager1 != null)
                owner.manager1.hideTipWindow();
            	 if(owner.manager2 != null)
                owner.manager2.hideTipWindow();

            }
        }

        // Consumed last, after any tool tips have been hidden.
        me.consume();
    }
}
/**
     * Shows a tool tip with the data of the picked chart point.
     */
    final class ChartPickListener implements JCPickListener
    {
        /**
         * Turns a chart pick into a tool tip showing the X and Y values of the picked point of
         * whichever chart was clicked.
         */
        PlotDialog owner = PlotDialog.this;
        /**
         * Constructs a new ChartPickListener.
         */
        public ChartPickListener()
        {
            // The constructor also creates both tool tip managers, each bound to one chart, which
            // the pick and mouse handlers rely on.
            super();
            // Creating a second ChartPickListener would replace both managers in the dialog.
            owner.manager1 = new PlotToolTipManager(owner.multiChart1);
            owner.manager2 = new PlotToolTipManager(owner.multiChart2);
        }

        /**
         * Shows the values of the picked point in a tool tip.
         *
         * @param pick_event is tje pick event from the chart.
         */
        public final void pick(JCPickEvent pick_event)
        {
            // A pick without a result, or one outside a chart area, is ignored.
            JCDataIndex index = pick_event.getPickResult();
            String variable,
					series;
			double yValue,
				   xValue;
			int    nChart;

            if( index == null ) {
                return;
            }

            // Only picks whose object is a chart area carry a usable series and point.
            if( !(index.getObject() instanceof JCChartArea) ) {
                return;
            }

            Point unpos;
            String msg;

            // The series and point indexes are turned into rows and columns of the source below.
            int series_index = index.getSeriesIndex(),
                point_index = index.getPoint();

                // The chart is chosen by comparing the picked area with chart 1's area; any other
                // area counts as chart 2.
                if(owner.multiChart1.getChartArea() == index.getObject())
                	nChart = 1;
                else
                	nChart = 2;
                // Values are read only when the clicked chart's frame is maximized; otherwise a
                // hint asks the user to maximize first.
                if(nChart == 1 && owner.framePlot1.isMaximum())
                	{
                	variable = owner.m_source1.getVariable();
                	series = owner.m_source1.getSeriesName(series_index);
                	// Both source kinds share one X row (row 0) with one Y row per series after
                	// it; example: series 2, point 7 reads Y at row 3 and X at row 0, column 7.
                	if((owner.m_source1 instanceof ElliPlotSource) || (owner.m_source1 instanceof SimulPlotSource)) {
                	// Items are cast to Double and unboxed into the double locals.
                	yValue= (Double)owner.m_source1.getDataItem(series_index+1, point_index);
                	xValue= (Double)owner.m_source1.getDataItem(0, point_index);
                	}
                	else {
                	// Other sources keep an X row and a Y row per series; example: series 2 reads
                	// X from row 4 and Y from row 5.
                	yValue= (Double)owner.m_source1.getDataItem(series_index*2+1, point_index);
                	xValue= (Double)owner.m_source1.getDataItem(series_index*2, point_index);
                	}

                }
                else if(owner.framePlot2.isMaximum()) {
                	variable = owner.m_source2.getVariable();
                	series = owner.m_source2.getSeriesName(series_index);
                	if((owner.m_source2 instanceof ElliPlotSource) || (owner.m_source2 instanceof SimulPlotSource)) {
                		yValue= (Double)owner.m_source2.getDataItem(series_index+1, point_index);
                		xValue= (Double)owner.m_source2.getDataItem(0, point_index);
                	}
                	else {
                	yValue= (Double)owner.m_source2.getDataItem(series_index*2+1, point_index);
                	xValue= (Double)owner.m_source2.getDataItem(series_index*2, point_index);
                	}
                }
                else {
                	// Show message with instruction to maximize one of the frames
                	// first
                	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                	// The hint is placed 200 pixels left of and 100 pixels above the screen
                	// center.
                	Point pos = new Point((int)(screen.getWidth()/2) - 200,
                		(int)(screen.getHeight()/2) -100);
                	String message = " To use data Introspection\n Please maximize plot's frame first\n And click left mouse button at the point\n You would like to Introspect";
                	// The hint appears through the manager of the chart that was clicked.
                	if(nChart == 1){
                		owner.manager1.showTipWindow(pos,
                			new String("<html><pre><font face=system><small>"+message+"</small></font></pre></html>"));
                	}
                	else{
                		owner.manager2.showTipWindow(pos,
                			new String("<html><pre><font face=system><small>"+message+"</small></font></pre></html>"));
                	}
                	// No values are shown until a frame is maximized.
                	return;
                }
                // Only the text after the first underscore is kept; a name with no underscore is
                // kept whole, for both the variable and the series.
                if(variable.indexOf("_")!= -1){
                	variable = variable.substring(variable.indexOf("_")+1,variable.length());
    			}
                if(series.indexOf("_")!= -1){
                	series = series.substring(series.indexOf("_")+1,series.length());
    			}
                // The Y text is formatted by UtilsLeo from the series name, the value 1 and the Y
                // value.
                String yField = UtilsLeo.trimWithSignDigitVal(series,1, yValue);
                if(nChart == 1){
                	// The tip is placed at the screen point the chart reports for this point and
                	// series.
                	unpos = owner.multiChart1.unpick(owner.multiChart1.getDataView(0),point_index,series_index);
        			// Shifts the tip 80 pixels left of the picked point.
        			unpos.x -= 80;
        			// The X text uses the variable unit of the source that was read.
        			String xField = UtilsLeo.trimWithSignDigitVar(variable,owner.m_source1.getVarUnit(),xValue);
        			msg = variable+"(X) = "+xField+";\n"+series+"(Y) = "+yField+";";
         			owner.manager1.showTipWindow(unpos,
           				new String("<html><pre>"+msg+"</pre></html>"));
         		}
                else {
                	unpos = owner.multiChart2.unpick(owner.multiChart2.getDataView(0),point_index,series_index);
        			unpos.x -= 80;
        			String xField = UtilsLeo.trimWithSignDigitVar(variable,owner.m_source2.getVarUnit(),xValue);
        			msg = variable+"(X) = "+xField+";\n"+series+"(Y) = "+yField+";";
        			owner.manager2.showTipWindow(unpos,
           				new String("<html><pre>"+msg+"</pre></html>"));
         		}
           	}
    }
    /**
     * Menu listener that adds capability to limit variable range, and
     * hide some of the series for chart 1 and 2
     */
    final class MenuActionListener implements ActionListener
    {
    	/**
    	 * Handles every Actions, Series and Line Symbols item of both frames, choosing chart 1 or
    	 * 2 by the item clicked.
    	 */
    	PlotDialog owner = PlotDialog.this;

		/**
		 * Items are matched by identity against the dialog's fields; an unmatched source does
		 * nothing.
		 */
		public final void actionPerformed(ActionEvent ev)
		{
			Object source = ev.getSource();
             // Limit Range opens the range dialog for the chart whose frame owns the item.
             if(source == owner.limitItem){
             	limitVariableRange(1);
    		}
    		 else if(source == owner.limitItem2){
             	limitVariableRange(2);
    		}
    		else if (source == owner.logItem){
    			// Flips the log scale flag of source 2, then calls setPlot with both stored
    			// sources so the frames, menus and charts are rebuilt.
    			if(((MatChartable)owner.m_source2).isLogScale()){
    				((MatChartable)owner.m_source2).setLogScale(false);
    			}
    			else{
    				((MatChartable)owner.m_source2).setLogScale(true);
    			}
    			// Refresh Plot
    			owner.setPlot(owner.m_source1,owner.m_source2);
    		}
    		else if(source == owner.hide_ser1){
    			hideSeries(1);
    		}
    		else if(source == owner.hide_ser2){
    			hideSeries(2);
    		}
    		else if(source == owner.hide_symbol1){
    			setSymbolsHidden(1,true);
    		}
    		else if(source == owner.restore_symbol1){
    			setSymbolsHidden(1,false);
    		}
    		else if(source == owner.hide_symbol2){
    			setSymbolsHidden(2,true);
    		}
    		else if(source == owner.restore_symbol2){
    			setSymbolsHidden(2,false);
    		}
    	}

    	/**
    	 * Hiding sets every series symbol size to the line width of the first chart style;
    	 * restoring sets them all to 6.
    	 */
    	private void setSymbolsHidden(int chartNo, boolean val){
    	MultiChart chart;
    	if(chartNo == 1){
			chart = owner.multiChart1;
		}
    	else{
    		chart = owner.multiChart2;

    	}

    	// Styles are read from data view 0, the view that holds the source.
    	JCChartStyle[] styles = chart.getDataView(0).getChartStyle();
    	// The width comes from styles[0] only, so every series shares that size when symbols are
    	// hidden.
    	int width  = styles[0].getLineStyle().getWidth();
		// The loop changes the style objects returned by getChartStyle and makes no other call on
		// the chart.
		for(int i=0;i<styles.length;i++){
    		if(val)
    			styles[i].getSymbolStyle().setSize(width);
    		else
    			styles[i].getSymbolStyle().setSize(6);
   		}
   		}

   		/**
   		 * Lets the user pick series labels from a list, removes each chosen series from the
   		 * source, then redraws both charts.
   		 */
   		private void hideSeries(int nChart){
   		String vars[];
   		Object result[];
   		if(nChart == 1){
			// The series count depends on how the data is laid out in rows.
			int sourceRows = owner.m_source1.getNumRows();
			int numRows;
			// if Data is Point Oriented drop first row with independent variable
			// in it;
			if(owner.m_source1.getDataInterpretation() == 0) {
				// Interpretation 0 leaves out the first row, so 5 rows yield 4 series labels.
				numRows = sourceRows-1;
			}
			else { // Series Oriented Data
				// Otherwise each series takes two rows, so 6 rows yield 3 labels.
				numRows = sourceRows/2;
	 		}
	 		// Labels are read by series index from 0 to numRows - 1 of source 1.
	 		vars = new String[numRows];
	 		for(int i=0;i<numRows;i++){
	 			vars[i] = owner.m_source1.getSeriesLabel(i);
	 		}
	 	}
	 	else{
			int sourceRows = owner.m_source2.getNumRows();
			int numRows;
			// if Data is Point Oriented drop first row with independent variable
			// in it;
			if(owner.m_source2.getDataInterpretation() == 0) {
				numRows = sourceRows-1;
			}
			else { // Series Oriented Data
				numRows = sourceRows/2;
	 		}
	 		vars = new String[numRows];
	 		for(int i=0;i<numRows;i++){
	 			vars[i] = owner.m_source2.getSeriesLabel(i);
	 		}
		}
		// A null result from the selection dialog skips the removal and the redraw.
		String msg[] = new String[]{"Please Select the Plots",
									"You Would Like to Hide"};
    	// The dialog gets the title, the two message lines and the labels to choose from.
    	if((result = SelectionOptionPane.showDialog("Selecting Plot",msg,vars)) != null){
	   			// vars and length shrink with every removal, so an index j always matches the
	   			// source's series index after earlier removals.
	   			int length = vars.length;
	   			int resLen = result.length;
	   			// Removing Selected Series
	   			labcont:for(int i=0;i<resLen;i++){
	   				// Each chosen label is matched against the current labels; a label that
	   				// matches none removes nothing.
	   				for(int j=0;j<length;j++){
	   					if(result[i].equals(vars[j])){
	   						// The source drops series j before j is taken out of vars, keeping the
	   						// two in the same order.
	   						if(nChart == 1) owner.m_source1.removeSeries(j);
	   						else owner.m_source2.removeSeries(j);
	   						// Example: with 4 labels and j = 2, labels 0 and 1 are copied, then
	   						// label 3 moves into slot 2 of a 3 slot array.
	   						String temp[] = new String[length-1];
	   						// Deleting Element from the array
	   						if(j == 0){
	   							// For j = 0 the first label is dropped by one shifted copy.
	   							System.arraycopy(vars,1,temp,0,length-1);
	   						}
	   						else{
	   							System.arraycopy(vars,0,temp,0,j);
	   							System.arraycopy(vars,j+1,temp,j,length-j-1);
	   						}
	   						// The shorter array replaces vars for the next chosen label.
	   						vars = temp;
	   						length--;
	   						// Moves straight on to the next chosen label once one match is
	   						// removed.
	   						continue labcont;
	   					}
					}
    			}
    			// Refresh Plots
    			owner.refreshCharts(owner.m_source1,owner.m_source2);
    		}
	}

    	/**
    	 * Opens a modal range dialog seeded with the first and last X values of the chosen source,
    	 * then applies the entered limits to that source and redraws both charts.
    	 */
    	private void limitVariableRange(int nChart)
    	{
    	LimitDialog limit;
    	int len;
    	String maxVal,minVal,label;
    	if(nChart == 1)
		{
        	// The LimitDialog is built modal on the UtilsLeo frame, so setVisible below blocks
        	// until it closes.
        	limit  = new LimitDialog(UtilsLeo.getFrame(),true);
        	// The point count is the size of row 0, the X row; an empty row would make the last
        	// index -1.
        	len = owner.m_source1.getRow(0).size();
        	// The current range is the first and last item of row 0, trimmed to 2 places; example:
        	// 100 points give items 0 and 99.
        	minVal = UtilsLeo.trimDoubleToString((Double)owner.m_source1.getDataItem(0,0),2);
        	maxVal = UtilsLeo.trimDoubleToString((Double)owner.m_source1.getDataItem(0,len-1),2);
        }
        else
        {
        	limit  = new LimitDialog(UtilsLeo.getFrame(),true);
        	len = owner.m_source2.getRow(0).size();
        	minVal = UtilsLeo.trimDoubleToString((Double)owner.m_source2.getDataItem(0,0),2);
        	maxVal = UtilsLeo.trimDoubleToString((Double)owner.m_source2.getDataItem(0,len-1),2);
		}
        // The dialog shows the current range and the point count.
        limit.setMinMax(minVal,maxVal);
   		limit.setNumPoints(len);
   		if(nChart == 1) label = owner.m_source1.getVariable();
   		else label = owner.m_source2.getVariable();
       	limit.setVarLabel("Min. "+label,"Max "+label);
		// The unit lookup uses the text after the first underscore of the variable name.
		int indx = label.indexOf("_");
   		if(indx != -1){
   			label = label.substring(indx+1,label.length());
   		}
   		// The names N and K share the unit list stored under "OptCnst".
   		if(label.equals("N") || label.equals("K"))
   		{
   			label = "OptCnst";
   		}
   		// The source's variable unit indexes the "Label" list returned by UtilsLeo for that name.
   		if(nChart == 1) limit.setUnits(UtilsLeo.getArrayField(label,"Label")[owner.m_source1.getVarUnit()]);
   		else limit.setUnits(UtilsLeo.getArrayField(label,"Label")[owner.m_source2.getVarUnit()]);

       	// Blocks until the range dialog closes, so the values read next are the user's final ones.
       	limit.setVisible(true);
       	// The values are read after the dialog closes, however it was closed.
       	double minVal1 = limit.getMinVal();
       	double maxVal1 = limit.getMaxValue();
       	// The range is narrowed in the source itself, so the change remains in that source object
       	// after the dialog closes.
       	if(nChart == 1) owner.m_source1.limitVarRange(minVal1,maxVal1);
       	else owner.m_source2.limitVarRange(minVal1,maxVal1);
       	// Refresh Plots
       	owner.refreshCharts(owner.m_source1,owner.m_source2);
      }
    }
}
