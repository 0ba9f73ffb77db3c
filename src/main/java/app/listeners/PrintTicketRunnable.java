/*
 * Runs after a sale ticket has printed. It shows a toast, prints the extra customer receipt when
 * doubleCustomerTicket is set, sends the items to kitchen printers grouped by printer, and finally
 * schedules DismissSaleRunnable. Each item's printer comes from its product's family, falling back
 * to the receipt or kitchen printer from AppSettings. Each group is printed by one
 * KitchenTicketPrinter on a background AsyncTask. The dialog closes 1.5 seconds later through
 * statusView, and autoClose decides whether the user is sent back to login.
 */
package app.listeners;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmetec.VenteActivity;
import com.dalmetec.VenteReceiptCallback;

import app.model.AppSettings;
import app.model.DeliveryInfo;
import app.model.MenuItem;
import app.model.OrderCode;
import app.model.Tariff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PrintTicketRunnable implements Runnable {
    public final VenteReceiptCallback saleContext;
    public final AppSettings settings;
    public final OrderCode order;
    /**
     * Holds Tariff entries; the kitchen loop casts each element to Tariff.
     */
    public final List items;
    public final TextView statusView;
    public final Dialog dialog;
    public final boolean autoClose;

    public PrintTicketRunnable(
            VenteReceiptCallback saleContext,
            AppSettings settings,
            OrderCode order,
            List items,
            TextView statusView,
            Dialog dialog,
            boolean autoClose) {
        this.saleContext = saleContext;
        this.settings = settings;
        this.order = order;
        this.items = items;
        this.statusView = statusView;
        this.dialog = dialog;
        this.autoClose = autoClose;
    }

    @Override
    public final void run() {
        OrderCode orderCode = order;
        VenteReceiptCallback callback = saleContext;
        VenteActivity activity = callback.activity;
        Toast.makeText(activity, "Ticket imprimé", 0).show();
        AppSettings appSettings = settings;
        boolean printReceipt = appSettings.doubleCustomerTicket;
        List items = this.items;
        if (printReceipt) {
            VenteActivity.printIfConfigured(activity, appSettings, orderCode, items);
        }
        // Kitchen tickets are sent only when kitchenTicketEnabled is set and the activity is not in
        // tableMode.
        if (appSettings.kitchenTicketEnabled && !activity.tableMode) {
            // group the items by printer address and port
            HashMap map3 = new HashMap();
            Iterator it2 = items.iterator();
            while (it2.hasNext()) {
                Tariff item = (Tariff) it2.next();
                String category = "";
                // Port 9100 is the default until a family printer with a positive port replaces
                // it.
                int q = 9100;
                try {
                    // Any error while looking up the product or its family printer is swallowed,
                    // and the item falls back to the settings printers below.
                    DeliveryInfo product = activity.db.getProduitById(item.productId);
                    if (product != null) {
                        MenuItem menuItem = activity.db.getImprimanteByFamille(product.familyId);
                        // A family printer counts only if its address is non-blank; a port of 0 or
                        // less keeps 9100.
                        if (menuItem != null && menuItem.getIp() != null
                                && !menuItem.getIp().trim().isEmpty()) {
                            category = menuItem.getIp().trim();
                            int quantity = menuItem.port;
                            if (quantity > 0) {
                                q = quantity;
                            }
                        }
                    }
                } catch (Exception e3) {}
                if (category.isEmpty()) {
                    // With no printer address, kitchenSamePrinter selects the receipt printer. Otherwise
                    // the kitchen printer is used.
                    if (appSettings.kitchenSamePrinter) {
                        category = appSettings.printerIp;
                        q = appSettings.printerPort;
                    } else {
                        category = appSettings.kitchenPrinterIp;
                        q = appSettings.kitchenPrinterPort;
                    }
                }
                // The key joins address and port, so address A with port 0 gives "A:9100", and
                // items for the same printer end up in one list.
                String str2 = category + ":" + q;
                if (!map3.containsKey(str2)) {
                    map3.put(str2, new ArrayList());
                }
                ((List) map3.get(str2)).add(item);
            }
            for (Map.Entry entry : (Set<Map.Entry>) map3.entrySet()) {
                // The key is split back on ":"; a port that fails to parse falls back to 9100.
                String[] split = ((String) entry.getKey()).split(":");
                String printerIp = split[0];
                int printerPort = 9100;
                try {
                    printerPort = Integer.parseInt(split[1]);
                } catch (Exception e7) {}
                // Groups with a blank address, such as when the chosen settings printer is empty,
                // are not printed.
                if (printerIp != null && !printerIp.trim().isEmpty()) {
                    AsyncTask.execute(new KitchenTicketPrinter(printerIp,
                            printerPort, appSettings, orderCode, (List) entry.getValue(), null));
                }
            }
        }
        // This runs even when no kitchen ticket was sent; autoClose becomes DismissSaleRunnable's
        // resetToLogin.
        DismissSaleRunnable dismissSaleRunnable = new DismissSaleRunnable(callback,
                this.dialog, autoClose);
        statusView.postDelayed(dismissSaleRunnable,
                1500L);
    }
}
