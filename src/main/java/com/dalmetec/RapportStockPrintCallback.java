package com.dalmetec;

import app.util.TaskRunner;

public final class RapportStockPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportStockIngredientActivity activity;

    public RapportStockPrintCallback(RapportStockIngredientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Runnable acao = new TaskRunner(
            activity,
            13, 
            "Ticket bilan stock imprimé"
        );
        activity.runOnUiThread(acao);
    }

    @Override
    public void onError(String error) {
        String message = "Erreur impression : " + error;
        Runnable acao = new TaskRunner(
            activity,
            13, 
            message
        );
        activity.runOnUiThread(acao);
    }
}
