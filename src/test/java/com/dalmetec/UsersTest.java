/*
 * Exercises the user screen, user rights and badge login through Robolectric. Most tests log in as
 * admin, open UserActivity from the main menu and drive its add/edit dialog by filling EditTexts,
 * ticking CheckBoxes and clicking save, then check the toast, the rows of the users list and the
 * UserRecord read back through DatabaseHelper.getUtilisateurs. Badge tests skip the keypad: they
 * set a user's rfidUid and utiliserRfid directly, type a UID into the login screen's badge field
 * followed by Enter, and then check PermissionChecker.session, the started activity and the rows
 * appended to rfid_log.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.next;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.row;
import static com.dalmetec.TestSupport.text;
import static com.dalmetec.TestSupport.updateUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.listeners.DatabaseHelper;
import app.listeners.PermissionChecker;
import app.model.UserRecord;

/** Issue 5: users and rights, RFID badges and the RFID scan history. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    private static UserActivity openUsers() {
        MainActivity main = login("admin", "1234");
        click(main.findViewById(R.id.btnUsers));
        // next asserts the users button started UserActivity and builds it.
        return next(main, UserActivity.class);
    }

    private static RecyclerView list(UserActivity users) {
        return users.findViewById(R.id.rvUsers);
    }

    private static UserRecord stored(String username) {
        // Reads the users afresh from the database each call and returns the first with that exact
        // username, or null when none.
        for (Object user : new DatabaseHelper(TestSupport.app()).getUtilisateurs()) {
            if (username.equals(((UserRecord) user).username)) return (UserRecord) user;
        }
        return null;
    }

    /** Opens the add form and types the name and password. */
    private static Dialog addForm(UserActivity users, String username, String password) {
        click(users.findViewById(R.id.btnAjouterUser));
        // The latest dialog is the add form the button just showed.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etUsernameUser)).setText(username);
        ((EditText) form.findViewById(R.id.etPasswordUser)).setText(password);
        return form;
    }

    private static void tick(Dialog form, int id, boolean checked) {
        ((CheckBox) form.findViewById(id)).setChecked(checked);
    }

    /** A badge reader types the UID into the login screen's badge field, then Enter. */
    private static void scanBadge(LoginActivity login, String uid) {
        EditText badge = login.findViewById(R.id.etBadgeRfid);
        badge.setText(uid);
        // Only the ENTER key's ACTION_DOWN is dispatched; idle then runs the login attempt's toast
        // or activity start.
        badge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.idle();
    }

    @Test
    public void usersScreenListsRolesAndRightsEmptyStateAndBack() {
        UserActivity users = openUsers();
        // The starting data lists three users.
        assertEquals(3, list(users).getChildCount());
        text(row(list(users), "admin"), "Droits: TOUS (admin)");
        text(row(list(users), "caissier1"), "VENDEUR");
        text(row(list(users), "caissier1"), "Droits: Vente, Rapports");
        // With users present the empty-state text is hidden.
        assertEquals(View.GONE, users.findViewById(R.id.tvEmptyUser).getVisibility());
        click(users.findViewById(R.id.btnRetourUser));
        assertTrue(users.isFinishing());

        // Every utilisateur row is deleted, then a new UserActivity is built to show the empty
        // state.
        users.dbHelper.getWritableDatabase().delete("utilisateur", null, null);
        UserActivity empty = Robolectric.buildActivity(UserActivity.class).setup().get();
        text(empty.findViewById(R.id.tvEmptyUser), "Aucun utilisateur. Cliquez sur Ajouter.");
    }

    @Test
    public void addedUserIsListedWithTheTickedRights() {
        UserActivity users = openUsers();
        Dialog form = addForm(users, "serveur", "555");
        tick(form, R.id.cbDroitLivraison, true);
        // Livraison ticked and Vente cleared; the stored record below shows SurPlace and
        // EncaisserTable stay ticked while Produit and Parametres stay off.
        tick(form, R.id.cbDroitVente, false);
        click(form.findViewById(R.id.btnEnregistrerUser));
        assertEquals("Utilisateur ajouté", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        assertEquals(4, list(users).getChildCount());
        UserRecord added = stored("serveur");
        // Password and role are joined into one string for a single check: the new user has
        // password 555 and role VENDEUR.
        assertEquals("555|VENDEUR", added.password + "|" + added.role);
        assertTrue(added.droitLivraison && added.droitSurPlace && added.droitEncaisserTable);
        assertFalse(added.droitVente || added.droitProduit || added.droitParametres);
    }

    @Test
    public void addRulesRequiredFieldsDuplicateNameAndAdminGetsEveryRight() {
        UserActivity users = openUsers();
        // A password of one space counts as missing: the toast shows and the form stays open.
        Dialog form = addForm(users, "serveur", " ");
        click(form.findViewById(R.id.btnEnregistrerUser));
        assertEquals("Nom et mot de passe obligatoires", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.etUsernameUser)).setText("caissier1");
        ((EditText) form.findViewById(R.id.etPasswordUser)).setText("999");
        click(form.findViewById(R.id.btnEnregistrerUser));
        // A name that already exists is refused, the form stays open and caissier1's stored
        // password stays 111.
        assertEquals("Ce nom d'utilisateur existe déjà", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals("111", stored("caissier1").password);

        ((EditText) form.findViewById(R.id.etUsernameUser)).setText("gerant");
        ((Spinner) form.findViewById(R.id.spRole)).setSelection(1);
        click(form.findViewById(R.id.btnEnregistrerUser));
        UserRecord gerant = stored("gerant");
        assertTrue(gerant.isAdmin());
        assertTrue(gerant.droitProduit && gerant.droitParametres && gerant.droitLivraison && gerant.droitEnvoyerRapportMail
                && gerant.droitFusionnerTables && gerant.droitBilanStockIngredients && gerant.droitRapportTousCaissiers);
        assertFalse(gerant.utiliserRfid || gerant.fermerSessionApresTicket);
    }

    @Test
    public void editedRightsTakeEffectAtNextLogin() {
        UserActivity users = openUsers();
        // Clicking a row opens the same form titled for editing and filled from the stored user.
        click(row(list(users), "caissier1"));
        Dialog form = ShadowDialog.getLatestDialog();
        text(form.findViewById(R.id.tvDialogTitleUser), "Modifier l'utilisateur");
        assertEquals("caissier1", ((EditText) form.findViewById(R.id.etUsernameUser)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.cbDroitRapport)).isChecked());
        tick(form, R.id.cbDroitProduit, true);
        click(form.findViewById(R.id.btnEnregistrerUser));
        assertEquals("Utilisateur modifié", ShadowToast.getTextOfLatestToast());
        // The list row is rebuilt with the added Produits right in its summary.
        text(row(list(users), "caissier1"), "Droits: Vente, Produits, Rapports");

        MainActivity main = login("caissier1", "111");
        // A new login reads the edited rights, so the products button is visible for caissier1.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnProduits).getVisibility());
    }

    @Test
    public void deletedUserLeavesTheListAfterConfirmation() {
        UserActivity users = openUsers();
        // A long click asks for confirmation with the username quoted in the message.
        row(list(users), "caissier2").performLongClick();
        assertEquals("Supprimer l'utilisateur \"caissier2\" ?", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Utilisateur supprimé", ShadowToast.getTextOfLatestToast());
        // After the positive button the list drops to two rows and the user is gone from the
        // database.
        assertEquals(2, list(users).getChildCount());
        assertNull(stored("caissier2"));
    }

    @Test
    public void defaultAdminAndMaintenanceAccountCannotBeDeleted() {
        UserActivity users = openUsers();
        UserRecord maintenance = new UserRecord();
        maintenance.username = "UserMaintenance";
        maintenance.password = "0";
        maintenance.role = "ADMIN";
        // The maintenance account is inserted directly; the screen is closed and reopened so the
        // list includes it.
        users.dbHelper.insertUtilisateur(maintenance);
        click(users.findViewById(R.id.btnRetourUser));
        users = openUsers();

        // The latest alert dialog is captured first; the same dialog afterwards shows neither long
        // click opened a confirmation.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(list(users), "admin").performLongClick();
        assertEquals("Impossible de supprimer l'admin par défaut", ShadowToast.getTextOfLatestToast());
        row(list(users), "UserMaintenance").performLongClick();
        assertEquals("Compte maintenance automatique : suppression interdite", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // Both protected accounts remain, four rows in all.
        assertEquals(4, list(users).getChildCount());
    }

    @Test
    public void badgeReadIntoTheFormIsSavedWithRfidOn() {
        UserActivity users = openUsers();
        Dialog form = addForm(users, "badgeur", "777");
        click(form.findViewById(R.id.btnLireRfid));
        ((EditText) shadowOf(dialog()).getView()).setText(" 04A1B2C3 ");
        press(AlertDialog.BUTTON_POSITIVE);
        // The form receives the UID trimmed of its spaces.
        assertEquals("04A1B2C3", ((EditText) form.findViewById(R.id.etRfidUid)).getText().toString());
        tick(form, R.id.cbUtiliserRfid, true);
        click(form.findViewById(R.id.btnEnregistrerUser));
        UserRecord saved = stored("badgeur");
        assertEquals("04A1B2C3", saved.rfidUid);
        assertTrue(saved.utiliserRfid);
    }

    @Test
    public void badgeLogsInOnlyAUserWithRfidOnAndEveryScanIsLogged() {
        TestSupport.openGate();
        DatabaseHelper db = new DatabaseHelper(TestSupport.app());
        // caissier2 gets a UID but utiliserRfid is left as stored; the scan below is refused, so a
        // matching UID alone does not log in.
        updateUser("caissier2", u -> u.rfidUid = "AA11");
        LoginActivity login = TestSupport.loginScreen();
        scanBadge(login, "AA11");
        assertEquals("Badge inconnu", ShadowToast.getTextOfLatestToast());
        assertNull(PermissionChecker.session);
        assertNull(shadowOf(login).getNextStartedActivity());

        updateUser("caissier1", u -> { u.utiliserRfid = true; u.rfidUid = "04A1B2C3"; });
        // The scan is lowercase while the stored UID is uppercase, and it still logs caissier1 in:
        // the match ignores case.
        scanBadge(login, "04a1b2c3");
        assertEquals("caissier1", PermissionChecker.session.username);
        next(login, MainActivity.class);

        // Scans are read in insertion order and joined as uid/utilisateur/action.
        android.database.Cursor log = db.getReadableDatabase().rawQuery("SELECT uid, utilisateur, action FROM rfid_log ORDER BY id_rfid_log", null);
        StringBuilder scans = new StringBuilder();
        while (log.moveToNext()) scans.append(log.getString(0)).append('/').append(log.getString(1)).append('/').append(log.getString(2)).append(' ');
        log.close();
        // Each scan is logged with the UID as typed; the refused one has an empty user.
        assertEquals("AA11//REFUSE 04a1b2c3/caissier1/CONNEXION ", scans.toString());
    }

    @Test
    public void rfidHistoryOpensFromTheUsersScreenWithTodaysScans() {
        TestSupport.openGate();
        // One refused scan of an unknown badge, before the admin login, gives today's history a
        // single REFUSE row.
        scanBadge(TestSupport.loginScreen(), "FF99");
        UserActivity users = openUsers();
        click(users.findViewById(R.id.btnHistoriqueRfid));
        HistoriqueRfidActivity history = next(users, HistoriqueRfidActivity.class);
        View table = history.tableLayout;
        text(table, "FF99");
        text(table, "REFUSE");
        // The count label shows the one scan.
        text(history.countView, "Scans : 1");
    }
}
