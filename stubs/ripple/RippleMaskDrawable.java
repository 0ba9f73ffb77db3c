// Stand-in for Material Components' compat ripple drawable: a shape drawable of the model, only what ButtonBackground calls.
package ripple;

import shape.ModelShapeDrawable;
import shape.ShapeModel;

public class RippleMaskDrawable extends ModelShapeDrawable {
    public RippleMaskDrawable(ShapeModel model) {
        super(model);
    }
}
