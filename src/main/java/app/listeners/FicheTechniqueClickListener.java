/*
 * Buttons on the technical-sheet screen. Action 0 reloads the sheet; any other code opens a dialog
 * for adding an ingredient quantity to the selected product. The dialog is built only when a
 * product is selected and at least one ingredient exists. Its Ajouter button hands the spinner and
 * value field to DialogActionListener action 0, which parses and stores the entry.
 */
package app.listeners;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalmetec.FicheTechniqueActivity;

public final class FicheTechniqueClickListener implements View.OnClickListener {
   public final int action;
   public final FicheTechniqueActivity activity;

   public FicheTechniqueClickListener(FicheTechniqueActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0: {
         int defaultId = FicheTechniqueActivity.DEFAULT_ID;
         this.activity.loadFiche();
         return;
      }
      default: {
         int defaultId = FicheTechniqueActivity.DEFAULT_ID;
         // A product id of 0 is treated as no product available, so the user is told to create
         // products first.
         if (this.activity.selectedProductId() == 0) {
            Toast.makeText(this.activity, "Créer d\'abord les produits", 0).show();
         } else {
            // Ingredients are reloaded before the check, so the spinner below shows the current
            // list and its positions line up with ingredientIds.
            this.activity.loadIngredients();
            if (this.activity.ingredientIds.isEmpty()) {
               Toast.makeText(this.activity, "Créer d\'abord les ingrédients", 0).show();
            } else {
               LinearLayout layout = new LinearLayout(this.activity);
               layout.setOrientation(LinearLayout.VERTICAL);
               Spinner spinner = new Spinner(this.activity);
               spinner.setAdapter(new ArrayAdapter(this.activity, android.R.layout.simple_spinner_dropdown_item, this.activity.ingredientNames));
               EditText valueInput = new EditText(this.activity);
               valueInput.setHint("Valeur utilisée par produit");
               // Decimal keypad; the saving side also accepts a comma as the decimal separator.
               valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
               layout.addView(this.activity.createLabel("Ingrédient"));
               layout.addView(spinner);
               layout.addView(this.activity.createLabel("Quantité utilisée"));
               layout.addView(valueInput);
               (new AlertDialog.Builder(this.activity)).setTitle("Ajouter ingrédient").setView(layout).setPositiveButton("Ajouter", new DialogActionListener(this.activity, spinner, valueInput, 0)).setNegativeButton("Annuler", null).show();
            }
         }
         return;
      }
      }
   }
}
