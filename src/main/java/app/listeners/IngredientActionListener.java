/*
 * Handles the ingredient screen's buttons, with the mode given at construction choosing the
 * action. Mode 0 asks for a new family name and passes the input to ActionDialogListener with mode
 * 3. Mode 1 empties the form. Mode 2 checks the form and inserts or updates a row of the
 * ingredient table, then clears the form and reloads the list. Any other mode asks to deactivate
 * the selected ingredient and hands the answer to MultiClickListener with mode 0. Every mode reads
 * or changes fields of the IngredientActivity passed in, above all selectedId.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmetec.IngredientActivity;

import java.util.ArrayList;

public final class IngredientActionListener implements View.OnClickListener {
    public final int mode;
    public final IngredientActivity activity;

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        IngredientActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // Ask for the name of a new ingredient family
                String[] units = IngredientActivity.UNITS;
                EditText input = new EditText(activity);
                input.setHint("Nom famille ingrédient");
                input.setSingleLine(true);
                new AlertDialog.Builder(activity)
                        .setTitle("Nouvelle famille")
                        .setView(input)
                        .setPositiveButton("Enregistrer", new ActionDialogListener(activity, input, 3))
                        .setNegativeButton("Annuler", null)
                        .show();
                return;
            }
            case 1: {
                String[] units = IngredientActivity.UNITS;
                activity.clearForm();
                return;
            }
            case 2: {
                String name = androidx.recyclerview.widget.TextHelpers.trimmedText(activity.nameInput);
                // An empty name stops the save here with a message, so no row is written.
                if (name.isEmpty()) {
                    Toast.makeText(activity, "Saisir le nom", Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<Integer> familyIds = activity.familyIds;
                    int familyId;
                    // With no families loaded the row gets family id 0. Otherwise the spinner
                    // position is used as an index into familyIds, so both lists must hold the
                    // same order.
                    if (familyIds.isEmpty()) {
                        familyId = 0;
                    } else {
                        familyId = familyIds.get(activity.familySpinner.getSelectedItemPosition()).intValue();
                    }
                    String unit = activity.unitSpinner.getSelectedItem().toString();
                    EditText priceInput = activity.priceInput;
                    double stock = 0.0;
                    double price = 0.0;
                    // A comma is turned into a dot before parsing, so "2,5" gives 2.5. Any text
                    // that fails to parse, including an empty field, leaves the value at 0.0 with
                    // no message.
                    try {
                        price = Double.parseDouble(priceInput.getText().toString().replace(',', '.'));
                    } catch (Exception e) {
                    }
                    EditText stockInput = activity.stockInput;
                    try {
                        stock = Double.parseDouble(stockInput.getText().toString().replace(',', '.'));
                    } catch (Exception e) {
                    }
                    int selectedId = activity.selectedId;
                    // selectedId 0 means no row was picked from the list, so a new row is
                    // inserted. Any other value updates that row.
                    if (selectedId == 0) {
                        // No ingredient selected: create a new one
                        DatabaseHelper dbHelper = activity.dbHelper;
                        SQLiteDatabase database = dbHelper.getWritableDatabase();
                        DatabaseHelper.createIngredientTables(database);
                        ContentValues values = new ContentValues();
                        // Only a new row gets a code from nextIngredientCode. An update leaves the
                        // existing code as it is.
                        values.put("code_ingredient", dbHelper.nextIngredientCode());
                        values.put("nom_ingredient", name.trim());
                        values.put("famille_ingredient_id", Integer.valueOf(familyId));
                        values.put("unite_mesure", unit == null ? "UNITE" : unit);
                        values.put("prix_par_unite_temporaire", Double.valueOf(price));
                        values.put("stock_actuel", Double.valueOf(stock));
                        // The active flag is set to 1 only on insert. An update does not touch it.
                        values.put("actif", Integer.valueOf(1));
                        database.insert("ingredient", null, values);
                    } else {
                        SQLiteDatabase database = activity.dbHelper.getWritableDatabase();
                        DatabaseHelper.createIngredientTables(database);
                        ContentValues values = new ContentValues();
                        values.put("nom_ingredient", name.trim());
                        values.put("famille_ingredient_id", Integer.valueOf(familyId));
                        values.put("unite_mesure", unit == null ? "UNITE" : unit);
                        values.put("prix_par_unite_temporaire", Double.valueOf(price));
                        values.put("stock_actuel", Double.valueOf(stock));
                        // Only the row whose id_ingredient equals selectedId is changed.
                        database.update("ingredient", values, "id_ingredient=?",
                                new String[]{String.valueOf(selectedId)});
                    }
                    Toast.makeText(activity, "Enregistré", Toast.LENGTH_SHORT).show();
                    // The form is cleared before reloading, so after a save the form is empty and
                    // no row is selected.
                    activity.clearForm();
                    activity.loadIngredients();
                }
                return;
            }
            default:
                // Without a selected ingredient this mode does nothing, and no dialog is shown.
                if (activity.selectedId != 0) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Supprimer")
                            .setMessage("Désactiver cet ingrédient ?")
                            .setPositiveButton("Oui", new MultiClickListener(0, activity))
                            .setNegativeButton("Non", null)
                            .show();
                }
                return;
        }
    }

    /**
     * The mode picks the branch in onClick: 0, 1 and 2 have their own actions, and any other value
     * deletes.
     */
    public IngredientActionListener(IngredientActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
