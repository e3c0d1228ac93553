package hk.com.elridex.spapi.profile.persistence.dto;

/**
 * State of a pushed message that is reported back to the message server.
 */
public enum MessageStateEnum {
	ARRIVED,
	READ
}
