/*
 * Stores alarms, goals and check-ins in one SQLite database. Its helper creates their three tables
 * and, on any version change, drops and recreates them, which discards stored rows. Each public
 * operation locks on this instance, opens a connection, does its work and closes the connection,
 * so calls never share one. Writes go through Persistable, and reads hand each row to a
 * QueryCallback.
 */
package co.bellario;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import co.bellario.model.Alarm;
import co.bellario.model.CheckIn;
import co.bellario.model.Goal;
import co.bellario.model.Persistable;

public class Database {	
	private static final String NAME="database";
	private static final int VERSION=17;
	private static final String TAG=Database.class.getCanonicalName();
	private SQLiteOpenHelper helper;
	public Database(Context context){
		helper=new SQLiteOpenHelper(context,NAME,null,VERSION) {
			
			@Override
			public void onCreate(SQLiteDatabase db) {
				Log.d(TAG,"Creating database");
				try {
					// Any failure here is rethrown unchecked, so the open that triggered creation
					// fails too.
					db.execSQL(Alarm.getTableCreateSQL());	
					db.execSQL(Goal.getTableCreateSQL());
					db.execSQL(CheckIn.getTableCreateSQL());
				} catch(Exception e){
					e.printStackTrace();
					throw new RuntimeException();
				}
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
				// Drop errors are only printed, so onCreate still runs afterwards.
				try {
					db.execSQL(Alarm.getTableDropSQL());						
					db.execSQL(Goal.getTableDropSQL());
					db.execSQL(CheckIn.getTableDropSQL());
				} catch(Exception e){
					e.printStackTrace();					
				}
				onCreate(db);
			}
		};
	}
	
	
	public void persist(Persistable persistable){
		synchronized(this){
			SQLiteDatabase db=helper.getWritableDatabase();
			if (db.isOpen()){
				try {
					// An id of -1 marks an object never stored, so it is inserted; otherwise the
					// row with its id is updated. The mark call runs before the content values are
					// read.
					if (persistable.getId()==-1){
						Log.d(TAG,"inserting");
						persistable.markCreated();
						db.insert(persistable.getTable(),null,persistable.getContentValues());
					}else {
						Log.d(TAG,"updating");
						persistable.markUpdated();
						db.update(persistable.getTable(),persistable.getContentValues() , persistable.getIdKey()+"=?", new String[]{Long.toString(persistable.getId())});
					}
				} catch (SQLiteException ex){
					ex.printStackTrace();
					throw new RuntimeException("Failed insert or update");
				} finally {
					// Closing in finally releases the connection even when the write fails and the
					// exception is rethrown.
					db.close();
				}	
			}
		}
	}
	public void query(String table,String idColumn,long id,QueryCallback callback){
		// For id 42 this selects with idColumn followed by "= ?" and binds the argument "42", so
		// the id is not pasted into the SQL.
		query(table, idColumn+"= ?", new String[]{Long.toString(id)},callback);
	}
	public void query(String table,String selections,String[] selectionArgs,QueryCallback callback){
		synchronized(this){
			SQLiteDatabase db=helper.getReadableDatabase();
			if (db.isOpen()){
				Cursor c=db.query(table, null,
						selections,selectionArgs, null, null, null);
				// The callback sees the cursor on each row in turn and must read it during the
				// call, because the cursor and database are closed right afterwards. A null
				// callback just walks the rows.
				if (c.moveToFirst()){
					while(!c.isAfterLast()){
						if (callback!=null)
							callback.onResult(c);
						c.moveToNext();
					}
				}
				c.close();
				db.close();
			}
		}
	}
	public void query(String table,QueryCallback callback){
		synchronized(this){
			SQLiteDatabase db=helper.getReadableDatabase();
			if (db.isOpen()){
				Cursor c=db.query(table, null,
					null,null, null, null, null);
				if (c.moveToFirst()){
					while(!c.isAfterLast()){
						if (callback!=null)
							callback.onResult(c);
						c.moveToNext();
					}
				}
				c.close();
				db.close();
			}
		}
	}
	
	public void delete(Persistable persistable){
		synchronized(this){
			SQLiteDatabase db=helper.getWritableDatabase();
			if (db.isOpen()){
				db.delete(persistable.getTable() ,persistable.getIdKey()+"=?", new String[]{Long.toString(persistable.getId())});
				db.close();
			}
		}
	}
	
	public interface QueryCallback {
		void onResult(Cursor c);
	}
	
	public static int booleanToInt(boolean b){
		if (b)
			return 1;
		else
			return 0;
	}
	/**
	 * Only 1 maps to true; 0, 2 or any other value gives false.
	 */
	public static boolean intToBoolean(int i){
		return i==1;
	}
}
