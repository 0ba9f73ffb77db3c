/*
 * Screen that lists RFID scans between two dates. Both Calendar fields start at the current date,
 * and the two date labels show them in yyyy-MM-dd form. onCreate loads today's scans once the
 * layout and listeners are set. The date labels lead to the pickers through
 * HistoriqueRfidClickListener, and a pick updates the shared calendar and its label. loadScans
 * reads the same two calendars, so the table changes only when loadScans is called again.
 */
package com.dalmetec;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.listeners.DatabaseHelper;
import app.listeners.HistoriqueRfidClickListener;
import app.listeners.RfidDateSetListener;

/**
 * RFID badge scans (rfid_log) between two dates. The listener receives 0 and 1 for the start and
 * end date pickers, 2 for back and 3 for show.
 */
public class HistoriqueRfidActivity extends AppCompatActivity {

    public static final int NONE = 0;
    public DatabaseHelper dbHelper;
    /**
     * The same pattern formats the labels and the query bounds, so the dates the user sees are the
     * ones compared with date_scan.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Calendar.getInstance returns the current date and time, so both bounds start on today.
     */
    public final Calendar startCalendar = Calendar.getInstance();
    public final Calendar endCalendar = Calendar.getInstance();
    public TextView dateStartView;
    public TextView dateEndView;
    public TextView countView;
    public TableLayout tableLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHelper(this);
        setTitle("Historique RFID");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(12, 12, 12, 12);

        TextView title = new TextView(this);
        title.setText("HISTORIQUE DES BADGES RFID");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        title.setPadding(4, 4, 4, 12);
        root.addView(title);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.HORIZONTAL);
        form.setGravity(Gravity.CENTER_VERTICAL);
        form.setPadding(0, 4, 0, 4);
        dateStartView = createLabel(dateFormat.format(startCalendar.getTime()));
        dateEndView = createLabel(dateFormat.format(endCalendar.getTime()));
        Button showBtn = new Button(this);
        showBtn.setText("AFFICHER");
        Button backBtn = new Button(this);
        backBtn.setText("RETOUR");
        // Starts at zero and is rewritten by each loadScans.
        countView = createLabel("Scans : 0");
        form.addView(createLabel("Du"));
        form.addView(dateStartView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        form.addView(createLabel("Au"));
        form.addView(dateEndView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        form.addView(showBtn);
        form.addView(backBtn);
        form.addView(countView);
        root.addView(form);

        ScrollView scrollView = new ScrollView(this);
        tableLayout = new TableLayout(this);
        tableLayout.setStretchAllColumns(true);
        scrollView.addView(tableLayout);
        // Height 0 with weight 1 makes the scroll view fill the space under the form, so only the
        // table scrolls.
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1));
        setContentView(root);

        dateStartView.setOnClickListener(new HistoriqueRfidClickListener(this, 0));
        dateEndView.setOnClickListener(new HistoriqueRfidClickListener(this, 1));
        backBtn.setOnClickListener(new HistoriqueRfidClickListener(this, 2));
        showBtn.setOnClickListener(new HistoriqueRfidClickListener(this, 3));

        // Called after setContentView and after the listeners are set, so the first view already
        // shows today's scans.
        loadScans();
    }

    /** Opens the picker on the calendar's date; the pick is shown in field, not yet loaded. */
    public final void pickDate(Calendar calendar, TextView field) {
        // The picker opens on the calendar's current date. Calendar months are zero-based, as
        // DatePickerDialog expects, so the fields are passed straight through.
        new DatePickerDialog(this, new RfidDateSetListener(this, calendar, field),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Rebuilds the table with the scans of the period, newest first. */
    public final void loadScans() {
        // The table is rebuilt from scratch, header included, so repeated calls do not stack rows.
        tableLayout.removeAllViews();
        TableRow headerRow = new TableRow(this);
        headerRow.addView(createLabel("Date"));
        headerRow.addView(createLabel("Heure"));
        headerRow.addView(createLabel("UID"));
        headerRow.addView(createLabel("Utilisateur"));
        headerRow.addView(createLabel("Action"));
        tableLayout.addView(headerRow);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // rfid_log is created with the user schema.
        DatabaseHelper.ensureUtilisateurSchema(db);
        // date_scan is compared as text, and BETWEEN includes both ends. yyyy-MM-dd strings sort
        // in date order, so a start equal to the end lists that one day, and a start after the end
        // lists nothing. Results are ordered newest first: by date, then by time within a date.
        Cursor cursor = db.query("rfid_log", null, "date_scan BETWEEN ? AND ?",
                new String[]{dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime())},
                null, null, "date_scan DESC, heure_scan DESC");
        int count = 0;
        while (cursor.moveToNext()) {
            TableRow row = new TableRow(this);
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // rfid_log, instead of showing blanks.
            row.addView(createLabel(cursor.getString(cursor.getColumnIndexOrThrow("date_scan"))));
            row.addView(createLabel(cursor.getString(cursor.getColumnIndexOrThrow("heure_scan"))));
            row.addView(createLabel(cursor.getString(cursor.getColumnIndexOrThrow("uid"))));
            row.addView(createLabel(cursor.getString(cursor.getColumnIndexOrThrow("utilisateur"))));
            row.addView(createLabel(cursor.getString(cursor.getColumnIndexOrThrow("action"))));
            tableLayout.addView(row);
            count++;
        }
        cursor.close();
        // The count is the number of rows drawn: three scans in the range show Scans : 3.
        countView.setText("Scans : " + count);
    }

    public final TextView createLabel(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(16);
        view.setPadding(6, 4, 6, 4);
        return view;
    }
}
