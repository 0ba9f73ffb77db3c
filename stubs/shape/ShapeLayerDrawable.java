// Stand-in for Material Components' MaterialShapeDrawable as a button layer: only what ButtonBackground calls.
package shape;

import android.content.Context;
import android.content.res.ColorStateList;

public class ShapeLayerDrawable extends ModelShapeDrawable {
    public final State state = drawableState;

    public ShapeLayerDrawable(ShapeModel model) {
        super(model);
    }

    public void attachContext(Context context) {
        initElevationOverlay(context);
    }

    /** Strokes the outline at state.strokeWidth with the given colours. */
    public void setStrokeColor(ColorStateList color) {
        // Width rounds to whole pixels (1.5 gives 2); MaterialShapeDrawable strokes the float
        // width.
        setStroke(Math.round(state.strokeWidth), color);
    }

    /** Framework shapes cast no shadow, so the elevation changes nothing drawn. */
    public void applyElevation(int elevation) {
    }
}
