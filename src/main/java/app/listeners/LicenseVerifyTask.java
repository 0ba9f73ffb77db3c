/*
 * Runnable meant for a background thread: it does the blocking server check, then hands the result
 * to the UI thread, where the preferences, toasts and dialog are handled.
 */
package app.listeners;

import android.app.Activity;
import android.widget.Toast;

import licenseserver.LicenseServer;

/**
 * Asks the licence server about the serial on its own thread, then reports on the UI thread: an
 * accepted serial activates the device, a refused one brings the activation dialog back.
 */
public final class LicenseVerifyTask implements Runnable {
    public final LicenseManager manager;
    public final String deviceId;
    public final String serial;
    public final Activity activity;
    public final boolean flag;

    public LicenseVerifyTask(LicenseManager manager, String deviceId, String serial, Activity activity, boolean flag) {
        this.manager = manager;
        this.deviceId = deviceId;
        this.serial = serial;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean accepted;
        try {
            accepted = LicenseServer.verify(deviceId, serial);
        } catch (Exception e) {
            // Any failure, such as having no network, counts as a refusal, so the user gets the
            // dialog again instead of an error.
            accepted = false;
        }
        // An effectively final copy is needed for the lambda, because accepted is assigned in two
        // branches.
        final boolean ok = accepted;
        activity.runOnUiThread(() -> {
            if (ok) {
                manager.markActivated(serial);
                Toast.makeText(manager.context, "Licence activée", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(manager.context, "Licence refusée", Toast.LENGTH_LONG).show();
                // flag is passed on, so the reopened dialog keeps the same cancelable setting.
                manager.showActivationDialog(activity, flag);
            }
        });
    }
}
