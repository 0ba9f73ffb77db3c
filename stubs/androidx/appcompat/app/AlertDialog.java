// Stand-in for androidx AlertDialog: its Builder is the d_2.a_2 builder, with P the same params as a.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends d_2 {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends d_2.a_2 {
        public final AlertController.b_2 P = a;

        public Builder(Context context) {
            super(context);
        }
    }
}
