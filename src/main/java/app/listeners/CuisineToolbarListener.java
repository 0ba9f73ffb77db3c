/*
 * Click listener for the two toolbar buttons of the kitchen screen; the mode given at construction
 * chooses between finishing the screen and refreshing it.
 */
package app.listeners;

import android.view.View;

import com.dalmetec.CuisineActivity;

/**
 * Toolbar buttons of CuisineActivity: mode 0 ("Retour") closes the screen, any other mode
 * ("Actualiser") reloads the kitchen lines.
 */
public final class CuisineToolbarListener implements View.OnClickListener {

    /**
     * Fixed per button at construction; the listener keeps no other state.
     */
    private final int mode;
    private final CuisineActivity activity;

    public CuisineToolbarListener(CuisineActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: // back
                activity.finish();
                break;
            default: // refresh
                activity.refreshOrders();
                break;
        }
    }
}
