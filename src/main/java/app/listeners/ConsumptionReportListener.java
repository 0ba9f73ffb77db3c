/*
 * Button handler of the ingredient consumption report. Both actions refresh the on-screen table
 * first. Action 1 then builds a plain-text ticket for the chosen period and sends it to the
 * receipt printer, with a callback that reports back to the screen. The ticket uses the same
 * queryConsumption data as the table, plus the ticket settings for the width, the restaurant name
 * and the currency.
 */
package app.listeners;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.dalmetec.RapportConsommationActivity;
import com.dalmetec.RapportConsommationPrintCallback;
import com.dalmetec.ReceiptPrinter;

import app.model.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Affichage (0) et impression (1) du rapport de consommation des ingrédients. */
public final class ConsumptionReportListener implements View.OnClickListener {

    public final int action;
    public final RapportConsommationActivity activity;

    public ConsumptionReportListener(RapportConsommationActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RapportConsommationActivity act = this.activity;
        act.reloadTable();
        // Any action other than 0 prints, not only 1.
        if (this.action == 0) {
            return;
        }
        AppSettings s = act.dbHelper.getParametreTicket();
        // Printing stops before any text is built when there are no ticket settings or the printer
        // address is empty or blank.
        if (s == null || s.printerIp == null || s.printerIp.trim().isEmpty()) {
            Toast.makeText(act, "Adresse IP imprimante non configur\u00e9e", Toast.LENGTH_LONG).show();
            return;
        }
        String d1 = act.startDateEdit.getText().toString();
        String d2 = act.endDateEdit.getText().toString();
        // Characters per line: an 80 mm ticket gets 48, and any other width gets 32.
        int width = s.ticketWidth == 80 ? 48 : 32;
        String currency = s.getCurrency();

        StringBuilder sb = new StringBuilder();
        sb.append(act.padCenter(width, "RAPPORT CONSOMMATION")).append('\n');
        if (s.restaurantName != null && !s.restaurantName.trim().isEmpty()) sb.append(act.padCenter(width, act.removeAccents(s.restaurantName))).append('\n');
        sb.append(act.dashes(width)).append('\n');
        sb.append("Du: ").append(d1).append('\n');
        sb.append("Au: ").append(d2).append('\n');
        sb.append("Date edit: ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date())).append('\n');
        sb.append(act.dashes(width)).append('\n');

        double total = 0;
        int count = 0;
        Cursor c = act.queryConsumption(d1, d2);
        while (c.moveToNext()) {
            // Columns are read by position, so queryConsumption must return code, name, unit,
            // quantity, unit price and value in that order.
            String code = c.getString(0), nom = c.getString(1), unite = c.getString(2);
            double q = c.getDouble(3), pu = c.getDouble(4), val = c.getDouble(5);
            total += val; count++;
            String title = (code + " " + act.removeAccents(nom)).trim();
            // A long title is cut to the line width: a 40-character title on a 32-column ticket
            // keeps its first 32 characters.
            if (title.length() > width) title = title.substring(0, width);
            sb.append(title).append('\n');
            // The quantity is printed with three decimals in the device locale, so 1.5 prints as
            // 1.500 or as 1,500.
            sb.append("Conso: ").append(String.format(Locale.getDefault(), "%.3f", q)).append(" ").append(unite).append("  PU: ").append(act.formatMoney2(pu)).append('\n');
            sb.append("Valeur: ").append(act.formatMoney2(val)).append(" ").append(currency).append('\n');
            sb.append(act.dashes(width)).append('\n');
        }
        c.close();

        // count is the number of cursor rows printed, and total is the sum of their value column.
        sb.append("Nb lignes: ").append(count).append('\n');
        sb.append("TOTAL CONSO: ").append(act.formatMoney2(total)).append(" ").append(currency).append('\n');
        sb.append(act.dashes(width)).append('\n');
        ReceiptPrinter.printRaw(s, sb.toString(), new RapportConsommationPrintCallback(act));
    }
}
