/*
 * Rebuilds the sale screen's cart panel by calling setupCartPanel on the VenteActivity each time
 * the dialog it is attached to is dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalmetec.VenteActivity;

public final class VenteDismissListener implements DialogInterface.OnDismissListener {
    public final VenteActivity activity;

    public VenteDismissListener(VenteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        this.activity.setupCartPanel();
    }
}
