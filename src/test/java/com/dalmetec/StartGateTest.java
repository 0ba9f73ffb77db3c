/*
 * Covers the start gate of LoginActivity: an Internet date check against time servers, followed by
 * the licence activation dialog, plus restoring a backup from the login screen and quitting the
 * app. The URL array of NetworkTimeFetcher is shared static state. timeServers overwrites it in
 * place to point at a local socket, and restoreServers copies the saved clone back and closes that
 * socket after each test, while noSession clears the static session before each test. Dialogs
 * appear only after the check finishes, so tests wait for them with awaitDialog or awaitNewDialog
 * instead of reading the latest dialog at once.
 */
package com.dalmetec;

import static com.dalmetec.TestSupport.app;
import static com.dalmetec.TestSupport.awaitDialog;
import static com.dalmetec.TestSupport.click;
import static com.dalmetec.TestSupport.idle;
import static com.dalmetec.TestSupport.press;
import static com.dalmetec.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.listeners.BackupUtils;
import app.listeners.DatabaseHelper;
import app.listeners.PermissionChecker;
import app.model.UserRecord;

/** Issue 3: the Internet date check, the licence activation, restoring a backup, quitting. */
@RunWith(RobolectricTestRunner.class)
public class StartGateTest {
    /**
     * JUnit makes a new instance for each test, so this clone is taken before that test rewrites
     * the array.
     */
    private final String[] servers = NetworkTimeFetcher.TIME_SERVER_URLS.clone();
    private ServerSocket timeServer;

    @Before
    public void noSession() {
        PermissionChecker.session = null;
    }

    @After
    public void restoreServers() throws Exception {
        // The array is restored element by element in place. This method is also called in the
        // middle of a test, and closing an already closed ServerSocket does nothing.
        System.arraycopy(servers, 0, NetworkTimeFetcher.TIME_SERVER_URLS, 0, servers.length);
        if (timeServer != null) timeServer.close();
    }

