/*
 * Handles two printer buttons, chosen by kind. Kind 0 saves a new network printer from the family
 * screen's form and resets the form. Any other kind sends a test ticket from the main screen to
 * the entered address. The constructor fields take different meanings per kind, so each branch
 * recasts them before use.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AppSettings;
import app.model.MenuItem;

import com.dalmetec.FamilleActivity;
import com.dalmetec.MainActivity;
import com.dalmetec.MainPrintCallback;
import com.dalmetec.ReceiptPrinter;

public final class PrinterClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final TextView ipField;
    public final TextView portField;
    public final Object target;
    public final Object callback;

    /**
     * 0 adds a printer on FamilleActivity; any other value runs the test print on MainActivity.
     */
    public final int kind;
    public PrinterClickListener(AppCompatActivity activity, TextView ipField, TextView portField, Object target, Object callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.ipField = ipField;
        this.portField = portField;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FamilleActivity famille = (FamilleActivity) this.activity;
                // In this branch the fields shift: ipField holds the name, portField the IP,
                // target the port, and callback a Runnable to run after a save.
                EditText nameText = (EditText) this.ipField;
                EditText ipText = (EditText) this.portField;
                EditText portText = (EditText) this.target;
                Runnable onAdded = (Runnable) this.callback;
                // forces class initialization
                int defaultValue = FamilleActivity.DEFAULT_VALUE;
                try {
                    String nom = nameText.getText().toString().trim();
                    String ip = ipText.getText().toString().trim();
                    // 9100 is kept when the port text is empty or not an integer, for example
                    // "abc", because the parse error is ignored.
                    int port = 9100;
                    try {
                        port = Integer.parseInt(portText.getText().toString().trim());
                    } catch (Exception exception) {
                        // empty catch block
                    }
                    // Name and IP are both required; the port is not range-checked.
                    if (!nom.isEmpty() && !ip.isEmpty()) {
                        famille.db.saveImprimante(new MenuItem(nom, ip, port, true));
                        Toast.makeText(famille, famille.localize("Imprimante ajout\u00e9e", "Printer added", "\u062a\u0645\u062a \u0625\u0636\u0627\u0641\u0629 \u0627\u0644\u0637\u0627\u0628\u0639\u0629"), 0).show();
                        nameText.setText("");
                        ipText.setText("");
                        // The form returns to its defaults, and onAdded runs only after a
                        // successful save, so the caller can refresh its printer list.
                        portText.setText("9100");
                        onAdded.run();
                    } else {
                        Toast.makeText(famille, famille.localize("Nom et IP obligatoires", "Name and IP are required", "\u0627\u0644\u0627\u0633\u0645 \u0648 IP \u0636\u0631\u0648\u0631\u064a\u0627\u0646"), 0).show();
                    }
                } catch (Exception e) {
                    // Any exception from the save or the form updates is shown in a long toast
                    // with its message.
                    Toast.makeText(famille, famille.localize("Erreur ajout imprimante: ", "Add printer error: ", "\u062e\u0637\u0623 \u0625\u0636\u0627\u0641\u0629 \u0627\u0644\u0637\u0627\u0628\u0639\u0629: ") + e.getMessage(), 1).show();
                }
                break;
            }
            default: {
                MainActivity main = (MainActivity) this.activity;
                // current may be null; then ticket width 58, currency DH and language FR are used.
                AppSettings current = (AppSettings) this.target;
                TextView headerView = (TextView) this.callback;
                // forces class initialization
                String[] names = MainActivity.languageNames;
                String ip = this.ipField.getText().toString().trim();
                int port = 9100;
                try {
                    // Non-numeric port text falls back to 9100, as in the other branch.
                    port = Integer.parseInt(this.portField.getText().toString());
                } catch (NumberFormatException numberFormatException) {
                    // empty catch block
                }
                if (ip.isEmpty()) {
                    // pickByLanguage picks one of three message variants. An empty IP stops here,
                    // before anything is sent.
                    Toast.makeText(main, main.pickByLanguage("Veuillez saisir l'adresse IP", "Please enter the IP address", "\u0627\u0644\u0645\u0631\u062c\u0648 \u0625\u062f\u062e\u0627\u0644 \u0639\u0646\u0648\u0627\u0646 IP"), 0).show();
                    return;
                }
                // A temporary settings object carries the typed IP and port, so the test goes to
                // the entered address rather than through the saved settings object.
                AppSettings tmp = new AppSettings();
                tmp.printerIp = ip;
                tmp.printerPort = port;
                tmp.ticketWidth = current != null ? current.ticketWidth : 58;
                // The header view's current text becomes the restaurant name on the test ticket.
                tmp.restaurantName = headerView.getText().toString();
                tmp.thankYouMessage = main.pickByLanguage("Test d'impression r\u00e9ussi !", "Print test successful!", "\u062a\u0645 \u0627\u062e\u062a\u0628\u0627\u0631 \u0627\u0644\u0637\u0628\u0627\u0639\u0629 \u0628\u0646\u062c\u0627\u062d!");
                tmp.setCurrency(current != null ? current.getCurrency() : "DH");
                tmp.setLanguage(current != null ? current.getLanguage() : "FR");
                Toast.makeText(main, "Envoi du test vers " + ip + ":" + port + "...", 0).show();
                // The toast appears before sending; the result of the print is passed to
                // MainPrintCallback.
                ReceiptPrinter.printRaw(tmp, "=== TEST IMPRIMANTE ===\nSuperCaisse\nConnexion reussie !\n", new MainPrintCallback(main));
                break;
            }
        }
    }
}
