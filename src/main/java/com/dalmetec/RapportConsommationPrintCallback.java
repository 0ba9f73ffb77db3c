/*
 * Reports the outcome of a consumption-ticket print to RapportConsommationActivity on its UI
 * thread. Both paths pass the activity and the integer 12 to a TaskRunner and differ only in the
 * message text.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class RapportConsommationPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportConsommationActivity activity;

    public RapportConsommationPrintCallback(RapportConsommationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new TaskRunner(
            activity,
            12, 
            "Ticket consommation imprimé"
        ));
    }

    @Override
    public void onError(String error) {
        // Example: the error "timeout" becomes "Erreur impression : timeout". A null error shows
        // as "null".
        String message = "Erreur impression : " + error;
        activity.runOnUiThread(new TaskRunner(
            activity,
            12, 
            message
        ));
    }
}
