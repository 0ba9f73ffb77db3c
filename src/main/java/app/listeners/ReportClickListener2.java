/*
 * Handles clicks on a report screen, with the action chosen by the mode given at construction.
 * Mode 0 just closes the activity. Any other mode first reads the ticket settings and stops with a
 * message when no printer address is set. It then builds a plain-text cumulative journal from the
 * activity's total, ticket count, payment rows and product rows, and sends it to the printer. The
 * outcome comes back through a callback adapter built on the activity.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import app.model.AppSettings;

import com.dalmetec.DetailRapportActivity;
import com.dalmetec.DetailRapportCallbackAdapter;
import com.dalmetec.ReceiptPrinter;

import java.util.List;
import java.util.Locale;

public final class ReportClickListener2 implements View.OnClickListener {
    public final int mode;
    public final DetailRapportActivity activity;
    @Override
    public final void onClick(View v) {
        int _mode = this.mode;
        DetailRapportActivity outer = this.activity;
        switch (_mode) {

            case 0: {

                    int constVAL = outer.ZERO;
                    outer.finish();


            break; }




            default:{

                    // The printer check runs before any totals are read, so a missing settings row
                    // or a null or empty IP ends the click with a long toast and sends nothing.
                    AppSettings dr3 = outer.repo.getParametreTicket();
                    if (dr3 == null || dr3.printerIp == null || dr3.printerIp.isEmpty()) {
                        // pickLocalized receives the French, English and Arabic wording of the
                        // same message.
                        Toast.makeText(outer, outer.pickLocalized(
                                "Veuillez configurer l'imprimante (Parametres)",
                                "Please configure the printer (Settings)",
                                "يرجى إعداد الطابعة"),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    double total = outer.getTotal();
                    int tickets = outer.getTicketCount();
                    List<String[]> payments = outer.getPaymentRows();
                    // At most 200 product rows are requested for the journal.
                    List<String[]> topProds = outer.getTopProducts(200);

                    StringBuilder sbCumule = new StringBuilder();
                    sbCumule.append("===== JOURNAL CUMULE =====\n");
                    sbCumule.append("Periode: ").append(outer.getPeriodLabel()).append("\n");
                    sbCumule.append("Caissier: ").append(outer.caissier).append("\n");
                    sbCumule.append("Tickets: ").append(tickets).append("\n");
                    sbCumule.append("TOTAL: ").append(String.format(Locale.getDefault(), "", total, outer.getCurrencySymbol())).append("\n");
                    sbCumule.append("------------------------------\n");

                    sbCumule.append("PAR MODE DE PAIEMENT\n");
                    // An empty payment or product list still prints its heading, followed by a
                    // placeholder line, so the journal keeps the same sections.
                    if (payments.isEmpty()) {
                        sbCumule.append("Aucun paiement.\n");
                    } else {
                        for (String[] p : payments) {
                            sbCumule.append(String.format(Locale.getDefault(), "", p[0], p[1], outer.getCurrencySymbol()));
                        }
                    }
                    sbCumule.append("------------------------------\n");

                    sbCumule.append("PRODUITS VENDUS\n");
                    if (topProds.isEmpty()) {
                        sbCumule.append("Aucun produit vendu.\n");
                    } else {
                        sbCumule.append(String.format(Locale.getDefault(), "", "", "Produit", "Total"));
                        for (String[] p : topProds) {
                            // A null product name becomes empty so the length check cannot throw.
                            // Longer names keep their first 18 characters, so a 25-character name
                            // loses its last 7.
                            String name = p[0] != null ? p[0] : "";
                            if (name.length() > 18) name = name.substring(0, 18);
                            sbCumule.append(String.format(Locale.getDefault(), "", p[1], name, p[2]));
                        }
                    }
                    sbCumule.append("------------------------------\n");
                    sbCumule.append("TOTAL GENERAL: ").append(String.format(Locale.getDefault(), "", total, outer.getCurrencySymbol())).append("\n");

                    Toast.makeText(outer, "Envoi du journal cumulé...", Toast.LENGTH_SHORT).show();
                    // The whole journal goes out as one string. printRaw does the printing and
                    // reports its result through the adapter built on this activity.
                    ReceiptPrinter.printRaw(dr3, sbCumule.toString(), new DetailRapportCallbackAdapter(outer));


            break; }



        }
    }
    public ReportClickListener2(DetailRapportActivity activity,int mode) {
        this.mode = mode;this.activity = activity;
    }
}
