// Stand-in for Material Components' MaterialCardView: only what MaterialCardViewHelper calls.
package app.cardview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import card.CardViewBase;

public class MaterialCardView extends CardViewBase {
    public boolean checked;
    public float cardViewRadius;

    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getCardViewRadius() {
        return cardViewRadius;
    }

    /** Installs the helper's background drawable. */
    public void setBackgroundInternal(Drawable drawable) {
        super.setBackground(drawable);
    }
}
