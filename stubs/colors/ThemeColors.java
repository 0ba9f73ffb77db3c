// Stand-in for Material Components' MaterialColors: only what ButtonBackground calls.
package colors;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class ThemeColors {
    /** The colour the view's theme gives for attr; a theme that gives none is an error. */
    public static int resolveColor(View view, int attr) {
        Context context = view.getContext();
        TypedValue tv = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, tv, true)) {
            throw new IllegalArgumentException("The theme gives no value for attribute " + Integer.toHexString(attr));
        }
        return tv.resourceId != 0 ? context.getColor(tv.resourceId) : tv.data;
    }
}
