package com.dalmetec;

import app.util.TaskRunner;

public final class VenteCallback implements ReceiptPrinter.PrintCallback {
    public final VenteActivity activity;

    public VenteCallback(VenteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        androidx.activity.PrintSuccessRunnable acao = new androidx.activity.PrintSuccessRunnable(16, this);
        activity.runOnUiThread(acao);
    }

    @Override
    public void onError(String error) {
        TaskRunner acao = new TaskRunner(
            this,
            16,
            error
        );
        activity.runOnUiThread(acao);
    }

}
