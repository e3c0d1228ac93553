/*
 * Queues message state reports in MESSAGE_REPORT. insert keeps one row per message id, findAll
 * reads the queue oldest first, and deleteByMessageId drops a report once it has been handled. The
 * state is stored as the enum constant's name and rebuilt with valueOf, so renaming a
 * MessageStateEnum constant makes its stored rows unreadable.
 */
package hk.com.elridex.spapi.profile.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.com.elridex.spapi.profile.persistence.dto.MessageReport;
import hk.com.elridex.spapi.profile.persistence.dto.MessageStateEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for MESSAGE_REPORT, the message states still to be reported to the message server.
 */
public class MessageReportDao extends BaseDao {

	public MessageReportDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Inserts the report, or replaces the stored one of the same message.
	 */
	public void insert(MessageReport report){
		ContentValues values = new ContentValues();
		values.put("MESSAGE_ID", report.getMessageId());
		values.put("CREATED_DATE", report.getCreatedTime());
		// The state must not be null. name() runs outside the try, so a null state throws to the
		// caller instead of being logged.
		values.put("MESSAGE_STATE", report.getMessageState().name());
		try{
			db.insertWithOnConflict("MESSAGE_REPORT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(Exception e){
			Log.e(TAG, "insert, err=", e);
		}
	}

	/**
	 * The oldest first.
	 */
	public List<MessageReport> findAll(){
		List<MessageReport> reports = new ArrayList<MessageReport>();
		Cursor c = null;
		try{
			// Rows with equal CREATED_DATE values come back in no fixed order.
			c = db.rawQuery("SELECT * FROM MESSAGE_REPORT ORDER BY CREATED_DATE;", null);
			while(c.moveToNext()){
				MessageReport report = new MessageReport();
				report.setMessageId(c.getString(c.getColumnIndex("MESSAGE_ID")));
				report.setCreatedTime(c.getLong(c.getColumnIndex("CREATED_DATE")));
				// valueOf throws on a name that is not a current constant. The catch then ends the
				// walk and returns only the reports read before that row.
				report.setMessageState(MessageStateEnum.valueOf(c.getString(c.getColumnIndex("MESSAGE_STATE"))));
				reports.add(report);
			}
		}catch(Exception e){
			Log.e(TAG, "findAll, err=", e);
		}finally{
			if( c != null ){
				c.close();
			}
		}
		return reports;
	}

	public void deleteByMessageId(String messageId){
		try{
			db.delete("MESSAGE_REPORT", "MESSAGE_ID = ?", new String[]{messageId});
		}catch(Exception e){
			Log.e(TAG, "deleteByMessageId, err=", e);
		}
	}
}
