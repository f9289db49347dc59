/*
 * Modal dialog that lets the user browse filmstacks kept in the current cache, inspect and edit
 * their layers, clear the history and pick one to load. The optFlm flag chooses the cache list for
 * every lookup, Cache.FILMSTACK or Cache.CALC_FILMSTACK, so refreshList, loadFilm,
 * confirmSelection, clearHistory and the detail editor all read the same list. Selecting a name on
 * the left loads its layers into the right list and enables Enter. Enter hides the dialog only
 * once a record is found, after which the caller reads getSelectedFilmstack. Cancel and window
 * close dispose the dialog without touching the selection.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.layout.LambdaLayout;

/**
 * Filmstack History List Dialog
 */
public class CachedFilmstackDialog extends JDialog 
{
  //static data
  protected static final String CLEAR  = "Clear";
  protected static final String CANCEL = "Cancel";
  protected static final String ENTER   = "Enter";
  /**
   * Written only by confirmSelection, which stores null when the lookup fails; cancelling or
   * closing leaves it as it was.
   */
  private FilmStack m_selectedFilm; //selected filmstack
  private Font list_fnt = Constants.list_font;  
  private Font title_fnt = Constants.title_font;  
   
  //gui data
  private JButton btn_Help;
  private JList lst_details;
  private JList lst_films;
  private JPanel bp_buttons;
  private JPanel bp_dialog;
  private JPanel bp_main;
  private JScrollPane sp_det;
  private JScrollPane sp_flm;
    
  /**
   * False reads Cache.FILMSTACK and true reads Cache.CALC_FILMSTACK; each lookup checks it afresh,
   * so setOptFilm points the whole dialog at the other list.
   */
  private boolean optFlm = false;
      

