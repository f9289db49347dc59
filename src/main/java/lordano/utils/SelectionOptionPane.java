/*
 * Shows modal list-selection dialogs and reports what the user picked, as a value array, index
 * array, single value or index. Each static helper builds a pane whose constructor installs
 * WindowsPaneUI and keeps a reference to that UI's JList. Setting selection values makes the pane
 * want input, so the UI's getMessage puts the list in a scroll pane under the message text. After
 * the blocking dialog closes, the helper reads the pane's value to tell OK from cancel or close.
 * It then reads the choice from the same JList through the accessors, so the list must outlive the
 * dialog.
 */
package lordano.utils;

import javax.swing.plaf.basic.BasicOptionPaneUI;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SelectionOptionPane extends JOptionPane{
	
	/**
	 * The UI's list, fetched once in the constructor; every selection accessor reads it after the
	 * dialog has closed.
	 */
	private JList m_comp = null;
	private static String iconDirectory = Constants.icons_directory;
	private Vector m_inputValues = null;
	private boolean m_single = false;
	
	public SelectionOptionPane(){
		super();
		// setUI must run before getInputComponent so that m_comp is the list this UI will actually
		// display.
		WindowsPaneUI ui = new WindowsPaneUI();
		setUI(ui);
		m_comp = ui.getInputComponent();
		setMessage("Message");
		setMessageType(JOptionPane.INFORMATION_MESSAGE);
		setOptionType(JOptionPane.OK_CANCEL_OPTION);
		return;
	}
	
	public SelectionOptionPane(boolean single){		
		super();
		m_single = single;
		// Passing the flag to the UI restricts the list to one selected row.
		WindowsPaneUI ui = new WindowsPaneUI(single);
		setUI(ui);
		m_comp = ui.getInputComponent();
		setMessage("Message");
		setMessageType(JOptionPane.INFORMATION_MESSAGE);
		setOptionType(JOptionPane.OK_CANCEL_OPTION);		
		return;
	}
	
	/**
	 * Returns a fresh Vector of the selected rows in list order, or an empty Vector when nothing
	 * is selected. It never returns JOptionPane's uninitialized marker, unlike the base method.
	 */
	public Object getInputValue(){
		Object[] values = m_comp.getSelectedValues();
		m_inputValues = new Vector();
		for (int i=0; i<values.length; i++){
			m_inputValues.addElement(values[i]);
		}
		return m_inputValues;
	}
	
	public Object getSingleValue(){
		Object value = m_comp.getSelectedValue();
		return value;
	}
	
	public int getSelectedIndex(){
		return m_comp.getSelectedIndex();
	}
	
	public void setSelectedIndex(int selectedIndex){
		m_comp.setSelectedIndex(selectedIndex);
	}
	
	public int[] getSelectedIndices(){
		return m_comp.getSelectedIndices();
	}

	/**
	 * Returns the chosen button as an int: 0 for OK, 2 for Cancel, or -1 when the window is closed
	 * and the value is null.
	 */
	public static int showResultsDialog(String title, String[] message, Object[] selections){
			
		SelectionOptionPane pane = new SelectionOptionPane();
		pane.setMessage(message);
		pane.setSelectionValues(selections);
		pane.setIcon(new ImageIcon(iconDirectory+"check_list32.gif"));
		pane.setOptionType(OK_CANCEL_OPTION);
		// The Frame is never shown; it only owns the dialog so that the dialog takes on the
		// application's frame icon.
		Frame defaultFrame = new Frame();
		defaultFrame.setIconImage(Handler.instance().getFrameIcon());
		JDialog dialog = pane.createDialog(defaultFrame, title);
		// The dialog from createDialog is modal, so the code below runs only after the user
		// dismisses it.
		dialog.show();
		Object selectedValue = pane.getValue();	
		if (selectedValue == null){
			return -1;
		}
		// No custom options are ever set here, so this branch is the one taken and the button's
		// Integer is returned.
		if (pane.options == null) {
	
			if (selectedValue instanceof Integer) {
				return ((Integer)selectedValue).intValue();
			} else
				return JOptionPane.CLOSED_OPTION;
			}
			int counter = pane.options.length;
			for (int i=0; i<counter; i++){
				if (pane.options[i].equals(selectedValue))
					return i;
			}
		return -1;	
		}

	// for MultipleSelections
	public static Object[] showDialog(String title, String[] message, Object[] selections){
	
	
		SelectionOptionPane pane = new SelectionOptionPane();
		pane.setMessage(message);
		pane.setSelectionValues(selections);
		pane.setIcon(new ImageIcon(iconDirectory+"check_list32.gif"));
		Frame defaultFrame = new Frame();
		defaultFrame.setIconImage(Handler.instance().getFrameIcon());
		JDialog dialog = pane.createDialog(defaultFrame, title);
		dialog.show();
		Object selectedValue = pane.getInputValue();	
		if (selectedValue == JOptionPane.UNINITIALIZED_VALUE ) {
			return null;
		}
		// Closing the window leaves the value null; Cancel leaves the Integer CANCEL_OPTION. Both
		// give null, and OK falls through to read the selection.
		selectedValue = pane.getValue();
		if (selectedValue == null){
			return null;
		}

		if (selectedValue instanceof Integer){		
			if (((Integer)selectedValue).intValue() == JOptionPane.CANCEL_OPTION){
				return null;
			}
		}		
		// Reads the list again rather than reusing selectedValue, because selectedValue now holds
		// the button result.
		return ((Vector)pane.getInputValue()).toArray();
	}
	
	public static int[] showMultipleDialog(String title, String[] message, Object[] selections){
		SelectionOptionPane pane = new SelectionOptionPane();
		pane.setMessage(message);
		pane.setSelectionValues(selections);
		pane.setIcon(new ImageIcon(iconDirectory+"check_list32.gif"));
		Frame defaultFrame = new Frame();
		defaultFrame.setIconImage(Handler.instance().getFrameIcon());
		JDialog dialog = pane.createDialog(defaultFrame, title);
		dialog.show();
		Object selectedValue = pane.getInputValue();
		if (selectedValue == JOptionPane.UNINITIALIZED_VALUE ){
			return null;
		}
		selectedValue = pane.getValue();
		if (selectedValue == null){
			return null;
		}

		if (selectedValue instanceof Integer){
			if (((Integer)selectedValue).intValue() == JOptionPane.CANCEL_OPTION){
				return null;
			}
		}
		// Indices refer to positions in the selections array, for example {0, 2} when the first
		// and third rows are picked.
		return pane.getSelectedIndices();
	}
	
	// for SingleSelection
	public static Object showSingleDialog(String title, String[] message, Object[] selections){
		
		SelectionOptionPane pane = new SelectionOptionPane(true);
		pane.setMessage(message);
		pane.setSelectionValues(selections);
		pane.setIcon(new ImageIcon(iconDirectory+"check_list32.gif"));
		Frame defaultFrame = new Frame();
		defaultFrame.setIconImage(Handler.instance().getFrameIcon());
		JDialog dialog = pane.createDialog(defaultFrame, title);
		dialog.show();
		Object selectedValue = pane.getInputValue();
		if (selectedValue == JOptionPane.UNINITIALIZED_VALUE ) {
			return null;
		}
		selectedValue = pane.getValue();
		if (selectedValue == null){
			return null;
		}
		if (selectedValue instanceof Integer){		
			if (((Integer)selectedValue).intValue() == JOptionPane.CANCEL_OPTION){
				return null;
			}
		}		
		// Can still be null when OK is pressed with no row selected.
		return pane.getSingleValue();
	}
	
	public static Object showSingleIndexSelectionDialog(String title, String[] message, Object[] selections, int selectedIndex){
		SelectionOptionPane pane = new SelectionOptionPane(true);
		pane.setMessage(message);
		pane.setSelectionValues(selections);
		pane.setIcon(new ImageIcon(iconDirectory+"check_list32.gif"));
		Frame defaultFrame = new Frame();
		defaultFrame.setIconImage(Handler.instance().getFrameIcon());
		JDialog dialog = pane.createDialog(defaultFrame, title);
		// Setting this after createDialog makes the UI rebuild the list with that row preselected
		// and scrolled into view.
		if (selectedIndex < selections.length){
			pane.setInitialSelectionValue(selections[selectedIndex]);
		}
		dialog.show();
		Object selectedValue = pane.getInputValue();
		if (selectedValue == JOptionPane.UNINITIALIZED_VALUE ) {
			return null;
		}
		selectedValue = pane.getValue();
		if (selectedValue == null){
			return null;
		}
		if (selectedValue instanceof Integer){		
			if (((Integer)selectedValue).intValue() == JOptionPane.CANCEL_OPTION){
				return null;
			}
		}		
		// Boxes the list index; -1 means OK was pressed with no row selected.
		return new Integer(pane.getSelectedIndex());
	}
		
	/**
	 * Swaps the plain input field of the base option-pane UI for a list that the enclosing pane
	 * can query.
	 */
	public class WindowsPaneUI extends BasicOptionPaneUI{
		protected JList list;
		protected boolean m_single = false;
		
		public WindowsPaneUI(){
			list = new JList();
		}

		public WindowsPaneUI(boolean single){
			this();
			m_single = single;
		}
		
		public JList getInputComponent(){
			return list;
		}
			
		// Must override - to draw an input component
		protected Object getMessage(){
			JScrollPane scrollPane = null;			
			// Cleared first so a pane without input, or with null selection values, reports no
			// input component to the base UI.
			inputComponent = null;
			if (optionPane != null){
				if (optionPane.getWantsInput()){
					Object message = optionPane.getMessage();

					Object[] selectionValues = optionPane.getSelectionValues();
					Object inputValue = optionPane.getInitialSelectionValue();
          
        			if (selectionValues != null){
						list.setListData(selectionValues);
						// A new selection model on each rebuild drops any earlier selection before
						// the initial value is applied.
						DefaultListSelectionModel model = new DefaultListSelectionModel();
						list.setSelectionModel(model);
						if (m_single){
							list.setToolTipText("Click mouse to select");
							list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);							
						} else {
							list.setToolTipText("For Multiple Selection--Hold SHIFT_KEY Down");							
							list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
						}
               
               			list.setFont(Constants.list_font);
						JScrollPane listScroll = new JScrollPane(list);
						// Caps the visible height at ten rows: 25 entries show 10 rows with a
						// scrollbar, while 4 entries show exactly 4.
						if (selectionValues.length >= 10){
							list.setVisibleRowCount(10);
						} else {
							list.setVisibleRowCount(selectionValues.length);
						}
						if (inputValue != null){
							list.setSelectedValue(inputValue, true);
						}
						scrollPane =listScroll;
						inputComponent = list;
					}
					Object[] messageList;
          
					// With a null message the array holds only the scroll pane. If the selection
					// values were null, that slot is null as well.
					if (message == null){
						messageList = new Object[1];
						messageList[0] = scrollPane;
					} else {
						messageList = new Object[2];
						messageList[0] = message;
						messageList[1] = scrollPane;
					}

					return messageList;
				} else {
					return optionPane.getMessage();
				}
				
        	}
			return null;
     	}
		
	}

}
