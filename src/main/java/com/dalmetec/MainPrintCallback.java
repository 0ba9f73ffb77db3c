package com.dalmetec;

import app.util.TaskRunner;

public final class MainPrintCallback implements ReceiptPrinter.PrintCallback {
    public final MainActivity activity;

    public MainPrintCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        androidx.activity.PrintSuccessRunnable acao = new androidx.activity.PrintSuccessRunnable(12, this);
        activity.runOnUiThread(acao);
    }

    @Override
    public void onError(String error) {
        String message = error;
        TaskRunner acao = new TaskRunner(
            this,
            7,
            message
        );
        activity.runOnUiThread(acao);
    }
}
