/*
 * Keeps singleton free lists of reusable matrix objects: arrays of CLMatrix4x4 of a given length,
 * plus single InterfaceMatrix and FilmstackMatrix4x4 objects. Callers take objects with the get
 * methods and hand them back with the return methods. A get builds a new object when its stack is
 * empty. Every added array records its length in poolSize, so asking for another length discards
 * all stored arrays. fillPool pre-builds arrays plus one of each single matrix.
 */
package lordano.utils;

import java.util.Stack;

import lordano.core.Math.CLMatrix4x4;
import lordano.core.Math.FilmstackMatrix4x4;
import lordano.core.Math.InterfaceMatrix;

public class Matrix4x4Pool {
	private static Matrix4x4Pool sharedInstance;

	private Stack matrixArrays;
	private Stack interfaceMatrices;
	private Stack filmMatrices;

	/**
	 * Length of the pooled arrays; 0 until the first array is added.
	 */
	private int poolSize;

    private Matrix4x4Pool() {
    	matrixArrays = null;
    	interfaceMatrices = null;
    	filmMatrices = null;

    	matrixArrays = new Stack();
    	interfaceMatrices = new Stack();
    	filmMatrices = new Stack();

    	poolSize = 0;
    }

    /**
     * The lock is taken only while the instance is still null, and the null test is repeated
     * inside it so only one instance is created.
     */
    public static Matrix4x4Pool instance() {
    	// note: need tested further in multithread
    	if(sharedInstance == null) {
    		synchronized (Matrix4x4Pool.class) {
				if(sharedInstance == null)
					sharedInstance = new Matrix4x4Pool();
			}
    	}
        return sharedInstance;
    }

    private void addMatrixArray(int size) {
    	// Size is recorded even when it is zero and no array is built, and later gets and returns
    	// compare against it.
    	poolSize = size;
    	if (poolSize != 0) {
    		CLMatrix4x4[] matrixArray = new CLMatrix4x4[size];
    		for(int i = 0; i < poolSize; i++) {
    			matrixArray[i] = new CLMatrix4x4();
    		}
    		matrixArrays.push(matrixArray);
    	}
    }

    private void addInterfaceMatrix() {
    	InterfaceMatrix iMatrix = new InterfaceMatrix();
    	interfaceMatrices.push(iMatrix);
    }

    private void addFilmMatrix() {
    	FilmstackMatrix4x4 fMatrix = new FilmstackMatrix4x4();
    	filmMatrices.push(fMatrix);
    }

    public void fillPool(int size, int poolSize) {
    	int currentSize;

    	if(poolSize != 0) {
    		// calculate current size
    		currentSize = 0;
    		// Stored arrays count toward the target only when they have the requested length. For
    		// example, with 3 arrays of 5 stored, fillPool(5, 4) adds 1, while fillPool(6, 4)
    		// clears them and adds 4.
    		if(size == this.poolSize) {
    			currentSize = matrixArrays.size();
    		} else {
    			matrixArrays.clear();
    		}

    		// fill pool
    		for(int i = 0; i < poolSize - currentSize; i++)
    			addMatrixArray(size);

    		addInterfaceMatrix();
    		addFilmMatrix();
    	}
    }

    public synchronized CLMatrix4x4[] getTpMatrixArray(int tpNum) {
    	if(matrixArrays.empty())
    		addMatrixArray(tpNum);

		// For example, after arrays of length 4 were pooled, a request for 6 clears the stack,
		// builds one array of 6 and returns it, leaving poolSize at 6.
		if(poolSize != tpNum) {
			matrixArrays.clear();
			addMatrixArray(tpNum);
		}

    	CLMatrix4x4[] matrixArray = (CLMatrix4x4[]) matrixArrays.pop();
		return matrixArray;
    }


    public synchronized InterfaceMatrix getInterfaceMatrix(int size) {
    	if(interfaceMatrices.empty())
    		addInterfaceMatrix();

    	InterfaceMatrix m = (InterfaceMatrix)interfaceMatrices.pop();
		return m;
    }

    public synchronized FilmstackMatrix4x4 getFilmMatrix() {
    	if(filmMatrices.isEmpty())
    		addFilmMatrix();

		FilmstackMatrix4x4 fsMatrix = (FilmstackMatrix4x4) filmMatrices.pop();
		return fsMatrix;
    }

    /**
     * Reset runs over poolSize entries; an array whose length differs from poolSize is not pooled.
     */
    public synchronized void returnTpMatrix(CLMatrix4x4[] matrixArray) {
    	if (matrixArray.length != poolSize)
    		return;
    	for (int i = 0; i < poolSize; i++)
			matrixArray[i].resetMatrix();
    	matrixArrays.push(matrixArray);
    }

    /**
     * Interface and film matrices are pushed back as they are, with no reset.
     */
    public void returnInterfacematrix(InterfaceMatrix iMatrix) {
    	interfaceMatrices.push(iMatrix);
    }

    public void returnFilmMatrix(FilmstackMatrix4x4 fsMatrix) {
    	filmMatrices.push(fsMatrix);
    }
}
