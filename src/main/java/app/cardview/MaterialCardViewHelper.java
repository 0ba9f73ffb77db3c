/*
 * Builds and keeps the drawables of a MaterialCardView and derives its insets and inner padding.
 * The constructor builds the background shape from the card's attributes, applies any card corner
 * radius to all four corners, and passes the model to setShapeAppearance. That method keeps the
 * background, foreground and ripple shapes on the same model. getLayerDrawable lazily stacks the
 * ripple, the foreground and the checked icon at layer 2, which the checked-icon methods and
 * updateLayerInsets then change. Insets and padding share the compat-padding arithmetic: 1.5 times
 * the maximum elevation vertically, the elevation horizontally, plus the largest corner padding
 * when isCornerPaddingUsed.
 */
package app.cardview;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import card.CardViewBase;

import com.dalmetec.R;

import easing.Interpolators;

import motion.ThemeMotion;

import res.Styleables;

import shape.CornerStyle;
import shape.CutCorner;
import shape.FixedCornerSize;
import shape.ModelShapeDrawable;
import shape.RoundCorner;
import shape.ShapeModel;

public final class MaterialCardViewHelper {

  /**
   * A ColorDrawable on API 28 and lower and null above; setCheckedIcon falls back to it when given
   * no icon.
   */
  public static final ColorDrawable compatBackground =
      Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;

  /**
   * About 0.7071. For a round corner of radius r, the midpoint of the arc sits r times (1 -
   * cos45), about 0.293 r, in from each edge.
   */
  public static final double cos45 = Math.cos(Math.toRadians(45));
  public final Rect contentPadding = new Rect();

  public final ModelShapeDrawable backgroundShape;
  public final ModelShapeDrawable foregroundShape;
  public final TimeInterpolator checkInterpolator;
  public final int checkDurationOut;
  public final int checkDurationIn;

  public final MaterialCardView cardView;

  public LayerDrawable layerDrawable;

  public Drawable checkedIconDrawable;
  public boolean shouldUpdate;
  public boolean backgroundSet = false;

  public Drawable foregroundDrawable;

  public RippleDrawable rippleDrawable;

  public ModelShapeDrawable rippleShape;
  public ShapeModel shapeAppearance;

  public ValueAnimator checkAnimator;
  public float checkedProgress = 0f;

  public int gravity;
  public int insetStart;
  public int insetEnd;
  public int insetBottom;

  public ColorStateList rippleColor;
  public ColorStateList tintList;
  public ColorStateList borderColor;

  /** Padding needed so that content stays inside a corner of the given size. */
  public static float cornerPadding(CornerStyle corner, float cornerSize) {
    // For a corner size of 16, a round corner gives 16 times 0.293, about 4.69, a cut corner gives
    // 8, and any other corner style gives 0.
    if (corner instanceof RoundCorner) {
      return (float) (cornerSize * (1 - cos45));
    } else if (corner instanceof CutCorner) {
      return cornerSize / 2f;
    }

    return 0f;
  }

  public MaterialCardViewHelper(
      MaterialCardView card, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    cardView = card;

    backgroundShape = new ModelShapeDrawable(card.getContext(), attrs, defStyleAttr, defStyleRes);
    backgroundShape.initElevationOverlay(card.getContext());
    backgroundShape.applyShadowColor();

    ShapeModel shapeAppearanceModel = backgroundShape.drawableState.shapeModel;


    // The builder starts from the model the background shape read from the attributes, so only the
    // corners set below change.
    ShapeModel.Builder b = new ShapeModel.Builder(shapeAppearanceModel);

    TypedArray a =
            card.getContext()
                    .obtainStyledAttributes(attrs, Styleables.CARD_VIEW, defStyleAttr, R.style.CardView);

    // Index 3 is the card corner radius; it is applied to all four corners.
    if (a.hasValue(3)) {
      float cornerRadius = a.getDimension(3, 0);
      b.topLeftCornerSize = new FixedCornerSize(cornerRadius);
      b.topRightCornerSize = new FixedCornerSize(cornerRadius);
      b.bottomRightCornerSize = new FixedCornerSize(cornerRadius);
      b.bottomLeftCornerSize = new FixedCornerSize(cornerRadius);
    }

    // foregroundShape is created before setShapeAppearance so that it receives the model too.
    // rippleShape is still null at this point and gets the model when getLayerDrawable builds it.
    foregroundShape = new ModelShapeDrawable();
    setShapeAppearance(new ShapeModel(b));

    checkInterpolator =
            ThemeMotion.resolveInterpolator(
                    card.getContext(),
                    R.attr.motionEasingLinearInterpolator,
                    Interpolators.LINEAR);
    // 300 is passed as the default duration, which setCheckedState uses in milliseconds.
    checkDurationIn =
            ThemeMotion.resolveDuration(
                    card.getContext(),
                    R.attr.motionDurationShort2,
                    300);
    checkDurationOut =
            ThemeMotion.resolveDuration(
                    card.getContext(),
                    R.attr.motionDurationShort1,
                    300);

    a.recycle();
  }

