/*
 * Reports how much of each ingredient was used between two typed dates, worked out from sale lines
 * and each product's fiche_technique rows, with its value and a grand total. onCreate builds the
 * screen in code, seeds both date fields with one string from TextHelpers.formatNow and fills the
 * table once. reloadTable writes the header, walks the cursor from queryConsumption and adds up
 * the value column. queryConsumption takes its dates as parameters rather than reading the fields,
 * and the two buttons share ConsumptionReportListener, told apart by an index.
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

import app.listeners.ConsumptionReportListener;
import app.listeners.DatabaseHelper;

public class RapportConsommationActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;
    public DatabaseHelper dbHelper;
    public EditText startDateEdit;
    public EditText endDateEdit;
    public TextView totalView;
    public TableLayout tableLayout;

    /**
     * The trimming and cutting happen inline here, so width 8 and " ab " give 3 spaces then "ab",
     * with nothing added on the right.
     */
    public final String padCenter(int width, String t) {
        if (t == null) t = "";
        t = t.trim();
        if (t.length() > width) t = t.substring(0, width);
        int left = Math.max(0, (width - t.length()) / 2);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < left; i++) out.append(' ');
        out.append(t);
        return out.toString();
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
     * The length never changes, null becomes empty, and letters not in the list pass through.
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
        setTitle("Rapport consommation");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(12, 12, 12, 12);

        TextView title = new TextView(this);
        title.setText("RAPPORT CONSOMMATION DES INGRÉDIENTS");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        title.setPadding(4, 4, 4, 12);
        root.addView(title);

        // Both dates start as the same text, so the first table uses identical start and end
        // bounds.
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
        Button showBtn = new Button(this);
        showBtn.setText("AFFICHER");
        Button printBtn = new Button(this);
        printBtn.setText("IMPRIMER");
        totalView = createLabel("Total : 0.00");
        form.addView(createLabel("Du"));
        form.addView(startDateEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        form.addView(createLabel("Au"));
        form.addView(endDateEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        form.addView(showBtn);
        form.addView(printBtn);
        form.addView(totalView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(form);

        ScrollView scrollView = new ScrollView(this);
        tableLayout = new TableLayout(this);
        tableLayout.setStretchAllColumns(true);
        scrollView.addView(tableLayout);
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1));
        setContentView(root);

        // The index 0 or 1 is all that tells the two listeners apart.
        showBtn.setOnClickListener(new ConsumptionReportListener(this, 0));
        printBtn.setOnClickListener(new ConsumptionReportListener(this, 1));

        // The table is filled once so the screen opens with rows for the starting dates.
        reloadTable();
    }

    public final void reloadTable() {
        // The previous rows are cleared before the header goes in, so each call replaces the whole
        // table.
        tableLayout.removeAllViews();
        TableRow headerRow = new TableRow(this);
        headerRow.addView(createCell("Code"));
        headerRow.addView(createCell("Ingrédient"));
        headerRow.addView(createCell("Unité"));
        headerRow.addView(createCell("Consommé"));
        headerRow.addView(createCell("Prix unité"));
        headerRow.addView(createCell("Valeur"));
        tableLayout.addView(headerRow);

        // The dates are read from the fields at each call and passed as typed, without parsing.
        Cursor cursor = queryConsumption(startDateEdit.getText().toString(), endDateEdit.getText().toString());
        double total = 0;
        while (cursor.moveToNext()) {
            String code = cursor.getString(0);
            String name = cursor.getString(1);
            String unit = cursor.getString(2);
            // Columns are read by position in SELECT order: code, name, unit, quantity, unit
            // price, value.
            double qty = cursor.getDouble(3);
            double price = cursor.getDouble(4);
            double value = cursor.getDouble(5);
            // The total adds the value column, so it equals the sum of the Valeur cells before
            // rounding.
            total += value;
            TableRow row = new TableRow(this);
            row.addView(createCell(code));
            row.addView(createCell(name));
            row.addView(createCell(unit));
            // The quantity shows three decimals in the device locale, one more digit than the
            // money columns.
            row.addView(createCell(String.format(Locale.getDefault(), "%.3f", qty)));
            row.addView(createCell(formatMoney2(price)));
            row.addView(createCell(formatMoney2(value)));
            tableLayout.addView(row);
        }
        cursor.close();
        totalView.setText("Total : " + formatMoney2(total));
    }

    /** Consumption of each ingredient between two dates; the screen and its printout read the same rows. */
    public final Cursor queryConsumption(String startDate, String endDate) {
        // Each sale line joins every fiche_technique row of its product, so a product with three
        // ingredients adds three rows. Quantity is qte times valeur_utilisee, so 4 sold at 0.250
        // each is 1.000 used, worth 12.00 at a price of 12.00. A null annule counts as 0, and
        // because every join is inner, products without fiche_technique rows add nothing.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Grouping also covers the unit and the current price, so one ingredient used in two units
        // appears as two rows.
        DatabaseHelper.createIngredientTables(db);
        // Consumption is derived from non-cancelled sales and the technical sheets of the products
        return db.rawQuery(
                "SELECT i.code_ingredient, i.nom_ingredient, ft.unite, " +
                        "SUM(vd.qte * ft.valeur_utilisee) AS qte_consomme, " +
                        "i.prix_par_unite_temporaire, " +
                        "SUM(vd.qte * ft.valeur_utilisee * i.prix_par_unite_temporaire) AS valeur_consomme " +
                        "FROM vente_detail vd " +
                        "INNER JOIN vente v ON vd.id_vente=v.id_vente " +
                        "INNER JOIN fiche_technique ft ON vd.id_produit=ft.id_produit " +
                        "INNER JOIN ingredient i ON ft.id_ingredient=i.id_ingredient " +
                        "WHERE v.date_vente BETWEEN ? AND ? AND IFNULL(v.annule,0)=0 " +
                        "GROUP BY i.id_ingredient, i.code_ingredient, i.nom_ingredient, ft.unite, i.prix_par_unite_temporaire " +
                        "ORDER BY i.nom_ingredient",
                new String[]{startDate, endDate});
    }

    /**
     * The device locale decides the separator, so 3.456 gives "3.46" or "3,46".
     */
    public final String formatMoney2(double value) {
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    public final TextView createLabel(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(6, 4, 6, 4);
        return view;
    }

    /**
     * The label's text size is kept and padding is widened to 8 on all sides.
     */
    public final TextView createCell(String text) {
        TextView view = createLabel(text);
        view.setPadding(8, 8, 8, 8);
        return view;
    }
}
