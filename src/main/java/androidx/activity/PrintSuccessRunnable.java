/*
 * Shows a toast confirming a finished print on the screen that owns the print callback. The
 * constructor stores a kind and the callback object. run() casts target to the callback class that
 * matches the kind, takes the activity that callback holds, picks the message and shows one toast.
 * kind and target must agree, because a mismatched pair fails the cast with a ClassCastException
 * when run() executes.
 */
package androidx.activity;

import android.app.Activity;
import android.widget.Toast;

import com.dalmetec.DetailRapportCallbackAdapter;
import com.dalmetec.HistoriqueTicketPrintCallback;
import com.dalmetec.MainActivity;
import com.dalmetec.MainPrintCallback;
import com.dalmetec.RapportAltPrintCallback;
import com.dalmetec.RapportPrintCallback;
import com.dalmetec.VenteActivity;
import com.dalmetec.VenteCallback;

/**
 * App code (not a library class): the success branch of the print callbacks, posted with
 * runOnUiThread from their onSuccess(). The kind names the callback that is the target; each kind
 * tells its screen that the print went out. The matching error branches are TaskRunner kinds 4, 6,
 * 7, 10, 11, 16 and 17.
 */
public final class PrintSuccessRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PrintSuccessRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Activity activity;
        String message = "Impression OK";
        // Every kind starts from the French default message, and only kind 12, kind 16 and the
        // default branch replace it.
        switch (kind) {
            case 8:
                activity = ((DetailRapportCallbackAdapter) target).activity;
                break;
            case 9:
                activity = ((HistoriqueTicketPrintCallback) target).activity;
                break;
            case 12: {
                // Printer test from the settings screen.
                MainActivity main = ((MainPrintCallback) target).activity;
                activity = main;
                // Only the printer test follows the app's language setting: main chooses among the
                // French, English and Arabic strings.
                message = main.pickByLanguage("Impression OK", "Print OK", "تمت الطباعة");
                break;
            }
            case 14:
                activity = ((RapportPrintCallback) target).activity;
                break;
            case 15:
                activity = ((RapportAltPrintCallback) target).activity;
                break;
            case 16:
                // The second copy of a sale ticket ("double ticket").
                activity = ((VenteCallback) target).activity;
                message = "Deuxième ticket imprimé";
                break;
            // Any kind not listed above ends up here, not only 17, so target must then be a
            // VenteNoteCallback.
            default:
                // Kind 17: the table's client note.
                activity = ((VenteActivity.VenteNoteCallback) target).activity;
                message = "Note client imprimée";
                break;
        }
        // A Toast has to be shown on the UI thread, and this Runnable is posted there with
        // runOnUiThread.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
