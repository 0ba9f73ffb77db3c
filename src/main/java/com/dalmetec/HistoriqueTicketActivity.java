package com.dalmetec;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.listeners.ActionDialogListener;
import app.listeners.CancelTicketListener;
import app.listeners.DatabaseHelper;
import app.listeners.DialogActionListener;
import app.listeners.HistoriqueClickListener;
import app.listeners.PermissionChecker;
import app.model.AppSettings;
import app.model.OrderCode;
import app.model.Tariff;

/**
 * Tickets of one day (yyyy-MM-dd, as stored in vente.date_vente) with their lines. Tapping a ticket
 * offers to reprint it, cancel it or cancel one of its lines. The listener receives 0 for back, 1
 * for the date picker, 2 for reload and 3 for the cancellation log.
 */
public class HistoriqueTicketActivity extends AppCompatActivity {

    public static final int DEFAULT_ID = 0;
    public DatabaseHelper dbHelper;
    public EditText dateInput;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public TextView totalView;
    public LinearLayout ticketList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHelper(this);
        setTitle("Historique tickets");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(12, 12, 12, 12);

        TextView title = new TextView(this);
        title.setText("HISTORIQUE DES TICKETS");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        title.setPadding(4, 4, 4, 12);
        root.addView(title);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.HORIZONTAL);
        form.setGravity(Gravity.CENTER_VERTICAL);
        form.setPadding(0, 4, 0, 4);
        dateInput = new EditText(this);
        dateInput.setText(dateFormat.format(new Date()));
        dateInput.setSingleLine(true);
        Button dateBtn = new Button(this);
        dateBtn.setText("DATE");
        Button showBtn = new Button(this);
        showBtn.setText("AFFICHER");
        Button cancelLogBtn = new Button(this);
        cancelLogBtn.setText("ANNULATIONS");
        Button backBtn = new Button(this);
        backBtn.setText("RETOUR");
        form.addView(createLabel("Date"));
        form.addView(dateInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        form.addView(dateBtn);
        form.addView(showBtn);
        form.addView(cancelLogBtn);
        form.addView(backBtn);
        root.addView(form);

        totalView = createLabel("Tickets : 0 | Total : 0.00");
        root.addView(totalView);

        ScrollView scrollView = new ScrollView(this);
        ticketList = new LinearLayout(this);
        ticketList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(ticketList);
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1));
        setContentView(root);

        backBtn.setOnClickListener(new HistoriqueClickListener(this, 0));
        dateBtn.setOnClickListener(new HistoriqueClickListener(this, 1));
        showBtn.setOnClickListener(new HistoriqueClickListener(this, 2));
        cancelLogBtn.setOnClickListener(new HistoriqueClickListener(this, 3));

        loadTickets();
    }

    /**
     * Rebuilds the list for the date in dateInput, newest ticket first, every cashier.
     */
    public final void loadTickets() {
        ticketList.removeAllViews();
        String date = dateInput.getText().toString().trim();
        ArrayList<OrderCode> tickets = dbHelper.getVentesByDate(date, date, "TOUS");
        String currency = getCurrency();
        double total = 0;
        for (OrderCode order : tickets) {
            ArrayList<Tariff> lines = dbHelper.getVenteDetails(order.id);
            total += order.total;
            StringBuilder text = new StringBuilder();
            text.append(String.format(Locale.getDefault(), "Ticket #%s  %s %s  Total: %.2f %s\n",
                    order.toOrderKey(), order.date, order.time, order.total, currency));
            text.append("  Paiement: ").append(order.paymentMode).append("  Client: ").append(order.client)
                    .append("  Caissier: ").append(order.cashier == null ? "" : order.cashier);
            for (Tariff line : lines) {
                text.append(String.format(Locale.getDefault(), "\n    - %s  x %.2f  = %.2f", line.designation, line.quantity, line.total));
            }
            TextView row = createLabel(text.toString());
            row.setTypeface(Typeface.MONOSPACE);
            row.setPadding(8, 12, 8, 12);
            row.setOnClickListener(v -> showTicketActions(order, lines));
            ticketList.addView(row);
        }
        if (tickets.isEmpty()) ticketList.addView(createLabel("Aucun ticket."));
        totalView.setText(String.format(Locale.getDefault(), "Tickets : %d | Total : %.2f %s", tickets.size(), total, currency));
    }

    /**
     * Reprint for everyone who sees the screen; cancelling the ticket or a line needs the
     * annuler_ticket or annuler_ligne right.
     */
    public final void showTicketActions(OrderCode order, ArrayList<Tariff> lines) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ticket N°" + order.toOrderKey());
        builder.setMessage(String.format(Locale.getDefault(), "Total: %.2f %s", order.total, getCurrency()));
        builder.setPositiveButton("Réimprimer", new DialogActionListener(this, order, lines, 1));
        if (PermissionChecker.hasPermission("annuler_ticket")) {
            builder.setNeutralButton("Annuler ticket", new CancelTicketListener(this, order, 0));
        }
        if (PermissionChecker.hasPermission("annuler_ligne") && !lines.isEmpty()) {
            builder.setNegativeButton("Annuler ligne", (dialog, which) -> showLineChoice(lines));
        }
        builder.show();
    }

    /** List of the ticket's lines; the tapped index is the line ActionDialogListener cancels. */
    public final void showLineChoice(ArrayList<Tariff> lines) {
        String[] items = new String[lines.size()];
        for (int i = 0; i < items.length; i++) {
            Tariff line = lines.get(i);
            items[i] = String.format(Locale.getDefault(), "%s  x %.2f  = %.2f", line.designation, line.quantity, line.total);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Annuler une ligne");
        builder.setItems(items, new ActionDialogListener(this, lines, 1));
        builder.setNegativeButton("Fermer", null);
        builder.show();
    }

    /** Settings currency, "DH" when none is set (as on the reports screen). */
    public final String getCurrency() {
        AppSettings settings = dbHelper.getParametreTicket();
        if (settings != null && settings.getCurrency() != null && !settings.getCurrency().trim().isEmpty()) {
            return settings.getCurrency().trim();
        }
        return "DH";
    }

    public final TextView createLabel(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(6, 4, 6, 4);
        return view;
    }
}
