/*
 * Maps a kitchen card's status button to a status code and passes that code, with the line id, to
 * CuisineActivity.updateStatus.
 */
package app.listeners;

import android.view.View;

import app.model.OrderSummary;
import com.dalmetec.CuisineActivity;

/**
 * Status buttons of a kitchen line card: 0 = "Préparation", 1 = "Prêt", 2 = "Livré". The line id
 * (id_detail) is kept in OrderSummary.id.
 */
public final class OrderStatusListener implements View.OnClickListener {

    private final CuisineActivity activity;
    /**
     * Held by reference, and its id is read only when the button is clicked.
     */
    private final OrderSummary line;
    private final int action;

    public OrderStatusListener(CuisineActivity activity, OrderSummary line, int action) {
        this.activity = activity;
        this.line = line;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.updateStatus(line.id, "EN_PREPARATION");
                break;
            case 1:
                activity.updateStatus(line.id, "PRET");
                break;
            // Any action other than 0 or 1 marks the line delivered.
            default:
                activity.updateStatus(line.id, "LIVRE");
                break;
        }
    }
}
