package com.dalmetec;

import app.util.TaskRunner;

public final class RapportAchatPrintCallback implements ReceiptPrinter.PrintCallback {
    public final RapportAchatIngredientActivity activity;

    public RapportAchatPrintCallback(RapportAchatIngredientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Runnable acao = new TaskRunner(
            activity,
            8, 
            "Ticket rapport achat imprimé"
        );
        activity.runOnUiThread(acao);
    }

    @Override
    public void onError(String error) {
        String message = "Erreur impression : " + error;
        Runnable acao = new TaskRunner(
            activity,
            8, 
            message
        );
        activity.runOnUiThread(acao);
    }
}
