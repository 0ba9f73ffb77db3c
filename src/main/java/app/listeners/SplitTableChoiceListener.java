/*
 * Runs when the user confirms which lines of a table's bill to split off. It collects the ids of
 * the checked InvoiceLines, then lists every other table, and the chosen table goes to
 * SplitTableConfirmListener along with the bill's order id, the source table and the selected ids.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.model.InvoiceLine;
import app.model.PaymentInfo;
import app.model.TableInfo;
import com.dalmetec.PlanSalleActivity;

import java.util.ArrayList;
import java.util.List;

public final class SplitTableChoiceListener implements DialogInterface.OnClickListener {
    public final PlanSalleActivity activity;
    public final List items;
    public final boolean[] checked;
    public final TableInfo table;
    public final PaymentInfo bill;

    public SplitTableChoiceListener(PlanSalleActivity activity, ArrayList items, boolean[] checked, TableInfo table, PaymentInfo bill) {
        this.activity = activity;
        this.items = items;
        this.checked = checked;
        this.table = table;
        this.bill = bill;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        int i = PlanSalleActivity.NO_TABLE;
        PlanSalleActivity activity = this.activity;
        ArrayList detailIds = new ArrayList<Integer>();
        // checked is read by the same index as items, so it must have at least as many entries as
        // items.
        for (int i2 = 0; i2 < this.items.size(); i2++) if (this.checked[i2]) detailIds.add(((InvoiceLine) this.items.get(i2)).id);
        // If no line is checked, a message is shown and no table picker opens.
        if (detailIds.isEmpty()) {
            Toast.makeText(activity, "Aucun article sélectionné", Toast.LENGTH_LONG).show();
            return;
        }
        int oldOrder = this.bill.id;
        OrderDao orderDao = activity.tableManager;
        ArrayList tables = orderDao.getOtherTables(this.table.id);
        // With no other table to move to, the method returns without any message.
        if (tables.isEmpty()) return;
        // One label per target table: "name - status"
        String[] labels = new String[tables.size()];
        for (int i3 = 0; i3 < tables.size(); i3++) {
            StringBuilder sb = new StringBuilder();
            sb.append(((TableInfo) tables.get(i3)).name);
            sb.append(" - ");
            String status = ((TableInfo) tables.get(i3)).state;

            // A table whose state is null is shown as "libre".
            if (status == null) {
                status = "libre";
            }

            sb.append(status);
            labels[i3] = sb.toString();
        }
        // Each label has the same index as its table, so the position picked in this list selects
        // that table in SplitTableConfirmListener.
        new AlertDialog.Builder(activity)
                .setTitle("Nouvelle table/addition")
                .setItems(labels, new SplitTableConfirmListener(activity, tables, oldOrder, this.table, detailIds))
                .show();
    }
}
