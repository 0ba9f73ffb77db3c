/*
 * Date-set callback of the report screen's start and end pickers; it copies the chosen date into
 * the Calendar the listener was built with.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dalmetec.RapportActivity;

import java.util.Calendar;

/**
 * Writes the date picked for the start or end of the report period into the screen's calendar
 * and shows it in the date fields.
 */
public final class RapportDateListener implements DatePickerDialog.OnDateSetListener {

    private final RapportActivity activity;
    private final Calendar calendar;
    private final boolean start;

    public RapportDateListener(RapportActivity activity, Calendar calendar, boolean start) {
        this.activity = activity;
        this.calendar = calendar;
        this.start = start;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The calendar may be a fresh one when the field had none, so it is stored back.
        calendar.set(year, month, dayOfMonth);
        if (start) activity.startDate = calendar;
        else activity.endDate = calendar;
        // The labels are refreshed only after the field is assigned, so they show the new value.
        activity.updateDateLabels();
    }
}
