/*
 * Runs the point-of-sale sale screen: it lists product families and their products, builds a cart
 * of Basket lines from taps, typed barcodes or camera scans, applies line and global discounts,
 * and then either opens a payment dialog or, in table mode, stores the cart on the table's open
 * order and sends kitchen tickets. panierList is the shared state; every change to it is followed
 * by refreshTotals, which recomputes the subtotal and global discount and redraws the labels, the
 * cart panel and the HTML ticket. Settings are re-read from db.getParametreTicket on each use, so
 * language, currency, printers and message rules follow the stored values. onCreate must run
 * first, because it creates db and the adapters and resolves the table's open order.
 */
package com.dalmetec;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.adapter.FamilyAdapter;
import app.adapter.PanierAdapter;
import app.adapter.ProductAdapter;
import app.model.AppSettings;
import app.model.Basket;
import app.model.DeliveryInfo;
import app.model.Voucher;
import app.model.MenuItem;
import app.model.InvoiceLine;
import app.model.OrderCode;
import app.model.OrderLine;
import app.model.PaymentInfo;
import app.model.Tariff;
import app.model.UserRecord;
import app.util.TaskRunner;
import app.listeners.DiscountDialogListener;
import app.listeners.ClearNoteListener;
import app.listeners.ActionClickListener;
import app.listeners.DatabaseHelper;
import app.listeners.DialogDismissListener;
import app.listeners.DialogShowListener;
import app.listeners.DiscountDialogClickListener;
import app.listeners.EditorActionListener;
import app.listeners.KitchenTicketPrinter;
import app.listeners.LogoutClickListener;
import app.listeners.MultiChoiceListener;
import app.listeners.MultiClickListener;
import app.listeners.OrderDao;
import app.listeners.PermissionChecker;
import app.listeners.SaleConfirmListener;
import app.listeners.SelectionClickListener;
import app.listeners.VenteActionListener;
import app.listeners.VenteActionRunnable;
import app.listeners.VenteClearListener;
import app.listeners.VenteDismissListener;
import tasks.IndexRunnable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity passes itself to FamilyAdapter, ProductAdapter and PanierAdapter as their listener,
 * so family and product taps come back here as onFamilyClick and onProductClick.
 */
