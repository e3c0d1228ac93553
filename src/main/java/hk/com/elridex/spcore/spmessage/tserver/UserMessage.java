package hk.com.elridex.spcore.spmessage.tserver;

/**
 * A text message for the user. Filled by the native library.
 */
public class UserMessage {

    private String text;

    public String getText() {
        return text;
    }
}
