/*
 * Builds a read-only sales report screen from intent extras: a period, either as a date pair or a
 * date-time pair, and a cashier filter. It queries DatabaseHelper for the total, ticket count,
 * per-payment rows, per-cashier sums, top products and individual tickets, and renders them as
 * formatted text plus a table built in code. usesDateTime picks the date-time or date-only query
 * family, and every helper repeats that choice so all sections cover the same period. Labels pass
 * through pickLocalized and amounts carry getCurrencySymbol; both reread the ticket settings on
 * each call.
 */
package com.dalmetec;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DatabaseHelper;
import app.listeners.ReportClickListener2;
import app.model.AppSettings;
import app.model.OrderCode;
import app.model.Tariff;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// ==========================================
// DÉTAIL COMPLET DU RAPPORT
// ==========================================
public class DetailRapportActivity extends AppCompatActivity {
    /**
     * Created in onCreate; every helper below dereferences it, so none may run before onCreate has
     * set it.
     */
    public DatabaseHelper repo;
    /**
     * Date-only bounds, used only when the date-time pair is missing or blank.
     */
    public String dateDebut, dateFin;
    public String dateTimeDebut, dateTimeFin;
    /**
     * Cashier filter passed to every aggregate query; it defaults to "TOUS" when the extra is
     * absent.
     */
    public String caissier;

