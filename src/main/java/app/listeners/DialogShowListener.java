/*
 * Adjusts focus and the soft keyboard when a dialog appears. The kind, fixed at construction,
 * decides how the owner is used. Kinds 0 and 1 treat the owner as a VenteActivity, focus the
 * dialog's input and then hide the keyboard. Any other kind treats the owner as an EditText and
 * forces the keyboard to show.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.dalmetec.VenteActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final KeyEvent.Callback owner;
    public final Dialog dialog;

    public DialogShowListener(KeyEvent.Callback owner, Dialog dialog, int type) { kind = type; this.owner = owner;this.dialog = dialog;}

    @Override
    public final void onShow(DialogInterface d) {
        switch (kind) {
            // Focus is moved into the dialog first, and the keyboard is then hidden using the
            // content view's window token, so the input is focused without the on-screen keyboard
            // opening.
            case 0: { VenteActivity activity = (VenteActivity) owner;
 VenteActivity.focusDialogInput(dialog); View contentView = dialog.findViewById(android.R.id.content);
                    try {
                        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only when both the service and the content view
                        // exist. Any exception from this step is swallowed, so the dialog still
                        // shows.
                        if (imm != null && contentView != null) imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                    } catch (Exception ignored) {} } break;
            case 1: { VenteActivity activity = (VenteActivity) owner;
 VenteActivity.focusDialogInput(dialog); View contentView = dialog.findViewById(android.R.id.content);
                    try {
                        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && contentView != null) imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
                    } catch (Exception ignored) {} } break;
            // Here the owner must be an EditText, since View implements KeyEvent.Callback. A
            // different owner type makes this cast fail.
            default: { android.widget.EditText input = (android.widget.EditText) owner;
              input.requestFocus();
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard as soon as it gains
        // focus.
        dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); } break;
        }
    }
}
