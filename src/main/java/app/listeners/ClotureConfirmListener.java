/*
 * Closes one day-closure row when the confirmation button is pressed. onClick computes the ticket
 * count and total of the closure through the activity's DatabaseHelper. It writes them to
 * cloture_journee together with the CLOTUREE status and the end stamps, then reads the row back.
 * Finally it asks RapportActivity to refresh its status and to show and print the stored closure.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.dalmetec.RapportActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * "Clôturer" button of the day-closure confirmation: marks the open closure as closed with its end
 * date and time, ticket count and total, then shows it and offers to print it. The seller's next
 * sale opens a new closure (DatabaseHelper.getOrCreateOpenClosure).
 */
public final class ClotureConfirmListener implements DialogInterface.OnClickListener {

    private final RapportActivity activity;
    private final long closureId;

    public ClotureConfirmListener(RapportActivity activity, long closureId) {
        this.activity = activity;
        this.closureId = closureId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper helper = activity.reportDb;
        // Cancelled tickets are left out of both figures, as in the confirmation dialog.
        int count = helper.countVentesByClosure(closureId);
        double total = helper.sumVentesByClosure(closureId);
        SQLiteDatabase db = helper.getWritableDatabase();
        DatabaseHelper.ensureClotureSchema(db);
        // A single Date feeds both end fields, so date_fin and heure_fin describe the same instant
        // even when the click happens around midnight.
        Date now = new Date();
        ContentValues values = new ContentValues();
        // Same formats as date_debut and heure_debut (getOrCreateOpenClosure).
        values.put("statut", "CLOTUREE");
        values.put("date_fin", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now));
        values.put("heure_fin", new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now));
        values.put("nb_tickets", count);
        values.put("total", total);
        // If no row has closureId, the update changes nothing and the query below finds no row.
        db.update("cloture_journee", values, "id_cloture=?", new String[]{String.valueOf(closureId)});

        // closure stays null when the row is missing. In that case only the toast and the status
        // refresh run, because the details and the print need the stored values.
        String[] closure = null;
        Cursor c = db.query("cloture_journee", null, "id_cloture=?", new String[]{String.valueOf(closureId)}, null, null, null);
        if (c.moveToFirst()) closure = DatabaseHelper.readClotureValues(c);
        c.close();
        Toast.makeText(activity, "Journée clôturée", Toast.LENGTH_SHORT).show();
        activity.updateDayStatus();
        if (closure != null) {
            activity.showClosureDetails(closure);
            activity.showPrintDialog(closure);
        }
    }
}
