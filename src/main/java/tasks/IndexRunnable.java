package tasks;

import com.dalmetec.VenteActivity;

/**
 * Posted to the UI thread by the ticket WebView bridge when a line is tapped. Kind 2 makes that
 * cart line the selected one and redraws the cart panel, so the ticket shows the highlight and the
 * line buttons act on it.
 */
public final class IndexRunnable implements Runnable {
    public final int index;
    public final int kind;
    public final VenteActivity.TicketJsBridge bridge;

    public IndexRunnable(int index, int kind, VenteActivity.TicketJsBridge bridge) {
        this.index = index;
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        VenteActivity activity = bridge.activity;
        if (activity.cartAdapter != null) {
            activity.cartAdapter.selectedPosition = index;
            activity.refreshCartPanel();
        }
    }
}
