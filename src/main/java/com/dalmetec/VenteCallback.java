/*
 * Print callback for VenteActivity that posts success (16) or the unchanged error text (16) as
 * runnables to the activity's UI thread.
 */
package com.dalmetec;

import app.util.TaskRunner;

public final class VenteCallback implements ReceiptPrinter.PrintCallback {
    public final VenteActivity activity;

    public VenteCallback(VenteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new androidx.activity.PrintSuccessRunnable(16, this));
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(new TaskRunner(
            this,
            16,
            error
        ));
    }

}
