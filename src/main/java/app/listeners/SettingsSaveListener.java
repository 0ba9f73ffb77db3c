package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.AppSettings;

import com.dalmetec.MainActivity;

public final class SettingsSaveListener implements View.OnClickListener {

    public final MainActivity activity;
    public final AppSettings printer;
    public final TextView nameView;
    public final TextView secondaryView;
    public final TextView thirdView;
    public final TextView fourthView;
    public final TextView widthView;
    public final TextView hostView;
    public final TextView portView;
    public final CheckBox autoPrintCheck;
    public final CheckBox cutPaperCheck;
    public final TextView labelView;
    public final TextView maxLinesView;
    public final CheckBox showNotesCheck;
    public final TextView notesView;
    public final CheckBox checkQ;
    public final CheckBox checkR;
    public final CheckBox checkS;
    public final CheckBox checkT;
    public final CheckBox checkU;
    public final TextView timeView;
    public final TextView closingTimeView;
    public final CheckBox checkX;
    public final CheckBox checkY;
    public final CheckBox checkZ;
    public final CheckBox checkA;
    public final CheckBox checkB;
    public final Spinner spinnerWidth;
    public final Spinner spinnerDevice;
    public final Spinner spinnerLanguage;
    public final Dialog dialog;

    public SettingsSaveListener(MainActivity activity, AppSettings printer, TextView nameView, TextView secondaryView, TextView thirdView, TextView fourthView, TextView widthView, TextView hostView, TextView portView, CheckBox autoPrintCheck, CheckBox cutPaperCheck, TextView labelView, TextView maxLinesView, CheckBox showNotesCheck, TextView notesView, CheckBox checkQ, CheckBox checkR, CheckBox checkS, CheckBox checkT, CheckBox checkU, TextView timeView, TextView closingTimeView, CheckBox checkX, CheckBox checkY, CheckBox checkZ, CheckBox checkA, CheckBox checkB, Spinner spinnerWidth, Spinner spinnerDevice, Spinner spinnerLanguage, Dialog dialog) {
        this.activity = activity;
        this.printer = printer;
        this.nameView = nameView;
        this.secondaryView = secondaryView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.widthView = widthView;
        this.hostView = hostView;
        this.portView = portView;
        this.autoPrintCheck = autoPrintCheck;
        this.cutPaperCheck = cutPaperCheck;
        this.labelView = labelView;
        this.maxLinesView = maxLinesView;
        this.showNotesCheck = showNotesCheck;
        this.notesView = notesView;
        this.checkQ = checkQ;
        this.checkR = checkR;
        this.checkS = checkS;
        this.checkT = checkT;
        this.checkU = checkU;
        this.timeView = timeView;
        this.closingTimeView = closingTimeView;
        this.checkX = checkX;
        this.checkY = checkY;
        this.checkZ = checkZ;
        this.checkA = checkA;
        this.checkB = checkB;
        this.spinnerWidth = spinnerWidth;
        this.spinnerDevice = spinnerDevice;
        this.spinnerLanguage = spinnerLanguage;
        this.dialog = dialog;
    }

    @Override
public final void onClick(View view) {
        final TextView widthView = this.widthView;
        final TextView portView = this.portView;
        final MainActivity host = this.activity;

        final AppSettings settings = this.printer;
        if (settings != null) {
            settings.restaurantName = this.nameView.getText().toString();
            settings.phone = this.secondaryView.getText().toString();
            settings.address = this.thirdView.getText().toString();
            settings.email = this.fourthView.getText().toString();
            try {
                settings.timeoutSeconds = Integer.parseInt(widthView.getText().toString());
            } catch (NumberFormatException e) {
                settings.timeoutSeconds = 58;
            }
            settings.theme = this.hostView.getText().toString().trim();
            try {
                settings.maxTables = Integer.parseInt(portView.getText().toString());
            } catch (NumberFormatException e) {
                settings.maxTables = 9100;
            }
            if (this.autoPrintCheck != null) {
                settings.soundEnabled = this.autoPrintCheck.isChecked();
            }
            if (this.cutPaperCheck != null) {
                settings.vibrateEnabled = this.cutPaperCheck.isChecked();
            }
            if (this.labelView != null) {
                settings.greeting = this.labelView.getText().toString().trim();
            }
            if (this.maxLinesView != null) {
                try {
                    settings.maxPrice = Integer.parseInt(this.maxLinesView.getText().toString());
                } catch (NumberFormatException e) {
                    settings.maxPrice = 9100;
                }
            }
            if (this.showNotesCheck != null) {
                settings.autoPrint = this.showNotesCheck.isChecked();
            }
            if (this.notesView != null) {
                settings.footer = this.notesView.getText().toString();
            }
            if (this.checkQ != null) {
                settings.debug = this.checkQ.isChecked();
            }
            if (this.checkR != null) {
                settings.showImages = this.checkR.isChecked();
            }
            if (this.checkS != null) {
                settings.locked = this.checkS.isChecked();
            }
            if (this.checkT != null) {
                settings.showPrices = this.checkT.isChecked();
            }
            if (this.checkU != null) {
                settings.darkMode = this.checkU.isChecked();
            }
            if (this.timeView != null) {
                final String val = this.timeView.getText().toString().trim();
                settings.notes = val == null ? "" : val.trim();
            }
            if (this.closingTimeView != null) {
                final String val = this.closingTimeView.getText().toString().trim();
                settings.setDeliveryTime(val.isEmpty() ? "20:00" : val);
            }
            if (this.checkX != null) {
                settings.printReceipt = this.checkX.isChecked();
            }
            if (this.checkY != null) {
                settings.kiosk = this.checkY.isChecked();
            }
            if (this.checkZ != null) {
                settings.confirmOrders = this.checkZ.isChecked();
            }
            if (this.checkA != null) {
                settings.notifications = this.checkA.isChecked();
            }
            if (this.checkB != null) {
                settings.offline = this.checkB.isChecked();
            }
            if (this.spinnerWidth != null && this.spinnerWidth.getSelectedItemPosition() >= 0 && this.spinnerWidth.getSelectedItemPosition() < 3) {
                settings.setSize(MainActivity.sizeCodes[this.spinnerWidth.getSelectedItemPosition()]);
            }
            if (this.spinnerDevice != null && this.spinnerDevice.getSelectedItem() != null) {
                settings.setCurrency(this.spinnerDevice.getSelectedItem().toString());
            }
            if (this.spinnerLanguage != null && this.spinnerLanguage.getSelectedItemPosition() >= 0 && this.spinnerLanguage.getSelectedItemPosition() < 2) {
                settings.setLanguage(MainActivity.languageCodes[this.spinnerLanguage.getSelectedItemPosition()]);
            }
            host.settingsManager.updateParametres(settings);
            host.titleView.setText(settings.restaurantName);
            host.updateButtonLabels();
            host.updateEmailReportButton();
        }
        this.dialog.dismiss();
    }
}
