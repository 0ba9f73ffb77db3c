/*
 * Closes the sale receipt dialog and, when asked, logs the user out and returns to the login
 * screen; PrintTicketRunnable posts it 1.5 seconds after printing.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;

import com.dalmetec.LoginActivity;
import com.dalmetec.VenteActivity;
import com.dalmetec.VenteReceiptCallback;

public final class DismissSaleRunnable implements Runnable {
    public final VenteReceiptCallback saleContext;
    public final Dialog dialog;
    public final boolean resetToLogin;

    public DismissSaleRunnable(VenteReceiptCallback saleContext, Dialog dialog, boolean resetToLogin) {
        this.saleContext = saleContext;
        this.dialog = dialog;
        this.resetToLogin = resetToLogin;
    }

    @Override
    public final void run() {
        VenteReceiptCallback callback = saleContext;
        Dialog dialog = this.dialog;
        // Dismissal is skipped when the dialog is no longer showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (resetToLogin) {
            VenteActivity activity = callback.activity;
            // Logout happens only while PermissionChecker.enabled is set. The session is cleared
            // before LoginActivity starts, and CLEAR_TOP together with finish removes the sale
            // screen from the back stack.
            if (PermissionChecker.enabled) {
                PermissionChecker.session = null;
                PermissionChecker.enabled = false;
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
