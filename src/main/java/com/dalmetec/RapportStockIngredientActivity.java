/*
 * Builds an ingredient stock report screen entirely in code: two date fields, two buttons, a
 * totals line and a table that scrolls both ways. onCreate makes sure the ingredient tables exist,
 * lays out the views and fills the table once for today's date. reloadTable asks
 * DatabaseHelper.getStockReport for the entered period, turns each cursor row into eleven
 * formatted cells and sums the value columns into the totals line. Both buttons get a
 * StockReportClickListener built on this activity, told apart by the integer 0 or 1. The string
 * helpers at the end build fixed-width, dash and accent-free text.
 */
package com.dalmetec;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.TextHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.listeners.StockReportClickListener;

public class RapportStockIngredientActivity extends AppCompatActivity {

    public static final int INITIAL_STATE;

    /**
     * Created in onCreate, before any query; it supplies the cursor that reloadTable reads.
     */
    public DatabaseHelper dbHelper;

    /**
     * Both fields hold plain yyyy-MM-dd text, starting at today; reloadTable only trims them and
     * passes them on, with no parsing here.
     */
    public EditText startDateInput;
    public EditText endDateInput;
    /**
     * Rewritten on each reloadTable with the summed purchase, consumption and difference values.
     */
    public TextView totalsText;
    /**
     * Cleared and rebuilt on every reloadTable call; it sits inside a vertical ScrollView nested
     * in a horizontal one, so the eleven columns can scroll both ways.
     */
    public TableLayout table;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ingredient tables are set up first because reloadTable, called at the end of
        // onCreate, queries them at once.
        dbHelper = new DatabaseHelper(this);
        dbHelper.ensureIngredientTables();

        setTitle("Bilan stock ingrédients");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(12, 12, 12, 12);

        TextView title = new TextView(this);
        title.setText("BILAN STOCK INGRÉDIENTS");
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(4, 4, 4, 12);
        root.addView(title);

        TextView subtitle = makeTextView("Calcul par période : achats ingrédients - consommation calculée depuis les ventes et les fiches techniques.");
        subtitle.setTextSize(14);
        root.addView(subtitle);

