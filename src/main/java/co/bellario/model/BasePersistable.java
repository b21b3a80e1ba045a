/*
 * Holds the id and the created and updated timestamps shared by stored model objects, and writes
 * and reads the two timestamp columns, while persist and delete hand the object to the Database.
 */
package co.bellario.model;

import android.content.ContentValues;
import android.database.Cursor;

import co.bellario.Database;

import java.io.Serializable;

public abstract class BasePersistable implements Persistable, Serializable {

	@Override
	public final long getId() {
		return id;
	}

	@Override
	public final void setId(long id) {
		this.id = id;
	}
	
	@Override
	public final String getIdKey() {
		return KEY_ID;
	}

	@Override
	public void delete(Database db) {
		db.delete(this);
	}

	@Override
	public void persist(Database db) {
		db.persist(this);
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_CREATED, created);
		values.put(KEY_UPDATED, updated);
		return values;
	}

	/**
	 * Reads only the timestamps; the subclass loaders set the id themselves with setId.
	 */
	protected static void loadFromCursor(Cursor cursor, BasePersistable item) {
		item.created = cursor.getLong(cursor.getColumnIndex(KEY_CREATED));
		item.updated = cursor.getLong(cursor.getColumnIndex(KEY_UPDATED));
	}

	@Override
	public final void markCreated() {
		this.created = System.currentTimeMillis();
	}

	@Override
	public final void markUpdated() {
		this.updated  = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return String.format("id; %d created; %d updated; %d", id, created, updated);
	}

	protected static final String KEY_ID = "_id";
	protected static final String KEY_CREATED = "created";
	protected static final String KEY_UPDATED = "updated";

	/**
	 * -1 marks an object that was never stored, and CheckIn and Goal test for it in persist; the
	 * timestamps stay -1 until markCreated or markUpdated runs or a load fills them.
	 */
	private long id = -1;
	private long created = -1;
	private long updated = -1;
	
}
