/*
 * Copies the settings dialog's choices for tickets, barcode, keyboard, repeated items, size and
 * the mailed report into the AppSettings object. It saves them through
 * activity.settingsManager.updateParametres, then calls ReportMailer.sendReport with that same
 * manager.
 */
package app.listeners;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmetec.MainActivity;
import app.model.AppSettings;

/**
 * Copies each control's state into the settings. A null control is skipped, leaving that setting
 * unchanged. The settings are persisted only when settings is non-null, but ReportMailer.sendReport runs
 * in every case.
 */
public final class SettingsSaveListener2 implements View.OnClickListener {
    public final CheckBox doubleTicketCheck;
    public final CheckBox hideBarcodeCheck;
    public final CheckBox keyboardOffCheck;
    public final Spinner sizeSpinner;
    public final CheckBox newLineCheck;
    public final MainActivity activity;
    public final TextView reportEmailField;
    public final AppSettings settings;
    public final TextView reportTimeField;
    public final CheckBox reportMailCheck;
    /**
     * Any control may be passed as null; onClick checks each one before reading it.
     */
    public SettingsSaveListener2(MainActivity activity, AppSettings settings, CheckBox doubleTicketCheck, CheckBox hideBarcodeCheck, CheckBox keyboardOffCheck, CheckBox newLineCheck, Spinner sizeSpinner, CheckBox reportMailCheck, TextView reportEmailField, TextView reportTimeField) { this.activity = activity; this.settings = settings; this.doubleTicketCheck = doubleTicketCheck; this.hideBarcodeCheck = hideBarcodeCheck; this.keyboardOffCheck = keyboardOffCheck; this.newLineCheck = newLineCheck; this.sizeSpinner = sizeSpinner; this.reportMailCheck = reportMailCheck; this.reportEmailField = reportEmailField; this.reportTimeField = reportTimeField; }
    @Override
    public final void onClick(View view) { String[] labels = MainActivity.languageNames;
        MainActivity activity = this.activity;
        activity.getClass();
        AppSettings shopSettings = this.settings;
        if (shopSettings != null) {
            if (this.doubleTicketCheck != null) {
                shopSettings.doubleCustomerTicket = this.doubleTicketCheck.isChecked();
            }
            if (this.hideBarcodeCheck != null) {
                shopSettings.hideBarcode = this.hideBarcodeCheck.isChecked();
            }
            if (this.keyboardOffCheck != null) {
                shopSettings.defaultKeyboardDisabled = this.keyboardOffCheck.isChecked();
            }
            if (this.newLineCheck != null) {
                shopSettings.clickSameItemNewLine = this.newLineCheck.isChecked();
            }
            Spinner spinner = this.sizeSpinner;
            // Only positions 0 to 2 are mapped through MainActivity.sizeCodes.
            // Spinner.INVALID_POSITION (-1), which a spinner reports when nothing is selected, or
            // any higher position leaves the size as it was.
            if (spinner != null && spinner.getSelectedItemPosition() >= 0 && spinner.getSelectedItemPosition() < 3) {
                shopSettings.setSize(MainActivity.sizeCodes[spinner.getSelectedItemPosition()]);
            }
            if (this.reportMailCheck != null) {
                shopSettings.reportMailActive = this.reportMailCheck.isChecked();
            }
            if (this.reportEmailField != null) {
                // The email is trimmed, and an empty field stores an empty address; the
                // reportMailActive flag is set separately from the checkbox above.
                String reportEmail = this.reportEmailField.getText().toString().trim();
                shopSettings.reportEmail = reportEmail == null ? "" : reportEmail.trim();
            }
            if (this.reportTimeField != null) {
                // The trimmed time text is passed on as typed; any parsing or checking is left to
                // setReportSendTime.
                shopSettings.setReportSendTime(this.reportTimeField.getText().toString().trim());
            }
            // Persisting happens once, after all fields are copied, so the settings are not saved
            // halfway through.
            activity.settingsManager.updateParametres(shopSettings);
        }
        // sendReport is given the activity and its settings manager, not shopSettings.
        ReportMailer.sendReport(activity, activity.settingsManager);
    }
}