  /**
   * Constructor
   * @param aFrame
   */
  public CachedFilmstackDialog(Frame aFrame){
    // The true argument makes the dialog modal, so setVisible(true) blocks the caller until the
    // dialog is hidden; the caller then reads getSelectedFilmstack.
    super(aFrame,true);
    setTitle("FilmStack History");
    bp_dialog  = new JPanel();
    bp_buttons = new JPanel();
    bp_main  = new JPanel();
    lst_films = new JList();
    JLabel lab_films    = new JLabel("Filmstacks History List");
    JLabel lab_filmDets = new JLabel("Selected Filmstack Details");
    lst_details    = new JList();
    sp_flm         = new JScrollPane();
    sp_det         = new JScrollPane();
    ButtonListener btnListener = new ButtonListener();
    
  // add window listener
    addWindowListener( new WindowAdapter() {
      public final void windowClosing (WindowEvent e) {
        setVisible(false);
        dispose();
      } });

    getContentPane().add(bp_dialog, BorderLayout.CENTER);
    bp_dialog.setBorder(Constants.getBorder(2,""));
    LambdaLayout lyt = new LambdaLayout();
    lyt.setColumnWidth(0,150);
    bp_dialog.setLayout(lyt);
    
  // set buttons panel
    bp_dialog.add(bp_buttons,"0,0,1,1,0,wh,5");     
    bp_buttons.setLayout(new FlowLayout(FlowLayout.TRAILING, 15, 10));
    bp_buttons.setBorder(Constants.getBorder(2,""));
  // button Enter (load selected FilmStack)
    String[] tip = { "Loaded selected filmstack form the Cache", "And make it the current filmstack"};
    JButton btn  = Handler.instance().createFullButton(ENTER, "cache.gif", 106, 25, tip, btnListener, ENTER);
    // Enter stays disabled until the first selection in the film list; ListSelectionHandler finds
    // it by its ENTER action command, so that command must not change.
    btn.setEnabled(false);
    bp_buttons.add(btn);

  // button Cancel
    tip = new String[] {"Close dialog without action"};
    btn = Handler.instance().createFullButton(CANCEL, "Cancel_.gif", 106, 25, tip,   btnListener, CANCEL);
    bp_buttons.add(btn);

  // button clear history
    tip = new String[] {"Remove permanently all the cached filmstacks"};
    btn = Handler.instance().createFullButton(CLEAR, "recycle16.gif", 106, 25, tip,   btnListener,CLEAR );
    bp_buttons.add(btn);
  
  // Help Button
    tip = new String[] {"Display local help"};
    // Help gets no action listener; setupHelp attaches the help broker to this button, so the
    // button must exist before setupHelp runs.
    btn_Help   = Handler.instance().createButton("Help", "QuestionDialog.gif", 106, 25, tip);       
    bp_buttons.add(btn_Help);    

  // main panel
    lyt = new LambdaLayout();
    bp_main.setLayout(lyt);    
    bp_main.setBorder(Constants.getBorder(2,""));

  // list of FilmStacks
    lst_films.setBorder(Constants.getBorder(2,""));
    lst_films.setFont(list_fnt);
    lst_films.setVisibleRowCount(10);
    // refreshList casts this model to DefaultListModel, so the model type must stay the same.
    lst_films.setModel(new DefaultListModel());
    sp_flm.setPreferredSize(new Dimension(140,200));
    sp_flm.setViewportView(lst_films);
    sp_flm.getViewport().setFont(list_fnt);
    lst_films.validate();
 
    bp_main.add(sp_flm,"0,1,1,1,0,wh,10");
        
    lab_films.setFont(title_fnt);
    bp_main.add(lab_films, "0,0,1,1,0,w,10");
        
    bp_dialog.add(bp_main,"1,0,1,1,0,wh,5");

  // FilmStack Details
     //title 	
     lab_filmDets.setFont(title_fnt);
     bp_main.add(lab_filmDets, "1,0,1,1,0,wh,10");
    
    // list contents
    lst_details.setBorder(Constants.getBorder(2,""));
    lst_details.setFont(list_fnt);
    lst_details.setVisibleRowCount(10);
    sp_det.setPreferredSize(new Dimension(140,200));
    sp_det.setViewportView(lst_details);
    sp_det.getViewport().setFont(list_fnt);
    bp_main.add(sp_det, "1,1,1,1,0,wh,10");

    setupHelp();
    pack();
  // add Listeners 
    ListSelectionListener lsl = new ListSelectionHandler(); 
    lst_films.addListSelectionListener(lsl);
    MouseListener ml = new DetailMouseListener();
    lst_details.addMouseListener(ml);
	
   //repaint Filmstack list
	refreshList();
  }    
  /**
   * set the help into Help broker
   */
  private void setupHelp(){ 
	  // A failure to get or attach the help broker is printed and ignored, so the dialog still
	  // opens, only without help.
	  try{
	    HelpBroker m_hb = TFPropMgr.instance().getHelpBroker();
        m_hb.enableHelpOnButton(btn_Help,"FilmstackHistory_help",null);
	  }catch(Exception eH){
	    eH.printStackTrace();
	  }     
  }  
  /**
   * show  optical history films list
   */
	public void setOptFilm(boolean opt){
		// Refreshes at once so the film list shows the newly chosen cache list; the details list
		// is left as it was.
		this.optFlm = opt;
		refreshList();
	}
	/**
	 * after user make selection, 
	 * return the selected film stack
	 * @return
	 * 
	 */
	public FilmStack getSelectedFilmstack(){
	  return m_selectedFilm;
	}

	/**
	 * Sets whether or not this component is visible.
	 * aParam a boolean value, true to make the component visible; 
	 * false to hide it. 
	 */
	public void setVisible(boolean aFlag){
	  // Centres the dialog only when it is being shown and visibleWindowAlt returns false; hiding
	  // goes straight to the superclass.
	  if( !UtilsLeo.visibleWindowAlt(aFlag,this) && aFlag )  
	    UtilsLeo.centerDialog(this);       
	  super.setVisible(aFlag);
	}

 /**
  * Run as a stand-alone application
  * @param args
  */
  public static void main(String[] args) {
    new CachedFilmstackDialog(new JFrame()).setVisible(true);
  }
  
