/*
 * Drives the floor-plan screen through Robolectric. Orders are seeded straight into the database
 * with OrderDao, a user logs in through the real login screen, and the plan is opened from the
 * main menu's dine-in button. Helpers find a table view by the first line of its text, read its
 * background colour and build raw touch events for taps, drags and long presses. Each test then
 * compares the labels, colours and layout params it sees against SQL reads through
 * TestSupport.value, and against the dialogs, toasts and printer jobs that editing, moving,
 * merging, splitting, kitchen sending and checkout produce.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.idle;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.settings;
import static com.dalmetec.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.listeners.DatabaseHelper;
import app.listeners.OrderDao;
import printer.ThermalPrinter;

/** Issue 9: the floor plan, table orders, move/merge/split. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    /**
     * The background colours the tests compare tables against: occupied tables show RED, free or
     * emptied ones GREEN, and a table whose customer note was printed BLUE.
     */
    static final int RED = 0xFFDC3545, BLUE = 0xFF0D6EFD, GREEN = 0xFF198754;

    /** Opens an order on the table as the app does when a cart is validated: lines of {name, qty, price}. */
    static int seedOrder(int tableId, String cashier, Object[]... lines) {
        // A fresh OrderDao on the test application; its helper is closed before returning, so each
        // seed leaves no connection open.
        OrderDao dao = new OrderDao(TestSupport.app());
        int id = dao.openOrder(tableId, "Table " + tableId);
        // Each line is {name, qty, price}: the barcode is looked up in produit by the name, and
        // qty and price go through Number.doubleValue so callers may write 2 or 0.5.
        for (Object[] l : lines) dao.addDetailLine(id, String.valueOf(value("SELECT code_barre FROM produit WHERE designation=?", l[0])), (String) l[0], ((Number) l[1]).doubleValue(), ((Number) l[2]).doubleValue(), "");
        // openOrder is given only the table id and name, so the cashier is set afterwards with a
        // direct UPDATE on the new order's row.
        dao.dbHelper.getWritableDatabase().execSQL("UPDATE table_commande SET caissier=? WHERE id_commande=?", new Object[]{cashier, id});
        dao.dbHelper.close();
        // The id_commande is returned so a test can read that order's statut later.
        return id;
    }

    static PlanSalleActivity openPlan(MainActivity main) {
        // next fails unless this click started PlanSalleActivity; with tableMapEnabled off the
        // same click starts VenteActivity instead.
        click(main.findViewById(R.id.btnSurPlace));
        return next(main, PlanSalleActivity.class);
    }

    /** The table view whose first line is label ("T3 M"). */
    static TextView table(PlanSalleActivity plan, String label) {
        FrameLayout container = plan.findViewById(R.id.planContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView v = (TextView) container.getChildAt(i);
            // Matching the label plus the newline compares the whole first line, so "T1 M" cannot
            // match a table whose first line is "T10 M".
            if (v.getText().toString().startsWith(label + "\n")) return v;
        }
        // Thrown as AssertionError so a missing table fails the test with its label rather than as
        // a null dereference.
        throw new AssertionError("no table " + label);
    }

    static int color(View v) {
        // Only works while the table's background is a plain ColorDrawable; the ARGB int is
        // compared with the constants above.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    static void touch(View v, int action, float x, float y) {
        // Coordinates are relative to v; the down time is 0 and the event time is the current
        // uptime, so two calls separated by a sleep carry that gap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
        // idle runs what the tap posted, such as starting VenteActivity, before the caller checks
        // it.
        idle();
    }

    static void longPress(View v) throws InterruptedException {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        // The real 700 ms sleep separates the down and up uptimes; the tests rely on this gap to
        // reach the table's long-press menu instead of the sale screen.
        Thread.sleep(700);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    static EditText edit(View v) {
        // Depth-first search for the first EditText under v, used to reach a dialog's text field
        // through its decor view; returns null when there is none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = edit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static void pick(String item) {
        AlertDialog d = dialog();
        android.widget.ListAdapter items = d.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their String.valueOf form and must match exactly, e.g. "Table
            // 6 - libre".
            if (item.equals(String.valueOf(items.getItem(i)))) {
                // Clicking through the dialog's shadow runs the item listener as a user's tap
                // would; idle then lets the next dialog or toast appear.
                shadowOf(d).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void surPlaceOpensThePlanWithEachTableState() {
        seedOrder(2, "admin", new Object[]{"cafe noir", 2, 11.0});
        // An order with no lines; its id is kept to check its statut once the plan has loaded.
        int empty = seedOrder(4, "admin");
        seedOrder(3, "admin", new Object[]{"cafe noir", 0.5, 11.0});
        MainActivity main = login("admin", "1234");
        PlanSalleActivity plan = openPlan(main);
        FrameLayout container = plan.findViewById(R.id.planContainer);
        // The plan holds twelve table views at the start.
        assertEquals(12, container.getChildCount());
        TextView t1 = table(plan, "T1 M");
        assertEquals("T1 M\nLIBRE", t1.getText().toString());
        assertEquals(GREEN, color(t1));
        // T1 (size M) sits at left margin 20 and is 180 wide; the later tests see 230 for a G
        // table and 130 for a P table.
        assertEquals(20, ((FrameLayout.LayoutParams) t1.getLayoutParams()).leftMargin);
        assertEquals(180, t1.getLayoutParams().width);
        String t2 = table(plan, "T2 M").getText().toString();
        // The label carries the total 2 x 11.0 = 22, the article count and the cashier.
        assertTrue(t2, t2.contains("22") && t2.contains("Art: 2") && t2.contains("admin"));
        assertEquals(RED, color(table(plan, "T2 M")));
        // Half a portion is still an order: the table stays occupied.
        assertTrue(table(plan, "T3 M").getText().toString().contains("Art: 1"));
        assertEquals(RED, color(table(plan, "T3 M")));
        // An open order with nothing in it is cancelled and its table shown free.
        assertEquals("annulee_vide", value("SELECT statut FROM table_commande WHERE id_commande=?", empty));
        assertEquals(GREEN, color(table(plan, "T4 M")));
        click(plan.findViewById(R.id.btnRafraichirPlanSalle));
        // Refreshing rebuilds the views without duplicating them: the count stays 12.
        assertEquals(12, container.getChildCount());
        click(plan.findViewById(R.id.btnRetourPlanSalle));
        assertTrue(plan.isFinishing());
        // With the floor-plan setting off, dine-in goes straight to the till.
        settings(s -> s.tableMapEnabled = false);
        click(main.findViewById(R.id.btnSurPlace));
        VenteActivity sale = next(main, VenteActivity.class);
        assertEquals("SUR_PLACE", sale.orderType);
    }

    @Test
    public void addDragAndEditTables() throws Exception {
        MainActivity main = login("admin", "1234");
        PlanSalleActivity plan = openPlan(main);
        click(plan.findViewById(R.id.btnAjouterTableSalle));
        // The new table's name is typed into the add dialog, then list item 2 is chosen, which
        // gives the "G" size checked below.
        edit(dialog().getWindow().getDecorView()).setText("Terrasse");
        shadowOf(dialog()).clickOnItem(2);
        press(AlertDialog.BUTTON_POSITIVE);
        TextView added = table(plan, "Terrasse G");
        assertEquals(GREEN, color(added));
        assertEquals(230, added.getLayoutParams().width);
        // The added table is 230 wide and placed at top 20 + 135 * 3 = 425, a row pitch of 135
        // from a first row at 20.
        assertEquals(20 + 135 * 3, ((FrameLayout.LayoutParams) added.getLayoutParams()).topMargin);

        TextView t1 = table(plan, "T1 M");
        // Dragging from (30, 30) to (130, 80) is a move of 100 x 50: the left margin goes from 20
        // to 120 and position_y is saved as 70.
        touch(t1, MotionEvent.ACTION_DOWN, 30, 30);
        touch(t1, MotionEvent.ACTION_MOVE, 130, 80);
        touch(t1, MotionEvent.ACTION_UP, 130, 80);
        assertEquals("120", value("SELECT position_x FROM salle_table WHERE nom_table='Table 1'"));
        assertEquals("70", value("SELECT position_y FROM salle_table WHERE nom_table='Table 1'"));
        // Reopening the plan shows the position is read back from salle_table, not only kept in
        // the old view.
        plan = openPlan(main);
        assertEquals(120, ((FrameLayout.LayoutParams) table(plan, "T1 M").getLayoutParams()).leftMargin);

        longPress(table(plan, "T1 M"));
        pick("Modifier table");
        edit(dialog().getWindow().getDecorView()).setText("Bar");
        // Renamed "Bar" and resized with "PETITE": its label becomes "Bar P" and its width 130.
        pick("PETITE");
        assertEquals(130, table(plan, "Bar P").getLayoutParams().width);
        longPress(table(plan, "Bar P"));
        pick("Modifier table");
        pick("Supprimer table");
        // The deleted table and the earlier Terrasse add cancel out, leaving 12 views, and the
        // salle_table row is gone.
        assertEquals(12, ((FrameLayout) plan.findViewById(R.id.planContainer)).getChildCount());
        assertNull(value("SELECT id_table FROM salle_table WHERE nom_table='Bar'"));

        // A cashier without the table rights gets no menu.
        PlanSalleActivity cashierPlan = openPlan(login("caissier1", "111"));
        longPress(table(cashierPlan, "T2 M"));
        // The long press shows only this toast and no menu.
        assertEquals("Aucun service autorisé pour cet utilisateur", ShadowToast.getTextOfLatestToast());
    }

    /** Points the first kitchen printer row at a listener here and gives it to every family. */
    static ThermalPrinter kitchenPrinter() throws Exception {
        ThermalPrinter printer = new ThermalPrinter();
        DatabaseHelper db = new DatabaseHelper(TestSupport.app());
        // The returned list is not used.
        db.getImprimantes();
        // Every imprimante_cuisine row gets the listener's address and port.
        db.getWritableDatabase().execSQL("UPDATE imprimante_cuisine SET ip='127.0.0.1', port=?", new Object[]{printer.port()});
        // Every family is sent to the lowest printer id, so any product's kitchen line reaches the
        // listener.
        db.getWritableDatabase().execSQL("UPDATE famille SET imprimante_cuisine_id=(SELECT MIN(id_imprimante) FROM imprimante_cuisine)");
        db.close();
        return printer;
    }

    static void addProduct(VenteActivity sale, String name) {
        // Clicks the product row in rvProduitsVente that shows name, adding one unit to the cart.
        click(TestSupport.row(sale.findViewById(R.id.rvProduitsVente), name));
    }

    @Test
    public void tapTableValidateAddsToTheOrderAndSendsNewLinesToKitchen() throws Exception {
        ThermalPrinter kitchen = kitchenPrinter();
        MainActivity main = login("admin", "1234");
        PlanSalleActivity plan = openPlan(main);
        tap(table(plan, "T3 M"));
        VenteActivity sale = next(plan, VenteActivity.class);
        // A tap on an occupied table opens the sale screen in tableMode.
        assertTrue(sale.tableMode);
        addProduct(sale, "jus orange");
        addProduct(sale, "jus orange");
        // The line gets a note and a 10% discount: 2 x 15 - 10% = 27.
        click(sale.findViewById(R.id.btnOuvrirPanier));
        android.app.Dialog cart = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View line = ((android.view.ViewGroup) cart.findViewById(R.id.rvPanierComplet)).getChildAt(0);
        click(line);
        click(line.findViewById(R.id.btnPanierMessage));
        edit(dialog().getWindow().getDecorView()).setText("glace");
        press(AlertDialog.BUTTON_POSITIVE);
        click(cart.findViewById(R.id.btnPanierCompletFermer));
        // The discount dialog gets 10 typed into its field, then "Remise %" picks a percentage.
        click(sale.findViewById(R.id.btnTicketLigneRemise));
        edit(dialog().getWindow().getDecorView()).setText("10");
        pick("Remise %");
        // In tableMode validating adds the cart to the table's order and finishes the sale screen
        // instead of taking payment.
        click(sale.findViewById(R.id.btnPanierCompletValider));
        assertTrue(ShadowToast.showedToast("Consommation ajoutée à Table 3"));
        assertTrue(sale.isFinishing());
        // Waits up to 5000 ms for the first ticket; its text must carry the table's client name
        // and the line note.
        assertTrue(kitchen.awaitJobs(1, 5000));
        assertTrue(kitchen.text(), kitchen.text().contains("Client: Table 3") && kitchen.text().contains("Note: glace"));
        click(plan.findViewById(R.id.btnRafraichirPlanSalle));
        TextView t3 = table(plan, "T3 M");
        assertEquals(RED, color(t3));
        // The refreshed label shows the discounted total with two decimals and the two articles.
        assertTrue(t3.getText().toString(), t3.getText().toString().contains("27.00") && t3.getText().toString().contains("Art: 2"));

        // A second round adds to the same order and sends only its new line.
        tap(table(plan, "T3 M"));
        sale = next(plan, VenteActivity.class);
        addProduct(sale, "panache");
        click(sale.findViewById(R.id.btnPanierCompletValider));
        assertTrue(kitchen.awaitJobs(2, 5000));
        // Only the text after the last "TICKET CUISINE" header is checked, so the absence of
        // "glace" shows the first line was not sent again.
        String second = kitchen.text().substring(kitchen.text().lastIndexOf("TICKET CUISINE"));
        assertTrue(second, !second.contains("glace"));
        assertEquals("1", value("SELECT COUNT(*) FROM table_commande WHERE id_table=3 AND statut='ouverte'"));
        // Still one open order for table 3: its total 44 is the 27 of the first round plus 17 for
        // the panache line.
        assertEquals(44.0, Double.parseDouble(value("SELECT total FROM table_commande WHERE id_table=3 AND statut='ouverte'")), 0.001);
        kitchen.close();
    }

    @Test
    public void anotherCashiersTableOpensOnlyWithTheMultiCashierOptionOrForAdmin() {
        seedOrder(4, "caissier1", new Object[]{"cafe noir", 1, 11.0});
        PlanSalleActivity plan = openPlan(login("caissier2", "222"));
        tap(table(plan, "T4 M"));
        // A cashier tapping another cashier's table gets this refusal and no activity is started.
        assertEquals("Table occupée par caissier1. Ouverture interdite pour caissier2", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(plan).getNextStartedActivity());
        settings(s -> s.multiCashierTables = true);
        // With multiCashierTables on, the same tap opens the sale screen in tableMode.
        tap(table(plan, "T4 M"));
        assertTrue(next(plan, VenteActivity.class).tableMode);
        settings(s -> s.multiCashierTables = false);
        plan = openPlan(login("admin", "1234"));
        // Admin opens the table with the option off; next asserts that VenteActivity was started.
        tap(table(plan, "T4 M"));
        next(plan, VenteActivity.class);
    }

    @Test
    public void customerNotePrintsAndTableTurnsNote() throws Exception {
        int order = seedOrder(5, "admin", new Object[]{"cafe lait", 1, 13.0});
        PlanSalleActivity plan = openPlan(login("admin", "1234"));
        // The receipt listener is set up before the tap so the customer note prints to it.
        ThermalPrinter receipt = TestSupport.receiptPrinter();
        tap(table(plan, "T5 M"));
        VenteActivity sale = next(plan, VenteActivity.class);
        click(sale.findViewById(R.id.btnPanierNoteClientTable));
        assertTrue(receipt.awaitJobs(1, 5000));
        assertTrue(receipt.text(), receipt.text().contains("NOTE CLIENT") && receipt.text().contains("cafe lait"));
        // Printing the note flags the order, and after a refresh the table shows BLUE.
        assertEquals("1", value("SELECT note_client_imprimee FROM table_commande WHERE id_commande=?", order));
        click(plan.findViewById(R.id.btnRafraichirPlanSalle));
        assertEquals(BLUE, color(table(plan, "T5 M")));
        receipt.close();
    }

    @Test
    public void checkoutSavesTheSalePrintsAndFreesTheTable() throws Exception {
        // Total 2 x 11.0 + 15.0 = 37, checked again on the saved vente row.
        int order = seedOrder(6, "admin", new Object[]{"cafe noir", 2, 11.0}, new Object[]{"jus orange", 1, 15.0});
        PlanSalleActivity plan = openPlan(login("admin", "1234"));
        ThermalPrinter receipt = TestSupport.receiptPrinter();
        tap(table(plan, "T6 M"));
        VenteActivity sale = next(plan, VenteActivity.class);
        click(sale.findViewById(R.id.btnPanierEncaisserTable));
        // Checkout opens a payment dialog; confirming it writes the sale.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmerPaiement));
        assertEquals(37.0, Double.parseDouble(value("SELECT total FROM vente")), 0.001);
        assertEquals("SUR_PLACE", value("SELECT type_commande FROM vente"));
        assertEquals("2", value("SELECT COUNT(*) FROM vente_detail"));
        // The saved detail line refers to the product by its id_produit, found through the
        // designation.
        assertEquals(value("SELECT id_produit FROM produit WHERE designation='cafe noir'"), value("SELECT id_produit FROM vente_detail WHERE designation='cafe noir'"));
        // The table order is closed as payee, so the refreshed plan shows table 6 free.
        assertEquals("payee", value("SELECT statut FROM table_commande WHERE id_commande=?", order));
        assertTrue(receipt.awaitJobs(1, 5000));
        assertTrue(receipt.text(), receipt.text().contains("jus orange"));
        click(plan.findViewById(R.id.btnRafraichirPlanSalle));
        assertEquals(GREEN, color(table(plan, "T6 M")));
        receipt.close();
    }

    @Test
    public void moveMergeAndSplitOrdersKeepTheirTotals() throws Exception {
        // Table 1 holds 2 x 11.0 + 15.0 = 37 and table 2 holds 13.
        seedOrder(1, "admin", new Object[]{"cafe noir", 2, 11.0}, new Object[]{"jus orange", 1, 15.0});
        seedOrder(2, "admin", new Object[]{"the noir", 1, 13.0});
        PlanSalleActivity plan = openPlan(login("admin", "1234"));
        longPress(table(plan, "T1 M"));
        pick("Déplacer commande");
        pick("Table 6 - libre");
        assertEquals("Commande déplacée", ShadowToast.getTextOfLatestToast());
        assertEquals(GREEN, color(table(plan, "T1 M")));
        // Moving takes the whole order: table 1 turns green and table 6 shows its 37.
        assertTrue(table(plan, "T6 M").getText().toString().contains("37"));

        longPress(table(plan, "T6 M"));
        pick("Fusionner avec autre table");
        pick("Table 2 - occupe");
        // Merging table 6 into table 2 gives one open order of 37 + 13 = 50 on table 2 and frees
        // table 6.
        assertEquals("Tables fusionnées", ShadowToast.getTextOfLatestToast());
        assertEquals(GREEN, color(table(plan, "T6 M")));
        assertEquals(50.0, Double.parseDouble(value("SELECT total FROM table_commande WHERE id_table=2 AND statut='ouverte'")), 0.001);

        longPress(table(plan, "T2 M"));
        pick("Séparer addition");
        // Ticking item 1 selects the jus orange line, so table 2 keeps 50 - 15 = 35 and table 7
        // gets an open order holding that line.
        shadowOf(dialog()).clickOnItem(1);
        press(AlertDialog.BUTTON_POSITIVE);
        pick("Table 7 - libre");
        assertEquals("Addition séparée", ShadowToast.getTextOfLatestToast());
        assertEquals(35.0, Double.parseDouble(value("SELECT total FROM table_commande WHERE id_table=2 AND statut='ouverte'")), 0.001);
        assertEquals("jus orange", value("SELECT d.designation FROM table_commande_detail d JOIN table_commande c ON d.id_commande=c.id_commande WHERE c.id_table=7 AND c.statut='ouverte'"));
        assertEquals(RED, color(table(plan, "T7 M")));
    }
}
