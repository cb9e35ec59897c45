package util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionCheck;
import permission.PermissionIds;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** The ids of the permissions not granted yet: location (GPS), then camera (AR view). */
    public static List<String> getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        // The order of this array sets the order of the result. When everything is granted, the
        // list is empty.
        for (String id : new String[]{PermissionIds.LOCATION, PermissionIds.CAMERA}) {
            if (!PermissionCheck.hasPermissions(context, PermissionIds.resolve(id))) {
                missing.add(id);
            }
        }
        return missing;
    }
}
