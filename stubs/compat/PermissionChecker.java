// Stand-in for a PermissionChecker-style helper: the framework's permission check.
package compat;

import android.content.Context;

public final class PermissionChecker {
    private PermissionChecker() {}

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
