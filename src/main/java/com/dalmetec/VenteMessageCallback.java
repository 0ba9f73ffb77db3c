/*
 * Holds a log message next to VenteActivity. On success a TaskRunner on the UI thread receives the
 * stored message. On failure a PrintJobRunnable on the UI thread receives both the stored message
 * and the printer's error.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class VenteMessageCallback implements ReceiptPrinter.PrintCallback {
    public final VenteActivity activity;
    public final String message;

    public VenteMessageCallback(VenteActivity activity, String logMessage) {
        this.activity = activity;
        this.message = logMessage;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new TaskRunner(
            this,
            18,
            message
        ));
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(new androidx.emoji2.text.PrintJobRunnable(
            this,
            message,
            error,
            4
        ));
    }

}
