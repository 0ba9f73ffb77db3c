/*
 * Shows a kitchen screen of order lines, grouped under an order header and colored by kitchen
 * status, with buttons to filter by status and to move a line to preparing, ready or delivered.
 * refreshOrders rebuilds the whole list from OrderDao; it runs once in onCreate and then every 3
 * seconds through a main-thread Handler between onResume and onPause. Each refresh also scans all
 * lines, whatever the filter, and plays a sound, vibration and toast when a higher line id than
 * before appears. updateStatus writes the new status and a timestamp to the database, then
 * refreshes. Every visible string passes through localize, which picks French, English or Arabic
 * from the stored settings.
 */
package com.dalmetec;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.listeners.CuisineToolbarListener;
import app.listeners.DatabaseHelper;
import app.listeners.MultiClickListener2;
import app.listeners.OrderDao;
import app.listeners.OrderStatusListener;
import app.model.AppSettings;
import app.model.OrderSummary;

import app.util.VibrationPatterns;

public class CuisineActivity extends AppCompatActivity {

    public static final int FLAG_NONE = 0;

    public OrderDao orderRepository;
    public DatabaseHelper database;

    /**
     * Bound to the main looper so the polled refresh runs on the UI thread and may touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LinearLayout ordersContainer;

    /**
     * One filter button is made per entry, in this order, and each value is also what
     * refreshOrders passes to getKitchenLines.
     */
    public final String[] statusFilters = new String[]{
            "TOUS",
            "EN_ATTENTE",
            "EN_PREPARATION",
            "PRET",
            "LIVRE"
    };

    /**
     * Current filter. It starts at TOUS, the same value refreshOrders uses to read every line for
     * new-line detection.
     */
    public String statusFilter = "TOUS";

    /**
     * Holds the largest line id seen so far across all lines, whatever the current filter.
     */
    public int lastLineId = 0;

    /**
     * True until the first refresh, which seeds lastLineId without alerting, so lines already
     * present at launch make no sound.
     */
    public boolean firstLoad = true;

    /**
     * Time in milliseconds of the last alert that passed the throttle in playAlert.
     */
    public long lastAlertTime = 0;

    public final Runnable refreshTask = new RefreshRunnable();

