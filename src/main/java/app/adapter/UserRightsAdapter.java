/*
 * Lists user records in a RecyclerView, showing each user's name, role and a one-line summary of
 * their rights. onCreateViewHolder inflates the row, and the holder looks up its three text views.
 * onBindViewHolder builds the rights text from the record's boolean flags and puts a new click
 * listener and long-click listener on the row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetec.R;

import java.util.List;

import app.listeners.MultiClickListener2;

import app.model.UserRecord;

public final class UserRightsAdapter extends RecyclerView.Adapter<UserRightsAdapter.UserRightsViewHolder> {
    /**
     * The list is not final, so it can be replaced. getItemCount treats a replacement with null as
     * an empty list.
     */
    public List<UserRecord> items;
    public final OnUserActionListener listener;

    public interface OnUserActionListener {}

    public UserRightsAdapter(List<UserRecord> items, OnUserActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final UserRightsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false);
        return new UserRightsViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(UserRightsViewHolder holder, int position) {
        UserRecord user = items.get(position);

        holder.usernameView.setText(user.username);
        holder.roleView.setText(user.role);

        // For example, a non-admin with only droitVente and droitRapport set gets "Droits: Vente,
        // Rapports", and one with no flags set gets "Droits: AUCUN".
        StringBuilder droits = new StringBuilder("Droits: ");
        // For an admin the individual flags are never read, and the summary is always the single
        // admin label.
        if (user.isAdmin()) {
            droits.append("TOUS (admin)");
        } else {
            // first stays true until some right is appended, so ", " goes only before the second
            // and later entries and never leads the list.
            boolean first = true;
            if (user.droitVente) {
                droits.append("Vente");
                first = false;
            }
            if (user.droitProduit) {
                droits.append(first ? "" : ", ").append("Produits");
                first = false;
            }
            if (user.droitFamille) {
                droits.append(first ? "" : ", ").append("Familles");
                first = false;
            }
            if (user.droitRapport) {
                droits.append(first ? "" : ", ").append("Rapports");
                first = false;
            }
            if (user.droitRapportTousCaissiers) {
                droits.append(first ? "" : ", ").append("Tous caissiers");
                first = false;
            }
            if (user.droitParametres) {
                droits.append(first ? "" : ", ").append("Paramètres");
                first = false;
            }
            if (user.utiliserRfid) {
                droits.append(first ? "" : ", ").append("RFID");
                first = false;
            }
            if (user.fermerSessionApresTicket) {
                droits.append(first ? "" : ", ")
                        .append("Fermeture session après ticket");
                first = false;
            }
            // This is still true only when none of the eight flags above was set.
            if (first) droits.append("AUCUN");
        }
        holder.rightsView.setText(droits.toString());

        // Both listeners are replaced on every bind, so a recycled view acts on the user now bound
        // to it.
        holder.itemView.setOnClickListener(new MultiClickListener2(this, 5, user));
        holder.itemView.setOnLongClickListener(
                new LongClickHandler(this, user, 3));
    }

    @Override
    public final int getItemCount() {
        // A null list yields zero rows, which keeps items.get in onBindViewHolder from being
        // called on it.
        return items == null ? 0 : items.size();
    }

    public static final class UserRightsViewHolder extends RecyclerView.ViewHolder {
        public final TextView usernameView;
        public final TextView roleView;
        public final TextView rightsView;

        public UserRightsViewHolder(View view) {
            super(view);
            usernameView = view.findViewById(R.id.tvUsername);
            roleView = view.findViewById(R.id.tvRole);
            rightsView = view.findViewById(R.id.tvDroits);
        }
    }
}
