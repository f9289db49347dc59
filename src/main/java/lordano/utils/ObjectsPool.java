/*
 * Singleton stack of reusable four-element CLMatrix arrays, starting with one array built in the
 * constructor. getMatrixArray pops an array, building a new one if none is left. returnMatrixArray
 * calls initMatrix on all four elements before pushing the array back.
 */
package lordano.utils;

import java.util.Stack;

import lordano.core.Ellipsometry.CLMatrix;

public class ObjectsPool {
	private static ObjectsPool sharedInstance;

	private Stack matrixArrays;

    private ObjectsPool() {
    	matrixArrays = null;

    	matrixArrays = new Stack();

     	addMatrixArray();
    }

    public static ObjectsPool instance() {
    	// The lock is taken on every call, so the instance is created at most once.
    	synchronized (ObjectsPool.class) {
    		if(sharedInstance == null)
    			sharedInstance = new ObjectsPool();
    	}
        return sharedInstance;
    }

    private void addMatrixArray() {
		CLMatrix[] matrixArray = new CLMatrix[4];
		for(int i = 0; i < 4; i++) {
			matrixArray[i] = new CLMatrix();
		}
		matrixArrays.push(matrixArray);
    }

    /**
     * Tops the stack up to poolSize arrays and adds nothing if it already holds that many. For
     * example, with 1 stored, fillPool(3) adds 2.
     */
    public void fillPool(int poolSize) {
    	int currentSize;

    	if(poolSize != 0) {
    		// calculate current size
    		currentSize = matrixArrays.size();

    		// fill pool
    		for(int i = 0; i < poolSize - currentSize; i++)
    			addMatrixArray();
    	}
    }

    public synchronized CLMatrix[] getMatrixArray() {
    	if(matrixArrays.empty())
    		addMatrixArray();

    	CLMatrix[] matrixArray = (CLMatrix[]) matrixArrays.pop();
		return matrixArray;
    }

    public void returnMatrixArray(CLMatrix[] matrixArray) {
    	for (int i = 0; i < 4; i++)
			matrixArray[i].initMatrix();
    	matrixArrays.push(matrixArray);
    }
}
