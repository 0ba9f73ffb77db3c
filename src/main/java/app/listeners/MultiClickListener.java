/*
 * Handles the dialog buttons of several screens through one click listener. The kind decides what
 * the captured object must be: an IngredientActivity, any Activity, a MainActivity, or an int[]
 * holder. Kind 0 deactivates the selected ingredient, kind 1 closes the app, kind 2 imports a
 * backup and returns to login. The default kind records the clicked index.
 */
package app.listeners;

import android.content.Intent;

import com.dalmetec.IngredientActivity;
import com.dalmetec.MainActivity;

public final class MultiClickListener implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final Object captured0;

    /**
     * The argument order here is type first, then target, unlike the other listeners in this
     * package.
     */
    public MultiClickListener(int type, Object target) { kind = type; captured0 = target;}

    @Override
    public final void onClick(android.content.DialogInterface dialog, int i) {
        switch (kind) {
            case 0: { IngredientActivity host = (IngredientActivity) captured0;
 android.database.sqlite.SQLiteOpenHelper hf = host.dbHelper;
                    int id = host.selectedId;
                    android.database.sqlite.SQLiteDatabase db = hf.getWritableDatabase();
                    // The ingredient tables are created if needed before the update, so the write
                    // does not fail on a database where they do not exist yet.
                    DatabaseHelper.createIngredientTables(db);
                    android.content.ContentValues cv = new android.content.ContentValues();
                    // The row is kept and its actif column is set to 0, so the ingredient is
                    // deactivated rather than deleted. The form is then reset and the table
                    // reloaded.
                    cv.put("actif", 0);
                    db.update("ingredient", cv, "id_ingredient=?", new String[]{String.valueOf(id)});
                    host.resetForm();
                    host.loadTable();
 } break;
            case 1: { android.app.Activity host = (android.app.Activity) captured0;
 // finishAffinity closes this task's activities, then System.exit ends the process.
 host.finishAffinity(); System.exit(0); } break;
            case 2: { MainActivity host = (MainActivity) captured0;
  // Only a successful import clears the static session and the enabled flag. The app then restarts
  // at the login screen with the back stack cleared. A failed import leaves everything as it was.
  if (BackupUtils.importBackup(host, host.settingsManager)) {
                        PermissionChecker.session = null;
                        PermissionChecker.enabled = false;
                        Intent intent = new Intent(host, com.dalmetec.LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        host.startActivity(intent);
                        host.finish();
                    } } break;
            // The array is a one-element holder that keeps the last chosen index, for example 2
            // after a tap on the third item, so other code can read it later.
            default: {int[] choice = (int[]) captured0;
               choice[0] = i; } break;
        }
    }
}
