/*
 * Main menu screen: once a login session exists, it shows the store name from settings, the
 * logged-in user and role, a live date, and a set of buttons, each hidden unless PermissionChecker
 * grants the matching permission. Settings are read through DatabaseHelper.getParametreTicket.
 * Their language code drives both the button relabelling and the French/English/Arabic string
 * lookup in translate and translateViews. Between onResume and onPause, a Handler on the main
 * looper re-runs clockTask every second to refresh the date, the labels and the report-email
 * button. Each button click goes to a MainMenuClickListener built with that button's own integer
 * code, and every pause triggers a backup export.
 */
package com.dalmetec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.listeners.BackupUtils;
import app.listeners.DatabaseHelper;
import app.listeners.MainMenuClickListener;
import app.listeners.PermissionChecker;
import app.model.AppSettings;
import app.model.UserRecord;

/**
 * Menu principal du logiciel :
 * - titre,
 * - date en temps réel,
 * - utilisateur connecté,
 * - boutons Vente / Produits / Familles / Rapports / Paramètres / Utilisateurs.
 *
 * Le rôle gère les boutons visibles et les permissions.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate only after the session check passes, so every method that reads settings
     * through it depends on onCreate having got that far.
     */
    public DatabaseHelper settingsManager;

    public TextView titleView;
    public TextView dateView;
    public TextView userInfoView;

    public Button dineInButton;
    public Button takeAwayButton;
    public Button deliveryButton;
    public Button productsButton;
    public Button familiesButton;
    public Button reportsButton;
    public Button settingsButton;
    public Button usersButton;
    public Button ticketHistoryButton;
    public Button kitchenButton;
    public Button logoutButton;

    public Button ingredientsButton;
    public Button recipeSheetButton;
    public Button ingredientPurchaseButton;
    public Button consumptionReportButton;
    public Button ingredientPurchaseReportButton;
    public Button stockButton;
    public Button sendReportEmailButton;

    /**
     * Both are built in onCreate. handler runs on the main looper because clockTask touches views,
     * and clockTask re-posts itself, so a single chain ticks once per second until removeCallbacks
     * stops it.
     */
    public Handler handler;
    public Runnable clockTask;

    /**
     * Parallel arrays: the name at index i goes with the code at index i, and the codes are the
     * same upper-case values that pickByLanguage and updateButtonLabels compare against.
     */
    public static final String[] languageNames = {"Français", "English", "العربية"};
    public static final String[] languageCodes = {"FR", "EN", "AR"};

    /**
     * Currency symbols kept as a fixed list of strings; nothing in this class indexes into it.
     */
    public static final String[] currencySymbols = {"DH", "MAD", "€", "$", "DA", "DZD", "DT", "TND", "LD", "LYD", "E£", "EGP", "CFA", "XOF", "XAF", "MRU", "₦", "NGN", "₵", "GHS", "GNF", "SLE", "KSh", "KES", "UGX", "TZS", "ETB", "R", "ZAR", "P", "BWP", "ZMW", "ZiG"};

    /**
     * Parallel arrays like the language ones: the label at index i goes with the code at index i.
     */
    public static final String[] sizeLabels = {"Normal", "Moyen", "Grande"};
    public static final String[] sizeCodes = {"NORMAL", "MOYEN", "GRANDE"};


    /**
     * Turns a time of day into minutes since midnight, or -1 for anything unusable. Accepts
     * "HH:mm", "HHhmm", "Hh" and a bare hour. Examples: "20h30" becomes "20:30", giving 1230. "8h"
     * becomes "8:", then "8:00", giving 480. "9" becomes "9:00", giving 540.
     */
    public static int parseTimeToMinutes(String value) {
        if (value == null) return -1;

        try {
            // Lower-casing first lets an upper-case "H" separator work too, since only "h" is
            // replaced.
            String clean = value.trim().toLowerCase(Locale.ROOT).replace("h", ":");
            // A trailing separator such as "8:" would split into a single part, so "00" is
            // appended to give an explicit zero minute.
            if (clean.endsWith(":")) {
                clean = clean + "00";
            }
            if (!clean.contains(":")) {
                clean = clean + ":00";
            }

            // Anything after a second colon is ignored: "12:30:45" gives 750.
            String[] parts = clean.split(":");
            int hour = Integer.parseInt(parts[0].trim());
            int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;

            // Out-of-range values are rejected rather than wrapped, so "25:00" or "10:75" give -1.
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) return -1;
            return hour * 60 + minute;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * True from the configured send minute until midnight, and false again from 00:00, because
     * only minutes of the day are compared. With the default 1200 (20:00), 19:59 gives false,
     * 23:59 gives true and 00:05 gives false.
     */
    public final boolean isReportTimeReached() {
        try {
            AppSettings settings = settingsManager.getParametreTicket();
            // A null settings row falls back to 20:00. A send time that is null or fails to parse
            // also ends at 1200 through the check below.
            String scheduledTime = settings != null ? settings.getReportSendTime() : "20:00";
            int scheduledMinutes = parseTimeToMinutes(scheduledTime);
            if (scheduledMinutes < 0) scheduledMinutes = 20 * 60;

            // The current time is formatted as "HH:mm" so it goes through the same parser as the
            // configured value.
            String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            int nowMinutes = parseTimeToMinutes(now);
            return nowMinutes >= scheduledMinutes;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns one of three strings chosen by the stored language code. The code is trimmed and
     * upper-cased, so " en " picks English. A missing, blank or unknown code, or an exception
     * while reading settings, leaves the French string. Settings are read again on every call.
     */
    public final String pickByLanguage(String fr, String en, String ar) {
        String lang = "FR";
        try {
            AppSettings settings = settingsManager.getParametreTicket();
            if (settings != null && settings.getLanguage() != null && !settings.getLanguage().trim().isEmpty()) {
                lang = settings.getLanguage().trim().toUpperCase(Locale.ROOT);
            }
        } catch (Exception ignored) {}

        if ("EN".equals(lang)) return en;
        if ("AR".equals(lang)) return ar;
        return fr;
    }

    /**
     * Looks up a French source string by exact match and returns its version in the current
     * language. Text that matches no entry, including text already in English or Arabic, comes
     * back unchanged, and null stays null.
     */
    public final String translate(String value) {
        if (value == null) return null;

        if ("Nom magasin".equals(value)) return pickByLanguage("Nom magasin", "Store name", "اسم المحل");
        if ("Adresse".equals(value)) return pickByLanguage("Adresse", "Address", "العنوان");
        if ("Téléphone".equals(value)) return pickByLanguage("Téléphone", "Phone", "الهاتف");
        if ("Message merci".equals(value)) return pickByLanguage("Message merci", "Thank you message", "رسالة الشكر");
        if ("Utiliser messages".equals(value)) return pickByLanguage("Utiliser messages", "Use messages", "استعمال الرسائل");
        if ("Message global par défaut".equals(value)) return pickByLanguage("Message global par défaut", "Default global message", "رسالة عامة افتراضية");
        if ("Largeur ticket".equals(value)) return pickByLanguage("Largeur ticket", "Ticket width", "عرض التذكرة");
        if ("Symbole monnaie".equals(value)) return pickByLanguage("Symbole monnaie", "Currency symbol", "رمز العملة");
        if ("Langue".equals(value)) return pickByLanguage("Langue", "Language", "اللغة");
        if ("IP imprimante ticket client".equals(value)) return pickByLanguage("IP imprimante ticket client", "Customer ticket printer IP", "عنوان طابعة تذكرة الزبون");
        if ("Port imprimante client".equals(value)) return pickByLanguage("Port imprimante client", "Customer printer port", "منفذ طابعة الزبون");
        if ("Utiliser ticket cuisine".equals(value)) return pickByLanguage("Utiliser ticket cuisine", "Use kitchen ticket", "استعمال تذكرة المطبخ");
        if ("Utiliser plan de salle".equals(value)) return pickByLanguage("Utiliser plan de salle", "Use floor plan", "استعمال مخطط القاعة");
        if ("Table : imprimer ticket client à chaque ajout".equals(value)) return pickByLanguage("Table : imprimer ticket client à chaque ajout", "Table: print customer ticket on each add", "الطاولة: طباعة تذكرة الزبون عند كل إضافة");
        if ("Cuisine : imprimer seulement les nouveaux articles".equals(value)) return pickByLanguage("Cuisine : imprimer seulement les nouveaux articles", "Kitchen: print only new items", "المطبخ: طباعة المنتجات الجديدة فقط");
        if ("Cuisine : même imprimante que ticket client".equals(value)) return pickByLanguage("Cuisine : même imprimante que ticket client", "Kitchen: same printer as customer ticket", "المطبخ: نفس طابعة تذكرة الزبون");
        if ("IP imprimante cuisine (si différente)".equals(value)) return pickByLanguage("IP imprimante cuisine (si différente)", "Kitchen printer IP (if different)", "عنوان طابعة المطبخ إذا كانت مختلفة");
        if ("Port imprimante cuisine".equals(value)) return pickByLanguage("Port imprimante cuisine", "Kitchen printer port", "منفذ طابعة المطبخ");
        if ("Tester".equals(value)) return pickByLanguage("Tester", "Test", "اختبار");
        if ("Annuler".equals(value)) return pickByLanguage("Annuler", "Cancel", "إلغاء");
        if ("Enregistrer".equals(value)) return pickByLanguage("Enregistrer", "Save", "حفظ");
        if ("Facultatif".equals(value)) return pickByLanguage("Facultatif", "Optional", "اختياري");
        if ("Rapport par email".equals(value)) return pickByLanguage("Rapport par email", "Report by email", "التقرير عبر البريد");
        if ("Activer envoi rapport PDF par email".equals(value)) return pickByLanguage("Activer envoi rapport PDF par email", "Enable PDF report by email", "تفعيل إرسال التقرير PDF عبر البريد");
        if ("Email destinataire".equals(value)) return pickByLanguage("Email destinataire", "Recipient email", "البريد الإلكتروني للمرسل إليه");
        if ("Heure d'envoi rapport".equals(value)) return pickByLanguage("Heure d'envoi rapport", "Report sending time", "وقت إرسال التقرير");
        if ("Envoyer rapport maintenant".equals(value)) return pickByLanguage("Envoyer rapport maintenant", "Send report now", "إرسال التقرير الآن");
        if ("Obliger Internet à chaque ouverture (contrôle date réelle)".equals(value)) return pickByLanguage("Obliger Internet à chaque ouverture (contrôle date réelle)", "Require Internet at every startup (real date check)", "إجبار الإنترنت عند كل تشغيل للتحقق من التاريخ الحقيقي");
        if ("aaaaa@gmail.com".equals(value)) return "aaaaa@gmail.com";
        if ("20:00".equals(value)) return "20:00";

        // Fallback for any string not in the table: it is returned as it was given.
        return value;
    }

    /**
     * Walks the view tree depth first and passes the text and hint of each TextView, including
     * subclasses such as Button, through translate. Text not in the table is left as it is, so
     * running it twice does no harm.
     */
    public final void translateViews(View root) {
        if (root == null) return;

        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            CharSequence text = textView.getText();
            // Text and hint are handled separately so that an input field's placeholder is
            // translated even when the field's text is empty.
            if (text != null) textView.setText(translate(text.toString()));
            CharSequence hint = textView.getHint();
            if (hint != null) textView.setHint(translate(hint.toString()));
        }

        // Only ViewGroups have children. Plain leaf views stop the recursion here.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                translateViews(group.getChildAt(i));
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before the session check, but when no session exists the method
        // returns straight after redirecting to LoginActivity. Nothing below then runs, not even
        // the database setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (!PermissionChecker.hasSession()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // This must come before clockTask first runs, because clockTask calls methods that read
        // settings through this helper.
        settingsManager = new DatabaseHelper(this);
        settingsManager.initDatabase();

        BackupUtils.requestStoragePermission(this);

        // handler and clockTask are created before the views are looked up. This works because
        // post only queues the task, and it runs after onCreate returns, when every view field is
        // already assigned.
        handler = new Handler(Looper.getMainLooper());
        // Re-posts itself every second on the main looper. This keeps the date, button labels and
        // the email button in step with settings changes and with the clock without reopening the
        // screen.
        clockTask = () -> {
            // Uses the same "dd/MM/yyyy HH:mm" pattern as the initial date text, so each tick only
            // changes the minute.
            dateView.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date()));
            updateButtonLabels();
            updateEmailReportButton();
            handler.postDelayed(clockTask, 1000);
        };

        titleView = findViewById(R.id.tvTitre);
        dateView = findViewById(R.id.tvDate);
        userInfoView = findViewById(R.id.tvUserInfo);
        dineInButton = findViewById(R.id.btnSurPlace);
        takeAwayButton = findViewById(R.id.btnEmporter);
        deliveryButton = findViewById(R.id.btnLivraison);
        productsButton = findViewById(R.id.btnProduits);
        familiesButton = findViewById(R.id.btnFamilles);
        reportsButton = findViewById(R.id.btnRapports);
        settingsButton = findViewById(R.id.btnParametres);
        usersButton = findViewById(R.id.btnUsers);
        ticketHistoryButton = findViewById(R.id.btnHistoriqueTickets);
        kitchenButton = findViewById(R.id.btnCuisine);
        ingredientsButton = findViewById(R.id.btnIngredients);
        recipeSheetButton = findViewById(R.id.btnFicheTechnique);
        ingredientPurchaseButton = findViewById(R.id.btnAchatIngredients);
        consumptionReportButton = findViewById(R.id.btnRapportConsommation);
        ingredientPurchaseReportButton = findViewById(R.id.btnRapportAchatIngredients);
        stockButton = findViewById(R.id.btnStockIngredients);
        sendReportEmailButton = findViewById(R.id.btnEnvoyerRapportEmail);
        logoutButton = findViewById(R.id.btnDeconnexion);

        // The title keeps its layout text when no settings row exists.
        AppSettings settings = settingsManager.getParametreTicket();

        if (settings != null) {
            titleView.setText(settings.restaurantName);
        }

        UserRecord user = PermissionChecker.session;
        if (user != null) {
            userInfoView.setText(user.username + " (" + user.role + ")");
        }

        // Sets the date at once so the screen doesn't wait for the first queued tick.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date());
        dateView.setText(date);

        // Removing before posting keeps a single tick chain. onResume does the same, since it also
        // runs right after onCreate.
        if (handler != null && clockTask != null) {
            handler.removeCallbacks(clockTask);
            handler.post(clockTask);
        }

        // Sets the labels now in the stored language. clockTask keeps them updated afterwards.
        updateButtonLabels();

        // The three sale buttons each need the general "vente" permission plus their own. Lacking
        // either one hides the button.
        if (!PermissionChecker.hasPermission("vente") || !PermissionChecker.hasPermission("sur_place")) {
            dineInButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("vente") || !PermissionChecker.hasPermission("a_emporter")) {
            takeAwayButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("vente") || !PermissionChecker.hasPermission("livraison")) {
            deliveryButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("produit")) {
            productsButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("famille")) {
            familiesButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("rapport")) {
            reportsButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("parametres")) {
            settingsButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("historique_ticket")) {
            ticketHistoryButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("cuisine")) {
            kitchenButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("ingredients")) {
            ingredientsButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("fiche_technique")) {
            recipeSheetButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("achat_ingredients")) {
            ingredientPurchaseButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("rapport_conso_ingredients")) {
            consumptionReportButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("rapport_achat_ingredients")) {
            ingredientPurchaseReportButton.setVisibility(View.GONE);
        }

        if (!PermissionChecker.hasPermission("bilan_stock_ingredients")) {
            stockButton.setVisibility(View.GONE);
        }

        // Unlike the other buttons, this one's visibility is not set once: clockTask recomputes it
        // every second, so it can appear while the screen is open.
        updateEmailReportButton();

        // The users button is gated by PermissionChecker.isSessionAuthorized rather than a named
        // permission.
        if (!PermissionChecker.isSessionAuthorized()) {
            usersButton.setVisibility(View.GONE);
        }

        // Each button's listener dims it to 70% opacity, restores it after 50 ms as click
        // feedback, and then hands the click to a new MainMenuClickListener. The integer code is
        // the only thing that differs between buttons, and each of the eighteen buttons has its
        // own value from 0 to 17.
        dineInButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 9).onClick(v); });

        takeAwayButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 10).onClick(v); });

        deliveryButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 11).onClick(v); });

        productsButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 12).onClick(v); });
        familiesButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 13).onClick(v); });
        reportsButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 14).onClick(v); });
        settingsButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 15).onClick(v); });
        usersButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 16).onClick(v); });
        ticketHistoryButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 17).onClick(v); });
        kitchenButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 0).onClick(v); });

        ingredientsButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 1).onClick(v); });
        recipeSheetButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 2).onClick(v); });
        ingredientPurchaseButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 3).onClick(v); });
        consumptionReportButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 4).onClick(v); });
        ingredientPurchaseReportButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 5).onClick(v); });
        stockButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 6).onClick(v); });

        // findViewById gives null when an id is missing from the inflated layout. This button is
        // null-checked here, in updateEmailReportButton and in updateButtonLabels.
        if (sendReportEmailButton != null) {
            sendReportEmailButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 7).onClick(v); });
        }
        logoutButton.setOnClickListener(v -> { v.setAlpha(0.7f); v.postDelayed(() -> v.setAlpha(1f), 50); new MainMenuClickListener(this, 8).onClick(v); });
    }

    @Override
    public final void onPause() {
        // Stops the tick chain so nothing updates the screen while it is not in the foreground.
        // onResume restarts it.
        super.onPause();
        if (handler != null && clockTask != null) {
            handler.removeCallbacks(clockTask);
        }
        // Runs the backup export every time the screen is paused, whatever caused the pause.
        BackupUtils.exportBackup(this, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checks the session again so that a session ended while the screen was in the background
        // sends the user back to login.
        if (!PermissionChecker.hasSession()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Refreshes the date at once, because no ticks ran while the screen was paused.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date());
        dateView.setText(date);

        if (handler != null && clockTask != null) {
            handler.removeCallbacks(clockTask);
            handler.post(clockTask);
        }

        // Called directly so the button's visibility is right before the first queued tick runs.
        updateEmailReportButton();
    }


    /**
     * Shows the send-report button only when the user holds "envoyer_rapport_mail" and the
     * configured send time has been reached. Because clockTask calls this every second, the button
     * appears within a second of the scheduled minute, for example 20:00, and disappears after
     * midnight.
     */
    public final void updateEmailReportButton() {
        if (sendReportEmailButton == null) return;

        boolean canShow = PermissionChecker.hasPermission("envoyer_rapport_mail")
                && isReportTimeReached();

        sendReportEmailButton.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the button texts from the stored language and is called on every clock tick, so a
     * language change in settings shows up within a second. Only "EN" gets English labels. Every
     * other value, including "AR", a blank or a missing setting, or a failure while reading
     * settings, gets the French labels.
     */
    public final void updateButtonLabels() {
        AppSettings settings = null;
        try {
            settings = settingsManager.getParametreTicket();
        } catch (Exception ignored) {}

        String lang = "FR";
        // Same rule as pickByLanguage: trim and upper-case the code, so a lower-case "en" also
        // matches.
        if (settings != null && settings.getLanguage() != null && !settings.getLanguage().trim().isEmpty()) {
            lang = settings.getLanguage().trim().toUpperCase(Locale.ROOT);
        }

        if ("EN".equals(lang)) {
            if (dineInButton != null) dineInButton.setText("DINE IN");
            if (takeAwayButton != null) takeAwayButton.setText("TAKE AWAY");
            if (deliveryButton != null) deliveryButton.setText("DELIVERY");
            if (kitchenButton != null) kitchenButton.setText("KITCHEN");
            if (productsButton != null) productsButton.setText("PRODUCTS");
            if (familiesButton != null) familiesButton.setText("CATEGORIES");
            // The "\n" splits the label over two lines on the button.
            if (reportsButton != null) reportsButton.setText("SALES\nREPORT");
            if (settingsButton != null) settingsButton.setText("SETTINGS");
            if (usersButton != null) usersButton.setText("USERS");
            if (ticketHistoryButton != null) ticketHistoryButton.setText("TICKET HISTORY");
            if (ingredientsButton != null) ingredientsButton.setText("INGREDIENTS");
            if (recipeSheetButton != null) recipeSheetButton.setText("RECIPE SHEET");
            if (ingredientPurchaseButton != null) ingredientPurchaseButton.setText("INGREDIENT PURCHASE");
            if (consumptionReportButton != null) consumptionReportButton.setText("CONSUMPTION REPORT");
            if (ingredientPurchaseReportButton != null) ingredientPurchaseReportButton.setText("PURCHASE REPORT");
            if (stockButton != null) stockButton.setText("STOCK BALANCE");
            if (sendReportEmailButton != null) sendReportEmailButton.setText("SEND\nREPORT MAIL");
            if (logoutButton != null) logoutButton.setText("LOGOUT");
            // The early return stops the French labels below from overwriting the English ones.
            return;
        }

        // Every label is null-checked, so a view missing from the layout is skipped instead of
        // stopping the update.
        if (dineInButton != null) dineInButton.setText("SUR PLACE");
        if (takeAwayButton != null) takeAwayButton.setText("A EMPORTER");
        if (deliveryButton != null) deliveryButton.setText("LIVRAISON");
        if (kitchenButton != null) kitchenButton.setText("CUISINE");
        if (productsButton != null) productsButton.setText("PRODUITS");
        if (familiesButton != null) familiesButton.setText("FAMILLES");
        if (reportsButton != null) reportsButton.setText("RAPPORT DE\nVENTE");
        if (settingsButton != null) settingsButton.setText("PARAMÈTRES");
        if (usersButton != null) usersButton.setText("UTILISATEURS");
        if (ticketHistoryButton != null) ticketHistoryButton.setText("HISTORIQUE TICKETS");
        if (ingredientsButton != null) ingredientsButton.setText("INGRÉDIENTS");
        if (recipeSheetButton != null) recipeSheetButton.setText("FICHE TECHNIQUE");
        if (ingredientPurchaseButton != null) ingredientPurchaseButton.setText("ACHAT INGRÉDIENTS");
        if (consumptionReportButton != null) consumptionReportButton.setText("CONSO. INGRÉDIENTS");
        if (ingredientPurchaseReportButton != null) ingredientPurchaseReportButton.setText("RAPPORT ACHATS");
        if (stockButton != null) stockButton.setText("BILAN STOCK ING.");
        if (sendReportEmailButton != null) sendReportEmailButton.setText("ENVOYER\nRAPPORT MAIL");
        if (logoutButton != null) logoutButton.setText("Déconnexion");
    }

}
