/*
 * Copies the values of a settings dialog into an AppSettings object when its save button is
 * clicked, saves them and refreshes the main screen. Text fields are parsed with fixed fallbacks,
 * optional controls are applied only when present, and spinner positions are mapped to codes held
 * by MainActivity. The dialog is dismissed on every click, whether or not anything was saved.
 */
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
    public final AppSettings settings;
    public final TextView nameView;
    public final TextView secondaryView;
    public final TextView thirdView;
    public final TextView fourthView;
    public final TextView widthView;
    public final TextView hostView;
    public final TextView portView;
    public final CheckBox kitchenTicketCheck;
    public final CheckBox kitchenSamePrinterCheck;
    public final TextView kitchenIpView;
    public final TextView kitchenPortView;
    public final CheckBox showNotesCheck;
    public final TextView defaultMessageView;
    public final CheckBox checkQ;
    public final CheckBox checkR;
    public final CheckBox checkS;
    public final CheckBox checkT;
    public final CheckBox checkU;
    public final TextView reportEmailView;
    public final TextView reportTimeView;
    public final CheckBox checkX;
    public final CheckBox checkY;
    public final CheckBox checkZ;
    public final CheckBox checkA;
    public final CheckBox checkB;
    public final Spinner spinnerFontSize;
    public final Spinner spinnerCurrency;
    public final Spinner spinnerLanguage;
    public final Dialog dialog;

    /**
     * The name, address, phone, thank-you, width, host and port views and the dialog must be
     * non-null, because onClick uses them without checks. Every other view may be null; it is then
     * skipped and its setting stays unchanged.
     */
    public SettingsSaveListener(MainActivity activity, AppSettings settings, TextView nameView, TextView secondaryView, TextView thirdView, TextView fourthView, TextView widthView, TextView hostView, TextView portView, CheckBox kitchenTicketCheck, CheckBox kitchenSamePrinterCheck, TextView kitchenIpView, TextView kitchenPortView, CheckBox showNotesCheck, TextView defaultMessageView, CheckBox checkQ, CheckBox checkR, CheckBox checkS, CheckBox checkT, CheckBox checkU, TextView reportEmailView, TextView reportTimeView, CheckBox checkX, CheckBox checkY, CheckBox checkZ, CheckBox checkA, CheckBox checkB, Spinner spinnerFontSize, Spinner spinnerCurrency, Spinner spinnerLanguage, Dialog dialog) {
        this.activity = activity;
        this.settings = settings;
        this.nameView = nameView;
        this.secondaryView = secondaryView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.widthView = widthView;
        this.hostView = hostView;
        this.portView = portView;
        this.kitchenTicketCheck = kitchenTicketCheck;
        this.kitchenSamePrinterCheck = kitchenSamePrinterCheck;
        this.kitchenIpView = kitchenIpView;
        this.kitchenPortView = kitchenPortView;
        this.showNotesCheck = showNotesCheck;
        this.defaultMessageView = defaultMessageView;
        this.checkQ = checkQ;
        this.checkR = checkR;
        this.checkS = checkS;
        this.checkT = checkT;
        this.checkU = checkU;
        this.reportEmailView = reportEmailView;
        this.reportTimeView = reportTimeView;
        this.checkX = checkX;
        this.checkY = checkY;
        this.checkZ = checkZ;
        this.checkA = checkA;
        this.checkB = checkB;
        this.spinnerFontSize = spinnerFontSize;
        this.spinnerCurrency = spinnerCurrency;
        this.spinnerLanguage = spinnerLanguage;
        this.dialog = dialog;
    }

    @Override
