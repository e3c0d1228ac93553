/*
 * Holds one inbox message and lets Android pass it between components through a Parcel.
 * writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds the object through the
 * protected constructor, which reads them back in that same order. Only the read flag is reached
 * through synchronized accessors; the other fields are plain getters and setters with no locking.
 */
package hk.com.elridex.spapi.profile.persistence.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class InboxMessage implements Parcelable {
	private String messageId;
	private String systemId;
	private String userId;
	private String subject;
	private String content;
	private String extraData;
	private int category;
	private String tags;
	private long createdDate;
	private long localCreatedDate;
	private String imageUrl;
	private String contentUrl;
	private boolean read;
    /**
     * Android's Parcelable contract needs a public static field named CREATOR. createFromParcel
     * hands the parcel to the protected constructor, and newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<InboxMessage> CREATOR = new Parcelable.Creator<InboxMessage>() {
        public InboxMessage createFromParcel(Parcel in) {
            return new InboxMessage(in);
        }

        public InboxMessage[] newArray(int size) {
            return new InboxMessage[size];
        }
    };	
	
    public InboxMessage() {}
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, including read coming before
     * imageUrl and contentUrl. Adding or reordering a field needs the same change in both places,
     * or every later value is read into the wrong field.
     */
    protected InboxMessage(Parcel in) {
        messageId = in.readString();
        systemId = in.readString();
        userId = in.readString();
        subject = in.readString();
        content = in.readString();
        extraData = in.readString();
        category = in.readInt();
        tags = in.readString();
        createdDate = in.readLong();
        localCreatedDate = in.readLong();
        // The boolean travels as one byte: writeToParcel sends 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        read = in.readByte() != 0;
        imageUrl = in.readString();
        contentUrl = in.readString();
    }	
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public int getCategory() {
		return category;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getContentUrl() {
		return contentUrl;
	}	

	public long getCreatedDate() {
		return createdDate;
	}
	
	public String getExtraData() {
		return extraData;
	}	

	public String getImageUrl() {
		return imageUrl;
	}

	public long getLocalCreatedDate() {
		return localCreatedDate;
	}
	
	public String getMessageId() {
		return messageId;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public String getSystemId() {
		return systemId;
	}
	
	public String getTags() {
		return tags;
	}

	public String getUserId() {
		return userId;
	}
	
	/**
	 * Only the read flag is guarded by the instance lock, so a change made through setRead on one
	 * thread is seen by isRead on another. The other fields have no such guarantee.
	 */
	public synchronized boolean isRead() {
		return read;
	}

	public void setCategory(int category) {
		this.category = category;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}	

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}
	
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}	
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLocalCreatedDate(long localCreatedDate) {
		this.localCreatedDate = localCreatedDate;
	}
	
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	public synchronized void setRead(boolean read) {
		this.read = read;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(systemId);
        dest.writeString(userId);
        dest.writeString(subject);
        dest.writeString(content);
        dest.writeString(extraData);
        dest.writeInt(category);
        dest.writeString(tags);
        dest.writeLong(createdDate);
        dest.writeLong(localCreatedDate);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(imageUrl);
        dest.writeString(contentUrl);
    }
}
