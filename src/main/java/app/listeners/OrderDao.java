/*
 * Stores table orders and their lines in two SQLite tables. table_commande keeps one row per
 * order, with a cached total and a statut of 'ouverte', 'payee', 'fusionnee' or 'annulee_vide'.
 * table_commande_detail keeps the lines, linked by id_commande. Nearly every method first calls
 * createTables, so the schema and later-added columns exist before any query. Writes that add or
 * move lines end with recalcTotal, and status changes are mirrored into the table state as
 * 'occupe' or 'libre' through DatabaseHelper.updateTableState. An order is open while its statut
 * is 'ouverte'; per-table lookups take the newest such row.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.OrderSummary;
import app.model.InvoiceLine;
import app.model.PaymentInfo;
import app.model.TableInfo;
import app.model.UserRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class OrderDao {
    /**
     * Created for each OrderDao from the given context; every read and write here goes through it.
     */
    public final DatabaseHelper dbHelper;

    public OrderDao(Context context) {
        this.dbHelper = new DatabaseHelper(context);
        // The constructor prepares the schema at once, so a new OrderDao can be queried right
        // away.
        createTables();
    }

    public void createTables() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS table_commande (id_commande INTEGER PRIMARY KEY AUTOINCREMENT, id_table INTEGER, nom_table TEXT, date_ouverture TEXT, heure_ouverture TEXT, total REAL DEFAULT 0, statut TEXT DEFAULT 'ouverte', note_client_imprimee INTEGER DEFAULT 0, caissier TEXT DEFAULT '', type_commande TEXT DEFAULT 'SUR_PLACE')");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_commande_detail (id_detail INTEGER PRIMARY KEY AUTOINCREMENT, id_commande INTEGER, code_produit TEXT, designation TEXT, qte REAL, prix REAL, total_ligne REAL, message_produit TEXT DEFAULT '', imprime_cuisine INTEGER DEFAULT 0, statut_cuisine TEXT DEFAULT 'EN_ATTENTE', date_statut_cuisine TEXT DEFAULT '')");
        // CREATE TABLE IF NOT EXISTS leaves existing tables as they are, so later columns are
        // patched in one by one. Repeated calls do nothing more because columns already present
        // are skipped.
        addColumnIfMissing(db, "table_commande", "caissier", "TEXT DEFAULT ''");
        addColumnIfMissing(db, "table_commande", "type_commande", "TEXT DEFAULT 'SUR_PLACE'");
        addColumnIfMissing(db, "table_commande_detail", "statut_cuisine", "TEXT DEFAULT 'EN_ATTENTE'");
        addColumnIfMissing(db, "table_commande_detail", "date_statut_cuisine", "TEXT DEFAULT ''");
    }

    public static void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            boolean exists = false;
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (columnName.equals(name)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the newest row with statut 'ouverte' for the table, filling id, openTime, total,
     * notePrinted and cashier, or null when the table has no open order.
     */
    public PaymentInfo findOpenOrder(int idTable) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        createTables();
        Cursor cursor = db.query("table_commande", null, "id_table=? AND statut='ouverte'", new String[]{String.valueOf(idTable)}, null, null, "id_commande DESC", "1");
        PaymentInfo order = null;
        if (cursor != null && cursor.moveToFirst()) {
            order = new PaymentInfo();
            order.id = cursor.getInt(cursor.getColumnIndexOrThrow("id_commande"));
            int tableIndex = cursor.getColumnIndexOrThrow("id_table");
            cursor.getInt(tableIndex);
            int nomIndex = cursor.getColumnIndexOrThrow("nom_table");
            String tableName = cursor.getString(nomIndex);
            int dateIndex = cursor.getColumnIndexOrThrow("date_ouverture");
            String dateOpen = cursor.getString(dateIndex);
            int heureIndex = cursor.getColumnIndexOrThrow("heure_ouverture");
            order.openTime = cursor.getString(heureIndex);
            int totalIndex = cursor.getColumnIndexOrThrow("total");
            order.total = cursor.getDouble(totalIndex);
            int statutIndex = cursor.getColumnIndexOrThrow("statut");
            String status = cursor.getString(statutIndex);
            int noteIndex = cursor.getColumnIndexOrThrow("note_client_imprimee");
            order.notePrinted = cursor.getInt(noteIndex) == 1;
            // getColumnIndex returns -1 for a column the table lacks, which gives an empty cashier
            // instead of an exception.
            int caissierIndex = cursor.getColumnIndex("caissier");
            order.cashier = caissierIndex < 0 ? "" : cursor.getString(caissierIndex);
            int typeIndex = cursor.getColumnIndex("type_commande");
            String type = typeIndex < 0 ? "SUR_PLACE" : cursor.getString(typeIndex);
        }
        cursor.close();
        return order;
    }

    public int openOrder(int idTable, String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createTables();
        // An open order for this table with no quantity or no total is cancelled first, so such an
        // order is never handed back. A table whose order has lines keeps that order, and its id
        // is returned below.
        cancelEmptyOrder(idTable);
        Cursor cursor = db.query("table_commande", new String[]{"id_commande"}, "id_table=? AND statut='ouverte'", new String[]{String.valueOf(idTable)}, null, null, "id_commande DESC", "1");
        if (cursor.moveToFirst()) {
            int orderId = cursor.getInt(0);
            cursor.close();
            return orderId;
        }
        cursor.close();
        // Date and time go into separate text columns in yyyy-MM-dd and HH:mm:ss form, using the
        // device's default locale.
        String today = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        String now = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()));
        ContentValues values = new ContentValues();
        values.put("id_table", idTable);
        values.put("nom_table", tableName);
        values.put("date_ouverture", today);
        values.put("heure_ouverture", now);
        values.put("total", 0);
        values.put("statut", "ouverte");
        values.put("note_client_imprimee", 0);
        UserRecord currentUser;
        String cashierName;
        // The cashier is the username of the current PermissionChecker session, or 'inconnu' when
        // there is no session user.
        if (PermissionChecker.hasSession() && (currentUser = PermissionChecker.session) != null) {
            cashierName = currentUser.username;
        } else {
            cashierName = "inconnu";
        }
        values.put("caissier", cashierName);
        values.put("type_commande", "SUR_PLACE");
        // SQLiteDatabase.insert returns -1 when the row cannot be added, so callers then receive
        // -1 instead of an order id.
        long insertId = db.insert("table_commande", null, values);
        dbHelper.updateTableState(idTable, "occupe");
        return (int) insertId;
    }

    /**
     * Moves the source table's open order to the target by rewriting its id_table and nom_table
     * and resetting note_client_imprimee to 0. It then frees the source table and occupies the
     * target. It returns false when the source has no open order, and hands over to mergeTables
     * when the target already has one, so a move onto an occupied table becomes a merge.
     */
    public boolean moveTable(int fromTableId, int toTableId, String newTableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createTables();
        PaymentInfo currentOrder = findOpenOrder(fromTableId);
        if (currentOrder == null) {
            return false;
        }
        PaymentInfo targetOrder = findOpenOrder(toTableId);
        if (targetOrder != null) {
            return mergeTables(fromTableId, toTableId, newTableName);
        }
        ContentValues values = new ContentValues();
        values.put("id_table", toTableId);
        values.put("nom_table", newTableName);
        values.put("note_client_imprimee", 0);
        db.update("table_commande", values, "id_commande=?", new String[]{String.valueOf(currentOrder.id)});
        dbHelper.updateTableState(fromTableId, "libre");
        dbHelper.updateTableState(toTableId, "occupe");
        return true;
    }

    /**
     * Reassigns every line of the source's open order to the target's open order, marks the source
     * order 'fusionnee', and recomputes the target total from all its lines. The delegation with
     * moveTable ends after one hop, because each passes to the other only in the case where the
     * other does not pass back. Example: lines totalling 12 and 30 leave the target at 42.
     */
    public boolean mergeTables(int fromTableId, int toTableId, String newTableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createTables();
        PaymentInfo fromOrder = findOpenOrder(fromTableId);
        if (fromOrder == null) {
            return false;
        }
        PaymentInfo toOrder = findOpenOrder(toTableId);
        if (toOrder == null) {
            return moveTable(fromTableId, toTableId, newTableName);
        }
        ContentValues values = new ContentValues();
        values.put("id_commande", toOrder.id);
        db.update("table_commande_detail", values, "id_commande=?", new String[]{String.valueOf(fromOrder.id)});
        ContentValues closeValues = new ContentValues();
        closeValues.put("statut", "fusionnee");
        db.update("table_commande", closeValues, "id_commande=?", new String[]{String.valueOf(fromOrder.id)});
        recalcTotal(toOrder.id);
        dbHelper.updateTableState(fromTableId, "libre");
        dbHelper.updateTableState(toTableId, "occupe");
        return true;
    }

    /**
     * Reads an order's lines in insertion order by id_detail; with onlyNonPrinted set, only lines
     * whose imprime_cuisine is 0 are returned. An unknown orderId gives an empty list.
     */
    public ArrayList<InvoiceLine> getOrderLines(int orderId, boolean onlyNonPrinted) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        createTables();
        ArrayList<InvoiceLine> lines = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(orderId));
        Cursor cursor = db.query("table_commande_detail", null, onlyNonPrinted ? "id_commande=? AND imprime_cuisine=0" : "id_commande=?", args.toArray(new String[0]), null, null, "id_detail ASC");
        if (cursor.moveToFirst()) {
            do {
                InvoiceLine line = new InvoiceLine();
                int idIndex = cursor.getColumnIndexOrThrow("id_detail");
                line.id = cursor.getInt(idIndex);
                int commandeIndex = cursor.getColumnIndexOrThrow("id_commande");
                int idCommande = cursor.getInt(commandeIndex);
                int codeIndex = cursor.getColumnIndexOrThrow("code_produit");
                line.code = cursor.getString(codeIndex);
                int designationIndex = cursor.getColumnIndexOrThrow("designation");
                line.designation = cursor.getString(designationIndex);
                int qteIndex = cursor.getColumnIndexOrThrow("qte");
                line.quantity = cursor.getDouble(qteIndex);
                int prixIndex = cursor.getColumnIndexOrThrow("prix");
                line.price = cursor.getDouble(prixIndex);
                int totalIndex = cursor.getColumnIndexOrThrow("total_ligne");
                line.lineTotal = cursor.getDouble(totalIndex);
                int messageIndex = cursor.getColumnIndexOrThrow("message_produit");
                line.note = cursor.getString(messageIndex);
                int printedIndex = cursor.getColumnIndexOrThrow("imprime_cuisine");
                int printed = cursor.getInt(printedIndex);
                lines.add(line);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lines;
    }

    public void recalcTotal(int orderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createTables();
        // IFNULL makes an order with no lines sum to 0 rather than NULL, so its total is written
        // as 0.
        Cursor cursor = db.rawQuery("SELECT IFNULL(SUM(total_ligne),0) FROM table_commande_detail WHERE id_commande=?", new String[]{String.valueOf(orderId)});
        double total = 0;
        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("total", total);
        db.update("table_commande", values, "id_commande=?", new String[]{String.valueOf(orderId)});
    }

    /**
     * The sum is rounded up to a whole count: lines of 0.5 and 0.25 give 0.75, which counts 1, so
     * cancelEmptyOrder does not treat that order as empty.
     */
    public int sumQuantity(int orderId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        createTables();
        Cursor cursor = db.rawQuery("SELECT IFNULL(SUM(qte),0) FROM table_commande_detail WHERE id_commande=?", new String[]{String.valueOf(orderId)});
        int total = 0;
        if (cursor.moveToFirst()) {
            total = (int) Math.ceil(cursor.getDouble(0));
        }
        cursor.close();
        return total;
    }

    /**
     * Cancels the table's open order as 'annulee_vide' and frees the table when the order has no
     * quantity or a total at or below 0.0001; the tolerance absorbs rounding in doubles. Example:
     * a single line of 1 x 0.0 gives quantity 1 but total 0, so the order is cancelled.
     */
    public void cancelEmptyOrder(int idTable) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createTables();
        PaymentInfo order = findOpenOrder(idTable);
        if (order == null) {
            return;
        }
        int quantity = sumQuantity(order.id);
        if (quantity <= 0 || order.total <= 0.0001d) {
            ContentValues values = new ContentValues();
            values.put("statut", "annulee_vide");
            db.update("table_commande", values, "id_commande=?", new String[]{String.valueOf(order.id)});
            dbHelper.updateTableState(idTable, "libre");
        }
    }

    /**
     * Lists the lines of every open order for the kitchen view, oldest order first and lines in
     * insertion order within each. A null filterStatus or 'TOUS' returns every statut_cuisine; any
     * other value keeps only lines with exactly that status.
     */
    public ArrayList<OrderSummary> getKitchenLines(String filterStatus) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        createTables();
        ArrayList<OrderSummary> lines = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT d.id_detail, d.id_commande, d.designation, d.qte, d.message_produit, d.statut_cuisine, c.id_table, c.nom_table, c.caissier, c.type_commande, c.heure_ouverture FROM table_commande_detail d ");
        sql.append(" INNER JOIN table_commande c ON d.id_commande=c.id_commande WHERE c.statut='ouverte' ");
        ArrayList<String> args = new ArrayList<>();
        if (filterStatus != null && !"TOUS".equals(filterStatus)) {
            sql.append(" AND d.statut_cuisine=? ");
            args.add(filterStatus);
        }
        sql.append(" ORDER BY c.id_commande ASC, d.id_detail ASC");
        Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                OrderSummary line = new OrderSummary();
                // Columns are read by position, so these indexes must follow the SELECT list
                // above, from 0 for id_detail up to 10 for heure_ouverture.
                line.id = cursor.getInt(0);
                line.orderId = cursor.getInt(1);
                line.designation = cursor.getString(2);
                line.quantity = cursor.getDouble(3);
                line.note = cursor.getString(4);
                line.status = cursor.getString(5);
                cursor.getInt(6);
                line.tableName = cursor.getString(7);
                line.cashier = cursor.getString(8);
                line.orderType = cursor.getString(9);
                line.openTime = cursor.getString(10);
                lines.add(line);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lines;
    }
    /**
     * Returns the tables from DatabaseHelper.getSalleTables, leaving out the one whose id equals
     * excludedTableId.
     */
    public ArrayList<TableInfo> getOtherTables(int excludedTableId) {
        ArrayList<TableInfo> allTables = dbHelper.getSalleTables();
        ArrayList<TableInfo> filtered = new ArrayList<>();
        for (TableInfo table : allTables) {
            if (table.id != excludedTableId) {
                filtered.add(table);
            }
        }
        return filtered;
    }

    /**
     * Marks the order 'payee' and frees the given table; the caller supplies the table id, and it
     * is not checked against the order.
     */
    public void payOrder(int orderId, int tableId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createTables();
        ContentValues values = new ContentValues();
        values.put("statut", "payee");
        db.update("table_commande", values, "id_commande=?", new String[]{String.valueOf(orderId)});
        dbHelper.updateTableState(tableId, "libre");
    }
    /**
     * Adds a line waiting for the kitchen (imprime_cuisine 0, statut_cuisine 'EN_ATTENTE') with
     * total_ligne = quantity x price, for example 2 x 3.5 = 7.0. A null message is stored as an
     * empty string, and the order total is then refreshed.
     */
    public void addDetailLine(int orderId, String code, String designation, double quantity, double price, String message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        createTables();
        ContentValues values = new ContentValues();
        values.put("id_commande", orderId);
        values.put("code_produit", code);
        values.put("designation", designation);
        values.put("qte", quantity);
        values.put("prix", price);
        values.put("total_ligne", quantity * price);
        values.put("message_produit", message == null ? "" : message);
        values.put("imprime_cuisine", 0);
        values.put("statut_cuisine", "EN_ATTENTE");
        values.put("date_statut_cuisine", "");
        db.insert("table_commande_detail", null, values);
        recalcTotal(orderId);
    }
}