  /**
   * Returns the largest of the four corner paddings, each taken from the corner's style and its
   * size resolved against the current bounds. The result is 0 when no corner is round or cut.
   */
  public float getMaxCornerPadding() {
    return Math.max(
        Math.max(
            cornerPadding(shapeAppearance.topLeftCorner, backgroundShape.getTopLeftCornerSize()),
            cornerPadding(shapeAppearance.topRightCorner,
                backgroundShape.drawableState.shapeModel.topRightCornerSize.resolve(backgroundShape.getBoundsF()))),
        Math.max(
            cornerPadding(shapeAppearance.bottomRightCorner,
                backgroundShape.drawableState.shapeModel.bottomRightCornerSize.resolve(backgroundShape.getBoundsF())),
            cornerPadding(shapeAppearance.bottomLeftCorner,
                backgroundShape.drawableState.shapeModel.bottomLeftCornerSize.resolve(backgroundShape.getBoundsF()))));
  }

  public LayerDrawable getLayerDrawable() {
    // The ripple is created once. With no mask layer it is bounded by rippleShape, whose model
    // follows later setShapeAppearance calls.
    if (rippleDrawable == null) {
      rippleShape = new ModelShapeDrawable(shapeAppearance);

      RippleDrawable bg =
              new RippleDrawable(rippleColor, null, rippleShape);
      rippleDrawable = bg;

    }

    if (layerDrawable == null) {
      // The ripple is drawn at the bottom, the foreground above it and the checked icon on top.
      // The id on layer 2 lets setCheckedIcon swap the icon later without rebuilding the stack.
      layerDrawable = new LayerDrawable(new Drawable[] {rippleDrawable, foregroundShape, checkedIconDrawable});
      layerDrawable.setId(2, R.id.mtrl_card_checked_layer_id);
    }

    return layerDrawable;
  }

  /**
   * Wraps a drawable with insets that leave room for the compat shadow padding.
   *
   * @param background Background drawable to be wrapped.
   * @return Drawable that should be set as a cardView's background.
   */
  public CardInsetDrawable createInsetDrawable(Drawable background) {
    int vInset = 0, hInset = 0;
    // Example: with maximum elevation 4 and a round-corner padding of 4.69, vertical padding is 6
    // + 4.69 and horizontal is 4 + 4.69, rounded up to insets 11 and 9. Without compat padding
    // both insets stay 0.
    if (cardView.getUseCompatPadding()) {
      float verticalPadding = (float) (cardView.getMaxCardElevation() * 1.5);
      float horizontalPadding = cardView.getMaxCardElevation();

      if (isCornerPaddingUsed()) {
        float cornerPadding = getMaxCornerPadding();
        verticalPadding += cornerPadding;
        horizontalPadding += cornerPadding;
      }
      vInset = (int) Math.ceil(verticalPadding);
      hInset = (int) Math.ceil(horizontalPadding);
    }
    return new CardInsetDrawable(background, hInset, vInset, hInset, vInset);
  }

