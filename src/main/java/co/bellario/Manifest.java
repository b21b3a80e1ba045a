/*
 * Holds the app's custom maps permission name as a string constant.
 */
package co.bellario;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="co.bellario.permission.MAPS_RECEIVE";
    }
}
