/*
 * A repeat code with the name of its storage column.
 */
package co.bellario.model;

public interface Repeatable {
	public int getRepeats();
	public void setRepeats(int repeats);
	String KEY_REPEATS = "repeats";
}