    @Override
    public final void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_detail_rapport);
        dateDebut = getIntent().getStringExtra("dateDebut");
        dateFin = getIntent().getStringExtra("dateFin");
        dateTimeDebut = getIntent().getStringExtra("dateTimeDebut");
        dateTimeFin = getIntent().getStringExtra("dateTimeFin");
        caissier = getIntent().getStringExtra("caissier");

        if (caissier == null) caissier = "TOUS";
        // Must exist before getTotal, pickLocalized and getCurrencySymbol are called just below,
        // since all three query it.
        repo = new DatabaseHelper(this);

        // Bouton Retour
        findViewById(R.id.btnRetourDetail).setOnClickListener(new ReportClickListener2(this, 0));

        // Bouton Imprimer
        findViewById(R.id.btnImprimerDetail).setOnClickListener(new ReportClickListener2(this, 1));

        // ── Résumé global ──
        double total = getTotal();
        // Counted with the same period and cashier filter as the total, so both header figures
        // match.
        int nb       = getTicketCount();
        ((TextView) findViewById(R.id.tvDetailTotal))
                .setText(String.format(Locale.getDefault(),
                        pickLocalized("Total: %.2f %s", "Total: %.2f %s", "المجموع: %.2f %s"),
                        total, getCurrencySymbol()));
        ((TextView) findViewById(R.id.tvDetailNbTickets))
                .setText(String.format(Locale.getDefault(),
                        pickLocalized("Tickets: %d", "Tickets: %d", "التذاكر: %d"),
                        nb));
        ((TextView) findViewById(R.id.tvDetailPeriode)).setText(getPeriodLabel());

        // ── Paiements ── table avec "TOTAL"
        ArrayList<String[]> rowsPay = getPaymentRows();

        // Each payment row is read as [label, amount string], padded to 10 and 8 columns; a row
        // with fewer than two entries would fail here.
        StringBuilder sbPay = new StringBuilder();
        sbPay.append(pickLocalized("--- PAR PAIEMENT ---\n", "--- BY PAYMENT ---\n", "--- حسب الدفع ---\n"));
        for (String[] row : rowsPay) {
            sbPay.append(String.format(Locale.getDefault(),
                    "%-10s %8s " + getCurrencySymbol() + "\n", row[0], row[1]));
        }
        // The closing TOTAL line reuses getTotal instead of summing the rows, pre-formatted to two
        // decimals so it aligns with the row amounts.
        sbPay.append(String.format(Locale.getDefault(),
                "%-10s %8s " + getCurrencySymbol() + "\n",
                "TOTAL", String.format("%.2f", total)));
        ((TextView) findViewById(R.id.tvDetailPaiements)).setText(sbPay.toString());

        // ── Caissiers ──
        ArrayList<String> caissiers = repo.getCaissiers();
        // Lists every cashier from the database, each queried by its own name over the report
        // period regardless of the caissier filter.
        StringBuilder sbCashier = new StringBuilder();
        sbCashier.append(pickLocalized("--- PAR CAISSIER ---\n", "--- BY CASHIER ---\n", "--- حسب البائع ---\n"));
        for (String name : caissiers) {
            // Skips the "TOUS" entry, which onCreate uses as the default filter value.
            if (name.equals("TOUS")) continue;
              double sumC = usesDateTime() ? repo.sumVentesByDateTime(dateTimeDebut, dateTimeFin, name) : repo.sumVentes(dateDebut, dateFin, name);
              int nbC = usesDateTime() ? repo.countVentesByDateTime(dateTimeDebut, dateTimeFin, name) : repo.countVentes(dateDebut, dateFin, name);
            // The count is boxed as a Double to fit the %6.0f pattern with a "T" suffix; 12
            // tickets and 340.5 print as "12T" and "340.50".
            sbCashier.append(String.format(Locale.getDefault(),
                    "%-10s %6.0fT %7s\n",
                    name, Double.valueOf(nbC), String.format("%.2f", sumC)));
        }
        ((TextView) findViewById(R.id.tvDetailCaissiers)).setText(sbCashier.toString());

        // ── Top produits ──────
        ArrayList<String[]> tops = getTopProducts(100);
        LinearLayout llTable = findViewById(R.id.llTableProduits);
        // Clears any previous rows so the table holds exactly the rows built below.
        llTable.removeAllViews();

        // Accumulates quantities, not amounts; the TOTAL row shows this quantity sum beside the
        // overall sale total.
        double totalProduits = 0;
        for (int i = 0; i < tops.size(); i++) {
            String[] row = tops.get(i);
            // Short rows parse missing columns as 0, but row[0] is still read for the label.
            double qte = parseAmount(row.length > 1 ? row[1] : "0");
            double montant = parseAmount(row.length > 2 ? row[2] : "0");
            totalProduits += qte;

            LinearLayout trProd = new LinearLayout(this);
            trProd.setOrientation(LinearLayout.HORIZONTAL);
            trProd.setPadding(6, 4, 6, 4);
            // Zebra striping: even indices get light grey, odd ones white.
            trProd.setBackgroundColor(i % 2 == 0 ? Color.parseColor("#F5F5F5") : Color.WHITE);

            TextView tvRend = new TextView(this);
            tvRend.setText(String.format(Locale.getDefault(), "%.0f", qte));
            tvRend.setTextSize(12);
            // setWidth is in pixels, giving a fixed 50 px quantity column that the TOTAL row
            // repeats to stay aligned.
            tvRend.setWidth(50);
            tvRend.setGravity(Gravity.CENTER);
            trProd.addView(tvRend);

            TextView tvLib = new TextView(this);
            tvLib.setText(row[0]);
            tvLib.setTextSize(12);
            // Zero width with weight 1 lets the label fill whatever space the fixed 50 and 100 px
            // columns leave.
            LinearLayout.LayoutParams pLib = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            pLib.leftMargin = 4;
            tvLib.setLayoutParams(pLib);
            trProd.addView(tvLib);

            TextView tvTot = new TextView(this);
            tvTot.setText(String.format(Locale.getDefault(), "%.2f", montant));
            tvTot.setTextSize(12);
            tvTot.setWidth(100);
            tvTot.setGravity(Gravity.END);
            trProd.addView(tvTot);

            llTable.addView(trProd);
        }

        // Ligne TOTAL
        LinearLayout trTotal = new LinearLayout(this);
        trTotal.setOrientation(LinearLayout.HORIZONTAL);
        trTotal.setBackgroundColor(Color.parseColor("#E3F2FD"));
        trTotal.setPadding(6, 6, 6, 6);

        TextView tvTotQte = new TextView(this);
        tvTotQte.setText(String.format(Locale.getDefault(), "%.0f", totalProduits));
        tvTotQte.setTextSize(13);
        tvTotQte.setTypeface(null, Typeface.BOLD);
        tvTotQte.setWidth(50);
        tvTotQte.setGravity(Gravity.CENTER);
        trTotal.addView(tvTotQte);

        TextView tvTotLib = new TextView(this);
        tvTotLib.setText(pickLocalized("TOTAL PRODUITS", "TOTAL PRODUCTS", "مجموع المنتجات"));
        tvTotLib.setTextSize(13);
        tvTotLib.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams pLibT = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        pLibT.leftMargin = 4;
        tvTotLib.setLayoutParams(pLibT);
        trTotal.addView(tvTotLib);

         TextView tvTotMont = new TextView(this);
         // Shows the overall total from getTotal rather than the sum of the product amounts above.
         tvTotMont.setText(String.format(Locale.getDefault(), "%.2f", total));
         tvTotMont.setTextSize(13);
         tvTotMont.setTypeface(null, Typeface.BOLD);
         tvTotMont.setWidth(100);
         tvTotMont.setGravity(Gravity.END);
         trTotal.addView(tvTotMont);

        llTable.addView(trTotal);

        // ── Détail des tickets ──────────────────────────────────────
        List<OrderCode> ventes = usesDateTime()
            ? repo.getVentesByDateTime(dateTimeDebut, dateTimeFin, caissier)
                : repo.getVentesByDate(dateDebut, dateFin, caissier);
        StringBuilder sbTickets = new StringBuilder();

        // An empty result prints a single localized notice instead of ticket blocks.
        if (ventes.isEmpty()) {
            sbTickets.append(pickLocalized("Aucune vente sur cette periode.\n", "No sales for this period.\n", "لا توجد مبيعات في هذه الفترة.\n"));
        } else {
            for (OrderCode vente : ventes) {
                sbTickets.append("========================================\n");
                // The header shows the order key with the sale's date and time fields.
                sbTickets.append(String.format(Locale.getDefault(),
                        pickLocalized("Ticket N:%s  %s  %s\n", "Ticket No:%s  %s  %s\n", "تذكرة رقم:%s  %s  %s\n"),
                        vente.toOrderKey(), vente.date, vente.time));
                // Null payment mode or cashier is printed as "-" so the line keeps its shape.
                sbTickets.append(String.format(
                        pickLocalized("Paiement: %s  Caissier: %s\n", "Payment: %s  Cashier: %s\n", "الدفع: %s  البائع: %s\n"),
                        vente.paymentMode != null ? vente.paymentMode : "-",
                        vente.cashier != null ? vente.cashier : "-"));
                sbTickets.append("----------------------------------------\n");

                // Ticket lines are fetched by the sale's id, not by the key printed in the header.
                ArrayList<Tariff> details = repo.getVenteDetails(vente.id);
                for (Tariff l : details) {
                    // Designation, quantity, unit price and total fill the four columns in that order. For example,
                    // 2, 15 and 30 print as "2 x 15.00 = 30.00".
                    sbTickets.append(String.format(Locale.getDefault(),
                            "  %-25s %5.0f x %7.2f = %8.2f\n",
                            l.designation, l.quantity, l.unitPrice, l.total));
                }
                sbTickets.append("----------------------------------------\n");
                // The footer prints the stored sale total, not a sum of the detail lines.
                sbTickets.append(String.format(Locale.getDefault(),
                        "                      " + pickLocalized("TOTAL", "TOTAL", "المجموع") + ": %8.2f " + getCurrencySymbol() + "\n", vente.total));
                sbTickets.append("\n");
            }
        }
        ((TextView) findViewById(R.id.tvDetailTickets)).setText(sbTickets.toString());
    }

    // ── Utilitaire montant ──────────
    public static double parseAmount(String s) {
        // Null, blank and unparsable input all yield 0, and a comma is read as the decimal point:
        // "12,50" gives 12.5.
        if (s == null) return 0;
        try { return Double.parseDouble(s.trim().replace(",", ".").isEmpty() ? "0" : s.trim().replace(",", ".")); }
        catch (Exception e) { return 0; }
    }

    public static final int ZERO = 0;

    /**
     * True only when both date-time extras are non-null and non-blank; otherwise every query uses
     * the date-only bounds.
     */
    public final boolean usesDateTime() {
        return dateTimeDebut != null && dateTimeFin != null
            && !dateTimeDebut.trim().isEmpty() && !dateTimeFin.trim().isEmpty();
    }

    /**
     * Falls back to "DH" when settings are missing, the currency is null or blank, or reading
     * settings throws.
     */
    public final String getCurrencySymbol() {
        try {
            AppSettings params = repo.getParametreTicket();
            if (params != null && params.getCurrency() != null) {
                String c = params.getCurrency().trim();
                if (!c.isEmpty()) return c;
            }
        } catch (Exception ignored) { }
        return "DH";
    }

    /**
     * Matches the trimmed language code exactly: "EN" or "AR" select those texts, and anything
     * else, including lowercase codes or a failed read, gives French.
     */
    public final String pickLocalized(String fr, String en, String ar) {
        String lang = "FR";
        try {
            AppSettings params = repo.getParametreTicket();
            if (params != null && params.getLanguage() != null) {
                String l = params.getLanguage().trim();
                if (!l.isEmpty()) lang = l;
            }
        } catch (Exception ignored) { }
        if ("EN".equals(lang)) return en;
        if ("AR".equals(lang)) return ar;
        return fr;
    }

    /**
     * Sum of sales for the chosen period and the caissier filter.
     */
    public final double getTotal() {
        return usesDateTime() ? repo.sumVentesByDateTime(dateTimeDebut, dateTimeFin, caissier)
                : repo.sumVentes(dateDebut, dateFin, caissier);
    }

    public final int getTicketCount() {
        return usesDateTime() ? repo.countVentesByDateTime(dateTimeDebut, dateTimeFin, caissier)
                : repo.countVentes(dateDebut, dateFin, caissier);
    }

    /**
     * The limit is passed through to the query; onCreate asks for 100 rows of [label, quantity,
     * amount].
     */
    public final ArrayList<String[]> getTopProducts(int limit) {
        return usesDateTime() ? repo.getTopProduitsByDateTime(dateTimeDebut, dateTimeFin, caissier, limit)
                : repo.getTopProduits(dateDebut, dateFin, caissier, limit);
    }

    /**
     * Returns one [label, amount] row per payment mode for the period and filter.
     */
    public final ArrayList<String[]> getPaymentRows() {
        return usesDateTime() ? repo.getModePaiementTotauxByDateTime(dateTimeDebut, dateTimeFin, caissier)
                : repo.getModePaiementTotaux(dateDebut, dateFin, caissier);
    }

    public final String getPeriodLabel() {
        // Joins the active bounds with " > "; a missing extra prints as "null".
        return usesDateTime() ? (dateTimeDebut + " > " + dateTimeFin) : (dateDebut + " > " + dateFin);
    }
}
