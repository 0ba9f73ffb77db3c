package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.dalmetec.VenteActivity;

/**
 * Kinds 0 and 1 do the same thing: focus the dialog's input and hide the keyboard. The default
 * kind focuses an EditText and forces the keyboard open.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final KeyEvent.Callback captured0;
    public final Dialog captured1;

    public DialogShowListener(KeyEvent.Callback owner, Dialog dialog, int type) { kind = type; captured0 = owner;captured1 = dialog;}

    @Override
    public final void onShow(DialogInterface d) {
        switch (kind) {
            case 0: { VenteActivity oAct = (VenteActivity) captured0;
 Dialog oD = captured1;
 // Focus is set first and the keyboard is then hidden, so the field is active without the keyboard
 // covering the dialog.
 VenteActivity.focusDialogInput(oD); View cv0 = oD.findViewById(android.R.id.content);
                    // The window token comes from the dialog's content view. Failures to hide the
                    // keyboard are ignored.
                    try {
                        android.view.inputmethod.InputMethodManager imm0 = (android.view.inputmethod.InputMethodManager) oAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm0 != null && cv0 != null) imm0.hideSoftInputFromWindow(cv0.getWindowToken(), 0);
                    } catch (Exception ignored3) {} } break;
            case 1: { VenteActivity fAct = (VenteActivity) captured0;
 Dialog fD = captured1;
 VenteActivity.focusDialogInput(fD); View cv1 = fD.findViewById(android.R.id.content);
                    try {
                        android.view.inputmethod.InputMethodManager imm1 = (android.view.inputmethod.InputMethodManager) fAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm1 != null && cv1 != null) imm1.hideSoftInputFromWindow(cv1.getWindowToken(), 0);
                    } catch (Exception ignored4) {} } break;
            default: { android.widget.EditText input = (android.widget.EditText) captured0;
              input.requestFocus();
        // ALWAYS_VISIBLE opens the keyboard as the dialog appears. This relies on the dialog
        // having a window once it is shown.
        captured1.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); } break;
        }
    }
}
