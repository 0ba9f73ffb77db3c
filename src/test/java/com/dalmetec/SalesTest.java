/*
 * Drives the till (VenteActivity) end to end under Robolectric, from opening it off the main menu
 * to adding products by tap, barcode and scan, editing lines and the cart, and applying discounts
 * and extras. It then checks what each payment saves and prints. The helpers click through the UI:
 * till opens the screen, tap clicks a list row by its text, pay validates the cart and confirms
 * the payment dialog, and answer fills and confirms the latest alert dialog. query flattens SQL
 * results into "a|b;" strings so one assertion can check a whole table. Printing runs on other
 * threads against fake ThermalPrinter servers, so await keeps sleeping and idling the main looper
 * until job counts and toasts match, and fails after 15 seconds.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.idle;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.row;
import static com.dalmetec.TestSupport.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.listeners.DatabaseHelper;
import app.listeners.PermissionChecker;
import app.model.OrderCode;
import printer.ThermalPrinter;

/** Issue 8: the counter sale, from the main menu to the saved sale, the receipt and the kitchen tickets. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    /** Opens the till with the main menu button buttonId. */
    private static VenteActivity till(MainActivity main, int buttonId) {
        click(main.findViewById(buttonId));
        // Returns the activity that the click started; the caller gets a fresh till for every
        // button press.
        return next(main, VenteActivity.class);
    }

    private static void tap(Activity screen, int listId, String text) {
        click(row(screen.findViewById(listId), text));
    }

    private static String total(VenteActivity till) {
        return ((TextView) till.findViewById(R.id.tvTotalVente)).getText().toString();
    }

    /** Validates the cart and confirms the payment dialog with the payment mode at paymentIndex. */
    private static Dialog pay(VenteActivity till, int paymentIndex) {
        // Validating the cart opens the payment dialog; index 1 of spModePaiement saves as "Carte"
        // in the counter sale test.
        click(till.findViewById(R.id.btnPanierCompletValider));
        Dialog payment = ShadowDialog.getLatestDialog();
        ((Spinner) payment.findViewById(R.id.spModePaiement)).setSelection(paymentIndex);
        click(payment.findViewById(R.id.btnConfirmerPaiement));
        return payment;
    }

    /** Types value into the field of the latest alert dialog, then picks item (>= 0) or presses OK (-1). */
    private static void answer(String value, int item) {
        AlertDialog alert = dialog();
        // A non-null value is typed into the first EditText found in the dialog; it is left
        // untouched when value is null.
        if (value != null) field(alert.getWindow().getDecorView()).setText(value);
        if (item >= 0) shadowOf(alert).clickOnItem(item);
        else click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    /**
     * Searches the view tree depth-first and returns the first EditText, or null when there is
     * none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static SQLiteDatabase db() {
        // Opens a new helper on each call, so every query sees what the app has committed so far.
        return new DatabaseHelper(TestSupport.app()).getWritableDatabase();
    }

    /**
     * Columns are joined with "|" and each row ends with ";"; no rows gives "". For example, two
     * detail rows read "1|cafe noir|2|22;9|jus orange|1|15;".
     */
    private static String query(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            // getString returns numbers as SQLite prints them, so an amount stored as 34.0 can
            // read as "34" and a discount as "3.4".
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : "|").append(c.getString(i));
            out.append(";");
        }
        c.close();
        return out.toString();
    }

    /** Runs the main looper until done holds (printer jobs and their callbacks run on other threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeps 50 ms between polls so the printer threads can make progress, then idles so
            // their main-thread callbacks and toasts run.
            Thread.sleep(50);
            idle();
        }
        // Asserts once more so that reaching the 15-second deadline fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static String ticketText() {
        // Reads the ticket preview from the most recent dialog, which is the ticket shown after a
        // payment.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTicketContent)).getText().toString();
    }

    @Test
    public void menuButtonsOpenTheTillWithFamiliesProductsAndCashier() {
        MainActivity main = login("admin", "1234");
        // With the table map off, the dine-in button opens the till directly instead of a table
        // screen.
        settings(s -> s.tableMapEnabled = false);
        int[] buttons = {R.id.btnSurPlace, R.id.btnEmporter, R.id.btnLivraison};
        String[] types = {"SUR_PLACE", "A_EMPORTER", "LIVRAISON"};
        for (int i = 0; i < buttons.length; i++) {
            VenteActivity till = till(main, buttons[i]);
            assertEquals(types[i], till.orderType);
            assertFalse(till.tableMode);
        }
        VenteActivity till = till(main, R.id.btnEmporter);
        // Three family rows and five product rows from the seeded catalogue; jus avocat costs
        // 18.00.
        assertEquals(3, ((RecyclerView) till.findViewById(R.id.rvFamillesVente)).getChildCount());
        RecyclerView products = till.findViewById(R.id.rvProduitsVente);
        assertEquals(5, products.getChildCount());
        TestSupport.text(row(products, "jus avocat"), "18.00 DH");
        // The cashier label shows the user name upper-cased.
        assertEquals("ADMIN", ((TextView) till.findViewById(R.id.tvCaissierVente)).getText().toString());
        assertEquals("Total: 0.00 DH", total(till));
    }

    /** Issue 17: Arabic lays the till out right-to-left; French stays left-to-right. */
    @Test
    public void arabicTillIsRightToLeft() {
        MainActivity main = login("admin", "1234");
        settings(s -> s.setLanguage("AR"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, till(main, R.id.btnEmporter).getWindow().getDecorView().getLayoutDirection());
        settings(s -> s.setLanguage("FR"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, till(main, R.id.btnEmporter).getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void productsAreAddedByTapBarcodeAndScanWithTheirOptions() {
        MainActivity main = login("admin", "1234");
        // hideBarcode=false shows the barcode field; clickSameItemNewLine=true makes each further
        // jus orange a separate cart line.
        settings(s -> { s.hideBarcode = false; s.clickSameItemNewLine = true; });
        SQLiteDatabase db = db();
        // STD012 becomes inactive, which leaves 4 product rows instead of 5 and makes its barcode
        // refused.
        db.execSQL("UPDATE produit SET actif=0 WHERE code_barre='STD012'");
        db.execSQL("UPDATE produit SET utiliser_messages_produit=1 WHERE code_barre='STD002'");
        // Gives product 2 two compulsory single-choice options, Sucre at +2 and Sans sucre at 0.
        for (String[] option : new String[][]{{"Sucre", "2"}, {"Sans sucre", "0"}}) {
            ContentValues message = new ContentValues();
            message.put("designation", option[0]);
            message.put("prix", Double.parseDouble(option[1]));
            ContentValues link = new ContentValues();
            link.put("id_produit", 2);
            link.put("id_message", db.insert("message_produit", null, message));
            link.put("obligatoire", 1);
            link.put("choix_unique", 1);
            db.insert("produit_message", null, link);
        }
        VenteActivity till = till(main, R.id.btnEmporter);
        assertEquals(4, ((RecyclerView) till.findViewById(R.id.rvProduitsVente)).getChildCount());

        EditText barcode = till.findViewById(R.id.etCodeBarreVente);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        String[] toasts = {null, "Aucun produit trouvé pour le code: XYZ", "Produit inactif"};
        String[] codes = {"STD009", "XYZ", "STD012"};
        // A found code, an unknown one and the inactive one; the field is cleared after each, and
        // a toast is checked only for the two refusals.
        for (int i = 0; i < codes.length; i++) {
            barcode.setText(codes[i]);
            barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
            if (toasts[i] != null) assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals("", barcode.getText().toString());
        }
        // Only STD009 reached the cart, as jus orange.
        assertEquals(1, till.panierList.size());
        assertEquals("jus orange", till.panierList.get(0).name);

        click(till.findViewById(R.id.btnScanCodeBarre));
        // Simulates the scanner returning STD009, which adds a second jus orange line.
        Intent scan = shadowOf(till).getNextStartedActivityForResult().intent;
        shadowOf(till).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "STD009"));
        idle();
        assertEquals(2, till.panierList.size());
        assertEquals("jus orange", till.panierList.get(1).name);

        tap(till, R.id.rvFamillesVente, "boissons");
        tap(till, R.id.rvProduitsVente, "cafe lait");
        // Confirming without choosing an option shows "Choix obligatoire" and adds no line.
        answer(null, -1);
        assertEquals("Choix obligatoire", ShadowToast.getTextOfLatestToast());
        assertEquals(2, till.panierList.size());
        tap(till, R.id.rvProduitsVente, "cafe lait");
        shadowOf(dialog()).clickOnItem(1);
        answer(null, -1);
        // Item 1 gives the note "Sucre (+2.00 DH)"; 15 + 15 + 15 (the option included) gives 45.
        assertEquals("Sucre (+2.00 DH)", till.panierList.get(2).note);
        assertEquals("Total: 45.00 DH", total(till));
        till.new TicketJsBridge().selectLine(2);
        idle();
        click(till.findViewById(R.id.btnTicketLignePlus));
        assertEquals("Total: 60.00 DH", total(till));
        click(till.findViewById(R.id.btnTicketLigneRemise));
        // Choice 0 is a percentage: 10% of 30 is 3, so the total is 60 - 3 = 57.
        answer("10", 0);
        assertEquals("Total: 57.00 DH", total(till));
    }

    @Test
    public void cartLinesAreEditedFromTheTicketAndTheCartDialog() {
        MainActivity main = login("admin", "1234");
        VenteActivity till = till(main, R.id.btnEmporter);
        tap(till, R.id.rvProduitsVente, "jus orange");
        // With the default settings a second tap on the same product raises the quantity, leaving
        // one line of 2 x 15.
        tap(till, R.id.rvProduitsVente, "jus orange");
        assertEquals(1, till.panierList.size());
        assertEquals("Total: 30.00 DH", total(till));

        till.new TicketJsBridge().selectLine(0);
        idle();
        click(till.findViewById(R.id.btnTicketLignePlus));
        assertEquals("Total: 45.00 DH", total(till));
        click(till.findViewById(R.id.btnTicketLigneMoins));
        assertEquals("Total: 30.00 DH", total(till));
        click(till.findViewById(R.id.btnTicketLigneMessage));
        answer("sans glace", -1);
        assertEquals("sans glace", till.panierList.get(0).note);
        click(till.findViewById(R.id.btnTicketLigneRemise));
        // A 10% discount on the 30 line gives 27.
        answer("10", 0);
        assertEquals("Total: 27.00 DH", total(till));
        click(till.findViewById(R.id.btnTicketLigneRemise));
        // Choice 2 removes the discount, back to 30; choice 1 below is a fixed amount, 30 - 5 =
        // 25.
        answer(null, 2);
        assertEquals("Total: 30.00 DH", total(till));
        click(till.findViewById(R.id.btnTicketLigneRemise));
        answer("5", 1);
        assertEquals("Total: 25.00 DH", total(till));

        click(till.findViewById(R.id.btnOuvrirPanier));
        Dialog cart = ShadowDialog.getLatestDialog();
        View line = row(cart.findViewById(R.id.rvPanierComplet), "jus orange");
        // The fixed 5 DH discount stays when the quantity goes to 3: 45 - 5 = 40.
        click(line.findViewById(R.id.btnPanierPlus));
        assertEquals("Total: 40.00 DH", total(till));
        click(line.findViewById(R.id.btnPanierSupprimer));
        assertTrue(till.panierList.isEmpty());
        assertEquals("Total: 0.00 DH", total(till));
    }

    @Test
    public void globalMessageExtraAndDiscountGoIntoTheSaleAndClearEmptiesTheCart() {
        MainActivity main = login("admin", "1234");
        // An empty printer IP keeps this sale from printing.
        settings(s -> s.printerIp = "");
        VenteActivity till = till(main, R.id.btnEmporter);
        tap(till, R.id.rvProduitsVente, "jus orange");
        click(till.findViewById(R.id.btnPanierMessageGlobal));
        answer("Allergie", -1);
        click(till.findViewById(R.id.btnOuvrirPanier));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnPanierCompletVider));
        answer(null, -1);
        assertTrue(till.panierList.isEmpty());
        // Emptying the cart also clears the global message.
        assertEquals("", till.customerNote);

        tap(till, R.id.rvProduitsVente, "jus orange");
        tap(till, R.id.rvProduitsVente, "jus pomme");
        click(till.findViewById(R.id.btnPanierRemiseGlobale));
        answer("50", 1);
        // A fixed 50 DH discount on a 30 DH cart stops at 0.00 rather than going negative.
        assertEquals("Total: 0.00 DH", total(till));
        click(till.findViewById(R.id.btnPanierRemiseGlobale));
        answer("10", 0);
        // A 10% discount then replaces it: 30 - 3 = 27.
        assertEquals("Total: 27.00 DH", total(till));
        click(till.findViewById(R.id.btnPanierSupplement));
        answer("4", -1);
        // The 4 DH extra joins the discounted base: sub-total 34, 10% = 3.4, total 34 - 3.4 =
        // 30.6.
        assertEquals("Total: 30.60 DH", total(till));
        click(till.findViewById(R.id.btnPanierMessageGlobal));
        answer("Allergie", -1);
        pay(till, 0);
        assertEquals("34|3.4|POURCENTAGE|4|30.6|Allergie;",
                query("SELECT sous_total, remise_globale, type_remise_globale, supplement_total, total, message_global FROM vente"));
        // The extra is saved as its own vente_detail line marked supplement_libre=1.
        assertEquals("SUPPLEMENT LIBRE|1;", query("SELECT designation, supplement_libre FROM vente_detail WHERE supplement_libre=1"));
    }

    @Test
    public void cashierWithoutRightsIsRefusedDiscountsExtraAndReprint() {
        MainActivity main = login("caissier1", "111");
        VenteActivity till = till(main, R.id.btnEmporter);
        tap(till, R.id.rvProduitsVente, "jus orange");
        // Without the right, the reprint button is hidden and each discount or extra button only
        // shows an access-denied toast.
        assertEquals(View.GONE, till.findViewById(R.id.btnImprimerDernier).getVisibility());
        click(till.findViewById(R.id.btnPanierRemiseGlobale));
        assertEquals("Accès refusé : remise globale", ShadowToast.getTextOfLatestToast());
        click(till.findViewById(R.id.btnPanierSupplement));
        assertEquals("Accès refusé : supplément libre", ShadowToast.getTextOfLatestToast());
        till.new TicketJsBridge().selectLine(0);
        idle();
        click(till.findViewById(R.id.btnTicketLigneRemise));
        assertEquals("Accès refusé : remise article", ShadowToast.getTextOfLatestToast());
        // The single 15 DH line stays unchanged after the three refusals.
        assertEquals("Total: 15.00 DH", total(till));
    }

    @Test
    public void counterSaleIsSavedPrintedAndSentToTheKitchenPerFamily() throws Exception {
        MainActivity main = login("admin", "1234");
        ThermalPrinter receipt = TestSupport.receiptPrinter();
        ThermalPrinter kitchen = new ThermalPrinter();
        SQLiteDatabase db = db();
        ContentValues printer = new ContentValues();
        printer.put("nom_imprimante", "Bar");
        printer.put("ip", "127.0.0.1");
        // Registers the fake kitchen server as the "Bar" printer and assigns it to family Jus
        // below.
        printer.put("port", kitchen.port());
        ContentValues family = new ContentValues();
        family.put("imprimante_cuisine_id", db.insert("imprimante_cuisine", null, printer));
        db.update("famille", family, "nom_famille=?", new String[]{"Jus"});

        VenteActivity till = till(main, R.id.btnEmporter);
        tap(till, R.id.rvProduitsVente, "jus orange");
        tap(till, R.id.rvFamillesVente, "boissons");
        tap(till, R.id.rvProduitsVente, "cafe noir");
        tap(till, R.id.rvProduitsVente, "cafe noir");
        // Index 1 pays by card; the total is 15 + 2 x 11 = 37, and it is the day's first ticket.
        pay(till, 1);

        assertEquals("Carte|A_EMPORTER|37|1|admin;", query("SELECT mode_paiement, type_commande, total, numero_ticket_jour, caissier FROM vente"));
        assertEquals("1|cafe noir|2|22;9|jus orange|1|15;",
                query("SELECT id_produit, designation, qte, total_ligne FROM vente_detail ORDER BY id_produit"));
        assertTrue(till.panierList.isEmpty());
        // Paying empties the cart and shows ticket 0001.
        assertTrue(ticketText().contains("TICKET N°0001#"));

        // The receipt printer gets 2 jobs and the Bar printer 1; the receipt text includes a
        // kitchen ticket for the coffees, whose family has no printer of its own.
        await(() -> receipt.jobs() == 2 && kitchen.jobs() == 1);
        String printed = receipt.text();
        assertTrue(printed, printed.contains("Paiement: Carte") && printed.contains("Type: A EMPORTER")
                && printed.contains("cafe noir") && printed.contains("jus orange") && printed.contains("TOTAL: 37.00"));
        assertTrue(printed, printed.contains("TICKET CUISINE"));
        assertTrue(kitchen.text().contains("TICKET CUISINE"));
    }

    @Test
    public void deliveryNeedsNamePhoneAndAddressAndTicketNumbersCountPerDay() throws Exception {
        MainActivity main = login("admin", "1234");
        ThermalPrinter receipt = TestSupport.receiptPrinter();
        settings(s -> s.kitchenTicketEnabled = false);
        OrderCode old = new OrderCode();
        old.date = "2020-01-01";
        // A sale on another day proves that the daily ticket number still starts at 1 today.
        new DatabaseHelper(TestSupport.app()).insertVente(old, new ArrayList());
        VenteActivity till = till(main, R.id.btnLivraison);
        tap(till, R.id.rvProduitsVente, "jus orange");
        Dialog payment = pay(till, 0);
        String[] fields = {"Ali", "0600", "rue 1"};
        int[] ids = {R.id.etClient, R.id.etTelLivraison, R.id.etAdresseLivraison};
        String[] refusals = {"Nom client obligatoire pour livraison", "Téléphone obligatoire pour livraison",
                "Adresse obligatoire pour livraison"};
        // Each confirm names the next missing field and saves nothing; the loop then fills that
        // field and confirms again, so the sale is saved after the third fill.
        for (int i = 0; i < 3; i++) {
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            assertEquals("", query("SELECT id_vente FROM vente WHERE date_vente<>'2020-01-01'"));
            ((EditText) payment.findViewById(ids[i])).setText(fields[i]);
            click(payment.findViewById(R.id.btnConfirmerPaiement));
        }
        assertEquals("LIVRAISON|Ali|0600|rue 1|1;",
                query("SELECT type_commande, client_nom, client_tel, client_adresse, numero_ticket_jour FROM vente WHERE date_vente<>'2020-01-01'"));
        // With kitchen tickets off, the delivery prints a single receipt that includes the
        // address.
        await(() -> receipt.jobs() == 1);
        assertTrue(receipt.text().contains("Type: LIVRAISON") && receipt.text().contains("Adresse: rue 1"));

        tap(till, R.id.rvProduitsVente, "jus pomme");
        payment = pay(till, 0);
        ((EditText) payment.findViewById(R.id.etClient)).setText("Ali");
        ((EditText) payment.findViewById(R.id.etTelLivraison)).setText("0600");
        ((EditText) payment.findViewById(R.id.etAdresseLivraison)).setText("rue 1");
        click(payment.findViewById(R.id.btnConfirmerPaiement));
        // The second sale of the day gets ticket 0002.
        assertTrue(ticketText().contains("TICKET N°0002#"));
    }

    @Test
    public void unreachablePrinterKeepsTheSaleThenDoubleTicketAndKitchenPrinter() throws Exception {
        MainActivity main = login("admin", "1234");
        ThermalPrinter closed = TestSupport.receiptPrinter();
        // Closing the fake printer makes the print fail; the sale must still be saved, and the
        // ticket shows "Erreur impression".
        closed.close();
        VenteActivity till = till(main, R.id.btnEmporter);
        tap(till, R.id.rvProduitsVente, "jus orange");
        pay(till, 0);
        await(() -> ticketText().contains("Erreur impression"));
        assertEquals("1;", query("SELECT COUNT(*) FROM vente"));

        ThermalPrinter receipt = TestSupport.receiptPrinter();
        ThermalPrinter kitchen = new ThermalPrinter();
        // Double ticket gives two receipt jobs, and the separate kitchen IP and port send the
        // kitchen ticket to its own server.
        settings(s -> { s.doubleCustomerTicket = true; s.kitchenSamePrinter = false; s.kitchenPrinterIp = "127.0.0.1"; s.kitchenPrinterPort = kitchen.port(); });
        tap(till, R.id.rvProduitsVente, "jus orange");
        pay(till, 0);
        await(() -> receipt.jobs() == 2 && kitchen.jobs() == 1
                && "Deuxième ticket imprimé".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(kitchen.text().contains("TICKET CUISINE"));
    }

    @Test
    public void reprintPrintsTheLastTicketAgain() throws Exception {
        MainActivity main = login("admin", "1234");
        settings(s -> { s.printerIp = ""; s.kitchenTicketEnabled = false; });
        VenteActivity till = till(main, R.id.btnEmporter);
        tap(till, R.id.rvProduitsVente, "jus avocat");
        pay(till, 0);
        // Dismisses the first ticket, which was never printed because the IP was empty, before a
        // printer is configured.
        ShadowDialog.getLatestDialog().dismiss();
        ThermalPrinter receipt = TestSupport.receiptPrinter();
        click(till.findViewById(R.id.btnImprimerDernier));
        // Reprinting shows ticket 0001 again, and it prints with total 18.00.
        assertTrue(ticketText().contains("TICKET N°0001#") && ticketText().contains("jus avocat"));
        await(() -> receipt.jobs() == 1);
        assertTrue(receipt.text().contains("jus avocat") && receipt.text().contains("TOTAL: 18.00"));
    }

    @Test
    public void drawerButtonSendsTheKickToTheReceiptPrinter() throws Exception {
        MainActivity main = login("admin", "1234");
        settings(s -> s.printerIp = "");
        VenteActivity till = till(main, R.id.btnEmporter);
        click(till.findViewById(R.id.btnTiroir));
        // With no printer IP, the drawer button only shows this toast.
        assertEquals("Imprimante caisse non configurée", ShadowToast.getTextOfLatestToast());
        ThermalPrinter receipt = TestSupport.receiptPrinter();
        click(till.findViewById(R.id.btnTiroir));
        await(() -> receipt.jobs() == 1 && "TIROIR OUVERT".equals(ShadowToast.getTextOfLatestToast()));
        // Checks the exact bytes sent for the drawer.
        assertArrayEquals(new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA}, receipt.bytes());
    }

    @Test
    public void sessionClosesAfterTheTicketOnlyForUsersWithThatRight() throws Exception {
        // Only caissier1 gets the right to close the session after a ticket; admin serves as the
        // counter-example.
        db().execSQL("UPDATE utilisateur SET fermer_session_apres_ticket=1 WHERE username='caissier1'");
        for (String[] user : new String[][]{{"admin", "1234"}, {"caissier1", "111"}}) {
            MainActivity main = login(user[0], user[1]);
            ThermalPrinter receipt = TestSupport.receiptPrinter();
            settings(s -> s.kitchenTicketEnabled = false);
            VenteActivity till = till(main, R.id.btnEmporter);
            tap(till, R.id.rvProduitsVente, "jus orange");
            pay(till, 0);
            Dialog ticket = ShadowDialog.getLatestDialog();
            await(() -> receipt.jobs() == 1 && "Ticket imprimé".equals(ShadowToast.getTextOfLatestToast()));
            // Advances the main looper by 1600 ms so the delayed ticket dismissal, and any session
            // close, can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertFalse(ticket.isShowing());
            boolean closes = user[0].equals("caissier1");
            // For caissier1 the till finishes, the session is cleared and the login screen opens;
            // for admin the till stays with no new activity.
            assertEquals(closes, till.isFinishing());
            assertEquals(closes, PermissionChecker.session == null);
            if (closes) next(till, LoginActivity.class);
            else assertNull(shadowOf(till).getNextStartedActivity());
        }
    }
}
