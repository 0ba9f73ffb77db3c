/*
 * Drives the settings dialog of a logged-in MainActivity and checks each result where it lands: in
 * the stored settings, in the parametre_ticket table, on the main screen, in toasts or in started
 * intents. Every test begins with login(...), which returns a live MainActivity, while
 * settings(...) changes the stored settings directly without going through the dialog. The three
 * small helpers open the dialog through its button and read or fill its fields by id. Some tests
 * depend on the order of their steps, because later checks read state that earlier clicks wrote.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.awaitToast;
import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.dialog;
import static com.dalmetec.TestSupport.login;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.listeners.PermissionChecker;
import printer.ThermalPrinter;

/** Issue 4: the settings dialog, protected options, printer test, backup export/import, e-mail report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class SettingsTest {

    /**
     * getLatestDialog returns the most recently shown dialog, so each call after a click yields
     * the new instance rather than an earlier one.
     */
    private static Dialog openSettings(MainActivity main) {
        click(main.findViewById(R.id.btnParametres));
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAreSavedShownAgainAndCancelKeepsThem() {
        MainActivity main = login("admin", "1234");
        Dialog dialog = openSettings(main);
        // Before anything is edited, the dialog must be filled from the stored settings.
        assertEquals(main.settingsManager.getParametreTicket().restaurantName, shown(dialog, R.id.etNomMagasin));
        type(dialog, R.id.etNomMagasin, "Chez Test");
        type(dialog, R.id.etAdresse, "12 rue des Lilas");
        type(dialog, R.id.etTelephone, "0522000000");
        type(dialog, R.id.etPrinterPort, "9200");
        ((CheckBox) dialog.findViewById(R.id.chkTicketCuisine)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.spLangue)).setSelection(1);
        click(dialog.findViewById(R.id.btnEnregistrerParam));

        assertFalse(dialog.isShowing());
        // After saving, the main screen takes the new shop name as its title and is relabelled in
        // the chosen language, so the settings button reads "SETTINGS".
        assertEquals("Chez Test", ((TextView) main.findViewById(R.id.tvTitre)).getText().toString());
        assertEquals("SETTINGS", ((Button) main.findViewById(R.id.btnParametres)).getText().toString());
        // Reading the table itself makes the assertion cover what was persisted, not what the
        // widgets show.
        Cursor row = main.settingsManager.getReadableDatabase().rawQuery(
                "SELECT adresse, telephone, printer_port, langue_app FROM parametre_ticket", null);
        assertTrue(row.moveToFirst());
        // The four columns are joined with '|' so that one assertion checks them all. The port is
        // read with getInt, so the typed "9200" must have been stored as a number.
        assertEquals("12 rue des Lilas|0522000000|9200|EN",
                row.getString(0) + "|" + row.getString(1) + "|" + row.getInt(2) + "|" + row.getString(3));
        row.close();

        Dialog again = openSettings(main);
        assertEquals("12 rue des Lilas", shown(again, R.id.etAdresse));
        assertEquals("0522000000", shown(again, R.id.etTelephone));
        assertEquals("9200", shown(again, R.id.etPrinterPort));
        assertTrue(((CheckBox) again.findViewById(R.id.chkTicketCuisine)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spLangue)).getSelectedItemPosition());
        // This name is typed but then cancelled, so it must never be stored and the saved name
        // stays "Chez Test".
        type(again, R.id.etNomMagasin, "Pas enregistré");
        click(again.findViewById(R.id.btnAnnulerParam));
        assertFalse(again.isShowing());
        assertEquals("Chez Test", main.settingsManager.getParametreTicket().restaurantName);

        // The language is changed outside the dialog. Reopening must map "AR" to spinner position
        // 2, and saving without touching the spinner must keep "AR".
        settings(s -> s.setLanguage("AR"));
        Dialog arabic = openSettings(main);
        assertEquals(2, ((Spinner) arabic.findViewById(R.id.spLangue)).getSelectedItemPosition());
        click(arabic.findViewById(R.id.btnEnregistrerParam));
        assertEquals("AR", main.settingsManager.getParametreTicket().getLanguage());
    }

    @Test
    public void protectedOptionNeedsTodaysMaintenanceCode() {
        MainActivity main = login("admin", "1234");
        Dialog dialog = openSettings(main);
        CheckBox internet = dialog.findViewById(R.id.chkObligationInternetOuverture);
        assertFalse(internet.isChecked());

        // The click is intercepted: the box stays unchecked until the password prompt is answered
        // correctly.
        click(internet);
        assertFalse(internet.isChecked());
        AlertDialog ask = dialog();
        assertEquals("Option Internet protégée", shadowOf(ask).getTitle().toString());
        ((EditText) shadowOf(ask).getView()).setText("0000");
        // A wrong code gives a toast and leaves the box unchecked.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Mot de passe usermaintenance incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(internet.isChecked());

        click(internet);
        Calendar today = Calendar.getInstance();
        ask = dialog();
        ((EditText) shadowOf(ask).getView()).setText(" " + (today.get(Calendar.DAY_OF_MONTH) * 100 + today.get(Calendar.MONTH) + 1 + 4812));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(internet.isChecked());
        // Checking the box stores nothing by itself; notifications only turns true once the dialog
        // is saved.
        assertFalse(main.settingsManager.getParametreTicket().notifications);
        click(dialog.findViewById(R.id.btnEnregistrerParam));
        assertTrue(main.settingsManager.getParametreTicket().notifications);
    }

    @Test
    public void printerTestReachesThePrinter() throws Exception {
        MainActivity main = login("admin", "1234");
        // The port shown in the dialog is this local printer's port, so the test print reaches it
        // without any typing.
        ThermalPrinter printer = TestSupport.receiptPrinter();
        Dialog dialog = openSettings(main);
        assertEquals(String.valueOf(printer.port()), shown(dialog, R.id.etPrinterPort));
        click(dialog.findViewById(R.id.btnTesterImpression));
        // The job is awaited for up to 5000 ms and the success toast is polled for, because the
        // result does not arrive within the click.
        assertTrue(printer.awaitJobs(1, 5000));
        assertTrue(printer.text().startsWith("=== TEST IMPRIMANTE ===\n"));
        awaitToast(t -> ShadowToast.showedToast("Impression OK"));
        // Closing the printer releases its listening socket for later tests.
        printer.close();
    }

    @Test
    public void printerTestRefusesEmptyIpAndReportsUnreachablePrinter() throws Exception {
        MainActivity main = login("admin", "1234");
        Dialog dialog = openSettings(main);
        // An IP made only of blanks counts as empty and is refused before any connection is tried.
        type(dialog, R.id.etPrinterIp, " ");
        click(dialog.findViewById(R.id.btnTesterImpression));
        assertEquals("Veuillez saisir l'adresse IP", ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Binding port 0 picks a free port, and closing the socket at once leaves a local port
        // with no listener, so the connection below fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        type(dialog, R.id.etPrinterIp, "127.0.0.1");
        type(dialog, R.id.etPrinterPort, String.valueOf(closedPort));
        click(dialog.findViewById(R.id.btnTesterImpression));
        // The connection failure arrives later as a toast beginning with "Erreur: ".
        awaitToast(t -> t.startsWith("Erreur: "));

        // A port that is not a number falls back to 9100 while the typed IP is kept, as the
        // announcement toast shows.
        type(dialog, R.id.etPrinterPort, "x");
        click(dialog.findViewById(R.id.btnTesterImpression));
        assertTrue(ShadowToast.showedToast("Envoi du test vers 127.0.0.1:9100..."));
    }

    @Test
    public void backupIsExportedThenImportedBackToLogin() {
        // The login is driven step by step here, instead of through login(...), so that the test
        // holds the ActivityController and can pause MainActivity.
        TestSupport.openGate();
        LoginActivity login = TestSupport.loginScreen();
        TestSupport.typeLogin(login, "admin", "1234");
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        MainActivity main = menu.get();
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "SuperCaisseBackup/save_export.db");
        // Deleting the file first lets the length check after pause prove that the pause itself
        // wrote the backup.
        backup.delete();
        menu.pause();
        assertTrue(backup.length() > 0);
        // The file is deleted again so that the button click below is shown to create it.
        backup.delete();

        Dialog dialog = openSettings(main);
        click(dialog.findViewById(R.id.btnExporterSauvegarde));
        assertEquals("Sauvegarde exportée : " + backup.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(backup.length() > 0);

        String exported = main.settingsManager.getParametreTicket().restaurantName;
        // Changing the name after the export lets the import be seen to bring the exported value
        // back.
        settings(s -> s.restaurantName = "Après export");
        click(dialog.findViewById(R.id.btnImporterSauvegarde));
        // The import asks for confirmation; the positive button starts it.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Import terminé depuis save_export", ShadowToast.getTextOfLatestToast());
        // A successful import clears the session and sends the app back to LoginActivity.
        assertNull(PermissionChecker.session);
        TestSupport.next(main, LoginActivity.class);
        assertEquals(exported, main.settingsManager.getParametreTicket().restaurantName);

        // A backup that cannot be read (tests run as root, so a folder stands in its place) leaves the data.
        settings(s -> s.restaurantName = "Après import");
        backup.delete();
        // The backup path now names a directory with one child in it, so the import finds no
        // readable backup and the name set just before must survive.
        assertTrue(new File(backup, "x").mkdirs());
        click(dialog.findViewById(R.id.btnImporterSauvegarde));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Import impossible : sauvegarde introuvable", ShadowToast.getTextOfLatestToast());
        assertEquals("Après import", main.settingsManager.getParametreTicket().restaurantName);
    }

    @Test
    public void reportIsRefusedWithoutRecipientThenSharedAsPdf() throws Exception {
        MainActivity main = login("admin", "1234");
        // A report time of 00:00 has already passed at any hour of the day, so the menu button is
        // expected to be visible.
        settings(s -> s.setReportSendTime("00:00"));
        // The visibility change only shows after the main looper has been advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View menuButton = main.findViewById(R.id.btnEnvoyerRapportEmail);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        click(menuButton);
        // With no recipient stored, the click only toasts and starts no activity.
        assertEquals("Veuillez saisir l'email destinataire dans Paramètres", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Dialog dialog = openSettings(main);
        type(dialog, R.id.etRapportEmail, "patron@example.com");
        // Sending from the dialog first saves the typed address, then starts a chooser that wraps
        // a PDF share intent.
        click(dialog.findViewById(R.id.btnEnvoyerRapportMaintenant));
        assertEquals("patron@example.com", main.settingsManager.getParametreTicket().reportEmail);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertArrayEquals(new String[]{"patron@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The PDF is named after today's date in yyyy-MM-dd form and sits under rapports_email in
        // the app's external documents folder.
        File pdf = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "rapports_email/rapport_ventes_" + today + ".pdf");
        assertTrue(pdf.length() > 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI from the file provider, not as a file path.
        assertEquals("content://com.dalmetec.fileprovider/external_files/" + Environment.DIRECTORY_DOCUMENTS
                + "/rapports_email/" + pdf.getName(), uri.toString());
        // ISO-8859-1 maps each byte to one char, so the PDF can be searched as text.
        // ShadowPdfDocument writes each drawn line as a parenthesised string, which is why the
        // checks include "(" and ")".
        String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("(RAPPORT JOURNALIER DES VENTES)"));
        assertTrue(content.contains("(Detail des ventes : date " + today + ")"));
    }

    @Test
    public void reportButtonWaitsForTheReportTimeAndTheRight() {
        // The default zone is JVM-wide, so it is saved here and restored in finally.
        TimeZone saved = TimeZone.getDefault();
        try {
            // A zone where it is now between 12:00 and 13:00, so 20:00 is ahead and 06:00 behind.
            int offset = (48 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 - 12;
            // "%+d" always writes a sign, which gives zone IDs such as GMT-3 or GMT+5.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", offset)));
            MainActivity main = login("admin", "1234");
            View button = main.findViewById(R.id.btnEnvoyerRapportEmail);
            // The default report time of 20:00 is still ahead, so the button is hidden, yet a
            // click on it still answers with the waiting toast.
            assertEquals(View.GONE, button.getVisibility());
            click(button);
            assertEquals("Le bouton est disponible après l'heure : 20:00", ShadowToast.getTextOfLatestToast());
            // 06:00 has already passed, so the button shows once the looper has run.
            settings(s -> s.setReportSendTime("06:00"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, button.getVisibility());

            // The cashier account lacks the right, so its button stays hidden even though the time
            // has passed, and a click reports the missing right.
            MainActivity cashier = login("caissier1", "111");
            button = cashier.findViewById(R.id.btnEnvoyerRapportEmail);
            assertEquals(View.GONE, button.getVisibility());
            click(button);
            assertEquals("Droit non autorisé", ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
