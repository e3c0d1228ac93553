package hk.com.elridex.spmobile.sptraderprohd.callbacks;

/**
 * Told when a block is tapped with its product code, or swiped away.
 */
public interface ActionListener {
    void onAction(String code);

    void onActionDone();
}
