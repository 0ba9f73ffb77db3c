package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.model.Basket;
import app.model.FamilleRecord;
import app.model.OrderCode;
import app.model.ShopSettings;
import app.model.Tariff;
import com.dalmetec.VenteActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * mode 0 records a counter sale from the cart. Any other mode cashes in the open table order.
 */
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
                int i = VenteActivity.DEFAULT_ID;
                String paymentMode = paymentSpinner.getSelectedItem().toString();
                String customerName = androidx.recyclerview.widget.b_2.b(customerNameField);
                String orderMode = orderTypeSpinner.getSelectedItem().toString();
                String phone = androidx.recyclerview.widget.b_2.b(phoneField);
                String address = androidx.recyclerview.widget.b_2.b(addressField);

                // Delivery requires a name, phone and address, checked in that order. The first
                // empty one stops the sale before anything is saved.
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
                order.date = androidx.recyclerview.widget.b_2.g(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
                order.time = androidx.recyclerview.widget.b_2.g(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()));
                double subtotal = activity.cartSubtotal();
                double subtotal2 = activity.cartSubtotal();
                // computeDiscount sets activity.discountAmount, which is read on the next line.
                // For example, a subtotal of 50.00 with a 5.00 discount gives a total of 45.00.
                activity.computeDiscount(subtotal2);
                double discountAmount = activity.discountAmount;
                double netToPay = subtotal2 - discountAmount;
                order.subtotal = subtotal;
                order.discountAmount = discountAmount;
                order.discountReason = activity.discountReason;
                ArrayList cart = activity.cart;
                double maxDiscount = 0.0;
                Iterator cartItem = cart.iterator();
                while (cartItem.hasNext()) {
                    Basket item = (Basket) cartItem.next();
                    // Offered lines are summed into offeredAmount, for example 3.00 + 4.50 = 7.50.
                    // This sum is not subtracted from the total here.
                    if (item.offered) maxDiscount += item.total;
                }
                order.offeredAmount = maxDiscount;
                order.total = netToPay;
                order.paymentMode = paymentMode;
                String fallbackClientName = "Client comptant";
                // Without a name, the ticket label is "Client comptant", while customerName stays
                // empty.
                if (!customerName.isEmpty()) fallbackClientName = customerName;
                order.clientLabel = fallbackClientName;
                order.orderType = orderMode;
                order.customerName = customerName;
                order.phone = phone;
                order.address = address;
                activity.orderType = orderMode;
                ShopSettings shopSettings = activity.dbHelper.getParametreTicket();
                // The note is set only when settings exist and showNote is on. A null note is
                // stored as "".
                if (shopSettings != null && shopSettings.showNote) {
                    String note = activity.orderNote;
                    if (note == null) note = "";
                    order.note = note;
                }
                // Without a session, the sale is recorded under "inconnu".
                if (PermissionChecker.hasSession()) {
                    order.userName = PermissionChecker.session.userName;
                } else {
                    order.userName = "inconnu";
                }
                ArrayList details = new ArrayList();
                for (int index = 0; index < cart.size(); index++) {
                    Basket item = (Basket) cart.get(index);
                    Tariff tariff = new Tariff();
                    tariff.productId = item.productId;
                    tariff.productName = item.productName;
                    tariff.unitPrice = item.unitPrice;
                    tariff.quantity = item.quantity;
                    tariff.total = item.total;
                    tariff.variant = item.variant;
                    tariff.note = item.note;
                    tariff.supplementsPrice = item.supplementsPrice;
                    tariff.supplements = item.supplements;
                    // The offered flag is stored as 1 or 0.
                    tariff.offered = item.offered ? 1 : 0;
                    details.add(tariff);
                }
                long newId = activity.dbHelper.insertVente(order, details);
                // On failure, the cart, discount and dialog stay as they are, so the sale can be
                // retried.
                if (newId > 0) {
                    Toast.makeText(activity, "Vente enregistrée !", Toast.LENGTH_LONG).show();
                    BackupUtils.exportBackup(activity, false);
                    dialog.dismiss();
                    // The id is set before showTicket so the ticket carries the new sale number.
                    order.id = (int) newId;
                    activity.showTicket(order, details, true);
                    // Reset the cart and the order state for the next sale
                    cart.clear();
                    activity.orderNote = "";
                    String intentMode = activity.getIntent().getStringExtra("TYPE_COMMANDE");
                    // The type resets to the trimmed TYPE_COMMANDE extra when it is non-blank.
                    // Otherwise it resets to SUR_PLACE or A_EMPORTER according to dineIn.
                    if (intentMode == null || intentMode.trim().isEmpty()) {
                        boolean sur_place = activity.dineIn;
                        intentMode = sur_place ? "SUR_PLACE" : "A_EMPORTER";
                    } else {
                        intentMode = intentMode.trim();
                    }
                    activity.orderType = intentMode;
                    activity.discountRate = 0;
                    activity.discountReason = "";
                    activity.discountAmount = 0;
                    activity.cartAdapter.refresh();
                    activity.refreshCart();
                    ArrayList families = activity.families;
                    boolean noFamilies = families.isEmpty();
                    if (!noFamilies) {
                        int selectedIndex = activity.familyAdapter.selectedPosition;
                        // selectedPosition must be a valid index into families, or this get
                        // throws.
                        FamilleRecord fam = (FamilleRecord) families.get(selectedIndex);
                        int familyId = fam.id;
                        activity.loadProducts(familyId);
                    }
                } else {
                    Toast.makeText(activity, "Erreur lors de l'enregistrement", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // The names declared in case 0 are in scope here, but each one is assigned again
                // before use.
                i = VenteActivity.DEFAULT_ID;
                paymentMode = paymentSpinner.getSelectedItem().toString();
                customerName = androidx.recyclerview.widget.b_2.b(customerNameField);
                orderMode = orderTypeSpinner.getSelectedItem().toString();
                phone = androidx.recyclerview.widget.b_2.b(phoneField);
                address = androidx.recyclerview.widget.b_2.b(addressField);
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
                order = activity.buildTableSale(paymentMode, customerName);
                // The sale lines are read from the open table order, not from the cart.
                cart = VenteActivity.toSaleDetails(activity.tableOrders.getOrderLines(activity.tableOrderId, false));
                newId = activity.dbHelper.insertVente(order, cart);
                if (newId > 0) {
                    order.id = (int) newId;
                    // The table order is paid only after the sale row was inserted. On failure it
                    // stays open for another try.
                    activity.tableOrders.payOrder(activity.tableOrderId, activity.tableId);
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
