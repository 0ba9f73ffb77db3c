// Stand-in for Material Components' absolute corner size: only what MaterialCardViewHelper calls.
package shape;

import android.graphics.RectF;

public final class FixedCornerSize {
    public final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    /** An absolute size does not depend on the bounds. */
    public float resolve(RectF bounds) {
        return size;
    }
}
