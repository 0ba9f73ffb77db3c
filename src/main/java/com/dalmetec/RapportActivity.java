/*
 * Builds the sales report screen from the local database, in one of two modes chosen by
 * PermissionChecker.isSessionAuthorized(). An authorized session picks a date range and a cashier
 * (or "TOUS") and sees totals, a sold-products table, per-ticket detail and, on API 23 and later,
 * three charts. Any other session is a seller limited to its own cash day: the sales tied to its
 * open closure or, when none is open, the fixed window that starts at 06:00. loadDayReport fills
 * the shared fields (period and shift strings, cashier, topProducts, sales), and the chart methods
 * read those fields, so the charts only make sense after that method has run. Closure rows can be
 * shown, rebuilt as plain text and sent to ReceiptPrinter, and every visible string passes through
 * translate, which picks FR, EN or AR from the ticket settings.
 */
package com.dalmetec;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import app.listeners.DatabaseHelper;
import app.listeners.PermissionChecker;
import app.listeners.RapportDateListener;
import app.listeners.ReportClickListener;
import app.model.AppSettings;
import app.model.OrderCode;
import app.model.Tariff;
import app.util.TaskRunner;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RapportActivity extends AppCompatActivity {
    /**
     * Slice colours for the payment pie chart. MPAndroidChart picks a colour by entry index modulo
     * the array length, so a seventh payment mode reuses the first colour.
     */
    public static final int[] CHART_COLORS = new int[] {
            Color.rgb(21, 101, 192),
            Color.rgb(46, 125, 50),
            Color.rgb(198, 40, 40),
            Color.rgb(255, 111, 0),
            Color.rgb(106, 27, 154),
            Color.rgb(0, 131, 143)
    };

    /**
     * Created once in onCreate. Every report query, closure lookup and the language and currency
     * settings are read through this single helper.
     */
    public DatabaseHelper reportDb;
    /**
     * Looked up in onCreate. The activity finishes there if any of these is missing except
     * dayStatusText and avgCartText, so later methods still null-check some of them.
     */
    public TextView totalText, ticketCountText, avgCartText, topProductsText, salesListText, dayStatusText;
    public TextView startDateText, endDateText;
    /**
     * Range chosen in the date pickers for an authorized session. For a seller, updateDateRange
     * overwrites both with copies of the shift bounds.
     */
    public Calendar startDate, endDate;
    public Spinner cashierSpinner;
    /**
     * Assigned only when all four day buttons exist in the layout. Otherwise they stay null, and
     * updateDayStatus checks for that before touching them.
     */
    public Button closeDayButton, lastClosureButton;
    public BarChart topProductsChart;
    public PieChart paymentChart;
    public LineChart hourlyChart;
    /**
     * Raw list filled by loadDayReport. Each element is cast to OrderCode when the sales detail
     * text is built.
     */
    public ArrayList sales;
    /**
     * Raw list of String[] rows laid out as {designation, quantity, total}. It holds at most 10
     * rows and is read by updateTopProductsChart.
     */
    public ArrayList topProducts;
    /**
     * Date-only strings in yyyy-MM-dd form, written by updatePeriodStrings and used by the
     * date-range queries.
     */
    public String periodStart;
    public String periodEnd;
    /**
     * Date-time strings in yyyy-MM-dd HH:mm:ss form. They are set only for sellers; in the
     * authorized branch of updatePeriodStrings they are reset to null.
     */
    public String shiftStart;
    public String shiftEnd;
    /**
     * Cashier name, or "TOUS", from getSelectedCashier. It is set in the authorized branch of
     * loadDayReport and read afterwards by the payment and hourly chart queries.
     */
    public String cashier;
    /**
     * Starts false and becomes true only on API 23 or later when the chart lookups succeed. A
     * failure in the top-products update inside loadDayReport turns it off for every later reload.
     */
    public boolean chartsEnabled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 23 and later get the full layout with charts. Older devices get the lite layout, no
        // chart lookup runs, and the three chart fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            chartsEnabled = true;
            setContentView(R.layout.activity_rapport);
            // If any chart lookup throws, the error is logged and the charts are switched off
            // instead of the screen failing.
            try {
                topProductsChart = findViewById(R.id.chartTopProduits);
                paymentChart = findViewById(R.id.chartModesPaiement);
                hourlyChart = findViewById(R.id.chartVentesHeure);
            } catch (Exception e) {
                e.printStackTrace();
                chartsEnabled = false;
            }
        } else {
            chartsEnabled = false;
            setContentView(R.layout.activity_rapport_lite);
        }

        reportDb = new DatabaseHelper(this);
        totalText = findViewById(R.id.tvTotalVentes);
        ticketCountText = findViewById(R.id.tvNbTickets);
        avgCartText = findViewById(R.id.tvPanierMoyen);
        topProductsText = findViewById(R.id.tvTopProduits);
        salesListText = findViewById(R.id.tvListeVentes);
        dayStatusText = findViewById(R.id.tvJourneeCaisse);
        startDateText = findViewById(R.id.txtDateDebut);
        endDateText = findViewById(R.id.txtDateFin);
        cashierSpinner = findViewById(R.id.spCaissier);
        Button showDetailsButton = findViewById(R.id.btnAfficherDetails);
        Button printDayButton = findViewById(R.id.btnImprimerJournal);
        Button printReportButton = findViewById(R.id.btnImprimerRapport);
        Button backButton = findViewById(R.id.btnRetourRapport);
        Button openDayButton = findViewById(R.id.btnOuvrirJournee);
        Button closeShiftButton = findViewById(R.id.btnCloturerJournee);
        Button lastCloseButton = findViewById(R.id.btnDerniereCloture);
        Button historyButton = findViewById(R.id.btnHistoriqueClotures);

        // These views are required. If one is missing, a toast is shown and the activity closes
        // before any listener is attached or any query runs.
        if (totalText == null || ticketCountText == null || avgCartText == null || topProductsText == null || salesListText == null
                || startDateText == null || endDateText == null || cashierSpinner == null || showDetailsButton == null
                || printDayButton == null || printReportButton == null || backButton == null) {
            Toast.makeText(this, "Erreur layout rapport: veuillez remplacer activity_rapport_lite.xml", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The average-cart line is always hidden, although loadDayReport still writes its text.
        avgCartText.setVisibility(View.GONE);
        // Non-authorized sessions lose the print buttons and charts. The details button is
        // relabelled before translateViews runs, and that new label has an entry in the
        // translation table, so it is translated as well.
        if (!PermissionChecker.isSessionAuthorized()) {
            showDetailsButton.setText("Afficher détail journée");
            printDayButton.setVisibility(View.GONE);
            printReportButton.setVisibility(View.GONE);
            if (topProductsChart != null) topProductsChart.setVisibility(View.GONE);
            if (paymentChart != null) paymentChart.setVisibility(View.GONE);
            if (hourlyChart != null) hourlyChart.setVisibility(View.GONE);
        }
        // One recursive pass over the whole content tree. It runs after the relabelling above, and
        // the date labels set later are not in the table.
        translateViews(findViewById(android.R.id.content));
        if ("AR".equals(getLanguage())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Both calendars start at the current time. For a seller, updateDateRange replaces them
        // with the shift bounds and disables the two date fields.
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        updateDateLabels();
        startDateText.setOnClickListener(v -> showDatePicker(true));
        endDateText.setOnClickListener(v -> showDatePicker(false));
        updateDateRange();

        ArrayList<String> cashiers;
        // This is the same test that getSelectedCashier applies. An allowed session gets the full
        // cashier list and an enabled spinner. Any other session gets a one-item list holding its
        // own username, or "inconnu" when there is no session, and the spinner is disabled.
        if (PermissionChecker.isSessionAuthorized() || PermissionChecker.hasPermission("rapport_tous_caissiers")) {
            cashiers = reportDb.getCaissiers();
            cashierSpinner.setEnabled(true);
        } else {
            cashiers = new ArrayList<>();
            cashiers.add(PermissionChecker.hasSession() ? PermissionChecker.session.username : "inconnu");
            cashierSpinner.setEnabled(false);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, cashiers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cashierSpinner.setAdapter(adapter);

        showDetailsButton.setOnClickListener(v -> loadDayReport());
        totalText.setOnClickListener(new ReportClickListener(this, 2));
        printDayButton.setOnClickListener(new ReportClickListener(this, 3));
        printReportButton.setOnClickListener(new ReportClickListener(this, 4));

        // The day-closure controls are wired only when all four buttons are in the layout. The
        // open-day button is always hidden: admins see only the history button, while sellers see
        // the close button, and updateDayStatus then decides whether the last-closure button
        // shows.
        if (openDayButton != null && closeShiftButton != null && lastCloseButton != null && historyButton != null) {
            closeDayButton = closeShiftButton;
            lastClosureButton = lastCloseButton;
            openDayButton.setVisibility(View.GONE);
            if (PermissionChecker.isSessionAuthorized()) {
                closeShiftButton.setVisibility(View.GONE);
                lastCloseButton.setVisibility(View.GONE);
                historyButton.setVisibility(View.VISIBLE);
                if (dayStatusText != null) dayStatusText.setText("Admin: historique des clôtures vendeurs");
            } else {
                closeShiftButton.setVisibility(View.VISIBLE);
                historyButton.setVisibility(View.GONE);
                updateDayStatus();
            }
            closeShiftButton.setOnClickListener(new ReportClickListener(this, 6));
            lastCloseButton.setOnClickListener(new ReportClickListener(this, 7));
            historyButton.setOnClickListener(new ReportClickListener(this, 8));
        }
        backButton.setOnClickListener(new ReportClickListener(this, 5));

        // First load, using today's date (or the seller's shift) and the spinner's initial
        // selection.
        loadDayReport();
    }

    /**
     * Fills the report views by one of three paths: the authorized date-range report, a seller
     * with no open closure (time-window report), or a seller with an open closure (report by
     * closure id).
     */
    public final void loadDayReport(){
        if (PermissionChecker.isSessionAuthorized()) {
            // Must run first so that periodStart, periodEnd and the shift strings reflect the
            // current pickers or shift before any query reads them. Within this branch the session
            // is authorized, so isSeller() returns false and each ternary below takes the
            // periodStart/periodEnd query.
            updatePeriodStrings();
            cashier = getSelectedCashier();

            double total = isSeller()
                    ? reportDb.sumVentesByDateTime(shiftStart, shiftEnd, cashier)
                    : reportDb.sumVentes(periodStart, periodEnd, cashier);
            int nbTickets = isSeller()
                    ? reportDb.countVentesByDateTime(shiftStart, shiftEnd, cashier)
                    : reportDb.countVentes(periodStart, periodEnd, cashier);
            // Guards against zero tickets, which would otherwise give NaN or Infinity from the
            // double division. Example: a total of 150.00 over 4 tickets gives 37.50, and 0
            // tickets gives 0.
            double panierMoyen = (nbTickets > 0) ? total / nbTickets : 0;

            // Capped at 10 rows for the bar chart. The text table below runs a second query with a
            // cap of 100.
            topProducts = isSeller()
                    ? reportDb.getTopProduitsByDateTime(shiftStart, shiftEnd, cashier, 10)
                    : reportDb.getTopProduits(periodStart, periodEnd, cashier, 10);
            sales = isSeller()
                    ? reportDb.getVentesByDateTime(shiftStart, shiftEnd, cashier)
                    : reportDb.getVentesByDate(periodStart, periodEnd, cashier);
            totalText.setText(String.format(Locale.getDefault(), translate("Total: %.2f %s", "Total: %.2f %s", "المجموع: %.2f %s"), total, getCurrency()));
            ticketCountText.setText(String.format(Locale.getDefault(), translate("Tickets: %d", "Tickets: %d", "التذاكر: %d"), nbTickets));
            if (avgCartText != null) avgCartText.setText(String.format(Locale.getDefault(), translate("Panier moy: %.2f %s", "Avg cart: %.2f %s", "متوسط السلة: %.2f %s"), panierMoyen, getCurrency()));

            // Each chart is updated in its own try. A failure in the top-products chart disables
            // charts for later reloads, while failures in the other two are only logged.
            if (chartsEnabled) {
                try { updateTopProductsChart(); } catch (Exception e) { e.printStackTrace(); chartsEnabled = false; }
                try { updatePaymentChart(); } catch (Exception e) { e.printStackTrace(); }
                try { updateHourlyChart(); } catch (Exception e) { e.printStackTrace(); }
            }

            List<String[]> topAll = isSeller()
                    ? reportDb.getTopProduitsByDateTime(shiftStart, shiftEnd, cashier, 100)
                    : reportDb.getTopProduits(periodStart, periodEnd, cashier, 100);
            StringBuilder produitsStr = new StringBuilder();
            produitsStr.append(translate("=== PRODUITS VENDUS ===\n", "=== SOLD PRODUCTS ===\n", "=== المنتجات المباعة ===\n"));
            produitsStr.append(translate("Periode: ", "Period: ", "الفترة: ")).append(isSeller() ? shiftStart : periodStart).append(" -> ").append(isSeller() ? shiftEnd : periodEnd).append("\n");
            produitsStr.append(translate("Caissier: ", "Cashier: ", "البائع: ")).append(cashier).append("\n\n");
            if (topAll.isEmpty()) {
                produitsStr.append(translate("Aucune vente sur cette periode.\n", "No sales for this period.\n", "لا توجد مبيعات في هذه الفترة.\n"));
            } else {
                // Fixed-width columns of 22, 8 and 10 characters. %s pads shorter values but does
                // not cut longer ones, so a long designation pushes the rest of its row to the
                // right.
                produitsStr.append(String.format(Locale.getDefault(), "%-22s %8s %10s\n", translate("Designation", "Description", "الصنف"), translate("Qte", "Qty", "الكمية"), translate("Total (", "Total (", "المجموع (") + getCurrency() + ")"));
                produitsStr.append("----------------------------------------\n");
                for (String[] prod : topAll) {
                    produitsStr.append(String.format(Locale.getDefault(), "%-22s %8s %10s\n", prod[0], prod[1], prod[2]));
                }
            }
            topProductsText.setText(produitsStr.toString());

            StringBuilder ventesStr = new StringBuilder();
            ventesStr.append(translate("=== DETAIL DES VENTES ===\n\n", "=== SALES DETAILS ===\n\n", "=== تفاصيل المبيعات ===\n\n"));
            // Null or empty both produce the single no-sales line.
            if (sales == null || sales.isEmpty()) {
                ventesStr.append(translate("Aucune vente.\n", "No sales.\n", "لا توجد مبيعات.\n"));
            } else {
                for (Object o : sales) {
                    OrderCode v = (OrderCode) o;
                    ventesStr.append(String.format(Locale.getDefault(),
                            "Ticket #%s  %s %s  Total: %.2f %s\n  Paiement: %s  Client: %s  Caissier: %s\n",
                            v.toOrderKey(), v.date, v.time, v.total, getCurrency(), v.paymentMode, v.client, v.cashier != null ? v.cashier : ""));
                    // One details query runs per ticket, so the cost grows with the number of
                    // sales in the period.
                    ArrayList<Tariff> details = reportDb.getVenteDetails(v.id);
                    for (Tariff d : details) {
                        ventesStr.append(String.format(Locale.getDefault(), translate("    - %-25s Qte: %.2f  Prix: %.2f  Total: %.2f\n", "    - %-25s Qty: %.2f  Price: %.2f  Total: %.2f\n", "    - %-25s الكمية: %.2f  السعر: %.2f  المجموع: %.2f\n"),
                                d.designation, d.quantity, d.unitPrice, d.total));
                    }
                    ventesStr.append("\n");
                }
            }
            salesListText.setText(ventesStr.toString());
            Toast.makeText(this, translate("Rapport mis a jour", "Report updated", "تم تحديث التقرير"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Seller path. Without the rapport_tous_caissiers permission this is the session username;
        // with it, the value is the spinner selection.
        String caisseUser = getSelectedCashier();
        // A null result means no closure is open for this cashier. Otherwise the array is read as
        // [0] id, [1] day number, and [3] and [4] start date and time.
        String[] open = reportDb.getLastOpenClosure(caisseUser);
        if (open == null) {
            // With no open closure, the report covers the fixed shift window. Example: at 14:00 it
            // runs from 06:00 today to 05:59:59 tomorrow, and at 03:30 from 06:00 yesterday to
            // 05:59:59 today.
            Calendar[] bounds = getShiftBounds();
            String dayStart = formatDateTime(bounds[0]);
            String dayEnd = formatDateTime(bounds[1]);
            double total = reportDb.sumVentesByDateTime(dayStart, dayEnd, caisseUser);
            int nbTickets = reportDb.countVentesByDateTime(dayStart, dayEnd, caisseUser);
            // Up to 200 product rows, listed in full without the chart.
            ArrayList<String[]> products = reportDb.getTopProduitsByDateTime(dayStart, dayEnd, caisseUser, 200);
            ArrayList<OrderCode> jourVentes = reportDb.getVentesByDateTime(dayStart, dayEnd, caisseUser);
            if (totalText != null) totalText.setText(String.format(Locale.getDefault(), "Total: %.2f %s", total, getCurrency()));
            if (ticketCountText != null) ticketCountText.setText(String.format(Locale.getDefault(), "Tickets: %d", nbTickets));
            StringBuilder dayReport = new StringBuilder();
            dayReport.append("=== JOURNEE CAISSE DU CAISSIER ").append(caisseUser).append(" ===\n");
            dayReport.append("Période: ").append(dayStart).append(" -> ").append(dayEnd).append("\n");
            dayReport.append("Tickets: ").append(nbTickets).append("\n");
            dayReport.append("Total: ").append(String.format(Locale.getDefault(), "%.2f %s", total, getCurrency())).append("\n");
            dayReport.append("--------------------------------\n");
            if (products.isEmpty()) dayReport.append("Aucun produit vendu.\n");
            else {
                dayReport.append("PRODUITS VENDUS\n");
                for (String[] p : products) dayReport.append(p[0]).append("  Qte:").append(p[1]).append("  Total:").append(p[2]).append("\n");
            }
            if (topProductsText != null) topProductsText.setText(dayReport.toString());
            StringBuilder detail = new StringBuilder();
            detail.append("=== DETAIL JOURNEE DE CAISSIER ").append(caisseUser).append(" ===\n\n");
            if (jourVentes.isEmpty()) detail.append("Aucune vente.\n");
            else {
                for (OrderCode v : jourVentes) {
                    detail.append(String.format(Locale.getDefault(), "Ticket #%s  %s %s  %.2f %s\n", v.toOrderKey(), v.date, v.time, v.total, getCurrency()));
                    ArrayList<Tariff> details = reportDb.getVenteDetails(v.id);
                    for (Tariff d : details) detail.append(String.format(Locale.getDefault(), "  - %s  x %.2f  = %.2f\n", d.designation, d.quantity, d.total));
                    detail.append("\n");
                }
            }
            if (salesListText != null) salesListText.setText(detail.toString());
            // Refreshes the status line and the closure buttons from the same closure lookup.
            updateDayStatus();
            return;
        }

        // With an open closure, sales are selected by closure id rather than by time, so tickets
        // stay in the day even if they fall outside the 06:00 window. parseLong throws if open[0]
        // is not a number.
        long closureId = Long.parseLong(open[0]);
        double total = reportDb.sumVentesByClosure(closureId);
        int nbTickets = reportDb.countVentesByClosure(closureId);
        if (totalText != null) totalText.setText(String.format(Locale.getDefault(), "Total: %.2f %s", total, getCurrency()));
        if (ticketCountText != null) ticketCountText.setText(String.format(Locale.getDefault(), "Tickets: %d", nbTickets));
        StringBuilder summary = new StringBuilder();
        summary.append("=== JOURNEE EN COURS DU CAISSIER ").append(caisseUser).append(" ===\n");
        summary.append("N° journée: ").append(open[1]).append("\n");
        summary.append("Début: ").append(open[3]).append(" ").append(open[4]).append("\n");
        summary.append("Tickets: ").append(nbTickets).append("\n");
        summary.append("Total: ").append(String.format(Locale.getDefault(), "%.2f %s", total, getCurrency())).append("\n");
        summary.append("--------------------------------\n");
        ArrayList<String[]> products = reportDb.getTopProduitsByClosure(closureId);
        if (products.isEmpty()) summary.append("Aucun produit vendu.\n");
        else {
            summary.append("PRODUITS VENDUS\n");
            for (String[] p : products) summary.append(p[0]).append("  Qte:").append(p[1]).append("  Total:").append(p[2]).append("\n");
        }
        if (topProductsText != null) topProductsText.setText(summary.toString());
        // The ticket list comes from the direct closure query in showClosureTickets.
        showClosureTickets(closureId, "=== DETAIL JOURNEE DE CAISSIER " + caisseUser + " / N°" + open[1] + " ===");
        updateDayStatus();
    }

    /**
     * Sets the date fields to match the session. Admins get editable, fully opaque fields and
     * unchanged dates. Sellers get the shift bounds, labels refreshed from them, and disabled
     * fields dimmed to 0.65 alpha.
     */
    public final void updateDateRange() {
        if (!isSeller()) {
            if (startDateText != null) {
                startDateText.setEnabled(true);
                startDateText.setAlpha(1f);
            }
            if (endDateText != null) {
                endDateText.setEnabled(true);
                endDateText.setAlpha(1f);
            }
            updateDateLabels();
            return;
        }
        Calendar[] bounds = getShiftBounds();
        startDate = (Calendar) bounds[0].clone();
        endDate = (Calendar) bounds[1].clone();
        updateDateLabels();
        if (startDateText != null) {
            startDateText.setEnabled(false);
            startDateText.setAlpha(0.65f);
        }
        if (endDateText != null) {
            endDateText.setEnabled(false);
            endDateText.setAlpha(0.65f);
        }
    }

    /**
     * A seller is any session that is not authorized, including having no session at all.
     */
    public static boolean isSeller() {
        return !PermissionChecker.isSessionAuthorized();
    }

    /**
     * Renders a closure row as receipt text. The row is read as [0] id, [1] number, [2] cashier,
     * [3] and [4] start, [5] and [6] end, [8] ticket count and [9] total; index 7 is not read. The
     * product lines come from a fresh per-closure query, so they reflect the database when the
     * text is built.
     */
    public final String buildClosureText(String[] c) {
        long closureId = Long.parseLong(c[0]);
        StringBuilder b = new StringBuilder();
        b.append("*** CLOTURE JOURNEE CAISSE ***\n");
        b.append("N° clôture: ").append(c[1]).append("\n");
        b.append("Caissier: ").append(c[2]).append("\n");
        b.append("Début: ").append(c[3]).append(" ").append(c[4]).append("\n");
        b.append("Fin: ").append(c[5]).append(" ").append(c[6]).append("\n");
        b.append("Tickets: ").append(c[8]).append("\n");
        b.append("Total: ").append(c[9]).append(" ").append(getCurrency()).append("\n");
        b.append("--------------------------------\n");
        ArrayList<String[]> products = reportDb.getTopProduitsByClosure(closureId);
        if (products.isEmpty()) {
            b.append("Aucun produit vendu.\n");
        } else {
            b.append("PRODUITS VENDUS\n");
            for (String[] p : products) {
                b.append(p[0]).append("  Qte:").append(p[1]).append("  Total:").append(p[2]).append("\n");
            }
        }
        return b.toString();
    }

    /**
     * Asks for confirmation before printing. Only the positive button calls printClosure; the
     * negative button has no listener and just dismisses the dialog.
     */
    public final void showPrintDialog(String[] closure) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Impression clôture");

        builder.setMessage("Imprimer la clôture N°" + closure[1] + " ?");

        builder
                .setPositiveButton("Imprimer", (dialog, which) -> {
                    printClosure(closure);
                });

        builder.setNegativeButton("Non", null);

        builder.show();
    }

    /**
     * Sessions without authorization or the all-cashiers permission always get their own name,
     * whatever the spinner shows. Otherwise a null spinner, no selection or a blank item all give
     * "TOUS".
     */
    public final String getSelectedCashier() {
        if (!PermissionChecker.isSessionAuthorized() && !PermissionChecker.hasPermission("rapport_tous_caissiers")) {
            return PermissionChecker.hasSession() ? PermissionChecker.session.username : "inconnu";
        }
        Object obj = cashierSpinner == null ? null : cashierSpinner.getSelectedItem();
        String c = (obj == null) ? "TOUS" : obj.toString();
        if (c == null || c.trim().isEmpty()) return "TOUS";
        return c;
    }

    /**
     * Reads the ticket settings on every call, and translate calls it once per string. A null
     * setting, a blank value or any exception falls back to "FR". The value is trimmed but its
     * case is kept.
     */
    public final String getLanguage() {
        try {
            AppSettings p = reportDb.getParametreTicket();

            if (p != null && p.getLanguage() != null && !p.getLanguage().trim().isEmpty()) {
                return p.getLanguage().trim();
            }

        } catch (Exception ignored) { }

        return "FR";
    }

    /**
     * Same lookup as getLanguage, falling back to "DH" when the currency is missing, blank or the
     * read throws.
     */
    public final String getCurrency() {
        try {
            AppSettings p = reportDb.getParametreTicket();

            if (p != null && p.getCurrency() != null && !p.getCurrency().trim().isEmpty()) {
                return p.getCurrency().trim();
            }

        } catch (Exception ignored) { }

        return "DH";
    }

    public final void printClosure(String[] closure) {

        AppSettings s = reportDb.getParametreTicket();

        // Printing needs a non-blank printerIp in the ticket settings. Without one, only a toast is
        // shown and nothing is sent.
        if (s == null || s.printerIp == null || s.printerIp.trim().isEmpty()) {
            Toast.makeText(this, "Veuillez configurer l'imprimante", Toast.LENGTH_LONG).show();
            return;
        }

        // The text is built only after the printer check passes, so the product query is skipped
        // when no printer is set.
        String text = buildClosureText(closure);

        // The callback switches to the UI thread itself, so ReceiptPrinter may call it from any
        // thread.
        ReceiptPrinter.printRaw(s, text, new ActivityPrintCallback(this));
    }

    /**
     * Carries the printer result back to the activity. It holds a strong reference to the activity
     * until ReceiptPrinter drops the callback.
     */
    public static final class ActivityPrintCallback implements ReceiptPrinter.PrintCallback {
        public final RapportActivity activity;

        public ActivityPrintCallback(RapportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            activity.runOnUiThread(() ->
                    Toast.makeText(activity, "Impression OK", Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onError(final String message) {
            // The error path posts a TaskRunner built from this callback, the number 9 and the
            // message, to the UI thread.
            activity.runOnUiThread(new TaskRunner(this, 9, message));
        }
    }

    /**
     * Updates the seller's status line and closure buttons; it does nothing for an authorized
     * session. It uses the session user through currentUser, not the spinner.
     */
    public final void updateDayStatus(){
        if (PermissionChecker.isSessionAuthorized()) return;
        String caisseUser = currentUser();
        String[] open = reportDb.getLastOpenClosure(caisseUser);
        if (open == null) {
            // With no open closure, both the close and last-closure buttons are shown.
            if (dayStatusText != null) dayStatusText.setText("Aucune journée ouverte. La journée s'ouvrira automatiquement au premier ticket.");
            if (closeDayButton != null) closeDayButton.setVisibility(View.VISIBLE);
            if (lastClosureButton != null) lastClosureButton.setVisibility(View.VISIBLE);
            return;
        }
        long id = Long.parseLong(open[0]);
        double total = reportDb.sumVentesByClosure(id);
        int nbTickets = reportDb.countVentesByClosure(id);
        if (dayStatusText != null) dayStatusText.setText("Journée caisse N°" + open[1] + " | Début " + open[3] + " " + open[4] + " | Tickets: " + nbTickets + " | Total: " + String.format(Locale.getDefault(), "%.2f %s", total, getCurrency()));
        if (closeDayButton != null) closeDayButton.setVisibility(View.VISIBLE);
        // The last-closure button is hidden as soon as the open day has at least one ticket.
        // Example: 0 tickets shows it, and 3 tickets hides it.
        if (lastClosureButton != null) lastClosureButton.setVisibility(nbTickets > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Recreates missing calendars so the labels never dereference null, then shows each date as
     * dd/MM/yyyy.
     */
    public final void updateDateLabels(){
        if (startDate == null) startDate = Calendar.getInstance();
        if (endDate == null) endDate = Calendar.getInstance();
        if (startDateText != null) startDateText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(startDate.getTime()));
        if (endDateText != null) endDateText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(endDate.getTime()));
    }

    /**
     * Produces the yyyy-MM-dd HH:mm:ss form that the ByDateTime queries receive as shift bounds.
     */
    public static String formatDateTime(Calendar cal) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(cal.getTime());
    }

    public static String formatPeriodDate(Calendar cal) {
        // Calendar.MONTH is zero-based, so 1 is added to get the calendar month number.
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    public static String currentUser() {
        return PermissionChecker.hasSession() ? PermissionChecker.session.username : "inconnu";
    }

    /**
     * Returns the current cash day as an inclusive pair. The start is 06:00:00.000 today, or
     * yesterday when the current hour is below 6. The end is one day later minus one second, which
     * is 05:59:59.
     */
    public static Calendar[] getShiftBounds() {
        Calendar start = Calendar.getInstance();
        if (start.get(Calendar.HOUR_OF_DAY) < 6) start.add(Calendar.DAY_OF_MONTH, -1);
        start.set(Calendar.HOUR_OF_DAY, 6);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.SECOND, -1);
        return new Calendar[] { start, end };
    }

    /**
     * Clic sur un champ de date
     */
    public final void showDatePicker(boolean start){
        // Sellers cannot change the range; their dates are fixed by the shift, and they get only a
        // toast.
        if (isSeller()) {
            Toast.makeText(this, "Le vendeur consulte uniquement sa journée caisse", Toast.LENGTH_SHORT).show();
            return;
        }

        Calendar cal;

        // The picker opens on the field's current calendar. That same Calendar object, along with
        // which field was clicked, is handed to RapportDateListener.
        if(start)
            cal = (startDate != null) ? startDate : Calendar.getInstance();
        else
            cal = (endDate != null) ? endDate : Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(
                this,
                new RapportDateListener(this, cal, start),
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );

        dialog.show();
    }

    /**
     * Shows one closure row in the report views: the totals come from the per-closure queries, the
     * product summary from buildClosureText, and the tickets from showClosureTickets.
     */
    public final void showClosureDetails(String[] closure) {
        long closureId = Long.parseLong(closure[0]);
        double total = reportDb.sumVentesByClosure(closureId);
        int nbTickets = reportDb.countVentesByClosure(closureId);
        if (totalText != null) totalText.setText(String.format(Locale.getDefault(), "Total: %.2f %s", total, getCurrency()));
        if (ticketCountText != null) ticketCountText.setText(String.format(Locale.getDefault(), "Tickets: %d", nbTickets));
        String closureInfo = buildClosureText(closure);
        if (topProductsText != null) topProductsText.setText(closureInfo);
        showClosureTickets(closureId, "=== TICKETS DE LA CLOTURE N°" + closure[1] + " ===");
    }

    /**
     * Lists the tickets of one closure, each followed by its detail lines, in the sales detail
     * view, with the given title on top.
     */
    public final void showClosureTickets(long closureId, String title) {
        StringBuilder detail = new StringBuilder();
        detail.append(title).append("\n\n");
        // Ventes non annulees rattachees a la cloture
        ArrayList<OrderCode> ventes = new ArrayList<>();
        SQLiteDatabase db = reportDb.getReadableDatabase();
        // Runs on the same readable handle before the query that filters on cloture_id.
        DatabaseHelper.ensureClotureSchema(db);
        // Cancelled sales are skipped, and a NULL annule counts as not cancelled through IFNULL.
        // Tickets come out in ascending id order.
        Cursor cursor = db.rawQuery("SELECT * FROM vente WHERE cloture_id=? AND IFNULL(annule,0)=0 ORDER BY id_vente ASC",
                new String[]{String.valueOf(closureId)});
        if (cursor.moveToFirst()) {
            do {
                OrderCode v = new OrderCode();
                v.id = cursor.getInt(cursor.getColumnIndexOrThrow("id_vente"));
                // numero_ticket_jour and caissier are read only when the column exists, because
                // getColumnIndex returns -1 for an absent column. The other columns use
                // getColumnIndexOrThrow, which throws IllegalArgumentException if they are
                // missing.
                int ticketIndex = cursor.getColumnIndex("numero_ticket_jour");
                if (ticketIndex >= 0) v.dayTicketNumber = cursor.getInt(ticketIndex);
                v.date = cursor.getString(cursor.getColumnIndexOrThrow("date_vente"));
                v.time = cursor.getString(cursor.getColumnIndexOrThrow("heure_vente"));
                v.total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
                v.paymentMode = cursor.getString(cursor.getColumnIndexOrThrow("mode_paiement"));
                v.client = cursor.getString(cursor.getColumnIndexOrThrow("client"));
                int cashierIndex = cursor.getColumnIndex("caissier");
                if (cashierIndex >= 0) v.cashier = cursor.getString(cashierIndex);
                DatabaseHelper.readVenteOptionalFields(cursor, v);
                ventes.add(v);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after the loop completes normally.
        cursor.close();
        if (ventes.isEmpty()) detail.append("Aucune vente.\n");
        else {
            for (OrderCode v : ventes) {
                detail.append(String.format(Locale.getDefault(), "Ticket #%s  %s %s  %.2f %s\n", v.toOrderKey(), v.date, v.time, v.total, getCurrency()));
                ArrayList<Tariff> details = reportDb.getVenteDetails(v.id);
                for (Tariff d : details) detail.append(String.format(Locale.getDefault(), "  - %s  x %.2f  = %.2f\n", d.designation, d.quantity, d.total));
                detail.append("\n");
            }
        }
        if (salesListText != null) salesListText.setText(detail.toString());
    }

    /**
     * Calls updateDateRange first, so the pickers show the same range the queries will use.
     */
    public final void updatePeriodStrings(){
        updateDateRange();
        if (isSeller()) {
            Calendar[] bounds = getShiftBounds();
            // Sellers get both the date-only and the date-time forms of the shift bounds.
            periodStart = formatPeriodDate(bounds[0]);
            periodEnd = formatPeriodDate(bounds[1]);
            shiftStart = formatDateTime(bounds[0]);
            shiftEnd = formatDateTime(bounds[1]);
            return;
        }
        // Admins get date-only strings from the pickers, and the shift strings are cleared to
        // null.
        periodStart = formatDate(startDate);
        periodEnd = formatDate(endDate);
        shiftStart = null;
        shiftEnd = null;
    }

    /**
     * Draws up to the 10 rows of topProducts as bars, using the row index as the x position. Any
     * exception, including a ParseException, is logged, and the chart keeps its previous data.
     */
    public final void updateTopProductsChart(){
        try {
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            if (topProducts != null && !topProducts.isEmpty()) {
                for (int j = 0; j < topProducts.size(); j++) {
                    String[] p = (String[]) topProducts.get(j);
                    // The total in p[2] is parsed with the default locale's NumberFormat, which
                    // reads only the leading part of the string that matches that locale's number
                    // format.
                    entries.add(new BarEntry((float) j, NumberFormat.getInstance(Locale.getDefault()).parse(p[2]).floatValue()));
                    // Names longer than 15 characters keep their first 15 characters plus "...". A
                    // 20-character name therefore shows 18 characters.
                    labels.add(p[0].length() > 15 ? p[0].substring(0, 15) + "..." : p[0]);
                }
            }
            BarDataSet dataSet = new BarDataSet(entries, "CA (" + getCurrency() + ")");
            dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
            dataSet.setValueTextSize(10f);
            BarData data = new BarData(dataSet);
            data.setBarWidth(0.8f);
            topProductsChart.setData(data);
            topProductsChart.getDescription().setEnabled(false);
            topProductsChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            topProductsChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            // A granularity of 1 keeps the axis on whole indices, so each label lines up with one
            // bar.
            topProductsChart.getXAxis().setGranularity(1f);
            topProductsChart.getXAxis().setTextSize(10f);
            topProductsChart.getAxisLeft().setTextSize(10f);
            topProductsChart.getAxisRight().setEnabled(false);
            topProductsChart.setFitBars(true);
            topProductsChart.animateY(800);
            topProductsChart.invalidate();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds one pie slice per payment mode from rows of {mode, total}, parsed the same way as in
     * the bar chart.
     */
    public final void updatePaymentChart(){
        try {
            List<String[]> payments = isSeller()
                    ? reportDb.getModePaiementTotauxByDateTime(shiftStart, shiftEnd, cashier)
                    : reportDb.getModePaiementTotaux(periodStart, periodEnd, cashier);

            ArrayList<PieEntry> entries = new ArrayList<>();
            if (!payments.isEmpty()) {
                for (String[] r : payments) {
                    entries.add(new PieEntry(NumberFormat.getInstance(Locale.getDefault()).parse(r[1]).floatValue(), r[0]));
                }
            }

            PieDataSet dataSet = new PieDataSet(entries, translate("Modes de paiement", "Payment methods", "طرق الدفع"));
            dataSet.setColors(CHART_COLORS);
            dataSet.setValueTextSize(11f);
            dataSet.setValueFormatter(new PercentFormatter(paymentChart));
            dataSet.setValueTextColor(Color.WHITE);

            PieData data = new PieData(dataSet);
            paymentChart.setData(data);
            paymentChart.getDescription().setEnabled(false);
            // Percent mode makes each slice show its share of the sum. Example: totals of 300 and
            // 100 display as 75 and 25 percent.
            paymentChart.setUsePercentValues(true);
            paymentChart.setDrawEntryLabels(true);
            paymentChart.setEntryLabelTextSize(11f);
            paymentChart.setEntryLabelColor(Color.DKGRAY);
            paymentChart.setCenterText(translate("Paiements", "Payments", "الدفعات"));
            paymentChart.setCenterTextSize(12f);
            paymentChart.animateXY(800, 800);
            paymentChart.invalidate();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Plots sales per row of {label, total} as a smoothed line, using the row index as the x
     * position.
     */
    public final void updateHourlyChart(){
        try {
            List<String[]> hourly = isSeller()
                    ? reportDb.getHourlySalesByDateTime(shiftStart, shiftEnd, cashier)
                    : reportDb.getHourlySales(periodStart, periodEnd, cashier);

            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();

            if (!hourly.isEmpty()) {
                for (int i = 0; i < hourly.size(); i++) {
                    String[] r = hourly.get(i);
                    entries.add(new Entry((float) i, NumberFormat.getInstance(Locale.getDefault()).parse(r[1]).floatValue()));
                    // Labels are cut to their first 5 characters, so a value such as "14:00:00"
                    // shows as "14:00".
                    labels.add(r[0].length() >= 5 ? r[0].substring(0, 5) : r[0]);
                }
            }

            LineDataSet dataSet = new LineDataSet(entries, "CA par heure (" + getCurrency() + ")");
            dataSet.setColor(Color.rgb(255, 111, 0));
            dataSet.setCircleColor(Color.rgb(21, 101, 192));
            dataSet.setLineWidth(2.5f);
            dataSet.setCircleRadius(4f);
            dataSet.setValueTextSize(9f);
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setFillAlpha(50);
            dataSet.setFillColor(Color.rgb(255, 111, 0));

            LineData data = new LineData(dataSet);
            hourlyChart.setData(data);
            hourlyChart.getDescription().setEnabled(false);
            hourlyChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            hourlyChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            hourlyChart.getXAxis().setGranularity(1f);
            hourlyChart.getXAxis().setTextSize(9f);
            // Rotating the labels by -45 degrees keeps neighbouring hour labels from overlapping.
            hourlyChart.getXAxis().setLabelRotationAngle(-45f);
            hourlyChart.getAxisLeft().setTextSize(9f);
            hourlyChart.getAxisRight().setEnabled(false);
            hourlyChart.animateXY(800, 800);
            hourlyChart.invalidate();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Only an exact "EN" or "AR" selects those texts. Any other value, including lowercase "en",
     * returns the French text.
     */
    public final String translate(String fr, String en, String ar) {
        String lang = getLanguage();
        if ("EN".equals(lang)) return en;
        if ("AR".equals(lang)) return ar;
        return fr;
    }
    /**
     * Walks the view tree depth first and replaces any TextView text that exactly matches a French
     * label. Buttons are TextViews, so they are covered too. Text with no match is set back
     * unchanged, and a label already translated to English or Arabic no longer matches on a second
     * pass.
     */
    public final void translateViews(View root) {
        if (root == null) return;
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            CharSequence cs = tv.getText();
            if (cs != null) {
                String t = cs.toString();
                if (t == null) t = "";
                else if ("\u2190 Retour".equals(t) || "Retour".equals(t)) t = translate("← Retour", "← Back", "← رجوع");
                else if ("RAPPORTS & STATISTIQUES".equals(t)) t = translate("RAPPORTS & STATISTIQUES", "REPORTS & STATISTICS", "التقارير والإحصائيات");
                else if ("RAPPORTS".equals(t)) t = translate("RAPPORTS", "REPORTS", "التقارير");
                else if ("Date début".equals(t)) t = translate("Date début", "Start date", "تاريخ البداية");
                else if ("Date fin".equals(t)) t = translate("Date fin", "End date", "تاريخ النهاية");
                else if ("Caissier".equals(t)) t = translate("Caissier", "Cashier", "البائع");
                else if ("Afficher détails".equals(t)) t = translate("Afficher détails", "Show details", "عرض التفاصيل");
                else if ("Afficher détail journée".equals(t)) t = translate("Afficher détail journée", "Show day details", "عرض تفاصيل اليوم");
                else if ("Imprimer ticket".equals(t)) t = translate("Imprimer ticket", "Print ticket", "طباعة التذكرة");
                else if ("Imprimer rapport".equals(t)) t = translate("Imprimer rapport", "Print report", "طباعة التقرير");
                else if ("Clôturer".equals(t)) t = translate("Clôturer", "Close shift", "إغلاق الفترة");
                else if ("Dernière clôture".equals(t)) t = translate("Dernière clôture", "Last closure", "آخر إغلاق");
                else if ("Historique clôtures".equals(t)) t = translate("Historique clôtures", "Closure history", "سجل الإغلاقات");
                else if ("Ouvrir journée".equals(t)) t = translate("Ouvrir journée", "Open shift", "فتح الفترة");
                else if ("Journée caisse: aucune journée ouverte".equals(t)) t = translate("Journée caisse: aucune journée ouverte", "Cash day: no open shift", "لا توجد فترة مفتوحة");
                else if ("TOP PRODUITS (CA)".equals(t)) t = translate("TOP PRODUITS (CA)", "TOP PRODUCTS (SALES)", "أفضل المنتجات");
                else if ("MODES DE PAIEMENT".equals(t)) t = translate("MODES DE PAIEMENT", "PAYMENT METHODS", "طرق الدفع");
                else if ("VENTES PAR HEURE".equals(t)) t = translate("VENTES PAR HEURE", "SALES BY HOUR", "المبيعات حسب الساعة");
                else if ("Produits vendus".equals(t)) t = translate("Produits vendus", "Sold products", "المنتجات المباعة");
                else if ("Détail ventes".equals(t)) t = translate("Détail ventes", "Sales details", "تفاصيل المبيعات");
                tv.setText(t);
            }
        }
        // A view is checked as both a TextView and a ViewGroup, and children are visited after
        // their parent.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) translateViews(group.getChildAt(i));
        }
    }

    /**
     * Gives the same yyyy-MM-dd output as formatPeriodDate and is used for the admin's picked
     * range.
     */
    public static String formatDate(Calendar c) {
        return String.format(
                Locale.getDefault(),
                "%04d-%02d-%02d",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH)
        );
    }
}
