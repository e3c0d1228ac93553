package hk.com.elridex.spcore.spmessage.tserver;

/**
 * A challenge the user must answer; its request time and number go back with the answer. Filled by
 * the native library.
 */
public class UserChallengeNotificationMessage {

    private long requestTime;
    private int requestNo;
    private char challengeMode;
    private char answerType;
    private int reason;
    private String challengeQuestion;

    public char getAnswerType() {
        return answerType;
    }

    public char getChallengeMode() {
        return challengeMode;
    }

    public String getChallengeQuestion() {
        return challengeQuestion;
    }

    public int getReason() {
        return reason;
    }

    public int getRequestNo() {
        return requestNo;
    }

    public long getRequestTime() {
        return requestTime;
    }
}
