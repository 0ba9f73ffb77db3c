/*
 * Puts the picked date into the ticket history's date field using the activity's dateFormat, then
 * reloads the ticket list, so the list follows the field. A fresh Calendar is used on each call,
 * keeping the current time of day.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dalmetec.HistoriqueTicketActivity;

import java.util.Calendar;

public final class TicketDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final HistoriqueTicketActivity activity;

    public TicketDateSetListener(HistoriqueTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selected = Calendar.getInstance();
        selected.set(year, month, dayOfMonth);
        activity.dateInput.setText(activity.dateFormat.format(selected.getTime()));
        activity.loadTickets();
    }
}
