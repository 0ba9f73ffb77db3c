/*
 * Applies the result of one of two cart-line dialogs, either a note or a discount. The constructor
 * used fixes which one, since both constructors take the same arguments in a different order. Each
 * path changes the Basket in place, then refreshes that one adapter row and the activity totals.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.model.Basket;

import com.dalmetec.VenteActivity;

/**
 * OnClickListener for line dialogs. Mode determines dialog type:
 * mode 0: note dialog (saves text note)
 * mode 1: discount dialog (applies percent/amount discount)
 */
public final class DiscountDialogListener implements DialogInterface.OnClickListener {

    private final int mode;
    private final VenteActivity activity;
    private final Basket orderLine;
    private final int index;
    private final EditText input;

    /**
     * EditText before index selects mode 0, the note dialog.
     */
    public DiscountDialogListener(VenteActivity activity, Basket orderLine, EditText input, int index) {
        this.mode = 0;
        this.activity = activity;
        this.orderLine = orderLine;
        this.input = input;
        this.index = index;
    }

    /**
     * Index before EditText selects mode 1, the discount dialog.
     */
    public DiscountDialogListener(VenteActivity activity, Basket orderLine, int index, EditText input) {
        this.mode = 1;
        this.activity = activity;
        this.orderLine = orderLine;
        this.index = index;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        switch (mode) {
            case 0: // note dialog
                // The note is stored trimmed; empty input leaves an empty note.
                orderLine.note = input.getText().toString().trim();
                activity.cartAdapter.notifyItemChanged(index);
                activity.refreshTotals();
                break;

            default: // discount dialog
                // choice 2 removes the discount
                if (which == 2) {
                    // Type, value and amount are all cleared so the line carries no discount, with
                    // totals recomputed along the way.
                    orderLine.discountType = "";
                    orderLine.computeTotals();
                    orderLine.discountValue = 0.0;
                    orderLine.discountAmount = 0.0;
                    orderLine.computeTotals();
                    activity.cartAdapter.notifyItemChanged(index);
                    activity.refreshTotals();
                    return;
                }

                try {
                    // A comma is accepted as the decimal separator, so "12,5" parses as 12.5.
                    // Empty or non-numeric text throws and ends in the invalid-value toast.
                    double value = Double.parseDouble(input.getText().toString().replace(',', '.'));
                    // Zero or negative values return silently and leave the current discount
                    // unchanged.
                    if (value <= 0.0) return;

                    // choice 0 is a percentage, any other choice an amount
                    orderLine.discountType = which == 0 ? "POURCENTAGE" : "MONTANT";
                    // Totals are recomputed once the type is set and again once the value is set.
                    orderLine.computeTotals();
                    orderLine.discountValue = value;
                    orderLine.computeTotals();
                    activity.cartAdapter.notifyItemChanged(index);
                    activity.refreshTotals();
                } catch (Exception e) {
                    Toast.makeText(activity, activity.localize("Valeur invalide", "Invalid value", "قيمة غير صحيحة"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
