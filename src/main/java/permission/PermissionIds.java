package permission;

import android.Manifest;

/**
 * The app's permission ids, each standing for the Android permissions of one feature.
 */
public final class PermissionIds {
    /** GPS, to map and play a course. */
    public static final String LOCATION = "PERMISSION_LOCATION";
    /** The camera, for the AR view. */
    public static final String CAMERA = "PERMISSION_CAMERA";

    private PermissionIds() {
    }

    /**
     * Any id other than CAMERA resolves to the two location permissions, including null and
     * unknown ids.
     */
    public static String[] resolve(String permissionId) {
        if (CAMERA.equals(permissionId)) {
            return new String[]{Manifest.permission.CAMERA};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
