// Stand-in for androidx RecyclerView: a LinearLayout with one child per adapter item, each made
// and bound through the adapter, rebound or rebuilt on every adapter notification.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import java.util.ArrayList;

/**
 * A plain LinearLayout, so it does not scroll, unlike androidx RecyclerView.
 */
public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /** Lists run in the manager's orientation; a grid is shown as a vertical list. */
    public void setLayoutManager(LayoutManager layout) {
        // A null manager throws here, while androidx accepts null.
        setOrientation(layout.orientation);
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) adapter.mObservable.observers.remove(this);
        adapter = newAdapter;
        if (adapter != null) adapter.mObservable.observers.add(this);
        dropHolders();
        refresh();
    }

    private void dropHolders() {
        for (ViewHolder holder : holders) holder.position = -1;
        holders.clear();
        removeAllViews();
    }

    /** Rebuilds the children when the item count changed, then binds every item at its position. */
    @SuppressWarnings("unchecked")
    void refresh() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        // One holder per item is made and never recycled, always with view type 0; androidx
        // recycles views and asks getItemViewType.
        if (holders.size() != count) {
            dropHolders();
            for (int p = 0; p < count; p++) {
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addView(holder.itemView);
            }
        }
        for (int p = 0; p < count; p++) {
            holders.get(p).position = p;
            adapter.onBindViewHolder(holders.get(p), p);
        }
    }

    public abstract static class LayoutManager {
        int orientation = VERTICAL;
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The adapter position this holder shows, or -1 once it is no longer shown. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** The RecyclerViews showing one adapter. */
    public static final class AdapterDataObservable {
        final ArrayList<RecyclerView> observers = new ArrayList<>();

        void notifyChanged() {
            for (RecyclerView view : new ArrayList<>(observers)) view.refresh();
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        /**
         * Every notification rebinds all items; androidx rebinds only the named positions.
         */
        public final void notifyItemChanged(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            mObservable.notifyChanged();
        }

        public final void notifyItemInserted(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRemoved(int position) {
            mObservable.notifyChanged();
        }
    }
}
