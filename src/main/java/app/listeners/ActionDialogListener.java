/*
 * Handles clicks in the app's confirmation and list dialogs, using the action code given at
 * construction to decide what to do and how to cast the context and item. Most codes delete one
 * database row by id and then refresh the owning screen. Code 2 cancels a sold line inside a
 * transaction and rewrites the sale total. Codes 1 and 6 open a follow-up dialog whose buttons are
 * wired to other listeners; code 1 chains into code 2 with the picked line. The context must be
 * the activity or view the chosen code expects, or the casts fail.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.adapter.UserRightsAdapter;
import app.model.Voucher;
import app.model.OrderLine;
import app.model.DeliveryInfo;
import app.model.Tariff;
import app.model.UserRecord;

import com.dalmetec.FamilleActivity;
import com.dalmetec.HistoriqueTicketActivity;
import com.dalmetec.IngredientActivity;
import com.dalmetec.MessageProduitActivity;
import com.dalmetec.ProduitActivity;
import com.dalmetec.RapportActivity;
import com.dalmetec.UserActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves one dialog; context, item and action are fixed at construction and never
 * change.
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final KeyEvent.Callback context;
    /**
     * The item's type depends on the action: a record for the delete codes, a List for codes 1 and
     * 6, or an EditText for codes 3 and 7.
     */
    public final Object item;

    /**
     * Codes 0 to 7 each have their own branch; any other value falls to the user-deletion branch.
     */
    public final int action;
    public ActionDialogListener(KeyEvent.Callback context, Object item, int action) {
        this.action = action;
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.action) {
            case 0: {
                FamilleActivity famille = (FamilleActivity) this.context;
                Voucher record = (Voucher) this.item;
                SQLiteOpenHelper helper = famille.db;
                int id = record.id;
                // Deletes the family by primary key; if no row has that id, nothing is deleted,
                // but the toast and refresh still run.
                helper.getWritableDatabase().delete("famille", "id_famille=?", new String[]{String.valueOf(id)});
                Toast.makeText(famille, "Famille supprim\u00e9e", 0).show();
                famille.refresh();
                break;
            }
            case 1: {
                HistoriqueTicketActivity history = (HistoriqueTicketActivity) this.context;
                List list = (List) this.item;
                // forces class initialization
                int defaultId = HistoriqueTicketActivity.DEFAULT_ID;
                // n indexes the list passed as the item, so that list must hold the dialog's items
                // in the same order.
                Tariff ligne = (Tariff) list.get(n);
                AlertDialog.Builder builder = new AlertDialog.Builder(history);
                builder.setTitle("Confirmer");
                builder.setMessage(androidx.recyclerview.widget.TextHelpers.append(new StringBuilder("Annuler la ligne : "), ligne.designation, " ?"));
                // Yes hands the chosen line to a new listener with code 2, which does the
                // cancellation; No only closes the dialog.
                builder.setPositiveButton("Oui", new ActionDialogListener(history, ligne, 2));
                builder.setNegativeButton("Non", null);
                builder.show();
                break;
            }
            case 2: {
                HistoriqueTicketActivity history = (HistoriqueTicketActivity) this.context;
                Tariff ligne = (Tariff) this.item;
                // The signed-in user is logged as the one who cancelled; with no session, an empty
                // name is stored.
                UserRecord session = PermissionChecker.session;
                SQLiteOpenHelper helper = history.dbHelper;
                int idDetail = ligne.id;
                String by;
                if (session == null) {
                    by = "";
                } else {
                    by = session.username;
                }
                SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                // Schema setup runs on the same writable handle before any of the cancellation
                // queries.
                DatabaseHelper.ensureUtilisateurSchema(writableDatabase);
                // The line is re-read from the database rather than taken from the Tariff, so the
                // logged designation and amount are the stored values; only ligne.id is used from
                // the object.
                Cursor cursor = writableDatabase.query("vente_detail", null, "id_detail=?",
                        new String[]{String.valueOf(idDetail)}, null, null, null);
                boolean cancelled;
                // If the line is already gone, nothing is written and the toast reports an error.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    cancelled = false;
                } else {
                    int idVente = cursor.getInt(cursor.getColumnIndexOrThrow("id_vente"));
                    String designation = cursor.getString(cursor.getColumnIndexOrThrow("designation"));
                    double lineTotal = cursor.getDouble(cursor.getColumnIndexOrThrow("total_ligne"));
                    cursor.close();
                    // The log insert, the line delete and the total update succeed or roll back
                    // together; endTransaction in finally commits only if setTransactionSuccessful
                    // was reached.
                    writableDatabase.beginTransaction();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("id_vente", Integer.valueOf(idVente));
                        values.put("id_detail", Integer.valueOf(idDetail));
                        values.put("type_annulation", "LIGNE");
                        // Date and time go into separate columns, each formatted with the device
                        // locale.
                        values.put("date_annulation",
                                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
                        values.put("heure_annulation",
                                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
                        values.put("utilisateur", by == null ? "" : by);
                        values.put("designation", designation);
                        values.put("montant", Double.valueOf(lineTotal));
                        values.put("motif", "Annulation ligne");
                        writableDatabase.insert("ticket_annulation", null, values);
                        writableDatabase.delete("vente_detail", "id_detail=?", new String[]{String.valueOf(idDetail)});
                        // Recomputes the sale total from the lines left after the delete. Example:
                        // lines of 10, 15 and 20 with 15 cancelled give 30. Cancelling the only
                        // line leaves no rows, so SUM is NULL and IFNULL turns it into 0.
                        Cursor sumCursor = writableDatabase.rawQuery("SELECT IFNULL(SUM(total_ligne),0) FROM vente_detail WHERE id_vente=?",
                                new String[]{String.valueOf(idVente)});
                        double newTotal = sumCursor.moveToFirst() ? sumCursor.getDouble(0) : 0.0;
                        sumCursor.close();
                        ContentValues totalValues = new ContentValues();
                        totalValues.put("total", Double.valueOf(newTotal));
                        writableDatabase.update("vente", totalValues, "id_vente=?", new String[]{String.valueOf(idVente)});
                        writableDatabase.setTransactionSuccessful();
                    } finally {
                        writableDatabase.endTransaction();
                    }
                    cancelled = true;
                }
                Toast.makeText(history, cancelled ? "Ligne annul\u00e9e" : "Erreur", 0).show();
                // The reload runs in both outcomes, so the list matches the database.
                history.loadTickets();
                break;
            }
            case 3: {
                IngredientActivity ingredients = (IngredientActivity) this.context;
                EditText text = (EditText) this.item;
                // forces class initialization
                String[] units = IngredientActivity.UNITS;
                String name = text.getText().toString().trim();
                // Blank or whitespace-only names are skipped without a message; the family list is
                // reloaded either way.
                if (!name.isEmpty()) {
                    ingredients.dbHelper.addFamilleIngredient(name);
                }
                ingredients.loadFamilies();
                break;
            }
            case 4: {
                MessageProduitActivity messages = (MessageProduitActivity) this.context;
                OrderLine message = (OrderLine) this.item;
                SQLiteOpenHelper helper = messages.database;
                int id = message.id;
                SQLiteDatabase db = helper.getWritableDatabase();
                // Table setup runs first on the same handle. Rows with this id are then removed
                // from both tables, with no transaction around the two deletes.
                DatabaseHelper.createMessageTables(db);
                db.delete("produit_message", "id_message=?", new String[]{String.valueOf(id)});
                db.delete("message_produit", "id_message=?", new String[]{String.valueOf(id)});
                messages.loadMessages();
                break;
            }
            case 5: {
                ProduitActivity products = (ProduitActivity) this.context;
                DeliveryInfo product = (DeliveryInfo) this.item;
                SQLiteOpenHelper helper = products.dbHelper;
                int id = product.id;
                // Deletes the product by primary key, then shows a toast and reloads the product
                // list.
                helper.getWritableDatabase().delete("produit", "id_produit=?", new String[]{String.valueOf(id)});
                Toast.makeText(products, "Produit supprime", 0).show();
                products.reloadProducts();
                break;
            }
            case 6: {
                RapportActivity rapport = (RapportActivity) this.context;
                List list = (List) this.item;
                // forces class initialization
                int[] colors = RapportActivity.CHART_COLORS;
                // Each row is a String array of column values. Indexes 1 to 6, 8 and 9 feed the
                // title and message, so a row needs at least ten entries.
                String[] row = (String[]) list.get(n);
                // The detail view is updated before the summary dialog opens.
                rapport.showClosureDetails(row);
                AlertDialog.Builder builder = new AlertDialog.Builder(rapport);
                String title = "Cl\u00f4ture N\u00b0" + row[1];
                builder.setTitle(title);
                builder.setMessage("Caissier: " + row[2] + "\nOuverture: " + row[3] + " " + row[4] + "\nFermeture: " + row[5] + " "
                        + row[6] + "\nTickets: " + row[8] + "\nTotal: " + row[9] + " " + rapport.getCurrency());
                // Print hands the same row to ReportDialogListener with code 1.
                builder.setPositiveButton("Imprimer", new ReportDialogListener(rapport, row, 1));
                builder.setNegativeButton("Fermer", null);
                builder.show();
                break;
            }
            case 7: {
                // Here the context is the target EditText itself and the item is the dialog's
                // input field; the trimmed input replaces the target's text.
                TextView view = (EditText) this.context;
                EditText text = (EditText) this.item;
                // forces class initialization
                int index = UserActivity.INITIAL_STATE;
                view.setText(text.getText().toString().trim());
                break;
            }
            default: {
                // Deletes the user by id, reloads the whole user list from the database into the
                // adapter, then updates the empty-state view.
                UserActivity users = (UserActivity) this.context;
                UserRecord u = (UserRecord) this.item;
                SQLiteOpenHelper helper = users.dbHelper;
                int id = u.id;
                helper.getWritableDatabase().delete("utilisateur", "id_user=?", new String[]{String.valueOf(id)});
                Toast.makeText(users, "Utilisateur supprim\u00e9", 0).show();
                UserRightsAdapter adapter = users.userAdapter;
                // Replacing the items and calling notifyDataSetChanged redraws the list without
                // building a new adapter.
                adapter.items = users.dbHelper.getUtilisateurs();
                adapter.notifyDataSetChanged();
                users.refreshEmptyState();
                break;
            }
        }
    }
}
