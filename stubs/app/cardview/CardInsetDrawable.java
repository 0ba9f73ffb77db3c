// Stand-in for Material Components' card inset wrapper: an InsetDrawable, only what MaterialCardViewHelper calls.
package app.cardview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public class CardInsetDrawable extends InsetDrawable {
    /**
     * Keeps InsetDrawable's padding and minimum sizes; the Material wrapper reports no padding and
     * -1 minimum sizes.
     */
    public CardInsetDrawable(Drawable drawable, int left, int top, int right, int bottom) {
        super(drawable, left, top, right, bottom);
    }
}
