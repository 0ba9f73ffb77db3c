/*
 * Builds and updates a MaterialButton's background as a stack of shape drawables: a tinted,
 * stroked shape on top of a transparent layer with a surface-colored stroke, both wrapped with a
 * ripple and its mask. updateBackground rebuilds the whole stack from the fields and stores it in
 * buttonLayers. The other methods find and change layers in place through getShapeLayer and
 * getInnerLayer. They therefore return null or do nothing until updateBackground has run. Inset
 * changes also shift the button's padding by the same amount, so the content keeps its place.
 */
package app.ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.google.android.material.button.MaterialButton;
import com.dalmetec.R;

import colors.ThemeColors;

import ripple.RippleColors;
import ripple.RippleMaskDrawable;

import shape.ShapeAppearanceTarget;
import shape.ShapeLayerDrawable;
import shape.ShapeModel;

import tinting.DrawableTints;

public final class ButtonBackground {

    /**
     * As this is a constant true, updateBackground always builds the
     * RippleDrawable-over-InsetDrawable layout, and getShapeLayer always unwraps that layout.
     */
    public static final boolean useInsetDrawable = true;

    /**
     * API 22 and below, where setShapeAppearance rebuilds the whole background instead of changing
     * the layers in place.
     */
    public static final boolean isLegacySdk = Build.VERSION.SDK_INT <= 22;
    public final MaterialButton button;
    public boolean useSurfaceColor = false;
    /**
     * When true, setShapeAppearance skips the in-place path and setInsets skips the rebuild, but
     * setInsets still adjusts the padding.
     */
    public boolean skipUpdate = false;
    public boolean hasPendingUpdate = false;
    public boolean checkable;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode tintMode;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public int elevation;
    public ColorStateList rippleColor;
    public ShapeModel shapeAppearance;
    public Drawable rippleMask;
    public LayerDrawable buttonLayers;
    public boolean rippleEnabled = true;
    public int insetStart;
    public int insetTop;
    public int insetLeft;
    public int insetBottom;
    public int insetRight;

    public ButtonBackground(MaterialButton btn, ShapeModel shapeAppearanceModel) {
        this.button = btn;
        this.shapeAppearance = shapeAppearanceModel;
    }

    /**
     * In the ripple layout the RippleDrawable has two layers (the content and the mask), and index
     * 1 is the mask. In the three-layer layout, index 2 is the mask. Either way, the ripple mask
     * is returned.
     */
    public final ShapeAppearanceTarget getInnerLayer() {
        return buttonLayers != null && buttonLayers.getNumberOfLayers() > 1
                ?
                        (ShapeAppearanceTarget) (buttonLayers.getNumberOfLayers() > 2
                                ? buttonLayers.getDrawable(2)
                                : buttonLayers.getDrawable(1))
                : null;
    }


    /** true selects the surface sub-layer, false the stroked shape layer. */
    public final ShapeLayerDrawable getShapeLayer(boolean forInnerLayer) {
        // This returns null before updateBackground has built any layers.
        if (buttonLayers == null || buttonLayers.getNumberOfLayers() <= 0) {
            return null;
        }
        // This unwraps the ripple's first layer, an InsetDrawable, down to its LayerDrawable. In
        // that LayerDrawable, index 0 is the surface stroke layer and index 1 is the tinted shape.
        if (useInsetDrawable) {
            return (ShapeLayerDrawable)
                    ((LayerDrawable) ((InsetDrawable) buttonLayers.getDrawable(0)).getDrawable())
                            .getDrawable(forInnerLayer ? 0 : 1);
        }
        return (ShapeLayerDrawable) (buttonLayers.getDrawable(forInnerLayer ? 0 : 1));
    }

    public final void setShapeAppearance(ShapeModel shapeAppearanceModel) {
        this.shapeAppearance = shapeAppearanceModel;
        // Setting a new background drawable can apply that drawable's padding to the view, so the
        // padding is saved before the rebuild and restored after it.
        if (isLegacySdk && !skipUpdate) {
            int paddingStart = button.getPaddingStart();
            int paddingTop = button.getPaddingTop();
            int paddingEnd = button.getPaddingEnd();
            int paddingBottom = button.getPaddingBottom();
            updateBackground();
            button.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        } else {
            // The same model is given to the shape layer, the surface layer and the ripple mask,
            // so their outlines match.
            if (getShapeLayer(false) != null) {
                getShapeLayer(false).setShapeAppearanceModel(shapeAppearanceModel);
            }
            if (getShapeLayer(true) != null) {
                getShapeLayer(true).setShapeAppearanceModel(shapeAppearanceModel);
            }
            if (getInnerLayer() != null) {
                getInnerLayer().setShapeAppearanceModel(shapeAppearanceModel);
            }
        }
    }