public class VenteActivity extends AppCompatActivity
        implements FamilyAdapter.FamilyListener,
        ProductAdapter.ProductListener,
        PanierAdapter.PanierListener {

    /**
     * This is assigned in the static initializer rather than inline, so Java does not treat it as
     * a compile-time constant and does not inline it into other classes.
     */
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Created in onCreate. Every settings lookup, product query and localized string goes through
     * it, so no method below works before onCreate has run.
     */
    public DatabaseHelper db;
    public FamilyAdapter familyAdapter;
    /**
     * Raw list returned by db.getFamilles. onCreate casts its first element to Voucher to load the
     * first family's products.
     */
    public ArrayList families;
    public ProductAdapter productAdapter;
    /**
     * Built in onCreate on top of panierList itself, so the adapter and the cart always see the
     * same lines. Its selectedPosition is read by getSelectedLineIndex and renderTicketWeb.
     */
    public PanierAdapter cartAdapter;
    public EditText barcodeInput;
    public TextView totalView;
    public TextView itemCountView;
    public TextView cashierView;
    public Button cartButton;
    /**
     * Set only in table mode, either in onCreate for a table with an id or later in validateSale
     * when a table order is opened. It stays null in plain sales, and every table method checks
     * for that.
     */
    public OrderDao orderDao;
    /**
     * Holds the full-screen cart dialog from showCartDialog. While that dialog exists, the cart
     * view fields below point at its views instead of the activity's panel.
     */
    public Dialog cartDialog;
    /**
     * These four views are rebound by setupCartPanel and by showCartDialog, so refreshCartPanel
     * updates whichever panel was built last. Each one may be null when the layout lacks it.
     */
    public RecyclerView cartRecycler;
    public TextView cartCountView;
    public TextView cartTotalView;
    public TextView cartEmptyView;
    /**
     * Activity-level ticket view. showCartDialog never rebinds it, so the HTML ticket always
     * renders into the activity's panel.
     */
    public WebView ticketWebView;
    /**
     * Final so the adapter's reference never goes stale; lines are added, removed or cleared in
     * place. Each mutation must be followed by an adapter notify and refreshTotals, or the totals
     * and the HTML ticket fall behind.
     */
    public final ArrayList<Basket> panierList = new ArrayList<>();
    /**
     * Global ticket message. It feeds the globalMessage of table and kitchen orders and is reset
     * to "" after a table validation.
     */
    public String customerNote = "";
    /**
     * Initial choice of the order-type spinner in both payment dialogs. onCreate sets it from the
     * TYPE_COMMANDE extra, or from the mode when that extra is absent.
     */
    public String orderType = "SUR_PLACE";
    /**
     * Raw global discount input. Together with discountType it yields discountTotal, which
     * computeGlobalDiscount rewrites on every refresh; a value of 0 or less means no discount.
     */
    public double discountValue = 0.0;
    public String discountType = ""; // "POURCENTAGE" for a percentage, otherwise a fixed amount
    /**
     * Derived amount only: it is overwritten by computeGlobalDiscount each time totals are
     * computed, so writing to it directly has no lasting effect.
     */
    public double discountTotal = 0.0;
    /**
     * Read from the MODE_TABLE extra. It switches validateSale between storing the cart on the
     * table order and taking payment, and it controls whether the table note and pay buttons are
     * shown.
     */
    public boolean tableMode = false;
    public int selectedTableId = 0;
    public String selectedTableName = "";
    /**
     * Id of the table's open order; 0 means none. Every table method requires a value above 0 and
     * returns early or opens an order when it is 0.
     */
    public int currentOrderId = 0;
    /**
     * Guards the one-time WebView setup in setupCartPanel, so the JavaScript bridge is added only
     * once even if the panel is set up again.
     */
    public boolean ticketWebReady = false;

    /**
     * Used just before the payment dialogs are shown. Keeping the soft keyboard hidden with pan
     * adjustment, and giving focus to the content root, stops an EditText from grabbing focus and
     * opening the keyboard as the dialog appears. A null dialog is ignored and any exception is
     * swallowed.
     */
    public static void focusDialogInput(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            View root = dialog.findViewById(android.R.id.content);
            if (root != null) {
                root.setFocusableInTouchMode(true);
                root.requestFocus();
            }
        } catch (Exception ignored) {
            // Safe no-op
        }
    }

    /**
     * Picks one of three literal strings by getLanguage. Only the exact values "AR" and "EN"
     * switch language; any other value, including "en" in lower case or an unknown code, falls
     * back to the French string. Each call reads the settings again through getLanguage.
     */
    public final String localize(String fr, String en, String ar) {
        String lang = getLanguage();
        if ("AR".equals(lang)) {
            return ar;
        }
        if ("EN".equals(lang)) {
            return en;
        }
        return fr;
    }

    /** Convert order lines to ticket lines (lightweight mapping) */
    public static ArrayList toTicketLines(List orderLines) {
        // The result is a raw list of Tariff items, the shape that ReceiptPrinter and
        // KitchenTicketPrinter receive here. Each input element must be an InvoiceLine, or the
        // cast throws ClassCastException.
        ArrayList itemLines = new ArrayList();
        for (Object objectLine : orderLines) {
            InvoiceLine line = (InvoiceLine) objectLine;
            Tariff item = new Tariff();
            item.designation = line.designation;
            item.quantity = line.quantity;
            item.unitPrice = line.price;
            item.total = line.lineTotal;
            // A null note becomes "" so later blank checks and printing never meet null on a
            // ticket line.
            item.note = line.note != null ? line.note : "";
            itemLines.add(item);
        }
        return itemLines;
    }

    /** Escape HTML for WebView ticket viewer. */
    public static String escapeHtml(String input) {
        // null gives "" so the HTML builder never appends the text "null".
        if (input == null) {
            return "";
        }
        // "&" is replaced first so the entities produced by the later replacements are not escaped
        // again. For example "a<b" becomes "a&lt;b", and an input that already reads "&lt;"
        // becomes "&amp;lt;", which still displays as "&lt;".
        return input
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /** Prints the given ticket lines again when a printer is configured. */
    public static void printIfConfigured(VenteActivity activity, AppSettings settings, OrderCode order,
            List lines) {
        // A null, empty or whitespace-only printerIp counts as no printer, and nothing is printed.
        // printClientNote uses this for the second copy.
        if (settings == null || settings.printerIp == null || settings.printerIp.trim().isEmpty()) {
            return;
        }
        ReceiptPrinter.printTicket(settings, order, lines, new VenteCallback(activity));
    }

    /**
     * Global discount dialog: accepts value and selects percent or fixed amount.
     */
    public final void showGlobalDiscountDialog() {
        // Permission is checked before any dialog is built, so a refused user only sees the toast.
        if (!PermissionChecker.hasPermission("remise_globale")) {
            Toast.makeText(this,
                    localize("Accès refusé : remise globale",
                            "Access denied: global discount",
                            "ممنوع: خصم عام"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The field is shared by the title area and the item rows. The listener gets the EditText
        // and reads its value when a row is tapped.
        final android.widget.EditText input = new android.widget.EditText(this);
        input.setHint(localize("Valeur remise globale",
                "Global discount value",
                "قيمة الخصم العام"));
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // setItems passes the tapped row's position, 0 to 2 in this array, to
        // DiscountDialogClickListener. The percent, fixed-amount and remove rows are therefore
        // told apart only by their place in the array.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(localize("Remise globale",
                        "Global discount",
                        "خصم عام"))
                .setView(input)
                .setItems(
                        new String[]{"Remise globale %",
                                "Remise globale Montant",
                                localize("Supprimer remise globale",
                                        "Remove global discount",
                                        "حذف الخصم العام")},
                        new DiscountDialogClickListener(this, input, 1))
                .setNegativeButton(localize("Annuler",
                        "Cancel",
                        "إلغاء"), null)
                .show();
    }

    public final void showExtraAmountDialog() {
        // Same shape as the global discount check, under the "supplement_libre" permission; a
        // refusal shows a toast and opens nothing.
        if (!PermissionChecker.hasPermission("supplement_libre")) {
            Toast.makeText(this,
                    localize("Accès refusé : supplément libre",
                            "Access denied: extra amount",
                            "ممنوع: إضافة حرة"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        EditText extraInput = new EditText(this);
        extraInput.setHint(localize("Montant supplément",
                "Extra amount",
                "مبلغ الإضافة"));
        extraInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Unlike the global discount dialog, this one has a single positive button. It uses the
        // same listener class with kind 0, so the amount is read only when "Ajouter" is pressed.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(localize("Supplément libre",
                        "Extra amount",
                        "إضافة حرة"))
                .setView(extraInput)
                .setPositiveButton(localize("Ajouter",
                        "Add",
                        "إضافة"),
                        new DiscountDialogClickListener(this, extraInput, 0))
                .setNegativeButton(localize("Annuler",
                        "Cancel",
                        "إلغاء"), null)
                .show();
    }

    /** Shows the sale ticket and prints it when a printer is configured. */
    public final void showTicket(OrderCode order, ArrayList items, boolean autoCloseAfterValidation) {
        // settings may be null. The shop header, note lines, global message and thank-you line are
        // then all left out, while the order fields still print.
        AppSettings settings = db.getParametreTicket();

        StringBuilder message = new StringBuilder();
        // The ticket is plain monospace-style text, built line by line, and shown in the dialog's
        // text view.
        message.append("===== TICKET N°").append(order.toOrderKey()).append(" =====\n");
        if (settings != null) {
            message.append(settings.restaurantName).append("\n");
            message.append(settings.address).append("\n");
            message.append(settings.phone).append("\n");
        }
        message.append("Date: ").append(order.date).append(" ").append(order.time).append("\n");
        message.append("Client: ").append(order.client).append("\n");
        message.append("Caissier: ").append(order.cashier == null ? "" : order.cashier).append("\n");
        message.append("Paiement: ").append(order.paymentMode).append("\n");
        message.append("--------------------------------\n");
        message.append("Article          Qté  Prix  Total\n");
        message.append("--------------------------------\n");

        for (Tariff line : (ArrayList<Tariff>) items) {
            // "%-15s" left-pads the name to 15 characters and does not cut longer names. The
            // numbers use the default locale, so "Cafe" with quantity 2, price 1.5 and total 3
            // prints as "Cafe" plus padding, then "2.00 1.50 3.00", or "2,00 1,50 3,00" under a
            // French locale.
            message.append(String.format(Locale.getDefault(), "%-15s %.2f %.2f %.2f\n", line.designation,
                    line.quantity, line.unitPrice, line.total));
            // Line notes and the global message are printed only when the messagesEnabled setting is on.
            if (settings != null && settings.messagesEnabled
                    && line.note != null && !line.note.trim().isEmpty()) {
                message.append("  Note: ").append(line.note).append("\n");
            }
        }

        message.append("--------------------------------\n");
        // The subtotal and discount lines appear only when both values are positive; otherwise the
        // ticket shows only the total.
        if (order.subtotal > 0 && order.discount > 0) {
            message.append(String.format(Locale.getDefault(), "SOUS TOTAL: %.2f %s\n", order.subtotal,
                    getCurrencyLabel()));
            message.append(String.format(Locale.getDefault(), "REMISE: -%.2f %s\n", order.discount,
                    getCurrencyLabel()));
        }
        message.append(String.format(Locale.getDefault(), "TOTAL: %.2f %s\n", order.total, getCurrencyLabel()));
        // The global message follows the same messagesEnabled rule as the line notes.
        if (settings != null && settings.messagesEnabled
                && order.globalMessage != null && !order.globalMessage.trim().isEmpty()) {
            message.append("MESSAGE: ").append(order.globalMessage).append("\n");
        }
        if (settings != null) {
            message.append(settings.thankYouMessage).append("\n");
        }
        message.append("================================\n");
        String ticketText = message.toString();

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_ticket);
        dialog.setTitle("Ticket de vente");
        // The dialog cannot be dismissed by back or an outside tap, so closing always goes through
        // the close button's listener.
        dialog.setCancelable(false);

        TextView ticketContent = dialog.findViewById(R.id.tvTicketContent);
        Button closeButton = dialog.findViewById(R.id.btnFermerTicket);
        Button printButton = dialog.findViewById(R.id.btnImprimerTicket);
        // The manual print button is hidden; printing happens only automatically below.
        printButton.setVisibility(View.GONE);

        ticketContent.setText(ticketText);

        // A non-blank settings.printerIp is what counts as a configured printer, both for this notice
        // and for the automatic print below.
        if (settings != null && settings.printerIp != null && !settings.printerIp.isEmpty()) {
            ticketContent.append("\nImpression automatique en cours...");
        } else {
            ticketContent.append("\n⚠ Aucune imprimante configurée");
        }

        // The auto-close flag is handed on so the close listener decides what happens after a
        // validated sale.
        closeButton.setOnClickListener(new LogoutClickListener(this, dialog, autoCloseAfterValidation));

        dialog.show();

        // Auto-print via ReceiptPrinter. No dialog interaction required.
        if (settings != null && settings.printerIp != null && !settings.printerIp.isEmpty()) {
            Toast.makeText(this, "Impression du ticket...", Toast.LENGTH_SHORT).show();
            // The callback gets the dialog, its text view, the settings, the order and the lines
            // along with the auto-close flag. The print result is therefore reported from outside
            // this method.
            ReceiptPrinter.printTicket(settings, order, items,
                    new VenteReceiptCallback(this, settings, order, items, ticketContent, dialog,
                            autoCloseAfterValidation));
        } else {
            ticketContent.append("\n\nCliquez sur FERMER pour retourner.");
        }
    }

    /** Asks for the product options when the product has some, then adds it to the cart. */
    public final void onProductChosen(final DeliveryInfo produit) {
        // Options are loaded before the check, but they are only used when the product has
        // messagesEnabled on.
        final ArrayList<OrderLine> messages = db.getMessagesForProduit(produit.id);

        if (produit.messagesEnabled && !messages.isEmpty()) {
            // A single option marked singleChoice turns the whole list into a single-choice
            // dialog. hasOptions becomes true as soon as any option is marked required, and
            // SelectionClickListener receives that flag.
            boolean isRadioMode = false;
            boolean hasOptions = false;

            for (OrderLine m : messages) {
                if (m.singleChoice)
                    isRadioMode = true;
                if (m.required)
                    hasOptions = true;
            }

            final String[] items = new String[messages.size()];
            for (int i = 0; i < messages.size(); i++) {
                items[i] = messages.get(i).getLabel();
            }

            if (isRadioMode) {
                // A one-element array acts as a mutable holder that the dialog listeners can
                // share. It starts at -1, meaning nothing chosen.
                final int[] selectedIndex = { -1 };
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle("Choix pour " + produit.designation)
                        .setSingleChoiceItems(items, -1, new MultiClickListener(3, selectedIndex))
                        .setPositiveButton("Valider",
                                new SelectionClickListener(this, hasOptions, selectedIndex, messages, produit))
                        .setNegativeButton(localize("Annuler", "Cancel", "إلغاء"), null)
                        .show();
            } else {
                // All entries start unchecked. MultiChoiceListener gets the array so that
                // SelectionClickListener can later read which options were ticked.
                final boolean[] selectedItems = new boolean[messages.size()];
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle("Options pour " + produit.designation)
                        .setMultiChoiceItems(items, selectedItems, new MultiChoiceListener(selectedItems, 1))
                        .setPositiveButton("Valider",
                                new SelectionClickListener(this, selectedItems, messages, hasOptions, produit, 2))
                        .setNegativeButton(localize("Annuler", "Cancel", "إلغاء"), null)
                        .show();
            }
            // The dialog path returns here; the product is added only through the dialog's Valider
            // listener, never twice.
            return;
        }
        // Products with messages disabled or with no options are added at once with an empty
        // option list.
        addToCart(produit, new ArrayList<>());
    }

    /** Adds one unit of the product; merges into an existing plain line unless options or settings forbid it. */
    public final void addToCart(DeliveryInfo product, ArrayList<OrderLine> options) {
        boolean hasOptions = !options.isEmpty();
        boolean separateLines;
        // A failure while reading settings counts as "merge allowed", the same as having no
        // settings.
        try {
            AppSettings settings = db.getParametreTicket();
            separateLines = settings != null && settings.clickSameItemNewLine;
        } catch (Exception e) {
            separateLines = false;
        }
        ArrayList<Basket> lines = panierList;
        // Merging happens only for plain lines: the product ids must match and the existing line's
        // note must be blank. The first such line gains one unit. Two taps on a product with no
        // options give one line with quantity 2, while with clickSameItemNewLine on they give two
        // lines of 1.
        if (!hasOptions && !separateLines) {
            for (int i = 0; i < lines.size(); i++) {
                Basket existing = lines.get(i);
                if (existing.productId == product.id) {
                    String note = existing.note;
                    if (note == null || note.trim().isEmpty()) {
                        existing.quantity += 1.0;
                        existing.computeTotals();
                        // Only the changed row is redrawn; refreshTotals then updates the labels
                        // and the HTML ticket.
                        cartAdapter.notifyItemChanged(i);
                        refreshTotals();
                        return;
                    }
                }
            }
        }
        Basket line = new Basket(product.id, product.designation, product.price, 1.0);
        line.code = product.barcode;
        line.options = options;
        // The note lists one option per line, with priced options followed by their surcharge.
        // Options "Sucre" at 0 and "Lait" at 1.5 give "Sucre" and, on the next line, "Lait (+1.50
        // DH)".
        StringBuilder note = new StringBuilder();
        for (OrderLine option : line.options) {
            if (note.length() > 0) {
                note.append("\n");
            }
            note.append(option.name);
            if (option.price > 0.0) {
                note.append(" (+");
                note.append(String.format(Locale.getDefault(), "%.2f", option.price));
                note.append(" DH)");
            }
        }
        line.note = note.toString();
        // computeTotals is called only after options and note are set, so the new line's total is
        // derived from its final state.
        line.computeTotals();
        lines.add(line);
        // The new line is always appended at the end, so its adapter position is size minus one.
        cartAdapter.notifyItemInserted(lines.size() - 1);
        refreshTotals();
    }

    public final void handleBarcode() {
        // The text is trimmed first, so a field holding only spaces is ignored like an empty one.
        String code = androidx.recyclerview.widget.TextHelpers.trimmedText(barcodeInput);
        if (code.isEmpty()) {
            return;
        }
        // Unknown and inactive products each get their own toast. Only an active product goes
        // through onProductChosen, so options are asked for just as for a tap.
        DeliveryInfo product = db.getProduitByCodeBarre(code);
        if (product == null) {
            Toast.makeText(this, "Aucun produit trouv\u00e9 pour le code: ".concat(code), Toast.LENGTH_SHORT).show();
        } else if (!product.active) {
            Toast.makeText(this, "Produit inactif", Toast.LENGTH_SHORT).show();
        } else {
            onProductChosen(product);
        }
        // The field is cleared after every non-empty attempt, found or not, so the next scan
        // starts from an empty field.
        barcodeInput.setText("");
    }

    /** Computes the global discount amount for the given subtotal, clamped to [0, subtotal]. */
    public final void computeGlobalDiscount(double subtotal) {
        // The discount applies only when the value is positive and the type is not blank. Every
        // other case falls through and resets discountTotal to 0.
        if (!(discountValue <= 0.0)) {
            String type = discountType;
            if (type != null && !type.trim().isEmpty()) {
                if ("POURCENTAGE".equalsIgnoreCase(discountType)) {
                    // A percentage applies to the subtotal: 10 "POURCENTAGE" on a subtotal of 80
                    // gives 8. The type is compared ignoring case.
                    discountTotal = discountValue * subtotal / 100.0;
                } else {
                    discountTotal = discountValue;
                }
                if (discountTotal < 0.0) {
                    discountTotal = 0.0;
                }
                // A fixed amount above the subtotal is capped, so 100 off a subtotal of 80 gives
                // 80 and the total never goes below 0.
                if (discountTotal > subtotal) {
                    discountTotal = subtotal;
                }
                return;
            }
        }
        discountTotal = 0.0;
    }

    public final double getSubtotal() {
        // Sums each line's stored total as last set by computeTotals. A line whose quantity
        // changes without computeTotals would leave this sum out of date.
        double subtotal = 0.0;
        for (Basket line : panierList) {
            subtotal += line.total;
        }
        return subtotal;
    }

    public final void loadProducts(int familyId) {
        ArrayList<DeliveryInfo> products = new ArrayList<>();
        // Queries the produit table directly: only active products of the family, sorted by name.
        // A family with none gives an empty grid.
        Cursor cursor = db.getReadableDatabase()
                .query("produit", null, "famille_id=? AND actif=1", new String[]{String.valueOf(familyId)}, null,
                        null, "designation ASC");
        if (cursor.moveToFirst()) {
            do {
                products.add(DatabaseHelper.readProduit(cursor));
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the adapter is touched. The adapter's list is replaced as a
        // whole and fully redrawn.
        cursor.close();
        ProductAdapter adapter = productAdapter;
        adapter.products = products;
        adapter.notifyDataSetChanged();
    }

    /** Hides the client field behind a mask; the reveal button shows it again. */
    public final void maskClientField(Dialog dialog, EditText clientInput) {
        // A null field does nothing, and missing mask or reveal views are tolerated, so layouts
        // without them still work.
        if (clientInput != null) {
            TextView maskView = dialog.findViewById(R.id.tvClientMasque);
            Button revealButton = dialog.findViewById(R.id.btnSaisieClient);
            clientInput.setVisibility(View.GONE);
            clientInput.clearFocus();
            // The keyboard stays allowed for this field, so it opens once the reveal button has
            // shown the field and it takes focus.
            clientInput.setShowSoftInputOnFocus(true);
            if (maskView != null) {
                maskView.setText("******");
            }
            if (revealButton != null) {
                revealButton.setOnClickListener(new ActionClickListener(this, clientInput, maskView, 0));
            }
        }
    }

    /**
     * Builds the header of a table ticket from the stored order lines, not from the cart. The
     * client falls back to the table name when blank and the cashier is "inconnu" when nobody is
     * logged in.
     */
    public final OrderCode buildTableOrder(String paymentMode, String client) {
        double total = 0.0;
        // Reads all stored lines of the order, using the same false flag that sendKitchenTickets
        // uses when kitchenNewItemsOnly is off. The total is their lineTotal sum; the unsaved cart
        // is not included.
        List<InvoiceLine> lines = orderDao.getOrderLines(currentOrderId, false);
        for (InvoiceLine line : lines) {
            total += line.lineTotal;
        }
        OrderCode order = new OrderCode();
        // Date and time are taken at build time with the default locale, so each call stamps the
        // order with the current moment.
        order.date = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        order.time = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()));
        order.total = total;
        order.paymentMode = paymentMode == null ? "" : paymentMode;
        order.client = client == null || client.trim().isEmpty() ? selectedTableName : client;
        String message = customerNote;
        order.globalMessage = message != null ? message : "";
        if (PermissionChecker.hasSession()) {
            order.cashier = PermissionChecker.session.username;
        } else {
            order.cashier = "inconnu";
        }
        return order;
    }

    public final void showTablePaymentDialog() {
        // The permission check comes before anything else, so nothing is written to the order
        // without it.
        if (!PermissionChecker.hasPermission("encaisser_table")) {
            Toast.makeText(this, "Encaissement table non autoris\u00e9", Toast.LENGTH_LONG).show();
            return;
        }
        // Without a DAO or an open order, nothing happens and no message is shown.
        if (orderDao != null && currentOrderId > 0) {
            ArrayList<Basket> lines = panierList;
            if (!lines.isEmpty()) {
                for (Basket line : lines) {
                    // The stored unit price is the line total divided by its quantity, so any line
                    // discount is folded into it. A line with total 9 and quantity 2 is stored at
                    // 4.5.
                    orderDao.addDetailLine(currentOrderId, line.code, line.name, line.quantity, line.total / line.quantity, line.note);
                }
                // Kitchen tickets are sent after the lines are written, because sendKitchenTickets
                // reads the order from the database, not from the cart.
                sendKitchenTickets();
                // The cart is emptied only after it has been stored, and the totals are redrawn to
                // show an empty cart.
                lines.clear();
                cartAdapter.notifyDataSetChanged();
                refreshTotals();
            }
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_paiement);
            dialog.setCancelable(false);
            focusDialogInput(dialog);
            translateViews(dialog.findViewById(android.R.id.content));
            Spinner paymentSpinner = dialog.findViewById(R.id.spModePaiement);
            final EditText clientInput = dialog.findViewById(R.id.etClient);
            maskClientField(dialog, clientInput);
            TextView typeLabel = new TextView(this);
            typeLabel.setText(localize("Type de commande", "Order type",
                    "\u0646\u0648\u0639 \u0627\u0644\u0637\u0644\u0628"));
            typeLabel.setTypeface(null, Typeface.BOLD);
            typeLabel.setPadding(0, 10, 0, 4);
            final Spinner typeSpinner = new Spinner(this);
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    new String[]{"SUR_PLACE", "A_EMPORTER", "LIVRAISON"});
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(typeAdapter);
            // getPosition returns -1 when orderType is not one of the three codes; selection then
            // falls back to the first entry, SUR_PLACE.
            int position = typeAdapter.getPosition(orderType);
            typeSpinner.setSelection(position < 0 ? 0 : position);
            final EditText phoneInput = new EditText(this);
            phoneInput.setHint(localize("T\u00e9l\u00e9phone livraison", "Delivery phone",
                    "\u0647\u0627\u062a\u0641 \u0627\u0644\u062a\u0648\u0635\u064a\u0644"));
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            final EditText addressInput = new EditText(this);
            addressInput.setHint(localize("Adresse livraison", "Delivery address",
                    "\u0639\u0646\u0648\u0627\u0646 \u0627\u0644\u062a\u0648\u0635\u064a\u0644"));
            addressInput.setMinLines(2);
            addressInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            phoneInput.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            // The added views are placed just below the client field, but only when its parent is
            // a LinearLayout. Otherwise they are created and never shown, while the listener still
            // toggles them.
            ViewParent parent = clientInput.getParent();
            if (parent instanceof LinearLayout) {
                ViewGroup group = (LinearLayout) parent;
                int indexOfChild = group.indexOfChild(clientInput);
                group.addView(typeLabel, indexOfChild + 1);
                group.addView(typeSpinner, indexOfChild + 2);
                group.addView(phoneInput, indexOfChild + 3);
                group.addView(addressInput, indexOfChild + 4);
            }
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public final void onItemSelected(AdapterView<?> parentView, View itemView, int itemPosition,
                        long itemId) {
                    // Delivery shows the phone and address fields and changes the client hint;
                    // every other type hides them again.
                    boolean delivery = "LIVRAISON".equals(typeSpinner.getSelectedItem().toString());
                    VenteActivity activity = VenteActivity.this;
                    String fr;
                    String en;
                    String ar;
                    if (delivery) {
                        fr = "Nom client livraison";
                        en = "Delivery customer name";
                        ar = "\u0627\u0633\u0645 \u0632\u0628\u0648\u0646 \u0627\u0644\u062a\u0648\u0635\u064a\u0644";
                    } else {
                        fr = "Client (facultatif)";
                        en = "Customer (optional)";
                        ar = "\u0627\u0644\u0632\u0628\u0648\u0646 (\u0627\u062e\u062a\u064a\u0627\u0631\u064a)";
                    }
                    clientInput.setHint(activity.localize(fr, en, ar));
                    phoneInput.setVisibility(delivery ? View.VISIBLE : View.GONE);
                    addressInput.setVisibility(!delivery ? View.GONE : View.VISIBLE);
                }

                @Override
                public final void onNothingSelected(AdapterView<?> parentView) {}
            });
            Button confirmButton = dialog.findViewById(R.id.btnConfirmerPaiement);
            Button cancelButton = dialog.findViewById(R.id.btnAnnulerPaiement);
            TextView totalLabel = dialog.findViewById(R.id.tvTotalPaiement);
            ArrayAdapter<String> paymentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    new String[]{localize("Esp\u00e8ces", "Cash", "\u0646\u0642\u062f\u0627"),
                            localize("Carte", "Card", "\u0628\u0637\u0627\u0642\u0629"),
                            localize("Ch\u00e8que", "Cheque", "\u0634\u064a\u0643"),
                            localize("Autre", "Other", "\u0622\u062e\u0631")});
            paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            paymentSpinner.setAdapter(paymentAdapter);
            // The order is built here only for its total, which sums the stored lines; the empty
            // payment mode is not used.
            OrderCode order = buildTableOrder("", selectedTableName);
            totalLabel.setText(String.format(Locale.getDefault(), "%s: %.2f %s",
                    localize("Total \u00e0 payer", "Total to pay",
                            "\u0627\u0644\u0645\u062c\u0645\u0648\u0639 \u0644\u0644\u062f\u0641\u0639"),
                    order.total, getCurrencyLabel()));
            // The client field starts with the table name, even though maskClientField has hidden
            // it behind the mask.
            clientInput.setText(selectedTableName);
            // Kind 1 tells the shared listener that this is a table payment; validateSale passes
            // kind 0 for a plain sale.
            confirmButton.setOnClickListener(new SaleConfirmListener(this, paymentSpinner, clientInput, typeSpinner,
                    phoneInput, addressInput, dialog, 1));
            cancelButton.setOnClickListener(new DialogDismissListener(dialog, 3));
            dialog.setOnShowListener(new DialogShowListener(this, dialog, 1));
            dialog.show();
        }
    }

    public final String getLanguage() {
        // Any failure while reading the settings, or a blank language, yields "FR". The value is
        // trimmed, so " EN " is read as "EN".
        try {
            AppSettings settings = db.getParametreTicket();
            if (settings != null && settings.getLanguage() != null && !settings.getLanguage().trim().isEmpty()) {
                return settings.getLanguage().trim();
            }
        } catch (Exception ignored) {
        }
        return "FR";
    }

    /** Returns the selected cart line index, or -1 after telling the user why there is none. */
    public final int getSelectedLineIndex() {
        // A null adapter is treated like an empty cart.
        if (cartAdapter != null) {
            ArrayList<Basket> lines = panierList;
            if (!lines.isEmpty()) {
                PanierAdapter adapter = cartAdapter;
                int position = adapter.selectedPosition;
                int selected;
                // The position is checked against both the adapter's count and the list size. The
                // adapter wraps panierList, so both should agree, and an out-of-range position
                // gets the "select a line" toast.
                if (position >= 0 && position < adapter.getItemCount()) {
                    selected = adapter.selectedPosition;
                } else {
                    selected = -1;
                }
                if (selected >= 0 && selected < lines.size()) {
                    return selected;
                }
                Toast.makeText(this, "S\u00e9lectionnez d'abord une ligne du ticket", Toast.LENGTH_SHORT).show();
                return -1;
            }
        }
        Toast.makeText(this, "Panier vide", Toast.LENGTH_SHORT).show();
        return -1;
    }

    public final String getCurrencyLabel() {
        // The same fallback rule as getLanguage: failures or a blank currency give "DH", and the
        // value is trimmed.
        try {
            AppSettings settings = db.getParametreTicket();
            if (settings != null && settings.getCurrency() != null && !settings.getCurrency().trim().isEmpty()) {
                return settings.getCurrency().trim();
            }
        } catch (Exception ignored) {
        }
        return "DH";
    }

    /** Sends the table order lines to the kitchen, grouped by the printer of each product family. */
    public final void sendKitchenTickets() {
        // Does nothing without an open table order or when kitchen tickets are off in the
        // settings.
        if (orderDao != null && currentOrderId > 0) {
            AppSettings settings = db.getParametreTicket();
            if (settings != null && settings.kitchenTicketEnabled) {
                List<InvoiceLine> lines;
                // The true flag is used when kitchenNewItemsOnly is on; the flag set at the end of
                // this method keeps lines from being sent twice.
                if (settings.kitchenNewItemsOnly) {
                    lines = orderDao.getOrderLines(currentOrderId, true);
                } else {
                    lines = orderDao.getOrderLines(currentOrderId, false);
                }
                if (lines.isEmpty()) {
                    return;
                }
                HashMap<String, List<InvoiceLine>> linesByPrinter = new HashMap<>();
                for (InvoiceLine line : lines) {
                    // 9100 is the default port for each line; it is replaced only by a positive
                    // family port or by the fallback printer settings.
                    int port = 9100;
                    String printer = "";
                    try {
                        // The line's code is first looked up as a barcode and, failing that,
                        // parsed as a product id. A code that is neither leaves the product null
                        // and the line goes to the fallback printer.
                        DeliveryInfo product = db.getProduitByCodeBarre(line.code);
                        if (product == null) {
                            try {
                                product = db.getProduitById(Integer.parseInt(line.code));
                            } catch (Exception ignored) {
                            }
                        }
                        if (product != null) {
                            MenuItem familyPrinter = db.getImprimanteByFamille(product.familyId);
                            if (familyPrinter != null && familyPrinter.getIp() != null
                                    && !familyPrinter.getIp().trim().isEmpty()) {
                                printer = familyPrinter.getIp().trim();
                                int familyPort = familyPrinter.port;
                                if (familyPort > 0) {
                                    port = familyPort;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Lines with no family printer go either to the main receipt printer
                    // or to the dedicated kitchen printer, depending on kitchenSamePrinter.
                    if (printer.isEmpty()) {
                        if (settings.kitchenSamePrinter) {
                            printer = settings.printerIp;
                            port = settings.printerPort;
                        } else {
                            printer = settings.kitchenPrinterIp;
                            port = settings.kitchenPrinterPort;
                        }
                    }
                    // Lines that still have no printer after the fallback are dropped from every
                    // kitchen ticket.
                    if (printer != null && !printer.trim().isEmpty()) {
                        // Lines are grouped by the pair of address and port. Two lines whose
                        // families share printer P on port 9100 both fall under "P:9100" and print
                        // as one ticket.
                        String key = printer + ":" + port;
                        if (!linesByPrinter.containsKey(key)) {
                            linesByPrinter.put(key, new ArrayList<>());
                        }
                        linesByPrinter.get(key).add(line);
                    }
                }
                for (Map.Entry<String, List<InvoiceLine>> entry : linesByPrinter.entrySet()) {
                    // The key is split back into address and port. If the port part cannot be
                    // parsed, 9100 is used.
                    String[] parts = entry.getKey().split(":");
                    String printer = parts[0];
                    int port = 9100;
                    try {
                        port = Integer.parseInt(parts[1]);
                    } catch (Exception ignored) {
                    }
                    // A fresh settings object per printer carries the shop details and print
                    // options, with printerIp and printerPort swapped to the target. The shared
                    // settings object stays unchanged for the rest of the loop.
                    AppSettings kitchenSettings = new AppSettings();
                    kitchenSettings.restaurantName = settings.restaurantName;
                    kitchenSettings.address = settings.address;
                    kitchenSettings.phone = settings.phone;
                    kitchenSettings.thankYouMessage = settings.thankYouMessage;
                    kitchenSettings.ticketWidth = settings.ticketWidth;
                    kitchenSettings.printerIp = printer;
                    kitchenSettings.printerPort = port;
                    kitchenSettings.messagesEnabled = settings.messagesEnabled;
                    kitchenSettings.setSize(settings.getSize());
                    kitchenSettings.setCurrency(settings.getCurrency());
                    kitchenSettings.setLanguage(settings.getLanguage());
                    OrderCode order = new OrderCode();
                    // The order id is used both as the id and as the day ticket number, and
                    // kitchen tickets are always typed SUR_PLACE.
                    order.dayTicketNumber = order.id = currentOrderId;
                    order.date = androidx.recyclerview.widget.TextHelpers.formatNow(
                            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
                    order.time = androidx.recyclerview.widget.TextHelpers.formatNow(
                            new SimpleDateFormat("HH:mm:ss", Locale.getDefault()));
                    order.orderType = "SUR_PLACE";
                    String tableName = selectedTableName;
                    if (tableName == null) {
                        tableName = "";
                    }
                    order.client = tableName;
                    String message = customerNote;
                    if (message == null) {
                        message = "";
                    }
                    order.globalMessage = message;
                    if (PermissionChecker.hasSession()) {
                        order.cashier = PermissionChecker.session.username;
                    } else {
                        order.cashier = "inconnu";
                    }
                    ArrayList ticketLines = toTicketLines(entry.getValue());
                    VenteMessageCallback callback = new VenteMessageCallback(this, printer);
                    // Each printer's ticket runs through AsyncTask.execute, off the UI thread, so
                    // this loop returns before any printing ends.
                    AsyncTask.execute(new KitchenTicketPrinter(printer, port, kitchenSettings, order, ticketLines,
                            callback));
                }
                // The imprime_cuisine flag is set as soon as the print jobs are queued, without
                // waiting for their callbacks. Only rows still at 0 for this order are touched.
                // createTables runs first so the column exists before the update.
                if (settings.kitchenNewItemsOnly) {
                    OrderDao dao = orderDao;
                    int orderId = currentOrderId;
                    SQLiteDatabase writableDatabase = dao.dbHelper.getWritableDatabase();
                    dao.createTables();
                    ContentValues values = new ContentValues();
                    values.put("imprime_cuisine", 1);
                    writableDatabase.update("table_commande_detail", values, "id_commande=? AND imprime_cuisine=0",
                            new String[]{String.valueOf(orderId)});
                }
                Toast.makeText(this, "Ticket cuisine table envoy\u00e9 par famille", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void printTableNote() {
        // The permission is checked here too, not only when the button is shown, so this method is
        // refused even when reached another way.
        if (!PermissionChecker.hasPermission("imprimer_note_table")) {
            Toast.makeText(this, "Impression note client non autoris\u00e9e", Toast.LENGTH_LONG).show();
            return;
        }
        // The note print is only queued. The flags below are written right away, whatever the
        // print's result.
        printClientNote();
        OrderDao dao = orderDao;
        if (dao != null) {
            int orderId = currentOrderId;
            if (orderId > 0) {
                int tableId = selectedTableId;
                DatabaseHelper helper = dao.dbHelper;
                SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                // createTables runs before the update, as in sendKitchenTickets, so the column
                // exists.
                dao.createTables();
                ContentValues values = new ContentValues();
                values.put("note_client_imprimee", 1);
                writableDatabase.update("table_commande", values, "id_commande=?",
                        new String[]{String.valueOf(orderId)});
                // The table's state becomes "note" in the helper, alongside the
                // note_client_imprimee flag on the order row.
                helper.updateTableState(tableId, "note");
            }
        }
    }

    /**
     * The client note reuses the table ticket with "NOTE CLIENT" in the payment field. With
     * the double-ticket setting on, a second copy prints only after the first reports success.
     */
    public final void printClientNote() {
        if (orderDao != null && currentOrderId > 0) {
            // Without settings no note is printed at all.
            final AppSettings settings = db.getParametreTicket();
            if (settings == null) {
                return;
            }
            final OrderCode order = buildTableOrder("NOTE CLIENT", selectedTableName);
            // The note lists all stored lines of the order, not only the new ones and not the
            // cart.
            final ArrayList lines = toTicketLines(orderDao.getOrderLines(currentOrderId, false));
            ReceiptPrinter.printTicket(settings, order, lines, new VenteNoteCallback() {
                @Override
                public final void onSuccess() {
                    VenteActivity activity = VenteActivity.this;
                    if (settings.doubleCustomerTicket) {
                        // The second copy goes through printIfConfigured, which skips printing
                        // when the printer address is blank.
                        VenteActivity.printIfConfigured(activity, settings, order, (List) lines);
                    }
                    // Callbacks may come from a worker thread, so the success and error results
                    // are posted to the UI thread.
                    activity.runOnUiThread(new androidx.activity.PrintSuccessRunnable(17, this));
                }

                @Override
                public final void onError(String error) {
                    VenteActivity.this.runOnUiThread(new TaskRunner(this, 17, error));
                }
            });
        }
    }

    public final void setupCartPanel() {
        // Binds the inline cart panel of the activity layout. Each view may be missing and is
        // null-checked, so a layout without the panel still works.
        cartRecycler = findViewById(R.id.rvPanierComplet);
        cartCountView = findViewById(R.id.tvPanierCompletNbArticles);
        cartTotalView = findViewById(R.id.tvPanierCompletTotal);
        cartEmptyView = findViewById(R.id.tvPanierCompletVide);
        WebView webView = findViewById(R.id.wvTicketEnCours);
        ticketWebView = webView;
        // JavaScript must be enabled, because each ticket line calls the bridge from its onclick
        // handler.
        if (webView != null && !ticketWebReady) {
            try {
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                ticketWebView.setBackgroundColor(Color.WHITE);
                // The name "AndroidTicket" must match the object used in the onclick attribute
                // built by renderTicketWeb.
                ticketWebView.addJavascriptInterface(new TicketJsBridge(), "AndroidTicket");
                ticketWebReady = true;
            } catch (Exception ignored) {
            }
        }
        RecyclerView recycler = cartRecycler;
        if (recycler != null) {
            recycler.setLayoutManager(new LinearLayoutManager(this));
            // The same adapter instance is shared with the cart dialog, which attaches it again
            // when opened.
            cartRecycler.setAdapter(cartAdapter);
        }
        Button closeButton = findViewById(R.id.btnPanierCompletFermer);
        Button clearButton = findViewById(R.id.btnPanierCompletVider);
        Button validateButton = findViewById(R.id.btnPanierCompletValider);
        Button globalMessageButton = findViewById(R.id.btnPanierMessageGlobal);
        Button extraButton = findViewById(R.id.btnPanierSupplement);
        Button globalDiscountButton = findViewById(R.id.btnPanierRemiseGlobale);
        Button tableNoteButton = findViewById(R.id.btnPanierNoteClientTable);
        Button tablePayButton = findViewById(R.id.btnPanierEncaisserTable);
        Button linePlusButton = findViewById(R.id.btnTicketLignePlus);
        Button lineMinusButton = findViewById(R.id.btnTicketLigneMoins);
        Button lineDeleteButton = findViewById(R.id.btnTicketLigneSupprimer);
        Button lineMessageButton = findViewById(R.id.btnTicketLigneMessage);
        Button lineDiscountButton = findViewById(R.id.btnTicketLigneRemise);
        if (linePlusButton != null) {
            linePlusButton.setOnClickListener(new VenteActionListener(this, 5));
        }
        if (lineMinusButton != null) {
            lineMinusButton.setOnClickListener(new VenteActionListener(this, 9));
        }
        if (lineDeleteButton != null) {
            lineDeleteButton.setOnClickListener(new VenteActionListener(this, 10));
        }
        if (lineMessageButton != null) {
            lineMessageButton.setOnClickListener(new VenteActionListener(this, 11));
        }
        if (lineDiscountButton != null) {
            lineDiscountButton.setOnClickListener(new VenteActionListener(this, 12));
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new VenteActionListener(this, 13));
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(new VenteActionListener(this, 14));
        }
        if (globalMessageButton != null) {
            globalMessageButton.setOnClickListener(new VenteActionListener(this, 15));
        }
        if (extraButton != null) {
            extraButton.setOnClickListener(new VenteActionListener(this, 16));
        }
        if (globalDiscountButton != null) {
            globalDiscountButton.setOnClickListener(new VenteActionListener(this, 17));
        }
        if (tableNoteButton != null) {
            // The table note button is shown only in table mode and with the "imprimer_note_table"
            // permission; the pay button below follows the same rule with "encaisser_table".
            tableNoteButton.setVisibility(tableMode && PermissionChecker.hasPermission("imprimer_note_table")
                    ? View.VISIBLE : View.GONE);
            tableNoteButton.setOnClickListener(new VenteActionListener(this, 6));
        }
        if (tablePayButton != null) {
            tablePayButton.setVisibility(!tableMode || !PermissionChecker.hasPermission("encaisser_table")
                    ? View.GONE : View.VISIBLE);
            tablePayButton.setOnClickListener(new VenteActionListener(this, 7));
        }
        if (validateButton != null) {
            validateButton.setOnClickListener(new VenteActionListener(this, 8));
        }
        // The panel is filled once right away, so it reflects the current cart before any change.
        refreshCartPanel();
    }

    public final String formatItemCount(int count) {
        // The count is formatted with the default locale and followed by the localized word.
        return String.format(Locale.getDefault(), "%d %s", count,
                localize("article(s)", "item(s)", "\u0645\u0646\u062a\u062c"));
    }

    /** Renders the current ticket as HTML in the WebView; tapping a line selects it. */
    public final void renderTicketWeb(double total) {
        // Without a WebView in the layout, nothing is rendered.
        if (ticketWebView == null) {
            return;
        }
        try {
            PanierAdapter adapter = cartAdapter;
            // -1 means no line is highlighted, which is also the case when the adapter's position
            // is out of range.
            int selected = -1;
            if (adapter != null) {
                int position = adapter.selectedPosition;
                if (position >= 0 && position < adapter.getItemCount()) {
                    selected = adapter.selectedPosition;
                }
            }
            String currency = getCurrencyLabel();
            StringBuilder html = new StringBuilder();
            ArrayList<Basket> lines = panierList;
            for (int i = 0; i < lines.size(); i++) {
                Basket line = lines.get(i);
                boolean isSelected = i == selected;
                // The selected line gets the class "ligne sel"; every other line keeps "ligne "
                // with an empty suffix.
                html.append("<div class='ligne ");
                html.append(isSelected ? "sel" : "");
                // Each line's click sends its index in panierList to the bridge, so the HTML order
                // must match the list order.
                html.append("' onclick='AndroidTicket.selectLine(");
                html.append(i);
                html.append(")'>");
                html.append("<div class='l1'><span class='nom'>");
                // Names and notes come from user or database text and are escaped, so characters
                // like "<" cannot break the markup.
                html.append(escapeHtml(line.name));
                html.append("</span>");
                html.append("<span class='montant'>");
                html.append(String.format(Locale.getDefault(), "%.2f %s", line.total, currency));
                html.append("</span></div>");
                html.append("<div class='l2'>");
                html.append(String.format(Locale.getDefault(), "%.2f x %.2f %s", line.quantity,
                        line.unitPrice, currency));
                html.append("</div>");
                String note = line.note;
                if (note != null && !note.trim().isEmpty()) {
                    html.append("<div class='note'>Note: ");
                    html.append(escapeHtml(line.note));
                    html.append("</div>");
                }
                // The 0.0001 threshold hides discounts that are only rounding residue.
                if (line.discountAmount > 0.0001) {
                    html.append("<div class='remise'>Remise: -");
                    html.append(String.format(Locale.getDefault(), "%.2f %s", line.discountAmount,
                            currency));
                    html.append("</div>");
                }
                if (line.freeSupplement) {
                    html.append("<div class='note'>Suppl\u00e9ment libre</div>");
                }
                html.append("</div>");
            }
            // The ticket's 72px bottom padding leaves room for the fixed total bar, so the last
            // line is not hidden under it.
            String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width, initial-scale=1.0, user-scalable=no'><style>body{margin:0;background:#fff;font-family:Arial,sans-serif;color:#222;}.ticket{padding:6px 8px 72px 8px;}.ligne{border-bottom:1px dashed #cfcfcf;padding:7px 3px 6px 3px;background:#fff;}.ligne.sel{background:#e8f2ff;border-left:5px solid #1e66c1;padding-left:6px;}.l1{display:flex;align-items:flex-start;gap:6px;}.nom{font-size:15px;font-weight:700;line-height:1.15;flex:1;}.montant{font-size:15px;font-weight:700;white-space:nowrap;}.l2{font-size:12px;color:#777;margin-top:3px;}.note{font-size:11px;color:#1b5e20;margin-top:2px;}.remise{font-size:11px;color:#b00020;margin-top:2px;}.barreTotal{position:fixed;left:0;right:0;bottom:0;background:#fff;border-top:2px solid #333;padding:7px 10px;text-align:right;}.barreTotal .tt{font-size:20px;font-weight:800;}</style></head><body><div class='ticket'>"
                    + html + "</div><div class='barreTotal'><div class='tt'>"
                    + String.format(Locale.getDefault(), "%.2f %s", total, currency)
                    + "</div></div></body></html>";
            // A null base URL with inline data means the whole page comes from this string. Any
            // exception leaves the previous page in place.
            ticketWebView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
        } catch (Exception ignored) {
        }
    }

    public final void refreshTotals() {
        // The global discount is recomputed from the fresh subtotal on every refresh, so a
        // percentage follows cart changes.
        double subtotal = getSubtotal();
        computeGlobalDiscount(subtotal);
        double total = subtotal - discountTotal;
        int count = 0;
        for (Basket line : panierList) {
            // Quantities are cut to whole numbers when counted: lines of 1.5 and 2 count as 1 + 2
            // = 3 items.
            count += (int) line.quantity;
        }
        // totalView and itemCountView are used without null checks, so the activity layout must
        // provide them.
        totalView.setText(String.format(Locale.getDefault(), "%s: %.2f %s",
                localize("Total", "Total", "\u0627\u0644\u0645\u062c\u0645\u0648\u0639"), total,
                getCurrencyLabel()));
        itemCountView.setText(formatItemCount(count));
        if (cartButton != null) {
            // With a global discount the cart button shows the subtotal, the discount and the
            // total; without one it shows only the total and a tap hint.
            String label = discountTotal > 0.0
                    ? String.format(Locale.getDefault(), "\ud83d\uded2\n\n%s\n\n%s\n%s %.2f\n%s -%.2f\n%s %.2f %s",
                    localize("PANIER", "CART", "\u0627\u0644\u0633\u0644\u0629"), formatItemCount(count),
                    localize("Sous-total", "Subtotal",
                            "\u0627\u0644\u0645\u062c\u0645\u0648\u0639 \u0627\u0644\u0641\u0631\u0639\u064a"),
                    subtotal, localize("Remise", "Discount", "\u062e\u0635\u0645"),
                    discountTotal,
                    localize("TOTAL", "TOTAL", "\u0627\u0644\u0645\u062c\u0645\u0648\u0639"), total,
                    getCurrencyLabel())
                    : String.format(Locale.getDefault(), "\ud83d\uded2\n\n%s\n\n%s\n\n%.2f %s\n\n\ud83d\udc46 %s",
                    localize("PANIER", "CART", "\u0627\u0644\u0633\u0644\u0629"), formatItemCount(count),
                    total, getCurrencyLabel(),
                    localize("Cliquez pour g\u00e9rer", "Tap to manage",
                            "\u0627\u0636\u063a\u0637 \u0644\u0644\u062a\u0633\u064a\u064a\u0631"));
            cartButton.setText(label);
        }
        // The panel repeats the same subtotal and discount work, so the activity labels and the
        // panel always show the same figures.
        refreshCartPanel();
    }

    public final void refreshCartPanel() {
        double subtotal = getSubtotal();
        // Recomputed here as well, because this method is also called on its own from
        // setupCartPanel and showCartDialog.
        computeGlobalDiscount(subtotal);
        double total = subtotal - discountTotal;
        ArrayList<Basket> lines = panierList;
        int count = 0;
        for (Basket line : lines) {
            count += (int) line.quantity;
        }
        TextView countView = cartCountView;
        if (countView != null) {
            countView.setText(formatItemCount(count));
        }
        TextView totalLabel = cartTotalView;
        if (totalLabel != null) {
            totalLabel.setText(String.format(Locale.getDefault(), "%.2f %s", total,
                    getCurrencyLabel()));
        }
        View emptyView = cartEmptyView;
        if (emptyView != null) {
            // The empty-cart label is visible only while the list is empty.
            emptyView.setVisibility(!lines.isEmpty() ? View.GONE : View.VISIBLE);
        }
        renderTicketWeb(total);
        RecyclerView.Adapter adapter = cartAdapter;
        if (adapter != null) {
            // The full refresh follows the targeted notifies in addToCart and decrementLine, so
            // every visible row is rebound.
            adapter.notifyDataSetChanged();
        }
    }

    public final void decrementLine(int index) {
        ArrayList<Basket> lines = panierList;
        // index must be a valid position in panierList; it is used without a range check.
        Basket line = lines.get(index);
        double quantity = line.quantity;
        // A quantity of 1 or less removes the line, so 0.5 disappears, while 2.5 drops to 1.5 and
        // is recomputed.
        if (quantity <= 1.0) {
            lines.remove(index);
            cartAdapter.notifyItemRemoved(index);
            // Rows after the removed one change position, so they are notified to rebind with
            // their new index.
            cartAdapter.notifyItemRangeChanged(index, lines.size());
        } else {
            line.quantity = quantity - 1.0;
            line.computeTotals();
            cartAdapter.notifyItemChanged(index);
        }
        refreshTotals();
    }

    /**
     * Line notes are refused when settings exist with messagesEnabled off. With no settings at all the
     * dialog still opens. Out-of-range indexes do nothing.
     */
    public final void showLineMessageDialog(int index) {
        if (index >= 0) {
            ArrayList<Basket> lines = panierList;
            if (index < lines.size()) {
                // The settings are read each time, so toggling messagesEnabled takes effect at
                // once.
                AppSettings settings = db.getParametreTicket();
                if (settings != null && !settings.messagesEnabled) {
                    Toast.makeText(this, "Messages d\u00e9sactiv\u00e9s dans param\u00e8tres", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Basket line = lines.get(index);
                    EditText input = new EditText(this);
                    input.setHint("Message produit facultatif");
                    input.setSingleLine(false);
                    String note = line.note;
                    input.setText(note == null ? "" : note);
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle("Message produit")
                            .setMessage(line.name)
                            .setView(input)
                            .setPositiveButton("Enregistrer", new DiscountDialogListener(this, line, input, index))
                            .setNegativeButton("Supprimer", new ClearNoteListener(this, line, index))
                            .setNeutralButton(localize("Annuler", "Cancel", "\u0625\u0644\u063a\u0627\u0621"), null)
                            .show();
                }
            }
        }
    }

    public final void showLineDiscountDialog(int index) {
        if (index >= 0) {
            ArrayList<Basket> lines = panierList;
            if (index < lines.size()) {
                // The range checks come first, so an invalid index never reaches the permission
                // toast.
                if (!PermissionChecker.hasPermission("remise_article")) {
                    Toast.makeText(this,
                            localize("Acc\u00e8s refus\u00e9 : remise article", "Access denied: item discount",
                                    "\u0645\u0645\u0646\u0648\u0639: \u062e\u0635\u0645 \u0627\u0644\u0645\u0646\u062a\u062c"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Basket line = lines.get(index);
                    EditText input = new EditText(this);
                    input.setHint(localize("Valeur remise", "Discount value",
                            "\u0642\u064a\u0645\u0629 \u0627\u0644\u062e\u0635\u0645"));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    String[] choices = {"Remise %", "Remise Montant",
                            localize("Supprimer remise", "Remove discount",
                                    "\u062d\u0630\u0641 \u0627\u0644\u062e\u0635\u0645")};
                    String title = localize("Remise article : ", "Item discount: ",
                            "\u062e\u0635\u0645 \u0627\u0644\u0645\u0646\u062a\u062c: ") + line.name;
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle(title)
                            .setView(input)
                            .setItems(choices, new DiscountDialogListener(this, line, index, input))
                            .setNegativeButton(localize("Annuler", "Cancel", "\u0625\u0644\u063a\u0627\u0621"), null)
                            .show();
                }
            }
        }
    }

    public final void showCartDialog() {
        (cartDialog = new Dialog(this)).setContentView(R.layout.dialog_panier_complet);
        cartDialog.setCancelable(true);
        translateViews(cartDialog.findViewById(android.R.id.content));
        cartRecycler = cartDialog.findViewById(R.id.rvPanierComplet);
        cartCountView = cartDialog.findViewById(R.id.tvPanierCompletNbArticles);
        cartTotalView = cartDialog.findViewById(R.id.tvPanierCompletTotal);
        cartEmptyView = cartDialog.findViewById(R.id.tvPanierCompletVide);
        Button closeButton = cartDialog.findViewById(R.id.btnPanierCompletFermer);
        Button clearButton = cartDialog.findViewById(R.id.btnPanierCompletVider);
        Button validateButton = cartDialog.findViewById(R.id.btnPanierCompletValider);
        Button globalMessageButton = cartDialog.findViewById(R.id.btnPanierMessageGlobal);
        Button extraButton = cartDialog.findViewById(R.id.btnPanierSupplement);
        Button globalDiscountButton = cartDialog.findViewById(R.id.btnPanierRemiseGlobale);
        Button tableNoteButton = cartDialog.findViewById(R.id.btnPanierNoteClientTable);
        Button tablePayButton = cartDialog.findViewById(R.id.btnPanierEncaisserTable);
        // The close, clear and validate buttons are used without null checks, so the dialog layout
        // must provide them.
        cartRecycler.setLayoutManager(new LinearLayoutManager(this));
        cartRecycler.setAdapter(cartAdapter);
        closeButton.setOnClickListener(new VenteActionListener(this, 18));
        clearButton.setOnClickListener(new VenteActionListener(this, 19));
        if (globalMessageButton != null) {
            globalMessageButton.setOnClickListener(new VenteActionListener(this, 20));
        }
        if (extraButton != null) {
            extraButton.setOnClickListener(new VenteActionListener(this, 21));
        }
        if (globalDiscountButton != null) {
            globalDiscountButton.setOnClickListener(new VenteActionListener(this, 22));
        }
        // Visibility follows the same table-mode and permission rules as the inline panel buttons.
        if (tableNoteButton != null) {
            tableNoteButton.setVisibility(tableMode && PermissionChecker.hasPermission("imprimer_note_table")
                    ? View.VISIBLE : View.GONE);
            tableNoteButton.setOnClickListener(new VenteActionListener(this, 23));
        }
        if (tablePayButton != null) {
            tablePayButton.setVisibility(!tableMode || !PermissionChecker.hasPermission("encaisser_table")
                    ? View.GONE : View.VISIBLE);
            tablePayButton.setOnClickListener(new VenteActionListener(this, 24));
        }
        validateButton.setOnClickListener(new VenteActionListener(this, 25));
        if (cartDialog.getWindow() != null) {
            // The dialog is sized to fill the screen.
            cartDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The dismiss listener gets the activity, so closing the dialog is reported back here.
        cartDialog.setOnDismissListener(new VenteDismissListener(this));
        // The panel is filled before show, so the dialog opens with current figures.
        refreshCartPanel();
        cartDialog.show();
    }

    /** Translates the known French labels and hints of a view tree into the configured language. */
    public final void translateViews(View view) {
        if (view == null) {
            return;
        }
        // Only exact French labels are replaced, so a label already in another language is left as
        // it is.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null) {
                String label = text.toString();
                if ("\u2190 Accueil".equals(label)) {
                    label = localize("\u2190 Accueil", "\u2190 Home",
                            "\u2190 \u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629");
                } else if ("\ud83d\udcb0 TIROIR".equals(label)) {
                    label = localize("\ud83d\udcb0 TIROIR", "\ud83d\udcb0 DRAWER",
                            "\ud83d\udcb0 \u0627\u0644\u062f\u0631\u062c");
                } else if ("Scan".equals(label)) {
                    label = localize("Scan", "Scan", "\u0645\u0633\u062d");
                } else if ("R\u00e9imprimer".equals(label) || "Re-Imp".equals(label)) {
                    label = localize("Re-Imp", "Re-Imp", "\u0625\u0639\u0627\u062f\u0629");
                } else if ("VALIDATION".equals(label)) {
                    label = localize("VALIDATION", "CHECKOUT",
                            "\u062a\u0623\u0643\u064a\u062f \u0627\u0644\u0628\u064a\u0639");
                } else if ("Paiement".equals(label)) {
                    label = localize("Paiement", "Payment", "\u0627\u0644\u062f\u0641\u0639");
                } else if ("Client".equals(label)) {
                    label = localize("Client", "Customer", "\u0627\u0644\u0632\u0628\u0648\u0646");
                } else if ("Type commande".equals(label)) {
                    label = localize("Type commande", "Order type", "\u0646\u0648\u0639 \u0627\u0644\u0637\u0644\u0628");
                } else if ("ANNULER".equals(label)) {
                    label = localize("ANNULER", "CANCEL", "\u0625\u0644\u063a\u0627\u0621");
                } else if ("CONFIRMER".equals(label)) {
                    label = localize("CONFIRMER", "CONFIRM", "\u062a\u0623\u0643\u064a\u062f");
                } else if ("\ud83d\uded2 MON PANIER".equals(label)) {
                    label = localize("\ud83d\uded2 MON PANIER", "\ud83d\uded2 MY CART",
                            "\ud83d\uded2 \u0627\u0644\u0633\u0644\u0629");
                } else if ("TYPE DE COMMANDE".equals(label)) {
                    label = localize("TYPE DE COMMANDE", "ORDER TYPE",
                            "\u0646\u0648\u0639 \u0627\u0644\u0637\u0644\u0628");
                } else if ("TOTAL \u00c0 PAYER".equals(label)) {
                    label = localize("TOTAL \u00c0 PAYER", "TOTAL TO PAY",
                            "\u0627\u0644\u0645\u062c\u0645\u0648\u0639 \u0644\u0644\u062f\u0641\u0639");
                } else if ("VIDE".equals(label)) {
                    label = localize("VIDE", "EMPTY", "\u062a\u0641\u0631\u064a\u063a");
                } else if ("MSG".equals(label)) {
                    label = localize("MSG", "MSG", "\u0645\u0644\u0627\u062d\u0638\u0629");
                } else if ("+ SUPP".equals(label)) {
                    label = localize("+ SUPP", "+ EXTRA", "+ \u0625\u0636\u0627\u0641\u0629");
                } else if ("REM.".equals(label)) {
                    label = localize("REM.", "DISC.", "\u062e\u0635\u0645");
                } else if ("NOTE".equals(label)) {
                    label = localize("NOTE", "NOTE", "\u0641\u0627\u062a\u0648\u0631\u0629");
                } else if ("ENC.".equals(label)) {
                    label = localize("ENC.", "PAY", "\u062f\u0641\u0639");
                } else if ("\u2713 OK".equals(label)) {
                    label = localize("\u2713 OK", "\u2713 OK", "\u2713 \u0645\u0648\u0627\u0641\u0642");
                } else if (label.contains("PANIER VIDE")) {
                    // Matched by substring, so the multi-line empty-cart text is swapped as a
                    // whole even if its wording around "PANIER VIDE" differs.
                    label = localize("\ud83d\uded2\n\nPANIER VIDE\n\nCliquez sur un produit\nou scannez un code-barres",
                            "\ud83d\uded2\n\nEMPTY CART\n\nTap a product\nor scan a barcode",
                            "\ud83d\uded2\n\n\u0627\u0644\u0633\u0644\u0629 \u0641\u0627\u0631\u063a\u0629\n\n\u0627\u062e\u062a\u0631 \u0645\u0646\u062a\u062c\u0627\n\u0623\u0648 \u0627\u0645\u0633\u062d \u0627\u0644\u0628\u0627\u0631\u0643\u0648\u062f");
                }
                // The text is written back even when no branch matched, in which case it is
                // unchanged.
                textView.setText(label);
            }
            CharSequence hint = textView.getHint();
            if (hint != null) {
                String label = hint.toString();
                String translated;
                if ("Code-barres".equals(label)) {
                    translated = localize("Code-barres", "Barcode", "\u0627\u0644\u0628\u0627\u0631\u0643\u0648\u062f");
                } else if ("Client comptant".equals(label)) {
                    translated = localize("Client comptant", "Cash customer",
                            "\u0632\u0628\u0648\u0646 \u0646\u0642\u062f\u064a");
                } else if ("Nom client livraison".equals(label)) {
                    translated = localize("Nom client livraison", "Delivery customer name",
                            "\u0627\u0633\u0645 \u0632\u0628\u0648\u0646 \u0627\u0644\u062a\u0648\u0635\u064a\u0644");
                } else if ("T\u00e9l\u00e9phone livraison".equals(label)) {
                    translated = localize("T\u00e9l\u00e9phone livraison", "Delivery phone",
                            "\u0647\u0627\u062a\u0641 \u0627\u0644\u062a\u0648\u0635\u064a\u0644");
                } else if ("Adresse livraison".equals(label)) {
                    translated = localize("Adresse livraison", "Delivery address",
                            "\u0639\u0646\u0648\u0627\u0646 \u0627\u0644\u062a\u0648\u0635\u064a\u0644");
                } else if ("Nom client".equals(label)) {
                    translated = localize("Nom client", "Customer name",
                            "\u0627\u0633\u0645 \u0627\u0644\u0632\u0628\u0648\u0646");
                } else if ("T\u00e9l\u00e9phone".equals(label)) {
                    translated = localize("T\u00e9l\u00e9phone", "Phone", "\u0627\u0644\u0647\u0627\u062a\u0641");
                } else if (localize("Montant suppl\u00e9ment", "Extra amount",
                        "\u0645\u0628\u0644\u063a \u0627\u0644\u0625\u0636\u0627\u0641\u0629").equals(label)) {
                    translated = localize(localize("Montant suppl\u00e9ment", "Extra amount",
                                    "\u0645\u0628\u0644\u063a \u0627\u0644\u0625\u0636\u0627\u0641\u0629"), "Extra amount",
                            "\u0645\u0628\u0644\u063a \u0627\u0644\u0625\u0636\u0627\u0641\u0629");
                } else if (localize("Valeur remise", "Discount value",
                        "\u0642\u064a\u0645\u0629 \u0627\u0644\u062e\u0635\u0645").equals(label)) {
                    translated = localize(localize("Valeur remise", "Discount value",
                                    "\u0642\u064a\u0645\u0629 \u0627\u0644\u062e\u0635\u0645"), "Discount value",
                            "\u0642\u064a\u0645\u0629 \u0627\u0644\u062e\u0635\u0645");
                } else if (localize("Valeur remise globale", "Global discount value",
                        "\u0642\u064a\u0645\u0629 \u0627\u0644\u062e\u0635\u0645 \u0627\u0644\u0639\u0627\u0645")
                        .equals(label)) {
                    translated = localize(localize("Valeur remise globale", "Global discount value",
                                    "\u0642\u064a\u0645\u0629 \u0627\u0644\u062e\u0635\u0645 \u0627\u0644\u0639\u0627\u0645"),
                            "Global discount value",
                            "\u0642\u064a\u0645\u0629 \u0627\u0644\u062e\u0635\u0645 \u0627\u0644\u0639\u0627\u0645");
                } else if ("Message produit facultatif".equals(label)) {
                    translated = localize("Message produit facultatif", "Optional product note",
                            "\u0645\u0644\u0627\u062d\u0638\u0629 \u0627\u0644\u0645\u0646\u062a\u062c \u0627\u062e\u062a\u064a\u0627\u0631\u064a\u0629");
                } else if ("Message global facultatif".equals(label)) {
                    translated = localize("Message global facultatif", "Optional global note",
                            "\u0645\u0644\u0627\u062d\u0638\u0629 \u0639\u0627\u0645\u0629 \u0627\u062e\u062a\u064a\u0627\u0631\u064a\u0629");
                } else {
                    translated = label;
                }
                textView.setHint(translated);
            }
        }
        // Recursion covers the whole tree, so nested dialog content is translated too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                translateViews(group.getChildAt(i));
            }
        }
    }

    /** In table mode stores the cart on the table order; otherwise opens the payment dialog. */
    public final void validateSale() {
        boolean isTable = tableMode;
        ArrayList<Basket> lines = panierList;
        if (isTable) {
            // An empty cart in table mode only shows a toast; no order is opened.
            if (lines.isEmpty()) {
                Toast.makeText(this,
                        localize("Panier vide", "Empty cart", "\u0627\u0644\u0633\u0644\u0629 \u0641\u0627\u0631\u063a\u0629"),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (orderDao == null || currentOrderId <= 0) {
                    // openOrder's id becomes the current order for all later addDetailLine and kitchen
                    // calls.
                    currentOrderId = (orderDao = new OrderDao(this)).openOrder(selectedTableId, selectedTableName);
                }
                for (Basket line : lines) {
                    // As in showTablePaymentDialog, the stored unit price is the line total
                    // divided by its quantity.
                    orderDao.addDetailLine(currentOrderId, line.code, line.name, line.quantity, line.total / line.quantity, line.note);
                }
                sendKitchenTickets();
                // The client note prints here only when customerTicketPerTable is on and the user
                // holds the table-note permission.
                AppSettings settings = db.getParametreTicket();
                if (settings != null && settings.customerTicketPerTable
                        && PermissionChecker.hasPermission("imprimer_note_table")) {
                    printClientNote();
                }
                lines.clear();
                // The global message is cleared with the cart, so the next round at this table
                // starts without it.
                customerNote = "";
                cartAdapter.notifyDataSetChanged();
                refreshTotals();
                Toast.makeText(this, "Consommation ajout\u00e9e \u00e0 " + selectedTableName, Toast.LENGTH_LONG).show();
                // Table mode ends the activity after storing the round, returning to the previous
                // screen.
                finish();
            }
            return;
        }
        if (lines.isEmpty()) {
            Toast.makeText(this,
                    localize("Panier vide", "Empty cart", "\u0627\u0644\u0633\u0644\u0629 \u0641\u0627\u0631\u063a\u0629"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_paiement);
        dialog.setCancelable(false);
        focusDialogInput(dialog);
        translateViews(dialog.findViewById(android.R.id.content));
        Spinner paymentSpinner = dialog.findViewById(R.id.spModePaiement);
        final EditText clientInput = dialog.findViewById(R.id.etClient);
        maskClientField(dialog, clientInput);
        // The layout's own type spinner and delivery fields are used when present.
        Spinner typeSpinner = dialog.findViewById(R.id.spTypeCommande);
        EditText phoneField = dialog.findViewById(R.id.etTelLivraison);
        EditText addressField = dialog.findViewById(R.id.etAdresseLivraison);
        // When the layout lacks a type spinner, one is created and, if the client field sits in a
        // LinearLayout, inserted after it with a bold label.
        if (typeSpinner == null) {
            typeSpinner = new Spinner(this);
            ViewParent parent = clientInput.getParent();
            if (parent instanceof LinearLayout) {
                ViewGroup group = (LinearLayout) parent;
                int indexOfChild = group.indexOfChild(clientInput);
                TextView typeLabel = new TextView(this);
                typeLabel.setText(localize("Type de commande", "Order type",
                        "\u0646\u0648\u0639 \u0627\u0644\u0637\u0644\u0628"));
                typeLabel.setTypeface(null, Typeface.BOLD);
                group.addView(typeLabel, indexOfChild + 1);
                group.addView(typeSpinner, indexOfChild + 2);
            }
        }
        // When the layout lacks the phone or address fields, detached ones are created, so the
        // listener and SaleConfirmListener always get non-null views.
        if (phoneField == null) {
            phoneField = new EditText(this);
            phoneField.setHint(localize("T\u00e9l\u00e9phone livraison", "Delivery phone",
                    "\u0647\u0627\u062a\u0641 \u0627\u0644\u062a\u0648\u0635\u064a\u0644"));
            phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        final EditText phoneInput = phoneField;
        if (addressField == null) {
            addressField = new EditText(this);
            addressField.setHint(localize("Adresse livraison", "Delivery address",
                    "\u0639\u0646\u0648\u0627\u0646 \u0627\u0644\u062a\u0648\u0635\u064a\u0644"));
            addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"SUR_PLACE", "A_EMPORTER", "LIVRAISON"});
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        int position = typeAdapter.getPosition(orderType);
        typeSpinner.setSelection(position < 0 ? 0 : position);
        final EditText addressInput = addressField;
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parentView, View itemView, int itemPosition,
                    long itemId) {
                // This listener reads the chosen item from the adapter view; the table dialog
                // reads it from its spinner instead.
                boolean delivery = "LIVRAISON".equals(parentView.getItemAtPosition(itemPosition).toString());
                VenteActivity activity = VenteActivity.this;
                String fr;
                String en;
                String ar;
                if (delivery) {
                    fr = "Nom client livraison";
                    en = "Delivery customer name";
                    ar = "\u0627\u0633\u0645 \u0632\u0628\u0648\u0646 \u0627\u0644\u062a\u0648\u0635\u064a\u0644";
                } else {
                    fr = "Client comptant";
                    en = "Cash customer";
                    ar = "\u0632\u0628\u0648\u0646 \u0646\u0642\u062f\u064a";
                }
                clientInput.setHint(activity.localize(fr, en, ar));
                phoneInput.setVisibility(delivery ? View.VISIBLE : View.GONE);
                addressInput.setVisibility(!delivery ? View.GONE : View.VISIBLE);
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parentView) {}
        });
        Button confirmButton = dialog.findViewById(R.id.btnConfirmerPaiement);
        Button cancelButton = dialog.findViewById(R.id.btnAnnulerPaiement);
        ArrayAdapter<String> paymentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{localize("Esp\u00e8ces", "Cash", "\u0646\u0642\u062f\u0627"),
                        localize("Carte", "Card", "\u0628\u0637\u0627\u0642\u0629"),
                        localize("Ch\u00e8que", "Cheque", "\u0634\u064a\u0643"),
                        localize("Autre", "Other", "\u0622\u062e\u0631")});
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(paymentAdapter);
        TextView totalLabel = dialog.findViewById(R.id.tvTotalPaiement);
        Locale locale = Locale.getDefault();
        Object[] args = new Object[3];
        args[0] = localize("Total \u00e0 payer", "Total to pay",
                "\u0627\u0644\u0645\u062c\u0645\u0648\u0639 \u0644\u0644\u062f\u0641\u0639");
        // The total shown includes the global discount: a subtotal of 80 with a 10 percent
        // discount shows 72.00.
        double subtotal = getSubtotal();
        computeGlobalDiscount(subtotal);
        args[1] = subtotal - discountTotal;
        args[2] = getCurrencyLabel();
        totalLabel.setText(String.format(locale, "%s: %.2f %s", args));
        // Kind 0 marks a plain sale for the shared confirm listener.
        confirmButton.setOnClickListener(new SaleConfirmListener(this, paymentSpinner, clientInput, typeSpinner,
                phoneInput, addressField, dialog, 0));
        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 2));
        // The show listener gets the dialog and kind 0, so it can act on it once it is on screen.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 0));
        dialog.show();
    }

    @Override
    public final void onFamilyClick(Voucher family) {
        loadProducts(family.id);
    }

    public final void confirmClearCart() {
        // An empty cart gets no confirmation dialog at all.
        if (panierList.isEmpty()) {
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Annuler la vente")
                .setMessage(localize("Vider le panier ?", "Empty the cart?",
                        "\u062a\u0641\u0631\u064a\u063a \u0627\u0644\u0633\u0644\u0629\u061f"))
                .setPositiveButton(localize("Oui", "Yes", "\u0646\u0639\u0645"), new VenteClearListener(this, 0))
                .setNegativeButton(localize("Non", "No", "\u0644\u0627"), null)
                .show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // IntentIntegrator returns null for results that are not from its scanner, and these go to
        // the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scan was cancelled.
            if (result.getContents() == null) {
                Toast.makeText(this, "Scan annul\u00e9", Toast.LENGTH_SHORT).show();
            } else {
                String contents = result.getContents();
                Toast.makeText(this, "Code scann\u00e9: " + contents, Toast.LENGTH_SHORT).show();
                // The scanned text goes through the same path as typed input, so handleBarcode
                // finds the product and then clears the field.
                barcodeInput.setText(contents);
                handleBarcode();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vente);
        // db must exist before anything else, since the language, settings and table lookups below
        // all use it.
        db = new DatabaseHelper(this);
        tableMode = getIntent().getBooleanExtra("MODE_TABLE", false);
        String typeExtra = getIntent().getStringExtra("TYPE_COMMANDE");
        // The TYPE_COMMANDE extra wins; without it, table mode defaults to SUR_PLACE and other
        // sales to A_EMPORTER.
        if (typeExtra != null && !typeExtra.trim().isEmpty()) {
            orderType = typeExtra.trim();
        } else if (tableMode) {
            orderType = "SUR_PLACE";
        } else {
            orderType = "A_EMPORTER";
        }
        selectedTableId = getIntent().getIntExtra("ID_TABLE", 0);
        // A missing NOM_TABLE extra becomes "", so later uses never see null.
        String tableName = selectedTableName = getIntent().getStringExtra("NOM_TABLE");
        if (tableName == null) {
            selectedTableName = "";
        }
        String cashierLabel = "inconnu";
        // In table mode, an empty order is cancelled first, then the open order is looked up.
        if (tableMode && selectedTableId > 0) {
            (orderDao = new OrderDao(this)).cancelEmptyOrder(selectedTableId);
            PaymentInfo openOrder = orderDao.findOpenOrder(selectedTableId);
            if (openOrder != null) {
                int orderId = openOrder.id;
                currentOrderId = orderId;
                OrderDao dao = orderDao;
                String cashierName;
                if (PermissionChecker.hasSession()) {
                    cashierName = PermissionChecker.session.username;
                } else {
                    cashierName = "inconnu";
                }
                DatabaseHelper helper = dao.dbHelper;
                SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                dao.createTables();
                SQLiteDatabase readableDatabase = helper.getReadableDatabase();
                Cursor cursor = null;
                String storedCashier;
                try {
                    // Only the caissier column of the single matching row is read; the final "1"
                    // is the row limit.
                    cursor = readableDatabase.query("table_commande", new String[]{"caissier"},
                            "id_commande=?", new String[]{String.valueOf(orderId)}, null, null, null, "1");
                    if (cursor.moveToFirst()) {
                        String value = cursor.getString(0);
                        storedCashier = value == null ? "" : value.trim();
                    } else {
                        storedCashier = "";
                    }
                } catch (Exception e) {
                    // A read failure counts as "no stored cashier", which lets the current user be
                    // written.
                    storedCashier = "";
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                ContentValues values = new ContentValues();
                // Keep the cashier who opened the table; only fill it when missing
                if (storedCashier.isEmpty()) {
                    values.put("caissier", cashierName != null ? cashierName.trim() : "");
                }
                // The order type is always reset to SUR_PLACE for an open table order.
                values.put("type_commande", "SUR_PLACE");
                writableDatabase.update("table_commande", values, "id_commande=?",
                        new String[]{String.valueOf(orderId)});
            } else {
                currentOrderId = 0;
                // With no open order the table is marked "libre" and currentOrderId stays 0 until
                // validateSale opens one.
                db.updateTableState(selectedTableId, "libre");
            }
        }
        Button backButton = findViewById(R.id.btnRetourVente);
        Button reprintButton = findViewById(R.id.btnImprimerDernier);
        Button scanButton = findViewById(R.id.btnScanCodeBarre);
        Button drawerButton = findViewById(R.id.btnTiroir);
        cartButton = findViewById(R.id.btnOuvrirPanier);
        barcodeInput = findViewById(R.id.etCodeBarreVente);
        totalView = findViewById(R.id.tvTotalVente);
        itemCountView = findViewById(R.id.tvNbArticles);
        TextView emptyCartView = findViewById(R.id.tvPanierVide);
        // The name defaults to "inconnu" and is upper-cased with the root locale, so case mapping
        // does not depend on the device language.
        if ((cashierView = findViewById(R.id.tvCaissierVente)) != null) {
            try {
                if (PermissionChecker.hasSession()) {
                    UserRecord user = PermissionChecker.session;
                    if (user != null) {
                        String name = user.username;
                        if (name != null && !name.trim().isEmpty()) {
                            cashierLabel = PermissionChecker.session.username.trim();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            cashierView.setText(cashierLabel.toUpperCase(Locale.ROOT));
            // Blinking cashier name
            Animation blink = new AlphaAnimation(1.0F, 0.25F);
            blink.setDuration(550L);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            cashierView.startAnimation(blink);
        }
        RecyclerView familyRecycler = findViewById(R.id.rvFamillesVente);
        RecyclerView productRecycler = findViewById(R.id.rvProduitsVente);
        if (backButton != null) {
            backButton.setText(localize("\u2190 Accueil", "\u2190 Home",
                    "\u2190 \u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629"));
        }
        if (reprintButton != null) {
            reprintButton.setText(localize("Re-Imp", "Re-Imp", "\u0625\u0639\u0627\u062f\u0629"));
        }
        if (scanButton != null) {
            scanButton.setText(localize("Scan", "Scan", "\u0645\u0633\u062d"));
        }
        if (drawerButton != null) {
            drawerButton.setText(localize("\ud83d\udcb0 TIROIR", "\ud83d\udcb0 DRAWER",
                    "\ud83d\udcb0 \u0627\u0644\u062f\u0631\u062c"));
        }
        if (barcodeInput != null) {
            barcodeInput.setHint(localize("Code-barres", "Barcode", "\u0627\u0644\u0628\u0627\u0631\u0643\u0648\u062f"));
        }
        try {
            AppSettings settings = db.getParametreTicket();
            if (settings != null) {
                // hideBarcode hides both the barcode field and the scan button.
                if (settings.hideBarcode) {
                    if (barcodeInput != null) {
                        barcodeInput.setVisibility(View.GONE);
                    }
                    if (scanButton != null) {
                        scanButton.setVisibility(View.GONE);
                    }
                } else {
                    if (barcodeInput != null) {
                        barcodeInput.setVisibility(View.VISIBLE);
                    }
                    if (scanButton != null) {
                        scanButton.setVisibility(View.VISIBLE);
                    }
                }
                // Keyboard-off mode keeps the soft keyboard closed and moves focus to the content root,
                // so the barcode field does not grab it. Otherwise the keyboard is always shown,
                // and focus goes to the barcode field when that field is visible.
                if (settings.defaultKeyboardDisabled) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (barcodeInput != null) {
                        barcodeInput.clearFocus();
                        barcodeInput.setShowSoftInputOnFocus(false);
                    }
                    View content = findViewById(android.R.id.content);
                    if (content != null) {
                        content.setFocusableInTouchMode(true);
                        content.requestFocus();
                    }
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    if (barcodeInput != null && barcodeInput.getVisibility() == View.VISIBLE) {
                        barcodeInput.setShowSoftInputOnFocus(true);
                        barcodeInput.requestFocus();
                        // After 250 ms, VenteActionRunnable kind 1 is posted on the barcode field.
                        barcodeInput.postDelayed(new VenteActionRunnable(this, 1), 250L);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Arabic turns the whole window to right-to-left layout; every other language uses
        // left-to-right.
        if ("AR".equals(getLanguage())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        familyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ArrayList familyList = families = db.getFamilles();
        familyRecycler.setAdapter(familyAdapter = new FamilyAdapter(familyList, this));
        int columns;
        try {
            int screenWidthDp = getResources().getConfiguration().screenWidthDp;
            if (screenWidthDp > 0) {
                // Product grid uses about two thirds of the screen, 135dp per column, 3 to 6 columns
                columns = (int) (screenWidthDp * 0.67F) / 135;
                if (columns < 3) {
                    columns = 3;
                }
                if (columns > 6) {
                    columns = 6;
                }
            } else {
                // An unknown width, or any failure reading it, gives 4 columns.
                columns = 4;
            }
        } catch (Exception e) {
            columns = 4;
        }
        productRecycler.setLayoutManager(new GridLayoutManager(this, columns));
        ArrayList<DeliveryInfo> products = new ArrayList<>();
        productRecycler.setAdapter(productAdapter = new ProductAdapter(products, this));
        // The first family's products are shown at start; with no families the grid stays empty.
        if (!families.isEmpty()) {
            loadProducts(((Voucher) families.get(0)).id);
        }
        // The cart adapter must exist before setupCartPanel, which attaches it to the panel's
        // recycler.
        cartAdapter = new PanierAdapter(panierList, this);
        setupCartPanel();
        // barcodeInput and the four buttons are used without null checks here, so the layout must
        // provide them.
        barcodeInput.setOnEditorActionListener(new EditorActionListener(this));
        backButton.setOnClickListener(new VenteActionListener(this, 0));
        // Without "historique_ticket" the reprint button is hidden, though its listener is still
        // set.
        if (!PermissionChecker.hasPermission("historique_ticket")) {
            reprintButton.setVisibility(View.GONE);
        }
        reprintButton.setOnClickListener(new VenteActionListener(this, 1));
        scanButton.setOnClickListener(new VenteActionListener(this, 2));
        drawerButton.setOnClickListener(new VenteActionListener(this, 3));
        if (cartButton != null) {
            cartButton.setOnClickListener(new VenteActionListener(this, 4));
        }
        // The first refresh fills the labels and the HTML ticket for the empty cart.
        refreshTotals();
        if (tableMode && currentOrderId > 0) {
            View content = findViewById(android.R.id.content);
            if (content != null) {
                // For a table with an open order, VenteActionRunnable kind 0 is posted to run
                // after the content view is laid out.
                content.post(new VenteActionRunnable(this, 0));
            }
        }
    }

    /**
     * Global messages are refused when settings exist with messagesEnabled off. An empty current note is
     * prefilled with the settings' default message.
     */
    public final void showGlobalMessageDialog() {
        AppSettings settings = db.getParametreTicket();
        if (settings != null && !settings.messagesEnabled) {
            Toast.makeText(this, "Messages d\u00e9sactiv\u00e9s dans param\u00e8tres", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText input = new EditText(this);
        input.setHint("Message global facultatif");
        input.setSingleLine(false);
        String message = customerNote;
        // A blank current note is replaced by the settings' default message only when settings
        // exist.
        if ((message == null || message.trim().isEmpty()) && settings != null) {
            message = settings.defaultGlobalMessage;
        }
        input.setText(message == null ? "" : message);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Message global ticket")
                .setView(input)
                .setPositiveButton("Enregistrer", new DiscountDialogClickListener(this, input, 2))
                .setNegativeButton("Supprimer", new VenteClearListener(this, 1))
                .setNeutralButton(localize("Annuler", "Cancel", "\u0625\u0644\u063a\u0627\u0621"), null)
                .show();
    }

    @Override
    public final void onFamilyLongClick(Voucher family) {}

    @Override
    public final void onProductClick(DeliveryInfo product) {
        // A product tap takes the same path as a barcode hit, so options are asked for the same
        // way.
        onProductChosen(product);
    }

    @Override
    public final void onProductLongClick(DeliveryInfo product) {}

    /** Print callback of the table's client note; its error branch is TaskRunner kind 17. */
    public abstract class VenteNoteCallback implements ReceiptPrinter.PrintCallback {
        /**
         * Gives the anonymous subclass in printClientNote a handle on the outer activity.
         */
        public final VenteActivity activity = VenteActivity.this;
    }

    /** Bridge called from the ticket WebView when a line is tapped. */
    public final class TicketJsBridge {
        public final VenteActivity activity = VenteActivity.this;

        /**
         * Without this annotation the method cannot be called from the page's JavaScript on
         * current Android versions.
         */
        @JavascriptInterface
        public void selectLine(int index) {
            IndexRunnable task = new IndexRunnable(index, 2, this);
            VenteActivity.this.runOnUiThread(task);
        }
    }
}
