/*
 * Print callback for RapportActivity that posts each outcome to the UI thread. It differs from
 * RapportPrintCallback only in the integers it passes: 15 on success and 11 on error.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class RapportAltPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportActivity activity;

    public RapportAltPrintCallback(RapportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new androidx.activity.PrintSuccessRunnable(15, this));
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(new TaskRunner(
            this,
            11, 
            error
        ));
    }
}
