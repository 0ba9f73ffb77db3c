/*
 * Dialog click handler whose fields are untyped and read according to kind. Kind 0 reads a licence
 * serial from an EditText and either reopens the activation dialog or starts an online check on a
 * new thread. Kind 1 adds the single chosen option line to the sale's cart, and any other kind
 * adds every checked option. The general constructor lets callers set any kind, while the
 * VenteActivity constructor always builds kind 1.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmetec.VenteActivity;

import app.model.DeliveryInfo;
import app.model.OrderLine;

import java.util.ArrayList;
import java.util.List;

/** Ecouteur de boite de dialogue : validation du serial de licence (0),
 *  choix unique (1) ou choix multiple (autres) avant ajout au panier. */
public final class SelectionClickListener implements DialogInterface.OnClickListener {

    /**
     * The objects stored in target, selection, options and extra must match what onClick casts
     * them to for that kind, or a ClassCastException is thrown when the button is pressed.
     */
    public final int kind;
    public final Object target;
    /**
     * For kind 0, flag is handed on to the licence dialog and the verify task; for the other kinds
     * it means a choice is required.
     */
    public final boolean flag;
    public final Object selection;
    public final Object options;

    public SelectionClickListener(Object target, Object selection, Object options, boolean flag, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.selection = selection;
        this.options = options;
        this.flag = flag;
        this.extra = extra;
    }

    public final Object extra;

    public SelectionClickListener(VenteActivity activity, boolean multiple, int[] list, ArrayList<OrderLine> lines, DeliveryInfo info) {
        kind = 1;
        target = activity;
        flag = multiple;
        selection = list;
        options = lines;
        extra = info;
    }

    public void onClick(DialogInterface dialog, int which) {
                switch (kind) {
                    case 0:
                        LicenseManager manager = (LicenseManager) target;
                        EditText et = (EditText) selection;
                        Activity activity = (Activity) options;
                        String id = (String) extra;
                        // The serial is trimmed and upper-cased before use, so input such as "
                        // ab12 " becomes "AB12".
                        String serial = et.getText().toString().trim().toUpperCase();
                        if (serial.isEmpty()) {
                            Toast.makeText(manager.context, "Veuillez saisir le serial", Toast.LENGTH_LONG).show();
                            // An empty serial reopens the activation dialog with the same flag so
                            // the user can enter it again.
                            manager.showActivationDialog(activity, flag);
                        } else {
                            Toast.makeText(manager.context, "Verification licence en ligne...", Toast.LENGTH_SHORT).show();
                            // The check runs on a plain new thread, so the UI thread is not
                            // blocked while the licence is checked online.
                            new Thread(new LicenseVerifyTask(manager, id, serial, activity, flag)).start();
                        }
                        return;
                    case 1:
                        VenteActivity vente = (VenteActivity) target;
                        int[] sel = (int[]) selection;
                        List<OrderLine> lines = (List<OrderLine>) options;
                        DeliveryInfo dinf = (DeliveryInfo) extra;
            // sel is a one-element holder whose value is read only when the button is pressed, and
            // a negative value means nothing was picked. When a choice is required this stops with
            // a toast; otherwise an empty list still goes to addToCart.
            if (flag && sel[0] < 0) { Toast.makeText(vente, "Choix obligatoire", Toast.LENGTH_SHORT).show(); return; }
            ArrayList<OrderLine> chosen = new ArrayList<>();
            if (sel[0] >= 0) chosen.add(lines.get(sel[0]));
            vente.addToCart(dinf, chosen);
                        return;
                    default:
                        VenteActivity vente2 = (VenteActivity) target;
                        boolean[] checked = (boolean[]) selection;
                        List<OrderLine> lines2 = (List<OrderLine>) options;
                        DeliveryInfo dinf2 = (DeliveryInfo) extra;
            ArrayList<OrderLine> chosen2 = new ArrayList<>();
            // Checked positions index into lines2, so checked and the option list must have the
            // same length and order.
            for (int i = 0; i < checked.length; i++) if (checked[i]) chosen2.add(lines2.get(i));
            // A required but empty selection only shows a toast; an optional empty selection still
            // calls addToCart with an empty list.
            if (flag && chosen2.isEmpty()) { Toast.makeText(vente2, "Choix obligatoire", Toast.LENGTH_SHORT).show(); }
            else { vente2.addToCart(dinf2, chosen2); }
                        return;
                }
            
        }
}
