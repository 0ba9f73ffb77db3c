/*
 * Answers the activation dialog's button by opening a messaging link prefilled with the device ID
 * and a request for a licence number. It then reopens the activation dialog through LicenseManager
 * with the same closeAfter flag.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class WhatsAppActivationListener implements DialogInterface.OnClickListener {
    public final LicenseManager manager;
    public final String deviceId;
    public final Activity activity;
    public final boolean closeAfter;

    public WhatsAppActivationListener(
            LicenseManager manager,
            String deviceId,
            Activity activity,
            boolean closeAfter) {
        this.manager = manager;
        this.deviceId = deviceId;
        this.activity = activity;
        this.closeAfter = closeAfter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LicenseManager manager = this.manager;
        String message = "Bonjour,\nVoici les informations pour activer SuperCaisse :\n\nID Appareil : " + deviceId
                + "\n\nMerci de me donner le numero de licence.";
        Intent intent = new Intent("android.intent.action.VIEW");
        // Uri.encode escapes the spaces and line breaks of the message so it fits in the text
        // query parameter.
        intent.setData(Uri.parse("https://wa.me/10000000000?text=" + Uri.encode(message)));
        // FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(268435456);
        // The activity is started from manager.context, not from activity; the new-task flag lets
        // this work when that context is not an Activity.
        manager.context.startActivity(intent);
        // The dialog is shown again right away, whether or not the link opened.
        manager.showActivationDialog(activity, closeAfter);
    }
}