        // Both date fields default to this same value, so the first report covers a single day.
        String today = TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));

        LinearLayout dateLayout = new LinearLayout(this);
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setGravity(Gravity.CENTER_VERTICAL);
        dateLayout.setPadding(0, 4, 0, 4);

        startDateInput = new EditText(this);
        startDateInput.setText(today);
        startDateInput.setSingleLine(true);
        startDateInput.setHint("yyyy-MM-dd");

        endDateInput = new EditText(this);
        endDateInput.setText(today);
        endDateInput.setSingleLine(true);
        endDateInput.setHint("yyyy-MM-dd");

        Button showBtn = new Button(this);
        showBtn.setText("AFFICHER");
        showBtn.setTextSize(14);

        Button printBtn = new Button(this);
        printBtn.setText("IMPRIMER");
        printBtn.setTextSize(14);

        totalsText = makeTextView("Total acheté : 0.00 | Total consommé : 0.00 | Différence : 0.00");
        totalsText.setTextSize(14);

        dateLayout.addView(makeTextView("Du"));
        // Width 0 with weight 1 makes the two date fields share equally the space left by the
        // labels and buttons.
        dateLayout.addView(startDateInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        dateLayout.addView(makeTextView("Au"));
        dateLayout.addView(endDateInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        dateLayout.addView(showBtn);
        dateLayout.addView(printBtn);

        root.addView(dateLayout);
        root.addView(totalsText);

        HorizontalScrollView hScroll = new HorizontalScrollView(this);
        ScrollView vScroll = new ScrollView(this);

        table = new TableLayout(this);
        // Columns are not stretched; instead each cell has a minimum width, set in makeCell, and
        // the horizontal scroll handles overflow.
        table.setStretchAllColumns(false);

        vScroll.addView(table);
        hScroll.addView(vScroll);

        // Height 0 with weight 1 gives the table area all the vertical space left under the header
        // views.
        root.addView(hScroll, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
        ));

        setContentView(root);

        // The same listener class serves both buttons; the integer 0 or 1 it is built with tells
        // them apart.
        showBtn.setOnClickListener(new StockReportClickListener(this, 0));

        printBtn.setOnClickListener(new StockReportClickListener(this, 1));

        // Must run after table, the date inputs and totalsText are created, since reloadTable uses
        // all of them.
        reloadTable();
    }

    /**
     * Rebuilds the header and one row per cursor record, then writes the totals; it can be called
     * any number of times with the current date fields.
     */
    public final void reloadTable() {
        // Removing every view, header included, keeps rows from piling up across reloads.
        table.removeAllViews();

        TableRow header = new TableRow(this);
        header.addView(boldHeaderCell("Code"));
        header.addView(boldHeaderCell("Ingrédient"));
        header.addView(boldHeaderCell("Unité"));
        header.addView(boldHeaderCell("Stock actuel"));
        header.addView(boldHeaderCell("Qté achetée"));
        header.addView(boldHeaderCell("Qté consommée"));
        header.addView(boldHeaderCell("Diff. stock"));
        header.addView(boldHeaderCell("Prix unité"));
        header.addView(boldHeaderCell("Valeur achat"));
        header.addView(boldHeaderCell("Valeur conso."));
        header.addView(boldHeaderCell("Diff. valeur"));
        table.addView(header);

        // The start date is trimmed through TextHelpers.trimmedText and the end date inline; both
        // reach the query as raw strings.
        Cursor cursor = dbHelper.getStockReport(
                TextHelpers.trimmedText(startDateInput),
                endDateInput.getText().toString().trim()
        );

        // Only the value columns are summed; quantities appear per row but get no total. Example:
        // rows with valeur_achat 10.5 and 4.25 give Total acheté 14.75.
        double totalAchat = 0;
        double totalConso = 0;
        double totalDiff = 0;

        // A missing or NULL column reads as an empty string or 0, so every row still gets all
        // eleven cells.
        while (cursor.moveToNext()) {
            String code = getStringOrEmpty(cursor, "code_ingredient");
            String nom = getStringOrEmpty(cursor, "nom_ingredient");
            String unite = getStringOrEmpty(cursor, "unite_mesure");

            double stockActuel = getDoubleOrZero(cursor, "stock_actuel");
            double qteAchetee = getDoubleOrZero(cursor, "qte_achetee");
            double qteConsommee = getDoubleOrZero(cursor, "qte_consomme");
            double differenceStock = getDoubleOrZero(cursor, "difference_stock");

            double prixUnitaire = getDoubleOrZero(cursor, "prix_unitaire");
            double valeurAchat = getDoubleOrZero(cursor, "valeur_achat");
            double valeurConso = getDoubleOrZero(cursor, "valeur_consomme");
            double differenceValeur = getDoubleOrZero(cursor, "difference_valeur");

            totalAchat += valeurAchat;
            totalConso += valeurConso;
            totalDiff += differenceValeur;

            TableRow row = new TableRow(this);

            row.addView(makeCell(code));
            row.addView(makeCell(nom));
            row.addView(makeCell(unite));

            row.addView(makeCell(formatQty3(stockActuel)));
            row.addView(makeCell(formatQty3(qteAchetee)));
            row.addView(makeCell(formatQty3(qteConsommee)));
            row.addView(makeCell(formatQty3(differenceStock)));

            row.addView(makeCell(formatMoney2(prixUnitaire)));
            row.addView(makeCell(formatMoney2(valeurAchat)));
            row.addView(makeCell(formatMoney2(valeurConso)));
            row.addView(makeCell(formatMoney2(differenceValeur)));

            table.addView(row);
        }
        // Closed once every row has been read, before the totals line is written.
        cursor.close();

        totalsText.setText(
                "Total acheté : " + formatMoney2(totalAchat)
                        + " | Total consommé : " + formatMoney2(totalConso)
                        + " | Différence : " + formatMoney2(totalDiff)
        );
    }

    /**
     * Base style for the labels; makeCell and boldHeaderCell build on it and override size and
     * padding.
     */
    public final TextView makeTextView(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setPadding(6, 4, 6, 4);
        return tv;
    }

    /**
     * The 110 minimum width keeps columns readable, since the table does not stretch them.
     */
    public final TextView makeCell(String text) {
        TextView tv = makeTextView(text);
        tv.setTextSize(14);
        tv.setMinWidth(110);
        tv.setPadding(8, 8, 8, 8);
        return tv;
    }

    /**
     * Header cells share the data cells' size and padding, so header and data columns line up.
     */
    public final TextView boldHeaderCell(String text) {
        TextView tv = makeCell(text);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        return tv;
    }

    // Truncates the text to the given width and left-pads it with spaces to center it
    public final String centerText(int width, String text) {
        // Null becomes empty and the text is trimmed before it is measured. Example: width 10 and
        // "ABC" gives padding (10 - 3) / 2 = 3, so "   ABC"; the right side is never padded, and
        // an odd remainder rounds down.
        String value = (text == null ? "" : text).trim();
        if (value.length() > width) {
            // Text longer than width is cut to width first, which makes the padding 0.
            value = value.substring(0, width);
        }
        int padding = Math.max(0, (width - value.length()) / 2);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < padding; i++) {
            builder.append(' ');
        }
        return builder.append(value).toString();
    }

    /**
     * A count of 0 or less gives an empty string.
     */
    public final String repeatDash(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append('-');
        }
        return builder.toString();
    }

    // Replaces French accented letters with their unaccented counterparts
    public final String removeAccents(String text) {
        // Null maps to an empty string; only the listed characters are replaced, and all others
        // pass through unchanged.
        if (text == null) {
            return "";
        }
        return text.replace('\u00c9', 'E').replace('\u00c8', 'E').replace('\u00ca', 'E').replace('\u00cb', 'E')
                .replace('\u00e9', 'e').replace('\u00e8', 'e').replace('\u00ea', 'e').replace('\u00eb', 'e')
                .replace('\u00c0', 'A').replace('\u00c2', 'A').replace('\u00e0', 'a').replace('\u00e2', 'a')
                .replace('\u00d9', 'U').replace('\u00db', 'U').replace('\u00f9', 'u').replace('\u00fb', 'u')
                .replace('\u00ce', 'I').replace('\u00cf', 'I').replace('\u00ee', 'i').replace('\u00ef', 'i')
                .replace('\u00d4', 'O').replace('\u00d6', 'O').replace('\u00f4', 'o').replace('\u00f6', 'o')
                .replace('\u00c7', 'C').replace('\u00e7', 'c');
    }

    public final String formatMoney2(double value) {
        // Uses the default locale, so the decimal separator may be a comma or a dot; 2.5 becomes
        // "2.50" or "2,50".
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    public static String getStringOrEmpty(Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for a column the cursor lacks, and that case falls through to
        // "" just like NULL.
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0 && !cursor.isNull(index)) {
            return cursor.getString(index);
        }
        return "";
    }

    public static double getDoubleOrZero(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // An absent or NULL column gives 0.0, which then adds nothing to the totals in
        // reloadTable.
        if (index >= 0 && !cursor.isNull(index)) {
            return cursor.getDouble(index);
        }
        return 0.0;
    }

    public final String formatQty3(double value) {
        // Three decimals in the default locale, so 1.5 becomes "1.500" or "1,500".
        return String.format(Locale.getDefault(), "%.3f", value);
    }
}
