/*
 * An on/off flag with the name of its storage column.
 */
package co.bellario.model;

public interface Enableable {
	public boolean isEnabled();
	public void setEnabled(boolean enabled);
	String KEY_ENABLED = "enabled";
}
