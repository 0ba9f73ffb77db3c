// Stand-in for an ActivityCompat.requestPermissions-style helper: the framework's permission request.
package permissionrequest;

import android.app.Activity;

public final class PermissionRequester {
    private PermissionRequester() {}

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
