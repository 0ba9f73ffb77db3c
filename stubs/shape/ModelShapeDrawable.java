// Stand-in for Material Components' MaterialShapeDrawable: a GradientDrawable with the model's corner radii, only what MaterialCardViewHelper calls.
package shape;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class ModelShapeDrawable extends GradientDrawable implements ShapeAppearanceTarget {
    public final State drawableState = new State();
    public boolean shadowBitmapDrawingEnabled;

    public ModelShapeDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Ignores its arguments and starts square; MaterialShapeDrawable builds its shape from
        // these attributes and styles.
        this(new ShapeModel());
    }

    public ModelShapeDrawable() {
        this(new ShapeModel());
    }

    public ModelShapeDrawable(ShapeModel model) {
        setShapeAppearanceModel(model);
    }

    /** Framework shapes get no elevation overlay, so there is nothing to prepare. */
    public void initElevationOverlay(Context context) {
    }

    /** Framework shapes draw no compat shadow, so there is no shadow colour to set. */
    public void applyShadowColor() {
    }

    public float getTopLeftCornerSize() {
        return drawableState.shapeModel.topLeftCornerSize.resolve(getBoundsF());
    }

    public RectF getBoundsF() {
        return new RectF(getBounds());
    }

    /** Draws every corner (cut ones included) as a round corner of the model's size. */
    @Override
    public void setShapeAppearanceModel(ShapeModel model) {
        drawableState.shapeModel = model;
        RectF b = getBoundsF();
        float tl = model.topLeftCornerSize.resolve(b);
        float tr = model.topRightCornerSize.resolve(b);
        float br = model.bottomRightCornerSize.resolve(b);
        float bl = model.bottomLeftCornerSize.resolve(b);
        setCornerRadii(new float[] {tl, tl, tr, tr, br, br, bl, bl});
    }

    /** True when all four corners are round and of one size. */
    public boolean isRoundRect() {
        ShapeModel m = drawableState.shapeModel;
        RectF b = getBoundsF();
        float tl = m.topLeftCornerSize.resolve(b);
        return m.topLeftCorner instanceof RoundCorner && m.topRightCorner instanceof RoundCorner
                && m.bottomRightCorner instanceof RoundCorner && m.bottomLeftCorner instanceof RoundCorner
                && m.topRightCornerSize.resolve(b) == tl && m.bottomRightCornerSize.resolve(b) == tl
                && m.bottomLeftCornerSize.resolve(b) == tl;
    }

    public static final class State {
        public ShapeModel shapeModel;
        public float strokeWidth;
    }
}