  /**
   * Updates the layer inset of the checked icon layer.
   *
   * @param width The current width of the CardView.
   * @param height The current height of the CardView.
   */
  public void updateLayerInsets(int width, int height) {
    if (layerDrawable != null) {
      int deltaX = 0;
      int deltaY = 0;
      if (cardView.getUseCompatPadding()) {
        float verticalPadding = (float) (cardView.getMaxCardElevation() * 1.5);
        float horizontalPadding = cardView.getMaxCardElevation();

        if (isCornerPaddingUsed()) {
          float cornerPadding = getMaxCornerPadding();

          verticalPadding += cornerPadding;
          horizontalPadding += cornerPadding;
        }
        // Doubled because the padding applies on both sides of the card.
        deltaX = (int) Math.ceil(horizontalPadding * 2);
        deltaY = (int) Math.ceil(verticalPadding * 2);
      }
      // With end gravity the left inset pushes the icon layer to the right edge: width 400,
      // insetStart 16, insetEnd 24 and no compat padding give left 360 and right 16. Without end
      // gravity these values swap. Top and bottom follow bottom gravity in the same way.
      int left = ((gravity & Gravity.END) == Gravity.END) ? width - this.insetStart - this.insetEnd - deltaX : this.insetStart;
      int bottom = ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) ? this.insetStart : height - this.insetStart - this.insetEnd - deltaY;
      int right = ((gravity & Gravity.END) == Gravity.END) ? this.insetStart : width - this.insetStart - this.insetEnd - deltaX;
      int top = ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) ? height - this.insetStart - this.insetEnd - deltaY : this.insetStart;
      // In right-to-left layouts left and right are swapped, so start and end follow the reading
      // direction.
      if (cardView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
        layerDrawable.setLayerInset(2, right, top, left, bottom);
      } else {
        layerDrawable.setLayerInset(2, left, top, right, bottom);
      }
    }
  }

  /** Sets the inset background and foreground drawables on the card. */
  public void updateBackground() {
    // Once backgroundSet is true the card keeps its current background, and only the foreground is
    // replaced.
    if (!backgroundSet) {
      cardView.setBackgroundInternal(createInsetDrawable(backgroundShape));
    }

    cardView.setForeground(createInsetDrawable(foregroundDrawable));
  }

  /**
   * Sets the checked state on the card.
   *
   * @param animate if the state change should animate
   * @param checked if the checked state is checked
   */
  public void setCheckedState(boolean checked, boolean animate) {
    if (checkedIconDrawable == null) {
      return;
    }
    if (animate) {
      // targetCheckedProgress is the fraction of the change still to run, and the duration scales
      // with it. Checking from 0.25 with a duration of 300 runs 0.75 times 300 = 225, while
      // unchecking from 0.25 runs 75.
      float endProgress = checked ? 1f : 0f;
      float targetCheckedProgress = checked ? 1f - checkedProgress : checkedProgress;

      // A running animation is cancelled first, so only one animator drives checkedProgress; the
      // new one starts from the current progress, not from 0 or 1.
      if (checkAnimator != null) {
        checkAnimator.cancel();
        checkAnimator = null;
      }

      checkAnimator = ValueAnimator.ofFloat(checkedProgress, endProgress);

      checkAnimator.addUpdateListener(
          new CheckedUpdateListener(0, this));
      checkAnimator.setInterpolator(checkInterpolator);
      checkAnimator.setDuration((long) ((checked ? checkDurationIn : checkDurationOut) * targetCheckedProgress));
      checkAnimator.start();
    } else {
      // Without animation the icon jumps straight to fully shown or fully hidden.
      checkedIconDrawable.setAlpha(checked ? 255 : 0);
      checkedProgress = checked ? 1f : 0f;
    }
  }

  public void setCheckedIcon(Drawable checkedIcon) {
    if (checkedIcon != null) {
      // mutate gives this card its own drawable state, so the tint does not spread to other users
      // of the same icon. The current checked state is then applied without animation.
      checkedIconDrawable = checkedIcon.mutate();
      checkedIconDrawable.setTintList(tintList);
      setCheckedState(cardView.checked, false);
    } else {
      checkedIconDrawable = compatBackground;
    }

    LayerDrawable layerDrawable = this.layerDrawable;
    // The icon layer is swapped in place only if the stack already exists; otherwise
    // getLayerDrawable picks up checkedIconDrawable when it builds the stack.
    if (layerDrawable != null) {
      layerDrawable.setDrawableByLayerId(
          R.id.mtrl_card_checked_layer_id, checkedIconDrawable);
    }
  }

  public void setShapeAppearance(ShapeModel shapeAppearance) {
    this.shapeAppearance = shapeAppearance;

    backgroundShape.setShapeAppearanceModel(shapeAppearance);

    // Shadow bitmap drawing is turned on only for shapes that are not round rects.
    backgroundShape.shadowBitmapDrawingEnabled = !backgroundShape.isRoundRect();

    if (foregroundShape != null) {
      foregroundShape.setShapeAppearanceModel(shapeAppearance);
    }
    if (rippleShape != null) {
      rippleShape.setShapeAppearanceModel(shapeAppearance);
    }
  }

  public boolean isCornerPaddingUsed() {
    // True only when overlap prevention, a round-rect background and compat padding are all on.
    return cardView.getPreventCornerOverlap() && backgroundShape.isRoundRect() && cardView.getUseCompatPadding();
  }

  public void updateContentPadding() {
    float cornerPadding = 0f;

    // Corner padding counts whenever overlap prevention is on and the shape is not a round rect,
    // or when isCornerPaddingUsed holds.
    if (cardView.getPreventCornerOverlap() && !backgroundShape.isRoundRect() || isCornerPaddingUsed()) {
      cornerPadding = getMaxCornerPadding();
    }
    float offset = 0f;
    if (cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding()) {
      // Example: a corner padding of 4.69 with card radius 8 gives an offset of 8 times 0.293,
      // about 2.34, and an inset of (int) 2.35 = 2. The cast truncates toward zero, and a negative
      // difference gives a negative inset.
      offset = (float) ((1 - cos45) * cardView.getCardViewRadius());
    }
    int inset = (int) (cornerPadding - offset);

    // The inset is added to each side of contentPadding, and the result reaches the card delegate
    // through CardViewBase.paddingImpl.
    cardView.innerPadding.set(contentPadding.left + inset, contentPadding.top + inset, contentPadding.right + inset, contentPadding.bottom + inset);
    CardViewBase.paddingImpl.updatePadding(cardView.cardDelegate);
  }

}
