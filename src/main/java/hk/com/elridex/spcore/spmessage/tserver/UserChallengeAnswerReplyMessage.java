package hk.com.elridex.spcore.spmessage.tserver;

/**
 * The reply to the answer of a user challenge. Filled by the native library.
 */
public class UserChallengeAnswerReplyMessage {

    private int returnCode;
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
