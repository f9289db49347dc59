/*
 * A dialog for editing a layer's thickness order search, built around an OrderSearchPanel that
 * receives the Layer through setLayer before the dialog is packed. Both constructors build the
 * same layout. The second one always uses UtilsLeo.getFrame() as its parent and is always modal.
 * The O.K. button runs confirm, which closes the dialog only when the panel's updateGrid reports
 * success. Cancel and the window close box both go through dismiss, which hides and disposes the
 * dialog without writing anything to the layer.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lordano.core.Ellipsometry.Layer;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.layout.LambdaLayout;

/**
 * This class is used to render OrderSearch dialog
 *
 *
 **/


public class OrderSearchDialog extends JDialog 
{

  /**
   * Holds the search fields and is the only component that reads or writes the layer. confirm
   * relies on it to validate and apply the input.
   */
  private OrderSearchPanel 	m_orderPanel;
  private Layer 			m_layer;
  //Dialog buttons
  JButton      btn_OK, btn_Cancel;
  
  /**
   * The layer must not be null, because the panel's setLayer reads its thickness as soon as it is
   * created below.
   */
  public OrderSearchDialog(Frame parent, boolean modal,  Layer layer) {

    super(parent, modal);
    m_layer = layer;
	
	final OrderSearchDialog dialog = this;
    dialog.getContentPane().setLayout(new BorderLayout());
    
    JPanel panel_OuterPanel = new JPanel();
    panel_OuterPanel.setBorder(Constants.getBorder(2,""));
    LambdaLayout lam_OuterPanel = new LambdaLayout();
    lam_OuterPanel.setColumnWidth(0, 160);
    panel_OuterPanel.setLayout(lam_OuterPanel);
    dialog.getContentPane().add(panel_OuterPanel, BorderLayout.CENTER);
    

    JPanel panel_Buttons = new JPanel();
    panel_Buttons.setBorder(Constants.getBorder(2, ""));
    panel_OuterPanel.add(panel_Buttons,"0,0,1,1,0,wh,10");

    String[] message = new String[1];
    message[0] = "Set the order search parameters";
    dialog.btn_OK = Handler.instance().createButton("O.K.", "cache.gif",100, 25, message);
    panel_Buttons.add(dialog.btn_OK,"0,0,1,1,0,w,15");
    message[0] = "Dismiss dialog without changing order search parameters";
    dialog.btn_Cancel = Handler.instance().createButton("Cancel","Cancel_.gif",100, 25, message);
    panel_Buttons.add(dialog.btn_Cancel,"0,2,1,1,0,w,15");

    // A fixed-size spacer placed in the button panel between the two buttons.
    JLabel label_BitMapArea = LambdaLayout.createStrut( 140, 30 );
    panel_Buttons.add(label_BitMapArea,"0,1,1,1,0,wh,0");
        
    // The layer is handed to the panel before the panel is added, so its fields already show the
    // layer's current values when the dialog first appears.
    dialog.m_orderPanel = new OrderSearchPanel();
    dialog.m_orderPanel.setLayer(dialog.m_layer);
    panel_OuterPanel.add(dialog.m_orderPanel, "1,0,1,1,0,wh,5");

    //Listen for window close events
    dialog.addWindowListener( dialog.new WindowCloser() );
    //process button events
    ButtonListener bl = dialog.new ButtonListener();
    // A single listener serves both buttons and branches on the event source.
    dialog.btn_OK.addActionListener(bl);
    dialog.btn_Cancel.addActionListener(bl);
    
    setTitle("OrderSearch Dialog");
    // Packing runs after every child is added, so the dialog is sized to fit them.
    pack();
    
  }
  
