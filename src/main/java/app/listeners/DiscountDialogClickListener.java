/*
 * Applies the typed value from a dialog's EditText to the sale screen's state when a dialog button
 * is clicked. Kind 0 appends a free-amount supplement line to the basket. Kind 1 sets or clears
 * the order discount, based on the clicked button index. Any other kind stores the customer note.
 * Kinds 0 and 1 end by calling refreshTotals, so totals are recomputed from the updated fields.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.model.Basket;

import com.dalmetec.VenteActivity;

public final class DiscountDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final VenteActivity captured0;
    public final EditText captured1;

    public DiscountDialogClickListener(VenteActivity activity, EditText input, int type) { kind = type; captured0 = activity;captured1 = input;}

    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (kind) {
            case 0: { VenteActivity act = captured0;
 EditText input = captured1;
    try {
                        double val;
                        // The comma is replaced before parsing, so "2,50" is read as 2.5. Text
                        // that is not a number throws and shows the "invalid amount" toast.
                        val = Double.parseDouble(input.getText().toString().replace(',', '.'));
                        // Zero and negative amounts are ignored silently, with no line and no
                        // toast.
                        if (val <= 0) return;
                        // The line is built with a quantity of 1 at the typed price, then marked
                        // with the SUPPLEMENT code and the freeSupplement flag.
                        Basket line = new Basket(0, "SUPPLEMENT LIBRE", val, 1);
                        line.code = "SUPPLEMENT";
                        line.freeSupplement = true;
                        act.panierList.add(line);
                        // The adapter is notified after the add, at the new last index, so the
                        // list shows exactly the appended row.
                        act.cartAdapter.notifyItemInserted(act.panierList.size() - 1);
                        act.refreshTotals();
                    } catch (Exception e) {
                        Toast.makeText(act, act.localize("Montant invalide", "Invalid amount", "مبلغ غير صحيح"), Toast.LENGTH_SHORT).show();
                    } } break;
            case 1: { VenteActivity act2 = captured0;
 EditText input2 = captured1;
     // choice 2 clears the discount, 0 is a percentage, anything else a fixed amount
     if (w == 2) {
                        // Clearing resets the value, the type and the computed total, so no
                        // earlier discount stays in the totals.
                        act2.discountValue = 0;
                        act2.discountType = "";
                        act2.discountTotal = 0;
                        act2.refreshTotals();
                    } else {
                        try {
                            // For example, button 0 with "10" stores POURCENTAGE with 10, and
                            // button 1 with "5,5" stores MONTANT with 5.5. A value of zero or less
                            // leaves the current discount unchanged.
                            double val = Double.parseDouble(input2.getText().toString().replace(',', '.'));
                            if (val <= 0) return;
                            act2.discountType = (w == 0) ? "POURCENTAGE" : "MONTANT";
                            act2.discountValue = val;
                            act2.refreshTotals();
                        } catch (Exception e) {
                            Toast.makeText(act2, act2.localize("Valeur invalide", "Invalid value", "قيمة غير صحيحة"), Toast.LENGTH_SHORT).show();
                        }
                    } } break;
            default: { VenteActivity activity = captured0;
 EditText customerNoteInput = captured1;
    // The note is trimmed, so input made only of spaces stores an empty string.
    activity.customerNote = customerNoteInput.getText().toString().trim(); } break;
        }
    }
}
