/*
 * Robolectric tests of start-up, login, main-menu rights, menu navigation, the schema upgrade and
 * logout. Most tests begin with TestSupport.login, which returns the MainActivity for a user and
 * password; tests that reach the login screen by themselves call openGate first.
 * PermissionChecker.session holds the logged-in user, and the tests check that it is set after a
 * good login and null after a refused one or after logout.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.openGate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.listeners.PermissionChecker;

/** Issue 2: start to the login screen, log in, the main menu by rights, its buttons, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginMenuTest {

    @Test
    public void launcherShowsLoginWithSeededProfiles() {
        openGate();
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage("com.dalmetec");
        // Without a session, MainActivity built from the launcher intent finishes at once and
        // starts LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class);
        RecyclerView list = login.findViewById(R.id.rvUsersLogin);
        // All three seeded profiles must be laid out as rows, because getChildCount counts only
        // the child views that exist.
        assertEquals(3, list.getChildCount());
        TestSupport.text(list, "admin");
        TestSupport.text(list, "caissier1");
        TestSupport.text(list, "caissier2");
    }

    @Test
    public void adminSeesShopNameAndEveryButton() {
        MainActivity main = login("admin", "1234");
        assertEquals("admin", PermissionChecker.session.username);
        // The title shows the restaurant name taken from the ticket settings, not a fixed string.
        assertEquals(main.settingsManager.getParametreTicket().restaurantName, ((TextView) main.findViewById(R.id.tvTitre)).getText().toString());
        for (int id : new int[]{R.id.btnSurPlace, R.id.btnProduits, R.id.btnFamilles, R.id.btnRapports, R.id.btnParametres,
                R.id.btnUsers, R.id.btnHistoriqueTickets, R.id.btnCuisine, R.id.btnIngredients, R.id.btnStockIngredients}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void cashierSeesOnlyTheButtonsOfItsRights() {
        // The caissier1 rights show dine-in, take-away and reports, and hide delivery, products,
        // settings, users and kitchen.
        MainActivity main = login("caissier1", "111");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSurPlace).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnEmporter).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRapports).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnLivraison).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnProduits).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnParametres).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnUsers).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnCuisine).getVisibility());
    }

    @Test
    public void wrongPasswordOrNoProfileIsRefused() {
        openGate();
        LoginActivity login = TestSupport.loginScreen();
        // Pressing OK before any profile is chosen is refused with its own message, before any
        // password is checked.
        click(TestSupport.text(login.findViewById(R.id.gridClavier), "OK"));
        assertEquals("Veuillez choisir un profil", ShadowToast.getTextOfLatestToast());
        TestSupport.typeLogin(login, "admin", "1111");
        assertEquals("Mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        // A refused login leaves no session and starts no activity, so the user stays on the login
        // screen.
        assertNull(PermissionChecker.session);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity main = login("admin", "1234");
        // ids and screens are parallel arrays, so ids[i] must open screens[i]; a new button has to
        // be added to both at the same index. For example, btnEmporter opens VenteActivity.
        int[] ids = {R.id.btnProduits, R.id.btnFamilles, R.id.btnRapports, R.id.btnUsers, R.id.btnHistoriqueTickets,
                R.id.btnCuisine, R.id.btnIngredients, R.id.btnFicheTechnique, R.id.btnAchatIngredients,
                R.id.btnRapportConsommation, R.id.btnRapportAchatIngredients, R.id.btnStockIngredients, R.id.btnEmporter};
        Class<?>[] screens = {ProduitActivity.class, FamilleActivity.class, RapportActivity.class, UserActivity.class,
                HistoriqueTicketActivity.class, CuisineActivity.class, IngredientActivity.class, FicheTechniqueActivity.class,
                AchatIngredientActivity.class, RapportConsommationActivity.class, RapportAchatIngredientActivity.class,
                RapportStockIngredientActivity.class, VenteActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main.findViewById(ids[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void anUpdateKeepsSalesUsersAndTheFloorPlan() {
        // A sale is recorded before the downgrade so the test can check that the upgrade keeps it.
        ReportsTest.sale(ReportsTest.TODAY, "12:00:00", "caissier1", "ESPECES", "Pizza", 1, 15);
        // The installed database is one version older than the app.
        app.listeners.DatabaseHelper db = new app.listeners.DatabaseHelper(TestSupport.app());
        // Setting the stored version to 8 makes the next open of the helper at version 9 run its
        // upgrade path, which must keep the sales and the floor plan.
        db.getWritableDatabase().setVersion(8);
        db.close();
        MainActivity main = login("admin", "1234");
        assertEquals("1", TestSupport.value("SELECT COUNT(*) FROM vente"));
        assertEquals("12", TestSupport.value("SELECT COUNT(*) FROM salle_table"));
        // After the login the database reports version 9, which shows that the upgrade completed.
        assertEquals(9, main.settingsManager.getReadableDatabase().getVersion());
    }

    @Test
    public void logoutReturnsToLoginWithoutSession() {
        MainActivity main = login("admin", "1234");
        // Logout must clear the session, finish the menu and open the login screen, all in one
        // click.
        click(main.findViewById(R.id.btnDeconnexion));
        assertNull(PermissionChecker.session);
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }
}
