/*
 * Reports the outcome of a stock-summary print to RapportStockIngredientActivity on its UI thread.
 * Both paths pass the activity and the integer 13 to a TaskRunner and differ only in the message
 * text.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class RapportStockPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportStockIngredientActivity activity;

    public RapportStockPrintCallback(RapportStockIngredientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new TaskRunner(
            activity,
            13, 
            "Ticket bilan stock imprimé"
        ));
    }

    @Override
    public void onError(String error) {
        // The error is prefixed as is, so a null error shows as "null" after the prefix.
        String message = "Erreur impression : " + error;
        activity.runOnUiThread(new TaskRunner(
            activity,
            13, 
            message
        ));
    }
}
