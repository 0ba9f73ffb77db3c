/*
 * Screen that edits the recipe sheet (fiche_technique rows) of one product at a time. onCreate
 * makes sure the ingredient tables exist and builds the product row and a scrolling table. It
 * wires AFFICHER and + INGRÉDIENT to FicheTechniqueClickListener kinds 0 and 1, then calls
 * loadProducts and loadFiche in that order. productIds and the three ingredient lists are kept
 * parallel to what is shown, so a position maps to an id by index. Each table row carries a delete
 * listener built with that row's id_fiche.
 */
package com.dalmetec;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.listeners.FicheTechniqueClickListener;
import app.listeners.RowActionClickListener;
import app.model.DeliveryInfo;

/**
 * Recipe sheet of a product: the ingredients and the quantity of each one used per unit of the
 * product sold. The consumption and stock reports multiply the sold quantities by these values.
 */
public class FicheTechniqueActivity extends AppCompatActivity {

    public static final int DEFAULT_ID = 0;

    public DatabaseHelper dbHelper;
    public Spinner productSpinner;
    public TableLayout table;

    /** Parallel to the entries of productSpinner. */
    public final ArrayList<Integer> productIds =
            new ArrayList<Integer>();

    /** Parallel lists of the active ingredients, filled only by loadIngredients. */
    public final ArrayList<Integer> ingredientIds =
            new ArrayList<Integer>();

    public final ArrayList<String> ingredientNames =
            new ArrayList<String>();

    public final ArrayList<String> ingredientUnits =
            new ArrayList<String>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = new DatabaseHelper(this);
        dbHelper.ensureIngredientTables();

        setTitle("Fiche technique");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(12, 12, 12, 12);

        TextView titre = new TextView(this);
        titre.setText("FICHE TECHNIQUE");
        titre.setTextSize(22);
        titre.setGravity(Gravity.CENTER);
        titre.setPadding(4, 4, 4, 12);
        layout.addView(titre);

        LinearLayout productRow = new LinearLayout(this);
        productRow.setOrientation(LinearLayout.HORIZONTAL);
        productRow.setGravity(Gravity.CENTER_VERTICAL);
        productRow.setPadding(0, 4, 0, 4);

        // No item-selected listener is set on the spinner, so choosing a product does not call
        // loadFiche by itself.
        productSpinner = new Spinner(this);

        Button btnShow = new Button(this);
        btnShow.setText("AFFICHER");

        Button btnAdd = new Button(this);
        btnAdd.setText("+ INGRÉDIENT");

        productRow.addView(createLabel("Produit"));
        // Width 0 with weight 1 gives the spinner the space that the label and the two buttons
        // leave.
        productRow.addView(productSpinner, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        productRow.addView(btnShow);
        productRow.addView(btnAdd);
        layout.addView(productRow);

        ScrollView scrollView = new ScrollView(this);
        table = new TableLayout(this);
        table.setStretchAllColumns(true);
        scrollView.addView(table);

        // Height 0 with weight 1 makes the scroll view fill the space under the product row, so
        // only the table scrolls.
        layout.addView(
                scrollView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1
                )
        );

        setContentView(layout);

        btnShow.setOnClickListener(new FicheTechniqueClickListener(this, 0));
        btnAdd.setOnClickListener(new FicheTechniqueClickListener(this, 1));

        // loadProducts must run first, because loadFiche reads the spinner selection, which is
        // position 0 once the adapter has items.
        loadProducts();
        loadFiche();
    }

    /** Fills the product spinner from the products, in designation order. */
    public final void loadProducts() {
        // Cleared before refilling, so the ids stay aligned with the names given to the new
        // adapter.
        productIds.clear();
        ArrayList<String> names = new ArrayList<String>();
        for (Object o : dbHelper.getProduits()) {
            DeliveryInfo product = (DeliveryInfo) o;
            productIds.add(product.id);
            names.add(product.designation);
        }
        productSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, names));
    }

    /** The id of the chosen product, or 0 when there is none. */
    public final int selectedProductId() {
        int pos = productSpinner.getSelectedItemPosition();
        // An empty spinner reports a negative position. With no products, the sheet is therefore
        // queried for product 0.
        if (pos < 0 || pos >= productIds.size()) {
            return 0;
        }
        return productIds.get(pos).intValue();
    }

    /** Same catalogue as the purchase screen: active ingredients in name order. */
    public final void loadIngredients() {
        // The three lists are cleared and filled together, so index i refers to the same
        // ingredient in each of them.
        ingredientIds.clear();
        ingredientNames.clear();
        ingredientUnits.clear();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DatabaseHelper.createIngredientTables(db);

        Cursor c = db.rawQuery("SELECT id_ingredient, nom_ingredient, unite_mesure "
                + "FROM ingredient WHERE actif=1 ORDER BY nom_ingredient", null);
        while (c.moveToNext()) {
            ingredientIds.add(c.getInt(0));
            ingredientNames.add(c.getString(1));
            ingredientUnits.add(c.getString(2));
        }
        c.close();
    }

    /** Rebuilds the sheet of the chosen product; each line has a delete button. */
    public final void loadFiche() {
        // The table is rebuilt from scratch, header included, so repeated calls do not stack rows.
        table.removeAllViews();

        TableRow head = new TableRow(this);
        head.addView(cell("Code"));
        head.addView(cell("Ingrédient"));
        head.addView(cell("Unité"));
        head.addView(cell("Valeur utilisée"));
        head.addView(cell("Action"));
        table.addView(head);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DatabaseHelper.createIngredientTables(db);

        // The inner join leaves out sheet lines whose ingredient row no longer exists. The unit
        // shown comes from the sheet line, not from the ingredient.
        Cursor c = db.rawQuery("SELECT ft.id_fiche, i.code_ingredient, i.nom_ingredient, "
                        + "ft.unite, ft.valeur_utilisee "
                        + "FROM fiche_technique ft "
                        + "INNER JOIN ingredient i ON ft.id_ingredient=i.id_ingredient "
                        + "WHERE ft.id_produit=? ORDER BY i.nom_ingredient",
                new String[]{String.valueOf(selectedProductId())});

        while (c.moveToNext()) {
            Button remove = new Button(this);
            remove.setText("X");
            // Any kind other than 0 deletes the fiche_technique row with this id.
            remove.setOnClickListener(new RowActionClickListener(this, c.getInt(0), 1));

            TableRow row = new TableRow(this);
            row.addView(cell(c.getString(1)));
            row.addView(cell(c.getString(2)));
            row.addView(cell(c.getString(3)));
            // The value is shown with three decimals in the device locale, so 0.25 shows as 0.250
            // or as 0,250.
            row.addView(cell(String.format(Locale.getDefault(), "%.3f", c.getDouble(4))));
            row.addView(remove);
            table.addView(row);
        }

        c.close();
    }

    public final TextView createLabel(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(6, 4, 6, 4);
        return view;
    }

    public final TextView cell(String text) {
        // Uses the same text style as createLabel, with wider padding for table cells.
        TextView view = createLabel(text);
        view.setPadding(8, 8, 8, 8);
        return view;
    }
}
