/*
 * Builds an ingredient purchase screen in code: a supplier field, three action buttons, a running
 * total and a scrollable table of purchase lines. On creation it loads active ingredients from the
 * database into four parallel lists, then draws the table from the lines list. The buttons hand
 * this activity and an action code to shared click listeners, and each row's remove button passes
 * its row index. renderLines must run again after lines changes so the table, the total and those
 * indices stay in step.
 */
package com.dalmetec;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.listeners.PurchaseClickListener;
import app.listeners.RowActionClickListener;

public class AchatIngredientActivity extends AppCompatActivity {

    /**
     * Created in onCreate, where ensureIngredientTables is called on it before any ingredient
     * query runs.
     */
    public DatabaseHelper database;

    /**
     * Purchase lines shown in the table. renderLines reads nom_ingredient, unite, qte,
     * prix_unitaire and total_ligne from each entry, and the three numeric keys must be present or
     * unboxing them throws.
     */
    public final ArrayList<ContentValues> lines =
            new ArrayList<ContentValues>();

    /**
     * ingredientIds, ingredientNames, ingredientUnits and ingredientPrices are parallel: index k
     * in each describes the same ingredient, because loadIngredients appends one value to each
     * list per row.
     */
    public final ArrayList<Integer> ingredientIds =
            new ArrayList<Integer>();

    public final ArrayList<String> ingredientNames =
            new ArrayList<String>();

    public final ArrayList<String> ingredientUnits =
            new ArrayList<String>();

    public final ArrayList<Double> ingredientPrices =
            new ArrayList<Double>();

    public EditText fieldFournisseur;
    public TextView txtTotal;
    public TableLayout table;

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = new DatabaseHelper(this);
        database.ensureIngredientTables();

        setTitle("Achat ingrédients");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(12, 12, 12, 12);

        TextView titre = new TextView(this);
        titre.setText("ACHAT INGRÉDIENTS");
        titre.setTextSize(22);
        titre.setGravity(Gravity.CENTER);
        titre.setPadding(4, 4, 4, 12);
        layout.addView(titre);

        LinearLayout supplierRow = new LinearLayout(this);
        supplierRow.setOrientation(LinearLayout.HORIZONTAL);
        supplierRow.setGravity(Gravity.CENTER_VERTICAL);
        supplierRow.setPadding(0, 4, 0, 4);

        fieldFournisseur = new EditText(this);
        fieldFournisseur.setHint("Fournisseur");

