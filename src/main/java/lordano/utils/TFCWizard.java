/*
 * Swing wizard pane that sets its side and logo images and hides control buttons 3 and 4, then
 * shows itself in a new frame (showFrame) or a modal dialog (showDialog). Both windows send the
 * close button to cancel() through CancelListener. The parentFrame field ties the calls together:
 * it is set when a window is built, and pack and closeWizard act only while it is non-null. An
 * optional listener swaps the texts and mnemonics of buttons 1 and 3 on the last page. The current
 * page description can get a red bold message appended, and that message can later be cut off
 * again.
 */
package lordano.utils;

import com.zfqjava.swing.JWizardPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

public class TFCWizard extends JWizardPane {

	/**
	 * Set by createFrame, or by createDialog as the dialog's owner; closeWizard disposes it and
	 * resets it to null.
	 */
	private JFrame parentFrame;
	private PropertyChangeSupport changeSupport;

	public TFCWizard() {
		this.setSideImageIcon( Handler.instance().getImage("install-side.gif") ); //$NON-NLS-1$
		this.setSideImageIcon( Handler.instance().getImage("Semiconsoft_side_splash.gif") ); //$NON-NLS-1$
		this.setLogoIcon( Handler.instance().getImage("install-icon.gif") ); //$NON-NLS-1$
		this.setLogoText( "Example Optics Ltd." ); //$NON-NLS-1$
		this.getControlButton( 3 ).setVisible( false );
		this.getControlButton( 4 ).setVisible( false );
		putClientProperty( "JWizardPane.interiorPageStyle", "BannerTip" ); //$NON-NLS-1$ //$NON-NLS-2$
	}


	public boolean hasChangeListener() {
		ChangeListener[] listeners;
		// A single registered listener still yields false; two or more yield true.
		if( (listeners = super.getChangeListeners()) != null && listeners.length >= 2 ) {
			return true;
		}
		else {
			return false;
		}
	}


	public void enableListener() {
		// Each call registers another listener, and each listener keeps its own saved texts and
		// mnemonics.
		addChangeListener( new ChangeListener() {

			// keeps the values of setMnemonic
			private int savedMnemonic1, savedMnemonic3;
			// keeps the values of setText
			private String savedText1, savedText3;

			public final void stateChanged( ChangeEvent e ) {
				final JWizardPane wizard = (JWizardPane) e.getSource();
				final JButton button1 = wizard.getControlButton( 1 );
				final JButton button2 = wizard.getControlButton( 3 );
				// With 5 pages the swap runs at index 4; the zero-count check keeps an empty pane
				// from matching pageCount - 1 = -1.
				if (wizard.getPageCount() != 0 && wizard.getSelectedIndex() == wizard.getPageCount() - 1) {
					//on the last page--swap the texts and mnemonics of the two buttons
					//step 1:save the values of mnemonics
					savedMnemonic1 = button1.getMnemonic();
					savedMnemonic3 = button2.getMnemonic();
					//step 2:save the values of texts
					savedText1 = button1.getText();
					savedText3 = button2.getText();
					//step 3:set the swapped values of text and mnemonic
					button1.setText( savedText3 );
					button2.setText( savedText1 );
					button1.setMnemonic( savedMnemonic3 );
					button2.setMnemonic( savedMnemonic1 );
				}
				else if (savedText1 != null && savedText3 != null) {
					button1.setText( savedText1 );
					button2.setText( savedText3 );
					button1.setMnemonic( savedMnemonic1 );
					button2.setMnemonic( savedMnemonic3 );
				}
			}
		} );
	}


	/**
	 * Packs the window built by showFrame or createDialog; before either has run it does nothing.
	 */
	public void pack() {
		if (parentFrame != null) {
			this.parentFrame.pack();
		}
	}


	public void showFrame( String title ) {
		// create the frame
		this.parentFrame = this.createFrame( title );
		this.parentFrame.show();
	}


	protected JFrame createFrame( String title ) {
		// A null title falls back to the look-and-feel string stored under WizardPane.titleText.
		String frameTitle = (title == null ? UIManager.getString( "WizardPane.titleText" ) : title); //$NON-NLS-1$
		JFrame frame = UtilsLeo.getJFrame();
		this.setWindow( frame );
		frame.setTitle( frameTitle );
		// DO_NOTHING_ON_CLOSE leaves the close button to CancelListener.windowClosing, which calls
		// cancel() instead of hiding the frame.
		frame.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		frame.getContentPane().setLayout( new BorderLayout() );
		frame.getContentPane().add( this, BorderLayout.CENTER );
		frame.addWindowListener( new CancelListener() );

		this.setWindow( frame );
		frame.pack();
		frame.setResizable( true );
		// Enter in this window presses control button 1.
		frame.getRootPane().setDefaultButton( this.getControlButton( 1 ) );
		UtilsLeo.centerDialog( frame );
		return frame;
	}


	public void showDialog( String title ) {
		// create the dialog
		JDialog dialog = this.createDialog( title );
		// The dialog is modal, so setVisible blocks until it is hidden; only then is it disposed,
		// if it is still displayable.
		dialog.setVisible( true );
		if (dialog != null && dialog.isDisplayable()) {
			dialog.dispose();
		}
	}


