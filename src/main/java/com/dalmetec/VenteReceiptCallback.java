/*
 * Keeps what is needed to react to a sale receipt print (settings, order, items, total label and
 * open dialog) and hands it to runnables on the UI thread. Success passes all of it, plus
 * dismissOnSuccess, to PrintTicketRunnable. Failure passes only the error text and the total label
 * to a PrintJobRunnable.
 */
package com.dalmetec;

import android.app.Dialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.listeners.PrintTicketRunnable;
import app.model.AppSettings;
import app.model.OrderCode;
import app.model.Tariff;

public final class VenteReceiptCallback implements ReceiptPrinter.PrintCallback {
    public final VenteActivity activity;
    public final AppSettings config;
    public final OrderCode ticket;
    public final List<Tariff> items;
    public final TextView totalView;
    public final Dialog dialog;
    /**
     * Passed on untouched to the success runnable; this class never reads it.
     */
    public final boolean dismissOnSuccess;

    public VenteReceiptCallback(VenteActivity activity, AppSettings config, OrderCode ticket, ArrayList<Tariff> items, TextView totalView, Dialog dialog, boolean dismissOnSuccess) {
        this.activity = activity;
        this.config = config;
        this.ticket = ticket;
        // The list is stored by reference, so changes the caller makes later are visible to the
        // success runnable.
        this.items = items;
        this.totalView = totalView;
        this.dialog = dialog;
        this.dismissOnSuccess = dismissOnSuccess;
    }

    @Override
    public void onSuccess() {
        // Runs on the UI thread with the state captured at construction.
        activity.runOnUiThread(new PrintTicketRunnable(
            this,
            config,
            ticket,
            items,
            totalView,
            dialog,
            dismissOnSuccess
        ));
    }

    @Override
    public void onError(String error) {
        // The order, items and dialog are not passed on failure; only the label and the error text
        // are.
        activity.runOnUiThread(new androidx.emoji2.text.PrintJobRunnable(
            this,
            error,
            totalView,
            3
        ));
    }

}
