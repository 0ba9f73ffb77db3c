/*
 * Draws the dining-room plan: each table from DatabaseHelper becomes a colored TextView placed by
 * margins inside a FrameLayout, labeled with a short name and size letter, plus the total, item
 * count, cashier and open time when its open order holds items and a positive total. The plan is
 * redrawn on creation and on every resume. canOpenTable checks whether the current user may touch
 * a table whose open order belongs to another cashier. handleTableAction runs that check and the
 * move or merge permission checks, then offers the other tables in a dialog whose listener
 * receives the chosen action.
 */
package com.dalmetec;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.listeners.DialogConfirmListener;
import app.listeners.OrderDao;
import app.listeners.PermissionChecker;
import app.listeners.PlanSalleClickListener;
import app.listeners.TableTouchListener;
import app.model.AppSettings;
import app.model.PaymentInfo;
import app.model.TableInfo;

public class PlanSalleActivity extends AppCompatActivity {

    public static final int NO_TABLE = 0;
    public DatabaseHelper database;
    public OrderDao tableManager;
    public FrameLayout planContainer;
    public boolean dragging = false;
    public float touchStartX;
    public float touchStartY;
    public long lastTapTime = 0;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_salle);
        database = new DatabaseHelper(this);
        tableManager = new OrderDao(this);
        planContainer = findViewById(R.id.planContainer);
        Button btnRetour = findViewById(R.id.btnRetourPlanSalle);
        Button btnAjouter = findViewById(R.id.btnAjouterTableSalle);
        Button btnRafraichir = findViewById(R.id.btnRafraichirPlanSalle);
        btnRetour.setOnClickListener(new PlanSalleClickListener(this, 0));
        btnAjouter.setOnClickListener(new PlanSalleClickListener(this, 1));
        btnRafraichir.setOnClickListener(new PlanSalleClickListener(this, 2));
        renderTables();
    }

    /**
     * Redraws so changes made on other screens show up; on first launch this follows the render in
     * onCreate, so the plan is drawn twice.
     */
    @Override public final void onResume() { super.onResume(); renderTables(); }

    public final void renderTables() {
        // Clearing first keeps repeated renders from stacking duplicate views.
        planContainer.removeAllViews();
        ArrayList<TableInfo> tables = database.getSalleTables();
        for (final TableInfo table : tables) {
            TextView view = new TextView(this);
            PaymentInfo current = tableManager.findOpenOrder(table.id);
            // A null size counts as MOYENNE, and any value other than PETITE or GRANDE
            // (case-insensitive) also gets " M".
            String shortTableSize = table.size == null ? "MOYENNE" : table.size;
            if ("PETITE".equalsIgnoreCase(shortTableSize)) shortTableSize = " P";
            else if ("GRANDE".equalsIgnoreCase(shortTableSize)) shortTableSize = " G";
            else shortTableSize = " M";
            // For example "Table 5" with size "grande" becomes "T5 G".
            String text = table.name.replace("Table ", "T") + shortTableSize;
            int itemCount = 0;
            String state = "libre";
            if (current != null) {
                itemCount = tableManager.sumQuantity(current.id);
                // Both a positive item count and a total above 0.0001 are required; a total of
                // 0.00004 counts as empty.
                if (!(itemCount <= 0 || current.total <= 0.0001)) {
                    state = current.notePrinted ? "note" : "occupe";
                    text += "\n" + String.format(Locale.getDefault(), "%.2f DH", current.total);
                    text += "\nArt: " + itemCount;
                    if (current.cashier != null && !current.cashier.trim().isEmpty()) text += "\n" + current.cashier;
                    text += "\n" + current.openTime;
                } else {
                    // Commande vide ou sans montant : la table est libérée
                    tableManager.cancelEmptyOrder(table.id);
                    table.state = "libre";
                    text += "\nLIBRE";
                }
            } else {
                text += "\nLIBRE";
            }
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setTextSize(13);
            view.setGravity(Gravity.CENTER);
            view.setPadding(6, 6, 6, 6);
            // Red for occupe, blue once the note is printed, green for a free table.
            if ("occupe".equalsIgnoreCase(state)) view.setBackgroundColor(Color.rgb(220, 53, 69));
            else if ("note".equalsIgnoreCase(state)) view.setBackgroundColor(Color.rgb(13, 110, 253));
            else view.setBackgroundColor(Color.rgb(25, 135, 84));
            String shape = table.size == null ? "MOYENNE" : table.size;
            // Width and height follow the size: PETITE 130x90, GRANDE 230x150, anything else
            // 180x120.
            int w = "PETITE".equalsIgnoreCase(shape) ? 130 : "GRANDE".equalsIgnoreCase(shape) ? 230 : 180;
            int h = "PETITE".equalsIgnoreCase(shape) ? 90 : "GRANDE".equalsIgnoreCase(shape) ? 150 : 120;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            // Position par défaut en grille de 4 colonnes si aucune position enregistrée
            int defaultX = 20 + (((table.position - 1) % 4) * 190);
            int defaultY = 20 + (((table.position - 1) / 4) * 140);
            // A saved coordinate of 0 or less falls back to the grid position, so a table cannot
            // be kept at exactly 0.
            params.leftMargin = table.positionX > 0 ? table.positionX : defaultX;
            params.topMargin = table.positionY > 0 ? table.positionY : defaultY;
            view.setLayoutParams(params);
            // Each view gets its own touch listener bound to its TableInfo.
            view.setOnTouchListener(new TableTouchListener(this, table));
            planContainer.addView(view);
        }
    }

    public final boolean canOpenTable(TableInfo table) {
        // With no open order the table can always be opened.
        PaymentInfo current = tableManager.findOpenOrder(table.id);
        if (current == null) return true;
        AppSettings settings = database.getParametreTicket();
        // Missing settings count as multi-cashier tables being off.
        boolean multiCashierTables = settings != null && settings.multiCashierTables;
        // The owner check applies only when multi-cashier tables are off and the session is not
        // authorized.
        if (!multiCashierTables && !PermissionChecker.isSessionAuthorized()) {
            // A blank or null owner never blocks; names are compared ignoring case, and "inconnu"
            // is used as the user when there is no session.
            String tableOwner = current.cashier == null ? "" : current.cashier.trim();
            String currentUser = PermissionChecker.hasSession() && PermissionChecker.session != null ? PermissionChecker.session.username : "inconnu";
            if (!tableOwner.isEmpty() && !tableOwner.equalsIgnoreCase(currentUser)) {
                Toast.makeText(this, "Table occupée par " + tableOwner + ". Ouverture interdite pour " + currentUser, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    public final void handleTableAction(final TableInfo table, String action) {
        // The owner check runs before the permission checks and before any dialog is shown.
        if (!canOpenTable(table)) return;
        if ("deplacer".equals(action) && !PermissionChecker.hasPermission("deplacer_commande")) { Toast.makeText(this, "Déplacement non autorisé", Toast.LENGTH_LONG).show(); return; }
        if ("fusionner".equals(action) && !PermissionChecker.hasPermission("fusionner_tables")) { Toast.makeText(this, "Fusion non autorisée", Toast.LENGTH_LONG).show(); return; }
        final java.util.ArrayList<TableInfo> targets = tableManager.getOtherTables(table.id);
        if (targets.isEmpty()) { Toast.makeText(this, "Aucune autre table disponible", Toast.LENGTH_LONG).show(); return; }
        String[] names = new String[targets.size()];
        // Each label pairs a table name with its state, showing "libre" when the state is null;
        // index i in names matches targets.get(i).
        for (int i = 0; i < targets.size(); i++) names[i] = targets.get(i).name + " - " + (targets.get(i).state == null ? "libre" : targets.get(i).state);
        // The listener receives the target list, the action, the source table and the code 2, so
        // the index picked in the dialog maps back into targets.
        new AlertDialog.Builder(this).setTitle("Choisir destination").setItems(names, new DialogConfirmListener(this, targets, action, table, 2)).show();
    }

}
