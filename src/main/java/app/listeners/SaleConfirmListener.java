/*
 * Confirms a sale from the checkout dialog. Mode 0 records the current cart as a new sale, and any
 * other mode cashes in the table's open order. Both paths first check the delivery fields, then
 * fill an OrderCode and save it with insertVente along with a list of Tariff lines. When the
 * returned id is positive, each path backs up, dismisses the dialog and shows the ticket. Mode 0
 * then resets the cart and discount state on the activity, while the table path marks the order
 * paid and sets currentOrderId to 0.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.model.Basket;
import app.model.DeliveryInfo;
import app.model.InvoiceLine;
import app.model.Voucher;
import app.model.OrderCode;
import app.model.AppSettings;
import app.model.Tariff;
import com.dalmetec.VenteActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class SaleConfirmListener implements View.OnClickListener {
    public final int mode;
    public final VenteActivity activity;
    public final Spinner paymentSpinner;
    public final EditText customerNameField;
    public final Spinner orderTypeSpinner;
    public final EditText phoneField;
    public final EditText addressField;
    public final Dialog dialog;

    public SaleConfirmListener(VenteActivity activity, Spinner paymentSpinner, EditText customerNameField, Spinner orderTypeSpinner, EditText phoneField, EditText addressField, Dialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.paymentSpinner = paymentSpinner;
        this.customerNameField = customerNameField;
        this.orderTypeSpinner = orderTypeSpinner;
        this.phoneField = phoneField;
        this.addressField = addressField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog;
        EditText addressField;
        EditText phoneField;
        Spinner orderTypeSpinner;
        EditText customerNameField;
        Spinner paymentSpinner;
        VenteActivity activity;
        int mode = this.mode;
        dialog = this.dialog;
        addressField = this.addressField;
        phoneField = this.phoneField;
        orderTypeSpinner = this.orderTypeSpinner;
        customerNameField = this.customerNameField;
        paymentSpinner = this.paymentSpinner;
        activity = this.activity;
        switch (mode) {
            case 0:
                String paymentMode = paymentSpinner.getSelectedItem().toString();
                String customerName = androidx.recyclerview.widget.TextHelpers.trimmedText(customerNameField);
                String orderMode = orderTypeSpinner.getSelectedItem().toString();
                String phone = androidx.recyclerview.widget.TextHelpers.trimmedText(phoneField);
                String address = androidx.recyclerview.widget.TextHelpers.trimmedText(addressField);

                // A delivery order needs a name, a phone and an address, checked in that order.
                // The first missing field shows its message and returns, so nothing is saved.
                if ("LIVRAISON".equals(orderMode)) {
                    if (customerName.isEmpty()) {
                        Toast.makeText(activity, activity.localize("Nom client obligatoire pour livraison", "Customer name required for delivery", "اسم الزبون ضروري للتوصيل"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (phone.isEmpty()) {
                        Toast.makeText(activity, activity.localize("Téléphone obligatoire pour livraison", "Phone required for delivery", "الهاتف ضروري للتوصيل"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (address.isEmpty()) {
                        Toast.makeText(activity, activity.localize("Adresse obligatoire pour livraison", "Address required for delivery", "العنوان ضروري للتوصيل"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                OrderCode order = new OrderCode();
                // Date and time are formatted separately with the default locale and stored in two
                // fields.
                order.date = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
                order.time = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()));
                double subtotal = activity.getSubtotal();
                double subtotal2 = activity.getSubtotal();
                // computeGlobalDiscount sets activity.discountTotal, which is read on the next line.
                // For example, a subtotal of 50.00 with a 5.00 discount gives a total of 45.00.
                activity.computeGlobalDiscount(subtotal2);
                double discountAmount = activity.discountTotal;
                double netToPay = subtotal2 - discountAmount;
                order.subtotal = subtotal;
                order.discount = discountAmount;
                order.discountType = activity.discountType;
                ArrayList cart = activity.panierList;
                // Adds up the totals of the items marked as free supplements, for example 3.00
                // plus 2.00 gives 5.00. The sum is stored apart and is not taken off the total.
                double offeredAmount = 0.0;
                Iterator cartItem = cart.iterator();
                while (cartItem.hasNext()) {
                    Basket item = (Basket) cartItem.next();
                    if (item.freeSupplement) offeredAmount += item.total;
                }
                order.supplementTotal = offeredAmount;
                order.total = netToPay;
                order.paymentMode = paymentMode;
                String fallbackClientName = "Client comptant";
                // A blank name stores "Client comptant" as the client, while customerName keeps
                // the empty string.
                if (!customerName.isEmpty()) fallbackClientName = customerName;
                order.client = fallbackClientName;
                order.orderType = orderMode;
                order.customerName = customerName;
                order.customerPhone = phone;
                order.customerAddress = address;
                activity.orderType = orderMode;
                AppSettings shopSettings = activity.db.getParametreTicket();
                // The note is set only when settings exist and messagesEnabled is on. A null note is
                // stored as "".
                if (shopSettings != null && shopSettings.messagesEnabled) {
                    String note = activity.customerNote;
                    if (note == null) note = "";
                    order.globalMessage = note;
                }
                // The cashier is the session's username, or "inconnu" when there is no session.
                if (PermissionChecker.hasSession()) {
                    order.cashier = PermissionChecker.session.username;
                } else {
                    order.cashier = "inconnu";
                }
                // Each cart item becomes one Tariff line, in cart order, and the boolean free flag
                // is stored as 1 or 0.
                ArrayList details = new ArrayList();
                for (int index = 0; index < cart.size(); index++) {
                    Basket item = (Basket) cart.get(index);
                    Tariff tariff = new Tariff();
                    tariff.productId = item.productId;
                    tariff.designation = item.name;
                    tariff.unitPrice = item.unitPrice;
                    tariff.quantity = item.quantity;
                    tariff.total = item.total;
                    tariff.discountType = item.discountType;
                    tariff.note = item.note;
                    tariff.discountAmount = item.discountAmount;
                    tariff.discountValue = item.discountValue;
                    tariff.freeSupplement = item.freeSupplement ? 1 : 0;
                    details.add(tariff);
                }
                long newId = activity.db.insertVente(order, details);
                // Only a positive id counts as success. Otherwise an error is shown and the cart
                // is kept, so the sale can be confirmed again.
                if (newId > 0) {
                    Toast.makeText(activity, "Vente enregistrée !", Toast.LENGTH_LONG).show();
                    BackupUtils.exportBackup(activity, false);
                    dialog.dismiss();
                    // The new id is set on the order before showTicket so the ticket can use it.
                    order.id = (int) newId;
                    activity.showTicket(order, details, true);
                    // Reset the cart and the order state for the next sale
                    cart.clear();
                    activity.customerNote = "";
                    // The order type goes back to the TYPE_COMMANDE extra, trimmed, when it is not
                    // blank. Otherwise tableMode chooses SUR_PLACE or A_EMPORTER.
                    String intentMode = activity.getIntent().getStringExtra("TYPE_COMMANDE");
                    if (intentMode == null || intentMode.trim().isEmpty()) {
                        boolean dineIn = activity.tableMode;
                        intentMode = dineIn ? "SUR_PLACE" : "A_EMPORTER";
                    } else {
                        intentMode = intentMode.trim();
                    }
                    activity.orderType = intentMode;
                    activity.discountValue = 0;
                    activity.discountType = "";
                    activity.discountTotal = 0;
                    // The adapter is told about the now-empty cart before the totals are
                    // recalculated.
                    activity.cartAdapter.notifyDataSetChanged();
                    activity.refreshTotals();
                    ArrayList families = activity.families;
                    boolean noFamilies = families.isEmpty();
                    // Reloads the products of the family selected in the family adapter, using
                    // selectedPosition as an index into families. Nothing is reloaded when there
                    // are no families.
                    if (!noFamilies) {
                        int selectedIndex = activity.familyAdapter.selectedPosition;
                        Voucher fam = (Voucher) families.get(selectedIndex);
                        int familyId = fam.id;
                        activity.loadProducts(familyId);
                    }
                } else {
                    Toast.makeText(activity, "Erreur lors de l'enregistrement", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                paymentMode = paymentSpinner.getSelectedItem().toString();
                customerName = androidx.recyclerview.widget.TextHelpers.trimmedText(customerNameField);
                orderMode = orderTypeSpinner.getSelectedItem().toString();
                phone = androidx.recyclerview.widget.TextHelpers.trimmedText(phoneField);
                address = androidx.recyclerview.widget.TextHelpers.trimmedText(addressField);
                if ("LIVRAISON".equals(orderMode)) {
                    if (customerName.isEmpty()) {
                        Toast.makeText(activity, activity.localize("Nom client obligatoire pour livraison", "Customer name required for delivery", "اسم الزبون ضروري للتوصيل"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (phone.isEmpty()) {
                        Toast.makeText(activity, activity.localize("Téléphone obligatoire pour livraison", "Phone required for delivery", "الهاتف ضروري للتوصيل"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (address.isEmpty()) {
                        Toast.makeText(activity, activity.localize("Adresse obligatoire pour livraison", "Address required for delivery", "العنوان ضروري للتوصيل"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Cash in the open table order
                order = activity.buildTableOrder(paymentMode, customerName);
                order.orderType = orderMode;
                order.customerName = customerName;
                order.customerPhone = phone;
                order.customerAddress = address;
                // The sale lines come from the stored lines of the current table order, not from
                // panierList.
                ArrayList<InvoiceLine> orderLines = activity.orderDao.getOrderLines(activity.currentOrderId, false);
                cart = VenteActivity.toTicketLines(orderLines);
                // Table lines keep the product barcode; the sale lines take the product id from it.
                for (int l = 0; l < cart.size(); l++) {
                    DeliveryInfo product = activity.db.getProduitByCodeBarre(orderLines.get(l).code);
                    if (product != null) ((Tariff) cart.get(l)).productId = product.id;
                }
                newId = activity.db.insertVente(order, cart);
                if (newId > 0) {
                    order.id = (int) newId;
                    // The table order is marked paid only after the sale is saved, so a failed
                    // insert leaves the order open and currentOrderId unchanged.
                    activity.orderDao.payOrder(activity.currentOrderId, activity.selectedTableId);
                    activity.currentOrderId = 0;
                    BackupUtils.exportBackup(activity, false);
                    dialog.dismiss();
                    activity.showTicket(order, cart, true);
                } else {
                    Toast.makeText(activity, "Erreur encaissement table", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
