// Stand-in for Material Components' MotionUtils (theme easing and duration): only what MaterialCardViewHelper calls.
package motion;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;

public final class ThemeMotion {
    /** The interpolator resource the theme gives for attr, or the default when it gives none. */
    public static TimeInterpolator resolveInterpolator(Context context, int attr, TimeInterpolator defaultInterpolator) {
        TypedValue tv = new TypedValue();
        // Reads only interpolator resources; Material's MotionUtils also parses cubic-bezier and
        // path strings set in the theme.
        if (!context.getTheme().resolveAttribute(attr, tv, true) || tv.resourceId == 0) {
            return defaultInterpolator;
        }
        return AnimationUtils.loadInterpolator(context, tv.resourceId);
    }

    /** The integer duration the theme gives for attr, or the default when it gives none. */
    public static int resolveDuration(Context context, int attr, int defaultDuration) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, tv, true) && tv.type == TypedValue.TYPE_INT_DEC) {
            return tv.data;
        }
        return defaultDuration;
    }
}