  /**
   * list all history cache FilmStacks in Left Panel
   *
   */
  private void refreshList(){
    // Copies the chosen cache list into the model in its own order; entries are later cast to
    // String and used as record keys.
    Cache cache = CacheMgr.instance().getCurrentCache();
    Object[] aSet  = null; 
		if(!optFlm)
			aSet= cache.getList(Cache.FILMSTACK).toArray();
		else
			aSet= cache.getList(Cache.CALC_FILMSTACK).toArray();  
	  DefaultListModel model =(DefaultListModel) lst_films.getModel();
	  // Clearing first stops entries from piling up when the list is rebuilt after setOptFilm or
	  // clearHistory.
	  if( model.size() != 0 )		   
		   model.clear();
	  
	  for(int i = 0; i < aSet.length; i++)
	   model.addElement(aSet[i]);	  
  }
  /**
   * load details of selected Filmstack
   * @param aName
   */
  final void loadFilm(String aName){    
	// Looks the name up in the list chosen by optFlm; a missing record leaves the previous details
	// showing and only prints to standard output.
	FilmStack film  = null;
	if(!optFlm)
	  film = (FilmStack) CacheMgr.instance().getCurrentCache().getRecord(Cache.FILMSTACK, aName); 
	else
	  film = (FilmStack) CacheMgr.instance().getCurrentCache().getRecord(Cache.CALC_FILMSTACK, aName);
	if( film != null )
      showDetails(film);
    else 
      System.out.println("No Film enry found");
  }
  
  /**
   * show details of selected Filmstack
   * @param aFilm
   */
  final void showDetails(FilmStack aFilm){
    // Fills size+1 rows with the substrate in the last slot and the layers reversed above it; with
    // 2 layers, layer 0 goes to row 1, layer 1 to row 0 and the substrate to row 2.
    int size = aFilm.getNumLayers();
    String[] dtls = new String[size+1]; 
    //list the top layer first and the substrate last
    Layer lay;
    dtls[size] = aFilm.getSubstrate().getName() + ":Substrate";
    for(int i = 0; i < size; i ++){
      lay = aFilm.getLayer(i);
      // Thickness goes through UtilsLeo.trimDoubleToString with argument 1 and is followed by the
      // angstrom sign inside parentheses.
      dtls[size - (i+1)] = lay.getMaterial().getName()+"( "+UtilsLeo.trimDoubleToString(lay.getThickness(),1)+"\u00C5 )";
    }
    lst_details.setListData(dtls);
  }
  
  /**
   * Resolves the selected name against the active cache list; only a found record hides the dialog
   * and releases a modal caller, otherwise a warning appears and the dialog stays open.
   */
  final void confirmSelection(){
	if(!optFlm)
      m_selectedFilm = (FilmStack) CacheMgr.instance().getCurrentCache().getRecord(Cache.FILMSTACK,(String) lst_films.getSelectedValue());
	else
	  m_selectedFilm = (FilmStack) CacheMgr.instance().getCurrentCache().getRecord(Cache.CALC_FILMSTACK,(String) lst_films.getSelectedValue());
	 
    if( m_selectedFilm != null)
      setVisible(false);
    else{
      String[] msg = new String[2];  
      msg[0] = "You Need to Select FilmStack to Load";
      msg[1] = "Before Clicking Enter";
      Handler.instance().popMessage(msg, "FilmStack is Not Selected", "warning");      
    }
      
  }
  
  /**
   * Asks for YES/NO confirmation first; on YES it empties only the cache list chosen by optFlm,
   * then rebuilds the film list and replaces the detail rows.
   */
  final void clearHistory(){
    String[] msg = new String[3]; 
    msg[0] = "You are about to Delete";
    msg[1] = "All Filmstack History Records";
    msg[2] = "Do you want to Proceed?";  
	int i = Handler.instance().popConfirmDialog( msg, "History Clear Warning", "YES_NO", JOptionPane.WARNING_MESSAGE);
    if( i == JOptionPane.YES_OPTION){
    	if(!optFlm)
	      CacheMgr.instance().getCurrentCache().clearCache(Cache.FILMSTACK);
	    else
		  CacheMgr.instance().getCurrentCache().clearCache(Cache.CALC_FILMSTACK);
      refreshList();
      lst_details.setListData(new String[]{null, null});
    }      
  }
    
