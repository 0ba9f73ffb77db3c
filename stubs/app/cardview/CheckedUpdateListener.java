// Stand-in for Material Components' checked-icon animator listener: only kind 0, the one MaterialCardViewHelper creates.
package app.cardview;

import android.animation.ValueAnimator;

public final class CheckedUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final MaterialCardViewHelper helper;

    public CheckedUpdateListener(int kind, MaterialCardViewHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    /** Fades the checked icon with the animated progress and records that progress. */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // kind is never read: every listener fades the checked icon.
        float progress = (Float) animation.getAnimatedValue();
        helper.checkedIconDrawable.setAlpha((int) (255 * progress));
        helper.checkedProgress = progress;
    }
}
