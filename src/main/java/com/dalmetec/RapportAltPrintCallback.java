package com.dalmetec;

import app.util.TaskRunner;

public final class RapportAltPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportActivity activity;

    public RapportAltPrintCallback(RapportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        androidx.activity.PrintSuccessRunnable acao = new androidx.activity.PrintSuccessRunnable(15, this);
        activity.runOnUiThread(acao);
    }

    @Override
    public void onError(String error) {
        TaskRunner acao = new TaskRunner(
            this,
            11, 
            error
        );
        activity.runOnUiThread(acao);
    }
}
