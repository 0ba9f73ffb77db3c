/*
 * Handles a tap on a row's action button, using an int captured when the listener was created.
 * Kind 0 uses that int as a list position in an AchatIngredientActivity. Any other kind uses it as
 * an id_fiche value in a FicheTechniqueActivity.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class RowActionClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity captured0;
    public final int captured1;

    /**
     * The activity must match the kind, or the cast in onClick fails.
     */
    public RowActionClickListener(AppCompatActivity activity, int value, int type) { kind = type; captured0 = activity;captured1 = value;}

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: { com.dalmetec.AchatIngredientActivity host = (com.dalmetec.AchatIngredientActivity) captured0;
 int pos = captured1;
     // The position is fixed when the listener is created, so it must still be valid in lines when
     // the tap happens. Otherwise remove throws IndexOutOfBoundsException.
     host.lines.remove(pos);
                    host.renderLines(); } break;
            default: { com.dalmetec.FicheTechniqueActivity host = (com.dalmetec.FicheTechniqueActivity) captured0;
 int pos = captured1;
    // The tables are ensured before the delete, the row matching that id is removed, and loadFiche
    // then reloads the view from the database.
    android.database.sqlite.SQLiteDatabase db = host.dbHelper.getWritableDatabase();
                    DatabaseHelper.createIngredientTables(db);
                    db.delete("fiche_technique", "id_fiche=?", new String[]{String.valueOf(pos)});
                    host.loadFiche(); } break;
        }
    }
}
