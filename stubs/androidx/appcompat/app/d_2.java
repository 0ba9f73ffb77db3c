// Stand-in for the shrunk androidx AlertDialog base (d_2) and its Builder (d_2.a_2: field a =
// params, c = positive, b = negative, d() = show). The builder makes a platform AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d_2 extends android.app.AlertDialog {
    protected d_2(Context context) {
        super(context);
    }

    public static class a_2 {
        public final AlertController.b_2 a = new AlertController.b_2();
        private final android.app.AlertDialog.Builder platform;

        public a_2(Context context) {
            platform = new android.app.AlertDialog.Builder(context);
        }

        public a_2 setTitle(CharSequence title) {
            a.d = title;
            return this;
        }

        public a_2 setMessage(CharSequence message) {
            a.f = message;
            return this;
        }

        public a_2 setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            a.o = items;
            a.q = listener;
            return this;
        }

        public a_2 setView(View view) {
            platform.setView(view);
            return this;
        }

        public a_2 setSingleChoiceItems(CharSequence[] items, int checked, DialogInterface.OnClickListener listener) {
            platform.setSingleChoiceItems(items, checked, listener);
            return this;
        }

        public a_2 setMultiChoiceItems(CharSequence[] items, boolean[] checked,
                DialogInterface.OnMultiChoiceClickListener listener) {
            platform.setMultiChoiceItems(items, checked, listener);
            return this;
        }

        public a_2 setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setPositiveButton(text, listener);
            return this;
        }

        public a_2 setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setNegativeButton(text, listener);
            return this;
        }

        public a_2 setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setNeutralButton(text, listener);
            return this;
        }

        public a_2 c(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        /** Applies the params (which callers may have set directly) and shows the dialog. */
        public android.app.AlertDialog show() {
            platform.setTitle(a.d).setMessage(a.f);
            if (a.o != null) platform.setItems(a.o, a.q);
            return platform.show();
        }

        public android.app.AlertDialog d() {
            return show();
        }
    }
}
