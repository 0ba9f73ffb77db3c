/*
 * Lets the user pick a product and tick which messages are assigned to it, along with two flags,
 * mandatory and single choice. onCreate loads the product and message lists once from
 * DatabaseHelper, builds the whole screen in code and binds each list to an adapter whose
 * positions match the list indexes. Choosing a product in the spinner runs refreshCheckedMessages,
 * and so does start-up when there is at least one product. That method reloads the product's links
 * and resets the ticks and both checkboxes from them. The back and save buttons each get a
 * ProductMessageClickListener holding this activity and a distinct index.
 */
package com.dalmetec;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.listeners.DatabaseHelper;
import app.listeners.ProductMessageClickListener;
import app.model.DeliveryInfo;
import app.model.OrderLine;

public class ProduitMessageActivity extends AppCompatActivity {

    /**
     * Spinner position refreshed at start-up, which is the first product in the spinner.
     */
    public static final int DEFAULT_INDEX = 0;
    public DatabaseHelper dbHelper;

    public Spinner productSpinner;
    public CheckBox mandatoryCheck;
    public CheckBox uniqueCheck;
    public ListView messageList;

    /**
     * Both lists are filled in onCreate before the adapters are built, and spinner and list
     * positions index straight into them, so reordering them afterwards would tick the wrong rows.
     */
    public ArrayList products;
    public ArrayList messages;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHelper(this);
        products = dbHelper.getProduits();
        messages = dbHelper.getMessagesProduit();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);

        Button backButton = new Button(this);
        backButton.setText("← Retour");

        TextView title = new TextView(this);
        title.setText("AFFECTATION MESSAGES AUX PRODUITS");
        title.setTextSize(22f);

        productSpinner = new Spinner(this);
        mandatoryCheck = new CheckBox(this);
        mandatoryCheck.setText("Choix obligatoire");
        uniqueCheck = new CheckBox(this);
        uniqueCheck.setText("Choix unique (un seul message)");
        messageList = new ListView(this);
        Button saveButton = new Button(this);
        saveButton.setText("Enregistrer affectation");

        layout.addView(backButton);
        layout.addView(title);
        layout.addView(productSpinner);
        layout.addView(mandatoryCheck);
        layout.addView(uniqueCheck);
        // Height 0 with weight 1 gives the list all the vertical space left by the other views,
        // which keeps the save button visible below it.
        layout.addView(messageList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f));
        layout.addView(saveButton);
        setContentView(layout);

        ArrayList labels = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            DeliveryInfo p = (DeliveryInfo) products.get(i);
            // Each product is labelled by its designation, so spinner position i is always
            // products.get(i).
            labels.add(p.designation);
        }
        ArrayAdapter productAdapter = new ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                labels);
        productSpinner.setAdapter(productAdapter);

        ArrayList messageLabels = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            OrderLine line = (OrderLine) messages.get(i);
            messageLabels.add(line.getLabel());
        }
        // In multiple-choice mode the ListView keeps one checked flag per position, which
        // refreshCheckedMessages sets and the row layout shows as a tick box.
        messageList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter messageAdapter = new ArrayAdapter(
                this,
                android.R.layout.simple_list_item_multiple_choice,
                messageLabels);
        messageList.setAdapter(messageAdapter);

        // Picking another product redraws the ticks, while onNothingSelected leaves the current
        // ticks as they are.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshCheckedMessages(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both buttons use one listener class built with this activity, and the index 0 or 1 is
        // all that tells back from save.
        backButton.setOnClickListener(new ProductMessageClickListener(this, 0));
        saveButton.setOnClickListener(new ProductMessageClickListener(this, 1));

        // With no products the spinner is empty, so the boxes and the list stay unticked;
        // refreshing the same position twice gives the same view state.
        if (!products.isEmpty()) {
            refreshCheckedMessages(DEFAULT_INDEX);
        }
    }

    // Checks the messages already assigned to the product at the given position
    public final void refreshCheckedMessages(int position) {
        // An out-of-range position returns before any view is touched, so the ticks shown before
        // stay.
        if (position < 0 || position >= products.size()) {
            return;
        }
        DeliveryInfo p = (DeliveryInfo) products.get(position);
        ArrayList affectations = dbHelper.getMessagesForProduit(p.id);
        // Every tick is cleared first, or messages of the previously shown product would stay
        // ticked.
        for (int i = 0; i < messageList.getCount(); i++) {
            messageList.setItemChecked(i, false);
        }
        // Save gives every link of a product the same two flags, so its first link shows them.
        mandatoryCheck.setChecked(!affectations.isEmpty() && ((OrderLine) affectations.get(0)).required);
        uniqueCheck.setChecked(!affectations.isEmpty() && ((OrderLine) affectations.get(0)).singleChoice);
        // Each link is matched to the message list by id and only its first matching position is
        // ticked, so a link whose id is not in the list ticks nothing; 3 links against 10 messages
        // take at most 30 comparisons.
        for (int a = 0; a < affectations.size(); a++) {
            OrderLine affectation = (OrderLine) affectations.get(a);
            for (int i = 0; i < messages.size(); i++) {
                OrderLine message = (OrderLine) messages.get(i);
                if (message.id == affectation.id) {
                    messageList.setItemChecked(i, true);
                    break;
                }
            }
        }
    }
}
