package lordano.utils;

/**
 * The <code>FadeListener</code> interface
 */
public interface FadeListener {
    /**
     * fades-in is finished
     */
    public void fadeInFinished();
    /**
     * fades-out is finished
     */
    public void fadeOutFinished();
}
