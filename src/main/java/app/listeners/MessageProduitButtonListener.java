/*
 * Three buttons on the product-message screen: 0 closes it, 1 opens the message dialog with no
 * existing item, and any other code starts ProduitMessageActivity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dalmetec.MessageProduitActivity;
import com.dalmetec.ProduitMessageActivity;

public final class MessageProduitButtonListener implements View.OnClickListener {
    public final int action;
    public final MessageProduitActivity activity;

    public MessageProduitButtonListener(MessageProduitActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                int none = MessageProduitActivity.NONE;
                this.activity.finish();
                return;
            }
            case 1: {
                int none = MessageProduitActivity.NONE;
                this.activity.showMessageDialog(null);
                return;
            }
            default: {
                int none = MessageProduitActivity.NONE;
                MessageProduitActivity activity = this.activity;
                activity.getClass();
                // The new screen opens on top. This one is not finished, so it stays on the back
                // stack.
                this.activity.startActivity(new Intent(this.activity, ProduitMessageActivity.class));
                return;
            }
        }
    }
}
