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
    public final CheckBox receiptCheck;
    public final CheckBox kioskCheck;
    public final CheckBox confirmCheck;
    public final Spinner sizeSpinner;
    public final CheckBox offlineCheck;
    public final MainActivity activity;
    public final TextView noteField;
    public final AppSettings settings;
    public final TextView labelField;
    public final CheckBox darkModeCheck;
    public SettingsSaveListener2(MainActivity activity, AppSettings settings, CheckBox receiptCheck, CheckBox kioskCheck, CheckBox confirmCheck, CheckBox offlineCheck, Spinner sizeSpinner, CheckBox darkModeCheck, TextView noteField, TextView labelField) { this.activity = activity; this.settings = settings; this.receiptCheck = receiptCheck; this.kioskCheck = kioskCheck; this.confirmCheck = confirmCheck; this.offlineCheck = offlineCheck; this.sizeSpinner = sizeSpinner; this.darkModeCheck = darkModeCheck; this.noteField = noteField; this.labelField = labelField; }
    @Override
    public final void onClick(View view) { String[] labels = MainActivity.languageNames;
        MainActivity activity = this.activity;
        activity.getClass();
        AppSettings shopSettings = this.settings;
        if (shopSettings != null) {
            if (this.receiptCheck != null) {
                shopSettings.printReceipt = this.receiptCheck.isChecked();
            }
            if (this.kioskCheck != null) {
                shopSettings.kiosk = this.kioskCheck.isChecked();
            }
            if (this.confirmCheck != null) {
                shopSettings.confirmOrders = this.confirmCheck.isChecked();
            }
            if (this.offlineCheck != null) {
                shopSettings.offline = this.offlineCheck.isChecked();
            }
            Spinner spinner = this.sizeSpinner;
            // Only positions 0 to 2 index sizeCodes. Any other position, including -1 when nothing
            // is selected, keeps the current size.
            if (spinner != null && spinner.getSelectedItemPosition() >= 0 && spinner.getSelectedItemPosition() < 3) {
                shopSettings.setSize(MainActivity.sizeCodes[spinner.getSelectedItemPosition()]);
            }
            if (this.darkModeCheck != null) {
                shopSettings.darkMode = this.darkModeCheck.isChecked();
            }
            if (this.noteField != null) {
                String note = this.noteField.getText().toString().trim();
                shopSettings.notes = note == null ? "" : note.trim();
            }
            if (this.labelField != null) {
                shopSettings.setDeliveryTime(this.labelField.getText().toString().trim());
            }
            activity.settingsManager.updateParametres(shopSettings);
        }
        ReportMailer.sendReport(activity, activity.settingsManager);
    }
}
