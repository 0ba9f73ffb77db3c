/*
 * Moves the chosen lines of a table's order onto the order of a target table that the user picked.
 * Both order totals are recalculated, and the state of both tables is updated. The screen is then
 * redrawn.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.model.TableInfo;
import com.dalmetec.PlanSalleActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SplitTableConfirmListener implements DialogInterface.OnClickListener {
    public final PlanSalleActivity activity;
    public final List tables;
    public final int orderId;
    public final TableInfo table;
    public final List detailIds;

    public SplitTableConfirmListener(PlanSalleActivity activity, ArrayList tables, int orderId, TableInfo table, ArrayList detailIds) {
        this.activity = activity;
        this.tables = tables;
        this.orderId = orderId;
        this.table = table;
        this.detailIds = detailIds;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        int i = PlanSalleActivity.NO_TABLE;
        PlanSalleActivity activity = this.activity;
        // w is the position picked in the label list built by SplitTableChoiceListener, which has
        // the same order as tables.
        TableInfo tb = (TableInfo) this.tables.get(w);
        // If canOpenTable refuses the target, nothing changes and no message is shown.
        if (!activity.canOpenTable(tb)) return;
        OrderDao orderDao = activity.tableManager;
        int tableId = this.table.id;
        int tableId2 = tb.id;
        String label = tb.name;

        List detailIds = this.detailIds;
        boolean splitOk = false;
        // A null or empty id list skips the move and shows "Séparation impossible".
        if (detailIds != null && !detailIds.isEmpty()) {
            DatabaseHelper db = orderDao.dbHelper;
            SQLiteDatabase database = db.getWritableDatabase();

            orderDao.createTables();
            // This local orderId is the target table's order from openOrder, while this.orderId is
            // still the source order.
            int orderId = orderDao.openOrder(tableId2, label);
            // Move the selected lines to the target order, to be printed again in the kitchen
            ContentValues values = new ContentValues();
            values.put("id_commande", orderId);
            values.put("imprime_cuisine", 0);
            for (Iterator it = detailIds.iterator(); it.hasNext(); ) {
                int detailId = (((Integer) it.next()));
                // The condition also matches the source order, so an id whose line is not on the
                // source order changes nothing.
                database.update("table_commande_detail", values, "id_detail=? AND id_commande=?", new String[]{String.valueOf(detailId), String.valueOf(this.orderId)});
            }
            // Both orders are recalculated because lines have left one order and joined the other.
            orderDao.recalcTotal(this.orderId);
            orderDao.recalcTotal(orderId);
            // If the source order's summed quantity is zero or less, all of its lines were moved,
            // so the order is closed with payOrder for the source table. Otherwise the source
            // table stays "occupe".
            if (orderDao.sumQuantity(this.orderId) <= 0) {
                orderDao.payOrder(this.orderId, tableId);
            } else {
                db.updateTableState(tableId, "occupe");
            }
            // The target table is always set to "occupe" after a split.
            db.updateTableState(tableId2, "occupe");
            splitOk = true;
        }
        Toast.makeText(activity, splitOk ? "Addition séparée" : "Séparation impossible", Toast.LENGTH_LONG).show();
        activity.renderTables();
    }
}
