/*
 * Saves the product form. It validates the name and price, resolves the chosen family, then either
 * updates the product passed in (edit mode) or inserts a new produit row, and afterwards closes
 * the activity's dialog and reloads its list. User messages go through activity.localize, which
 * takes three language variants of each text. Validation failures, a failed insert and an
 * exception during update return early and keep the dialog open.
 */
package app.listeners;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalmetec.ProduitActivity;

import app.model.DeliveryInfo;
import app.model.Voucher;

public final class ProductSaveListener implements View.OnClickListener {
    public final ProduitActivity activity;
    public final EditText barcodeInput;
    public final EditText designationInput;
    public final EditText priceInput;
    public final Spinner familySpinner;
    /**
     * When true, product is updated in place; otherwise product is ignored and a new DeliveryInfo
     * is built.
     */
    public final boolean isEdit;
    public final DeliveryInfo product;
    public final CheckBox activeBox;

    public ProductSaveListener(
            ProduitActivity activity,
            EditText barcodeInput,
            EditText designationInput,
            EditText priceInput,
            Spinner familySpinner,
            boolean isEdit,
            DeliveryInfo product,
            CheckBox activeBox) {
        this.activity = activity;
        this.barcodeInput = barcodeInput;
        this.designationInput = designationInput;
        this.priceInput = priceInput;
        this.familySpinner = familySpinner;
        this.isEdit = isEdit;
        this.product = product;
        this.activeBox = activeBox;
    }

    @Override
    public final void onClick(View v) {
        ProduitActivity activity = this.activity;
        String barcode = androidx.recyclerview.widget.TextHelpers.trimmedText(barcodeInput);
        String designation = androidx.recyclerview.widget.TextHelpers.trimmedText(designationInput);
        String photo = activity.selectedPhotoPath;
        String priceText = androidx.recyclerview.widget.TextHelpers.trimmedText(priceInput);
        // An empty designation only shows a toast; nothing is saved and the dialog stays open.
        if (TextUtils.isEmpty(designation)) {
            Toast.makeText(activity,
                    activity.localize("Désignation obligatoire", "Name required",
                            "\u0627\u0644\u062a\u0633\u0645\u064a\u0629 \u0636\u0631\u0648\u0631\u064a\u0629"), 0).show();
        } else {
            double price;
            try {
                // An empty price means 0.0, and a comma becomes a dot, so "12,5" saves 12.5. Text
                // such as "12a" throws and ends the save with an invalid-price toast.
                if (!priceText.isEmpty()) {
                    price = Double.parseDouble(priceText.replace(",", "."));
                } else {
                    price = 0.0;
                }
            } catch (Exception e) {
                Toast.makeText(activity,
                        activity.localize("Prix invalide", "Invalid price",
                                "\u062b\u0645\u0646 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d"), 1).show();
                return;
            }
            int selectedItemPosition = familySpinner.getSelectedItemPosition();
            // An out-of-range position, such as -1 with no selection, falls back to the first
            // category; categories must not be empty.
            int position = selectedItemPosition < 0 || selectedItemPosition >= activity.categories.size() ? 0
                    : selectedItemPosition;
            int familyId = ((Voucher) activity.categories.get(position)).id;
            boolean updated = false;
            if (isEdit) {
                // The passed product is changed before the database call, so its fields hold the
                // new values even when the update fails.
                DeliveryInfo product = this.product;
                product.barcode = barcode;
                product.designation = designation;
                product.familyId = familyId;
                product.photo = photo;
                product.price = price;
                product.active = activeBox.isChecked();
                try {
                    // updateProduit's return is read as a row count. Above 0 sets updated; 0 only
                    // shows an error toast, and the flow still goes on to close the dialog.
                    if (activity.dbHelper.updateProduit(product) > 0) {
                        updated = true;
                        Toast.makeText(activity,
                                activity.localize("Produit modifié", "Product updated",
                                        "\u062a\u0645 \u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0645\u0646\u062a\u062c"), 0)
                                .show();
                    } else {
                        Toast.makeText(activity,
                                activity.localize("Erreur: modification échouée", "Error: update failed",
                                        "\u062e\u0637\u0623: \u0641\u0634\u0644 \u0627\u0644\u062a\u0639\u062f\u064a\u0644"), 1)
                                .show();
                    }
                } catch (Exception e) {
                    // An exception returns here, leaving the dialog open and the list not
                    // reloaded.
                    Toast.makeText(activity,
                            activity.localize("Erreur: ", "Error: ", "\u062e\u0637\u0623: ") + e.getMessage(), 1)
                            .show();
                    return;
                }
            } else {
                DeliveryInfo newProduct = new DeliveryInfo();
                newProduct.barcode = barcode;
                newProduct.designation = designation;
                newProduct.familyId = familyId;
                newProduct.photo = photo;
                newProduct.price = price;
                newProduct.active = activeBox.isChecked();
                SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
                // These column names must match the produit table that ProductMessageClickListener
                // also updates.
                ContentValues values = new ContentValues();
                values.put("code_barre", newProduct.barcode);
                values.put("designation", newProduct.designation);
                values.put("famille_id", Integer.valueOf(newProduct.familyId));
                values.put("photo_produit", newProduct.photo);
                values.put("prix_vente", Double.valueOf(newProduct.price));
                values.put("actif", Integer.valueOf(newProduct.active ? 1 : 0));
                // A new product keeps the default messagesEnabled value of DeliveryInfo.
                values.put("utiliser_messages_produit", Integer.valueOf(newProduct.messagesEnabled ? 1 : 0));
                // insert returns -1 on failure, and the dialog then stays open.
                if (db.insert("produit", null, values) == -1) {
                    Toast.makeText(activity,
                            activity.localize("Erreur: ajout échoué", "Error: insert failed",
                                    "\u062e\u0637\u0623: \u0641\u0634\u0644 \u0627\u0644\u0625\u0636\u0627\u0641\u0629"), 1)
                            .show();
                    return;
                }
                Toast.makeText(activity,
                        activity.localize("Produit ajouté", "Product added",
                                "\u062a\u0645\u062a \u0625\u0636\u0627\u0641\u0629 \u0627\u0644\u0645\u0646\u062a\u062c"), 0)
                        .show();
            }
            // Reached after an insert, a successful update or an update that changed no rows. Each
            // of these closes the dialog and reloads the list; only a successful update says so.
            try {
                activity.dialog.dismiss();
                activity.reloadProducts();
                if (updated) Toast.makeText(activity,
                        activity.localize("Modification OK", "Update OK",
                                "\u062a\u0645 \u0627\u0644\u062a\u0639\u062f\u064a\u0644"), 1).show();
            } catch (Exception e) {
                // A failure while closing or reloading is shown in an alert with the exception
                // text and logged, so the click does not crash.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                String title = activity.localize("ERREUR", "ERROR", "\u062e\u0637\u0623");
                builder.setTitle(title);
                builder.setMessage(e.toString());
                builder.setPositiveButton("OK", null);
                builder.show();
                e.printStackTrace();
            }
        }
    }
}
