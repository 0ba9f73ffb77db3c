/*
 * Runs one deferred action picked by an integer kind, casting the stored target and argument to
 * the types that kind expects. Most kinds show a Toast on an activity, built from a message string
 * and often held by a callback object. The other kinds finish a queued runnable and then notify
 * its callback, stamp or clear view tags, deliver a loaded typeface, change camera parameters,
 * fill a text view with the saved printers, send bytes to a network printer, or focus an edit
 * field and raise the soft keyboard. Callers must pair each kind with matching target and argument
 * types, or a cast in run throws ClassCastException.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;
import com.dalmetec.DetailRapportCallbackAdapter;
import com.dalmetec.FamilleActivity;
import com.dalmetec.HistoriqueTicketPrintCallback;
import com.dalmetec.MainActivity;
import com.dalmetec.MainPrintCallback;
import com.dalmetec.RapportAchatIngredientActivity;
import com.dalmetec.RapportActivity;
import com.dalmetec.RapportAltPrintCallback;
import com.dalmetec.RapportConsommationActivity;
import com.dalmetec.RapportPrintCallback;
import com.dalmetec.RapportStockIngredientActivity;
import com.dalmetec.VenteActivity;
import com.dalmetec.VenteCallback;
import com.dalmetec.VenteMessageCallback;

import font.FontLoader;
import app.listeners.VenteActionRunnable;
import app.model.AppSettings;
import app.model.MenuItem;
import view.TagConfig;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Exécute une action différée, choisie selon son type.
 */
