/*
 * Stores objects in an array that doubles when full, with add, insert and remove by index or by
 * identity, plus conversion to arrays, strings and java.util.Vector. Slots 0 to elementCount-1
 * hold the elements; removals shift later items down and null the vacated slot. Every search
 * compares with == rather than equals. The numeric and parameter min/max helpers use the first
 * slot to pick one type and cast every element to it, so for them the vector must hold a single
 * kind of object.
 */
package lordano.utils;

import java.io.Serializable;
import java.util.Vector;

import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ParameterInter;

//------------------------------------------------------------------------------
// This class is used for storing elements encapsulated
// as a vector
//
//------------------------------------------------------------------------------
public class myVector implements Serializable, Cloneable {
    
    static final long serialVersionUID = -8598968841767632007L;
    
    /**
     * Its length is the capacity, which may exceed elementCount.
     */
    protected Object[] elementData; // array of data
    /**
     * Elements occupy indices 0 to elementCount-1.
     */
    protected int elementCount; // keeps count of data elements
    
    //--------------------------------------------------------------------------
    public myVector(int InitialCapacity) {
        super();
        // A capacity of 0 is allowed because ensureCapacity grows to at least the requested size;
        // a negative value throws NegativeArraySizeException.
        elementData = new Object[InitialCapacity];
    }
    
    //--------------------------------------------------------------------------
    // This method is to check of the vector is extended
    //--------------------------------------------------------------------------
    private final void ensureCapacity(int minCapacity) {
        
        Object[] olddata;
        int oldcapacity;
        
        // Grows only when needed, to double the old capacity or to minCapacity if that is larger:
        // capacity 4 needing 5 becomes 8, while capacity 0 needing 1 becomes 1 because doubling 0
        // still gives 0.
        if (minCapacity > (oldcapacity = elementData.length)) {
            olddata = elementData;
            int newcapacity = (oldcapacity << 1); // * 2
            if (newcapacity < minCapacity) {
                newcapacity = minCapacity;
            }
            elementData = new Object[newcapacity];
            // Only the elements in use are copied; the rest of the new array stays null.
            System.arraycopy(olddata, 0, elementData, 0, elementCount);
        }
    }
    
    //--------------------------------------------------------------------------
    // Is vector array empty
    //--------------------------------------------------------------------------
    public boolean isEmpty() {
        boolean out = true;
        if (elementCount != 0) {
            out = false;
        }
        return out;
    }
    
    //--------------------------------------------------------------------------
    // the current number of elements stored in the vector
    //--------------------------------------------------------------------------
    public int size() {
        return elementCount;
    }
    
    //--------------------------------------------------------------------------
    // Trancate the vector to fit its exact size
    //--------------------------------------------------------------------------
    public void trimToSize() {
        
        Object[] olddata;
        int oldcapacity;
        
        // Reallocates to exactly elementCount slots when there is spare room, so an empty vector
        // ends with capacity 0 and the next add grows it to 1.
        if (elementCount < (oldcapacity = elementData.length)) {
            olddata = elementData;
            elementData = new Object[elementCount];
            System.arraycopy(olddata, 0, elementData, 0, elementCount);
        }
    }
    
    //--------------------------------------------------------------------------
    // Get the element at index position
    //--------------------------------------------------------------------------
    public final Object elementAt(int index) {
        // Bounds are checked only against the array length, so an index between elementCount and
        // the capacity returns null instead of throwing.
        return elementData[index];
    }
    
    //--------------------------------------------------------------------------
    // Set an element at the index position
    //--------------------------------------------------------------------------
    public final void setElementAt(Object obj, int index) {
        // Writes any slot within capacity, null included, without changing elementCount.
        elementData[index] = obj;
    }
    
    //--------------------------------------------------------------------------
    // Add an object to the vector
    //--------------------------------------------------------------------------
    public final void addElement(Object newobj) {
        // Null is ignored, so addElement never stores null and leaves the count unchanged for it.
        if (newobj != null) {
            ensureCapacity(elementCount + 1);
            elementData[elementCount++] = newobj;
        }
    }
    
