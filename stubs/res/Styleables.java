// Stand-in for the CardView styleable: only what MaterialCardViewHelper reads (index 3 is the corner radius).
package res;

public final class Styleables {
    /** Sorted attribute ids, as obtainStyledAttributes expects: min width, min height, colour, corner radius. */
    public static final int[] CARD_VIEW = {
        android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.color, android.R.attr.radius
    };
}
