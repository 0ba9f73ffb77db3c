/*
 * Shared Robolectric steps for the test classes. openGate resets the static session and permission
 * flags and marks the licence active; login chains it with the real LoginActivity keypad and
 * builds the MainActivity that screen starts, and next turns any started intent into a set-up
 * activity. Views are found by exact text with a depth-first search that skips subtrees that are
 * not visible. Database reads and settings or user edits each open a DatabaseHelper and close it
 * again per call. Every UI action is followed by idle, so work posted to the main looper has run
 * before the caller asserts.
 */
package com.dalmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;
import java.util.function.Predicate;

import app.listeners.DatabaseHelper;
import app.listeners.PermissionChecker;
import app.model.AppSettings;
import app.model.UserRecord;
import printer.ThermalPrinter;

/** Shared steps of the tests: behind the start gate, login through the real screen, intents, views. */
public final class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs every task due on the main looper; dialogs, toasts and list updates posted by a
        // click are only seen after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tests begin behind the start gate: their own setup turns the Internet date option off and
     * marks this device activated, as an accepted licence would.
     */
    public static void openGate() {
        // These are static fields, so they are set explicitly before every login rather than left
        // to whatever a previous step set.
        PermissionChecker.session = null;
        PermissionChecker.enabled = false;
        settings(s -> s.notifications = false);
        // commit writes synchronously, so the login screen built next already reads the licence as
        // active.
        app().getSharedPreferences("licence", 0).edit().putBoolean("active", true).commit();
    }

    /** Points the receipt printer setting at a listener on this machine. */
    public static ThermalPrinter receiptPrinter() throws Exception {
        ThermalPrinter printer = new ThermalPrinter();
        // The ip and port are written in one read-modify-write of the settings row; the port is
        // the listener's own.
        settings(s -> { s.printerIp = "127.0.0.1"; s.printerPort = printer.port(); });
        return printer;
    }

    public static LoginActivity loginScreen() {
        // setup takes the activity through create, start and resume, so its views and lists are
        // ready.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Picks the profile in the list and types the password on the keypad, then OK. */
    public static void typeLogin(LoginActivity login, String username, String password) {
        // The profile row is selected first; each password character then clicks the keypad key
        // whose text is exactly that character, so a password can only hold keys shown on
        // gridClavier.
        click(row(login.findViewById(R.id.rvUsersLogin), username));
        for (char c : password.toCharArray()) {
            click(text(login.findViewById(R.id.gridClavier), String.valueOf(c)));
        }
        click(text(login.findViewById(R.id.gridClavier), "OK"));
    }

    /** Logs in through the login screen and opens the main menu it starts. */
    public static MainActivity login(String username, String password) {
        openGate();
        LoginActivity login = loginScreen();
        typeLogin(login, username, password);
        MainActivity main = next(login, MainActivity.class);
        // The first menu start writes the default receipt printer address: no test prints there.
        main.settingsManager.getWritableDatabase().execSQL("UPDATE parametre_ticket SET printer_ip='127.0.0.1'");
        // The main menu is returned after the printer address rewrite has run.
        return main;
    }

    /** Starts the activity that from asked for, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent it returns, so a second call sees the next
        // start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the intent itself, so it reads the same extras the app put
        // in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until a dialog is showing (start-up checks report from their thread). */
    public static android.app.Dialog awaitDialog(long timeoutMillis) throws InterruptedException {
        // Wall-clock deadline: the loop idles and checks every 50 ms and returns null on timeout,
        // leaving the failure to the caller.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            Thread.sleep(50);
        }
        return null;
    }

    public static void click(View view) {
        // performClick runs the listener at once; idle then runs what the listener posted.
        view.performClick();
        idle();
    }

    /** The first visible view under root whose text is exactly text. */
    public static TextView text(View root, String text) {
        TextView found = find(root, text);
        assertNotNull("no view with text " + text, found);
        return found;
    }

    private static TextView find(View view, String text) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so only text a user
        // could see is found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must equal the target; a view containing it as part of longer text does
        // not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The item view of the list row that shows text. */
    public static View row(RecyclerView list, String text) {
        // Only the RecyclerView's attached children are searched, so a row scrolled out of the
        // laid-out area is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row with text " + text);
    }

    // ─── Catalogue (issues 6-7): a camera app and its result ───

    /** Grants CAMERA and installs an app that answers ACTION_IMAGE_CAPTURE. */
    public static void cameraApp() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit startActivity intent carries CATEGORY_DEFAULT, so the filter needs it to
        // resolve to this activity.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * Answers the capture intent the host started as a camera app does: writes a width x height
     * JPEG to its EXTRA_OUTPUT Uri and returns RESULT_OK. Returns the written file's path.
     */
    public static String takePhoto(Activity host, int width, int height) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The Uri the host put in EXTRA_OUTPUT decides where the photo is written.
        android.net.Uri output = started.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The FileProvider's Uri names a file under the external files dir.
        java.io.File photo = new java.io.File(app().getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            // A blank ARGB_8888 bitmap of the requested size, stored as a JPEG at quality 90.
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, as a camera app does when it writes to EXTRA_OUTPUT;
        // idle lets the host handle it.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        return photo.getAbsolutePath();
    }

    /** The first column of the first row sql gives (args bound as strings), or null when it gives no row. */
    public static String value(String sql, Object... args) {
        String[] a = new String[args.length];
        // Every argument is bound as its String.valueOf, so an int order id is bound as text, e.g.
        // 3 becomes "3".
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        DatabaseHelper db = new DatabaseHelper(app());
        Cursor c = db.getReadableDatabase().rawQuery(sql, a);
        // Values always come back as text: COUNT(*) reads "1" and totals are parsed by the
        // callers.
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }

    /** Runs the main looper until shown accepts the latest toast's text ("null" if none), then asserts it does. */
    public static void awaitToast(Predicate<String> shown) throws InterruptedException {
        // Up to 250 tries of 20 ms, about five seconds; before any toast the predicate sees the
        // text "null".
        for (int i = 0; i < 250 && !shown.test(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(20);
            idle();
        }
        // The final check repeats the predicate so a timeout fails with the last toast shown.
        assertTrue("toast not shown, last: " + ShadowToast.getTextOfLatestToast(), shown.test(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The user username as stored, edited by change (a right, a badge) and saved again. */
    public static void updateUser(String username, Consumer<UserRecord> change) {
        DatabaseHelper db = new DatabaseHelper(app());
        // Every stored user with that exact username is changed and saved; no match changes
        // nothing.
        for (Object o : db.getUtilisateurs()) {
            if (username.equals(((UserRecord) o).username)) {
                change.accept((UserRecord) o);
                db.updateUtilisateur((UserRecord) o);
            }
        }
        db.close();
    }

    /** The latest alert dialog, which must exist. */
    public static AlertDialog dialog() {
        // Returns the latest alert dialog shown, even if it has since been dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Clicks the button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    public static void press(int button) {
        click(dialog().getButton(button));
    }

    /** The settings row as stored, edited by change and saved again. */
    public static void settings(Consumer<AppSettings> change) {
        DatabaseHelper db = new DatabaseHelper(app());
        // The stored settings row is read, changed in memory by change and written back whole.
        AppSettings settings = db.getParametreTicket();
        change.accept(settings);
        db.updateParametres(settings);
        db.close();
    }
}
