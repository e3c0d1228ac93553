package hk.com.elridex.spmobile.sptraderprohd.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * DAO for INBOX, the pushed messages kept on the device, one row per message id.
 */
public class InboxMessageDao {
	public final String TAG = getClass().getName();
	private SQLiteDatabase db;

	public InboxMessageDao(SQLiteDatabase db) {
		this.db = db;
	}

	private InboxMessage readMessage(Cursor c) {
		InboxMessage message = new InboxMessage();
		message.setMessageId(c.getString(c.getColumnIndex("MESSAGE_ID")));
		message.setSystemId(c.getString(c.getColumnIndex("SYSTEM_ID")));
		message.setUserId(c.getString(c.getColumnIndex("USER_ID")));
		message.setSubject(c.getString(c.getColumnIndex("SUBJECT")));
		message.setContent(c.getString(c.getColumnIndex("CONTENT")));
		message.setExtraData(c.getString(c.getColumnIndex("EXTRA_DATA")));
		message.setCategory(c.getInt(c.getColumnIndex("CATEGORY")));
		message.setTags(c.getString(c.getColumnIndex("TAGS")));
		message.setCreatedDate(c.getLong(c.getColumnIndex("CREATED_DATE")));
		message.setLocalCreatedDate(c.getLong(c.getColumnIndex("LOCAL_CREATED_DATE")));
		message.setRead(c.getInt(c.getColumnIndex("MSG_READ")) != 0);
		return message;
	}

	private List<InboxMessage> query(String sql, String[] args) {
		List<InboxMessage> messages = new ArrayList<InboxMessage>();
		try {
			Cursor c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				messages.add(readMessage(c));
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "query, err=", e);
		}
		return messages;
	}

	/**
	 * Inserts the message, or replaces the stored one of the same id. Null ids are stored as "".
	 */
	public void save(InboxMessage message) {
		ContentValues values = new ContentValues();
		values.put("MESSAGE_ID", message.getMessageId());
		values.put("SYSTEM_ID", StringUtils.defaultString(message.getSystemId()));
		values.put("USER_ID", StringUtils.defaultString(message.getUserId()));
		values.put("SUBJECT", message.getSubject());
		values.put("CONTENT", message.getContent());
		values.put("EXTRA_DATA", message.getExtraData());
		values.put("CATEGORY", message.getCategory());
		values.put("TAGS", message.getTags());
		values.put("CREATED_DATE", message.getCreatedDate());
		values.put("LOCAL_CREATED_DATE", message.getLocalCreatedDate());
		values.put("MSG_READ", message.isRead() ? 1 : 0);
		try {
			db.insertWithOnConflict("INBOX", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Log.e(TAG, "save, err=", e);
		}
	}

	public void saveMessages(List<InboxMessage> messages) {
		db.beginTransaction();
		try {
			for (InboxMessage message : messages) {
				save(message);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public InboxMessage findByMessageId(String messageId) {
		List<InboxMessage> messages = query("SELECT * FROM INBOX WHERE MESSAGE_ID = ?", new String[]{StringUtils.defaultString(messageId)});
		return messages.isEmpty() ? null : messages.get(0);
	}

	/**
	 * Unread messages of the user on the system; empty ids count the anonymous messages.
	 */
	public int countNewMessages(String systemId, String userId) {
		int count = 0;
		try {
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM INBOX WHERE SYSTEM_ID = ? AND USER_ID = ? AND MSG_READ = 0",
					new String[]{StringUtils.defaultString(systemId), StringUtils.defaultString(userId)});
			if (c.moveToNext()) {
				count = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "countNewMessages, err=", e);
		}
		return count;
	}

	/**
	 * The categories that have stored messages, in a list the caller may add to.
	 */
	public List<Integer> getCategoryList() {
		List<Integer> categories = new ArrayList<Integer>();
		try {
			Cursor c = db.rawQuery("SELECT DISTINCT CATEGORY FROM INBOX WHERE CATEGORY IS NOT NULL ORDER BY CATEGORY", null);
			while (c.moveToNext()) {
				categories.add(c.getInt(0));
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "getCategoryList, err=", e);
		}
		return categories;
	}

	/**
	 * One page of messages, newest first: the anonymous ones for the system, and after login the
	 * user's own ones on the login system. Category 0 is every category.
	 */
	public List<InboxMessage> loadMessages(String systemId, String loginSystemId, String userId, int category, int pageSize, int page, boolean beforeLogin) {
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder("SELECT * FROM INBOX WHERE ((USER_ID = '' AND (SYSTEM_ID = '' OR SYSTEM_ID = ?))");
		args.add(StringUtils.defaultString(systemId));
		if (!beforeLogin && StringUtils.isNotEmpty(userId)) {
			sql.append(" OR (USER_ID = ? AND SYSTEM_ID = ?)");
			args.add(userId);
			args.add(StringUtils.defaultString(loginSystemId));
		}
		sql.append(")");
		if (category != 0) {
			sql.append(" AND CATEGORY = ?");
			args.add(String.valueOf(category));
		}
		sql.append(" ORDER BY CREATED_DATE DESC LIMIT ? OFFSET ?");
		args.add(String.valueOf(pageSize));
		args.add(String.valueOf(pageSize * page));
		return query(sql.toString(), args.toArray(new String[0]));
	}

	public void deleteMessage(String messageId) {
		try {
			db.delete("INBOX", "MESSAGE_ID = ?", new String[]{StringUtils.defaultString(messageId)});
		} catch (Exception e) {
			Log.e(TAG, "deleteMessage, err=", e);
		}
	}

	public void deleteAllMessages() {
		try {
			db.delete("INBOX", null, null);
		} catch (Exception e) {
			Log.e(TAG, "deleteAllMessages, err=", e);
		}
	}

	/**
	 * Deletes the messages that arrived on the device more than keepDays days ago.
	 */
	public void deleteExpiredMessages(int keepDays) {
		long limit = System.currentTimeMillis() - keepDays * 86400000L;
		try {
			db.delete("INBOX", "LOCAL_CREATED_DATE < ?", new String[]{String.valueOf(limit)});
		} catch (Exception e) {
			Log.e(TAG, "deleteExpiredMessages, err=", e);
		}
	}
}
