/*
 * Closes a dialog when a view inside it is clicked. Every mode only dismisses the dialog; the
 * modes differ solely in which activity class is initialized first.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.dalmetec.MainActivity;
import com.dalmetec.UserActivity;
import com.dalmetec.VenteActivity;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    /**
     * Modes 0, 1 and 2 select MainActivity, UserActivity and VenteActivity; any other value
     * behaves like 2.
     */
    public final int mode;
    public DialogDismissListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // forces class initialization
                String[] names = MainActivity.languageNames;
                this.dialog.dismiss();
                break;
            }
            case 1: {
                // forces class initialization
                int index = UserActivity.INITIAL_STATE;
                this.dialog.dismiss();
                break;
            }
            case 2: {
                // forces class initialization
                int id = VenteActivity.DEFAULT_STATE;
                this.dialog.dismiss();
                break;
            }
            default: {
                // forces class initialization
                int id = VenteActivity.DEFAULT_STATE;
                this.dialog.dismiss();
                break;
            }
        }
    }
}
