/*
 * Dialog button handler that empties one cart line's note. It then redraws only that line's
 * adapter row at the stored index and recomputes the screen totals.
 */
package app.listeners;

import android.content.DialogInterface;

import app.model.Basket;

import com.dalmetec.VenteActivity;

/**
 * DialogInterface.OnClickListener for clearing a line note.
 * Clears the note and refreshes the cart.
 */
public final class ClearNoteListener implements DialogInterface.OnClickListener {

    private final VenteActivity activity;
    private final Basket basket;
    private final int index;

    public ClearNoteListener(VenteActivity activity, Basket basket, int index) {
        this.activity = activity;
        this.basket = basket;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        basket.note = "";
        activity.cartAdapter.notifyItemChanged(index);
        activity.refreshTotals();
    }
}
