// Stand-in for Material Components' RippleUtils: only what ButtonBackground calls.
package ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;

public final class RippleColors {
    /** RippleDrawable refuses a null colour, so none becomes transparent. */
    public static ColorStateList toRippleColor(ColorStateList color) {
        return color != null ? color : ColorStateList.valueOf(Color.TRANSPARENT);
    }
}
