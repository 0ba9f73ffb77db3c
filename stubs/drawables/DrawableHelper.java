// Stand-in for androidx DrawableCompat (wrap, setTintList): only what MaterialCardViewHelper calls.
package drawables;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class DrawableHelper {
    /** Framework drawables tint themselves (API 21+), so no wrapper is needed. */
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static final class TintHelper {
        public static void setTintList(Drawable drawable, ColorStateList tint) {
            drawable.setTintList(tint);
        }
    }
}
