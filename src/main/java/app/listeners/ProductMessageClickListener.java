/*
 * Handles the two buttons of the product-message screen: action 0 closes it, and any other value
 * saves which messages belong to the selected product. Saving replaces the product's
 * produit_message rows with one row per checked message, copying both check-box flags into every
 * row. It then sets the product's utiliser_messages_produit flag and asks the activity to recheck
 * its list.
 */
package app.listeners;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.Toast;

import com.dalmetec.ProduitMessageActivity;

import app.model.DeliveryInfo;
import app.model.OrderLine;

import java.util.ArrayList;

public final class ProductMessageClickListener implements View.OnClickListener {
    public final int action;
    public final ProduitMessageActivity activity;

    public ProductMessageClickListener(ProduitMessageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        ProduitMessageActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.finish();
                return;
            default:
                if (activity.products.isEmpty()) {
                    Toast.makeText(activity, "Aucun produit", 0).show();
                    return;
                }
                // The spinner position indexes products, and list positions index messages, so
                // both lists must match the widgets' adapters.
                DeliveryInfo product = (DeliveryInfo) activity.products.get(activity.productSpinner.getSelectedItemPosition());
                ArrayList<OrderLine> selectedMessages = new ArrayList<>();
                for (int m = 0; m < activity.messages.size(); m++) {
                    if (activity.messageList.isItemChecked(m)) {
                        selectedMessages.add((OrderLine) activity.messages.get(m));
                    }
                }
                SQLiteOpenHelper helper = activity.dbHelper;
                int productId = product.id;
                int mandatory = activity.mandatoryCheck.isChecked() ? 1 : 0;
                int singleChoice = activity.uniqueCheck.isChecked() ? 1 : 0;
                SQLiteDatabase db = helper.getWritableDatabase();
                // createMessageTables runs before the delete. Deleting first makes the save a full
                // replacement, so unchecking every message leaves the product with none.
                DatabaseHelper.createMessageTables(db);
                db.delete("produit_message", "id_produit=?", new String[]{String.valueOf(productId)});
                for (OrderLine message : selectedMessages) {
                    ContentValues values = new ContentValues();
                    values.put("id_produit", Integer.valueOf(productId));
                    values.put("id_message", Integer.valueOf(message.id));
                    values.put("obligatoire", Integer.valueOf(mandatory));
                    values.put("choix_unique", Integer.valueOf(singleChoice));
                    db.insert("produit_message", null, values);
                }
                ContentValues values = new ContentValues();
                // The flag is 1 only when at least one message was checked. For example, 3 checked
                // messages give 3 rows and flag 1, while none gives no rows and flag 0.
                values.put("utiliser_messages_produit", Integer.valueOf(!selectedMessages.isEmpty() ? 1 : 0));
                db.update("produit", values, "id_produit=?", new String[]{String.valueOf(productId)});
                Toast.makeText(activity,
                        "Messages affectés à " + product.designation, 0).show();
                // Reloads the checks from the database for the same product position.
                activity.refreshCheckedMessages(
                        activity.productSpinner.getSelectedItemPosition());
                return;
        }
    }
}
