/*
 * Handles the sales screen's buttons, with each instance bound to one action code. Most codes
 * forward to a VenteActivity method. Several pairs do the same thing: 4 and 13, 14 and 19, 15 and
 * 20, 16 and 21, 17 and 22, 6 and 23, 7 and 24. Code 18 closes the cart dialog, and the default
 * closes it and then validates the sale. The codes that act on a cart line (5 and 9 to 12) do
 * nothing when no line is selected.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.model.AppSettings;
import app.model.Basket;
import app.model.OrderCode;
import app.util.TaskRunner;
import com.google.zxing.integration.android.IntentIntegrator;
import com.dalmetec.VenteActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class VenteActionListener implements View.OnClickListener {
   public final int action;
   public final VenteActivity activity;

   public VenteActionListener(VenteActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0: {
         this.activity.finish();
         return;
      }
      case 1: {
         // The end bound is today's date as yyyy-MM-dd, and TOUS is passed as the third filter
         // argument.
         ArrayList sales = this.activity.db.getVentesByDate(androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), "TOUS");
         if (sales.isEmpty()) {
            Toast.makeText(this.activity, "Aucune vente aujourd\'hui", 0).show();
         } else {
            // The first sale returned is the one shown as the latest, with its details loaded by
            // id.
            OrderCode lastSale = (OrderCode)sales.get(0);
            this.activity.showTicket(lastSale, this.activity.db.getVenteDetails(lastSale.id), false);
         }

         return;
      }
      case 2: {
         this.activity.getClass();
         // Starts a ZXing scan over all barcode formats on camera 0, beeping on success, without
         // locking orientation and without saving the image. The result is delivered to the
         // activity's result callback.
         IntentIntegrator integrator = new IntentIntegrator(this.activity);
         integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
         integrator.setPrompt("Pointez la caméra vers le code-barres");
         integrator.setCameraId(0);
         integrator.setBeepEnabled(true);
         integrator.setOrientationLocked(false);
         integrator.setBarcodeImageEnabled(false);
         integrator.initiateScan();
         return;
      }
      case 3: {
         AppSettings settings = this.activity.db.getParametreTicket();
         // Printing needs a non-blank printer IP in the ticket settings. The job runs on a new
         // thread with TaskRunner code 14, so it stays off the UI thread.
         if (settings != null && settings.printerIp != null && !settings.printerIp.trim().isEmpty()) {
            (new Thread(new TaskRunner(this.activity, 14, settings))).start();
         } else {
            Toast.makeText(this.activity, "Imprimante caisse non configurée", 1).show();
         }

         return;
      }
      case 4: {
         this.activity.showCartDialog();
         return;
      }
      case 5: {
         int lineIndex = this.activity.getSelectedLineIndex();
         if (lineIndex >= 0) {
            Basket line = this.activity.panierList.get(lineIndex);
            // Adds one unit (2.0 becomes 3.0), then recomputes the line totals before redrawing
            // that row and the cart totals.
            line.quantity += 1.0D;
            line.computeTotals();
            this.activity.cartAdapter.notifyItemChanged(lineIndex);
            this.activity.refreshTotals();
         }

         return;
      }
      case 6: {
         this.activity.printTableNote();
         return;
      }
      case 7: {
         this.activity.showTablePaymentDialog();
         return;
      }
      case 8: {
         this.activity.validateSale();
         return;
      }
      case 9: {
         int lineIndex = this.activity.getSelectedLineIndex();
         if (lineIndex >= 0) {
            // Decrementing the line is delegated to the activity.
            this.activity.decrementLine(lineIndex);
         }

         return;
      }
      case 10: {
         int lineIndex = this.activity.getSelectedLineIndex();
         if (lineIndex >= 0) {
            ArrayList items = this.activity.panierList;
            // After removal the selection is cleared and the rows from lineIndex onward are
            // rebound, so their positions stay correct.
            items.remove(lineIndex);
            this.activity.cartAdapter.selectedPosition = -1;
            this.activity.cartAdapter.notifyItemRemoved(lineIndex);
            this.activity.cartAdapter.notifyItemRangeChanged(lineIndex, items.size());
            this.activity.refreshTotals();
         }

         return;
      }
      case 11: {
         int lineIndex = this.activity.getSelectedLineIndex();
         if (lineIndex >= 0) {
            this.activity.showLineMessageDialog(lineIndex);
         }

         return;
      }
      case 12: {
         int lineIndex = this.activity.getSelectedLineIndex();
         if (lineIndex >= 0) {
            this.activity.showLineDiscountDialog(lineIndex);
         }

         return;
      }
      case 13: {
         this.activity.showCartDialog();
         return;
      }
      case 14: {
         this.activity.confirmClearCart();
         return;
      }
      case 15: {
         this.activity.showGlobalMessageDialog();
         return;
      }
      case 16: {
         this.activity.showExtraAmountDialog();
         return;
      }
      case 17: {
         this.activity.showGlobalDiscountDialog();
         return;
      }
      case 18:
         this.activity.cartDialog.dismiss();
         return;
      case 19: {
         VenteActivity venteActivity = this.activity;
         venteActivity.confirmClearCart();
         return;
      }
      case 20: {
         VenteActivity venteActivity = this.activity;
         venteActivity.showGlobalMessageDialog();
         return;
      }
      case 21: {
         VenteActivity venteActivity = this.activity;
         venteActivity.showExtraAmountDialog();
         return;
      }
      case 22: {
         VenteActivity venteActivity = this.activity;
         venteActivity.showGlobalDiscountDialog();
         return;
      }
      case 23: {
         VenteActivity venteActivity = this.activity;
         venteActivity.printTableNote();
         return;
      }
      case 24: {
         this.activity.showTablePaymentDialog();
         return;
      }
      default:
         // Closes the cart dialog first, then validates the sale.
         this.activity.cartDialog.dismiss();
         this.activity.validateSale();
         return;
      }
   }
}
