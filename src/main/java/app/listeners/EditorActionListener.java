/*
 * Sends every editor action from a text field to the sale activity's barcode handling.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalmetec.VenteActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final VenteActivity activity;

    public EditorActionListener(VenteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // forces class initialization
        int id = VenteActivity.DEFAULT_STATE;
        this.activity.handleBarcode();
        // Returning true consumes the action for every action id and key event, so the default
        // editor behaviour does not run.
        return true;
    }
}
