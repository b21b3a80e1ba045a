package co.bellario.model;

/**
 * Used to make an item able to contain a title
 */
public interface Titleable {

	/**
	 * Key shared by implementers so the title key is spelled only once.
	 */
	public static final String KEY_TITLE = "title";

	public void setTitle(String title);

	public String getTitle();

}
