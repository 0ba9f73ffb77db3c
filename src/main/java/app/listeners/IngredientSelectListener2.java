/*
 * Keeps the values of one ingredient row and, on click, copies them into the IngredientActivity
 * form. It also sets selectedId, so a later save in IngredientActionListener mode 2 updates this
 * row instead of inserting a new one.
 */
package app.listeners;

import android.view.View;

import com.dalmetec.IngredientActivity;

public final class IngredientSelectListener2 implements View.OnClickListener {
    public final IngredientActivity activity;
    public final int ingredientId;
    public final int familyId;
    public final String code;
    public final String name;
    public final String unit;
    public final double price;
    public final double stock;

    public IngredientSelectListener2(IngredientActivity activity, int ingredientId, int familyId, String code, String name, String unit, double price, double stock) {
        this.activity = activity;
        this.ingredientId = ingredientId;
        this.familyId = familyId;
        this.code = code;
        this.name = name;
        this.unit = unit;
        this.price = price;
        this.stock = stock;
    }

    @Override
    public final void onClick(View v) {
        IngredientActivity activity = this.activity;
        activity.selectedId = this.ingredientId;
        activity.codeLabel.setText(this.code);
        activity.nameInput.setText(this.name);
        activity.priceInput.setText(activity.formatNumber(this.price));
        activity.stockInput.setText(activity.formatNumber(this.stock));
        // The int is boxed, so indexOf looks for an equal Integer. A family that is not in the
        // list leaves the family spinner where it was.
        int pos = activity.familyIds.indexOf(this.familyId);
        if (pos >= 0) {
            activity.familySpinner.setSelection(pos);
        }
        // Only the first 7 entries of UNITS are checked. A unit that matches none of them leaves
        // the unit spinner unchanged.
        for (int i = 0; i < 7; i++) {
            if (IngredientActivity.UNITS[i].equals(this.unit)) {
                activity.unitSpinner.setSelection(i);
            }
        }
    }
}
