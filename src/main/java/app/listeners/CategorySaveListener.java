/*
 * Saves the category form of FamilleActivity. On click it checks the trimmed name, then either
 * updates the existing Voucher row in famille or inserts a new one. Each write stores the name,
 * the activity's dialogPhotoPath as the image, and a kitchen printer id. Both branches call
 * DatabaseHelper.ensureImprimanteSchema before writing, then close the activity's dialog and call
 * refresh so the change shows.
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

import com.dalmetec.FamilleActivity;
import app.model.Voucher;
import app.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public final class CategorySaveListener implements View.OnClickListener {
    /**
     * printers holds MenuItem entries in the order the spinner lists them after its first slot;
     * isEdit chooses between updating family and inserting a new Voucher.
     */
    public final boolean isEdit; public final Voucher family; public final FamilleActivity activity; public final List printers; public final EditText nameField; public final CheckBox printerCheck; public final Spinner printerSpinner;
    public CategorySaveListener(FamilleActivity activity, EditText nameField, boolean isEdit, Voucher family, CheckBox printerCheck, Spinner printerSpinner, ArrayList printers) { this.activity = activity; this.nameField = nameField; this.isEdit = isEdit; this.family = family; this.printerCheck = printerCheck; this.printerSpinner = printerSpinner; this.printers = printers; }
    @Override
    public final void onClick(View view) { int defaultValue = FamilleActivity.DEFAULT_VALUE;
        FamilleActivity activity = this.activity;
        activity.getClass();
        String name = androidx.recyclerview.widget.TextHelpers.trimmedText(this.nameField);
        // An empty or whitespace-only name stops here with a short toast; the dialog stays open
        // and nothing is written.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, activity.localize("Veuillez saisir un nom", "Please enter a name", "المرجو إدخال الاسم"), 0).show();
        } else {
            String imagePath = activity.dialogPhotoPath;
            if (this.isEdit) {
                Voucher editedFamily = this.family;
                editedFamily.name = name;
                editedFamily.image = imagePath;
                // Spinner slot 0 stands for no printer, so the list index is position minus one:
                // position 2 takes printers.get(1).id. An unchecked box or slot 0 stores 0.
                editedFamily.printerId = this.printerCheck.isChecked() && this.printerSpinner.getSelectedItemPosition() > 0 ? ((MenuItem) this.printers.get(this.printerSpinner.getSelectedItemPosition() - 1)).id : 0;
                SQLiteDatabase db = activity.db.getWritableDatabase();
                DatabaseHelper.ensureImprimanteSchema(db);
                ContentValues values = new ContentValues();
                values.put("nom_famille", editedFamily.name);
                values.put("image_famille", editedFamily.image);
                values.put("imprimante_cuisine_id", editedFamily.printerId);
                // Only the row whose id_famille equals the Voucher's id is changed; if none
                // matches, nothing is written, but the success toast below still shows.
                db.update("famille", values, "id_famille=?", new String[]{String.valueOf(editedFamily.id)});
                Toast.makeText(activity, activity.localize("Famille modifiée", "Category updated", "تم تعديل القسم"), 0).show();
            } else {
                Voucher newFamily = new Voucher(name, imagePath);
                newFamily.printerId = this.printerCheck.isChecked() && this.printerSpinner.getSelectedItemPosition() > 0 ? ((MenuItem) this.printers.get(this.printerSpinner.getSelectedItemPosition() - 1)).id : 0;
                SQLiteDatabase db = activity.db.getWritableDatabase();
                DatabaseHelper.ensureImprimanteSchema(db);
                ContentValues values = new ContentValues();
                values.put("nom_famille", newFamily.name);
                values.put("image_famille", newFamily.image);
                values.put("imprimante_cuisine_id", newFamily.printerId);
                db.insert("famille", null, values);
                Toast.makeText(activity, activity.localize("Famille ajoutée", "Category added", "تمت إضافة القسم"), 0).show();
            }
            // Reached after either branch's toast; the dialog is dismissed before refresh reloads
            // the data.
            activity.dialog.dismiss();
            activity.refresh();
        }
    }
}
