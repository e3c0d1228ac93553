package hk.com.elridex.spcore.spmessage.tserver;

/**
 * The session has been idle; promptWarning asks the user to confirm before it is kept alive.
 * Filled by the native library.
 */
public class IdleTimeWarningPushMessage {

    private boolean promptWarning;
    private String warningText;

    public boolean isPromptWarning() {
        return promptWarning;
    }

    public String getWarningText() {
        return warningText;
    }
}
