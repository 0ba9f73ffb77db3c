// Stand-in for androidx ViewCompat (relative padding): only what ButtonBackground calls.
package viewcompat;

import android.view.View;

public final class ViewSupport {
    public static final class Relative {
        public static int getPaddingStart(View view) {
            return view.getPaddingStart();
        }

        public static int getPaddingEnd(View view) {
            return view.getPaddingEnd();
        }

        public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
            view.setPaddingRelative(start, top, end, bottom);
        }
    }
}
