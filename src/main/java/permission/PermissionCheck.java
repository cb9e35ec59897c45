/*
 * A static-only helper that checks Android runtime permissions against the current grants and
 * stops at the first one that is missing.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionCheck {
    private PermissionCheck() {
    }

    /** True when every given Android permission is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        // When no permissions are given the loop body never runs, and the answer is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