    //--------------------------------------------------------------------------
    // remove the last element from the vector
    //--------------------------------------------------------------------------
    public final Object remove() {
        // The count is decremented first, and the vacated slot is then nulled so the array keeps
        // no reference to the removed object.
        Object deletedobj = elementData[--elementCount];
        elementData[elementCount] = null;
        return deletedobj;
    }
    
    //--------------------------------------------------------------------------
    // is an object part of the vector
    //--------------------------------------------------------------------------
    public final boolean contains(Object checkobj) {
        boolean found = false;
        for (int i = 0; i < elementCount; i++) {
            // Identity test: an equal but distinct object, such as another String with the same
            // text, is not found.
            if (elementData[i] == checkobj) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    //--------------------------------------------------------------------------
    // attempt to remove a certain object from the vector
    //--------------------------------------------------------------------------
    public final int removeObject(Object rmobj) {
        int i;
        // Returns the index the object had before removal, or -1 when it is absent and nothing
        // changes.
        if ((i = indexOf(rmobj)) >= 0) {
            removeElementAt(i);
        }
        return i;
    }
    
    //--------------------------------------------------------------------------
    // remove an element from the vector
    //--------------------------------------------------------------------------
    public final int removeElementAt(int i) {
        
        int j;
        // j is the number of elements after position i. With 5 elements and i = 1, j = 3 and those
        // three shift left one slot; with i = 4, j = 0 and only the last slot is cleared; an i at
        // or beyond elementCount makes j negative and throws.
        if ((j = elementCount - i - 1) > 0) {
            System.arraycopy(elementData, i + 1, elementData, i, j);
            elementCount--;
            elementData[elementCount] = null;
        } else {
            if (j == 0) {
                elementCount--;
                elementData[elementCount] = null;
            } else {
                throw new ArrayIndexOutOfBoundsException(i);
            }
        }
        return i;
    }
    
    //--------------------------------------------------------------------------
    // Inster an element at a certain index of the vector
    //--------------------------------------------------------------------------
    public final void insertElementAt(Object obj, int index) {
        
        // The index may equal elementCount, which appends: with 3 elements index 3 is accepted and
        // index 4 throws. Unlike addElement, a null obj is stored.
        int j = elementCount + 1;
        
        if (index >= j) {
            
            throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
        }
        
        if (j > elementData.length) {
            // Capacity is raised before shifting so the slot at index elementCount exists.
            ensureCapacity(j);
        }
        
        // System.arraycopy handles the overlapping ranges as if through a temporary copy, moving
        // indices index to elementCount-1 up by one to open the slot.
        System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
        elementData[index] = obj;
        elementCount++;
    }
    
    //--------------------------------------------------------------------------
    // remove al objects specified from the vector
    //--------------------------------------------------------------------------
    public void removeAllObjects(Object rmobj) {
        
        // j follows the shrinking count so the loop never reads past the elements in use after a
        // removal.
        int j = elementCount;
        for (int i = 0; i < j; i++) {
            if (elementData[i] == rmobj) {
                removeElementAt(i);
                j--;
                // the next element has shifted into position i
                i--;
            }
        }
    }
    
    //--------------------------------------------------------------------------
    // clear all elements of the vector
    //--------------------------------------------------------------------------
    public void removeAllElements() {
        // Slots are nulled so the removed objects are no longer referenced; the capacity is kept.
        for (int i = 0; i < elementCount; i++) {
            elementData[i] = null;
        }
        elementCount = 0;
    }
    
    //--------------------------------------------------------------------------
    // get the index of a certain object from the vector
    //--------------------------------------------------------------------------
    public int indexOf(Object obj) {
        int i = -1;
        // Returns the first position holding the very same object, or -1; equals is not used.
        for (int j = 0; j < elementCount; j++) {
            if (elementData[j] == obj) {
                i = j;
                break;
            }
        }
        return i;
    }
    
    //--------------------------------------------------------------------------
    // concatinate two vectors together
    //--------------------------------------------------------------------------
    public void concatVector(myVector v) {
        
        // The size is read once before the loop, so concatenating a vector with itself appends
        // each original element exactly once; nulls in v are skipped by addElement.
        int j = v.size();
        for (int i = 0; i < j; i++) {
            addElement(v.elementAt(i));
        }
    }
    
    //--------------------------------------------------------------------------
    // import an array of items to the vector
    //--------------------------------------------------------------------------
    public void importArray(Object[] array) {
        
        if (array != null) {
            int j = array.length;
            for (int i = 0; i < j; i++) {
                // Null entries are skipped and the rest keep their order.
                if (array[i] != null) {
                    addElement(array[i]);
                }
            }
        }
    }
    
    //--------------------------------------------------------------------------
    // copy contents of the vector into a certain array
    //--------------------------------------------------------------------------
    public final void copyInto(Object anArray[]) {
        
        // Copies from the last element down. anArray needs at least elementCount slots, or the
        // first write, at index elementCount-1, throws ArrayIndexOutOfBoundsException; slots of
        // anArray beyond that are untouched.
        int i = elementCount;
        while (i-- > 0) {
            anArray[i] = elementData[i];
        }
    }
    
    //--------------------------------------------------------------------------
    // get all the elements of the vector as an array
    //--------------------------------------------------------------------------
    public final Object[] getArray() {
        
        // Trims first so the array length equals the element count, then returns the internal
        // array itself: writes to it change this vector, and the trim stays in effect.
        trimToSize();
        return elementData;
    }
    
    //--------------------------------------------------------------------------
    // get a string listing all the elements of the vector
    //--------------------------------------------------------------------------
    @Override
    public String toString() {
        
        // j is the last index, which gets no trailing comma: elements "a" and "b" give "myVector
        // [a,b]", and an empty vector gives "myVector []".
        int j = elementCount - 1;
        
        StringBuffer tempStr = new StringBuffer();
        tempStr.append("myVector" + " [");
        
        for (int i = 0; i < elementCount; i++) {
            
            tempStr.append(elementData[i].toString());
            
            if (i < j) {
                tempStr.append(",");
            }
        }
        
        tempStr.append("]");
        
        return tempStr.toString();
    }
    
    //--------------------------------------------------------------------------
    // Clones a myVector object to another
    //--------------------------------------------------------------------------
    @Override
    public Object clone() throws CloneNotSupportedException {
        
        // super.clone copies the fields, then the clone gets its own copy of the array. Adding to
        // or removing from one vector therefore leaves the other unchanged, while both still refer
        // to the same element objects.
        Object outcome = super.clone();
        
        ((myVector) outcome).elementData = new Object[elementCount];
        ((myVector) outcome).elementData = elementData.clone();
        
        return outcome;
    }
    
    //--------------------------------------------------------------------------
    // Sum of the hash codes of all elements
    //--------------------------------------------------------------------------
    @Override
    public int hashCode() {
        
        // The int sum wraps on overflow and ignores order, so [a, b] and [b, a] hash the same.
        int code = 0;
        
        if (elementCount != 0) {
            for (int i = 0; i < elementCount; i++) {
                code += elementData[i].hashCode();
            }
        }
        return code;
    }
    
    //--------------------------------------------------------------------------
    // convert myVector object into a java.util.Vector object
    //--------------------------------------------------------------------------
    public Vector convertToVector() {
        
        // Builds a new Vector sized to the count, holding the same element references in the same
        // order.
        Vector temp = new Vector(elementCount);
        
        for (int i = 0; i < elementCount; i++) {
            
            temp.addElement(elementData[i]);
        }
        
        return temp;
    }
    
    //--------------------------------------------------------------------------
    // get the minimum number from vector
    //--------------------------------------------------------------------------
    public Object getMinNumber() {
        
        // The first slot decides the type: a Double there means every element is read as Double,
        // and anything else means every element is cast to Integer. For an empty vector the first
        // slot is null and null is returned, unless the capacity is 0, where reading it throws
        // ArrayIndexOutOfBoundsException.
        Object out;
        Object test = elementData[0];
        
        boolean isInteger = true;
        
        // check if array is of type Double
        if (elementData[0] instanceof Double) {
            isInteger = false;
        }
        
        out = test;
        
        try {
            
            // Starting at 0 compares the first element with itself, which never replaces it.
            // Strict < keeps the earliest of equal minima: for Integers 3, 1, 1 the result is the
            // 1 at index 1.
            for (int i = 0; i < elementCount; i++) {
                
                // integer
                if (isInteger == true) {
                    if (((Integer) elementData[i]).intValue() < ((Integer) out).intValue()) {
                        out = elementData[i];
                    }
                } else { // double
                    if (((Double) elementData[i]).doubleValue() < ((Double) out).doubleValue()) {
                        out = elementData[i];
                    }
                }
                
            }// end of for loop
            
        } catch (Exception e) { // ClassCastException
            // Any failure in the loop, such as a mixed element type or a null slot, is rethrown as
            // a ClassCastException carrying only the method name.
            throw new ClassCastException("myVector::getMinNumber");
        }
        
        return out;
    }
    
    //--------------------------------------------------------------------------
    // get the maximum number from vector
    //--------------------------------------------------------------------------
    public Object getMaxNumber() {
        
        // Mirrors getMinNumber with > in place of <, so the earliest of equal maxima is kept and
        // the same type rules and empty-vector results apply.
        Object out;
        Object test = elementData[0];
        
        boolean isInteger = true;
        
        // check if array is of type Double
        if (elementData[0] instanceof Double) {
            isInteger = false;
        }
        
        out = test;
        
        try {
            
            for (int i = 0; i < elementCount; i++) {
                
                // integer
                if (isInteger == true) {
                    if (((Integer) elementData[i]).intValue() > ((Integer) out).intValue()) {
                        out = elementData[i];
                    }
                } else { // double
                    if (((Double) elementData[i]).doubleValue() > ((Double) out).doubleValue()) {
                        out = elementData[i];
                    }
                }
                
            }// end of for loop
            
        } catch (Exception e) { // ClassCastException
            throw new ClassCastException("myVector::getMaxNumber");
        }
        
        return out;
    }
    
    //--------------------------------------------------------------------------
    // get the minimum object of type ElliParameter or ParameterInter
    // from vector
    //--------------------------------------------------------------------------
    public Object getMinValue(String objName) {
        
        // Starts from the first element and scans the rest, so an empty vector returns the null
        // first slot. The exact string "ElliParameter" selects ElliParameter casts and any other
        // objName selects ParameterInter; a null objName throws NullPointerException.
        Object min = elementData[0];
        boolean isParam = true;
        
        if (objName.equals("ElliParameter") == true) {
            isParam = false;
        }
        
        for (int i = 1; i < elementCount; i++) {
            
            if (isParam == true) {
                // An element replaces the current minimum whenever its lessThanEqual call against
                // that minimum returns true.
                if (((ParameterInter) elementData[i]).lessThanEqual((ParameterInter) min)) {
                    min = elementData[i];
                }
            } else {
                if (((ElliParameter) elementData[i]).lessThanEqual((ElliParameter) min)) {
                    min = elementData[i];
                }
            }
        }
        return min;
    }
    
    //--------------------------------------------------------------------------
    // get the maximum object of type ElliParameter or ParameterInter
    // from vector
    //--------------------------------------------------------------------------
    public Object getMaxValue(String objName) {
        // Same scan as getMinValue, except that an element replaces the current maximum when its
        // lessThanEqual call against it returns false.
        Object max = elementData[0];
        boolean isParam = true;
        
        if (objName.equals("ElliParameter") == true) {
            isParam = false;
        }
        
        for (int i = 1; i < elementCount; i++) {
            
            if (isParam == true) {
                if (!((ParameterInter) elementData[i]).lessThanEqual((ParameterInter) max)) {
                    max = elementData[i];
                }
            } else {
                if (!((ElliParameter) elementData[i]).lessThanEqual((ElliParameter) max)) {
                    max = elementData[i];
                }
            }
            
        }
        return max;
    }
}
