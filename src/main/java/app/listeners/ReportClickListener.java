/*
 * Handles the buttons of the sales report screen by the action code fixed in the constructor: the
 * two date pickers, opening the detail screen, printing a daily ticket or a full report, leaving
 * the screen, closing the current day and viewing past day closures. Report figures come from the
 * activity's reportDb. When RapportActivity.isSeller() is true the shift start and end timestamps
 * are used, otherwise the date period, both for the totals and for what is printed. Printing runs
 * in background tasks through AsyncTask.execute with callbacks built on the activity, and the
 * closure actions read the cloture_journee table.
 */
package app.listeners;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.dalmetec.DetailRapportActivity;
import com.dalmetec.RapportActivity;
import com.dalmetec.RapportAltPrintCallback;
import com.dalmetec.RapportPrintCallback;

import app.model.AppSettings;

import java.util.ArrayList;
import java.util.Locale;

public final class ReportClickListener implements View.OnClickListener {

    /**
     * Codes 0 to 7 each select one action; any other value shows the closure history.
     */
    public final int action;
    public final RapportActivity activity;

    public ReportClickListener(RapportActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public void onClick(View view) {
        int action = this.action;
        RapportActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.showDatePicker(true);
                return;
            case 1:
                activity.showDatePicker(false);
                return;
            case 2: {
                
        // The period strings and the cashier are refreshed from the screen before being copied
        // into the intent, so the detail screen receives the current selection.
        activity.updatePeriodStrings();
        activity.cashier = activity.getSelectedCashier();
        Intent intent = new Intent(activity, DetailRapportActivity.class);
        intent.putExtra("dateDebut", activity.periodStart);
        intent.putExtra("dateFin", activity.periodEnd);
        intent.putExtra("dateTimeDebut", activity.shiftStart);
        intent.putExtra("dateTimeFin", activity.shiftEnd);
        intent.putExtra("caissier", activity.cashier);
        activity.startActivity(intent);
                return;
            }
            case 3: {
                
        // The report is reloaded so the figures follow the current choices; if sales is still null
        // after that, one more load is tried.
        activity.loadDayReport();
        if (activity.sales == null) activity.loadDayReport();

        AppSettings settings = activity.reportDb.getParametreTicket();
        // With no printer address a translated toast is shown and nothing is sent.
        if (settings == null || settings.printerIp == null || settings.printerIp.isEmpty()) {
            Toast.makeText(activity, activity.translate("Veuillez configurer l'imprimante (Parametres)", "Please configure the printer (Settings)", "يرجى إعداد الطابعة"), Toast.LENGTH_LONG).show();
            return;
        }

        // Sellers get timestamp-based sums and counts over their shift; everyone else gets
        // date-based ones over the period, filtered by the cashier chosen on screen.
        double total = RapportActivity.isSeller() ? activity.reportDb.sumVentesByDateTime(activity.shiftStart, activity.shiftEnd, activity.cashier) : activity.reportDb.sumVentes(activity.periodStart, activity.periodEnd, activity.cashier);
        int count = RapportActivity.isSeller() ? activity.reportDb.countVentesByDateTime(activity.shiftStart, activity.shiftEnd, activity.cashier) : activity.reportDb.countVentes(activity.periodStart, activity.periodEnd, activity.cashier);

        Toast.makeText(activity, activity.translate("Envoi du ticket journal...", "Sending daily ticket...", "إرسال تذكرة اليومية..."), Toast.LENGTH_SHORT).show();
        // The range and cashier are copied into finals so the background task works on the values
        // fixed at click time, even if the activity fields change later.
        final String start = RapportActivity.isSeller() ? activity.shiftStart : activity.periodStart;
        final String end = RapportActivity.isSeller() ? activity.shiftEnd : activity.periodEnd;
        final String cashier = activity.cashier;

        // The print runs off the UI thread on AsyncTask's shared executor, and its outcome goes to
        // a RapportPrintCallback built on the activity.
        AsyncTask.execute(new TicketPrintTask(settings, start, end, cashier, count, total, new RapportPrintCallback(activity)));
    
                return;
            }
            case 4: {
                
        activity.loadDayReport();
        // Same reload as the daily ticket, but the second load is tried when topProducts is still
        // null.
        if (activity.topProducts == null) activity.loadDayReport();

        AppSettings settings = activity.reportDb.getParametreTicket();
        if (settings == null || settings.printerIp == null || settings.printerIp.isEmpty()) {
            Toast.makeText(activity, activity.translate("Veuillez configurer l'imprimante (Parametres)", "Please configure the printer (Settings)", "يرجى إعداد الطابعة"), Toast.LENGTH_LONG).show();
            return;
        }

        double total = RapportActivity.isSeller() ? activity.reportDb.sumVentesByDateTime(activity.shiftStart, activity.shiftEnd, activity.cashier) : activity.reportDb.sumVentes(activity.periodStart, activity.periodEnd, activity.cashier);
        int count = RapportActivity.isSeller() ? activity.reportDb.countVentesByDateTime(activity.shiftStart, activity.shiftEnd, activity.cashier) : activity.reportDb.countVentes(activity.periodStart, activity.periodEnd, activity.cashier);

        Toast.makeText(activity, activity.translate("Envoi du rapport...", "Sending report...", "إرسال التقرير..."), Toast.LENGTH_SHORT).show();
        final String start = RapportActivity.isSeller() ? activity.shiftStart : activity.periodStart;
        final String end = RapportActivity.isSeller() ? activity.shiftEnd : activity.periodEnd;
        final String cashier = activity.cashier;
        // The task receives the same list object the activity holds, not a copy, so later changes
        // the activity makes to it are seen by the task.
        final java.util.ArrayList top = activity.topProducts;

        AsyncTask.execute(new ReportPrintTask(settings, start, end, cashier, count, total, top, new RapportAltPrintCallback(activity)));
    
                return;
            }
            case 5:
                
                activity.finish();
                return;
            case 6: {
                
                // The open closure is looked up for the logged-in user from currentUser, not for
                // the cashier picked on screen; null means that user has no open day.
                String cashier = RapportActivity.currentUser();
                String[] openClosure = activity.reportDb.getLastOpenClosure(cashier);
                if (openClosure == null) {
                    Toast.makeText(activity, "Aucune journée ouverte pour ce vendeur", Toast.LENGTH_LONG).show();
                    return;
                }
                // Element 0 of the closure array is parsed as its numeric id, and element 1 is the
                // number shown in the title; an id that is not numeric throws
                // NumberFormatException here.
                final long closureId = Long.parseLong(openClosure[0]);
                final double total = activity.reportDb.sumVentesByClosure(closureId);
                final int count = activity.reportDb.countVentesByClosure(closureId);

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle("Clôture journée N°" + openClosure[1]);
                // The total is shown with two decimals in the default locale followed by the
                // currency; for example 1234.5 with DH shows as 1234.50 DH, or 1234,50 DH in a
                // French locale.
                builder.setMessage("Caissier: " + cashier + "\n"
                                + "Tickets: " + count + "\n"
                                + "Total: " + String.format(Locale.getDefault(), "%.2f %s", total, activity.getCurrency()) + "\n\n"
                                + "Confirmer la clôture ?");
                // Only the positive button acts, through ClotureConfirmListener with the closure
                // id; cancelling leaves the day open.
                builder.setPositiveButton("Clôturer", new ClotureConfirmListener(activity, closureId));
                builder.setNegativeButton("Annuler", null);
                builder.show();
            
                return;
            }
            case 7: {
                
        String selectedCashier = RapportActivity.currentUser();
        SQLiteDatabase closeDb = activity.reportDb.getReadableDatabase();
        DatabaseHelper.ensureClotureSchema(closeDb);
        Cursor closeCursor;
        // A null, blank or TOUS user selects the newest closed day of any cashier; otherwise only
        // that cashier's closed days are searched. Ordering by id_cloture descending with a limit
        // of 1 keeps just the newest.
        if (selectedCashier == null || selectedCashier.trim().isEmpty() || "TOUS".equals(selectedCashier)) {
            closeCursor = closeDb.query("cloture_journee", null,
                    "statut='CLOTUREE'", null, null, null, "id_cloture DESC", "1");
        } else {
            closeCursor = closeDb.query("cloture_journee", null,
                    "caissier=? AND statut='CLOTUREE'", new String[]{selectedCashier}, null, null, "id_cloture DESC", "1");
        }
        String[] lastClosure = null;
        if (closeCursor.moveToFirst()) {
            // Only the first row is read; readClotureValues turns it into the String array that
            // both showClosureDetails and showPrintDialog take.
            lastClosure = DatabaseHelper.readClotureValues(closeCursor);
        }
        closeCursor.close();
        if (lastClosure == null) {
            Toast.makeText(activity, "Aucune clôture enregistrée", Toast.LENGTH_LONG).show();
            return;
        }
        activity.showClosureDetails(lastClosure);
        activity.showPrintDialog(lastClosure);
    
                return;
            }
            default: {
                
        // Unlike action 7, the history is not filtered by cashier: every closed day is listed,
        // newest first.
        ArrayList<String[]> closures = new ArrayList<>();
        SQLiteDatabase historyDb = activity.reportDb.getReadableDatabase();
        DatabaseHelper.ensureClotureSchema(historyDb);
        Cursor historyCursor = historyDb.query("cloture_journee", null, "statut='CLOTUREE'", null, null, null, "id_cloture DESC");
        while (historyCursor.moveToNext()) {
            closures.add(DatabaseHelper.readClotureValues(historyCursor));
        }
        historyCursor.close();
        if (closures.isEmpty()) {
            Toast.makeText(activity, "Aucune clôture enregistrée", Toast.LENGTH_LONG).show();
            return;
        }
        final String[] items = new String[closures.size()];
        StringBuilder historique = new StringBuilder();
        for (int i = 0; i < closures.size(); i++) {
            String[] values = closures.get(i);
            // Each entry is built from positions 1 to 6, 8 and 9 of the closure values, in that
            // order, with the currency appended after the total.
            items[i] = "N°" + values[1]
                    + " | " + values[2]
                    + " | Ouverture: " + values[3] + " " + values[4]
                    + " | Fermeture: " + values[5] + " " + values[6]
                    + " | Tickets: " + values[8]
                    + " | Total: " + values[9] + " " + activity.getCurrency();
            historique.append(items[i]);
            historique.append("\n");
        }
        // The same text is copied into the report's text views when they exist, and the sales area
        // shows a hint in place of sales.
        if (activity.topProductsText != null) {
            activity.topProductsText.setText("=== HISTORIQUE CLOTURES ===\n\n" + historique.toString());
        }
        if (activity.salesListText != null) {
            activity.salesListText.setText("Cliquez sur une clôture pour afficher son détail et l'imprimer.\n");
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle("Historique clôtures");
        // Tapping an entry passes the whole closures list and the tapped index to an
        // ActionDialogListener created with code 6, so items and closures must stay in the same
        // order.
        builder.setItems(items, new ActionDialogListener(activity, closures, 6));
        builder.setPositiveButton("Fermer", null);
        builder.show();
    
                return;
            }
        }
    }
}
