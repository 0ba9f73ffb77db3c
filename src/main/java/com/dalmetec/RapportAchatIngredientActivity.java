/*
 * Shows ingredient purchases between two typed dates in a table, either one row per purchase line
 * or one row per ingredient, with a total beside the form. onCreate builds the screen in code,
 * fills both date fields with the text TextHelpers.formatNow returns for a yyyy-MM-dd pattern, and
 * calls reloadTable once. reloadTable clears the table and picks its header and query from
 * detailMode. It reads the date fields at every call, so edits take effect on the next reload. The
 * three buttons get PurchaseReportClickListener instances told apart by an index, and padCenter,
 * truncate, dashes and removeAccents are public helpers for fixed-width plain text.
 */
package com.dalmetec;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.listeners.PurchaseReportClickListener;

public class RapportAchatIngredientActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;
    public DatabaseHelper dbHelper;
    public EditText startDateEdit;
    public EditText endDateEdit;
    public TextView totalView;
    public TableLayout tableLayout;
    // When true the table shows purchases grouped per ingredient
    public boolean detailMode = false;


    /**
     * Trims the text and cuts it to width, then adds (width - length) / 2 spaces on the left only,
     * with none on the right; width 10 and "abc" give 3 spaces then "abc", 6 characters in all,
     * and null counts as empty.
     */
    public final String padCenter(int width, String t) {
        String s = truncate(width, t == null ? "" : t);
        int left = Math.max(0, (width - s.length()) / 2);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < left; i++) out.append(' ');
        out.append(s);
        return out.toString();
    }

    /**
     * Null becomes empty and surrounding spaces are removed before the length check, so width 4
     * and "  abcdef " give "abcd".
     */
    public final String truncate(int width, String t) {
        if (t == null) t = "";
        t = t.trim();
        if (t.length() > width) return t.substring(0, width);
        return t;
    }

    /**
     * A width of 0 or less gives an empty string.
     */
    public final String dashes(int width) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < width; i++) out.append('-');
        return out.toString();
    }

    /**
     * Each listed accented letter is swapped for its plain letter, one char for one, so the length
     * never changes; null becomes empty and every other character passes through.
     */
    public final String removeAccents(String text) {
        if (text == null) return "";
        return text
                .replace('É', 'E').replace('È', 'E').replace('Ê', 'E').replace('Ë', 'E')
                .replace('é', 'e').replace('è', 'e').replace('ê', 'e').replace('ë', 'e')
                .replace('À', 'A').replace('Â', 'A').replace('à', 'a').replace('â', 'a')
                .replace('Ù', 'U').replace('Û', 'U').replace('ù', 'u').replace('û', 'u')
                .replace('Î', 'I').replace('Ï', 'I').replace('î', 'i').replace('ï', 'i')
                .replace('Ô', 'O').replace('Ö', 'O').replace('ô', 'o').replace('ö', 'o')
                .replace('Ç', 'C').replace('ç', 'c');
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHelper(this);
        dbHelper.ensureIngredientTables();
        setTitle("Rapport achat ingrédients");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(12, 12, 12, 12);

        TextView title = new TextView(this);
        title.setText("RAPPORT ACHAT INGRÉDIENTS");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        title.setPadding(4, 4, 4, 12);
        root.addView(title);

        // Both fields start with the same text, and reloadTable binds them as typed, without
        // parsing, so date_achat is compared with exactly the text left in them.
        String today = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.HORIZONTAL);
        form.setGravity(Gravity.CENTER_VERTICAL);
        form.setPadding(0, 4, 0, 4);
        startDateEdit = new EditText(this);
        startDateEdit.setText(today);
        startDateEdit.setSingleLine(true);
        endDateEdit = new EditText(this);
        endDateEdit.setText(today);
        endDateEdit.setSingleLine(true);
        Button detailBtn = new Button(this);
        detailBtn.setText("DÉTAILLÉ");
        Button cumulBtn = new Button(this);
        cumulBtn.setText("CUMULÉ");
        Button printBtn = new Button(this);
        printBtn.setText("IMPRIMER");
        totalView = createLabel("Total : 0.00");
        form.addView(createLabel("Du"));
        // Width 0 with weight 1 lets the two date fields and the total share whatever row space
        // the labels and buttons leave.
        form.addView(startDateEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        form.addView(createLabel("Au"));
        form.addView(endDateEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        form.addView(detailBtn);
        form.addView(cumulBtn);
        form.addView(printBtn);
        form.addView(totalView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(form);

        ScrollView scrollView = new ScrollView(this);
        tableLayout = new TableLayout(this);
        tableLayout.setStretchAllColumns(true);
        scrollView.addView(tableLayout);
        // Height 0 with weight 1 gives the scrolling table all the height the title and form
        // leave.
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1));
        setContentView(root);

        // The index 0, 1 or 2 is all that tells the three listeners apart, and each receives this
        // activity, whose fields are public.
        detailBtn.setOnClickListener(new PurchaseReportClickListener(this, 0));
        cumulBtn.setOnClickListener(new PurchaseReportClickListener(this, 1));
        printBtn.setOnClickListener(new PurchaseReportClickListener(this, 2));

        // This runs with detailMode still false, so the screen opens on the per-line listing.
        reloadTable();
    }

    public final void reloadTable() {
        double total = 0;
        // Both branches clear the table and rebuild the header, so each reload replaces the
        // previous content instead of adding to it.
        if (detailMode) {
            tableLayout.removeAllViews();
            TableRow colRow = new TableRow(this);
            colRow.addView(createCell("Ingrédient"));
            colRow.addView(createCell("Unité"));
            colRow.addView(createCell("Qté achetée"));
            colRow.addView(createCell("Prix moyen"));
            colRow.addView(createCell("Total achat"));
            tableLayout.addView(colRow);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            DatabaseHelper.createIngredientTables(db);
            // Rows are grouped by ingredient id, name and unit, so one ingredient bought in two
            // units gives two rows. Prix moyen is the plain average of line unit prices, not
            // weighted by quantity, so lines of 1 at 2.00 and 9 at 4.00 show 3.00. BETWEEN
            // includes both end dates.
            Cursor cursor = db.rawQuery(
                    "SELECT d.nom_ingredient, d.unite, SUM(d.qte) AS qte_achetee, " +
                            "AVG(d.prix_unitaire) AS prix_moyen, SUM(d.total_ligne) AS total_achat " +
                            "FROM achat_ingredient_detail d " +
                            "INNER JOIN achat_ingredient a ON a.id_achat=d.id_achat " +
                            "WHERE a.date_achat BETWEEN ? AND ? " +
                            "GROUP BY d.id_ingredient, d.nom_ingredient, d.unite " +
                            "ORDER BY d.nom_ingredient",
                    new String[]{startDateEdit.getText().toString(), endDateEdit.getText().toString()});
            while (cursor.moveToNext()) {
                // Index 4 is total_achat because indexes follow the SELECT order, so changing the
                // columns means changing the indexes here too.
                double lineTotal = cursor.getDouble(4);
                // The grouped totals add up the same joined lines as the per-line listing, so both
                // modes show the same total for the same dates, up to rounding.
                total += lineTotal;
                TableRow row = new TableRow(this);
                row.addView(createCell(cursor.getString(0)));
                row.addView(createCell(cursor.getString(1)));
                row.addView(createCell(formatQty3(cursor.getDouble(2))));
                row.addView(createCell(formatMoney2(cursor.getDouble(3))));
                row.addView(createCell(formatMoney2(lineTotal)));
                tableLayout.addView(row);
            }
            cursor.close();
            totalView.setText("Total : " + formatMoney2(total));
            // Returning here keeps the per-line branch below from also running.
            return;
        }

        tableLayout.removeAllViews();
        TableRow headerRow = new TableRow(this);
        headerRow.addView(createCell("Date"));
        headerRow.addView(createCell("Achat"));
        headerRow.addView(createCell("Fournisseur"));
        headerRow.addView(createCell("Ingrédient"));
        headerRow.addView(createCell("Unité"));
        headerRow.addView(createCell("Qté"));
        headerRow.addView(createCell("Prix"));
        headerRow.addView(createCell("Total"));
        tableLayout.addView(headerRow);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DatabaseHelper.createIngredientTables(db);
        // Newest purchase comes first, with ties broken by the higher id_achat; lines of one
        // purchase stay together, in an order SQLite chooses.
        Cursor cursor = db.rawQuery(
                "SELECT a.date_achat, a.code_achat, a.fournisseur, d.nom_ingredient, d.unite, " +
                        "d.qte, d.prix_unitaire, d.total_ligne " +
                        "FROM achat_ingredient a " +
                        "INNER JOIN achat_ingredient_detail d ON a.id_achat=d.id_achat " +
                        "WHERE a.date_achat BETWEEN ? AND ? " +
                        "ORDER BY a.date_achat DESC, a.id_achat DESC",
                new String[]{startDateEdit.getText().toString(), endDateEdit.getText().toString()});
        while (cursor.moveToNext()) {
            // Index 7 is total_ligne, which is both shown and summed.
            double lineTotal = cursor.getDouble(7);
            total += lineTotal;
            TableRow row = new TableRow(this);
            row.addView(createCell(cursor.getString(0)));
            row.addView(createCell(cursor.getString(1)));
            row.addView(createCell(cursor.getString(2)));
            row.addView(createCell(cursor.getString(3)));
            row.addView(createCell(cursor.getString(4)));
            row.addView(createCell(formatQty3(cursor.getDouble(5))));
            row.addView(createCell(formatMoney2(cursor.getDouble(6))));
            row.addView(createCell(formatMoney2(lineTotal)));
            tableLayout.addView(row);
        }
        cursor.close();
        totalView.setText("Total : " + formatMoney2(total));
    }

    /**
     * The device locale decides the decimal separator, so 12.5 gives "12.50" or "12,50".
     */
    public final String formatMoney2(double value) {
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    /**
     * Quantities get three decimals, so 2.5 gives "2.500" in a locale that uses a point.
     */
    public final String formatQty3(double value) {
        return String.format(Locale.getDefault(), "%.3f", value);
    }

    public final TextView createLabel(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(6, 4, 6, 4);
        return view;
    }

    /**
     * The label's text size is kept and padding is widened to 8 on every side.
     */
    public final TextView createCell(String text) {
        TextView view = createLabel(text);
        view.setPadding(8, 8, 8, 8);
        return view;
    }
}
