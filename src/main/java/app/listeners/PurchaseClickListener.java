/*
 * Handles the buttons of the ingredient purchase screen: action 0 opens a dialog that adds a line
 * to the in-memory cart, action 1 saves the cart as a purchase, and any other action empties the
 * cart. Adding builds the form here and hands its views to IngredientSelectListener, which keeps
 * the price in step, and to DialogConfirmListener in mode 0, which appends the line. Saving writes
 * the purchase header, one detail row per line and the matching stock increases inside one
 * database transaction. The cart is cleared only when the header insert returned a positive id.
 */
package app.listeners;

import android.app.AlertDialog;
import android.text.InputType;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalmetec.AchatIngredientActivity;

import app.model.UserRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class PurchaseClickListener implements View.OnClickListener {
    public final int action;
    public final AchatIngredientActivity activity;

    public PurchaseClickListener(AchatIngredientActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        AchatIngredientActivity activity = this.activity;
        switch (i) {
            case 0: {
                // Ingredients are reloaded each time so the spinner and the parallel id, name,
                // unit and price lists agree with the database.
                activity.loadIngredients();
                if (activity.ingredientIds.isEmpty()) {
                    Toast.makeText(activity, "Créer d'abord les ingrédients", 0).show();
                } else {
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    Spinner spinner = new Spinner(activity);
                    spinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                            activity.ingredientNames));
                    EditText quantityInput = new EditText(activity);
                    quantityInput.setHint("Quantité achetée");
                    // decimal number input
                    quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    EditText priceInput = new EditText(activity);
                    priceInput.setHint("Prix unitaire actuel");
                    priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // The spinner starts at position 0, so the price is prefilled from the first
                    // ingredient; the listener replaces it whenever the selection changes.
                    priceInput.setText(activity.formatAmount(activity.ingredientPrices.get(0).doubleValue()));
                    spinner.setOnItemSelectedListener(new IngredientSelectListener(activity, priceInput));
                    layout.addView(activity.label("Ingrédient"));
                    layout.addView(spinner);
                    layout.addView(activity.label("Quantité"));
                    layout.addView(quantityInput);
                    layout.addView(activity.label("Prix unitaire"));
                    layout.addView(priceInput);
                    new AlertDialog.Builder(activity).setTitle("Ligne achat").setView(layout)
                            .setPositiveButton("Ajouter",
                                    new DialogConfirmListener(activity, spinner, quantityInput, priceInput, 0))
                            .setNegativeButton("Annuler", null).show();
                }
                return;
            }
            case 1: {
                ArrayList<ContentValues> lines = activity.lines;
                if (lines.isEmpty()) {
                    Toast.makeText(activity, "Panier vide", 0).show();
                } else {
                    DatabaseHelper dbHelper = activity.database;
                    String supplier = activity.fieldFournisseur.getText().toString();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    DatabaseHelper.createIngredientTables(db);
                    long purchaseId;
                    if (lines.isEmpty()) {
                        purchaseId = -1L;
                    } else {
                        String date = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd",
                                Locale.getDefault()));
                        String time = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("HH:mm:ss",
                                Locale.getDefault()));
                        String cashier;
                        try {
                            // The cashier is the session's username, or empty when no one is
                            // logged in.
                            UserRecord user = PermissionChecker.session;
                            if (user != null) {
                                cashier = user.username;
                            } else {
                                cashier = "";
                            }
                        } catch (Exception e) {
                            cashier = "";
                        }
                        double total = 0.0;
                        // Lines missing total_ligne count as 0; for example, lines of 10.0 and 4.5
                        // give a total of 14.5.
                        for (ContentValues line : lines) {
                            total += line.getAsDouble("total_ligne") == null ? 0.0
                                    : line.getAsDouble("total_ligne").doubleValue();
                        }
                        // Header, details and stock updates commit together or not at all.
                        db.beginTransaction();
                        try {
                            ContentValues values = new ContentValues();
                            values.put("code_achat", dbHelper.nextAchatCode());
                            values.put("date_achat", date);
                            values.put("heure_achat", time);
                            values.put("fournisseur", supplier == null ? "" : supplier.trim());
                            values.put("total", Double.valueOf(total));
                            values.put("caissier", cashier);
                            // insert returns -1 on failure; the loop still runs, but the
                            // transaction is committed only when the id is positive.
                            purchaseId = db.insert("achat_ingredient", null, values);
                            for (ContentValues line : lines) {
                                int ingredientId = line.getAsInteger("id_ingredient");
                                double quantity = line.getAsDouble("qte");
                                double unitPrice = line.getAsDouble("prix_unitaire");
                                // The detail row copies every cart column (ingredient id, name,
                                // unit, quantity, unit price and line total) and adds the purchase
                                // id.
                                ContentValues detail = new ContentValues(line);
                                detail.put("id_achat", Long.valueOf(purchaseId));
                                db.insert("achat_ingredient_detail", null, detail);
                                // A NULL stock counts as 0 before the quantity is added, and the
                                // ingredient's temporary unit price is replaced by this purchase's
                                // price.
                                db.execSQL("UPDATE ingredient SET stock_actuel=IFNULL(stock_actuel,0)+?, prix_par_unite_temporaire=? WHERE id_ingredient=?",
                                        new Object[]{Double.valueOf(quantity), Double.valueOf(unitPrice),
                                                Integer.valueOf(ingredientId)});
                            }
                            if (purchaseId > 0L) db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    // On failure the cart and supplier field are kept as they were.
                    if (purchaseId > 0L) {
                        Toast.makeText(activity, "Achat enregistré", 0).show();
                        lines.clear();
                        activity.fieldFournisseur.setText("");
                        activity.renderLines();
                    } else {
                        Toast.makeText(activity, "Erreur achat", 0).show();
                    }
                }
                return;
            }
            default:
                // Clearing asks for no confirmation and touches only the in-memory cart.
                activity.lines.clear();
                activity.renderLines();
                return;
        }
    }
}