    public final void setInsets(int top, int bottom) {
        int paddingStart = button.getPaddingStart();
        int paddingTop = button.getPaddingTop();
        int paddingEnd = button.getPaddingEnd();
        int paddingBottom = button.getPaddingBottom();
        // The old insets are kept to compute how far the padding shifts.
        int oldInsetTop = insetTop;
        int oldInsetBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;
        if (!skipUpdate) {
            updateBackground();
        }
        // Padding moves by the change in each inset. For example, a paddingTop of 12 with insetTop
        // going from 6 to 10 gives 12 + 10 - 6 = 16.
        button.setPaddingRelative(
                paddingStart, paddingTop + top - oldInsetTop, paddingEnd, paddingBottom + bottom - oldInsetBottom);
    }


    /**
     * Every call replaces all the drawables and rippleMask, and reads the current tint, stroke,
     * inset, ripple and elevation fields.
     */
    public final void updateBackground() {
        ShapeLayerDrawable shapeDrawable = new ShapeLayerDrawable(shapeAppearance);
        shapeDrawable.attachContext(button.getContext());
        DrawableTints.Compat.setTintList(shapeDrawable, backgroundTint);
        if (tintMode != null) {
            DrawableTints.Compat.setTintMode(shapeDrawable, tintMode);
        }

        // This layer is tinted transparent, so only its stroke is drawn. The stroke takes
        // colorSurface when useSurfaceColor is set, and is otherwise transparent. It is listed
        // first in the LayerDrawable, so it is drawn under the main shape.
        ShapeLayerDrawable subLayerForStroke = new ShapeLayerDrawable(shapeAppearance);

        subLayerForStroke.setTint(Color.TRANSPARENT);
        float f = (float) strokeWidth;
        ColorStateList colorStateList = strokeColor;
        shapeDrawable.state.strokeWidth = f;
        shapeDrawable.invalidateSelf();
        shapeDrawable.setStrokeColor(colorStateList);


        float f1 = (float) strokeWidth;
        int backgroundColor = useSurfaceColor ? ThemeColors.resolveColor(button, R.attr.colorSurface) : Color.TRANSPARENT;
        subLayerForStroke.state.strokeWidth = f1;
        subLayerForStroke.invalidateSelf();
        subLayerForStroke.setStrokeColor(ColorStateList.valueOf(backgroundColor));

        if (useInsetDrawable) {
            rippleMask = new ShapeLayerDrawable(shapeAppearance);
            // A RippleDrawable mask only limits where the ripple is drawn, so tinting it opaque
            // white (-1) makes the whole shape area eligible.
            DrawableTints.Compat.setTint(rippleMask, -1);
            RippleDrawable rippleDrawable =
                    new RippleDrawable(
                            RippleColors.toRippleColor(rippleColor),
                            new InsetDrawable(
                                    new LayerDrawable(
                                            new Drawable[]{subLayerForStroke, shapeDrawable}),
                                    insetLeft,
                                    insetTop,
                                    insetRight,
                                    insetBottom),
                            rippleMask);
            // buttonLayers must be assigned before getShapeLayer is called below, because
            // getShapeLayer reads the new stack from it.
            buttonLayers = rippleDrawable;
            button.setInternalBackground(rippleDrawable);
        } else {
            rippleMask = new RippleMaskDrawable(shapeAppearance);
            DrawableTints.Compat.setTintList(rippleMask, RippleColors.toRippleColor(rippleColor));
            buttonLayers = new LayerDrawable(new Drawable[]{subLayerForStroke, shapeDrawable, rippleMask});
            button.setInternalBackground(new InsetDrawable(buttonLayers, insetLeft, insetTop, insetRight, insetBottom));
        }

        // Elevation and the button's current drawable state are applied to the main shape after
        // the rebuild, so the new background matches the button's pressed or enabled state.
        ShapeLayerDrawable shapeLayer = getShapeLayer(false);
        if (shapeLayer != null) {
            shapeLayer.applyElevation(elevation);

            shapeLayer.setState(button.getDrawableState());

        }
    }

    /**
     * This changes stroke width and colors on the existing layers without rebuilding them. It does
     * nothing if no background has been built yet.
     */
    public final void updateStroke() {
        ShapeLayerDrawable shapeDrawable = getShapeLayer(false);
        ShapeLayerDrawable subLayerForStroke = getShapeLayer(true);
        if (shapeDrawable != null) {
            float f = (float) strokeWidth;
            ColorStateList colorStateList = strokeColor;
            shapeDrawable.state.strokeWidth = f;
            shapeDrawable.invalidateSelf();
            shapeDrawable.setStrokeColor(colorStateList);
            if (subLayerForStroke != null) {
                float f1 = (float) strokeWidth;
                int backgroundColor = Color.TRANSPARENT;
                if (useSurfaceColor) {
                    backgroundColor = ThemeColors.resolveColor(button, R.attr.colorSurface);
                }

                subLayerForStroke.state.strokeWidth = f1;
                subLayerForStroke.invalidateSelf();
                subLayerForStroke.setStrokeColor(ColorStateList.valueOf(backgroundColor));
            }
        }
    }

}
