package co.bellario.model;

/**
 * Used to make an item able to be snoozed
 */
public interface Snoozable {

	public int getSnoozeTime();

    /**
     * Implementers define the unit and range. Nothing is enforced here.
     */
    public void setSnoozeTime(int mSnoozeTime);

	public boolean startsAtZero();
}
