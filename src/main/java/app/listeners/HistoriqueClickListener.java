/*
 * Routes button clicks on the ticket history screen by a mode fixed at construction. The date
 * picker hands its result to TicketDateSetListener, which writes the activity's date field. The
 * cancellation-log query later reads that same field, so the picked date decides which
 * cancellations are listed. The log is permission-gated and shown as plain text in a dialog.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.dalmetec.HistoriqueTicketActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Click listeners for HistoriqueTicketActivity.
 *
 * mode 0 — finish()
 * mode 1 — open DatePickerDialog with TicketDateSetListener
 * mode 2 — loadTickets()
 * other  — permission-gate → query ticket_annulation for the selected date
 *          → show AlertDialog "Annulations du <date>"
 */
public final class HistoriqueClickListener implements View.OnClickListener {

    private final int mode;
    private final HistoriqueTicketActivity activity;

    public HistoriqueClickListener(HistoriqueTicketActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {

            // ---- mode 0: finish() ----
            case 0:
                activity.finish();
                break;

            // ---- mode 1: open date picker ----
            case 1:
                {
                    // The picker opens on today; Calendar.MONTH is zero-based, which is what
                    // DatePickerDialog expects.
                    Calendar cal = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(
                            activity,
                            new TicketDateSetListener(activity),
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH)
                    );
                    dialog.show();
                }
                break;

            // ---- mode 2: loadTickets() ----
            case 2:
                activity.loadTickets();
                break;

            // ---- other modes: cancellation log of the selected date ----
            // Permission-gated behind "historique_annulation".
            default:
                // Without the right, only a toast appears and the database is not touched.
                if (!PermissionChecker.hasPermission("historique_annulation")) {
                    Toast.makeText(activity, "Droit historique annulation refusé", Toast.LENGTH_LONG).show();
                    break;
                }
                {
                    String date = androidx.recyclerview.widget.TextHelpers.trimmedText(activity.dateInput);
                    SQLiteDatabase db = activity.dbHelper.getReadableDatabase();
                    DatabaseHelper.ensureUtilisateurSchema(db);
                    ArrayList<String[]> rows = new ArrayList<String[]>();
                    // Both BETWEEN bounds are the same text, so only rows whose date_annulation
                    // equals the entered date exactly are returned, latest time first.
                    Cursor c = db.query("ticket_annulation", null,
                            "date_annulation BETWEEN ? AND ?",
                            new String[]{date, date}, null, null,
                            "date_annulation DESC, heure_annulation DESC");
                    while (c.moveToNext()) {
                        // Each cancellation becomes six display strings: date with time, ticket
                        // label, type, designation, amount and user. The amount uses %.2f in the
                        // default locale, so 12.5 shows as 12.50, or 12,50 where the locale uses a
                        // comma.
                        rows.add(new String[]{
                                c.getString(c.getColumnIndexOrThrow("date_annulation")) + " " + c.getString(c.getColumnIndexOrThrow("heure_annulation")),
                                "Ticket " + c.getInt(c.getColumnIndexOrThrow("id_vente")),
                                c.getString(c.getColumnIndexOrThrow("type_annulation")),
                                c.getString(c.getColumnIndexOrThrow("designation")),
                                String.format(Locale.getDefault(), "%.2f", c.getDouble(c.getColumnIndexOrThrow("montant"))),
                                c.getString(c.getColumnIndexOrThrow("utilisateur"))
                        });
                    }
                    c.close();
                    StringBuilder sb = new StringBuilder();
                    // Each entry takes two lines plus a blank one, such as "<date time> | Ticket 7
                    // | TICKET" and then "Ticket complet | 45.50 DH | <user>".
                    for (String[] r : rows) {
                        sb.append(r[0]).append(" | ").append(r[1]).append(" | ").append(r[2]).append("\n");
                        sb.append(r[3]).append(" | ").append(r[4]).append(" DH | ").append(r[5]).append("\n\n");
                    }
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Annulations du " + date);
                    // An empty builder means no row matched, so the fixed "no cancellation" text
                    // is shown instead.
                    builder.setMessage(sb.length() == 0 ? "Aucune annulation" : sb.toString());
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
                break;
        }
    }
}
