package lordano.utils;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Thickness;

/**
 * The purpose of this class is to create a list model and have some more 
 * functions not provided by <code>DefaultListModel</code>.
 */
public class LordanoListModel extends DefaultListModel {

	
		
	/**
	 * The main purpose of this method is to insert any string array
	 * to the list model. If the string array is null the method simply returns.
	 * If the string array is empty, nothing else is returned.
	 * @param elements -- string to be inserted into the model
	 */
	public void addArray(String[] elements) {
		if(elements == null) { return; }
		final int length = elements.length;
		for (int i = 0; i < length; i++) {
			super.addElement(elements[i]);
		}
	}
	

	/**
	 * The main purpose of this method is to clear the list model
	 * first and then insert any string array. If the string array
	 * is null or empty, the list model will be cleaned and nothing else
	 * is returned.
	 * @param elements -- elements to be copied from 
	 */
	public void addFreshArray(String[] elements) {
		super.clear();
		if(elements == null || elements.length < 1) { return; }
		this.addArray(elements);		
	}
	
	
	/**
	 * This method should add any list of elements to the existing model.
	 * if the list is null or not defined, the method will simply return.
	 * @param elements -- any <code>Collection</code>, <code>List</code> that inherete from
	 * <code>Collection</code> -- elements to be copied from
	 */
	public void addList(Collection elements) {
		if(elements == null || elements.isEmpty()) { return; }
		Iterator i = elements.iterator();
		while(i.hasNext()) {
			super.addElement(i.next());
		}
	}
		
	
	/**
	 * This method will fill the list model with some in specified list.
	 * Before insertion method clears completely the list model first.
	 * If the list is null or empty than the method simply clears the list model
	 * and returns.
	 * @param list -- any collection to be copied from
	 */
	public void addFreshList(Collection list) {
		if(list == null || list.isEmpty()) {
			super.clear();
			return;
		}
		super.clear();
		this.addList(list);		
	}


	/**
	 * This method should make a proper conversion of the list model elements
	 * into the String elements.
	 * @param elements -- array to be filled with the texts of the model labels
	 * @return -- String representation of elements
	 */
	public String[] copyLabelsIntoString(String[] elements) {
		final int length = elements.length;
		// we're sure the list it is correctly defined containing JLabel elts
		for (int i = 0; i < length; i++) {
			// Assumes every element is a JLabel and that the model holds at least elements.length
			// items.
			elements[i] = ((JLabel) super.get(i)).getText();
		}
		return elements;
	}


	/**
	 * This method enables to add JLabels instead of String objects directly to JList
	 * model. In this case the selection panel lookAndFeel can be easily changed.
	 * elements -- array of labels names to be inserted
	 */
	public void addLabelArray(String[] elements) {
		if(elements == null) { return; }
		// Clears only when elements is not null; a null array leaves the model as it was.
		super.clear();
		final int length = elements.length;
		//use default images
		for (int i = 0; i < length; i++) {							
			super.addElement(new JLabel(elements[i]));
		}
	}


	/**
	 * This method enables to add constant JLabels instead of String objects 
	 * directly to the JList model. 
	 * elements -- collection of labels names to be inserted
	 */
	public void addLabelList(Collection elements) {
		if(elements == null || elements.isEmpty()) { return; }
		// A null or empty collection leaves the model unchanged rather than clearing it, and every
		// element has to be a String.
		super.clear();
		Iterator i = elements.iterator();
		//use default images
		while(i.hasNext()) {						
			super.addElement(new JLabel((String)i.next()));
		}
	}

	
	/**
	 * This method enables to add JLabels instead of String objects directly to JList
	 * model. In this case the selection panel lookAndFeel can be easily changed.
	 * elements -- array of labels names to be inserted
	 * selection -- array indicating which labels should be selected
	 */
	public void addLabelArray(String[] elements, boolean[] selection) {
		if(elements == null) { return; }
		super.clear();
		final int length = elements.length;			
		for (int i = 0; i < length; i++) {							
			//if selection is different than it's default for modelMap
			JLabel label = new JLabel(elements[i]);
			// selection must be at least as long as elements.
			if(selection[i]) {
				label.setIcon(Handler.instance().getImage("check.gif")); //$NON-NLS-1$
			}
			super.addElement(label);
		}
	}
	
	
	/**
	 * This method runs through all labels inside the list and changes
	 * their selection state to those indicated by <code>selection</code>
	 * array. The method would work properly only when the underlying model
	 * is filled with JLabel's. Length of the selection array should be smaller or
	 * equal to the list model size.
	 * @param selection -- boolean array with true values on the position where
	 * label should be selected
	 */
	public void updateLabels(boolean[] selection) {
		if(selection == null) { return; }
		final int size = super.getSize();
		// Checking only index 0 treats the whole model as labels or not labels.
		if(size == 0 || !(super.get(0) instanceof JLabel)) { return; }
		// Extra selection entries or extra labels are ignored.
		for (int i = 0; i < selection.length && i < size; i++) {
			if(selection[i]) {
				((JLabel)super.get(i)).setIcon(
					Handler.instance().getImage("check.gif")); //$NON-NLS-1$
			} else {
				((JLabel)super.get(i)).setIcon(null);				
			}
		}
		super.fireContentsChanged(this, 0, size-1);
	}
	

