/*
 * Shows the product messages (order options such as a free or paid extra) read from DatabaseHelper
 * as a list, with back, add and assign buttons above it. onCreate builds the whole view tree in
 * code, hands this activity to every listener, and loads the list last. showMessageDialog builds
 * an edit form, filled in when an existing OrderLine is given, and passes its live views to the
 * save listener. loadMessages swaps in a fresh messages list and a new adapter, so it can be
 * called again after any change to redraw the screen.
 */
package com.dalmetec;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.listeners.MessageProduitButtonListener;
import app.listeners.MessageProduitItemListener;
import app.listeners.MessageProduitLongClickListener;
import app.listeners.MessageProduitSaveListener;
import app.model.OrderLine;

public class MessageProduitActivity extends AppCompatActivity {

    /*
     * Gestion des messages produits / options fast-food
     * (ex: sans oignon, double fromage):
     * libellé, prix supplément éventuel et statut actif ou inactif.
     */

    public static final int NONE = 0;
    /**
     * Created in onCreate before loadMessages runs, so it is null until then.
     */
    public DatabaseHelper database;
    public ListView messageList;
    /**
     * Rows are built by walking this list in order, so list row i always matches messages.get(i)
     * until the next loadMessages call replaces the list.
     */
    public ArrayList<OrderLine> messages = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the loadMessages call at the end of onCreate, which reads from it.
        database = new DatabaseHelper(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(16, 16, 16, 16);
        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.HORIZONTAL);
        Button back = new Button(this);
        back.setText("← Retour");
        top.addView(back);
        Button add = new Button(this);
        add.setText("+ Message");
        top.addView(add);
        Button assign = new Button(this);
        assign.setText("Affecter aux produits");
        top.addView(assign);
        root.addView(top);
        TextView title = new TextView(this);
        title.setText("MESSAGES PRODUITS / OPTIONS FAST-FOOD");
        title.setTextSize(22);
        title.setPadding(0, 12, 0, 12);
        root.addView(title);
        messageList = new ListView(this);
        // A height of 0 with weight 1 lets the list take all the space left below the button bar
        // and the title.
        root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Each button gets its own listener instance holding this activity and a distinct code (0,
        // 1 or 2).
        back.setOnClickListener(new MessageProduitButtonListener(this, 0));
        add.setOnClickListener(new MessageProduitButtonListener(this, 1));
        assign.setOnClickListener(new MessageProduitButtonListener(this, 2));
        messageList.setOnItemClickListener(new MessageProduitItemListener(this));
        messageList.setOnItemLongClickListener(new MessageProduitLongClickListener(this));
        // Runs last because it needs both database and messageList to exist.
        loadMessages();
    }

    /**
     * A null item means a new message, with empty fields and the box checked; otherwise the fields
     * start from the item's values.
     */
    public final void showMessageDialog(final OrderLine item) {
        final Dialog dialog = new Dialog(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 20);
        final EditText name = new EditText(this);
        name.setHint("Ex: Sans oignon / Double fromage");
        final EditText price = new EditText(this);
        price.setHint("Prix supplement, 0 si gratuit");
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final CheckBox active = new CheckBox(this);
        active.setText("Actif");
        // New messages start active; for an existing item this is overwritten by item.active
        // below.
        active.setChecked(true);
        Button save = new Button(this);
        save.setText("Enregistrer");
        layout.addView(name);
        layout.addView(price);
        layout.addView(active);
        layout.addView(save);
        dialog.setContentView(layout);
        dialog.setTitle(item == null ? "Nouveau message" : "Modifier message");
        if (item != null) {
            name.setText(item.name);
            // Shows the raw numeric value, not the two-decimal "DH" form used in the list rows.
            price.setText(String.valueOf(item.price));
            active.setChecked(item.active);
        }
        // The listener gets the EditText and CheckBox views themselves, so it reads what the user
        // typed at click time, plus the item (null for a new one) and the dialog.
        save.setOnClickListener(new MessageProduitSaveListener(this, name, price, item, active, dialog));
        dialog.show();
    }

    public final void loadMessages() {
        // Replaces the list reference, so a list obtained earlier no longer matches the rows drawn
        // below.
        messages = database.getMessagesProduit();
        ArrayList<String> rows = new ArrayList<>();
        for (OrderLine m : messages) {
            // Each row shows the label, then the price with two decimals in the device locale,
            // then "[INACTIF]" only when active is false. For example, a free active message
            // shows "Sans oignon   0.00 DH", or "0,00 DH" under a French locale.
            rows.add(m.name + "   " + String.format(Locale.getDefault(), "%.2f DH", m.price) + (m.active ? "" : "  [INACTIF]"));
        }
        // A new adapter is built on each call rather than updating the old one.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        messageList.setAdapter(adapter);
    }
}
