/*
 * Handles the confirm button of three kinds of dialogs, picked by mode. Mode 0 adds a purchase
 * line to an AchatIngredientActivity cart, mode 1 applies a shape, state or delete choice to a
 * dining-room table, and any other value moves or merges a table's order into another table. The
 * general constructor stores views and data in untyped fields that onClick casts back according to
 * mode, so callers must pass them in the order that branch expects. The second constructor fixes
 * mode 1 for the table editor. Branches that change data ask the owning activity to redraw.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmetec.AchatIngredientActivity;
import com.dalmetec.PlanSalleActivity;

import app.model.TableInfo;

import java.util.List;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; what payload, input and extra hold depends on it.
     */
    public final int mode;
    public final AppCompatActivity activity;
    public final Object payload;
    public final Object input;
    public final Object extra;

    /**
     * For mode 0 the caller passes the ingredient Spinner as payload, the quantity EditText as
     * input and the price EditText as extra; for the default branch it passes the candidate table
     * list, the action string and the source TableInfo.
     */
    public DialogConfirmListener(AppCompatActivity activity, Object payload, Object input, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.input = input;
        this.extra = extra;
    }

    /**
     * Table-editor form: input holds the name field, and extra holds the shape labels indexed by
     * the first three dialog choices.
     */
    public DialogConfirmListener(PlanSalleActivity activity, EditText input, TableInfo payload, String[] extra) {
        this.mode = 1;
        this.activity = activity;
        this.input = input;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.mode;
        Object obj = this.extra;
        Object obj2 = this.input;
        Object obj3 = this.payload;
        AppCompatActivity appCompatActivity = this.activity;
        switch (i) {
            case 0: {
                AchatIngredientActivity purchaseActivity = (AchatIngredientActivity) appCompatActivity;
                Spinner spinner = (Spinner) obj3;
                EditText quantityInput = (EditText) obj2;
                EditText priceInput = (EditText) obj;
                // The spinner position indexes the activity's parallel ingredientIds,
                // ingredientNames and ingredientUnits lists.
                int position = spinner.getSelectedItemPosition();
                double quantity = 0.0;
                try {
                    // A comma decimal separator is accepted, so "2,5" becomes 2.5; empty or
                    // unparsable text leaves 0.0.
                    quantity = Double.parseDouble(quantityInput.getText().toString().replace(',', '.'));
                } catch (Exception e) {}
                double unitPrice = 0.0;
                try {
                    // A bad price stays 0.0 and does not block the line; only the quantity is
                    // checked below.
                    unitPrice = Double.parseDouble(priceInput.getText().toString().replace(',', '.'));
                } catch (Exception e) {}
                // Lines with a zero, negative or unreadable quantity are dropped without a
                // message. Example: quantity "2,5" and price "4" store total_ligne 10.0.
                if (!(quantity <= 0.0)) {
                    ContentValues values = new ContentValues();
                    values.put("id_ingredient", purchaseActivity.ingredientIds.get(position));
                    values.put("nom_ingredient", purchaseActivity.ingredientNames.get(position));
                    values.put("unite", purchaseActivity.ingredientUnits.get(position));
                    values.put("qte", Double.valueOf(quantity));
                    values.put("prix_unitaire", Double.valueOf(unitPrice));
                    values.put("total_ligne", Double.valueOf(quantity * unitPrice));
                    // The line lives only in the in-memory cart; PurchaseClickListener writes it
                    // to the database when the purchase is saved.
                    purchaseActivity.lines.add(values);
                    purchaseActivity.renderLines();
                }
                return;
            }
            case 1: {
                PlanSalleActivity planActivity = (PlanSalleActivity) appCompatActivity;
                EditText nameInput = (EditText) obj2;
                TableInfo table = (TableInfo) obj3;
                String[] shapes = (String[]) obj;
                // A blank name keeps the table's current name, so picking a shape or state never
                // clears it.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    name = table.name;
                }
                // Choices 3, 4 and 5 set state to libre, occupe and note, and 6 deletes the row.
                // Any other index past 2 changes nothing but still redraws.
                if (which != 0 && which != 1 && which != 2) {
                    if (which == 3) {
                        table.name = name;
                        table.state = "libre";
                        planActivity.database.updateSalleTable(table);
                    } else if (which == 4) {
                        table.name = name;
                        table.state = "occupe";
                        planActivity.database.updateSalleTable(table);
                    } else if (which == 5) {
                        table.name = name;
                        table.state = "note";
                        planActivity.database.updateSalleTable(table);
                    } else if (which == 6) {
                        SQLiteOpenHelper helper = planActivity.database;
                        int tableId = table.id;
                        SQLiteDatabase db = helper.getWritableDatabase();
                        // ensureSalleSchema runs on this handle before the delete; the typed name
                        // is not saved for a deleted table.
                        DatabaseHelper.ensureSalleSchema(db);
                        db.delete("salle_table", "id_table=?", new String[]{String.valueOf(tableId)});
                    }
                } else {
                    // the first three choices select the table shape
                    table.name = name;
                    // which is used directly as an index into shapes, so the array needs at least
                    // three entries.
                    table.size = shapes[which];
                    planActivity.database.updateSalleTable(table);
                }
                planActivity.renderTables();
                return;
            }
            default: {
                PlanSalleActivity planActivity = (PlanSalleActivity) appCompatActivity;
                List tables = (List) obj3;
                String action = (String) obj2;
                TableInfo source = (TableInfo) obj;
                // which indexes the list of candidate tables. Nothing happens, not even a refresh,
                // when canOpenTable rejects the target.
                TableInfo target = (TableInfo) tables.get(which);
                if (planActivity.canOpenTable(target)) {
                    // Any action other than "deplacer" is treated as a merge.
                    if ("deplacer".equals(action)) {
                        // The manager's boolean result picks the long toast text; both table ids
                        // and the target's name are passed.
                        Toast.makeText(planActivity,
                                planActivity.tableManager.moveTable(source.id, target.id, target.name) ? "Commande déplacée"
                                        : "Déplacement impossible", 1).show();
                    } else {
                        Toast.makeText(planActivity,
                                planActivity.tableManager.mergeTables(source.id, target.id, target.name) ? "Tables fusionnées"
                                        : "Fusion impossible", 1).show();
                    }
                    planActivity.renderTables();
                }
                return;
            }
        }
    }
}
