package app.listeners;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.model.InvoiceLine;

import com.dalmetec.VenteActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runnable cluster for VenteActivity.
 *
 * mode 0 — read-only dialog with the current contents of the table
 * mode 1 — show the soft keyboard for barcodeInput
 * mode 2 — cash-drawer opened toast
 * other  — cash-drawer open failure toast
 */
public final class VenteActionRunnable implements Runnable {

    /**
     * Selects the branch of run(); any value other than 0, 1 or 2 falls through to the drawer
     * failure toast.
     */
    private final int mode;
    private final VenteActivity activity;

    public VenteActionRunnable(VenteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {

            // ---- mode 0: read-only table contents display ----
            // Lists the open order lines of the current table in an info dialog without allowing edits.
            case 0:
                // Nothing is shown outside table mode, without a DAO, or while the current order
                // id is zero or negative.
                if (!activity.tableMode || activity.orderDao == null || activity.currentOrderId <= 0) return;
                {
                    ArrayList<InvoiceLine> lignes = activity.orderDao.getOrderLines(activity.currentOrderId, false);
                    // An order with no lines opens no dialog at all, rather than an empty listing.
                    if (lignes.isEmpty()) return;
                    StringBuilder sb = new StringBuilder();
                    sb.append("Table : ").append(activity.selectedTableName).append("\n");
                    sb.append("Contenu actuel en lecture seule").append("\n");
                    sb.append("------------------------------").append("\n");
                    // The table total is summed from the listed line totals, so it always matches
                    // the lines shown. Example: lines of 12.50 and 7.00 give "TOTAL TABLE :
                    // 19.50".
                    double sousTotalTable = 0.0;
                    for (InvoiceLine l : lignes) {
                        sousTotalTable += l.lineTotal;
                        // Locale.getDefault() picks the decimal separator, so 2.5 may print as
                        // "2,50".
                        sb.append(String.format(Locale.getDefault(), "%.2f x %s = %.2f %s\n", l.quantity, l.designation, l.lineTotal, activity.getCurrencyLabel()));
                        // Null, empty and whitespace-only notes are skipped.
                        if (l.note != null && !l.note.trim().isEmpty()) {
                            sb.append("   Note: ").append(l.note).append("\n");
                        }
                    }
                    sb.append("------------------------------").append("\n");
                    sb.append(String.format(Locale.getDefault(), "TOTAL TABLE : %.2f %s", sousTotalTable, activity.getCurrencyLabel()));
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Contenu actuel - " + activity.selectedTableName);
                    builder.setMessage(sb.toString());
                    builder.setPositiveButton("FERMER", null);
                    builder.show();
                }
                break;

            // ---- mode 1: focus barcode input with soft keyboard ----
            case 1:
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT requests the keyboard without forcing it; nothing happens when the
                // service is unavailable.
                if (imm != null) imm.showSoftInput(activity.barcodeInput, InputMethodManager.SHOW_IMPLICIT);
                break;

            // ---- mode 2: cash-drawer opened toast ----
            case 2:
                Toast.makeText(activity, "TIROIR OUVERT", Toast.LENGTH_SHORT).show();
                break;

            // ---- other modes: cash-drawer open failure toast ----
            default:
                Toast.makeText(activity, "ERREUR OUVERTURE TIROIR", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
