/*
 * Hashtable whose contains(value) reports a match when any non-null stored value has the same
 * hashCode as the argument, so unequal values with equal hash codes also count.
 */
package lordano.utils;

import java.util.Enumeration;
import java.util.Hashtable;

public class myHashTable extends Hashtable {
    
    @Override
    public synchronized boolean contains(Object obj) {
        
        Object value = null;
        
        if (obj == null)
            throw new NullPointerException();
        
        Enumeration elems = super.elements();
        
        while (elems.hasMoreElements()) {
            
            value = elems.nextElement();
            
            if (value != null) {
                
                if (value.hashCode() == obj.hashCode()) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
}
