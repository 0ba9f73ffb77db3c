/*
 * Print callback for RapportActivity that posts success (14) or the unchanged error text (10) as
 * runnables to the activity's UI thread.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class RapportPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportActivity activity;

    public RapportPrintCallback(RapportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new androidx.activity.PrintSuccessRunnable(14, this));
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(new TaskRunner(
            this,
            10, 
            error
        ));
    }
}