        supplierRow.addView(label("Fournisseur"));
        supplierRow.addView(
                fieldFournisseur,
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1
                )
        );
        layout.addView(supplierRow);

        LinearLayout actionRow = new LinearLayout(this);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setGravity(Gravity.CENTER_VERTICAL);
        actionRow.setPadding(0, 4, 0, 4);

        Button btnAdd = new Button(this);
        btnAdd.setText("+ LIGNE ACHAT");

        Button btnValidate = new Button(this);
        btnValidate.setText("VALIDER ACHAT");

        Button btnClear = new Button(this);
        btnClear.setText("VIDER");

        // Kept as a field so renderLines can rewrite it; it shows 0.00 until the first render
        // replaces it.
        txtTotal = label("Total : 0.00");

        actionRow.addView(btnAdd, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        actionRow.addView(btnValidate, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        actionRow.addView(btnClear, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        actionRow.addView(txtTotal, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        layout.addView(actionRow);

        ScrollView scrollView = new ScrollView(this);
        table = new TableLayout(this);
        table.setStretchAllColumns(true);
        scrollView.addView(table);

        // Height 0 with weight 1 lets the scroll view take all the vertical space left below the
        // title and the two rows.
        layout.addView(
                scrollView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1
                )
        );

        setContentView(layout);

        // The integer tells the shared listener which button fired: 0 for add, 1 for validate and
        // 2 for clear.
        btnAdd.setOnClickListener(new PurchaseClickListener(this, 0));
        btnValidate.setOnClickListener(new PurchaseClickListener(this, 1));

        btnClear.setOnClickListener(new PurchaseClickListener(this, 2));

        // Runs after setContentView and the listener wiring, because renderLines writes into table
        // and txtTotal, which exist only from this point.
        loadIngredients();
        renderLines();
    }

    public final void loadIngredients() {
        // Clearing first makes a reload replace the lists rather than append a second copy of
        // every ingredient.
        ingredientIds.clear();
        ingredientNames.clear();
        ingredientUnits.clear();
        ingredientPrices.clear();

        SQLiteDatabase db = database.getReadableDatabase();
        DatabaseHelper.createIngredientTables(db);

        // Only rows with actif=1 are kept, sorted by nom_ingredient; the LEFT JOIN keeps
        // ingredients that have no family and gives them an empty family name.
        String sql = "SELECT i.*, IFNULL(f.nom_famille,'') AS famille_nom "
                + "FROM ingredient i "
                + "LEFT JOIN famille_ingredient f "
                + "ON i.famille_ingredient_id=f.id_famille_ingredient "
                + "WHERE i.actif=1 ORDER BY i.nom_ingredient";

        Cursor c = db.rawQuery(sql, null);

        while (c.moveToNext()) {
            ingredientIds.add(
                    c.getInt(c.getColumnIndexOrThrow("id_ingredient")));
            ingredientNames.add(
                    c.getString(c.getColumnIndexOrThrow("nom_ingredient")));
            ingredientUnits.add(
                    c.getString(c.getColumnIndexOrThrow("unite_mesure")));
            ingredientPrices.add(
                    c.getDouble(c.getColumnIndexOrThrow(
                            "prix_par_unite_temporaire")));
        }

        c.close();
    }

    public static final int FLAG_NONE = 0;

    public final void renderLines() {
        // The table is rebuilt from scratch on each call, header included, so a removed line
        // leaves no stale row behind.
        table.removeAllViews();

        TableRow head = new TableRow(this);
        head.addView(cell("Ingrédient"));
        head.addView(cell("Unité"));
        head.addView(cell("Qté"));
        head.addView(cell("Prix"));
        head.addView(cell("Total"));
        head.addView(cell("Action"));
        table.addView(head);

        // Sums the stored total_ligne values rather than recomputing qte times prix_unitaire, so
        // lines of 12.50 and 7.25 show Total : 19.75.
        double total = 0;

        for (int i = 0; i < lines.size(); i++) {
            ContentValues line = lines.get(i);
            double lineTotal = line.getAsDouble("total_ligne").doubleValue();
            total += lineTotal;

            Button remove = new Button(this);
            remove.setText("X");
            // The index i is fixed at render time, so it matches lines only until the list changes
            // and the table is redrawn.
            remove.setOnClickListener(new RowActionClickListener(this, i, 0));

            TableRow row = new TableRow(this);
            row.addView(cell(line.getAsString("nom_ingredient")));
            row.addView(cell(line.getAsString("unite")));
            row.addView(cell(
                    formatAmount(line.getAsDouble("qte").doubleValue())));
            row.addView(cell(
                    formatAmount(line.getAsDouble("prix_unitaire")
                            .doubleValue())));
            row.addView(cell(formatAmount(lineTotal)));
            row.addView(remove);
            table.addView(row);
        }

        txtTotal.setText("Total : " + formatAmount(total));
    }

    /**
     * Two decimals in the device locale, rounding half up: 3.456 becomes 3.46, shown as 3,46 under
     * a French locale.
     */
    public final String formatAmount(double value) {
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    public final TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(6, 4, 6, 4);
        return view;
    }

    /**
     * Reuses label's text size and content, then widens the padding to 8 on every side for table
     * cells.
     */
    public final TextView cell(String text) {
        TextView view = label(text);
        view.setPadding(8, 8, 8, 8);
        return view;
    }
}
