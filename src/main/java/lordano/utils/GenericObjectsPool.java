/*
 * Keyed pools of reusable solver objects. Each id constant maps to a stack seeded with one
 * instance. getObject pops from that stack and creates a fresh instance when it is empty, and
 * returnObject pushes an object back. returnObject pushes onto whichever stack the id names
 * without checking the type, so objects must be returned under the id they were taken with.
 */
package lordano.utils;

import java.util.HashMap;
import java.util.Stack;

import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.core.Math.Marquardt;
import lordano.pse.PointErrorEstimator;

/**
 * Manages a variety of Objects
 */
public class GenericObjectsPool {

    /**
     * These ids are HashMap keys matched with equals, so any equal string selects the same pool.
     */
    public final static String MARQUARDT = "0";
    public final static String ELLI_FIT = "1";
    public final static String POINT_ERROR_ESTIMATOR = "2";

    private static GenericObjectsPool sharedInstance;

    private HashMap pools = null;

    private GenericObjectsPool() {
        pools = new HashMap();
        populatePools();
    }

    public static GenericObjectsPool instance() {
        if (sharedInstance == null) {
            synchronized (GenericObjectsPool.class) {
                // The null test is repeated inside the lock, so two threads that both pass the
                // first test construct only one pool.
                if (sharedInstance == null) {
                    sharedInstance = new GenericObjectsPool();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * new pools for objects
     */
    private void populatePools() {
        Stack[] stack = new Stack[3];
        for (int i = 0; i < stack.length; i++) {
            stack[i] = new Stack();
        }

        stack[0].push(new Marquardt());
        pools.put(MARQUARDT, stack[0]);
        stack[1].push(new ElliFitFunc());
        pools.put(ELLI_FIT, stack[1]);
        stack[2].push(new PointErrorEstimator());
        pools.put(POINT_ERROR_ESTIMATOR, stack[2]);
    }


    public synchronized Object getObject(String id) {
        Stack stack = (Stack) pools.get(id);
        // An id with no pool gives a null stack, and this call then throws.
        if (stack.empty()) {
            // if no object in pool add one
            if (id.equals(MARQUARDT)) {
                Stack stk = (Stack) pools.get(MARQUARDT);
                stk.push(new Marquardt());
            }
            else if (id.equals(ELLI_FIT)) {
                Stack stk = (Stack) pools.get(ELLI_FIT);
                stk.push(new ElliFitFunc());
            }
            else if (id.equals(POINT_ERROR_ESTIMATOR)) {
                Stack stk = (Stack) pools.get(POINT_ERROR_ESTIMATOR);
                stk.push(new PointErrorEstimator());
            }
        }
        // After an empty stack is refilled, this pops the instance that was just created.
        return stack.pop();
    }

    /**
     * return Object to pool
     * @param object  the pooled object
     * @param id  the pool id
     */
    public void returnObject(final Object object ,final String id) {
        Stack stack = (Stack) pools.get(id);
        stack.push(object);
    }

}
