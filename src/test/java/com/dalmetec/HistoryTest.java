/*
 * Tests for the ticket history screen, with sales inserted through `ReportsTest.sale` at fixed
 * times and the screen opened from the main menu. `rows()` joins the row texts so that checks are
 * substring searches, and `tapTicket()` opens a ticket's actions dialog. In that dialog the
 * positive, neutral and negative buttons reprint the ticket, cancel the whole ticket or cancel one
 * line. The tests then check the `ticket_annulation` log, closure totals, the period report and
 * which actions each user's rights allow.
 */
package com.dalmetec;

import static com.dalmetec.ReportsTest.TODAY;
import static com.dalmetec.ReportsTest.sale;
import static com.dalmetec.TestSupport.awaitToast;
import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.idle;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.updateUser;
import static com.dalmetec.TestSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import printer.ThermalPrinter;

/** Issue 11: ticket history, reprint, cancel a ticket or a line, cancellation log, and the rights on them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Presses the history button; `next()` returns the HistoriqueTicketActivity that was started.
     */
    static HistoriqueTicketActivity openHistory(MainActivity main) {
        click(main.findViewById(R.id.btnHistoriqueTickets));
        return next(main, HistoriqueTicketActivity.class);
    }

    /**
     * Casts every child to TextView and ends each text with a newline, so one `contains` check can
     * span the header and item lines of a ticket.
     */
    static String rows(HistoriqueTicketActivity screen) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < screen.ticketList.getChildCount(); i++) {
            all.append(((TextView) screen.ticketList.getChildAt(i)).getText()).append('\n');
        }
        return all.toString();
    }

    /** Taps the ticket row that shows text, which opens its actions dialog. */
    static void tapTicket(HistoriqueTicketActivity screen, String text) {
        // Takes the first row, in list order, whose text contains `text`. If none does it throws
        // AssertionError naming the text, so a missing ticket fails with its key.
        for (int i = 0; i < screen.ticketList.getChildCount(); i++) {
            View row = screen.ticketList.getChildAt(i);
            if (((TextView) row).getText().toString().contains(text)) {
                click(row);
                return;
            }
        }
        throw new AssertionError("no ticket " + text);
    }

    static String ticketKey(int number) {
        // Zero-pads the number to four digits, then appends '#' and TODAY's characters from index
        // 8, 5–7 and 0–4. For a yyyy-MM-dd string those are day, month and year, so 1 gives
        // "0001#" followed by the day, month and year digits.
        return String.format(Locale.US, "%04d#%s%s%s", number, TODAY.substring(8), TODAY.substring(5, 7), TODAY.substring(0, 4));
    }

    @Test
    public void historyListsTheDayTicketsAndChangesDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's sale must stay out of today's view. Today has two tickets: 2×15 + 5 = 35,
        // plus 20.5, giving 55.50.
        sale(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime()), "20:00:00", "caissier2", "ESPECES", "Pizza", 1, 40);
        sale(TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 2, 15, "Soda", 1, 5);
        sale(TODAY, "13:30:00", "caissier2", "CARTE", "Tacos", 1, 20.5);
        HistoriqueTicketActivity screen = openHistory(login("admin", "1234"));
        assertEquals(TODAY, screen.dateInput.getText().toString());
        assertEquals("Tickets : 2 | Total : 55.50 DH", screen.totalView.getText().toString());
        String list = rows(screen);
        assertTrue(list.contains("Ticket #" + ticketKey(1) + "  " + TODAY + " 12:00:00  Total: 35.00 DH"));
        assertTrue(list.contains("- Soda  x 1.00  = 5.00"));
        // The 13:30 Tacos ticket is listed before the 12:00 ticket's Soda line, so later tickets
        // come first.
        assertTrue(list.indexOf("Tacos") < list.indexOf("Soda"));

        // The DATE button opens a picker. After yesterday is confirmed, `idle()` lets the reload
        // run, and only the 40 DH sale remains.
        click(TestSupport.text(screen.findViewById(android.R.id.content), "DATE"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Tickets : 1 | Total : 40.00 DH", screen.totalView.getText().toString());
        assertTrue(rows(screen).contains("Caissier: caissier2"));
    }

    @Test
    public void reprintSendsTheTicketToTheReceiptPrinter() throws Exception {
        MainActivity main = login("admin", "1234");
        // The receipt printer exists before the reprint. `awaitJobs` waits up to 5000 ms for one
        // job, and the toast is awaited instead of read at once.
        ThermalPrinter printer = TestSupport.receiptPrinter();
        sale(TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 2, 15, "Soda", 1, 5);
        HistoriqueTicketActivity screen = openHistory(main);
        tapTicket(screen, ticketKey(1));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(printer.awaitJobs(1, 5000));
        awaitToast("Impression OK"::equals);
        String ticket = printer.text();
        // The header must print ticket number, date and time, and cashier on consecutive lines in
        // that order.
        assertTrue(ticket.contains("Ticket N°: " + ticketKey(1) + "\nDate: " + TODAY + " 12:00:00\nCaissier: caissier1"));
        assertTrue(ticket.contains("Pizza\n"));
        assertTrue(ticket.contains("TOTAL: 35.00 DH"));
    }

    @Test
    public void cancellingATicketLogsItAndLeavesItOutOfTheClosure() {
        sale(TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 2, 15);
        sale(TODAY, "12:10:00", "caissier1", "CARTE", "Soda", 1, 5);
        MainActivity main = login("admin", "1234");
        HistoriqueTicketActivity screen = openHistory(main);
        tapTicket(screen, ticketKey(1));
        // Neutral cancels the whole ticket after a confirmation naming its key.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Annuler tout le ticket " + ticketKey(1) + " ?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ticket annulé", ShadowToast.getTextOfLatestToast());
        assertEquals("1", value("SELECT annule FROM vente WHERE numero_ticket_jour=1"));
        // The log row records the user who cancelled (admin, not the seller), the amount 2×15 =
        // 30.0, the reason and today's date.
        assertEquals("TICKET|admin|Ticket complet|30.0|Annulation manuelle|" + TODAY,
                value("SELECT type_annulation||'|'||utilisateur||'|'||designation||'|'||montant||'|'||motif||'|'||date_annulation FROM ticket_annulation"));
        DatabaseHelper db = new DatabaseHelper(TestSupport.app());
        // The first element of `getLastOpenClosure` is parsed as the closure id. That closure
        // counts only the remaining card sale, 1 ticket of 5.0.
        long closure = Long.parseLong(db.getLastOpenClosure("caissier1")[0]);
        assertEquals(1, db.countVentesByClosure(closure));
        assertEquals(5.0, db.sumVentesByClosure(closure), 0.001);
        db.close();
        // The period report leaves it out too.
        RapportActivity report = ReportsTest.openReports(main);
        assertEquals("Total: 5.00 DH", ReportsTest.text(report, R.id.tvTotalVentes));
        assertEquals("Tickets: 1", ReportsTest.text(report, R.id.tvNbTickets));
        assertFalse(ReportsTest.text(report, R.id.tvTopProduits).contains("Pizza"));
    }

    @Test
    public void cancellingALineRecomputesTheTicketAndShowsInTheLog() {
        sale(TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 2, 15, "Soda", 1, 5);
        HistoriqueTicketActivity screen = openHistory(login("admin", "1234"));
        tapTicket(screen, ticketKey(1));
        // Negative cancels a single line. `clickOnItem(1)` picks the second item, Soda, and
        // `idle()` lets the confirmation dialog appear before it is read.
        press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals("Annuler la ligne : Soda ?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ligne annulée", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(screen).contains("Soda"));
        // The ticket total is recomputed without the line: 35 − 5 = 30.
        assertTrue(rows(screen).contains("Total: 30.00 DH"));
        assertEquals("LIGNE|Soda|5.0|Annulation ligne", value("SELECT type_annulation||'|'||designation||'|'||montant||'|'||motif FROM ticket_annulation"));

        // ANNULATIONS opens the day's log, titled with the date, with each entry giving ticket,
        // type, designation, amount and user.
        click(TestSupport.text(screen.findViewById(android.R.id.content), "ANNULATIONS"));
        assertEquals("Annulations du " + TODAY, shadowOf(dialog()).getTitle().toString());
        String log = shadowOf(dialog()).getMessage().toString();
        assertTrue(log.contains("| Ticket 1 | LIGNE\nSoda | 5.00 DH | admin"));
    }

    @Test
    public void cancelActionsAndLogFollowTheRights() {
        sale(TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 2, 15);
        MainActivity main = login("caissier1", "111");
        // Without the right, the history button is hidden from the cashier. After the right is
        // granted, a fresh login is used so that it takes effect.
        assertEquals(View.GONE, main.findViewById(R.id.btnHistoriqueTickets).getVisibility());
        updateUser("caissier1", u -> u.droitHistoriqueTicket = true);
        HistoriqueTicketActivity screen = openHistory(login("caissier1", "111"));
        tapTicket(screen, ticketKey(1));
        // This right allows only reprinting: both cancel buttons are hidden, and the cancellation
        // log needs its own right, refused here by a toast.
        assertEquals(View.VISIBLE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog().dismiss();
        click(TestSupport.text(screen.findViewById(android.R.id.content), "ANNULATIONS"));
        assertEquals("Droit historique annulation refusé", ShadowToast.getTextOfLatestToast());
    }
}
