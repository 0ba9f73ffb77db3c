/*
 * Writes the picked date into a Calendar shared with whoever created this listener, then shows it
 * in a text field using the activity's dateFormat. DatePicker delivers a zero-based month, which
 * is what Calendar.set expects, so no adjustment is needed. The Calendar's time-of-day fields are
 * left unchanged.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalmetec.HistoriqueRfidActivity;

import java.util.Calendar;

public final class RfidDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final HistoriqueRfidActivity activity;
    private final Calendar calendar;
    private final TextView dateField;

    public RfidDateSetListener(HistoriqueRfidActivity activity, Calendar calendar,
                               TextView dateField) {
        this.activity = activity;
        this.calendar = calendar;
        this.dateField = dateField;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        dateField.setText(activity.dateFormat.format(calendar.getTime()));
    }
}
