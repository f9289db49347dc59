package lordano.utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Custom ArrayList that makes the protected removeRange() method
 * of ArrayList publicly available as deleteRange().
 *
 *
 */
public class TFArrayList extends ArrayList implements Serializable, Cloneable {
    /**
     * Fixed serial version keeps serialized lists compatible across builds.
     */
    private static final long serialVersionUID = 4789727205187154299L;

    /**
     * Constructs an empty list with an initial capacity of ten.
     */
    public TFArrayList() {
        super();
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of the list
     * @throws IllegalArgumentException if the specified initial capacity
     *                                  is negative
     */
    public TFArrayList(int initialCapacity) {
        super(initialCapacity);
    }


    /**
     * Removes from this list all of the elements whose index is between
     * <tt>fromIndex</tt>, inclusive, and <tt>toIndex</tt>, exclusive. Shifts any succeeding elements to the left (reduces their index).
     * This call shortens the list by <tt>(toIndex - fromIndex)</tt> elements.
     * (If <tt>toIndex==fromIndex</tt>, this operation has no effect.)
     *
     * @param fromIndex index of first element to be removed
     * @param toIndex   index after last element to be removed
     * @throws IndexOutOfBoundsException if <tt>fromIndex</tt> or
     *                                   <tt>toIndex</tt> is out of range
     *                                   (<tt>fromIndex &lt; 0 || fromIndex &gt;= size() || toIndex &gt; size() ||
     *                                   toIndex &lt; fromIndex</tt>).
     */
    public void deleteRange(int fromIndex, int toIndex) {
        // ArrayList.removeRange is protected; this public method is the only way to reach it from
        // outside the class.
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public Object clone() {
        // This is the shallow copy made by ArrayList.clone, so the elements themselves are shared.
        return super.clone();
    }

}
