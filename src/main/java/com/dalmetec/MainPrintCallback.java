/*
 * Passes print success or failure to MainActivity by wrapping each outcome in a runnable posted to
 * the activity's UI thread. A failure forwards the printer's error text unchanged.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class MainPrintCallback implements ReceiptPrinter.PrintCallback {
    public final MainActivity activity;

    public MainPrintCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new androidx.activity.PrintSuccessRunnable(12, this));
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(new TaskRunner(
            this,
            7,
            error
        ));
    }
}
