package com.dalmetec;

import app.util.TaskRunner;

public final class RapportPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportActivity activity;

    public RapportPrintCallback(RapportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        androidx.activity.PrintSuccessRunnable acao = new androidx.activity.PrintSuccessRunnable(14, this);
        activity.runOnUiThread(acao);
    }

    @Override
    public void onError(String error) {
        TaskRunner acao = new TaskRunner(
            this,
            10, 
            error
        );
        activity.runOnUiThread(acao);
    }
}
