/*
 * Robolectric test of the kitchen screen: orders are seeded through TablesTest.seedOrder, admin
 * logs in and opens CuisineActivity from the main menu, and the test then works the order list
 * through its status buttons and filters. row finds order headers and line cards by walking the
 * screen's fixed view tree, and status reads the stored kitchen status, so each click is checked
 * both on screen and in the database. The steps depend on their order, because the status set by
 * one click decides what a later filter shows.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.listeners.OrderDao;

/** Issue 9 job 7: the kitchen screen. */
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {

    /** The row of the order list (order header or line card) whose first text starts with label, or null. */
    static View row(CuisineActivity kitchen, String label) {
        // The page is the first child of the content view, and the order list is the first child
        // of the page's third child; a change to the layout breaks these indexes.
        ViewGroup page = (ViewGroup) ((ViewGroup) kitchen.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup orders = (ViewGroup) ((ViewGroup) page.getChildAt(2)).getChildAt(0);
        for (int i = 0; i < orders.getChildCount(); i++) {
            View v = orders.getChildAt(i);
            // A header may be a bare view or a group, so the first text is either the row itself
            // or the group's first child; a row whose first view is not a TextView throws
            // ClassCastException at the cast.
            View first = v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v;
            // The match uses startsWith, so a card is found by its prefix alone, e.g. "2.00 x cafe
            // noir", even when its text goes on to more lines.
            if (((TextView) first).getText().toString().startsWith(label)) return v;
        }
        // Null means no row matched, and the test uses that to check that a line was filtered out
        // or left the screen.
        return null;
    }

    /**
     * The lookup is keyed only by designation, so each seeded line needs a unique designation for
     * the value to be unambiguous.
     */
    static String status(String designation) {
        return TestSupport.value("SELECT statut_cuisine FROM table_commande_detail WHERE designation=?", designation);
    }

    @Test
    public void kitchenScreenGroupsOpenLinesFiltersAndAdvancesTheirStatus() {
        int first = TablesTest.seedOrder(1, "admin", new Object[]{"cafe noir", 2, 11.0}, new Object[]{"jus orange", 1, 15.0});
        int second = TablesTest.seedOrder(2, "caissier1", new Object[]{"the noir", 1, 13.0});
        MainActivity main = login("admin", "1234");
        click(main.findViewById(R.id.btnCuisine));
        CuisineActivity kitchen = next(main, CuisineActivity.class);
        View root = kitchen.findViewById(android.R.id.content);
        assertNotNull(row(kitchen, "Commande " + first + " | Table 1 | SUR PLACE\nCaissier: admin"));
        assertNotNull(row(kitchen, "Commande " + second + " | Table 2 | SUR PLACE\nCaissier: caissier1"));

        // "Préparation" is clicked inside the cafe noir card, so only that line moves to
        // EN_PREPARATION.
        click(text(row(kitchen, "2.00 x cafe noir"), "Préparation"));
        assertEquals("EN_PREPARATION", status("cafe noir"));
        assertNotNull(text(row(kitchen, "2.00 x cafe noir"), "Statut: En préparation"));
        // The "En préparation" filter keeps only lines in that status, which hides jus orange
        // because it was never advanced.
        click(text(root, "En préparation"));
        assertNotNull(row(kitchen, "2.00 x cafe noir"));
        assertEquals(null, row(kitchen, "1.00 x jus orange"));
        click(text(row(kitchen, "2.00 x cafe noir"), "Prêt"));
        assertEquals("PRET", status("cafe noir"));
        // Once cafe noir is PRET, no line is in preparation, so the filtered list shows its empty
        // message.
        assertNotNull(text(root, "Aucune commande cuisine"));
        // "Tous" clears the filter so the ready line is shown again and can be marked delivered.
        click(text(root, "Tous"));
        click(text(row(kitchen, "2.00 x cafe noir"), "Livré"));
        assertEquals("LIVRE", status("cafe noir"));

        // A paid order leaves the screen; a new line rings the alert on the next refresh.
        OrderDao dao = new OrderDao(TestSupport.app());
        dao.payOrder(second, 2);
        // This line is added through the dao, outside the screen, so only the refresh can bring it
        // in and fire the new-order alert.
        dao.addDetailLine(first, "", "panache", 1, 17.0, "sans sucre");
        dao.dbHelper.close();
        click(text(root, "Actualiser"));
        assertEquals(null, row(kitchen, "1.00 x the noir"));
        assertNotNull(text(row(kitchen, "1.00 x panache"), "Note: sans sucre"));
        // On the refresh, the new line raises both the toast and the vibration.
        assertEquals("Nouvelle commande cuisine", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((Vibrator) kitchen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        click(text(root, "← Retour"));
        assertTrue(kitchen.isFinishing());
    }
}