	protected JDialog createDialog( String title ) {
		String frameTitle = (title == null ? UIManager.getString( "WizardPane.titleText" ) : title); //$NON-NLS-1$
		// In dialog mode parentFrame is only the dialog's owner frame, and closeWizard disposes
		// that frame.
		this.parentFrame = UtilsLeo.getJFrame();
		this.parentFrame.setTitle( frameTitle );
		JDialog dialog = new JDialog( this.parentFrame, true );
		this.setWindow( dialog );
		dialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		dialog.getContentPane().setLayout( new BorderLayout() );
		dialog.getContentPane().add( this, BorderLayout.CENTER );
		dialog.addWindowListener( new CancelListener() );
		this.setWindow( dialog );
		dialog.pack();
		UtilsLeo.centerDialog( dialog );
		dialog.setResizable( true );
		dialog.getRootPane().setDefaultButton( this.getControlButton( 1 ) );

		// Disable the default cancel key
		KeyStroke cancelKey = KeyStroke.getKeyStroke( '\u001b' );
		InputMap inputMap = this.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
		ActionMap actionMap = this.getActionMap();
		if( inputMap != null && actionMap != null ) {
			inputMap.remove( cancelKey );
			actionMap.remove( "cancel" );
		}

		return dialog;
	}


	public void closeWizard() {
		if( this.parentFrame != null && this.parentFrame.isDisplayable() ) {
			// Pages are removed before the frame is hidden and disposed; the null reset lets a
			// later showFrame or showDialog build a fresh window.
			super.removeAllPage();
			this.parentFrame.getRootPane().setDefaultButton( getControlButton( 1 ) );
			this.parentFrame.setVisible( false );
			this.parentFrame.dispose();
			this.parentFrame = null;
		}
	}


	public void addMessageToCurrent( String additionalMessage ) {
		// Cutting at the first "<font" drops any earlier appended message, so only one shows at a
		// time. For example, "<html>Pick file<font..>old</font></html>" becomes "<html>Pick file",
		// and adding "bad" gives "<html>Pick file-<html><font color=#CC0000><b>bad</b></font>
		// </html>".
		String descriptionOld = super.getDescriptionAt( super.getSelectedIndex() );
		String descriptionNew = null;
		if( descriptionOld != null && descriptionOld.indexOf( "<font" ) != -1 ) {
			descriptionOld = descriptionOld.substring( 0, descriptionOld.indexOf( "<font" ) );
		}
		// check if html is already there
		if( additionalMessage.indexOf( "html" ) != -1 ) {
			additionalMessage = StringUtils.remove( additionalMessage, "<html>" );
			additionalMessage = StringUtils.remove( additionalMessage, "</html>" );
		}
		String messageToAdd = new StringBuilder().append( "<html><font color=#CC0000><b>" ).append( additionalMessage ).append( "</b></font> </html>" ).toString(); //$NON-NLS-1$
		if( StringUtils.isNotBlank( descriptionOld ) ) {
			if( descriptionOld.indexOf( "<html" ) == -1 ) {
				descriptionOld = new StringBuilder().append( "<html>" ).append( descriptionOld ).toString(); //$NON-NLS-1$
			}
			// Hyphens in the old text become spaces, so the added "-" is the only hyphen before
			// the message.
			descriptionOld = descriptionOld.replace( '-', ' ' );
			descriptionNew = new StringBuilder().append( descriptionOld ).append( "-" ).append( messageToAdd ).toString(); //$NON-NLS-1$ 
		}
		else {
			// A blank or null old description is replaced by the wrapped message alone.
			descriptionNew = messageToAdd;
		}
		super.setDescriptionAt( super.getSelectedIndex(), "" );
		super.setDescriptionAt( super.getSelectedIndex(), descriptionNew );
		super.updateUI();
	}


	/**
	 * Removes the part of the info message from current page description,
	 * starting from &lt;font.
	 */
	public void removeCurrentErrorMessage() {
		String descriptionOld = super.getDescriptionAt( super.getSelectedIndex() );
		String descriptionNew = null;
		if( descriptionOld != null && descriptionOld.indexOf( "<font" ) != -1 ) {
			descriptionOld = descriptionOld.substring( 0, descriptionOld.indexOf( "<font" ) );
			// From "<html>Pick file-<html><font..." this leaves "<html>Pick file-<html></html>";
			// the next addMessageToCurrent turns that hyphen into a space.
			descriptionNew = new StringBuilder().append( descriptionOld ).append( "</html>" ).toString(); //$NON-NLS-1$
			super.setDescriptionAt( super.getSelectedIndex(), descriptionNew );
		}
	}


	/**
	 * Lets outside code notify the change listeners, for example to rerun the last-page button
	 * swap after pages change.
	 */
	public void stateChangedFire() {
		super.fireStateChanged();
	}

	/**
	 * Both actionPerformed and windowClosing call the wizard's cancel(); every other window event
	 * is ignored.
	 */
	final class CancelListener extends AbstractAction implements WindowListener {

		public final void actionPerformed( ActionEvent e ) {
			TFCWizard.this.cancel();
		}


		public final void windowOpened( WindowEvent e ) {
			// do nothing
		}


		public final void windowClosing( WindowEvent e ) {
			TFCWizard.this.cancel();
		}


		public final void windowClosed( WindowEvent e ) {
			// do nothing
		}


		public final void windowIconified( WindowEvent e ) {
			// do nothing
		}


		public final void windowDeiconified( WindowEvent e ) {
			// do nothing
		}


		public final void windowActivated( WindowEvent e ) {
			// do nothing
		}


		public final void windowDeactivated( WindowEvent e ) {
			// do nothing
		}
	}


	/**
	 * Sets up logging and the look and feel, then shows a wizard with no pages in a frame titled
	 * "Test".
	 */
	public static void main( String[] args ) {
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		TFCWizard wizard = new TFCWizard();
		wizard.showFrame( "Test" );

	}
}
