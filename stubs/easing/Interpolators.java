// Stand-in for Material Components' animation interpolators: only what MaterialCardViewHelper calls.
package easing;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

public final class Interpolators {
    public static final TimeInterpolator LINEAR = new LinearInterpolator();
}