	/**
	 * This method sets the selection state of a single label.
	 * @param index -- index indicating which record we are talking about
	 * @param selected -- boolean value meaning if the record should be selected
	 */
	public void updateLabelState(int index, boolean selected) {		
		// Negative indices are not checked and make get throw.
		if(index >= super.getSize()) { return; }
		if(selected) {
			((JLabel)super.get(index)).setIcon(
				Handler.instance().getImage("check.gif")); //$NON-NLS-1$
		} else {
			((JLabel)super.get(index)).setIcon(null);
		}
		// Fires a change for everything from index to the end, not only the one changed row.
		super.fireContentsChanged(this, index, super.getSize()-1);
	}

	
	/**
	 * This method simply change the selection state of distinct list
	 * model item. The method is an extension of
	 * {@link #updateLabelState(int, boolean)}, but the boolean indicator
	 * is taken directly from the record itself. Especially the toggle
	 * state sets opposite the previous. If something is not checked, label
	 * will be checked and otherwise. 
	 * @param index -- index indicating which record we are talking about
	 */
	public void toggleLabelState(int index) {		
		if(index >= super.getSize()) { return; }
		if(!(super.get(index) instanceof JLabel)){return;}
		// The check icon marks selection: a non-null icon means selected.
		if(this.isRecordSelected(index)) {
			((JLabel)super.get(index)).setIcon(null);
		} else {
			((JLabel)super.get(index)).setIcon(
					Handler.instance().getImage("check.gif")); //$NON-NLS-1$
		}
		super.fireContentsChanged(this, index, index);
	}

	
	/**
	 * The objective of this method is to return the boolean array of 
	 * selected items. The length of the array is always equal to the model
	 * size. Returned null on error.
	 * @return boolean array specifying values to be selected
	 */
	public boolean[] getSelection(){
		boolean[] selection = null;
		final int size = super.getSize();
		if(size == 0 || !(super.get(0) instanceof JLabel)){return null;}
		selection = new boolean[size];
		JLabel label;
		for (int i=0; i < size; i++) {
			label = (JLabel)super.get(i); 
			if(label.getIcon() == null){
				selection[i] = false;
			}else{
				selection[i] = true;
			}
		}
		return selection;
	}


	/**
	 * This method should test whether the particular list model record is
	 * selected or not.
	 * @param index -- index indicating which record we are talking about
	 */
	public boolean isRecordSelected(int index) {
		boolean labelSelected = false;
		final int size = super.getSize();
		if(size == 0 || !(super.get(0) instanceof JLabel)){return false;}
		// Casts without checking; a model that mixes labels and non-labels at index throws here.
		if(((JLabel)super.get(index)).getIcon() != null) {
			labelSelected = true;
		} 							
		return labelSelected;		
	}

		
	/**
	 * This method should return the text of the record performing
	 * all the object casting and so on... If the record in the list model is not
	 * valid string than <code>toString()</code> function will be used.
	 * @param index -- index indicating which record we are talking about
	 * @return -- string representation of the object
	 */
	public String getRecord(int index) {
		Object elem = super.get(index);
		if (elem instanceof String) {
			return (String)elem;
		} else if (elem instanceof JLabel) {
			return ((JLabel)elem).getText();
		} 
		// Throws NullPointerException when the element is null.
		return elem.toString();
	}
	
	
	/**
	 * This method should return the records specified by indices from the
	 * model. If the null or empty indices array is provided, method returns null.
	 * @param indices -- array of integers indicating what items from model to take
	 * @return -- array of labels' names taken from the model
	 */
	public String[] getSpecifiedRecords(int[] indices) {
		String[] choice = null;
		if(indices == null || indices.length < 1) {
			return choice;
		}
		final int length = indices.length;
		for (int i = 0; i < length; i++) {
			// The array grows by one each time through ArrayUtils.add.
			choice = (String[]) ArrayUtils.add(choice, 
					getRecord(indices[i]));
		}
		return choice;
	}
	

