/*
 * Passes the result of a print job to HistoriqueTicketActivity by posting a runnable to that
 * activity's UI thread. A failure carries the printer's error text unchanged, together with this
 * callback.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class HistoriqueTicketPrintCallback implements ReceiptPrinter.PrintCallback {
    public final HistoriqueTicketActivity activity;

    public HistoriqueTicketPrintCallback(HistoriqueTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new androidx.activity.PrintSuccessRunnable(9, this));
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(new TaskRunner(
            this,
            6,
            error
        ));
    }

}
