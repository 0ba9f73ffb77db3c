/*
 * Handles two buttons of the stock report screen. Action 0 only reloads the table, while any other
 * action reloads it and then prints the stock balance on the receipt printer. Printing reads the
 * ticket settings from the database, builds the whole report as plain text from one cursor over
 * the chosen date range, and adds running totals. The text then goes to ReceiptPrinter with a
 * callback bound to the screen. When no printer IP is set, only a toast is shown.
 */
package app.listeners;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import app.model.AppSettings;

import com.dalmetec.RapportStockIngredientActivity;
import com.dalmetec.RapportStockPrintCallback;
import com.dalmetec.ReceiptPrinter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StockReportClickListener implements View.OnClickListener {

    public final int action;
    public final RapportStockIngredientActivity activity;

    public StockReportClickListener(RapportStockIngredientActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
public final void onClick(final View view) {
        // Action 0 returns after the reload; every other value continues to the print path.
        switch (this.action) {
            case 0: {
                activity.reloadTable();
                return;
            }
        }
        activity.reloadTable();

        final RapportStockIngredientActivity host = this.activity;
        AppSettings settings = host.dbHelper.getParametreTicket();
        boolean readyToPrint = true;

        // A missing settings row or a blank printer IP stops the print with a long toast. The flag
        // also keeps null settings from being read below.
        if (settings == null || settings.printerIp == null || settings.printerIp.trim().isEmpty()) {
            Toast.makeText(host, "Adresse IP imprimante non configurée", Toast.LENGTH_LONG).show();
            readyToPrint = false;
        }

        if (readyToPrint) {
            // The trimmed date texts are passed unchanged as the report range; no format check is
            // made here.
            String dateStart = androidx.recyclerview.widget.TextHelpers.trimmedText(host.startDateInput);
            String dateEnd = androidx.recyclerview.widget.TextHelpers.trimmedText(host.endDateInput);
            // This follows the same rule as the kitchen ticket: a configured width of exactly 80
            // gives 48 columns, and anything else gives 32.
            int pageWidth = 32;
            if (settings.ticketWidth == 80) {
                pageWidth = 48;
            }

            String currency;
            // A blank or null currency prints as an empty suffix after each amount.
            if (settings.getCurrency() != null && !settings.getCurrency().trim().isEmpty()) {
                currency = settings.getCurrency().trim();
            } else {
                currency = "";
            }

            StringBuilder receiptBuilder = new StringBuilder();
            receiptBuilder.append(host.centerText(pageWidth, "BILAN STOCK ING.")).append('\n');
            if (settings.restaurantName != null && !settings.restaurantName.trim().isEmpty()) {
                receiptBuilder.append(host.centerText(pageWidth, host.removeAccents(settings.restaurantName))).append('\n');
            }
            receiptBuilder.append(host.repeatDash(pageWidth));
            receiptBuilder.append("").append(dateStart);
            receiptBuilder.append("").append(dateEnd);
            // The edit timestamp uses the current clock and the device's default locale.
            receiptBuilder.append("\nDate edit: ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date())).append('\n');
            receiptBuilder.append(host.repeatDash(pageWidth)).append('\n');

            // Each row supplies the quantities and values read below; the three value columns feed
            // the totals printed after the loop.
            Cursor cursor = host.dbHelper.getStockReport(dateStart, dateEnd);
            double totalPurchaseValue = 0.0;
            double totalConsumedValue = 0.0;
            double totalDifference = 0.0;
            int rowCount = 0;

            while (cursor.moveToNext()) {
                String code = RapportStockIngredientActivity.getStringOrEmpty(cursor, "code_ingredient");
                String name = RapportStockIngredientActivity.getStringOrEmpty(cursor, "nom_ingredient");
                String unit = RapportStockIngredientActivity.getStringOrEmpty(cursor, "unite_mesure");
                double currentStock = RapportStockIngredientActivity.getDoubleOrZero(cursor, "stock_actuel");
                double bought = RapportStockIngredientActivity.getDoubleOrZero(cursor, "qte_achetee");
                double consumed = RapportStockIngredientActivity.getDoubleOrZero(cursor, "qte_consomme");
                double qtyDiff = RapportStockIngredientActivity.getDoubleOrZero(cursor, "difference_stock");
                double buyValue = RapportStockIngredientActivity.getDoubleOrZero(cursor, "valeur_achat");
                double consumedVal = RapportStockIngredientActivity.getDoubleOrZero(cursor, "valeur_consomme");
                double valueDiff = RapportStockIngredientActivity.getDoubleOrZero(cursor, "difference_valeur");
                // The totals add up the per-row values from the database rather than recomputing
                // them from quantities. For example, rows with purchase values 12.5 and 7.5 give a
                // Total achat of 20.
                totalPurchaseValue += buyValue;
                totalConsumedValue += consumedVal;
                totalDifference += valueDiff;
                ++rowCount;

                String line1 = code + " " + host.removeAccents(name);
                // Trim the title line and cut it to the paper width
                String titleLine;
                if (line1 == null) {
                    titleLine = "";
                } else {
                    titleLine = line1.trim();
                    // Example: on 32-column paper, a 40-character code and name keep only their
                    // first 32 characters. Only this title line is cut; the detail lines below are
                    // not.
                    if (titleLine.length() > pageWidth) {
                        titleLine = titleLine.substring(0, pageWidth);
                    }
                }
                receiptBuilder.append(titleLine).append('\n');
                receiptBuilder.append("Stock: ").append(host.formatQty3(currentStock)).append(" ").append(unit);
                receiptBuilder.append("").append(host.formatQty3(bought));
                receiptBuilder.append("  Conso: ").append(host.formatQty3(consumed)).append('\n');
                receiptBuilder.append("Diff stock: ").append(host.formatQty3(qtyDiff)).append(" ").append(unit);
                receiptBuilder.append("").append(host.formatMoney2(buyValue)).append(" ").append(currency);
                receiptBuilder.append(" | Val conso: ").append(host.formatMoney2(consumedVal)).append(" ").append(currency).append('\n');
                receiptBuilder.append("Diff val: ").append(host.formatMoney2(valueDiff)).append(" ").append(currency).append('\n');
                receiptBuilder.append(host.repeatDash(pageWidth)).append('\n');
            }

            cursor.close();
            // With an empty range, the count prints 0 and the totals are built from 0.0.
            receiptBuilder.append("Nb lignes: ").append(rowCount).append('\n');
            receiptBuilder.append("Total achat: ").append(host.formatMoney2(totalPurchaseValue)).append(" ").append(currency).append('\n');
            receiptBuilder.append("Total conso: ").append(host.formatMoney2(totalConsumedValue)).append(" ").append(currency).append('\n');
            receiptBuilder.append("Difference: ").append(host.formatMoney2(totalDifference)).append(" ").append(currency).append('\n');
            receiptBuilder.append(host.repeatDash(pageWidth)).append('\n');

            String report = receiptBuilder.toString();
            RapportStockPrintCallback callback = new RapportStockPrintCallback(host);
            // The outcome is handled by RapportStockPrintCallback, which is bound to this screen.
            ReceiptPrinter.printRaw(settings, report, callback);
        }
    }
}
