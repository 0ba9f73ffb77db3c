/*
 * Handles clicks on a basket row, with the int kind chosen at construction picking the action: 0
 * adds one to the quantity, 1 decrements, 2 deletes, 3 opens the message dialog, and any other
 * value selects the row. Each action reads the holder's adapter position when the click happens,
 * so it acts on the row the holder shows now. Kinds 0 to 3 also need the adapter's listener, cast
 * to VenteActivity, and work on that activity's panierList and cartAdapter.
 */
package app.adapter;

import android.view.View;

import com.dalmetec.VenteActivity;

import app.model.Basket;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final PanierAdapter.PanierViewHolder holder;
    public final PanierAdapter owner;

    public ClickHandler(PanierAdapter adapter, PanierAdapter.PanierViewHolder holder, int i) {
        kind = i;
        owner = adapter;
        this.holder = holder;
    }
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int j = holder.getAdapterPosition();
                // A position of -1 means the holder is no longer bound to a row, for example while
                // its removal is pending, so the click is dropped.
                if (owner.listener != null && j != -1) {
                    VenteActivity host = (VenteActivity) owner.listener;
                    Basket item = (Basket) host.panierList.get(j);
                    // Totals are recomputed before the row and the overall totals are redrawn.
                    item.quantity += 1.0;
                    item.computeTotals();
                    host.cartAdapter.notifyItemChanged(j);
                    host.refreshTotals();
                }
                return;
            }
            case 1: {
                int pos = holder.getAdapterPosition();
                if (owner.listener != null && pos != -1) {
                    ((VenteActivity) owner.listener).decrementLine(pos);
                }
                return;
            }
            case 2: {
                int pos = holder.getAdapterPosition();
                if (owner.listener != null && pos != -1) {
                    VenteActivity host = (VenteActivity) owner.listener;
                    host.panierList.remove(pos);
                    host.cartAdapter.notifyItemRemoved(pos);
                    // Rows after the removed one shift up by one, so they are rebound to get
                    // backgrounds that match their new positions. For example, with row 5
                    // selected, deleting row 2 moves the selection to 4.
                    host.cartAdapter.notifyItemRangeChanged(pos, host.panierList.size());
                    // The selection follows its row: cleared with that row, or moved up with it.
                    if (owner.selectedPosition == pos) owner.selectedPosition = -1;
                    else if (owner.selectedPosition > pos) owner.selectedPosition--;
                    host.refreshTotals();
                }
                return;
            }
            case 3: {
                int pos = holder.getAdapterPosition();
                if (owner.listener != null && pos != -1) {
                    ((VenteActivity) owner.listener).showLineMessageDialog(pos);
                }
                return;
            }
            default: {
                int n = holder.getAdapterPosition();
                if (n != -1) {
                    // The previously selected row is redrawn to drop its highlight and the new one
                    // to show it; old is -1 when nothing was selected, which skips the first
                    // redraw.
                    int old = owner.selectedPosition;
                    owner.selectedPosition = n;
                    if (old >= 0) {
                        owner.notifyItemChanged(old);
                    }
                    if (owner.selectedPosition >= 0) {
                        owner.notifyItemChanged(owner.selectedPosition);
                    }
                }
            }
        }
    }
}
