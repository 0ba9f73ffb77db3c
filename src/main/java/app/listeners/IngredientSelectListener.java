/*
 * Keeps the purchase dialog's price field in step with the chosen ingredient.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dalmetec.AchatIngredientActivity;

public final class IngredientSelectListener implements AdapterView.OnItemSelectedListener {
    public final AchatIngredientActivity activity;
    public final EditText priceField;

    public IngredientSelectListener(AchatIngredientActivity activity, EditText priceField) {
        this.activity = activity;
        this.priceField = priceField;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AchatIngredientActivity activity = this.activity;
        // position indexes ingredientPrices, which runs parallel to the ingredientNames list shown
        // by the spinner. Each selection overwrites whatever price the user typed.
        String price = activity.formatAmount(activity.ingredientPrices.get(position).doubleValue());
        priceField.setText(price);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
