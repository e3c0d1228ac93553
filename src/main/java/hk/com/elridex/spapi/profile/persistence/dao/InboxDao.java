/*
 * Reads and writes the INBOX table of the SQLiteDatabase given to the constructor. Each query and
 * write here catches and logs its exception instead of throwing, so a failure shows up as nothing
 * done, a possibly partial list, null or a zero count. Reads go through queryMessages, which maps
 * rows to InboxMessage objects, newest CREATED_DATE first. save stores a null system or user id as
 * an empty string, and loadMessages and countUnread turn null into an empty string the same way,
 * so their equality filters find those rows.
 */
package hk.com.elridex.spapi.profile.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for INBOX, the pushed messages of a user on a system. The app calls it InboxDao and
 * InboxMessageDao.
 */
public class InboxDao extends BaseDao {

	public InboxDao(SQLiteDatabase db) {
		super(db);
	}

	private List<InboxMessage> queryMessages(String where, String[] args, String limit){
		List<InboxMessage> messages = new ArrayList<InboxMessage>();

		Cursor c = null;
		try{
			// Null columns select every column, which the getColumnIndex lookups below rely on.
			c = db.query("INBOX", null, where, args, null, null, "CREATED_DATE DESC", limit);
			while(c.moveToNext()){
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
				// save writes MSG_READ as 0 or 1; any non-zero value reads as read.
				message.setRead(c.getInt(c.getColumnIndex("MSG_READ")) != 0);
				messages.add(message);
			}
		}catch(Exception e){
			// Messages read before a failure are kept, so the caller may get a partial list.
			Log.e(TAG, "Err=", e);
		}finally{
			if( c != null ){
				c.close();
			}
		}

		return messages;
	}

	/**
	 * Inserts the message, or replaces the stored one of the same id.
	 */
	public void save(InboxMessage message){
		ContentValues values = new ContentValues();
		values.put("MESSAGE_ID", message.getMessageId());
		values.put("SYSTEM_ID", message.getSystemId() == null ? "" : message.getSystemId());
		values.put("USER_ID", message.getUserId() == null ? "" : message.getUserId());
		values.put("SUBJECT", message.getSubject());
		values.put("CONTENT", message.getContent());
		values.put("EXTRA_DATA", message.getExtraData());
		values.put("CATEGORY", message.getCategory());
		values.put("TAGS", message.getTags());
		values.put("CREATED_DATE", message.getCreatedDate());
		values.put("LOCAL_CREATED_DATE", message.getLocalCreatedDate());
		values.put("MSG_READ", message.isRead() ? 1 : 0);
		try{
			// CONFLICT_REPLACE makes a re-save overwrite every stored column, MSG_READ included,
			// so saving an older copy can turn a read message back to unread.
			db.insertWithOnConflict("INBOX", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(Exception e){
			Log.e(TAG, "save, err=", e);
		}
	}

	/**
	 * Each save catches its own failure, so one bad message is logged and the rest are still
	 * saved.
	 */
	public void saveMessages(List<InboxMessage> messages){
		for (InboxMessage message : messages) {
			save(message);
		}
	}

	/**
	 * Null when the message is not stored.
	 */
	public InboxMessage findByMessageId(String messageId){
		// With no limit every match is read; if several rows matched, the newest by CREATED_DATE
		// would be returned.
		List<InboxMessage> messages = queryMessages("MESSAGE_ID = ?", new String[]{messageId}, null);
		return messages.isEmpty() ? null : messages.get(0);
	}

	/**
	 * One page of the newest messages first, of the system (or the login's system) and the user;
	 * before login only the anonymous ones (no user, and no system or that one); category 0 is
	 * every category.
	 */
	public List<InboxMessage> loadMessages(String systemId, String loginSystemId, String userId, int category, int pageSize, int page, boolean beforeLogin){
		StringBuilder where = new StringBuilder("SYSTEM_ID IN (?, ?)");
		List<String> args = new ArrayList<String>();
		args.add(systemId == null ? "" : systemId);
		args.add(loginSystemId == null ? "" : loginSystemId);
		if (beforeLogin) {
			where.append(" OR SYSTEM_ID = ''");
			// Before login the user filter is always the empty string, whatever userId was passed.
			userId = "";
		}
		where.insert(0, "(").append(") AND USER_ID = ?");
		// The clause is now in parentheses, so AND applies to the whole system test. For example,
		// beforeLogin with category 3 gives (SYSTEM_ID IN (?, ?) OR SYSTEM_ID = '') AND USER_ID =
		// ? AND CATEGORY = ? with args systemId, loginSystemId, "" and "3".
		args.add(userId == null ? "" : userId);
		if (category != 0) {
			where.append(" AND CATEGORY = ?");
			args.add(String.valueOf(category));
		}
		// The limit text is offset,count with pages counted from 0: pageSize 20 and page 2 give
		// 40,20, the 41st to 60th newest rows.
		return queryMessages(where.toString(), args.toArray(new String[0]), (page * pageSize) + "," + pageSize);
	}

	/**
	 * The categories that have stored messages, in a list the caller may change.
	 */
	public List<Integer> getCategoryList(){
		List<Integer> categories = new ArrayList<Integer>();
		Cursor c = null;
		try{
			// Lists categories across all systems and users; a failure returns those read so far.
			c = db.rawQuery("SELECT DISTINCT CATEGORY FROM INBOX ORDER BY CATEGORY;", null);
			while(c.moveToNext()){
				categories.add(c.getInt(0));
			}
		}catch(Exception e){
			Log.e(TAG, "getCategoryList, err=", e);
		}finally{
			if( c != null ){
				c.close();
			}
		}
		return categories;
	}

	/**
	 * Matches only this exact system and user, without the login system or the anonymous rows that
	 * loadMessages adds.
	 */
	public int countUnread(String systemId, String userId){
		try{
			return (int) DatabaseUtils.queryNumEntries(db, "INBOX", "SYSTEM_ID = ? AND USER_ID = ? AND MSG_READ = 0",
					new String[]{systemId == null ? "" : systemId, userId == null ? "" : userId});
		}catch(Exception e){
			Log.e(TAG, "countUnread, err=", e);
			return 0;
		}
	}

	public int countNewMessages(String systemId, String userId){
		return countUnread(systemId, userId);
	}

	public void deleteMessage(String messageId){
		try{
			db.delete("INBOX", "MESSAGE_ID = ?", new String[]{messageId});
		}catch(Exception e){
			Log.e(TAG, "deleteMessage, err=", e);
		}
	}

	public void deleteAllMessages(){
		try{
			// A null where clause deletes every row, for all systems and users.
			db.delete("INBOX", null, null);
		}catch(Exception e){
			Log.e(TAG, "deleteAllMessages, err=", e);
		}
	}

	/**
	 * Drops the messages received on this device more than keepDays days ago.
	 */
	public void deleteExpiredMessages(int keepDays){
		// Multiplying by the long 86400000L keeps the product in long: keepDays 30 gives
		// 2592000000 ms, more than an int holds. A row exactly at the cutoff is kept.
		long limit = System.currentTimeMillis() - keepDays * 86400000L;
		try{
			db.delete("INBOX", "LOCAL_CREATED_DATE < ?", new String[]{String.valueOf(limit)});
		}catch(Exception e){
			Log.e(TAG, "deleteExpiredMessages, err=", e);
		}
	}
}
