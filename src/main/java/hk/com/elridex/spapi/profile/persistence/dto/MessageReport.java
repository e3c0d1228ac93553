package hk.com.elridex.spapi.profile.persistence.dto;

/**
 * A message state report kept in MESSAGE_REPORT until the message server has taken it.
 */
public class MessageReport {
	private String messageId;
	private MessageStateEnum messageState;
	private long createdTime;

	public long getCreatedTime() {
		return createdTime;
	}

	public String getMessageId() {
		return messageId;
	}

	public MessageStateEnum getMessageState() {
		return messageState;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageState(MessageStateEnum messageState) {
		this.messageState = messageState;
	}
}
