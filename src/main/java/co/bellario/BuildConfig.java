package co.bellario;

/**
 * Automatic configuration.
 * 
 */
public final class BuildConfig
{
	/**
	 * Whether we're debugging or not
	 */
	public final static boolean DEBUG = true;
}
