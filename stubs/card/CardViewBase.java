// Stand-in for androidx CardView: only what MaterialCardViewHelper calls (compat padding flags, inner padding, padding update).
package card;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardViewBase extends FrameLayout {
    public static final PaddingImpl paddingImpl = new PaddingImpl();

    /** Content padding, applied to the card by paddingImpl.updatePadding. */
    public final Rect innerPadding = new Rect();
    public final Delegate cardDelegate = new Delegate();

    public boolean useCompatPadding;
    public boolean preventCornerOverlap = true;
    public float maxCardElevation;

    /**
     * XML card attributes are ignored, unlike androidx CardView.
     */
    public CardViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getUseCompatPadding() {
        return useCompatPadding;
    }

    public float getMaxCardElevation() {
        return maxCardElevation;
    }

    public boolean getPreventCornerOverlap() {
        return preventCornerOverlap;
    }

    /** Gives the padding code access to its card. */
    public final class Delegate {
        public CardViewBase getCardView() {
            return CardViewBase.this;
        }
    }

    public static final class PaddingImpl {
        public void updatePadding(Delegate delegate) {
            CardViewBase card = delegate.getCardView();
            Rect p = card.innerPadding;
            // Applies only the inner padding; androidx adds shadow insets from elevation and
            // radius here.
            card.setPadding(p.left, p.top, p.right, p.bottom);
        }
    }
}