public final void onClick(View view) {
        final TextView widthView = this.widthView;
        final TextView portView = this.portView;
        final MainActivity host = this.activity;

        final AppSettings settings = this.settings;
        // With no settings object nothing is read or saved, but the dialog is still closed below.
        if (settings != null) {
            settings.restaurantName = this.nameView.getText().toString();
            settings.address = this.secondaryView.getText().toString();
            settings.phone = this.thirdView.getText().toString();
            settings.thankYouMessage = this.fourthView.getText().toString();
            try {
                // Text that is not a plain whole number, including empty or space-padded input,
                // falls back to 58. The kitchen ticket switches to 48 columns only for 80, so a
                // width of 58 prints at 32 columns.
                settings.ticketWidth = Integer.parseInt(widthView.getText().toString());
            } catch (NumberFormatException e) {
                settings.ticketWidth = 58;
            }
            // Unlike the IP, the port text is not trimmed before parsing, so padded or non-numeric
            // input falls back to 9100.
            settings.printerIp = this.hostView.getText().toString().trim();
            try {
                settings.printerPort = Integer.parseInt(portView.getText().toString());
            } catch (NumberFormatException e) {
                settings.printerPort = 9100;
            }
            if (this.kitchenTicketCheck != null) {
                // The kitchen printer fields below are saved whether or not this box is checked,
                // so a disabled kitchen ticket still keeps its IP and port.
                settings.kitchenTicketEnabled = this.kitchenTicketCheck.isChecked();
            }
            if (this.kitchenSamePrinterCheck != null) {
                settings.kitchenSamePrinter = this.kitchenSamePrinterCheck.isChecked();
            }
            if (this.kitchenIpView != null) {
                settings.kitchenPrinterIp = this.kitchenIpView.getText().toString().trim();
            }
            // The kitchen port uses the same 9100 fallback as the main port; for example, an empty
            // field stores 9100.
            if (this.kitchenPortView != null) {
                try {
                    settings.kitchenPrinterPort = Integer.parseInt(this.kitchenPortView.getText().toString());
                } catch (NumberFormatException e) {
                    settings.kitchenPrinterPort = 9100;
                }
            }
            if (this.showNotesCheck != null) {
                settings.messagesEnabled = this.showNotesCheck.isChecked();
            }
            if (this.defaultMessageView != null) {
                settings.defaultGlobalMessage = this.defaultMessageView.getText().toString();
            }
            // Each remaining checkbox copies its state to one boolean setting; a null box keeps
            // the stored value.
            if (this.checkQ != null) {
                settings.customerTicketPerTable = this.checkQ.isChecked();
            }
            if (this.checkR != null) {
                settings.tableMapEnabled = this.checkR.isChecked();
            }
            if (this.checkS != null) {
                settings.multiCashierTables = this.checkS.isChecked();
            }
            if (this.checkT != null) {
                settings.kitchenNewItemsOnly = this.checkT.isChecked();
            }
            if (this.checkU != null) {
                settings.reportMailActive = this.checkU.isChecked();
            }
            // Stored trimmed, so an empty field stores an empty address.
            if (this.reportEmailView != null) {
                final String val = this.reportEmailView.getText().toString().trim();
                settings.reportEmail = val == null ? "" : val.trim();
            }
            if (this.reportTimeView != null) {
                final String val = this.reportTimeView.getText().toString().trim();
                // Blank input stores 20:00 as the send time; any other text goes to
                // setReportSendTime after trimming.
                settings.setReportSendTime(val.isEmpty() ? "20:00" : val);
            }
            if (this.checkX != null) {
                settings.doubleCustomerTicket = this.checkX.isChecked();
            }
            if (this.checkY != null) {
                settings.hideBarcode = this.checkY.isChecked();
            }
            if (this.checkZ != null) {
                settings.defaultKeyboardDisabled = this.checkZ.isChecked();
            }
            if (this.checkA != null) {
                settings.notifications = this.checkA.isChecked();
            }
            if (this.checkB != null) {
                settings.clickSameItemNewLine = this.checkB.isChecked();
            }
            // Only positions 0 to 2 are mapped through sizeCodes, so no selection (position -1)
            // leaves the size unchanged.
            if (this.spinnerFontSize != null && this.spinnerFontSize.getSelectedItemPosition() >= 0 && this.spinnerFontSize.getSelectedItemPosition() < 3) {
                settings.setSize(MainActivity.sizeCodes[this.spinnerFontSize.getSelectedItemPosition()]);
            }
            if (this.spinnerCurrency != null && this.spinnerCurrency.getSelectedItem() != null) {
                // The currency is stored as the text of the selected item, not as its position.
                settings.setCurrency(this.spinnerCurrency.getSelectedItem().toString());
            }
            // Positions 0 and 1 map through languageCodes; any other position keeps the current
            // language.
            if (this.spinnerLanguage != null && this.spinnerLanguage.getSelectedItemPosition() >= 0 && this.spinnerLanguage.getSelectedItemPosition() < 2) {
                settings.setLanguage(MainActivity.languageCodes[this.spinnerLanguage.getSelectedItemPosition()]);
            }
            // The settings are saved first. The title then shows the new restaurant name, and the
            // button labels and email report button are refreshed.
            host.settingsManager.updateParametres(settings);
            host.titleView.setText(settings.restaurantName);
            host.updateButtonLabels();
            host.updateEmailReportButton();
        }
        this.dialog.dismiss();
    }
}