	/**
	 * This method returns the indices of all selected records of the model.
	 * Returns null if nothing is selected or the model holds no labels.
	 * @return -- indices from the model that represents selected items
	 */
	public int[] getSelectedIndices() {
		boolean[] selection = getSelection();
		if(selection == null) { return null; }
		int[] selectedItems = new int[selection.length];
		int count = 0;
		for (int i=0; i < selection.length; i++) {
			if(selection[i]) {
				selectedItems[count] = i;
				count++;
			}
		}
		if(count == 0) { return null; }
		int[] trimmedItems = new int[count]; 
		System.arraycopy(selectedItems, 0, trimmedItems, 0, count);					
		return trimmedItems;
	}


	/**
	 * This method is an extension of {@link #getSelectedIndices()}. It simply
	 * takes all selected records from the model and
	 * copies their texts to a new array.
	 * If nothing is selected or the underlying model does not contain
	 * <code>JLabel</code> elements, it returns null.
	 * @return list of labels to work with, if not selection value, null
	 */
	public String[] getSelectedRecords() {
		int []selectedIndices = getSelectedIndices();
		if(selectedIndices == null) { return null; }
		String[] selectedItems = new String[selectedIndices.length]; 
		for (int i=0; i < selectedIndices.length; i++) {
			Object data = super.get(selectedIndices[i]);
			if(data instanceof JLabel) {
				// Elements that are neither JLabel nor String leave a null at that position.
				selectedItems[i] = ((JLabel)data).getText();
			} else if(data instanceof String) {
				selectedItems[i] = (String)data;
			}
		}									
		return selectedItems;
	}
	
	
	/**
	 * This method should return true if the model contains the specified record,
	 * else otherwise.
	 * @param record -- string object to be compared
	 * @return -- true if object exists in model, false otherwise
	 */
	public boolean containsRecord(String record) {
		final int size = super.getSize();
		if(size == 0){ return false; }
		for (int i=0; i < size; i++) {
			Object data = super.get(i);
			if(data instanceof JLabel) {
				// A label whose text is null throws here.
				if(((JLabel)data).getText().equals(record)) {
					return true;
				}
			} else if(data instanceof String) {
				if(((String)data).equals(record)) { 
					return true;
				}
			}
		}
		return false;
	}

		
	/**
	 * This method should return index of the record with the given text or
	 * -1 if it is not present in the list model.
	 * @param record -- text of the record to be searched for
	 * @return -- model index of the record
	 */
	public int getRecordIndex(String record) {
		final int size = super.getSize();
		if(size == 0){ return -1; }
		for (int i=0; i < size; i++) {
			Object data = super.get(i);
			if(data instanceof JLabel) {
				if(((JLabel)data).getText().equals(record)) {
					return i;
				}
			} else if(data instanceof String) {
				if(((String)data).equals(record)) { 
					return i;
				}
			}
		}
		return -1;
	}


	public void initFilmstackSettings(FilmStack f) {
		super.clear();
		// Layers are listed from the top one down, followed by the substrate, with thickness
		// rounded to 0 decimals, e.g. "SiO2(100nm)" when Label[0] is "nm".
		for (int i=f.getNumLayers()-1; i >= 0; i--) {
			Layer l = f.getLayer(i);
			super.addElement(l.getMaterial().getName() + "(" + 
					UtilsLeo.trimDoubleToString(l.getThickness(), 0) + Thickness.Label[0] + ")");
		}
		super.addElement(f.getSubstrate().getName() + ": Substrate");
	}
}