  /**
   * A convenience form of the constructor above, with a fixed parent frame and modality always on.
   */
  public OrderSearchDialog( Layer m_layer) {

    super(UtilsLeo.getFrame(), true );
    this.m_layer = m_layer;
    
	final OrderSearchDialog dialog = this;
    dialog.getContentPane().setLayout(new BorderLayout());
    
    JPanel panel_OuterPanel = new JPanel();
    panel_OuterPanel.setBorder(Constants.getBorder(2,""));
    LambdaLayout lam_OuterPanel = new LambdaLayout();
    lam_OuterPanel.setColumnWidth(0, 160);
    panel_OuterPanel.setLayout(lam_OuterPanel);
    dialog.getContentPane().add(panel_OuterPanel, BorderLayout.CENTER);
    

    JPanel panel_Buttons = new JPanel();
    panel_Buttons.setBorder(Constants.getBorder(2, ""));
    panel_OuterPanel.add(panel_Buttons,"0,0,1,1,0,wh,10");

    String[] message = new String[1];
    message[0] = "Set the order search parameters";
    dialog.btn_OK = Handler.instance().createButton("O.K.", "cache.gif",100, 25, message);
    panel_Buttons.add(dialog.btn_OK,"0,0,1,1,0,w,15");
    message[0] = "Dismiss dialog without changing order search parameters";
    dialog.btn_Cancel = Handler.instance().createButton("Cancel","Cancel_.gif",100, 25, message);
    panel_Buttons.add(dialog.btn_Cancel,"0,2,1,1,0,w,15");

    JLabel label_BitMapArea = LambdaLayout.createStrut( 140, 30 );
    panel_Buttons.add(label_BitMapArea,"0,1,1,1,0,wh,0");
        
    dialog.m_orderPanel = new OrderSearchPanel();
    dialog.m_orderPanel.setLayer(dialog.m_layer);
    panel_OuterPanel.add(dialog.m_orderPanel, "1,0,1,1,0,wh,5");
    //Listen for window close events
    dialog.addWindowListener( dialog.new WindowCloser() );
    
    //process button events
    ButtonListener bl = dialog.new ButtonListener();
    dialog.btn_OK.addActionListener(bl);
    dialog.btn_Cancel.addActionListener(bl);
    
    setTitle("OrderSearch Dialog");
    pack();
    
  }
  
  /**
   * Centering happens only when the dialog is being shown and UtilsLeo.visibleWindowAlt returns
   * false; the inner if belongs to the outer one. super.setVisible runs in every case.
   */
  @Override
public void setVisible( boolean state )
  {
    if ( !UtilsLeo.visibleWindowAlt(state,this) )
    	if (state)
    	UtilsLeo.centerDialog( this );
    super.setVisible( state );
  }

  /**
   * When updateGrid returns false, the dialog stays open so the user can correct the flagged
   * fields. On success the dialog is only hidden, not disposed.
   */
  final void confirm() 
  {

  	if (m_orderPanel.updateGrid())
    	setVisible(false);
  }

  /**
   * Hides the dialog and then releases its window resources; the layer is left unchanged.
   */
  final void dismiss() 
  {
    setVisible(false);
    dispose();
  }

  /** Event Handlers **/

  final class WindowCloser extends WindowAdapter
  {

    /**
     * Keeps the enclosing dialog so it can be compared with the event source.
     */
    private OrderSearchDialog dialog = OrderSearchDialog.this;

    @Override
	public final void windowClosing( WindowEvent e )
    {
      Object s = e.getSource();
      if ( s == dialog )
        dialog.dismiss();
    }

  } // /class WindowCloser

  final class ButtonListener implements ActionListener
  {

    private OrderSearchDialog dialog = OrderSearchDialog.this;

    @Override
	public final void actionPerformed( ActionEvent e )
    {
      Object s = e.getSource();
      // Sources are compared by identity with the two buttons, and events from anything else are
      // ignored.
      if ( s == dialog.btn_OK )
      {
        dialog.confirm();
      }
      else if ( s == dialog.btn_Cancel )
      {
        dialog.dismiss();
      }
    }

  } // /class ButtonListener

}
