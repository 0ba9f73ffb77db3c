/*
 * A single View.OnClickListener class whose behaviour is chosen by kind at construction. host and
 * data are untyped and are cast inside the matching branch. Any kind other than 0, 3 or 4 runs the
 * user-row branch, so host must then be a UserRightsAdapter whose listener is a UserActivity.
 */
package app.listeners;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import app.adapter.ProductAdapter;
import app.adapter.UserRightsAdapter;
import app.model.DeliveryInfo;
import app.model.UserRecord;

import com.dalmetec.CuisineActivity;
import com.dalmetec.UserActivity;

/**
 * Click handler shared by several screens. kind fixes the runtime types of host and data: 0 is a
 * kitchen status filter, 3 reads an RFID badge into a field, 4 is a product cell and 5 a user row.
 */
public final class MultiClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object host;
    public final Object data;

    public MultiClickListener2(Object host, int kind, Object data) {
        this.kind = kind;
        this.host = host;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                CuisineActivity kitchen = (CuisineActivity) this.host;
                // The filter is set before refreshOrders, so the reload already uses the new
                // status.
                kitchen.statusFilter = (String) this.data;
                kitchen.refreshOrders();
                break;
            }
            case 3: {
                // A badge reader types the UID like a keyboard; OK copies it into the form field.
                UserActivity users = (UserActivity) this.host;
                EditText input = new EditText(users);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setHint("Passez le badge RFID");
                new AlertDialog.Builder(users)
                        .setTitle("Lire RFID")
                        .setView(input)
                        .setPositiveButton("OK", new ActionDialogListener((EditText) this.data, input, 7))
                        .setNegativeButton("Annuler", null)
                        .show();
                // Focus is requested after show(), so the keystrokes from the badge reader go into
                // this field.
                input.requestFocus();
                break;
            }
            case 4: {
                ProductAdapter products = (ProductAdapter) this.host;
                // A click with no listener attached does nothing.
                if (products.listener != null) {
                    products.listener.onProductClick((DeliveryInfo) this.data);
                }
                break;
            }
            default: {
                UserRightsAdapter users = (UserRightsAdapter) this.host;
                // The listener is cast to UserActivity, so any other listener type fails here with
                // a ClassCastException.
                if (users.listener != null) {
                    ((UserActivity) users.listener).showUserDialog((UserRecord) this.data);
                }
                break;
            }
        }
    }
}
