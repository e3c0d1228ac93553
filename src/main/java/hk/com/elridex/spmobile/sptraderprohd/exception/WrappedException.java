package hk.com.elridex.spmobile.sptraderprohd.exception;

/**
 * Exception to wrap another throwable exception.
 */
public class WrappedException extends Exception {

    /**
     * Creates an exception wrapping the given one.
     * 
     * @param e - the throwable exception to be wrapped
     */
    public WrappedException(Exception e) {

        // The wrapped exception becomes the cause, and its toString() becomes this message.
        super(e);
    }
}
