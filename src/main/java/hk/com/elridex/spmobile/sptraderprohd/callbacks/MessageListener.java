package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import java.util.List;

/**
 * Told of selected, updated and removed product codes.
 */
public interface MessageListener {
    void onMessage(int type, String code);

    void onMessageUpdate(int type, String code);

    void onMessageRemove(String code);

    void onMessageList(int type, List<String> codes);

    void onMessageListUpdate(int type, List<String> codes);
}
