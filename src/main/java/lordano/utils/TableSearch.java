package lordano.utils;

import java.util.List;

/**
 * The list must be sorted ascending and hold Comparable items.
 */
public class TableSearch {
	private List items;
	private int cursor = 0;

	public TableSearch(List items) {
		this.items = items;
	}

	/**
	 * Searches outward from the cursor position with growing steps and
	 * then performs a binary search.
	 * 
	 *  Returns the index of the last element which is <=key or -1 if this 
	 *  point is out of the interval of points.
	 * @param   key    the element to search for.
	 */
	public int search(Comparable key) {
		// The cursor always stays at 0, so every search starts from the first element.
		int lo = cursor;
		int inc = 1;
		// Throws on an empty list, because the index becomes -1.
		if(cursor >= items.size()) {
			cursor = items.size() -1;
			lo = cursor;
		}

		int hi;

		// Searches upward by gallop with steps 1, 2, 4…, giving bounds where items[lo] <= key <
		// items[hi], and hi may equal size.
		if (key.compareTo((Comparable) items.get(lo)) >= 0) {
			hi = lo + 1;
			if(hi >= items.size()) {
				return lo;
			}
			// step upwards with doubling increments until an element above the key is found
			while(key.compareTo((Comparable) items.get(hi)) >= 0) {
				lo = hi;
				inc = inc << 1;
				hi = lo + inc;
				if(hi >= items.size()) {
					hi = items.size();
					break;
				}
			}
		} else { //key < value at cursor
			// The key lies below the first element.
			if(lo == 0) {
				return -1;
			}
			hi = lo;
			lo--;
			// step downwards with doubling increments until an element <= key is found
			while(key.compareTo((Comparable) items.get(lo)) < 0) {
				hi = lo;
				inc = inc << 1;
				lo = hi - inc;
				if(lo < 0) {
					lo = -1;
					break;
				}
			}
		}

		// Binary search that keeps the invariant items[lo] <= key < items[hi]. For example
		// [1,3,5,7] with key 6 returns 2.
		while (hi - lo != 1) {
			 int n = (hi + lo) >> 1;
			 if (key.compareTo((Comparable) items.get(n)) >= 0)
				 lo = n;
			 else
				 hi = n;
		}
		return lo;
	}

}