    // Reloads the kitchen list every 3 seconds while the activity is visible.
    private final class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            refreshOrders();
            // Reposting after the refresh measures the 3-second gap from the end of each run; the
            // chain stops only when onPause removes it.
            handler.postDelayed(this, 3000);
        }
    }

    public final void playAlert() {

        long now = System.currentTimeMillis();

        // At most one alert every 2 seconds.
        if (now - lastAlertTime < 2000) {
            return;
        }

        lastAlertTime = now;

        // Sound, vibration and toast are independent: a failure in the sound or vibration block is
        // swallowed, so the toast still shows.
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Falls back to the default alarm sound when the device has no notification sound.
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }

            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);

            if (ringtone != null) {
                ringtone.play();
            }

        } catch (Exception e) {
        }

        try {
            Vibrator vibrator =
                    (Vibrator) getSystemService(VIBRATOR_SERVICE);

            if (vibrator != null) {

                // Pattern vibration needs API 26; older devices get a single 900 ms buzz.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationPatterns.pattern());
                } else {
                    vibrator.vibrate(900);
                }
            }

        } catch (Exception e) {
        }

        Toast.makeText(
                this,
                localize(
                        "Nouvelle commande cuisine",
                        "New kitchen order",
                        "طلب جديد للمطبخ"
                ),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Any value that is not one of the four known statuses, including TOUS and null, gets the All
     * label.
     */
    public final String statusLabel(String status) {

        if ("EN_ATTENTE".equals(status)) {
            return localize("En attente", "Pending", "في الانتظار");
        }

        if ("EN_PREPARATION".equals(status)) {
            return localize("En préparation", "Preparing", "قيد التحضير");
        }

        if ("PRET".equals(status)) {
            return localize("Prêt", "Ready", "جاهز");
        }

        if ("LIVRE".equals(status)) {
            return localize("Livré", "Delivered", "تم التسليم");
        }

        return localize("Tous", "All", "الكل");
    }

    /**
     * Reads the language from the ticket settings on every call, so a change takes effect at the
     * next localized string. The value is trimmed but matched case-sensitively, so only EN or AR
     * switch away from French. A null database, a missing setting, a blank value or a thrown
     * exception all give French.
     */
    public final String localize(
            String fr,
            String en,
            String ar
    ) {

        String lang = "FR";

        try {

            if (database != null) {

                AppSettings settings =
                        database.getParametreTicket();

                if (settings != null &&
                        settings.getLanguage() != null &&
                        !settings.getLanguage().trim().isEmpty()) {

                    lang = settings.getLanguage().trim();
                }
            }

        } catch (Exception e) {
            lang = "FR";
        }

        if ("EN".equals(lang)) {
            return en;
        }

        if ("AR".equals(lang)) {
            return ar;
        }

        return fr;
    }

    @Override
    public final void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both helpers are created before any localize call below, so the toolbar labels already
        // follow the saved language.
        orderRepository = new OrderDao(this);
        database = new DatabaseHelper(this);

        LinearLayout layout = new LinearLayout(this);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(8, 8, 8, 8);
        layout.setBackgroundColor(0xfff5f5f5);

        LinearLayout toolbar = new LinearLayout(this);

        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding(6, 6, 6, 6);

        Button backButton = new Button(this);

        backButton.setText(
                localize(
                        "← Retour",
                        "← Back",
                        "← رجوع"
                )
        );

        backButton.setTextSize(13);

        TextView title = new TextView(this);

        title.setText(
                localize(
                        "CUISINE AVANCÉE",
                        "ADVANCED KITCHEN",
                        "المطبخ المتقدم"
                )
        );

        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);

        Button refreshButton = new Button(this);

        refreshButton.setText(
                localize(
                        "Actualiser",
                        "Refresh",
                        "تحديث"
                )
        );

        refreshButton.setTextSize(13);

        toolbar.addView(
                backButton,
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1
                )
        );

        toolbar.addView(
                title,
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2
                )
        );

        toolbar.addView(
                refreshButton,
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1
                )
        );

        layout.addView(toolbar);

        HorizontalScrollView filterScroll =
                new HorizontalScrollView(this);

        LinearLayout filterBar =
                new LinearLayout(this);

        filterBar.setOrientation(LinearLayout.HORIZONTAL);

        for (String status : statusFilters) {

            Button button = new Button(this);

            button.setText(statusLabel(status));
            button.setTextSize(12);
            button.setAllCaps(false);

            // The listener gets code 0 and the raw status value, not the localized label.
            button.setOnClickListener(
                    new MultiClickListener2(
                            this,
                            0,
                            status
                    )
            );

            filterBar.addView(
                    button,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            );
        }

        filterScroll.addView(filterBar);

        layout.addView(filterScroll);

        ScrollView scrollView =
                new ScrollView(this);

        ordersContainer =
                new LinearLayout(this);

        ordersContainer.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(ordersContainer);

        layout.addView(
                scrollView,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1
                )
        );

        setContentView(layout);

        backButton.setOnClickListener(
                new CuisineToolbarListener(this, 0)
        );

        refreshButton.setOnClickListener(
                new CuisineToolbarListener(this, 1)
        );

        // This first refresh consumes firstLoad; onResume then posts refreshTask, so the list is
        // reloaded again right after start.
        refreshOrders();
    }

    @Override
    public final void onResume() {

        super.onResume();

        // Removing before posting keeps a single chain running even if onResume runs again without
        // a matching onPause.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    @Override
    public final void onPause() {

        super.onPause();

        handler.removeCallbacks(refreshTask);
    }

    public final void refreshOrders() {
        // Guards against calls made before onCreate has built the list container.
        if (ordersContainer == null) {
            return;
        }
        // The filtered list drives what is drawn; the detection below uses a separate unfiltered
        // read.
        ArrayList<OrderSummary> orders = orderRepository.getKitchenLines(statusFilter);
        // Alert when a line with a higher id than previously seen shows up.
        try {
            ArrayList<OrderSummary> allOrders = orderRepository.getKitchenLines("TOUS");
            int maxLocalId = 0;
            for (OrderSummary order : allOrders) {
                if (order.id > maxLocalId) maxLocalId = order.id;
            }
            if (firstLoad) {
                lastLineId = maxLocalId;
                firstLoad = false;
            } else if (maxLocalId > lastLineId) {
                lastLineId = maxLocalId;
                playAlert();
            }
        } catch (Exception e) {
        }
        ordersContainer.removeAllViews();
        // An empty result replaces the list with a centered message and skips the card loop.
        if (orders.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(localize("Aucune commande cuisine", "No kitchen orders", "لا توجد طلبات للمطبخ"));
            empty.setTextSize(22);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(20, 80, 20, 80);
            ordersContainer.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return;
        }
        // -1 acts as a sentinel so the first line always gets a header. A header is emitted
        // whenever orderId changes, so lines sharing a value must be adjacent in the list or the
        // header repeats.
        int lastOrder = -1;
        for (OrderSummary order : orders) {
            if (order.orderId != lastOrder) {
                TextView group = new TextView(this);
                // A null orderType counts as SUR_PLACE. Any value other than LIVRAISON or A_EMPORTER
                // shows the dine-in label.
                String orderType = order.orderType != null ? order.orderType : "SUR_PLACE";
                String typeLabel;
                if ("LIVRAISON".equals(orderType)) typeLabel = localize("LIVRAISON", "DELIVERY", "توصيل");
                else if ("A_EMPORTER".equals(orderType)) typeLabel = localize("A EMPORTER", "TAKE AWAY", "للأخذ");
                else typeLabel = localize("SUR PLACE", "DINE IN", "داخل المحل");
                group.setText(localize("Commande ", "Order ", "طلب ") + order.orderId + " | " + (order.tableName != null ? order.tableName : "") + " | " + typeLabel + "\n" + localize("Caissier: ", "Cashier: ", "الكاشير: ") + (order.cashier != null ? order.cashier : "") + " | " + localize("Heure: ", "Time: ", "الوقت: ") + (order.openTime != null ? order.openTime : ""));
                group.setTextSize(17);
                group.setTypeface(null, Typeface.BOLD);
                group.setTextColor(Color.WHITE);
                group.setBackgroundColor(0xff263238);
                group.setPadding(10, 10, 10, 10);
                ordersContainer.addView(group, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                lastOrder = order.orderId;
            }
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding(10, 10, 10, 10);
            // A null status is treated as EN_ATTENTE, which keeps the white background; preparing
            // lines are pale yellow, ready lines pale green and delivered lines gray.
            String status = order.status != null ? order.status : "EN_ATTENTE";
            int color = Color.WHITE;
            if ("EN_PREPARATION".equals(status)) color = 0xfffff3cd;
            else if ("PRET".equals(status)) color = 0xffd4edda;
            else if ("LIVRE".equals(status)) color = 0xffe2e3e5;
            card.setBackgroundColor(color);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(0, 6, 0, 8);
            card.setLayoutParams(cardParams);
            TextView line = new TextView(this);
            // Quantity always shows two decimals in the device locale, so 2 becomes 2.00 x
            // followed by the designation.
            line.setText(String.format(Locale.getDefault(), "%.2f x %s", order.quantity, order.designation != null ? order.designation : ""));
            line.setTextSize(22);
            line.setTypeface(null, Typeface.BOLD);
            line.setTextColor(Color.BLACK);
            card.addView(line);
            // The note row is added only when the note has non-blank text.
            if (order.note != null && !order.note.trim().isEmpty()) {
                TextView note = new TextView(this);
                note.setText(localize("Note: ", "Note: ", "ملاحظة: ") + (order.note != null ? order.note : ""));
                note.setTextSize(18);
                note.setTextColor(0xffb00020);
                note.setTypeface(null, Typeface.BOLD);
                card.addView(note);
            }
            TextView state = new TextView(this);
            state.setText(localize("Statut: ", "Status: ", "الحالة: ") + statusLabel(status));
            state.setTextSize(15);
            state.setTypeface(null, Typeface.BOLD);
            card.addView(state);
            LinearLayout actions = new LinearLayout(this);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            Button prep = new Button(this);
            prep.setText(localize("Préparation", "Preparing", "تحضير"));
            prep.setTextSize(12);
            // All three buttons hand the same line to OrderStatusListener, with codes 0, 1 and 2
            // matching the preparing, ready and delivered buttons.
            prep.setOnClickListener(new OrderStatusListener(this, order, 0));
            Button ready = new Button(this);
            ready.setText(localize("Prêt", "Ready", "جاهز"));
            ready.setTextSize(12);
            ready.setOnClickListener(new OrderStatusListener(this, order, 1));
            Button deliver = new Button(this);
            deliver.setText(localize("Livré", "Delivered", "تم التسليم"));
            deliver.setTextSize(12);
            deliver.setOnClickListener(new OrderStatusListener(this, order, 2));
            actions.addView(prep, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            actions.addView(ready, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            actions.addView(deliver, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            card.addView(actions);
            ordersContainer.addView(card);
        }
    }

    public final void updateStatus(int lineId, String status) {
        // The writable handle is opened first, then createTables is called on the repository,
        // before the update runs.
        SQLiteDatabase db = orderRepository.dbHelper.getWritableDatabase();
        orderRepository.createTables();
        // The timestamp uses the pattern yyyy-MM-dd HH:mm:ss with the default locale and is stored
        // next to the status.
        String now = androidx.recyclerview.widget.TextHelpers.formatNow(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
        ContentValues values = new ContentValues();
        values.put("statut_cuisine", status);
        values.put("date_statut_cuisine", now);
        // Only the detail row whose id_detail equals lineId changes. If none matches, nothing is
        // written, yet the toast and refresh still follow.
        db.update("table_commande_detail", values, "id_detail=?", new String[]{String.valueOf(lineId)});
        Toast.makeText(this, statusLabel(status), Toast.LENGTH_SHORT).show();
        // Redraws at once so the card shows its new status and color without waiting for the next
        // poll.
        refreshOrders();
    }
}
