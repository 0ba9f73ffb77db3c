/*
 * Dialog button and list handler shared by several screens. The action code set by the constructor
 * decides how target, extra and input are cast and what the click does. Action 0 saves an
 * ingredient quantity to a product's technical sheet, 1 reprints a past ticket, 2 checks the
 * maintenance password, and 3 dispatches the table context menu (edit, move, merge or split an
 * order). Any other code creates a new dining-room table at the next grid slot. Each database
 * write first creates the tables it needs, then asks the owning activity to reload its view.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.InvoiceLine;
import app.model.OrderCode;
import app.model.PaymentInfo;
import app.model.TableInfo;
import com.dalmetec.FicheTechniqueActivity;
import com.dalmetec.HistoriqueTicketActivity;
import com.dalmetec.HistoriqueTicketPrintCallback;
import com.dalmetec.MaintenancePasswordDialog;
import com.dalmetec.PlanSalleActivity;
import com.dalmetec.ReceiptPrinter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class DialogActionListener implements DialogInterface.OnClickListener {
   /**
    * Branch selector. The two specialised constructors fix it to 2 and 4; the general constructor
    * takes it from the caller.
    */
   public final int action;
   public final Object target;
   public final Object extra;
   public final Object input;

   public DialogActionListener(AppCompatActivity target, Object extra, Object input, int action) {
      this.action = action;
      this.target = target;
      this.extra = extra;
      this.input = input;
   }

   /**
    * Password-check variant: the callback is invoked only when the typed text matches the expected
    * password.
    */
   public DialogActionListener(EditText input, MaintenancePasswordDialog.PasswordCallback target, AppCompatActivity extra) {
      this.action = 2;
      this.input = input;
      this.target = target;
      this.extra = extra;
   }

   /**
    * New-table variant: extra holds the size labels shown in the dialog's single-choice list,
    * indexed by the checked row.
    */
   public DialogActionListener(PlanSalleActivity target, EditText input, String[] extra) {
      this.action = 4;
      this.target = target;
      this.input = input;
      this.extra = extra;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.action) {
      case 0: {
         FicheTechniqueActivity ficheActivity = (FicheTechniqueActivity)this.target;
         Spinner spinner = (Spinner)this.extra;
         EditText valueInput = (EditText)this.input;
         int defaultId = FicheTechniqueActivity.DEFAULT_ID;
         ficheActivity.getClass();
         int selectedPosition = spinner.getSelectedItemPosition();
         // A negative position means the spinner has no selection. In that case nothing is saved
         // and the dialog just closes.
         if (selectedPosition >= 0) {
            int productId = ficheActivity.selectedProductId();
            // The spinner was filled from the activity's ingredient name list, so its position
            // also indexes the parallel id and unit lists.
            int ingredientId = ficheActivity.ingredientIds.get(selectedPosition);
            String unit = ficheActivity.ingredientUnits.get(selectedPosition);
            double value = 0.0D;

            try {
               // Commas are replaced with dots, so input like "2,5" parses as 2.5. Any other
               // unparsable text shows a short toast and saves nothing.
               value = Double.parseDouble(valueInput.getText().toString().replace(',', '.'));
            } catch (Exception e) {
               Toast.makeText(ficheActivity, "Valeur invalide", 0).show();
               return;
            }

            SQLiteDatabase db = ficheActivity.dbHelper.getWritableDatabase();
            // Creates the ingredient tables if they are missing, so the first save on a fresh
            // database still finds fiche_technique.
            DatabaseHelper.createIngredientTables(db);
            ContentValues values = new ContentValues();
            values.put("id_produit", productId);
            values.put("id_ingredient", ingredientId);
            String storedUnit;
            // An ingredient with no recorded unit is stored with the unit UNITE.
            if (unit == null) {
               storedUnit = "UNITE";
            } else {
               storedUnit = unit;
            }

            values.put("unite", storedUnit);
            values.put("valeur_utilisee", value);
            db.insert("fiche_technique", null, values);
            // Every confirm inserts a new row, so adding the same ingredient twice gives two rows
            // instead of updating one.
            ficheActivity.loadFiche();
         }

         return;
      }
      case 1: {
         HistoriqueTicketActivity historyActivity = (HistoriqueTicketActivity)this.target;
         OrderCode order = (OrderCode)this.extra;
         List lines = (List)this.input;
         // Printing is handed to ReceiptPrinter with the stored ticket settings, the sale and its
         // lines. The callback reports the outcome back to the history screen.
         ReceiptPrinter.printTicket(historyActivity.dbHelper.getParametreTicket(), order, lines, new HistoriqueTicketPrintCallback(historyActivity));
         return;
      }
      case 2: {
         EditText passwordInput = (EditText)this.input;
         MaintenancePasswordDialog.PasswordCallback callback = (MaintenancePasswordDialog.PasswordCallback)this.target;
         AppCompatActivity context = (AppCompatActivity)this.extra;
         boolean valid = false;
         // A null result counts as a wrong password. Otherwise the text is trimmed again before
         // comparing.
         String password = androidx.recyclerview.widget.TextHelpers.trimmedText(passwordInput);
         if (password != null) {
            password = password.trim();
            // Calendar field 5 is DAY_OF_MONTH and field 2 is MONTH, which counts from 0, hence
            // the +1. The match is an exact string comparison, so leading zeros make it fail.
            Calendar calendar = Calendar.getInstance();
            // The maintenance password is derived from today's day and month
            if (password.equals(String.valueOf(calendar.get(5) * 100 + (calendar.get(2) + 1) + 4812))) {
               valid = true;
            }
         }

         if (valid) {
            if (callback != null) {
               callback.onPasswordEntered();
            }
         } else {
            // On a wrong password a long toast is shown and the callback is not called.
            Toast.makeText(context, "Mot de passe usermaintenance incorrect", 1).show();
         }

         return;
      }
      case 3: {
         PlanSalleActivity planActivity = (PlanSalleActivity)this.target;
         List options = (List)this.extra;
         TableInfo table = (TableInfo)this.input;
         int noTable = PlanSalleActivity.NO_TABLE;
         planActivity.getClass();
         // which is the tapped row index, so the options list must be in the same order as the
         // items shown in the menu.
         String option = (String)options.get(which);
         if ("Modifier table".equals(option)) {
            // Editing needs the modifier_table permission. The edit dialog then offers sizes,
            // states and deletion, handled by DialogConfirmListener.
            if (!PermissionChecker.hasPermission("modifier_table")) {
               Toast.makeText(planActivity, "Modification table non autorisée", 1).show();
            } else {
               EditText nameInput = new EditText(planActivity);
               nameInput.setText(table.name);
               String[] choices = new String[]{"PETITE", "MOYENNE", "GRANDE", "Etat libre", "Etat occupe", "Etat note client", "Supprimer table"};
               (new AlertDialog.Builder(planActivity)).setTitle("Modifier " + table.name).setView(nameInput).setItems(choices, new DialogConfirmListener(planActivity, nameInput, table, choices)).setNegativeButton("Annuler", null).show();
            }
         } else if ("Déplacer commande".equals(option)) {
            planActivity.handleTableAction(table, "deplacer");
         } else if ("Fusionner avec autre table".equals(option)) {
            planActivity.handleTableAction(table, "fusionner");
         } else if ("Séparer addition".equals(option)) {
            if (!PermissionChecker.hasPermission("separer_addition")) {
               Toast.makeText(planActivity, "Séparation non autorisée", 1).show();
            } else if (planActivity.canOpenTable(table)) {
               PaymentInfo openOrder = planActivity.tableManager.findOpenOrder(table.id);
               if (openOrder != null) {
                  ArrayList orderLines = planActivity.tableManager.getOrderLines(openOrder.id, false);
                  if (orderLines.isEmpty()) {
                     Toast.makeText(planActivity, "Aucun article à séparer", 1).show();
                  } else {
                     String[] labels = new String[orderLines.size()];
                     // Each label shows the designation, the quantity and the line total with two
                     // decimals in the device locale, so the decimal separator may be a comma. The
                     // same checked array is passed to both the multi-choice listener and
                     // SplitTableChoiceListener.
                     boolean[] checked = new boolean[orderLines.size()];

                     for(int index = 0; index < orderLines.size(); ++index) {
                        InvoiceLine line = (InvoiceLine)orderLines.get(index);
                        labels[index] = line.designation + "  x" + String.valueOf(line.quantity) + "  = " + String.format(Locale.getDefault(), "%.2f DH", line.lineTotal);
                        checked[index] = false;
                     }

                     (new AlertDialog.Builder(planActivity)).setTitle("Articles à séparer").setMultiChoiceItems(labels, checked, new MultiChoiceListener(checked, 0)).setPositiveButton("Choisir table", new SplitTableChoiceListener(planActivity, orderLines, checked, table, openOrder)).setNegativeButton("Annuler", null).show();
                  }
               }
            }
         }

         return;
      }
      default: {
         PlanSalleActivity planActivity = (PlanSalleActivity)this.target;
         EditText nameInput = (EditText)this.input;
         String[] sizes = (String[])this.extra;
         int noTable = PlanSalleActivity.NO_TABLE;
         planActivity.getClass();
         // A blank name falls back to "T".
         String typedName = nameInput.getText().toString().trim();
         String tableName;
         if (typedName.isEmpty()) {
            tableName = "T";
         } else {
            tableName = typedName;
         }

         // The dialog is cast to AlertDialog to read its single-choice list. If no row is checked,
         // the size defaults to MOYENNE.
         int checkedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
         String size;
         if (checkedPosition >= 0) {
            size = sizes[checkedPosition];
         } else {
            size = "MOYENNE";
         }

         SQLiteDatabase db = planActivity.database.getWritableDatabase();
         // Ensures the salle schema exists before inserting into salle_table.
         DatabaseHelper.ensureSalleSchema(db);
         ContentValues values = new ContentValues();
         values.put("nom_table", tableName);
         values.put("taille", size);
         values.put("etat", "libre");
         // The new table's position is one past the current count; for example, with 5 tables it
         // becomes position 6.
         int position = planActivity.database.getSalleTables().size() + 1;
         values.put("position_table", position);
         int index = position - 1;
         // Tables are laid out four per row. Position 6 gives index 5, so x = 20 + 1*190 = 210 and
         // y = 20 + 1*135 = 155.
         values.put("position_x", 20 + index % 4 * 190);
         values.put("position_y", 20 + index / 4 * 135);
         db.insert("salle_table", null, values);
         // Redraws the floor plan so the new table appears.
         planActivity.renderTables();
         return;
      }
      }
   }
}
