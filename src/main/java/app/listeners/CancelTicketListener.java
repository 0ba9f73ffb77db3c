/*
 * Cancels a whole sale ticket from the ticket history screen in two steps. A listener built with
 * mode 0 only asks for confirmation. Its yes button carries a second instance of this class in
 * mode 1, which shares the same activity and sale record. The mode 1 listener re-reads the sale
 * row by id. If the row exists, it writes an audit row into ticket_annulation and flags the sale
 * as cancelled in one transaction. It then shows a result toast and reloads the activity's ticket
 * list.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import app.model.OrderCode;
import app.model.UserRecord;

import com.dalmetec.HistoriqueTicketActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dual-purpose DialogInterface.OnClickListener.
 *
 * mode 0: shows the "Annuler ticket" confirmation dialog.
 * mode 1: actual cancellation: reads the sale row, inserts ticket_annulation, sets vente.annule = 1.
 */
public final class CancelTicketListener implements DialogInterface.OnClickListener {

    /**
     * Zero asks for confirmation; every other value performs the cancellation.
     */
    private final int mode;
    private final HistoriqueTicketActivity activity;
    /**
     * Only its id and order key are used here; the cancelled amount comes from the database row.
     */
    private final OrderCode saleRecord;

    public CancelTicketListener(HistoriqueTicketActivity activity, OrderCode saleRecord,
                                int mode) {
        this.mode = mode;
        this.activity = activity;
        this.saleRecord = saleRecord;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            // ---- mode 0: launch "Annuler ticket" confirmation dialog ----
            //   positive = "Oui" → mode 1 listener
            //   negative = "Non" → no-op
            case 0:
                {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Annuler ticket");
                    builder.setMessage("Annuler tout le ticket " + saleRecord.toOrderKey() + " ?");
                    // The same sale record goes to the mode 1 listener, so confirming cancels
                    // exactly the ticket named in the message.
                    builder.setPositiveButton("Oui", new CancelTicketListener(activity, saleRecord, 1));
                    // A null listener only dismisses the dialog, and nothing is written.
                    builder.setNegativeButton("Non", null);
                    builder.show();
                }
                break;

            // ---- mode 1: actual cancellation logic ----
            // Re-reads the vente row by id_vente, inserts the ticket_annulation audit row,
            // and sets vente.annule = 1.
            default:
                boolean ok = false;
                // The user name comes from the static session; with no logged-in user the audit
                // row records an empty name.
                UserRecord us = PermissionChecker.session;
                SQLiteOpenHelper helper = activity.dbHelper;
                int saleId = saleRecord.id;
                String uname = us == null ? "" : us.username;

                // The write handle and the read handle both come from the same helper, and the
                // schema check runs on each before the query and writes.
                SQLiteDatabase wdb = helper.getWritableDatabase();
                DatabaseHelper.ensureUtilisateurSchema(wdb);

                SQLiteDatabase rdb = helper.getReadableDatabase();
                DatabaseHelper.ensureUtilisateurSchema(rdb);
                // Re-reading by id_vente means the audit amount is the stored total, not whatever
                // the in-memory record holds.
                Cursor cu = rdb.query("vente", null,
                        "id_vente=?", new String[]{String.valueOf(saleId)},
                        null, null, null);
                OrderCode S;
                if (cu.moveToFirst()) {
                    S = new OrderCode();
                    S.id = cu.getInt(cu.getColumnIndexOrThrow("id_vente"));
                    int i;
                    // Columns read with getColumnIndexOrThrow are required and throw
                    // IllegalArgumentException if absent; the ones checked against -1 are optional
                    // and keep their defaults when missing.
                    if ((i = cu.getColumnIndex("numero_ticket_jour")) >= 0) S.dayTicketNumber = cu.getInt(i);
                    S.date = cu.getString(cu.getColumnIndexOrThrow("date_vente"));
                    S.time = cu.getString(cu.getColumnIndexOrThrow("heure_vente"));
                    S.total = cu.getDouble(cu.getColumnIndexOrThrow("total"));
                    S.paymentMode = cu.getString(cu.getColumnIndexOrThrow("mode_paiement"));
                    S.client = cu.getString(cu.getColumnIndexOrThrow("client"));
                    if ((i = cu.getColumnIndex("caissier")) >= 0) S.cashier = cu.getString(i);
                    if ((i = cu.getColumnIndex("message_global")) >= 0) S.globalMessage = cu.getString(i);
                    // remaining optional columns of the vente row
                    DatabaseHelper.readVenteOptionalFields(cu, S);
                } else S = null;
                cu.close();

                // When no row matches the id, nothing is written and the error toast is shown.
                if (S == null) {
                    ok = false;
                } else {
                    // The audit insert and the annule flag commit together. If either call throws,
                    // endTransaction runs without setTransactionSuccessful, both changes roll
                    // back, and the exception leaves onClick before any toast.
                    wdb.beginTransaction();
                    try {
                        ContentValues canc = new ContentValues();
                        canc.put("id_vente", Integer.valueOf(saleId));
                        // Detail id 0 with type TICKET marks a whole-ticket cancellation rather
                        // than a single line.
                        canc.put("id_detail", Integer.valueOf(0));
                        canc.put("type_annulation", "TICKET");
                        canc.put("date_annulation", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
                        canc.put("heure_annulation", new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
                        canc.put("utilisateur", uname == null ? "" : uname);
                        canc.put("designation", "Ticket complet");
                        // The full stored total is logged; for example, a ticket of 45.50 records
                        // montant 45.5.
                        canc.put("montant", Double.valueOf(S.total));
                        canc.put("motif", "Annulation manuelle");
                        wdb.insert("ticket_annulation", null, canc);

                        ContentValues uv = new ContentValues();
                        uv.put("annule", Integer.valueOf(1));
                        wdb.update("vente", uv, "id_vente=?", new String[]{String.valueOf(saleId)});

                        wdb.setTransactionSuccessful();
                    } finally {
                        wdb.endTransaction();
                    }
                    ok = true;
                }

                // The literal 0 is the value of Toast.LENGTH_SHORT.
                Toast.makeText(activity, ok ? "Ticket annulé" : "Erreur annulation", 0).show();
                // Reloads the history list after both success and error.
                activity.loadTickets();
                break;
        }
    }
}
