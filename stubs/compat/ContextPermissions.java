// Stand-in for a ContextCompat.checkSelfPermission-style helper: the framework's permission check.
package compat;

import android.content.Context;

public final class ContextPermissions {
    private ContextPermissions() {}

    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
