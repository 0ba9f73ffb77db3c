/*
 * Tests the report screen under Robolectric by writing sales straight into the database, logging
 * in as a manager or a seller and opening RapportActivity from the main menu. The tests then check
 * its totals, charts, cashier filter, day closures and printouts. The helper sale turns {name,
 * qty, price} triples into one saved order, openReports and text open and read the screen, and
 * lastClosure reads back the newest closure row of caissier1. Print checks use the fake receipt
 * printer from TestSupport: they wait for its job count, then for the toast, before reading the
 * printed text.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.awaitToast;
import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.idle;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.updateUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.model.OrderCode;
import app.model.Tariff;
import printer.ThermalPrinter;

/** Issue 10: sales reports (manager and seller views), charts, day closures, printouts, report detail. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Formatted with Locale.US so the digits and pattern stay fixed even while a test switches the
     * default locale to France; computed once when the class loads.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /** A sale saved the way the sale screen saves it: lines of {name, qty, price}. */
    static long sale(String date, String time, String cashier, String payment, Object... lines) {
        OrderCode order = new OrderCode();
        order.date = date;
        order.time = time;
        order.cashier = cashier;
        order.paymentMode = payment;
        order.client = "Client";
        ArrayList<Tariff> list = new ArrayList<>();
        // Steps three values at a time: "Pizza", 2, 15, "Soda", 1, 5 gives two lines with totals
        // 30 and 5, adding 35 to order.total.
        for (int i = 0; i < lines.length; i += 3) {
            Tariff line = new Tariff();
            // Product ids come from the array offset (1, 4, 7...), not from the product table.
            line.productId = i + 1;
            line.designation = (String) lines[i];
            // Casting through Number accepts both int and double literals, such as 1 and 20.5.
            line.quantity = ((Number) lines[i + 1]).doubleValue();
            line.unitPrice = ((Number) lines[i + 2]).doubleValue();
            line.total = line.quantity * line.unitPrice;
            order.total += line.total;
            list.add(line);
        }
        // Opens a fresh helper for each sale and closes it once insertVente has returned the new
        // sale's id.
        DatabaseHelper db = new DatabaseHelper(TestSupport.app());
        long id = db.insertVente(order, list);
        db.close();
        return id;
    }

    static String text(RapportActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static RapportActivity openReports(MainActivity main) {
        click(main.findViewById(R.id.btnRapports));
        RapportActivity screen = next(main, RapportActivity.class);
        // Idles before returning so that callers read the report only after pending main-looper
        // work has run.
        idle();
        return screen;
    }

    @Test
    public void managerReportShowsPeriodSalesAndCharts() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        // Yesterday's 40 DH sale falls outside the default period, so the first total is only
        // today's 30 + 5 + 20.5 = 55.50.
        sale(yesterday, "20:00:00", "caissier2", "ESPECES", "Pizza", 1, 40);
        MainActivity main = login("admin", "1234");
        sale(TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 2, 15, "Soda", 1, 5);
        sale(TODAY, "13:30:00", "caissier2", "CARTE", "Tacos", 1, 20.5);
        Locale saved = Locale.getDefault();
        // The French default locale makes amounts format with a decimal comma ("55,50"); the
        // finally block puts the saved locale back even if an assertion fails.
        Locale.setDefault(Locale.FRANCE);
        try {
            RapportActivity screen = openReports(main);
            assertEquals("Total: 55,50 DH", text(screen, R.id.tvTotalVentes));
            assertEquals("Tickets: 2", text(screen, R.id.tvNbTickets));
            assertTrue(text(screen, R.id.tvTopProduits).contains("Tacos"));
            assertTrue(text(screen, R.id.tvListeVentes).contains("Caissier: caissier1"));
            // Three products are charted; entry 0 is 30, Pizza's 2 x 15, which is larger than
            // Tacos at 20.5 and Soda at 5.
            assertEquals(3, screen.topProductsChart.getData().getEntryCount());
            assertEquals(30f, screen.topProductsChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.01f);
            // Two payment modes, ESPECES at 35 and CARTE at 20.5; the first entry is the CARTE
            // amount.
            assertEquals(2, screen.paymentChart.getData().getEntryCount());
            assertEquals(20.5f, screen.paymentChart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.01f);
            // Two hourly entries, one for the 12:00 sale and one for the 13:30 sale.
            assertEquals(2, screen.hourlyChart.getData().getEntryCount());

            // Moves the start date back one day through the date picker; the period only reloads
            // when btnAfficherDetails is clicked.
            click(screen.findViewById(R.id.txtDateDebut));
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            click(screen.findViewById(R.id.btnAfficherDetails));
            // Yesterday's sale is now included: 55.50 + 40 = 95.50 over 3 tickets.
            assertEquals("Total: 95,50 DH", text(screen, R.id.tvTotalVentes));
            assertEquals("Tickets: 3", text(screen, R.id.tvNbTickets));

            Spinner cashiers = screen.findViewById(R.id.spCaissier);
            // Position 2 is caissier2, whose two sales give 40 + 20.5 = 60.50.
            cashiers.setSelection(2);
            click(screen.findViewById(R.id.btnAfficherDetails));
            assertEquals("caissier2", cashiers.getSelectedItem());
            assertEquals("Total: 60,50 DH", text(screen, R.id.tvTotalVentes));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void sellerSeesOwnOpenDayAndClosesIt() throws Exception {
        MainActivity main = login("caissier1", "111");
        ThermalPrinter printer = TestSupport.receiptPrinter();
        // The caissier2 sale is there to prove that the seller sees only their own 30 DH.
        sale(TODAY, "10:00:00", "caissier1", "ESPECES", "Pizza", 2, 15);
        sale(TODAY, "10:05:00", "caissier2", "ESPECES", "Soda", 1, 5);
        RapportActivity screen = openReports(main);
        Spinner cashiers = screen.findViewById(R.id.spCaissier);
        // A seller gets a locked spinner holding only their own name, a locked start date and no
        // journal print button.
        assertFalse(cashiers.isEnabled());
        assertEquals(1, cashiers.getCount());
        assertFalse(screen.findViewById(R.id.txtDateDebut).isEnabled());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.btnImprimerJournal).getVisibility());
        assertEquals("Total: 30.00 DH", text(screen, R.id.tvTotalVentes));
        assertTrue(text(screen, R.id.tvJourneeCaisse).startsWith("Journée caisse N°1 "));

        click(screen.findViewById(R.id.btnCloturerJournee));
        // Closing asks for confirmation first; accepting it then offers to print the closure.
        assertEquals("Clôture journée N°1", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Impression clôture", shadowOf(dialog()).getTitle().toString());
        // The indexes follow the order of DatabaseHelper.readClotureValues: 7 is the status, 5 the
        // date, 8 the ticket count and 9 the total.
        String[] closed = lastClosure();
        assertEquals("CLOTUREE", closed[7]);
        assertEquals(TODAY, closed[5]);
        assertEquals("1", closed[8]);
        assertEquals("30.00", closed[9]);
        press(DialogInterface.BUTTON_POSITIVE);
        // Waits up to 5000 ms for one print job before checking the toast and the printed closure
        // text.
        assertTrue(printer.awaitJobs(1, 5000));
        awaitToast("Impression OK"::equals);
        assertTrue(printer.text().contains("*** CLOTURE JOURNEE CAISSE ***\nN° clôture: 1\nCaissier: caissier1"));
        assertTrue(printer.text().contains("Tickets: 1\nTotal: 30.00 DH"));
        // Once the day is closed the screen reports that no day is open.
        assertTrue(text(screen, R.id.tvJourneeCaisse).startsWith("Aucune journée ouverte"));

        // Reprinting the last closure also shows its text in tvTopProduits.
        click(screen.findViewById(R.id.btnDerniereCloture));
        assertEquals("Impression clôture", shadowOf(dialog()).getTitle().toString());
        assertTrue(text(screen, R.id.tvTopProduits).contains("N° clôture: 1"));

        // A sale made after the closure gives caissier1 an open closure again, read back through
        // getLastOpenClosure.
        sale(TODAY, "11:00:00", "caissier1", "ESPECES", "Soda", 1, 5);
        DatabaseHelper db = new DatabaseHelper(TestSupport.app());
        assertEquals("3", db.getLastOpenClosure("caissier1")[1]);
        db.close();
    }

    static String[] lastClosure() {
        DatabaseHelper db = new DatabaseHelper(TestSupport.app());
        // Takes only the newest row for caissier1, ordered by id_cloture descending with a limit
        // of "1".
        android.database.Cursor c = db.getReadableDatabase().query("cloture_journee", null, "caissier='caissier1'", null, null, null, "id_cloture DESC", "1");
        // Fails the test when caissier1 has no closure row.
        assertTrue(c.moveToFirst());
        String[] row = DatabaseHelper.readClotureValues(c);
        c.close();
        db.close();
        return row;
    }

    @Test
    public void withoutOpenDaySellerSeesTheSixToSixShift() {
        MainActivity main = login("caissier1", "111");
        Calendar start = Calendar.getInstance();
        // Before 06:00 the current shift began at 06:00 the previous day, so start moves back one
        // day.
        if (start.get(Calendar.HOUR_OF_DAY) < 6) start.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar next = (Calendar) start.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        Calendar before = (Calendar) start.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        // Four sales lie around the shift's edges: 1 just before its start, 10 at its start, 100
        // just before its end and 1000 at the next start.
        sale(day.format(before.getTime()), "05:59:59", "caissier1", "ESPECES", "Pizza", 1, 1);
        sale(day.format(start.getTime()), "06:00:00", "caissier1", "ESPECES", "Pizza", 1, 10);
        sale(day.format(next.getTime()), "05:59:59", "caissier1", "ESPECES", "Pizza", 1, 100);
        sale(day.format(next.getTime()), "06:00:00", "caissier1", "ESPECES", "Pizza", 1, 1000);
        RapportActivity screen = openReports(main);
        // While a day is open, all four unclosed sales count: 1 + 10 + 100 + 1000 = 1111.
        assertEquals("Total: 1111.00 DH", text(screen, R.id.tvTotalVentes));
        click(screen.findViewById(R.id.btnCloturerJournee));
        press(DialogInterface.BUTTON_POSITIVE);
        click(screen.findViewById(R.id.btnAfficherDetails));
        // After the closure only the 06:00-to-05:59:59 window remains, 10 + 100 = 110 over 2
        // tickets.
        assertEquals("Total: 110.00 DH", text(screen, R.id.tvTotalVentes));
        assertEquals("Tickets: 2", text(screen, R.id.tvNbTickets));
    }

    @Test
    public void cashierChoiceFollowsTheRight() {
        sale(TODAY, "10:00:00", "caissier2", "ESPECES", "Soda", 1, 5);
        // Granting droitRapportTousCaissiers makes a seller's cashier spinner behave like the
        // manager's.
        updateUser("caissier1", u -> u.droitRapportTousCaissiers = true);
        RapportActivity screen = openReports(login("caissier1", "111"));
        Spinner cashiers = screen.findViewById(R.id.spCaissier);
        assertTrue(cashiers.isEnabled());
        // The list holds TOUS and caissier2 but not caissier1, who has no sale in the period.
        assertEquals("TOUS", cashiers.getItemAtPosition(0));
        assertEquals("caissier2", cashiers.getItemAtPosition(1));
        assertEquals(2, cashiers.getCount());
        cashiers.setSelection(1);
        click(screen.findViewById(R.id.btnAfficherDetails));
        assertEquals("Total: 5.00 DH", text(screen, R.id.tvTotalVentes));
    }

    @Test
    public void managerPrintsJournalAndReport() throws Exception {
        MainActivity main = login("admin", "1234");
        ThermalPrinter printer = TestSupport.receiptPrinter();
        sale(TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 2, 15, "Soda", 1, 5);
        sale(TODAY, "13:30:00", "caissier2", "CARTE", "Tacos", 1, 20.5);
        RapportActivity screen = openReports(main);
        click(screen.findViewById(R.id.btnImprimerJournal));
        assertTrue(printer.awaitJobs(1, 5000));
        awaitToast("Impression OK"::equals);
        String journal = printer.text();
        assertTrue(journal.contains("TICKET JOURNAL"));
        assertTrue(journal.contains("Caissier: TOUS"));
        // Today's two sales give 2 tickets and 30 + 5 + 20.5 = 55.50.
        assertTrue(journal.contains("Nombre de tickets: 2\nTotal ventes: 55.50 DH"));

        click(screen.findViewById(R.id.btnImprimerRapport));
        assertTrue(printer.awaitJobs(2, 5000));
        awaitToast("Impression OK"::equals);
        // printer.text() accumulates every job, so the report is whatever follows the journal
        // text.
        String report = printer.text().substring(journal.length());
        assertTrue(report.contains("RAPPORT DES VENTES"));
        assertTrue(report.contains("Tickets: 2\nTotal: 55.50 DH"));
        assertTrue(report.contains("PRODUITS VENDUS"));

        // With the printer closed, the next print fails and the screen shows a toast starting with
        // "Erreur: ".
        printer.close();
        click(screen.findViewById(R.id.btnImprimerJournal));
        awaitToast(t -> t.startsWith("Erreur: "));
    }

    @Test
    public void reportDetailBreaksDownAndPrints() throws Exception {
        MainActivity main = login("admin", "1234");
        ThermalPrinter printer = TestSupport.receiptPrinter();
        sale(TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 2, 15, "Soda", 1, 5);
        sale(TODAY, "13:30:00", "caissier2", "CARTE", "Tacos", 1, 20.5);
        RapportActivity screen = openReports(main);
        // Clicking the total opens DetailRapportActivity for the same period and cashier.
        click(screen.findViewById(R.id.tvTotalVentes));
        DetailRapportActivity detail = next(screen, DetailRapportActivity.class);
        String payments = ((TextView) detail.findViewById(R.id.tvDetailPaiements)).getText().toString();
        // Payment modes are padded into columns and followed by a TOTAL line: 20.50 + 35.00 =
        // 55.50.
        assertTrue(payments.contains("CARTE         20.50 DH"));
        assertTrue(payments.contains("ESPECES       35.00 DH"));
        assertTrue(payments.contains("TOTAL         55.50 DH"));
        String perCashier = ((TextView) detail.findViewById(R.id.tvDetailCaissiers)).getText().toString();
        // One row per cashier showing its ticket count and its amount.
        assertTrue(perCashier.contains("caissier1       1T   35.00"));
        assertTrue(perCashier.contains("caissier2       1T   20.50"));
        LinearLayout products = detail.findViewById(R.id.llTableProduits);
        assertEquals(4, products.getChildCount());
        assertTrue(((TextView) detail.findViewById(R.id.tvDetailTickets)).getText().toString().contains("Tacos"));

        click(detail.findViewById(R.id.btnImprimerDetail));
        assertTrue(printer.awaitJobs(1, 5000));
        awaitToast("Impression OK"::equals);
        // The printed detail begins with the period, from TODAY to TODAY, and the TOUS cashier
        // filter.
        assertTrue(printer.text().startsWith("===== JOURNAL CUMULE =====\nPeriode: " + TODAY + " > " + TODAY + "\nCaissier: TOUS\nTickets: 2"));
    }

    @Test
    public void managerReadsClosureHistoryAndPrintsOne() throws Exception {
        sale(TODAY, "10:00:00", "caissier1", "ESPECES", "Pizza", 2, 15);
        RapportActivity seller = openReports(login("caissier1", "111"));
        // The seller closes their day first so that the manager has one closure in the history.
        click(seller.findViewById(R.id.btnCloturerJournee));
        press(DialogInterface.BUTTON_POSITIVE);

        MainActivity main = login("admin", "1234");
        ThermalPrinter printer = TestSupport.receiptPrinter();
        RapportActivity screen = openReports(main);
        // The close-day button is hidden for the manager.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.btnCloturerJournee).getVisibility());
        click(screen.findViewById(R.id.btnHistoriqueClotures));
        assertEquals("Historique clôtures", shadowOf(dialog()).getTitle().toString());
        assertTrue(text(screen, R.id.tvTopProduits).contains("N°1 | caissier1"));
        // Picking history entry 0 opens closure N°1, and accepting that dialog prints it.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        assertEquals("Clôture N°1", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(printer.awaitJobs(1, 5000));
        awaitToast("Impression OK"::equals);
        assertTrue(printer.text().contains("N° clôture: 1\nCaissier: caissier1"));
    }
}
