/*
 * Handles long clicks for several adapters, with kind picking both the adapter type and the target
 * type: 0 for FamilyAdapter with a Voucher, 1 for PanierAdapter with its row holder, 2 for
 * ProductAdapter with a DeliveryInfo, and any other value for UserRightsAdapter with a UserRecord.
 * A kind that does not match the objects passed in fails with ClassCastException at the casts.
 * Every branch returns true, which consumes the long click even when no listener is set.
 */
package app.adapter;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetec.UserActivity;
import com.dalmetec.VenteActivity;

import app.listeners.ActionDialogListener;

import app.model.DeliveryInfo;
import app.model.UserRecord;
import app.model.Voucher;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final RecyclerView.Adapter owner;
    /**
     * The row's data object or view holder; its type must match kind.
     */
    public final Object target;

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                FamilyAdapter adapter = (FamilyAdapter) this.owner;
                Voucher item = (Voucher) this.target;
                if (adapter.listener != null) {
                    adapter.listener.onFamilyLongClick(item);
                }
                return true;
            case 1:
                PanierAdapter adapter2 = (PanierAdapter) this.owner;
                PanierAdapter.PanierViewHolder holder = (PanierAdapter.PanierViewHolder) this.target;
                // The position is read at press time rather than at bind time, so it stays correct
                // after rows above it were removed; -1 drops the press.
                int pos = holder.getAdapterPosition();
                if (adapter2.listener != null && pos != -1) {
                    ((VenteActivity) adapter2.listener).showLineDiscountDialog(pos);
                }
                return true;
            case 2:
                ProductAdapter adapter3 = (ProductAdapter) this.owner;
                DeliveryInfo item3 = (DeliveryInfo) this.target;
                if (adapter3.listener != null) {
                    adapter3.listener.onProductLongClick(item3);
                }
                return true;
            default:
                UserRightsAdapter adapter4 = (UserRightsAdapter) this.owner;
                UserRecord user = (UserRecord) this.target;
                if (adapter4.listener != null) {
                    UserActivity host = (UserActivity) adapter4.listener;
                    // The default admin is matched case-sensitively, while the maintenance account
                    // name is matched ignoring case. Both are refused with a toast and no dialog
                    // is shown.
                    if ("admin".equals(user.username)) {
                        Toast.makeText(host, "Impossible de supprimer l'admin par défaut", Toast.LENGTH_LONG).show();
                    } else if ("usermaintenance".equalsIgnoreCase(user.username)) {
                        Toast.makeText(host, "Compte maintenance automatique : suppression interdite", Toast.LENGTH_LONG).show();
                    } else {
                        AlertDialog.Builder b = new AlertDialog.Builder(host);
                        b.setTitle("Supprimer");
                        b.setMessage("Supprimer l'utilisateur \"" + user.username + "\" ?");
                        b.setPositiveButton("Oui", new ActionDialogListener(host, user, 8));
                        // A null listener on "Non" lets the dialog simply dismiss.
                        b.setNegativeButton("Non", null);
                        b.show();
                    }
                }
                return true;
        }
    }

    public LongClickHandler(RecyclerView.Adapter adapter, Object obj, int i) {
        kind = i;
        owner = adapter;
        target = obj;
    }
}
