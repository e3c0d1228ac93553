package hk.com.elridex.spmobile.sptraderprohd.common;

/**
 * Should show callback
 *
 */
public interface ShouldShowCallback {

    /**
     * Receives one boolean: true to show, false to hide.
     */
    void shouldShow(boolean yesOrNo);

}
