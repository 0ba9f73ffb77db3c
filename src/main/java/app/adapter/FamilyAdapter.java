/*
 * Shows a list of Voucher entries as family tiles and highlights the one at selectedPosition. Each
 * tile gets a click listener (ActionClickListener, kind 1) and a long-click listener
 * (LongClickHandler, kind 0, which forwards to onFamilyLongClick).
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetec.R;

import java.util.List;

import app.listeners.ActionClickListener;
import app.model.Voucher;

public final class FamilyAdapter extends RecyclerView.Adapter {
    public final FamilyListener listener;
    public List<Voucher> families;
    /**
     * Starts at 0, so the first row is highlighted before any click; this file only compares it
     * with positions and never range-checks it.
     */
    public int selectedPosition = 0;

    public interface FamilyListener {
        void onFamilyLongClick(Voucher family);

        void onFamilyClick(Voucher family);
    }

    public FamilyAdapter(List<Voucher> families, FamilyListener listener) {
        this.families = families;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_famille, parent, false);
        return new FamilyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FamilyViewHolder viewHolder = (FamilyViewHolder) holder;
        // families must not be null here; getItemCount returns 0 for null, so no bind happens in
        // that case.
        final Voucher family = families.get(position);
        viewHolder.nameView.setText(family.name);
        if (position == selectedPosition) {
            viewHolder.itemView.setBackgroundResource(R.drawable.bg_famille_selected);
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.bg_famille_normal);
        }
        // New listeners are created on every bind, so each one captures the Voucher this holder
        // currently shows.
        viewHolder.itemView.setOnClickListener(new ActionClickListener(this, viewHolder, family, 1));
        viewHolder.itemView.setOnLongClickListener(new LongClickHandler(this, family, 0));
    }

    @Override
    public int getItemCount() {
        return families == null ? 0 : families.size();
    }

    public static final class FamilyViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public FamilyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvNomFamille);
        }
    }
}
