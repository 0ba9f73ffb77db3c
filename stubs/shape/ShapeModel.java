// Stand-in for Material Components' shape appearance model: only what MaterialCardViewHelper and ButtonBackground call.
package shape;

public class ShapeModel {
    public final CornerStyle topLeftCorner;
    public final CornerStyle topRightCorner;
    public final CornerStyle bottomRightCorner;
    public final CornerStyle bottomLeftCorner;
    public final FixedCornerSize topLeftCornerSize;
    public final FixedCornerSize topRightCornerSize;
    public final FixedCornerSize bottomRightCornerSize;
    public final FixedCornerSize bottomLeftCornerSize;

    /** Four round corners of size 0: a plain rectangle. */
    public ShapeModel() {
        topLeftCorner = topRightCorner = bottomRightCorner = bottomLeftCorner = new RoundCorner();
        topLeftCornerSize = topRightCornerSize = bottomRightCornerSize = bottomLeftCornerSize = new FixedCornerSize(0f);
    }

    public ShapeModel(Builder b) {
        topLeftCorner = b.topLeftCorner;
        topRightCorner = b.topRightCorner;
        bottomRightCorner = b.bottomRightCorner;
        bottomLeftCorner = b.bottomLeftCorner;
        topLeftCornerSize = b.topLeftCornerSize;
        topRightCornerSize = b.topRightCornerSize;
        bottomRightCornerSize = b.bottomRightCornerSize;
        bottomLeftCornerSize = b.bottomLeftCornerSize;
    }

    public static final class Builder {
        /**
         * Corner styles stay those of the copied model and only sizes can change; Material's
         * builder can also set each corner's treatment.
         */
        final CornerStyle topLeftCorner;
        final CornerStyle topRightCorner;
        final CornerStyle bottomRightCorner;
        final CornerStyle bottomLeftCorner;
        public FixedCornerSize topLeftCornerSize;
        public FixedCornerSize topRightCornerSize;
        public FixedCornerSize bottomRightCornerSize;
        public FixedCornerSize bottomLeftCornerSize;

        /** Starts from a copy of the given model. */
        public Builder(ShapeModel m) {
            topLeftCorner = m.topLeftCorner;
            topRightCorner = m.topRightCorner;
            bottomRightCorner = m.bottomRightCorner;
            bottomLeftCorner = m.bottomLeftCorner;
            topLeftCornerSize = m.topLeftCornerSize;
            topRightCornerSize = m.topRightCornerSize;
            bottomRightCornerSize = m.bottomRightCornerSize;
            bottomLeftCornerSize = m.bottomLeftCornerSize;
        }
    }
}
