/*
 * Contract for objects the Database stores: id key and value, table, column values, timestamps,
 * writing and deleting.
 */
package co.bellario.model;

import android.content.ContentValues;

import co.bellario.Database;

public interface Persistable {
	public String getIdKey();
	public long getId();
	public void setId(long id);
	public void delete(Database db);
	public void persist(Database db);
	public ContentValues getContentValues();
	public String getTable();
	public void markUpdated();
	public void markCreated();
}
