/*
 * Reports the outcome of a purchase-report print to RapportAchatIngredientActivity on its UI
 * thread. Both paths pass the activity and the integer 8 to a TaskRunner and differ only in the
 * text: a fixed confirmation or the prefixed error.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class RapportAchatPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportAchatIngredientActivity activity;

    public RapportAchatPrintCallback(RapportAchatIngredientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new TaskRunner(
            activity,
            8, 
            "Ticket rapport achat imprimé"
        ));
    }

    @Override
    public void onError(String error) {
        // A null error still concatenates and gives "Erreur impression : null".
        String message = "Erreur impression : " + error;
        activity.runOnUiThread(new TaskRunner(
            activity,
            8, 
            message
        ));
    }
}
