/*
 * Binds basket lines (Basket) to rows showing name, unit price, quantity, total and an optional
 * message line, and highlights the row at selectedPosition. Every row gets five ClickHandler
 * instances, kinds 0 to 4, for plus, minus, delete, message and row selection, plus a
 * LongClickHandler of kind 1 for the line discount. These handlers read and write selectedPosition
 * and reach the sale screen through listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetec.R;

import java.util.List;
import java.util.Locale;

import app.model.Basket;

public final class PanierAdapter extends RecyclerView.Adapter {
    /**
     * The handlers cast this to VenteActivity, so the object passed in must be one for the row
     * buttons to work.
     */
    public final PanierListener listener;


    public final List<Basket> items;
    /**
     * -1 means no row is selected; ClickHandler keeps this value in step when rows are deleted.
     */
    public int selectedPosition = -1;

    /**
     * Declares no methods; it only types the listener that the handlers cast.
     */
    public interface PanierListener {
    }

    public PanierAdapter(List<Basket> items, PanierListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_panier, parent, false);
        return new PanierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PanierViewHolder viewHolder = (PanierViewHolder) holder;
        final Basket item = items.get(position);
        viewHolder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.bg_panier_item_selected : R.drawable.bg_panier_item);
        viewHolder.designationView.setText(item.name);

        // Amounts use the device locale, so the decimal separator may be a comma, as in "12,50
        // DH".
        viewHolder.priceView.setText(String.format(Locale.getDefault(), "%.2f DH", item.unitPrice));
        viewHolder.quantityView.setText(String.format(Locale.getDefault(), "%.2f", item.quantity));
        viewHolder.totalView.setText(String.format(Locale.getDefault(), "%.2f DH", item.total));
        // Collects up to three parts, the note, the discount and the free supplement, separated by
        // newlines. For example, a note "sans sel" with a 5 DH discount of type POURCENTAGE and
        // value 10 gives "Note: sans sel", a newline, then "Remise: -5.00 DH (10.00%)".
        StringBuilder messageBuilder = new StringBuilder();
        if (item.note != null && !item.note.trim().isEmpty()) {
            messageBuilder.append("Note: ").append(item.note);
        }
        // Discounts of 0.0001 or less count as none, so an amount such as 0.00001 shows no
        // discount line.
        if (item.discountAmount > 0.0001) {
            if (messageBuilder.length() > 0) {
                messageBuilder.append("\n");
            }
            messageBuilder.append(String.format(Locale.getDefault(), "Remise: -%.2f DH", item.discountAmount));
            // The percentage is added only for type POURCENTAGE, matched ignoring case; other
            // types show the amount alone.
            if ("POURCENTAGE".equalsIgnoreCase(item.discountType)) {
                messageBuilder.append(String.format(Locale.getDefault(), " (%.2f%%)", item.discountValue));
            }
        }
        if (item.freeSupplement) {
            if (messageBuilder.length() > 0) {
                messageBuilder.append("\n");
            }
            messageBuilder.append("Supplément libre");
        }
        if (messageBuilder.length() > 0) {
            viewHolder.messageView.setVisibility(View.VISIBLE);
            viewHolder.messageView.setText(messageBuilder.toString());
        } else {
            // GONE rather than INVISIBLE, so a row with no message takes no space for it.
            viewHolder.messageView.setVisibility(View.GONE);
        }
        viewHolder.plusButton.setOnClickListener(new ClickHandler(this, viewHolder, 0));
        viewHolder.minusButton.setOnClickListener(new ClickHandler(this, viewHolder, 1));
        viewHolder.deleteButton.setOnClickListener(new ClickHandler(this, viewHolder, 2));
        viewHolder.messageButton.setOnClickListener(new ClickHandler(this, viewHolder, 3));
        viewHolder.itemView.setOnClickListener(new ClickHandler(this, viewHolder, 4));
        viewHolder.itemView.setOnLongClickListener(new LongClickHandler(this, viewHolder, 1));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static final class PanierViewHolder extends RecyclerView.ViewHolder {
        public final TextView designationView;
        public final TextView priceView;
        public final TextView quantityView;
        public final TextView totalView;
        public final TextView messageView;
        public final Button plusButton;
        public final Button minusButton;
        public final Button deleteButton;
        public final Button messageButton;

        public PanierViewHolder(View itemView) {
            super(itemView);
            designationView = (TextView) itemView.findViewById(R.id.tvPanierDesignation);
            priceView = (TextView) itemView.findViewById(R.id.tvPanierPrix);
            quantityView = (TextView) itemView.findViewById(R.id.tvPanierQte);
            totalView = (TextView) itemView.findViewById(R.id.tvPanierTotal);
            messageView = (TextView) itemView.findViewById(R.id.tvPanierMessage);
            plusButton = (Button) itemView.findViewById(R.id.btnPanierPlus);
            minusButton = (Button) itemView.findViewById(R.id.btnPanierMoins);
            deleteButton = (Button) itemView.findViewById(R.id.btnPanierSupprimer);
            messageButton = (Button) itemView.findViewById(R.id.btnPanierMessage);
        }
    }
}