  // Inner Class
  class ButtonListener implements ActionListener {
    public final void actionPerformed(ActionEvent e) {
	  // Dispatches on the action command each button was given when it was created, not on its
	  // label.
	  String cmd = ( (AbstractButton) e.getSource()).getActionCommand();
      if( cmd.equals(ENTER) ) confirmSelection();
      else
      if( cmd.equals(CANCEL) ) {
	      // Cancel both hides and disposes, while a successful Enter only hides.
	      setVisible(false);
	      dispose();
      }
      else
      if( cmd.equals(CLEAR) ) clearHistory();
    }
  }

  class ListSelectionHandler implements ListSelectionListener {
    public final void valueChanged(ListSelectionEvent lse){
      Object src = lse.getSource();
      if( src == lst_films ) {
        loadFilm((String) lst_films.getSelectedValue());
        // Scans the button panel for the Enter button and enables it if it is still disabled;
        // later selections find it already enabled.
        Component[] comp = bp_buttons.getComponents();      
        for(int i = 0; i < comp.length; i ++)
          if(comp[i] instanceof JButton){
            if(((JButton)comp[i]).getActionCommand().equals(ENTER) && !((JButton)comp[i]).isEnabled())
              ((JButton)comp[i]).setEnabled(true);       
          }
      }
    }
  }
  
  class DetailMouseListener extends MouseAdapter {
    public final void mouseClicked(MouseEvent e){
      // Only double clicks edit; the clicked row is mapped back to a layer index because
      // showDetails lists the layers top first.
      if(e.getClickCount() == 2){
        int index = lst_details.locationToIndex(e.getPoint());
        FilmStack film = null;       
	    if(!optFlm)
		  film = (FilmStack) CacheMgr.instance().getCurrentCache().getRecord(Cache.FILMSTACK, (String) lst_films.getSelectedValue());
	    else
		  film = (FilmStack) CacheMgr.instance().getCurrentCache().getRecord(Cache.CALC_FILMSTACK, (String) lst_films.getSelectedValue());
		    
        if( film != null ){
	      int size  = lst_details.getModel().getSize();      
		  // With 3 layers the list has 4 rows: row 0 gives 4-0-2 = 2, the top layer; row 2 gives
		  // 0; row 3 gives -1, the substrate.
		  int lIndx = size - index -2;
	    
		  if(lIndx < 0 ){ //we have Substrate
            MaterialCreator mtc = new MaterialCreator(UtilsLeo.getFrame(),true);
            mtc.setMaterial(film.getSubstrate());
            mtc.setVisible(true);
            // The creator is modal, so this runs after it closes; a creator that is still
            // displayable counts as accepted and its material is written back, otherwise nothing
            // changes.
            if(mtc.isDisplayable()){
             film.setSubstrate(mtc.getMaterial());
             mtc.dispose();
            }
		  }
	      else {
		    LayerCreator lc = new LayerCreator(UtilsLeo.getFrame(),true);
		    lc.setLayer(film.getLayer(lIndx));
		    lc.setVisible(true);
		    Layer lay;
		    if(lc.isDisplayable()){
	          lay = lc.getLayer();
	          // The edit changes the FilmStack object returned by the cache lookup; a non-zero
	          // search type on the new layer also turns on order search for the film.
	          film.changeLayer(lIndx,lay);
	          if(lay.getSearchType() != 0)
	            film.setOrderSearch(true);
	          lc.dispose();
		    }
		  }//end else
	      // Redraws the details so edited values appear; this also runs when the creator was
	      // dismissed without changes.
	      showDetails(film);
	    } //end if inner
      }//end if outer
    }   
  }
  
} /*end CachedFilmstackDialog*/
