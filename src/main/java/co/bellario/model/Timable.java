package co.bellario.model;

/**
 * Used to make a subclass of BaseListPersistable able to contain a time
 */
public interface Timable {

    /**
     * These match the keys Time.addContentValues writes and Time.loadFromCursor reads.
     */
    public static final String KEY_HOURS = "hours";
    public static final String KEY_MINUTES = "minutes";

    public Time getTime();

}
