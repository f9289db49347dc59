package lordano.utils;

import java.util.Stack;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Tabular;

/**
 * The <code>FilmstackPool</code> class manages pool of Filmstacks
 */

public class FilmstackPool {
    private static FilmstackPool sharedInstance;
    private Stack pool = null;

    private FilmstackPool() {
        pool = new Stack();
        addFilmstacks();
    }

    public static FilmstackPool instance() {
        // The whole check is synchronized, so only one pool is ever created, but every call pays
        // for the lock.
        synchronized(FilmstackPool.class) {
            if (sharedInstance == null) {
                sharedInstance = new FilmstackPool();
            }
        }
        return sharedInstance;
    }

    /**
     * add filmstacks to pool
     */
    private void addFilmstacks() {
        // Each call adds three new filmstacks, each built on two new Tabular instances.
        FilmStack flm[] = new FilmStack[3];
        for (int i = 0; i < flm.length; i++) {
            flm[i] = new FilmStack(new Tabular(), new Tabular());
            pool.push(flm[i]);
        }
    }

    /**
     * Adds filmstacks to pool
     * @param newSize  the new size to keep in pool
     */
    public void fillPool(int newSize){
        if(newSize == 0){
            return;
        }
        int size = pool.size();
        // Each loop pass adds three stacks, so the pool can grow to about three times the
        // requested size.
        for (int i = 0; i < newSize-size; i++) {
            addFilmstacks();
        }
    }

    /**
     * get filmstack from pool
     * @return  Filmstack
     */
    public synchronized FilmStack getFilmstack() {
        if (pool.empty()) {
            // if no object in pool add one
            addFilmstacks();
        }
        FilmStack flmstk = (FilmStack) pool.pop();
        return flmstk;
    }

    /**
     * return filmstack to pool
     * @param flmstk  the Filmstack object
     */
    public void returnFilmstack(FilmStack flmstk) {
        if (flmstk != null) {
            // Unlike getFilmstack, this method is not synchronized.
            pool.push(flmstk);
        }
    }

}
