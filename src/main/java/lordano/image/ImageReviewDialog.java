/*
 * Builds an image-analysis window: a JFrame with menus, a palette of ImageJ selection tools, a
 * small progress meter in the menu bar and a tab control that holds image panels plus two
 * calculation tabs. Every menu item and palette button shares one ToolActionListener, which picks
 * a branch from the action command string and calls ImageReviewCntl, ImageActionsHistory, ImageJ
 * processors or worker objects, many of them queued on ThreadPool or run on a new thread. Images
 * come from a chooser, dropped files or data-server events. ImageOpener parses them off the event
 * thread and fills a TabCreator, which adds the tabs and then any missing calculation tab. The
 * progress meter is a static field that every constructor overwrites, and all openers share it.
 */
package lordano.image;

import com.jgoodies.looks.HeaderStyle;

import ij.gui.Toolbar;
import ij.process.ImageProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.netbeans.swing.tabcontrol.event.TabActionEvent;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.image.Image3D.Interactive3DSurfacePlot;
import lordano.io.DataSourceServer;
import lordano.io.TransmissionData;
import lordano.ui.dialog.DataFileDrop;
import lordano.ui.dialog.DragAndDropFile;
import lordano.ui.dialog.MiniProgressPanel;
import lordano.ui.dialog.TFCMainFrame;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.TFCTabcontrol;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.parse.FileReadException;

/**
 *
 * Main frame of the image analysis tool
 *
 *
 * Window consist of several Tabs:
 * 1. Image tabs with various simple processing functions from ImageJ
 * 2. Calculation Setup Tab
 * 3. Calculation Progress Tab
 *
 */
public class ImageReviewDialog extends JFrame implements DataFileDrop{

	/**
	 * One Log4j category for the whole class; the inner openers and the listener log import, save,
	 * zoom and frame failures through it.
	 */
	private static Category log=Category.getInstance(ImageReviewDialog.class.getName());

	/**
	 * The rotate commands serve as the Rotate submenu's action commands, and the same string is
	 * passed unchanged to ImageReviewCntl.rotateImage, so its handling there depends on these
	 * exact values.
	 */
	public static final String ROTATE_FLIP_HORIZONTALLY="flip_horizontally";
	public static final String ROTATE_FLIP_VERTIALLY="flip_vertically";
	public static final String ROTATE_90_RIGHT="90_right";
	public static final String ROTATE_90_LEFT="90_left";
	public static final String ROTATE_ARBIT="rot_arbit";

	/**
	 * The zoom commands label the Zoom submenu items; the listener passes the command string
	 * together with the current image panel to ZoomExecuter.
	 */
	public static final String ZOOM_IN="zoom_in";
	public static final String ZOOM_OUT="zoom_out";
	public static final String ZOOM_ORIGINAL="zoom_original";
	public static final String ZOOM_FIT="zoom_fit";
	public static final String ZOOM_TO_SELECTION="zoom_to_selection";


	/**
	 * These values are passed unchanged to Toolbar.setTool once a toggle button fires, so they
	 * must keep the numbering of the ImageJ Toolbar tool ids; changing one changes which ImageJ
	 * tool becomes active.
	 */
	public static final int RECTANGLE=0;
	public static final int OVAL=1;
	public static final int POLYGON=2;
	public static final int FREEROI=3;
	public static final int LINE=4;
	public static final int POLYLINE=5;
	public static final int FREELINE=6;
	public static final int POINT=7;
	/**
	 * CROSSHAIR shares id 7 with POINT, so both names select the same ImageJ tool, and
	 * toolCommands[7] is "crosshair", which the point button uses.
	 */
	public static final int CROSSHAIR=7;
	public static final int WAND=8;
	public static final int TEXT=9;
	/**
	 * Ids 10 and 13 have no constant here; toolCommands keeps empty strings at those positions so
	 * that MAGNIFIER, HAND, ANGLE and MAGNIFIER_MINUS still index their own names.
	 */
	public static final int MAGNIFIER=11;
	public static final int HAND=12;
	public static final int ANGLE=14;
	public static final int MAGNIFIER_MINUS=15;



	/**
	 * Indexed by the tool id constants, e.g. toolCommands[WAND] is toolCommands[8], which is
	 * "wand". Buttons take their action command from this array and the listener compares against
	 * the same entries, so an entry's position must match its id.
	 */
	private static final String[] toolCommands={"rectangle","oval","polygon","freeform","line","polyline","freeline","crosshair","wand","text","","magnifier_plus","hand", "", "angle","magnifier_minus"};

	/**
	 * Static, so getProgressMeter and every opener see the meter of the most recently built
	 * dialog; it stays null until a constructor runs.
	 */
	private static MiniProgressPanel progressMeter;

	/**
	 * One listener serves every menu item and palette button, so it holds the single tool id state
	 * shared by all of them.
	 */
	private ToolActionListener actionListener;



	/**
	 * Filmstack that provides the data
	 */
	private  FilmStack m_currFlm;

	/**
	 * panel that controls the imaging spectra calculations
	 */
	private ImageCalcPrepPanel m_calcPrep;

	/**
	 * Main tab control
	 */
	private TFCTabcontrol tb_main;

	/**
	 * container for the calcualtion progress
	 */
	private TabPanelCalcProgress m_calcProgress;


	/**
	 * Currently selected ImageJ tool id
	 */

	private int m_toolID;

	/**
	 * Registered with the DataSourceServer singleton in the constructor; the "exit" command
	 * removes it again.
	 */
	private PropertyChangeListener m_serverListener;

