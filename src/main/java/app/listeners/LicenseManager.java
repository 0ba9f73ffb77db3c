/*
 * Keeps the licence flag and serial in a private SharedPreferences file named licence, and builds
 * the activation dialog. isActivated reads the flag that markActivated writes. getDeviceId
 * supplies the ID that the dialog shows and hands to the button listeners. Those listeners start
 * the check, which ends either in markActivated or in a new dialog.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the activation state of this device and shows the activation dialog. Only a serial that
 * the licence server accepts (LicenseVerifyTask) marks the device activated.
 */
public final class LicenseManager {
    public final Context context;

    public LicenseManager(Context context) {
        // Only the application context is kept, so a manager that outlives an activity does not
        // keep that activity alive.
        this.context = context.getApplicationContext();
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences("licence", Context.MODE_PRIVATE);
    }

    public boolean isActivated() {
        // Returns false until markActivated has run on this install, because the key does not
        // exist before that.
        return prefs().getBoolean("active", false);
    }

    public void markActivated(String serial) {
        // apply() writes to disk in the background, but the preferences already return true right
        // after this call.
        prefs().edit().putBoolean("active", true).putString("serial", serial).apply();
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The ID is uppercased for display, and a null ANDROID_ID gives an empty ID instead of a
        // crash.
        return id == null ? "" : id.toUpperCase();
    }

    /** The dialog cannot be dismissed without a choice when flag is set. */
    public void showActivationDialog(Activity activity, boolean flag) {
        String deviceId = getDeviceId();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 20, 40, 0);
        TextView idView = new TextView(activity);
        idView.setText("ID Appareil : " + deviceId);
        // Selectable so that the ID can be copied.
        idView.setTextIsSelectable(true);
        EditText serialInput = new EditText(activity);
        serialInput.setHint("Serial");
        serialInput.setSingleLine(true);
        layout.addView(idView);
        layout.addView(serialInput);
        // Each AlertDialog button closes the dialog after its listener runs, so a failed check has
        // to open a new dialog. When flag is set, the back key and outside touches cannot close
        // it.
        new AlertDialog.Builder(activity)
                .setTitle("Activation de la licence")
                .setView(layout)
                .setCancelable(!flag)
                .setPositiveButton("Vérifier", new SelectionClickListener(this, serialInput, activity, flag, deviceId, 0))
                .setNeutralButton("WhatsApp", new WhatsAppActivationListener(this, deviceId, activity, flag))
                .setNegativeButton("Quitter", new MultiClickListener(1, activity))
                .show();
    }
}
