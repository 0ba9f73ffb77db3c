// Stand-in for androidx ViewCompat (layout direction): only what MaterialCardViewHelper calls.
package views;

import android.view.View;

public final class ViewHelper {
    public static final class Direction {
        public static int getLayoutDirection(View view) {
            return view.getLayoutDirection();
        }
    }
}
