// Stand-in for androidx DrawableCompat (tinting): only what ButtonBackground calls.
package tinting;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableTints {
    public static final class Compat {
        public static void setTintList(Drawable drawable, ColorStateList tint) {
            // Always calls the platform method directly, unlike DrawableCompat, which has a
            // fallback for drawables before API 21.
            drawable.setTintList(tint);
        }

        public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
            drawable.setTintMode(mode);
        }

        public static void setTint(Drawable drawable, int color) {
            drawable.setTint(color);
        }
    }
}