	/**
	 * Builds the whole window in order: listener, menus, progress meter, tab control, close
	 * handling, drag and drop, data-server hook, then the palette. The listener must exist before
	 * any menu item is made, because createMenuItem2 attaches it at creation time.
	 */
	public ImageReviewDialog()
	{
		super();
		JMenuItem item;
		// A final alias of this instance that the anonymous listeners below can capture.
		final ImageReviewDialog dialog=this;

		getContentPane().setLayout(new BorderLayout());
		dialog.setTitle("Image Analysis");
		// Closing by the window frame hides the window, shuts down the controller through kill()
		// and disposes the frame; the exit menu command also unregisters m_serverListener.
		dialog.addWindowListener(new WindowAdapter()
			{
				public final void windowClosing(WindowEvent e){
				dialog.setVisible(false);
				ImageReviewCntl.instance().kill();
				dialog.dispose();
			}
	});

		dialog.setIconImage(Handler.instance().getImage("lordano_ico_frame.gif").getImage());
		// Must come before the first createMenuItem2 call; Swing ignores a null listener, so items
		// built earlier would silently do nothing.
		dialog.actionListener=new ToolActionListener();

		//Menu Components
		JMenuBar menubar=new JMenuBar();
		//File menu
		JMenu file=Handler.instance().createMenuElement("File",KeyEvent.VK_L);
		menubar.add(file);
		//opener
		item=createMenuItem2("Import Data",KeyEvent.VK_O,InputEvent.CTRL_MASK,"Open Image File","open_file");
		file.add(item);
		file.addSeparator();
		// Save uses the same "tiff" command as the TIFF entry under SaveAs, so both reach the same
		// save branch in the listener.
		item=createMenuItem2("Save",KeyEvent.VK_S,InputEvent.CTRL_MASK,"Save file","tiff");
		file.add(item);
		//SaveAs submenu
		JMenu submenu=Handler.instance().createMenuElement("SaveAs",-1);
		file.add(submenu);
		item=createMenuItem2("JPEG",-1,-1,"Save in jpeg format","jpeg");
		submenu.add(item);
		item=createMenuItem2("GIF",-1,-1,"Save in gif format","gif");
		submenu.add(item);
		item=createMenuItem2("PNG",-1,-1,"Save in gif format","png");
		submenu.add(item);
		item=createMenuItem2("TIFF",-1,-1,"Save in tiff format","tiff");
		submenu.add(item);
		item=createMenuItem2("TIFF Compressed",-1,-1,"Save in tiff format zipped","tiff_zip");
		submenu.add(item);
		item=createMenuItem2("Text Image",-1,-1,"Save as text image","text_image");
		submenu.add(item);
		// "raw" and "bmp" go through the image save branch, whereas "text_image" above goes to
		// exportCalculation like the export item below.
		item=createMenuItem2("Raw Data",-1,-1,"Save in Raw data format","raw");
		submenu.add(item);
		item=createMenuItem2("BMP",-1,-1,"Save in bmp data format","bmp");
		submenu.add(item);
		// Both "export_calculation" and "text_image" call ImageReviewCntl.exportCalculation with
		// the main tab control.
		item=createMenuItem2("Export calculations",-1,-1,"Export calculation data","export_calculation");
		file.add(item);
		file.addSeparator();
		//print mi
		item=createMenuItem2("Print",-1,-1,"Print image","print");
		file.add(item);
		// Disabled right after creation, so the user cannot choose the print item.
		item.setEnabled(false);
		//separator
		file.addSeparator();
		// "exit" hides the window, unregisters the data-server listener, kills the controller and
		// disposes the frame.
		item=createMenuItem2("Close",-1,-1,"Close this dialog","exit");
		file.add(item);
		/**
		 * Image Menu
		 *
		 **/
		JMenu image=Handler.instance().createMenuElement("Image",KeyEvent.VK_I);
		menubar.add(image);
		// Undo calls ImageActionsHistory.undoStep; the rotate, scale bar, calibration, smooth and
		// sharpen branches add an entry to that history before they change the image.
		item=createMenuItem2("Undo",KeyEvent.VK_Z,InputEvent.CTRL_MASK,"Undo previous action","undo");
		image.add(item);
		image.addSeparator();
		//Brightness
		JMenu adjust=Handler.instance().createMenuElement("Adjust",-1);
		image.add(adjust);
		// The first three Adjust commands contain spaces and are passed unchanged to
		// TaskFramesRegistry.activateFrame as the frame key, so renaming one changes which frame
		// is looked up.
		item=createMenuItem2("Brightness-Contrast",-1,-1,"Adjust brightness","Contrast Adjuster");
		adjust.add(item);
		item=createMenuItem2("Window Level-Background",-1,-1,"Adjust background","Window Level");
		adjust.add(item);
		item=createMenuItem2("Color Balance",-1,-1,"Adjust Color Balance","Color Balance");
		adjust.add(item);
		// Threshold does not pass its command on; its branch activates the fixed key
		// "Threshold_frame".
		item=createMenuItem2("Threshold",-1,-1,"Adjust threshold","adjust_threshold");
		adjust.add(item);
		//Duplicate
		item=createMenuItem2("Duplicate",KeyEvent.VK_D,InputEvent.CTRL_MASK,"Copy selection","copy");
                // The separator is added before the Duplicate item, so it sits between the Adjust
                // submenu and Duplicate.
                image.addSeparator();
		image.add(item);
		//Shrink
		item=createMenuItem2("Shrink (Average)",-1,-1,"Shrink Image","shrink");
		image.add(item);
		//scale dialog
		item=createMenuItem2("Scale Image",-1,-1,"Scale image","scale");
		image.add(item);
		// rotate
		JMenu rotateMenu=Handler.instance().createMenuElement("Rotate",-1);
		image.add(rotateMenu);
		//flip horizontally
		item=createMenuItem2("Flip Horizontally",-1,-1,"Flip Horizontally",ROTATE_FLIP_HORIZONTALLY);
		rotateMenu.add(item);
		item=createMenuItem2("Flip Vertically",-1,-1,"Flip Vertically",ROTATE_FLIP_VERTIALLY);
		rotateMenu.add(item);
		item=createMenuItem2("Rotate 90 deg right",-1,-1,"Rotate 90 deg right",ROTATE_90_RIGHT);
		rotateMenu.add(item);
		item=createMenuItem2("Rotate 90 deg left",-1,-1,"Rotate 90 deg left",ROTATE_90_LEFT);
		rotateMenu.add(item);
		item=createMenuItem2("Rotate at arbitrary angle",-1,-1,"Rotate arbitrarily",ROTATE_ARBIT);
		rotateMenu.add(item);
		//Zoom sub section
		JMenu zoom=Handler.instance().createMenuElement("Zoom",-1);
		image.add(zoom);
		// Zoom shortcuts are Ctrl with the numeric keypad plus or minus, and Alt with O, F or S;
		// Alt+O does not clash with Ctrl+O, which imports data.
		item=createMenuItem2("Zoom In",KeyEvent.VK_ADD,InputEvent.CTRL_MASK,"Zoom In",ZOOM_IN);
		zoom.add(item);
		item=createMenuItem2("Zoom Out",KeyEvent.VK_SUBTRACT,InputEvent.CTRL_MASK,"Zoom Out",ZOOM_OUT);
		zoom.add(item);
		item=createMenuItem2("Original Zoom",KeyEvent.VK_O,InputEvent.ALT_MASK,"Original Zoom",ZOOM_ORIGINAL);
		zoom.add(item);
		item=createMenuItem2("Zoom to Fit",KeyEvent.VK_F,InputEvent.ALT_MASK,"Fit to view Zoom",ZOOM_FIT);
		zoom.add(item);
		item=createMenuItem2("Zoom Selection",KeyEvent.VK_S,InputEvent.ALT_MASK,"Zoom Selection",ZOOM_TO_SELECTION);
		zoom.add(item);
		//color schemes
		JMenu cScheme=Handler.instance().createMenuElement("Color scheme(LUT)",-1);
		image.add(cScheme);
		item=createMenuItem2("Invert LUT",-1,-1,"Invert LUT","invert");
		cScheme.add(item);
		item=createMenuItem2("Fire",-1,-1,"Fire color scheme","fire");
		cScheme.add(item);
		item=createMenuItem2("Grays",-1,-1,"Grays color scheme","grays");
		cScheme.add(item);
		item=createMenuItem2("Ice",-1,-1,"Ice color scheme","ice");
		cScheme.add(item);
		item=createMenuItem2("Spectrum",-1,-1,"Spectrum color scheme","spectrum");
		cScheme.add(item);
		item=createMenuItem2("RGB-322",-1,-1,"RGB-322 color scheme","rgb322");
		cScheme.add(item);
		item=createMenuItem2("Red",-1,-1,"Red color scheme","red");
		cScheme.add(item);
		item=createMenuItem2("Green",-1,-1,"Green color scheme","green");
		cScheme.add(item);
		item=createMenuItem2("Blue",-1,-1,"Blue color scheme","blue");
		cScheme.add(item);
		item=createMenuItem2("Cyan",-1,-1,"Cyan color scheme","cyan");
		cScheme.add(item);
		item=createMenuItem2("Magenta",-1,-1,"Magenta color scheme","magenta");
		cScheme.add(item);
		item=createMenuItem2("Yellow",-1,-1,"Yellow color scheme","yellow");
		cScheme.add(item);
		item=createMenuItem2("Red-Green",-1,-1,"Red-Green color scheme","redgreen");
		cScheme.add(item);
		// add process image menu
		//Image process menu
		JMenu image_process=Handler.instance().createMenuElement("Process Image",KeyEvent.VK_P);
		menubar.add(image_process);

		item=createMenuItem2("Smooth",-1,-1,"Smooth using 3x3 pixels","smooth");
		image_process.add(item);
		item=createMenuItem2("Sharpen",-1,-1,"Sharpen","sharpen");
		image_process.add(item);
		//sub menu images math
		JMenu feature = Handler.instance().createMenuElement("Images Math ...", -1);
		image_process.add(feature);
		item=createMenuItem2("Math Operations on Images",-1,-1,"Math operation on the images","image_math_op");
		feature.add(item);
		item=createMenuItem2("Advanced Math Operations",-1,-1,"Math operation on the images","image_adv_math_op");
		feature.add(item);
		item=createMenuItem2("Enhance Contrast",-1,-1,"Contrast","contrast");
		image_process.add(item);
		//Image analysis menu
		JMenu image_analysis = Handler.instance().createMenuElement("Analyze Image", KeyEvent.VK_A);
		menubar.add(image_analysis);
		// The profile branch calls DynamicProfiler.run directly, so the profiler runs on the event
		// thread that delivered the menu action.
		item=createMenuItem2("Profile",-1,-1,"Profile","dynamic_profile");
		image_analysis.add(item);
		//simple 3d plot
		item=createMenuItem2("Simple 3D plot",-1,-1,"Simple 3D plot","plot_3d_simple");
		image_analysis.add(item);
		item=createMenuItem2("Interactive 3D plot",-1,-1,"Fancy 3D plot","plot_3d_fancy");
		image_analysis.add(item);
		//histogram
		item=createMenuItem2("Histogram",-1,-1,"Histogram","histogram");
		image_analysis.add(item);
		//scale bar
		item=createMenuItem2("Add Scale Bar",-1,-1,"ScaleBar","scale_bar");
		image_analysis.add(item);
		//calibrator
		item=createMenuItem2("Set Calibration",-1,-1,"Calibration","calibration");
		image_analysis.add(item);

		/**
		 * Window menu with switches
		 */

		JMenu windows=Handler.instance().createMenuElement("Windows",KeyEvent.VK_W);
		menubar.add(windows);
		item=createMenuItem2("Toggle Image View",KeyEvent.VK_V,InputEvent.CTRL_MASK,"Toggle between expanded view and information view","toggle_view");
		windows.add(item);

		// JGoodies look-and-feel hints: a header style for both borders and a flat (non-3D)
		// Plastic menu bar.
		menubar.putClientProperty("jgoodies.headerStyle",HeaderStyle.BOTH);
		menubar.putClientProperty("Plastic.is3D",Boolean.FALSE);
		dialog.setJMenuBar(menubar);

                /**
                 * Progress meter added to the app
                 */

                 progressMeter=new MiniProgressPanel();
                // Equal preferred, maximum and minimum sizes fix the meter at 200 by 10, so the
                // menu bar's box layout cannot stretch or squeeze it.
                progressMeter.setPreferredSize(new Dimension(200,10));
                progressMeter.setMaximumSize(new Dimension(200,10));
                progressMeter.setMinimumSize(new Dimension(200,10));
                // pos is the index after the last menu. The glue goes there and the meter is
                // inserted at pos+1, right after the glue. With the five menus here, pos is 5, the
                // glue lands at index 5 and the meter at 6, which pushes the meter to the right
                // end.
                int pos=menubar.getComponentCount();
                menubar.add(Box.createHorizontalGlue());
                menubar.add(progressMeter,pos+1);

		/**
		 * Main tabbed panel for controls and images is created
		 */
		tb_main=new TFCTabcontrol();
		// Added without a constraint, so BorderLayout places the tab control in CENTER; it must
		// exist before the controller registers it and before the drop target and close listener
		// are attached.
		dialog.getContentPane().add(tb_main);
		// cntl get reference to the main panel
		ImageReviewCntl.instance().registerTabPanel(tb_main);

		// Handles tab close requests. Consuming the TabActionEvent keeps the tab open. Registered
		// measurement tabs are left to the controller, and the two default calculation tabs need
		// confirmation.
		tb_main.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					int tabID=-1;
					if(event.getActionCommand().equals("close"))
					{
						// Close commands are expected to arrive as TabActionEvent, which carries
						// the index of the tab being closed; -1 means no tab and nothing is done.
						tabID=((TabActionEvent)event).getTabIndex();
						if(tabID!=-1)
						{
							String title=tb_main.getTitleAt(tabID);
							//check if this is the registered image
							if(ImageReviewCntl.instance().isRegisteredMeasurement(title))
							{
								// unregisterMap returning false vetoes the close by consuming the
								// event; either way the method returns, so the default-tab checks
								// are skipped for measurement tabs.
								boolean close_ok=ImageReviewCntl.instance().unregisterMap(title);
								if(close_ok==false)
								{
									((TabActionEvent)event).consume();
								}
								return;
							}
							else if(title.equals("Calculation Setup") || title.equals("Calculation Run"))
							{
								log.info("Closing default tab");
								// The default tabs are found by title only, so a measurement tab
								// whose title matched one of them would already have been handled
								// by the branch above.
								String msg_array[]={"Do you want to close one of default Calculation Tabs?","This tab will be automatically restored ","When you load new data "};
								String options[]={"Close Tab","Cancel"};
								int opt=Handler.instance().popOptionDialog(msg_array,"Calculation Tab Closing",
										  "warning",options,options[1]);
								// 1 is the index of "Cancel" in options; any other answer lets the
								// close go ahead.
								if(opt==1)///cancel
								{
									((TabActionEvent)event).consume();
									return;
								}else if(title.equals("Calculation Setup")) // remove ref so tab can be added again
								{
									// Nulling the reference lets createCalcTabs, called from
									// setFilmstack or TabCreator, build and add a fresh setup tab.
									m_calcPrep=null;
								}
								else
								{ // remove ref to force creation
									// The same for the progress tab: a null reference makes the
									// next createCalcTabs add a new "Calculation Run" tab.
									m_calcProgress=null;
								}
							}

						}
					}
				}
			});
		/**
		 * Drag and drop code
		 */
		DragAndDropFile dad=new DragAndDropFile(dialog);
		// DragAndDropFile gets this dialog as its DataFileDrop, and dropping onto the tab control
		// leads back to processFile.
		dad.addDropTarget(tb_main);

		/**
		 * connect data server
		 */

		if(m_serverListener==null)
		{
			m_serverListener=new PropertyChangeListener()
							 {
								 public final void propertyChange(PropertyChangeEvent event)
								 {
									 // The inner if is the body of this one: it acts only when the
									 // server's destination is the image option, the property is
									 // "DATA_RECEIVED" and the server reports data.
									 if(DataSourceServer.instance().getDestination().equals(DataSourceServer.DESTINATION_OPTION_IMAGE)
											 && event.getPropertyName().equals("DATA_RECEIVED"))
									 if(DataSourceServer.instance().hasData())
									 {
										 // The argument-free getData result is cast to a byte
										 // array here, whereas ImageOpener's server path reads a
										 // TransmissionData by index.
										 Object stream_array=DataSourceServer.instance().getData();
										 if(stream_array!=null)
										 {
											 // The bytes are wrapped in a memory stream and handed
											 // to processDataServerStream, which queues an
											 // ImageOpener on ThreadPool, so parsing leaves the
											 // thread that fired the event.
											 InputStream stream=new ByteArrayInputStream((byte[])stream_array);
											 processDataServerStream(stream);
										 }
									 }
								 }};
							 DataSourceServer.instance().addPropertyChangeListener(m_serverListener);
		}
		// pack runs before the palette is added; show later replaces this size with one derived
		// from the screen.
		dialog.pack();
		/**
		 * toolbar
		 */

		JToolBar palleteBar = new JToolBar();
		// A fixed, rollover toolbar. Its toggle buttons share one ButtonGroup, so selecting one
		// tool deselects the others.
		palleteBar.setName("Imaging Toolbar");
		palleteBar.setFloatable(false);
		palleteBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		palleteBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.BOTH);
		// Every tool below follows the same steps: separator, button, action command from
		// toolCommands, add to the bar, add to the group.
		ButtonGroup bgroup = new ButtonGroup();
		JToggleButton but;

		// rectangle
		palleteBar.addSeparator(new Dimension(4, 4));
		// The drawn tools pass no image name and take a painted icon from ToolIcons; only zoom and
		// hand use image files and a null icon.
		but = Handler.instance().createPalleteBarButton(null, "Rectangular ROI selection", 
																		ToolIcons.rectangleIcon,
																		dialog.actionListener);
		// The command read at toolCommands[RECTANGLE] is "rectangle", which the listener matches
		// to set m_toolID to 0.
		but.setActionCommand(toolCommands[RECTANGLE]);
		palleteBar.add(but);
		bgroup.add(but);

		//oval
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Oval ROI selection", 
																		 ToolIcons.ovalIcon,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[OVAL]);
		palleteBar.add(but);
		bgroup.add(but);

		//polygon
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Polygon ROI selection", 
																		 ToolIcons.polygonIcon,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[POLYGON]);
		palleteBar.add(but);
		bgroup.add(but);

		//freeROI
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Free ROI selection", 
																		 ToolIcons.freehandIcon,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[FREEROI]);
		palleteBar.add(but);
		bgroup.add(but);

		//line
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Line selection", 
																		 ToolIcons.lineIcon,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[LINE]);
		palleteBar.add(but);
		bgroup.add(but);

		//poly line
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Poly-Line selection", 
																		 ToolIcons.polylineIcon,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[POLYLINE]);
		palleteBar.add(but);
		bgroup.add(but);

		//free line
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Freehand Line selection", 
																		 ToolIcons.freelineIcon,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[FREELINE]);
		palleteBar.add(but);
		bgroup.add(but);

		//point/cross
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Point tracing tool selection", 
																		 ToolIcons.pointIcon,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[POINT]);
		palleteBar.add(but);
		bgroup.add(but);

		//wand
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Wand tool selection", 
																		 ToolIcons.wandIcon,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[WAND]);
		palleteBar.add(but);
		bgroup.add(but);

		//zoom
		palleteBar.addSeparator(new Dimension(4, 4));
		// Zoom and hand load their pictures by name through Handler and pass null as the icon.
		but = Handler.instance().createPalleteBarButton("palette_zoom.gif", "Image ZoomIn selection (hold Alt or Ctrl to ZoomOut) ", null,
																		dialog.actionListener);
		// The magnifier button's command is "magnifier_plus", found at toolCommands[11].
		but.setActionCommand(toolCommands[MAGNIFIER]);
		palleteBar.add(but);
		bgroup.add(but);

		//hand
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton("palette_hand.gif", "Hand tool selection: image panning and ROI adjustments", 
																		 null,
																		dialog.actionListener);
		but.setActionCommand(toolCommands[HAND]);
		palleteBar.add(but);
		bgroup.add(but);

		//angle
		palleteBar.addSeparator(new Dimension(4, 4));
		but = Handler.instance().createPalleteBarButton(null, "Angle tool selection", 
																		 ToolIcons.angleIcon,
																	dialog.actionListener);
		but.setActionCommand(toolCommands[ANGLE]);
		palleteBar.add(but);
		bgroup.add(but);

		// The palette sits in NORTH above the tab control in CENTER.
		dialog.getContentPane().add(palleteBar, BorderLayout.NORTH);

		
	}
	/**
	 * Returns the meter made by the last constructed dialog, or null if none has been constructed.
	 */
	public static MiniProgressPanel getProgressMeter()
	{
		return progressMeter;
	}
	/**
	 * Stores the film stack and ensures both calculation tabs exist; the stack reaches
	 * ImageCalcPrepPanel only when that panel is newly created, so a later call while the setup
	 * tab exists leaves the panel's stack as it was.
	 */
	public  void setFilmstack(FilmStack currFlm){
		m_currFlm=currFlm;
		createCalcTabs();
	}

	/**
	 * Passes the main frame on to the ImageReviewCntl singleton; the dialog itself keeps no
	 * reference.
	 */
	public void setTFCReference(TFCMainFrame main)
	{
		ImageReviewCntl.instance().setReference(main);
	}

	/**
	 * Controls the size of the frame
	 */
	public void show(){
            // Overrides the deprecated show to fill the screen less a margin before showing.
            Toolkit kit=this.getToolkit();

            Dimension size=kit.getScreenSize();
            // E.g. a 1920 by 1080 screen gives a 1910 by 1060 window, which centerDialog then
            // positions.
            size.height-=20;
            size.width-=10;
            this.setSize(size);

            UtilsLeo.centerDialog(this);
            super.show();
    }


	/**
	 * Adds whichever calculation tab is missing. A new setup tab is selected, and the progress tab
	 * is appended without selection, so calling it twice adds nothing the second time.
	 */
	private void createCalcTabs(){

		if (m_calcPrep==null){
			m_calcPrep = new ImageCalcPrepPanel();
			m_calcPrep.setFilmStack(m_currFlm);
			// addTab returns the new tab's index, which is used at once to select it.
			int calcID=tb_main.addTab("Calculation Setup",m_calcPrep);
			tb_main.setSelectedIndex(calcID);
		}
		if (m_calcProgress == null){
			m_calcProgress=new TabPanelCalcProgress();
			tb_main.addTab("Calculation Run",m_calcProgress);
		}
	}
	/**
           * 
           * Helper function that creates menuitem
           */

	private JMenuItem createMenuItem2(String text,int vk,int modifier,String toolTip,String actionCommand)
	{
		// Handler builds the item from text, key, modifier and tooltip. The listener dispatches on
		// the action command, not the label, e.g. "Brightness-Contrast" carries "Contrast
		// Adjuster".
		JMenuItem menuItem=Handler.instance().createMenuItem(text,vk,modifier,toolTip);
		menuItem.addActionListener(actionListener);
		menuItem.setActionCommand(actionCommand);
		return menuItem;
	}
	/**
	 * This function handles dragged and droped files
	 */
	public  void processFile(File file) {
		// The File constructor only stores the file and resets the meter, so hasSource is true for
		// any non-null file and the parsing is queued on ThreadPool.
		ImageOpener opener=new ImageOpener(file);
		if(opener.hasSource())
		{
			ThreadPool.instance().addRequest(opener);
		}
		return;
	}
	/**
	 * This function allows input of the data via data server
	 */
	public void processDataServerStream(InputStream stream) {
		// As for dropped files: a non-null stream is queued on ThreadPool, with no server index,
		// so the tab gets the generic "DataServer" name.
		ImageOpener opener=new ImageOpener(stream);
		if(opener.hasSource())
		{
			ThreadPool.instance().addRequest(opener);
		}
		return;
	}

    /***************************************************************************
     * Main function for testing purposes
     * 
     **************************************************************************/
    public static void main(String[] args)
	{
		// Stand-alone launch: sets up logging, look and feel, evaluation mode and a user profile
		// before any Swing component is made.
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		Handler.instance().setEvaluation(true);
		ConfigurationManager.instance().loadUserProfile("Administrator");
        // Loads a film stack by type and name from DbManager; setFilmstack then builds the
        // calculation tabs with it before the window is shown.
        FilmStack m_currFlm=(FilmStack)DbManager.instance().getItem("Filmstack","oxide2000");
		ImageReviewDialog test=new ImageReviewDialog();
		test.setFilmstack(m_currFlm); 
		test.show();
	}

	/**
	 * Internal class that controls handling actions from menu
	 */

	final class ToolActionListener implements ActionListener
	{
            /**
             * Alias of the enclosing dialog, used to reach tb_main, m_serverListener and the
             * inner-class constructors.
             */
            private ImageReviewDialog owner;

            ToolActionListener()
            {
                    super();

                    owner=ImageReviewDialog.this;
            }

            /**
             * This is the main decision making point that after action determins which handler
             * will handle it - at present each menu element has its own action command
             *
             */
            public final void actionPerformed(ActionEvent event)
            {
                    // The source is cast to AbstractButton, so this listener is meant only for
                    // menu items and buttons. The branches below test the command in order and at
                    // most one runs; the tool-id update at the end applies to toggle buttons.
                    String command=((AbstractButton)event.getSource()).getActionCommand();
                    // The exit path also removes m_serverListener from DataSourceServer, which the
                    // window-closing handler does not do.
                    if(command.equals("exit"))
                    {
                            owner.setVisible(false);
                            if(owner.m_serverListener!=null)
                            {
                                    DataSourceServer.instance().removePropertyChangeListener(owner.m_serverListener);
                            }
                            ImageReviewCntl.instance().kill();
                            owner.dispose();
                    }
                    else if(command.equals(toolCommands[RECTANGLE]))
                    {
                            // Each tool branch follows one pattern: a selected button makes its
                            // own id current, a deselected one falls back to HAND, and the id
                            // reaches ImageJ after the chain.
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.RECTANGLE;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[OVAL]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.OVAL;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[POLYGON]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.POLYGON;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[FREEROI]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.FREEROI;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[LINE]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.LINE;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[POLYLINE]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.POLYLINE;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[FREELINE]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.FREELINE;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[POINT]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.POINT;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[POINT]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.POINT;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[WAND]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.WAND;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[TEXT]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.TEXT;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[MAGNIFIER]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.MAGNIFIER;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[HAND]))
                    {
                            // The HAND branch has no else, so deselecting the hand button leaves
                            // m_toolID unchanged.
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[ANGLE]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.ANGLE;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    else if(command.equals(toolCommands[MAGNIFIER_MINUS]))
                    {
                            if(((JToggleButton)event.getSource()).isSelected())
                            {
                                    m_toolID=ImageReviewDialog.MAGNIFIER_MINUS;
                            }
                            else
                            {
                                    m_toolID=ImageReviewDialog.HAND;
                            }


                    }
                    /**
                     * Open image from text file
                     * Using alternative - data importer
                     */
                    else if(command.equals("import_file_text_image"))
                    {
                            ImagePlusEigen image=null;
                            // Importing from a text image: a cancelled import or a null image
                            // returns at once, with no tab and no message.
                            ImageDataImporter importer=new ImageDataImporter(0);
                            image=importer.getImage();
                            if(importer.isCanceled() || image==null)
                                    return;
                            //get the path
                            String path=importer.getFilePath();

                            log.info("Path= "+path);

                            String name="Image Data";
                            ImageDataAttributes attrib=image.getAttributes();
                            // The name comes from the attributes first and is also stored as the
                            // "image_name" property; otherwise an existing non-empty "image_name"
                            // property is used; otherwise it stays "Image Data". E.g. attributes
                            // named "scan" give the title "scan".
                            if(attrib!=null && (!StringUtils.isEmpty(attrib.getName()) ))
                            {
                                    name=attrib.getName();
                                    image.setProperty("image_name",name);
                            }
                            else
                            {
                                // The property is cast to String; a null result stays null and
                                // StringUtils.isEmpty treats it as empty.
                                Object obj=image.getProperty("image_name");
                                String st_name=(String)obj;
                                if(!StringUtils.isEmpty(st_name))
                                {
                                        name=st_name;
                                }
                            }

                            image.setTitle(name);
                            ImagePanel imagePanel=image.getImagePanel();

                            //Add to parent panel
                            image.setTitle(name);
                            // The owner.new form creates the inner TabCreator bound to this
                            // dialog; it is started on a plain thread here rather than through
                            // invokeLater.
                            TabCreator creator=owner.new TabCreator();
                            creator.addPanel(imagePanel,name,path);
                            Thread thread=new Thread(creator,"TabCreator");
                            thread.start();


                    }
                    else if(command.equals("import_file_text"))
                    {
                            // The MeasurementOpener constructor creates ImageMeasurementOpener and
                            // resets the meter on this event thread; the reading thread starts
                            // only when that opener reports itself valid.
                            MeasurementOpener opener_t=owner.new MeasurementOpener();
                            if(opener_t.opener.isValid())
                            {
                                    Thread thread=new Thread(opener_t,"Measurement Opener thread");
                                    thread.start();
                            }
                    }
                    else if(command.equals("open_file"))
                    {
                            // The no-argument ImageOpener runs its source dialogs here on the
                            // event thread; a thread is started only when a file or stream was
                            // obtained.
                            ImageOpener opener=owner.new ImageOpener();
                            if(opener.hasSource())
                            {
                                    Thread thread=new Thread(opener,"Image Opener thread");
                                    thread.start();
                            }
                    }
                    else if(command.equals("jpeg") || command.equals("gif") || command.equals("png")
                            || command.equals("tiff") || command.equals("tiff_zip")
                            || command.equals("bmp") || command.equals("raw") )
                    {
                            // Saving needs a current image; otherwise the user is warned and
                            // nothing is saved.
                            ImagePlusEigen image=null;
                            image=ImageReviewCntl.instance().getCurrentImage();
                            if(image==null)
                            {
                                    String[] msg={"There is no image found to export","Please select a tab with the image and try again"};
                                    Handler.instance().popMessage(msg,"No Image to Export","warning");
                                    return;
                            }

                            final ImageFileSaver saver=new ImageFileSaver();
                            // Only standard image formats, and only when the controller has a
                            // composite panel, prompt the choice: answer 0 saves the image, any
                            // other answer saves the composite panel.
                            if(ImageFileSaver.isStandardImage(command) && ImageReviewCntl.instance().hasCompositePanel())
                            {
                                    //popup dialog to determine type to save - composite or only image
                                    String[] msg={
                                            "Would you like to save Image only",
                                            "Or Image with Calibration bar(Composite Panel)"
                                    };
                                    String[] options={"Image","Composite Panel"};
                                    int answer=Handler.instance().popOptionDialog(msg,"Image selection","info",options,options[0]);
                                    if(answer==0)
                                    {
                                            saver.setTarget(image);
                                    }
                                    else
                                    {
                                            saver.setTarget(ImageReviewCntl.instance().getCompositePanel());
                                    }

                            }
                            //if target is already set up - dont change it
                            if(!saver.hasTarget())
                            {
                                    // The target is still unset only when no choice was offered,
                                    // so the plain image becomes the default.
                                    saver.setTarget(image);
                            }
                            //get the name of the file -if acceptable, start thread for saving
                            if(saver.isValid(command) && saver.prepareFile(command))
                            {
                                    // isValid and prepareFile must both succeed before the write
                                    // is queued; saveImage then runs on a pool thread and reports
                                    // its own failure with a message.
                                    Runnable runnable=new Runnable()
                                    {
                                            public final void run()
                                            {
                                                    boolean ok=saver.saveImage();
                                                    if(!ok)
                                                    {
                                                            String[] msg={"There was a problem saving image file","Please check log file for details"};
                                                            Handler.instance().popMessage(msg,"Problem saving Image to File","warning");
                                                    }
                                            }
                                    };
                                    // The catch covers only a failure to queue the request; errors
                                    // inside saveImage are reported by the runnable itself.
                                    try {
                                            ThreadPool.instance().addRequest(runnable);
                                    } catch (Exception ex) {
                                            log.error("Problem saving file",ex);
                                            String[] msg={"There was a problem saving image to file","Operation aborted - please check log for details"};
                                            Handler.instance().popMessage(msg,"Problem saving image","warning");
                                    }

                            }
                    }

                    else if(command.equals("plot_3d_fancy"))
                    {
                            //first check if the image panel is visible
                            if(owner.tb_main.getSelectedIndex()!=-1 && owner.tb_main.getSelectedComponent() instanceof TabPanelImaging)
                            {
                                    // Reached only when the selected tab is a TabPanelImaging; a
                                    // null current image is ignored without a message.
                                    ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                                    if(image!=null)
                                    {
                                            // The interactive plot is queued on ThreadPool and is
                                            // not added as a tab here.
                                            Interactive3DSurfacePlot plot=new Interactive3DSurfacePlot(image);
                                            ThreadPool.instance().addRequest(plot);
                                    }
                            }
                            else
                            {
                                String[] msg={"No image is selected - action is ignored","Please select a tab with a valid image","And try again"};
                                Handler.instance().popMessage(msg,"No Image Selected","warning");
                            }

                    }
            
                    else if(command.equals("plot_3d_simple"))
                    {
                            if(owner.tb_main.getSelectedIndex()!=-1 && owner.tb_main.getSelectedComponent() instanceof TabPanelImaging)
                            {
                                    ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                                    if(image!=null)
                                    {
                                            // Validation and plot building run synchronously here;
                                            // when either fails, no tab is added and no message is
                                            // shown.
                                            SurfaceImagePlotter plotter=new SurfaceImagePlotter(image);
                                            boolean ok=plotter.ValidateAndPrepare();
                                            if(ok)
                                            {
                                                    ImagePlusEigen plot=plotter.getPlot();
                                                    if(plot!=null)
                                                    {
                                                        //the plot is not in the image set - create tab only
                                                        ImagePanel plot_panel=plot.getImagePanel();
                                                        // The tab name comes from the source title, e.g.
                                                        // "wafer1" gives "wafer1_3DPlot", and an empty or
                                                        // null title gives "SurfacePlot".
                                                        String name=null;
                                                        String plot_title=image.getTitle();
                                                        if(StringUtils.isEmpty(plot_title))
                                                        {
                                                                name="SurfacePlot";
                                                        }
                                                        else
                                                        {
                                                                name=plot_title+"_3DPlot";
                                                        }
                                                        //add regular tab
                                                        ImageReviewCntl.instance().addNonDataImagePanel(plot_panel,name);
                                                    }
                                            }
                                    }
                            }
                            else
                            {
                                String[] msg={"No image is selected - action is ignored","Please select a tab with a valid image","And try again"};
                                Handler.instance().popMessage(msg,"No Image Selected","warning");
                            }

                    }
                    /**
                     * Dynamic profile function
                     */
                else if(command.equals("dynamic_profile"))
                {
                         if(owner.tb_main.getSelectedIndex()!=-1 && owner.tb_main.getSelectedComponent() instanceof TabPanelImaging)
                         {
                                ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                                //create new instance of the profile thread
                                if(image!=null)						
                                {							
                                        // setup must return true before the profiler runs, and run
                                        // is called directly rather than on a new thread.
                                        DynamicProfiler profiler=new DynamicProfiler();							
                                        boolean ok=profiler.setup(image);							
                                        if(ok)							
                                        {								
                                            profiler.run();							
                                        }
                                }
                         }
                         else
                         {
                            String[] msg={"No image is selected - action is ignored","Please select a tab with a valid image","And try again"};
                                Handler.instance().popMessage(msg,"No Image Selected","warning");
                            
                         }
                }
                 /**
                  * Handle the LUT choices LUT
                  */
                 else if(command.equals("invert") || command.equals("fire") || command.equals("grays")
                         || command.equals("ice")||command.equals("spectrum")||command.equals("rgb322")
                         || command.equals("red") ||command.equals("green")||command.equals("blue")
                         ||command.equals("cyan") || command.equals("magenta")
                         || command.equals("yellow") || command.equals("redgreen"))
                 {
                         // loaded records whether processLUT applied the scheme and decides
                         // whether the notify thread starts.
                         boolean loaded=false;
                         ImagePlusEigen image=null;
                         image=ImageReviewCntl.instance().getCurrentImage();
                         ImagePanelAbstract panel=null;
                         if(image!=null)
                         {
                            // A LUT change needs both a current image and a current panel; with an
                            // image but no panel, nothing happens and no message is shown.
                            panel=ImageReviewCntl.instance().getCurrentImagePanel();
                            if(panel!=null)
                             {
                                 // The image is replaced by the panel's own ImagePlus, so the LUT
                                 // is applied to what that panel shows.
                                 image=(ImagePlusEigen)panel.getImagePlus();
                                LutLoaderEigen loader=new LutLoaderEigen(image);
                                loaded=loader.processLUT(command);
                                final ImagePanelAbstract panel_ref=panel;
                                // The thread is built on every pass but started only when loaded
                                // is true.
                                Thread thread=new Thread(new Runnable()
                                {
                                    public final void run()
                                    {
                                        try {
                                            // Waits 500 ms on the side thread before notifying,
                                            // leaving the event thread free; an interrupt ends the
                                            // wait without firing the event.
                                            Thread.currentThread().sleep(500);

                                            //notify the panel that the LUT has changed
                                            if(panel_ref instanceof ImagePanel)
                                            {
                                                ImagePanel it=(ImagePanel)panel_ref;
                                                // Old value false and new value true always differ,
                                                // so "lut" listeners on the ImagePanel are always
                                                // notified; other panel types get no event.
                                                it.firePropertyChange("lut",false,true);
                                            }
                                        } catch (InterruptedException ex) {
                                        }
                                    }
                                });
                                if(loaded)
                                {
                                     thread.start();
                                }
                             }
                        }
                        else
                        {
                            String[] msg={"No Image is selected","Please select an image and try again"};
                            Handler.instance().popMessage(msg,"No Image","warning");
                        }
                 }
                 else if(command.equals("export_calculation") || command.equals("text_image"))
                 {
                         // Both export commands hand over the main tab control, and
                         // ImageReviewCntl decides what to export from it.
                         ImageReviewCntl.instance().exportCalculation(owner.tb_main);//pass along the ref to tabcontrol
                 }

                else if(command.equals("shrink"))
                {
                    ImageReviewCntl.instance().shrinkImage();
                }
                else if(command.equals("scale"))
                {
					// Scaling needs a current image; ImageScaler is then queued on ThreadPool.
					ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
					if(image!=null)
					{
						ImageScaler scaler=new ImageScaler(image);
						ThreadPool.instance().addRequest(scaler);
					}
					else
					{
						 String[] msg={"No Image is selected","Please select an image and try again"};
                            Handler.instance().popMessage(msg,"No Image","warning");
					}
                       
                }
                else if(command.equals(ROTATE_FLIP_HORIZONTALLY) ||
                        command.equals(ROTATE_FLIP_VERTIALLY) ||
                        command.equals(ROTATE_90_RIGHT) ||
                        command.equals(ROTATE_90_LEFT) ||
                        command.equals(ROTATE_ARBIT))
                {
                        // For all five rotate commands, a history entry for the image is added
                        // before ImageReviewCntl.rotateImage is given the same command string.
                        ImagePlusEigen image=null;
                        image=ImageReviewCntl.instance().getCurrentImage();
                        if(image!=null)
                        {
                                //add action to the history
                                ImageActionsHistory.instance().addAction(image,image.getTitle(),6);
                                ImageReviewCntl.instance().rotateImage(command);

                        }
                        else
                        {
                            String[] msg={"No Image is selected","Please select an image and try again"};
                            Handler.instance().popMessage(msg,"No Image","warning");
                        }
                }
                /**
                * Zoom actions are executed on the currently selected image panel
                */
                else if(command.equals(ZOOM_IN) || command.equals(ZOOM_OUT)
                        || command.equals(ZOOM_ORIGINAL)|| command.equals(ZOOM_FIT)
                        || command.equals(ZOOM_TO_SELECTION) )
                {

                        // Zoom works on the current image panel, not on the ImagePlus; with no
                        // panel, a warning appears and nothing is queued.
                        ImagePanelAbstract curr_panel=ImageReviewCntl.instance().getCurrentImagePanel();
                        if(curr_panel==null)
                        {
                                 String[] msg={"No Image is selected","Please select an image and try again"};
                                Handler.instance().popMessage(msg,"No Image","warning");
                                return;
                        }

                        //get reference to the zoom action and panel to refresh
                        try {
                                // ZoomExecuter gets the panel and the command and runs on
                                // ThreadPool; any exception while building or queueing it is only
                                // logged.
                                ZoomExecuter zooms=new ZoomExecuter(curr_panel,command);
                                ThreadPool.instance().addRequest(zooms);
                        } catch (Exception ex) {
                                log.error("Problem with zoom execution",ex);
                        }

                }
                else if(command.equals("copy"))
                {
                    //copy image selection to the list of current images
                    ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                    if(image!=null)
                    {
                        ImageReviewCntl.instance().addDuplicateImage(image);
                    }
                    else
                    {
                            String[] msg={"No Image is selected","Please select an image and try again"};
                                Handler.instance().popMessage(msg,"No Image","warning");
                    }
                }
                else if(command.equals("scale_bar"))
                {
                        //prepare scale bar and wait for responce from the user
						ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
						// The scale bar needs an image that reports canProcessData; otherwise the
						// command does nothing and shows no message.
						if(image!=null && image.canProcessData())
						{
							ImageActionsHistory.instance().addAction(image,image.getTitle(),1);
							ScaleBar select=new ScaleBar(image);
							select.processScale();
						}
                }
                else if(command.equals("calibration"))
                {
                        //prepare calibration dialog
                        ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                        if(image!=null)
                        {
                                // The history entry is added before the calibration dialog opens,
                                // whether or not the user then changes anything.
                                ImageActionsHistory.instance().addAction(image,image.getTitle(),1);
                                CalibrationPanel panel=new CalibrationPanel(image);
                                panel.showDialog();
                        }
                }
                else if(command.equals("histogram"))
                {
                    ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                    // Images of data type 6 or 7 are skipped with no message; other images open
                    // the registry frame "histogram_frame".
                    if(image!=null && (!image.isDataType(6)) && (!image.isDataType(7)))
                    {
                        try
                        {
                            TaskFramesRegistry.activateFrame("histogram_frame",image);
                        }
                        catch(Exception exc)
                        {
                            log.error("Problem in Histogram thread",exc);
                        }
                    }
                }
                else if(command.equals("adjust_threshold"))
                {
                    ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                    // The same data-type test as for the histogram, but a rejected image here
                    // gives a warning.
                    if(image!=null && (!image.isDataType(6)) && (!image.isDataType(7)))
                    {
                        try
                        {
                            TaskFramesRegistry.activateFrame("Threshold_frame",image);
                        }
                        catch(Exception exc)
                        {
                            log.error("Problem in threshold thread");
                        }
                    }
                    else
                    {
                            String[] msg={"Threashold cannot be applied to the current image","Select another image an try again"};
                            Handler.instance().popMessage(msg,"Invalid image","warning");
                    }
                }
                /**
                 * Adjustment windows: Contrast Adjuster, Window Level, Color Balance
                 */
                else if(command.equals("Contrast Adjuster") || command.equals("Window Level")
                        || command.equals("Color Balance"))
                {
                    ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                    if(image!=null && (!image.isDataType(6)) && (!image.isDataType(7)))
                    {
                        try
                        {
                            // The command string itself is the registry key, for example "Window
                            // Level".
                            TaskFramesRegistry.activateFrame(command,image);
                        }
                        catch(Exception exc)
                        {
                            log.error("Problem in"+command+"   thread execution");
                        }
                    }
                    else
                    {
                            String[] msg={"Selected adjustment:"+command+" cannot be applied to the current image","Select another image an try again"};
                            Handler.instance().popMessage(msg,"Invalid image","warning");
                    }
                }
                else if(command.equals("smooth"))
                {
						// Smooth runs synchronously on the event thread: history entry, ImageJ
						// smooth on the current processor, then updateAndDraw to repaint.
						ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
						if(image!=null)
						{
							//set the history of actions
							ImageActionsHistory.instance().addAction(image,image.getTitle(),1);
							ImageProcessor imgp=image.getProcessor();
							imgp.smooth();
							image.updateAndDraw();
						}
						else
						{
							String[] msg={"No Image is selected","Please select an image and try again"};
							Handler.instance().popMessage(msg,"No Image","warning");
						}
                }
                else if(command.equals("sharpen"))
                {
						// Sharpen follows the same three steps as smooth, using ImageJ's sharpen
						// filter.
						ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
						if(image!=null)
						{
							//set the history of actions
							 ImageActionsHistory.instance().addAction(image,image.getTitle(),1);
							 ImageProcessor imgp=image.getProcessor();
							 imgp.sharpen();
							 image.updateAndDraw();
						}
						else
						{
							String[] msg={"No Image is selected","Please select an image and try again"};
							Handler.instance().popMessage(msg,"No Image","warning");
						}

                }
                else if(command.equals("contrast"))
                {
                        ImagePlusEigen image=ImageReviewCntl.instance().getCurrentImage();
                        if(image!=null)
                        {
                                // ContrastEnhancer is built without the image, which is checked
                                // here only to warn when none is current.
                                ContrastEnhancer enhancer=new ContrastEnhancer();
                                ThreadPool.instance().addRequest(enhancer);

                        }
                        else
                        {
                                String[] msg={"No Image is selected","Please select an image and try again"};
                                Handler.instance().popMessage(msg,"No Image","warning");
                        }
                }
                else if(command.equals("image_math_op"))
                {
                        //check if there are any images
                        if (!ImageReviewCntl.instance().hasImages()){
							String[] msg={"No Image is selected","Please select an image and try again"};
							Handler.instance().popMessage(msg,"No Image","warning");
							return;
                        }

                        // ImageCalculator is queued on ThreadPool once at least one image is
                        // registered.
                        ImageCalculator calcu=new ImageCalculator();
                        ThreadPool.instance().addRequest(calcu);
                }
                else if(command.equals("image_adv_math_op"))
                {
                        if (!ImageReviewCntl.instance().hasImages()){
                                String[] msg={"No Image is selected","Please select an image and try again"};
                                Handler.instance().popMessage(msg,"No Image","warning");
                                return;
                         }
                        // The advanced calculator uses the same hasImages guard and is also queued
                        // on ThreadPool.
                        ImageCalculatorPlus calcu=new ImageCalculatorPlus();
                        ThreadPool.instance().addRequest(calcu);
                }

                else if (command.equals("toggle_view"))
                {
                        // Panel type 0 is the only type for which the view is toggled.
                        if(0==ImageReviewCntl.instance().getCurrentPanelType())
                        {
                                ImageReviewCntl.instance().toogleImagePanelView();
                        }
                }
                else if (command.equals("undo") )
                {
                        // Steps back through ImageActionsHistory, which records entries from the
                        // image-changing branches above.
                        ImageActionsHistory.instance().undoStep();
                }

                // Toggle buttons push m_toolID to ImageJ after the branch has updated it, e.g.
                // clicking wand sets 8 and then calls setTool(8). Toolbar.getInstance is null when
                // no ImageJ toolbar exists, so one is created for this call.
                if(event.getSource() instanceof JToggleButton){
                    (Toolbar.getInstance()!=null?Toolbar.getInstance():new Toolbar()).setTool(m_toolID);

                }



        }

	}

	/**
	 * This internal class handles opening of the file depending on readers
	 * For various files - depending on the type importer is configured
	 */

	 final class ImageOpener implements Runnable
	 {
			   /**
			    * Exactly one of file or stream is normally set; hasSource and run test them in
			    * that order, and the file wins if both are set.
			    */
			   private File file;
			   private InputStream stream;
			   /**
			    * -1 means the stream was not picked from the server's record list; run uses it to
			    * choose the generic name.
			    */
			   private int serverIndex;
			   private ImageReviewDialog owner;
			   /**
			    * Asks for a source at construction, on the calling thread: it offers the data
			    * server only when the server is alive, aimed at images and holding data, and
			    * otherwise opens the file chooser directly.
			    */
			   ImageOpener()
			   {
					   super();
					   owner=ImageReviewDialog.this;
					   serverIndex=-1;
					   //first check if there is measurement available
					   if(DataSourceServer.instance().isAlive() && DataSourceServer.instance().getDestination().equals(DataSourceServer.DESTINATION_OPTION_IMAGE)
							   && DataSourceServer.instance().hasData())
					   {
							   // "DataServer" (index 1) is the default button of the source
							   // choice.
							   String[] msg={"There is measured data available on the Data Server","You can load the data from the File system or Data Server","Please select the data source you would like to use:"};
							   String options[]={"FileSystem","DataServer"};
							   int opt=Handler.instance().popOptionDialog(msg,"Data Source selection","info",options,options[1]);
							   // Answer 1 means the data server; any other answer falls back to
							   // the file chooser.
							   if(opt==1)//DataServer
							   {
									   //get list of available measurements
									   if(DataSourceServer.instance().isAlive() && DataSourceServer.instance().hasData())
									   {
											   //select measurement from server by name
											   String[] names=DataSourceServer.instance().getNamesArray();
											   // The server is checked again before the names are
											   // read; names[0] is offered as the default
											   // selection.
											   msg=new String[]{"Please select the data","From the records available on the server","Selected data will be loaded and removed from the server"};
											   Object selected_value=Handler.instance().popInputSelectDialog(msg,"Data server records selection",names,names[0]);
											   String name=null;
											   if(selected_value!=null)
											   {
													   name=(String)selected_value;
													   // serverIndex is the position of the chosen name in
													   // names, with -1 meaning not found; a cancelled
													   // choice leaves stream null, so hasSource is false
													   // and the caller starts no thread.
													   serverIndex=UtilsLeo.containString(names, name);
													   if(serverIndex!=-1)
													   {
															   //obtain data from the server
															   Object data=DataSourceServer.instance().getData(serverIndex);
															   // The indexed record is a TransmissionData whose
															   // bytes become the stream; a null record leaves
															   // stream unset.
															   if(data!=null)
															   {
																	   //prepare stream
																	   stream = new ByteArrayInputStream(((TransmissionData)data).getData());
															   }
													   }
											   }
									   }
							   }
							   else
							   {
									   chooseFile();
							   }
					   }
					   else
					   {
							   chooseFile();
					   }
					   // The meter is reset to three steps after any dialogs: parsing, parsing
					   // completed and adding the tab.
					   progressMeter.reset();
					   progressMeter.setMax(3);
			   }
			   /**
				* In this constructor the iamge file is given
			   */
			   ImageOpener(File selected)
			   {
					   // Stores the given file without checking it; a null file and no stream make
					   // hasSource false.
					   super();
					   owner=ImageReviewDialog.this;
					   serverIndex=-1;
					   file=selected;
					   progressMeter.reset();
					   progressMeter.setMax(3);
			   }
			   /**
				* Input data comes from the stream - server or anwhere else
			   */
			   ImageOpener(InputStream source)
			   {
					   // A stream given directly keeps serverIndex at -1, so its image is named
					   // with the generic "DataServer" label.
					   super();
					   owner=ImageReviewDialog.this;
					   serverIndex=-1;
					   stream=source;
					   progressMeter.reset();
					   progressMeter.setMax(3);
			   }
			   /**
				* Obtain the file from the file system
			   */
			   private File chooseFile()
			   {
					   //start at the last used image directory
					   CacheMgr cache=CacheMgr.instance();
					   String srcPath;
					   // The chooser starts in the cached "image_dir" directory and falls back to
					   // Constants.USER_DIR when no record exists.
					   Object oPath=cache.getCurrentCache().getRecord(Cache.DIRECTORY,"image_dir");//image directory
					   if(oPath==null)
					   {
							   srcPath=Constants.USER_DIR;
					   }
					   else
					   {
							   srcPath=(String)oPath;
					   }
					   // Whatever getFile returns is stored in file, so a null return leaves this
					   // opener without a file source.
					   file=Handler.instance().getFile(srcPath,"Please select image file",null);
					   return file;
			   }

			   /**
			    * True once a file or a stream is present; callers test it before queueing or
			    * starting the opener.
			    */
			   boolean hasSource()
			   {
					   boolean ready=false;
					   if(file!=null || stream!=null)
					   {
							   ready=true;
					   }
					   return ready;
			   }
			   /**
			    * Parses the source off the event thread, builds a TabCreator for the resulting
			    * images and queues it on the event thread, reporting each failure by message.
			    */
			   public final void run()
			   {
					   if(!hasSource())
					   {
							   return;
					   }
					   try
					   {
							   ImagePlusEigen[] data=null;
							   // The router reports to the shared meter; steps 1 to 3 are also set
							   // explicitly below.
							   ImageReaderRouter router=new ImageReaderRouter(progressMeter);
							   progressMeter.updateQuick("Parsing data",1);
							   data=null;

							   if(file!=null)
							   {
									  // The file is split into directory and name, e.g. a file at
									  // /data/a.tif passes "/data/" and "a.tif".
									  data=router.openImage(file.getParent() + File.separator,file.getName());
							   }
							   else// measurement supplied
							   {
									   // A stream chosen from the server list is named after its
									   // record; a stream given directly has no server index and
									   // gets a generic name.
									   if(stream!=null)
									   {
											   // A server-picked stream is named with peekName for
											   // its index; a stream with index -1 is named
											   // "DataServer".
											   data=router.getImageFromStream(stream,"DataServer:",serverIndex!=-1?DataSourceServer.instance().peekName(serverIndex):"DataServer",false) ;
									   }
							   }
							   progressMeter.updateQuick("Parsing completed",2);
							   // ArrayUtils.contains finds any null element, so one image failing
							   // to load rejects the whole result instead of adding some of it.
							   if(data!=null && (!ArrayUtils.contains(data,null)))
							   {
									   TabCreator tabCreator=owner.new TabCreator();
									   // pos holds half the tab control's width and its height
									   // less 150.
									   int[] pos=new int[2];
									   Dimension size=owner.tb_main.getSize();
									   pos[0]=size.width/2;
									   pos[1]=size.height-150;
									   for(int i=0;i<data.length;i++)
									   {
											   ImagePanel imagePanel=data[i].getImagePanel();
											   // File imports record the file's path for the tab;
											   // stream imports record "DataServer:".
											   if(file!=null)
											   {
													   tabCreator.addPanel(imagePanel,data[i].getTitle(),file.getPath());
											   }
											   else
											   {
													   tabCreator.addPanel(imagePanel,data[i].getTitle(),"DataServer:");
											   }
									   }
									   progressMeter.updateQuick("Adding Tab",3);
									   try {
											   // invokeLater only queues tabCreator; its run
											   // executes later on the event thread, after this try
											   // block has finished.
											   SwingUtilities.invokeLater(tabCreator);
									   }
									   catch(FileReadException fre)
									   {
											   log.error("Problem importing measurement image data",fre);
											   Handler.instance().popMessage(fre.getMessageDescription(),"Problem importing data","warning");
									   }
									   catch(Exception exc)
									   {
											   log.error("Problem importing/displaying  image file",exc);
											   String[] msg={"There is a problem importing or displaying selected data","Please check the data format, review log file for details"};
											   Handler.instance().popMessage(msg,"Problem importing data","warning");
									   }
							   }
							   else
							   {
									   log.warn("Problem importing image file");
									   String[] msg={"Problem importing image file","Please check log file for details"};
									   Handler.instance().popMessage(msg,"Problem importing image file","warn");
							   }
					   }
					   catch(Exception exc)
					   {
							   // Ordinary exceptions from parsing or tab creation end here with a
							   // generic message and no log entry.
							   String[] msg={"There was a problem loading selected file","Please check that the file is valid","And you have enough memory allocated to application","You can use the memory monitor: Help/memory monitor from the main menu"};
							   Handler.instance().popMessage(msg,"Problem inporting data","warning");
					   }
					   catch(Throwable exc)
					   {
							   // Any other Throwable, such as OutOfMemoryError, first requests
							   // garbage collection, then shows memory-allocation advice.
							   Runtime.getRuntime().gc();
							   String[] msg={"There was an unrecoverable error during the import of data","Please try to increase the amount of memory allocated to the process","You can do this in the main window: Help/Configure Launcher","If you are importing large images, perhaps ~1000x1000pixels","It is recomended to allocate at least 300-400MB","If you have 1GB RAM, please consider allocating 500-600MB to improve performance","After changing memory allocation - you will need to restart the application"};
							   Handler.instance().popMessage(msg,"Memory Error","error");
					   }
			   }
	}

	/**
	 * Collects image panels with their titles and source paths, then on run adds them through
	 * ImageReviewCntl, selects the last tab, ensures the calculation tabs and resets the meter.
	 */
	final class TabCreator implements Runnable
	{
	   /**
	    * titles, filePaths and panels are parallel arrays: entry i of each describes the same tab.
	    */
	   private String[] titles;
	   private String[] filePaths;
	   private ImagePanel[] panels;
	   private ImageReviewDialog owner;

	   TabCreator()
	   {
			   super();

			   owner=ImageReviewDialog.this;
	   }

	   /**
	    * ArrayUtils.add turns a null array into a one-element array, so the three arrays start
	    * null and each call lengthens all three by one, keeping them aligned.
	    */
	   final void addPanel(ImagePanel imgPanel,String title,String filePath)
	   {
			   panels=(ImagePanel[])ArrayUtils.add(panels,imgPanel);
			   titles=(String[])ArrayUtils.add(titles,title);
			   filePaths=(String[])ArrayUtils.add(filePaths,filePath);
	   };

	   public final void run()
	   {
			   // With no panels added, run returns before touching tabs or the meter.
			   if(panels==null)
			   {
					   return;
			   }

			   // A single panel and several panels both end up calling addGenericImagePanel once
			   // per panel, in the order they were added.
			   if(panels.length==1)
			   {
					   ImageReviewCntl.instance().addGenericImagePanel(panels[0],titles[0],filePaths[0]);
			   }
			   else
			   {
					   for(int i=0;i<panels.length;i++)
					   {
							   ImageReviewCntl.instance().addGenericImagePanel(panels[i],titles[i],filePaths[i] );
					   }
			   }
			   //select last tab
			   int tabCount=owner.tb_main.getTabCount();
			   // Selects the tab at the highest index; with no tabs the selection is left alone.
			   if(tabCount>0)
			   {
					   owner.tb_main.setSelectedIndex(tabCount-1);
			   }
			   // On first load the calculation tabs come after the image tabs, and createCalcTabs
			   // then selects the new setup tab, overriding the selection just made.
			   if(m_calcPrep==null || m_calcProgress==null)
			   {
					   createCalcTabs();
			   }
			   // The meter is reset here, after the tabs exist, which ends the three-step progress
			   // started by the opener.
			   progressMeter.reset();
	   }
	}

	/**
	 * This internal class handles opening of the file by separate thread
	*/

	final class MeasurementOpener implements Runnable
	{
            /**
             * Created in the constructor with argument 0; the listener starts a thread only when
             * this opener reports isValid.
             */
            ImageMeasurementOpener opener;

            private ImageReviewDialog owner;

            /**
             * Runs on the thread that builds it: resets the shared meter to three steps and gives
             * it to the measurement opener for progress updates.
             */
            MeasurementOpener()
            {
                    super();
                    owner=ImageReviewDialog.this;
                    opener=new ImageMeasurementOpener(0);
                    progressMeter.reset();
                    progressMeter.setMax(3);
                    opener.setProgress(progressMeter);
            }

            public final void run()
            {
                try
                    {
                        // Reading runs on this worker thread; the three meter steps match the
                        // maximum set in the constructor.
                        progressMeter.updateQuick("Preparing Reading",1);
                        ImagePlusEigen[] data=opener.getFileData();
                        progressMeter.updateQuick("Ready to display",2);
                        // A null result returns quietly, leaving the meter at step 2 until
                        // something else resets it.
                        if(data==null)
                        {
                                return;
                        }
                        // Measurement panels get an empty path, unlike file and server imports.
                        TabCreator tabCreator=owner.new TabCreator();
                        for(int i=0;i<data.length;i++)
                        {
                                ImagePanel imagePanel=data[i].getImagePanel();
                                tabCreator.addPanel(imagePanel,data[i].getTitle(),"");
                        }
                        progressMeter.updateQuick("Adding Tab",3);

                        // Tab creation is queued on the event thread; the lines after it run at
                        // once, possibly before the tabs appear.
                        SwingUtilities.invokeLater(tabCreator);
                        // checkConvention runs on this worker thread after the tabs have been
                        // queued.
                        opener.checkConvention();

                        /**
                         * Force garbage collection
                        */
                        System.gc();

                    }
                catch (FileReadException ex)
                {
                    log.error("Problem importing measurement image data",ex);
                    Handler.instance().popMessage(ex.getMessageDescription(),"Problem importing data","warning");
                }
                catch (Exception ex)
                {
                    log.error("Problem importing/displaying measurement image data",ex);
                    String[] msg={"There is a problem importing or displaying selected data","Please check the data format, review log file for details"};
                    Handler.instance().popMessage(msg,"Problem importing data","warning");
                }


            }
	}

	/**
	 * Painted 18 by 16 palette icons, each drawn in black from line segments offset from the
	 * origin passed to paintIcon. penX and penY hold that origin, and lastX and lastY the start of
	 * the segment being drawn. All four are static and shared by every icon, and each paint call
	 * sets them before reading them.
	 */
	static final class ToolIcons
	{
		/**
		 * Holds the start of the current segment and, after painting, the last point reached.
		 */
		private static int lastX=0;

		private static int lastY=0;

		/**
		 * The origin of the current drawing, shifted by a small margin from the x and y given to
		 * paintIcon.
		 */
		protected static int penX=0;

		protected static int penY=0;

		/**
		 * drawRect with width 14 and height 11 outlines 15 by 12 pixels, starting one pixel right
		 * and two down.
		 */
		static Icon rectangleIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				g.drawRect(x+1,y+2,14,11);
		}
		};

		/**
		 * The oval is inscribed in a 14 by 11 box one pixel right and three down from the icon
		 * origin.
		 */
		static Icon ovalIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				g.drawOval(x+1,y+3,14,11);
		}
		};

		/**
		 * A closed outline of nine segments that starts and ends at pen offset (4,0), with pen at
		 * (x+1,y+3).
		 */
		static Icon polygonIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				// The pen starts one pixel right and three down from the origin.
				penX=x+1;
				penY=y+3;

				lastX=penX+4;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+14,penY+0);

				lastX=penX+14;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+14,penY+1);

				lastX=penX+14;
				lastY=penY+1;
				g.drawLine(lastX,lastY,penX+10,penY+5);

				lastX=penX+10;
				lastY=penY+5;
				g.drawLine(lastX,lastY,penX+10,penY+6);

				lastX=penX+10;
				lastY=penY+6;
				g.drawLine(lastX,lastY,penX+13,penY+9);

				lastX=penX+13;
				lastY=penY+9;
				g.drawLine(lastX,lastY,penX+13,penY+10);

				lastX=penX+13;
				lastY=penY+10;
				g.drawLine(lastX,lastY,penX+0,penY+10);

				lastX=penX+0;
				lastY=penY+10;
				g.drawLine(lastX,lastY,penX+0,penY+4);

				lastX=penX+0;
				lastY=penY+4;
				g.drawLine(lastX,lastY,penX+4,penY+0);

				lastX=penX+4;
				lastY=penY+0;
		}
		};

		/**
		 * An irregular loop of twenty-four short segments around the pen at (x+1,y+3), imitating a
		 * freehand selection outline.
		 */
		static Icon freehandIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				penX=x+1;
				penY=y+3;

				lastX=penX+3;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+5,penY+0);

				lastX=penX+5;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+7,penY+2);

				lastX=penX+7;
				lastY=penY+2;
				g.drawLine(lastX,lastY,penX+9,penY+2);

				lastX=penX+9;
				lastY=penY+2;
				g.drawLine(lastX,lastY,penX+11,penY+0);

				lastX=penX+11;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+13,penY+0);

				lastX=penX+13;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+14,penY+1);

				lastX=penX+14;
				lastY=penY+1;
				g.drawLine(lastX,lastY,penX+15,penY+2);

				lastX=penX+15;
				lastY=penY+2;
				g.drawLine(lastX,lastY,penX+15,penY+4);

				lastX=penX+15;
				lastY=penY+4;
				g.drawLine(lastX,lastY,penX+14,penY+5);

				lastX=penX+14;
				lastY=penY+5;
				g.drawLine(lastX,lastY,penX+14,penY+6);

				lastX=penX+14;
				lastY=penY+6;
				g.drawLine(lastX,lastY,penX+12,penY+8);

				lastX=penX+12;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+11,penY+8);

				lastX=penX+11;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+10,penY+9);

				lastX=penX+10;
				lastY=penY+9;
				g.drawLine(lastX,lastY,penX+9,penY+9);

				lastX=penX+9;
				lastY=penY+9;
				g.drawLine(lastX,lastY,penX+8,penY+10);

				lastX=penX+8;
				lastY=penY+10;
				g.drawLine(lastX,lastY,penX+5,penY+10);

				lastX=penX+5;
				lastY=penY+10;
				g.drawLine(lastX,lastY,penX+3,penY+8);

				lastX=penX+3;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+2,penY+8);

				lastX=penX+2;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+1,penY+7);

				lastX=penX+1;
				lastY=penY+7;
				g.drawLine(lastX,lastY,penX+1,penY+6);

				lastX=penX+1;
				lastY=penY+6;
				g.drawLine(lastX,lastY,penX+0,penY+5);

				lastX=penX+0;
				lastY=penY+5;
				g.drawLine(lastX,lastY,penX+0,penY+2);

				lastX=penX+0;
				lastY=penY+2;
				g.drawLine(lastX,lastY,penX+1,penY+1);

				lastX=penX+1;
				lastY=penY+1;
				g.drawLine(lastX,lastY,penX+2,penY+1);

				lastX=penX+2;
				lastY=penY+1;
		}
		};

		/**
		 * One segment from (x,y+5) to (x+16,y+11), slanting down to the right across the icon.
		 */
		static Icon lineIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				penX=x;
				penY=y+5;

				lastX=penX+0;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+16,penY+6);

				lastX=penX+16;
				lastY=penY+6;
		}
		};

		/**
		 * An open path of five joined segments, ending at pen offset (12,10).
		 */
		static Icon polylineIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				penX=x+1;
				penY=y+3;

				lastX=penX+0;
				lastY=penY+3;
				g.drawLine(lastX,lastY,penX+3,penY+0);

				lastX=penX+3;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+13,penY+0);

				lastX=penX+13;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+13,penY+1);

				lastX=penX+13;
				lastY=penY+1;
				g.drawLine(lastX,lastY,penX+8,penY+6);

				lastX=penX+8;
				lastY=penY+6;
				g.drawLine(lastX,lastY,penX+12,penY+10);

				lastX=penX+12;
				lastY=penY+10;
		}
		};

		/**
		 * An open, wavy path of seven short segments from pen offset (0,1) to (15,8).
		 */
		static Icon freelineIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				penX=x+1;
				penY=y+4;

				lastX=penX+0;
				lastY=penY+1;
				g.drawLine(lastX,lastY,penX+2,penY+3);

				lastX=penX+2;
				lastY=penY+3;
				g.drawLine(lastX,lastY,penX+4,penY+3);

				lastX=penX+4;
				lastY=penY+3;
				g.drawLine(lastX,lastY,penX+7,penY+0);

				lastX=penX+7;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+8,penY+0);

				lastX=penX+8;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+10,penY+4);

				lastX=penX+10;
				lastY=penY+4;
				g.drawLine(lastX,lastY,penX+14,penY+8);

				lastX=penX+14;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+15,penY+8);

				lastX=penX+15;
				lastY=penY+8;
		}
		};

		/**
		 * A small square joined to a stub on the left, three crosshair arms, and a zero-length
		 * line that Graphics draws as one pixel at offset (8,8).
		 */
		static Icon pointIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				penX=x;
				penY=y;

				lastX=penX+1;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+6,penY+8);

				lastX=penX+6;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+6,penY+6);

				lastX=penX+6;
				lastY=penY+6;
				g.drawLine(lastX,lastY,penX+10,penY+6);

				lastX=penX+10;
				lastY=penY+6;
				g.drawLine(lastX,lastY,penX+10,penY+10);

				lastX=penX+10;
				lastY=penY+10;
				g.drawLine(lastX,lastY,penX+6,penY+10);

				lastX=penX+6;
				lastY=penY+10;
				g.drawLine(lastX,lastY,penX+6,penY+9);

				lastX=penX+6;
				lastY=penY+9;
				lastX=penX+8;
				lastY=penY+1;
				g.drawLine(lastX,lastY,penX+8,penY+5);

				lastX=penX+8;
				lastY=penY+5;
				lastX=penX+11;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+15,penY+8);

				lastX=penX+15;
				lastY=penY+8;
				lastX=penX+8;
				lastY=penY+11;
				g.drawLine(lastX,lastY,penX+8,penY+15);

				lastX=penX+8;
				lastY=penY+15;
				lastX=penX+8;
				lastY=penY+8;
				g.drawLine(lastX,lastY,penX+8,penY+8);

				lastX=penX+8;
				lastY=penY+8;

		}
		};

		/**
		 * Short strokes near the top left, including zero-length lines that each draw one pixel,
		 * and one long diagonal from (3,3) to (12,12) relative to the pen at (x+2,y+2).
		 */
		static Icon wandIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				penX=x+2;
				penY=y+2;

				lastX=penX+4;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+4,penY+0);

				lastX=penX+4;
				lastY=penY+0;
				lastX=penX+2;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+3,penY+1);

				lastX=penX+3;
				lastY=penY+1;
				g.drawLine(lastX,lastY,penX+4,penY+2);

				lastX=penX+4;
				lastY=penY+2;
				lastX=penX+0;
				lastY=penY+0;
				g.drawLine(lastX,lastY,penX+1,penY+1);

				lastX=penX+1;
				lastY=penY+1;
				lastX=penX+0;
				lastY=penY+2;
				g.drawLine(lastX,lastY,penX+1,penY+3);

				lastX=penX+1;
				lastY=penY+3;
				g.drawLine(lastX,lastY,penX+2,penY+4);

				lastX=penX+2;
				lastY=penY+4;
				lastX=penX+0;
				lastY=penY+4;
				g.drawLine(lastX,lastY,penX+0,penY+4);

				lastX=penX+0;
				lastY=penY+4;
				lastX=penX+3;
				lastY=penY+3;
				g.drawLine(lastX,lastY,penX+12,penY+12);

				lastX=penX+12;
				lastY=penY+12;

		}
		};

		/**
		 * Two rays from pen offset (0,11), one up to (11,0) and one across to (15,11), plus three
		 * short strokes that suggest the arc between them.
		 */
		static Icon angleIcon=new Icon(){

		public final int getIconWidth(){return 18;}

		public final int getIconHeight(){return 16;}

		public final void paintIcon(Component cp,Graphics g,int x,int y)
		{
				g.setColor(Color.BLACK);

				penX=x+1;
				penY=y+2;

				lastX=penX+0;
				lastY=penY+11;
				g.drawLine(lastX,lastY,penX+11,penY+0);

				lastX=penX+11;
				lastY=penY+0;
				lastX=penX+0;
				lastY=penY+11;
				g.drawLine(lastX,lastY,penX+15,penY+11);

				lastX=penX+15;
				lastY=penY+11;
				lastX=penX+10;
				lastY=penY+11;
				g.drawLine(lastX,lastY,penX+10,penY+8);

				lastX=penX+10;
				lastY=penY+8;
				lastX=penX+9;
				lastY=penY+7;
				g.drawLine(lastX,lastY,penX+9,penY+6);

				lastX=penX+9;
				lastY=penY+6;
				lastX=penX+8;
				lastY=penY+5;
				g.drawLine(lastX,lastY,penX+8,penY+5);

				lastX=penX+8;
				lastY=penY+5;
		}
		};
		}

}
