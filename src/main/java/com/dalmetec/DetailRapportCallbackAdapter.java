/*
 * Relays ReceiptPrinter print results onto the UI thread of the owning DetailRapportActivity:
 * success posts a PrintSuccessRunnable, and an error posts a TaskRunner carrying the message.
 */
package com.dalmetec;

import androidx.activity.PrintSuccessRunnable;

import app.util.TaskRunner;

public final class DetailRapportCallbackAdapter implements ReceiptPrinter.PrintCallback {
    public final DetailRapportActivity activity;

    public DetailRapportCallbackAdapter(DetailRapportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        activity.runOnUiThread(new PrintSuccessRunnable(8, this));
    }

    @Override
    public final void onError(String message) {
        activity.runOnUiThread(new TaskRunner(this, 4, message));
    }
}
