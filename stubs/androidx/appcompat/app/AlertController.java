// Stand-in for androidx AlertController: only its shrunk params holder b_2, which the builder reads.
package androidx.appcompat.app;

import android.content.DialogInterface;

public final class AlertController {
    private AlertController() {}

    /** Builder params: d = title, f = message, o = list items, q = item click listener. */
    public static final class b_2 {
        public CharSequence d;
        public CharSequence f;
        public CharSequence[] o;
        public DialogInterface.OnClickListener q;
    }
}
