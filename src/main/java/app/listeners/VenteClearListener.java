/*
 * Confirmation callbacks on the sales screen. Action 0 empties the cart and resets the customer
 * note and all discount state, then redraws the list and recomputes totals. Any other code only
 * clears the customer note.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalmetec.VenteActivity;

public final class VenteClearListener implements DialogInterface.OnClickListener {
    public final int action;
    public final VenteActivity activity;

    public VenteClearListener(VenteActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.action) {
            case 0: {
                VenteActivity activity = this.activity;
                // Discount value, type and total are reset along with the cart, so the next sale
                // does not carry over the previous one's discount.
                activity.panierList.clear();
                this.activity.customerNote = "";
                this.activity.discountValue = 0.0;
                this.activity.discountType = "";
                this.activity.discountTotal = 0.0;
                // The whole list is redrawn because every row was removed at once.
                this.activity.cartAdapter.notifyDataSetChanged();
                this.activity.refreshTotals();
                break;
            }
            default: {
                this.activity.customerNote = "";
            }
        }
    }
}
