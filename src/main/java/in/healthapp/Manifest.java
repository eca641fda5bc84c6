/*
 * Constants holding the package-scoped names of the app's custom permissions.
 */
package in.healthapp;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="in.healthapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="in.healthapp.permission.MAPS_RECEIVE";
    }
}