public final class TaskRunner implements Runnable {
    /**
     * Picks the branch in run: values 0 to 17 have their own cases, and any other value, negative
     * ones included, goes to the default branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The parameter order is target, kind, argument, which differs from the field order, so check
     * call sites when adding kinds.
     */
    public TaskRunner(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        final int k = this.kind;
        final Object t = this.target;
        final Object a = this.argument;
        switch (k) {
            case 0: {
                TaskQueue.TaskCallback cb = (TaskQueue.TaskCallback) t;
                Runnable r = (Runnable) a;
                // The finally block calls onFinished even when the runnable throws, and the
                // exception still propagates after the callback returns.
                try {
                    r.run();
                } finally {
                    cb.onFinished();
                }
                return;
            }
            case 1: {
                TagConfig tc = (TagConfig) t;
                View[] vs = (View[]) a;
                int ts = tc.timestampKey;
                // A key equal to View.NO_ID turns that step off.
                if (ts != View.NO_ID) {
                    // System.nanoTime is read once per view, so views in the same array can get
                    // slightly different stamps.
                    for (View v : vs) v.setTag(ts, System.nanoTime());
                }
                int cl = tc.clearKey;
                // The clear step runs after the stamp step, so if both keys are the same, every
                // view ends with a null tag for that key.
                if (cl != View.NO_ID) {
                    for (View v : vs) v.setTag(cl, null);
                }
                return;
            }
            case 2: {
                ((FontLoader.FontCallback) t).onTypefaceLoaded((Typeface) a);
                return;
            }
            case 3: {
                ((CameraInstance) t).changeCameraParameters((CameraParametersCallback) a);
                return;
            }
            case 4: {
                DetailRapportCallbackAdapter d = (DetailRapportCallbackAdapter) t;
                String m = (String) a;
                Toast.makeText(d.activity, "Erreur: " + m, Toast.LENGTH_LONG).show();
                return;
            }
            case 5: {
                FamilleActivity f = (FamilleActivity) t;
                TextView details = (TextView) a;
                try {
                    StringBuilder out = new StringBuilder();
                    ArrayList<MenuItem> kp = f.db.getImprimantes();
                    // addNewPrinters gets the list before the empty check, so it also runs when no
                    // printers are stored.
                    f.addNewPrinters(kp);
                    if (kp.isEmpty()) out.append(f.localize("Aucune imprimante cuisine enregistrée.", "No kitchen printer saved.", "لا توجد طابعة مطبخ مسجلة."));
                    else {
                        out.append(f.localize("Liste imprimantes :\n", "Printer list:\n", "لائحة الطابعات:\n"));
                        for (MenuItem p : kp) {
                            // A null name prints as empty text, and a port of zero or less is
                            // shown as 9100. For example, a printer with port 0 appears as
                            // "ip:9100".
                            out.append(p.id).append(" - ").append(p.name == null ? "" : p.name).append(" - ").append(p.getIp()).append(":").append(p.port > 0 ? p.port : 9100).append("\n");
                        }
                    }
                    details.setText(out.toString());
                } catch (Exception ex) {
                    details.setText(f.localize("Erreur liste imprimantes: ", "Printer list error: ", "خطأ لائحة الطابعات: ") + ex.getMessage());
                }
                return;
            }
            case 6: {
                HistoriqueTicketPrintCallback h = (HistoriqueTicketPrintCallback) t;
                String m = (String) a;
                Toast.makeText(h.activity, "Erreur impression: " + m, Toast.LENGTH_LONG).show();
                return;
            }
            case 7: {
                MainPrintCallback mp = (MainPrintCallback) t;
                String m = (String) a;
                MainActivity main = mp.activity;
                // The prefix comes from pickByLanguage, which is given three variants, while the
                // message is appended unchanged.
                Toast.makeText(main, main.pickByLanguage("Erreur: ", "Error: ", "خطأ: ") + m, Toast.LENGTH_LONG).show();
                return;
            }
            case 8: {
                RapportAchatIngredientActivity ra = (RapportAchatIngredientActivity) t;
                String m = (String) a;
                // Cases 8, 12 and 13 show the message with no prefix and LENGTH_SHORT, unlike the
                // error cases, which use LENGTH_LONG.
                Toast.makeText(ra, m, Toast.LENGTH_SHORT).show();
                return;
            }
            case 9: {
                RapportActivity.ActivityPrintCallback apc = (RapportActivity.ActivityPrintCallback) t;
                String m = (String) a;
                Toast.makeText(apc.activity, "Erreur impression: " + m, Toast.LENGTH_LONG).show();
                return;
            }
            case 10: {
                RapportPrintCallback rpc = (RapportPrintCallback) t;
                String m = (String) a;
                Toast.makeText(rpc.activity, "Erreur: " + m, Toast.LENGTH_LONG).show();
                return;
            }
            case 11: {
                RapportAltPrintCallback altPrintOnError = (RapportAltPrintCallback) t;
                String m = (String) a;
                Toast.makeText(altPrintOnError.activity, "Erreur: " + m, Toast.LENGTH_LONG).show();
                return;
            }
            case 12: {
                RapportConsommationActivity rc = (RapportConsommationActivity) t;
                String m = (String) a;
                Toast.makeText(rc, m, Toast.LENGTH_SHORT).show();
                return;
            }
            case 13: {
                RapportStockIngredientActivity rs = (RapportStockIngredientActivity) t;
                String m = (String) a;
                Toast.makeText(rs, m, Toast.LENGTH_SHORT).show();
                return;
            }
            case 14: {
                VenteActivity activity = (VenteActivity) t;
                AppSettings s = (AppSettings) a;
                // The Socket constructor connects and blocks until it succeeds or throws, and the
                // try-with-resources closes the socket on every path.
                try (Socket sock = new Socket(s.printerIp, s.printerPort)) {
                    OutputStream os = sock.getOutputStream();
                    // The fixed five-byte sequence is written exactly as given.
                    byte[] kick = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
                    os.write(kick);
                    os.flush();
                    os.close();
                    sock.close();
                    // Action 2 is posted only after the connect, write and flush all finish. Any
                    // exception, including a failed connect, posts action 3 instead, so exactly
                    // one of the two reaches the UI thread.
                    activity.runOnUiThread(new VenteActionRunnable(activity, 2));
                } catch (Exception e) {
                    activity.runOnUiThread(new VenteActionRunnable(activity, 3));
                }
                return;
            }
            case 15: {
                VenteActivity activity = (VenteActivity) t;
                EditText edit = (EditText) a;
                try {
                    // Focus is requested before showSoftInput so that the request targets a
                    // focused view. A null manager or any exception leaves the keyboard hidden
                    // without reporting anything.
                    edit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception ignore) {}
                return;
            }
            case 16: {
                VenteCallback callback = (VenteCallback) t;
                String m = (String) a;
                Toast.makeText(callback.activity, "Erreur deuxième ticket: " + m, Toast.LENGTH_LONG).show();
                return;
            }
            case 17: {
                VenteActivity.VenteNoteCallback callback = (VenteActivity.VenteNoteCallback) t;
                String m = (String) a;
                Toast.makeText(callback.activity, "Erreur note client: " + m, Toast.LENGTH_LONG).show();
                return;
            }
            // Every kind not listed above ends here and is cast to VenteMessageCallback, so an
            // unknown kind with another target type throws ClassCastException.
            default: {
                VenteMessageCallback callback = (VenteMessageCallback) t;
                String m = (String) a;
                Toast.makeText(callback.activity, "Cuisine imprimée: " + m, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
