/*
 * Handles the buttons of the ingredient purchase report screen, chosen by the action code given to
 * the constructor. Codes 0 and 1 set the activity's detailMode flag and reload its table. Any
 * other code reloads the table, builds a plain-text ticket for the same date range and sends it to
 * the network printer named in the ticket settings. The ticket text uses the activity's padding,
 * dash, truncation, accent and number helpers, so every line fits the chosen paper width.
 */
package app.listeners;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.dalmetec.RapportAchatIngredientActivity;
import com.dalmetec.RapportAchatPrintCallback;
import com.dalmetec.ReceiptPrinter;

import app.model.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Bascule du mode de rapport et impression du rapport d'achat. */
public final class PurchaseReportClickListener implements View.OnClickListener {

    /**
     * 0 and 1 choose the report mode; every other value prints.
     */
    public final int action;
    public final RapportAchatIngredientActivity activity;

    public PurchaseReportClickListener(RapportAchatIngredientActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public void onClick(View view) {
        int action = this.action;
        RapportAchatIngredientActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.detailMode = false;
                activity.reloadTable();
                return;
            case 1:
                activity.detailMode = true;
                activity.reloadTable();
                return;
            default:
                boolean do_printing = true;
                RapportAchatIngredientActivity act = activity;
        // Reloading before printing keeps the screen in step with the detailMode and dates that
        // are read below.
        act.reloadTable();
        AppSettings s = act.dbHelper.getParametreTicket();
        // Without a printer address the toast is shown and nothing is queried or sent; checking
        // for a null s also keeps the later reads of its fields from failing.
        if (s == null || s.printerIp == null || s.printerIp.trim().isEmpty()) { Toast.makeText(act, "Adresse IP imprimante non configur\u00e9e", Toast.LENGTH_LONG).show(); do_printing = false; }
        if (do_printing) {
            // The dates are taken as typed and bound as text into BETWEEN, so they are compared as
            // strings against date_achat, with both ends included.
            String d1 = androidx.recyclerview.widget.TextHelpers.trimmedText(act.startDateEdit);
            String d2 = androidx.recyclerview.widget.TextHelpers.trimmedText(act.endDateEdit);
            // An 80 mm ticket width gives 48 characters per line and any other value gives 32;
            // padCenter, dashes and truncate all work to this width.
            int width = s.ticketWidth == 80 ? 48 : 32;
            // The currency falls back to DH when it is unset or blank.
            String currency = s.getCurrency() == null || s.getCurrency().trim().isEmpty() ? "DH" : s.getCurrency().trim();

            StringBuilder sb = new StringBuilder();
            // detailMode picks both the heading and which of the two queries below is run.
            sb.append(act.padCenter(width, act.detailMode ? "RAPPORT ACHAT CUMULE" : "RAPPORT ACHAT DETAIL")).append('\n');
            if (s.restaurantName != null && !s.restaurantName.trim().isEmpty()) sb.append(act.padCenter(width, act.removeAccents(s.restaurantName))).append('\n');
            sb.append(act.dashes(width)).append('\n');
            sb.append("Du: ").append(d1).append('\n');
            sb.append("Au: ").append(d2).append('\n');
            sb.append("Date edit: ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date())).append('\n');
            sb.append(act.dashes(width)).append('\n');

            double total = 0;
            int count = 0;

            // With detailMode set, lines are summed per ingredient and unit across all purchases
            // in range: quantities and totals are added and the unit price is averaged. Otherwise
            // every purchase line is listed on its own, newest purchase first.
            if (act.detailMode) {
                SQLiteDatabase db = act.dbHelper.getReadableDatabase();
                DatabaseHelper.createIngredientTables(db);
                Cursor c = db.rawQuery("SELECT d.nom_ingredient, d.unite, SUM(d.qte) AS qte_achetee, AVG(d.prix_unitaire) AS prix_moyen, SUM(d.total_ligne) AS total_achat FROM achat_ingredient_detail d INNER JOIN achat_ingredient a ON a.id_achat=d.id_achat WHERE a.date_achat BETWEEN ? AND ? GROUP BY d.id_ingredient, d.nom_ingredient, d.unite ORDER BY d.nom_ingredient", new String[]{d1, d2});
                while (c.moveToNext()) {
                    String nom = c.getString(0), unite = c.getString(1);
                    double q = c.getDouble(2), pm = c.getDouble(3), tot = c.getDouble(4);
                    // total and count run over printed rows, so count is the number of grouped
                    // ingredients in detail mode and the number of purchase lines otherwise.
                    total += tot; count++;
                    sb.append(act.truncate(width, act.removeAccents(nom))).append('\n');
                    sb.append("Qte: ").append(act.formatQty3(q)).append(" ").append(unite).append("  PM: ").append(act.formatMoney2(pm)).append('\n');
                    sb.append("Total: ").append(act.formatMoney2(tot)).append(" ").append(currency).append('\n');
                    sb.append(act.dashes(width)).append('\n');
                }
                c.close();
            } else {
                SQLiteDatabase db = act.dbHelper.getReadableDatabase();
                DatabaseHelper.createIngredientTables(db);
                Cursor c = db.rawQuery("SELECT a.date_achat, a.code_achat, a.fournisseur, d.nom_ingredient, d.unite, d.qte, d.prix_unitaire, d.total_ligne FROM achat_ingredient a INNER JOIN achat_ingredient_detail d ON a.id_achat=d.id_achat WHERE a.date_achat BETWEEN ? AND ? ORDER BY a.date_achat DESC, a.id_achat DESC", new String[]{d1, d2});
                while (c.moveToNext()) {
                    String date = c.getString(0), code = c.getString(1), four = c.getString(2), nom = c.getString(3), unite = c.getString(4);
                    double q = c.getDouble(5), pu = c.getDouble(6), tot = c.getDouble(7);
                    total += tot; count++;
                    sb.append(act.truncate(width, date + " " + code)).append('\n');
                    // A supplier line is printed only when the purchase has a non-blank
                    // fournisseur.
                    if (four != null && !four.trim().isEmpty()) sb.append(act.truncate(width, "Fourn: " + act.removeAccents(four))).append('\n');
                    sb.append(act.truncate(width, act.removeAccents(nom))).append('\n');
                    sb.append("Qte: ").append(act.formatQty3(q)).append(" ").append(unite).append("  PU: ").append(act.formatMoney2(pu)).append('\n');
                    sb.append("Total: ").append(act.formatMoney2(tot)).append(" ").append(currency).append('\n');
                    sb.append(act.dashes(width)).append('\n');
                }
                c.close();
            }

            // The summary follows the last row; with no matching purchases it prints a count of 0
            // and a total of 0.
            sb.append("Nb lignes: ").append(count).append('\n');
            sb.append("TOTAL ACHAT: ").append(act.formatMoney2(total)).append(" ").append(currency).append('\n');
            sb.append(act.dashes(width)).append('\n');
            // ReceiptPrinter gets the settings and the finished text, and the outcome is reported
            // through a RapportAchatPrintCallback built on this activity.
            ReceiptPrinter.printRaw(s, sb.toString(), new RapportAchatPrintCallback(act));
        }
                return;
        }
    }
}
