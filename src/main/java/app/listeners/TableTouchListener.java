/*
 * Lets a table view on the room plan be dragged, tapped or long-pressed. Touch state lives in
 * PlanSalleActivity fields shared by every table's listener: the press time, a dragging flag and
 * the finger offset. A drag saves the new position to salle_table and to the TableInfo. A short
 * press without a drag opens the sale screen for the table, and a longer press offers table
 * actions filtered by the user's permissions.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.model.PaymentInfo;
import app.model.TableInfo;

import com.dalmetec.PlanSalleActivity;
import com.dalmetec.VenteActivity;

import java.util.ArrayList;

public final class TableTouchListener implements View.OnTouchListener {

    private final PlanSalleActivity activity;
    private final TableInfo tableInfo;

    public TableTouchListener(PlanSalleActivity activity, TableInfo tableInfo) {
        this.activity = activity;
        this.tableInfo = tableInfo;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.lastTapTime = System.currentTimeMillis();
                activity.dragging = false;
                // The offset from finger to view origin keeps the grab point under the finger. For
                // example, a view at x 100 touched at raw x 160 gives -60, so a later finger at
                // 200 places the view at 140.
                activity.touchStartX = view.getX() - event.getRawX();
                activity.touchStartY = view.getY() - event.getRawY();
                // Stops the parent from taking over the gesture, for instance to scroll, while a
                // table is held.
                if (view.getParent() != null) view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX() + activity.touchStartX;
                float newY = event.getRawY() + activity.touchStartY;
                // Moves of 5 pixels or less on both axes are ignored and do not count as a drag,
                // so a slightly shaky tap still opens the table.
                if (Math.abs(newX - view.getX()) > 5 || Math.abs(newY - view.getY()) > 5) {
                    activity.dragging = true;
                    // Clamps to the container. With width 800 and a 120-wide view, maxX is 680, so
                    // a target of -20 becomes 0 and 700 becomes 680.
                    int maxX = Math.max(0, activity.planContainer.getWidth() - view.getWidth());
                    int maxY = Math.max(0, activity.planContainer.getHeight() - view.getHeight());
                    view.setX(Math.max(0, Math.min(newX, maxX)));
                    view.setY(Math.max(0, Math.min(newY, maxY)));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (view.getParent() != null) view.getParent().requestDisallowInterceptTouchEvent(false);
                // Time since ACTION_DOWN; it is only used after the drag check, to tell a tap from
                // a long press.
                long duration = System.currentTimeMillis() - activity.lastTapTime;
                if (activity.dragging) {
                    // Positions are truncated to whole pixels, and the same values go to both the
                    // database row and the TableInfo.
                    int finalX = (int) view.getX();
                    int finalY = (int) view.getY();
                    // persist the new position of the table
                    SQLiteOpenHelper helper = activity.database;
                    SQLiteDatabase db = helper.getWritableDatabase();
                    DatabaseHelper.ensureSalleSchema(db);
                    ContentValues values = new ContentValues();
                    values.put("position_x", Integer.valueOf(finalX));
                    values.put("position_y", Integer.valueOf(finalY));
                    db.update("salle_table", values, "id_table=?", new String[]{String.valueOf(tableInfo.id)});
                    tableInfo.positionX = finalX;
                    tableInfo.positionY = finalY;
                    activity.dragging = false;
                    return true;
                }
                // A gesture the system cancels without a drag is neither a tap nor a long press.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                // Under 650 ms counts as a tap; the table opens in the sale screen only if
                // canOpenTable allows it.
                if (duration < 650) {
                    if (!activity.canOpenTable(tableInfo)) return true;
                    Intent intent = new Intent(activity, VenteActivity.class);
                    intent.putExtra("MODE_TABLE", true);
                    intent.putExtra("ID_TABLE", tableInfo.id);
                    intent.putExtra("NOM_TABLE", tableInfo.name);
                    // A table with no state is passed on as libre.
                    intent.putExtra("ETAT_TABLE", tableInfo.state != null ? tableInfo.state : "libre");
                    activity.startActivity(intent);
                    return true;
                }
                PaymentInfo activeOrder = activity.tableManager.findOpenOrder(tableInfo.id);
                // The access check applies only when an open order exists; a table without one
                // still gets the menu.
                if (activeOrder != null && !activity.canOpenTable(tableInfo)) return true;
                ArrayList<String> actions = new ArrayList<String>();
                if (PermissionChecker.hasPermission("modifier_table")) actions.add("Modifier table");
                // Order actions are offered only when an open order exists, each behind its own
                // permission.
                if (activeOrder != null) {
                    if (PermissionChecker.hasPermission("deplacer_commande")) actions.add("Déplacer commande");
                    if (PermissionChecker.hasPermission("fusionner_tables")) actions.add("Fusionner avec autre table");
                    if (PermissionChecker.hasPermission("separer_addition")) actions.add("Séparer addition");
                }
                if (actions.isEmpty()) {
                    Toast.makeText(activity, "Aucun service autorisé pour cet utilisateur", Toast.LENGTH_LONG).show();
                    return true;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(tableInfo.name)
                        .setItems(actions.toArray(new String[0]), new DialogActionListener(activity, actions, tableInfo, 3))
                        .show();
                break;
        }
        // Returning true for every event keeps the whole gesture on this view, so move and up
        // events keep arriving.
        return true;
    }
}
