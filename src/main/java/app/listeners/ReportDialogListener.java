/*
 * Dialog button listener that holds a closure row and an action code, and acts only when the code
 * is 1.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalmetec.RapportActivity;

/**
 * Button of a closure dialog. Action 1 prints the closure row on the receipt printer.
 */
public final class ReportDialogListener implements DialogInterface.OnClickListener {

    private final RapportActivity activity;
    private final String[] closure;
    private final int action;

    public ReportDialogListener(RapportActivity activity, String[] closure, int action) {
        this.activity = activity;
        this.closure = closure;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other action codes do nothing here; AlertDialog closes the dialog in either case.
        if (action == 1) activity.printClosure(closure);
    }
}
