/*
 * Click handler for a button in a VenteActivity dialog. It always dismisses the dialog. Only when
 * built for logout, and while the static session flag is on, does it clear the shared session. In
 * that case it also starts the login screen on a cleared stack and finishes the sales screen.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalmetec.LoginActivity;
import com.dalmetec.VenteActivity;

/**
 * Dismisses a VenteActivity dialog; when logging out with an open session,
 * clears the session and returns to the login screen.
 */
public final class LogoutClickListener implements View.OnClickListener {

    private final VenteActivity activity;
    private final Dialog dialog;
    private final boolean logout;

    public LogoutClickListener(VenteActivity activity, Dialog dialog, boolean logout) {
        this.activity = activity;
        this.dialog = dialog;
        this.logout = logout;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (logout && PermissionChecker.enabled) {
            PermissionChecker.session = null;
            PermissionChecker.enabled = false;
            Intent li = new Intent(activity, LoginActivity.class);
            // CLEAR_TOP closes activities stacked above an existing login screen instead of adding
            // another one above them.
            li.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(li);
            activity.finish();
        }
    }
}
