package com.dalmetec;

import app.util.TaskRunner;

public final class HistoriqueTicketPrintCallback implements ReceiptPrinter.PrintCallback {
    public final HistoriqueTicketActivity activity;

    public HistoriqueTicketPrintCallback(HistoriqueTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        androidx.activity.PrintSuccessRunnable acao = new androidx.activity.PrintSuccessRunnable(9, this);
        activity.runOnUiThread(acao);
    }

    @Override
    public void onError(String error) {
        TaskRunner acao = new TaskRunner(
            this,
            6,
            error
        );
        activity.runOnUiThread(acao);
    }

}
