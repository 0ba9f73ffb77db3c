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
        TaskRunner acao = new TaskRunner(
            this,
            18,
            message
        );
        activity.runOnUiThread(acao);
    }

    @Override
    public void onError(String error) {
        String erro = error;
        androidx.emoji2.text.PrintJobRunnable acao = new androidx.emoji2.text.PrintJobRunnable(
            this,
            message,
            erro,
            4
        );
        activity.runOnUiThread(acao);
    }

}
