/*
 * Persists named string settings in SYS_PARAM, a table of name and value pairs. loadParams copies
 * every row into a SysParams object. saveParam writes one value from that object back, updating
 * the row when paramExists finds its name and inserting it otherwise. Each write runs in its own
 * transaction, and errors are logged, not thrown.
 */
package hk.com.elridex.spapi.profile.persistence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import hk.com.elridex.spapi.profile.persistence.dto.SysParams;

public class SysParamDao extends BaseDao {

	public SysParamDao(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Never returns null; after an error the SysParams holds whatever rows were read before it.
	 */
	public SysParams loadParams(){
		SysParams sysParams = new SysParams();
		
		try{
			Cursor c = db.rawQuery("SELECT * FROM SYS_PARAM;", null);
			
			while(c.moveToNext()){
				String paramName = c.getString(c.getColumnIndex("PARAM_NAME"));
				String paramValue = c.getString(c.getColumnIndex("PARAM_VALUE"));
				
				sysParams.saveOrUpdate(paramName, paramValue);
			}
			c.close();
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}
		
		return sysParams;
	}
	
	/**
	 * The existence check and the write are separate statements, so the choice reflects the table
	 * as it was at the check. A failed check reports false and leads to an insert.
	 */
	public void saveParam(SysParams sysParams, String paramName){
		if( paramExists(paramName) ){
			updateParam(sysParams, paramName);
		}else{
			insertParam(sysParams, paramName);
		}
	}
	
	public boolean paramExists(String paramName){
		boolean exists = false;
		
		try{
			Cursor c = db.rawQuery("SELECT * FROM SYS_PARAM WHERE PARAM_NAME = ?;", new String[]{paramName});
			
			exists = c.getCount() > 0;
			c.close();
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}
		
		return exists;
	}
	
	/**
	 * The value bound is sysParams.get(paramName), so the name must be present in sysParams. A
	 * null value makes bindString throw, which is logged and leaves the row as it was. If no row
	 * has the name, nothing changes.
	 */
	public void updateParam(SysParams sysParams, String paramName){
		try{
			String _SQL = "UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE PARAM_NAME = ? ;";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
			
			pstm.clearBindings();
			pstm.bindString(1, sysParams.get(paramName) );
			pstm.bindString(2, paramName);
			
			pstm.execute();
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}finally{
			db.endTransaction();
		}
	}
	
	public void deleteParam(String paramName){
		try{
			String _SQL = "DELETE FROM SYS_PARAM WHERE PARAM_NAME = ?;";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
			
			pstm.clearBindings();
			pstm.bindString(1, paramName);
			pstm.execute();
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Column order is name, then value; a null value fails as it does in updateParam.
	 */
	public void insertParam(SysParams sysParams, String paramName){
		try{
			String _SQL = "INSERT INTO SYS_PARAM VALUES (?, ?);";
			SQLiteStatement pstm = db.compileStatement(_SQL);
			
			db.beginTransaction();
			
			pstm.clearBindings();
			pstm.bindString(1, paramName);
			pstm.bindString(2, sysParams.get(paramName) );
			
			pstm.execute();
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(TAG, "Err=", e);
		}finally{
			db.endTransaction();
		}
	}

}