    /** Points every time server at this machine: one that answers with the given date, one that never answers (0), or none (-1). */
    private void timeServers(long dateMillis) throws Exception {
        timeServer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        String url = "http://127.0.0.1:" + timeServer.getLocalPort() + "/";
        if (dateMillis < 0) {
            timeServer.close();
        } else if (dateMillis > 0) {
            // The Date header uses the HTTP date form, in GMT with US day and month names. The
            // reply is a 204 with no body, so the header is the only data it carries.
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = http.format(new Date(dateMillis));
            Thread thread = new Thread(() -> {
                while (!timeServer.isClosed()) {
                    // Each connection's request is read once, up to 2048 bytes, and ignored.
                    // Errors are swallowed, and the loop ends once the socket is closed.
                    try (Socket socket = timeServer.accept()) {
                        socket.getInputStream().read(new byte[2048]);
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 204 No Content\r\nDate: " + date + "\r\nConnection: close\r\n\r\n").getBytes());
                        out.flush();
                    } catch (Exception ignored) {
                    }
                }
            });
            // A daemon thread blocked in accept cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
        // Every entry gets the same URL, so whichever server the fetcher tries reaches this
        // socket.
        java.util.Arrays.fill(NetworkTimeFetcher.TIME_SERVER_URLS, url);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void noAnswerOrWrongDateBlocksTheLogin() throws Exception {
        timeServers(-1);
        LoginActivity login = TestSupport.loginScreen();
        // The wait allows up to 30000 ms because the result only comes after network attempts.
        Dialog dialog = awaitDialog(30000);
        assertTrue(message(dialog).startsWith("Impossible de vérifier la date réelle par Internet.\n"));
        // The dialog cannot be cancelled; its only button finishes LoginActivity.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(login.isFinishing());
        // Called directly to close the first socket and restore the URLs before new servers are
        // set up; @After still runs at the end.
        restoreServers();

        // A date two days behind the device clock produces the mismatch message rather than the
        // no-answer one.
        timeServers(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        TestSupport.loginScreen();
        assertTrue(message(awaitDialog(30000)).startsWith("La date ou l'heure de cette tablette ne correspond pas"));
    }

    /** Issue 16: while the date check waits on a server that does not answer yet, nobody logs in. */
    @Test
    public void noLoginWhileTheDateCheckIsPending() throws Exception {
        TestSupport.openGate();
        settings(s -> s.notifications = true);
        TestSupport.updateUser("admin", u -> { u.utiliserRfid = true; u.rfidUid = "04A1B2C3"; });
        // A server that never answers keeps the check pending through both login attempts below.
        timeServers(0);
        LoginActivity login = TestSupport.loginScreen();
        TestSupport.typeLogin(login, "admin", "1234");
        assertEquals("Vérification de la date et de la licence en cours", ShadowToast.getTextOfLatestToast());
        EditText badge = login.findViewById(R.id.etBadgeRfid);
        badge.setText("04A1B2C3");
        // The badge path is tried too: admin's RFID uid, submitted with the Done action, must also
        // be refused while the check is pending.
        badge.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        assertNull(PermissionChecker.session);
        assertNull(shadowOf(login).getNextStartedActivity());
        // Closing the server lets the pending check end, after which a dialog must appear.
        timeServer.close();
        assertNotNull(awaitDialog(30000));
    }

    @Test
    public void matchingDateGoesOnToTheActivationCheck() throws Exception {
        timeServers(System.currentTimeMillis());
        TestSupport.loginScreen();
        Dialog dialog = awaitDialog(30000);
        assertEquals("Activation de la licence", shadowOf((AlertDialog) dialog).getTitle().toString());
    }

    @Test
    public void optionOffGoesStraightToActivationWhichRefusesEmptyAndUnknownSerials() throws Exception {
        // With notifications off, the date check is skipped and the activation dialog appears
        // after idle alone.
        settings(s -> s.notifications = false);
        LoginActivity login = TestSupport.loginScreen();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        // The dialog body is a LinearLayout: child 0 shows the device ID, and child 1, used below,
        // is the serial field.
        assertTrue(((TextView) form.getChildAt(0)).getText().toString().startsWith("ID Appareil : "));

        // An empty serial is refused, and the dialog is replaced by a new one, hence the identity
        // check.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Veuillez saisir le serial", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());

        ((EditText) ((LinearLayout) shadowOf(again).getView()).getChildAt(1)).setText("abcd-1234");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives later, and the activation dialog is shown again.
        AlertDialog back = (AlertDialog) awaitNewDialog(again);
        assertEquals("Licence refusée", ShadowToast.getTextOfLatestToast());
        assertEquals("Activation de la licence", shadowOf(back).getTitle().toString());
        assertFalse(app().getSharedPreferences("licence", 0).getBoolean("active", false));
        assertNull(PermissionChecker.session);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Polls for up to 10000 ms, idling the main looper each round, until a showing dialog other
     * than the old one is the latest; the 20 ms sleep gives other threads time to run.
     */
    private static Dialog awaitNewDialog(Dialog old) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            Dialog latest = ShadowAlertDialog.getLatestDialog();
            if (latest != old && latest.isShowing()) return latest;
            Thread.sleep(20);
        }
        throw new AssertionError("the dialog did not come back");
    }

    @Test
    public void restoreBringsBackTheUsersOfTheBackup() throws Exception {
        TestSupport.openGate();
        // serveur3 is inserted, exported in a backup, then deleted from the live database, so only
        // the restore can bring it back.
        DatabaseHelper db = new DatabaseHelper(app());
        UserRecord user = new UserRecord();
        user.username = "serveur3";
        user.password = "333";
        user.role = "VENDEUR";
        db.insertUtilisateur(user);
        db.close();
        assertTrue(BackupUtils.exportBackup(app(), false));
        db = new DatabaseHelper(app());
        db.getWritableDatabase().delete("utilisateur", "username=?", new String[]{"serveur3"});
        db.close();

        LoginActivity login = TestSupport.loginScreen();
        RecyclerView list = login.findViewById(R.id.rvUsersLogin);
        // Three users are listed before the restore and four after, the extra one being serveur3.
        // Logging in with "333" then shows that its password came back too.
        assertEquals(3, list.getChildCount());
        click(login.findViewById(R.id.btnRestaurerSauvegarde));
        press(DialogInterface.BUTTON_POSITIVE);
        list = login.findViewById(R.id.rvUsersLogin);
        assertEquals(4, list.getChildCount());
        TestSupport.typeLogin(login, "serveur3", "333");
        assertEquals("serveur3", PermissionChecker.session.username);
    }

    @Test
    public void quitFromTheActivationDialogEndsTheApp() {
        settings(s -> s.notifications = false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        SecurityManager previous = System.getSecurityManager();
        // System.exit now throws a SecurityException carrying the status instead of ending the
        // JVM. Every other permission check, including the later reset to the previous manager, is
        // allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(DialogInterface.BUTTON_NEGATIVE);
            // Reaching this line means the negative button never called exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity is also finishing once exit has been attempted.
        assertTrue(login.isFinishing());
    }
}
