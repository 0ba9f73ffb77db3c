/*
 * Holds the application settings as public fields with defaults. The accessors for currency,
 * language, report send time and size replace null or blank text with the field's default.
 * Language and size also fall back to their default when the value is not in a fixed set. Because
 * the fields are public, direct writes skip the setters, so each getter normalizes the value again
 * on read.
 */
package app.model;

public final class AppSettings {
    public int ticketWidth;
    public String restaurantName;
    public String address;
    public String phone;
    public String thankYouMessage;
    public int id;
    public String printerIp;
    public int printerPort;
    public boolean kitchenTicketEnabled = true;
    public boolean kitchenSamePrinter = true;
    public String kitchenPrinterIp = "";
    public int kitchenPrinterPort = 9100;
    public boolean messagesEnabled = true;
    public String defaultGlobalMessage = "";
    public boolean customerTicketPerTable = false;
    public boolean tableMapEnabled = true;
    public boolean kitchenNewItemsOnly = true;
    public String currency = "DH";
    public String language = "FR";
    public boolean reportMailActive = false;
    public String reportEmail = "";
    public String reportSendTime = "20:00";
    public boolean doubleCustomerTicket = false;
    public boolean hideBarcode = false;
    public boolean defaultKeyboardDisabled = true;
    public String size = "MOYEN";
    public boolean notifications = true;
    public boolean clickSameItemNewLine = false;
    public boolean multiCashierTables = false;

    public String getCurrency() {
        // A non-blank value is returned as stored, without trimming, though the setter trims.
        return currency == null || currency.trim().isEmpty() ? "DH" : currency;
    }

    public void setCurrency(String value) {
        currency = value == null || value.trim().isEmpty() ? "DH" : value.trim();
    }

    public String getLanguage() {
        if (language == null || language.trim().isEmpty()) {
            return "FR";
        }
        String value = language.trim().toUpperCase();
        // Only EN and AR are kept, in any case and with padding, so " en " reads as EN; any other
        // value, such as "DE", reads as FR.
        return "EN".equals(value) || "AR".equals(value) ? value : "FR";
    }

    public void setLanguage(String language) {
        // The parameter shadows the field, so it is normalized in place and the field is set only
        // through this.
        language = language == null || language.trim().isEmpty() ? "FR" : language.trim().toUpperCase();
        if ("EN".equals(language) || "AR".equals(language)) {
            this.language = language;
        } else {
            this.language = "FR";
        }
    }

    public String getReportSendTime() {
        // Any non-blank text is kept, trimmed, and its HH:mm shape is not checked.
        return reportSendTime == null || reportSendTime.trim().isEmpty() ? "20:00" : reportSendTime.trim();
    }

    public void setReportSendTime(String reportSendTime) {
        this.reportSendTime = reportSendTime == null || reportSendTime.trim().isEmpty() ? "20:00" : reportSendTime.trim();
    }

    public String getSize() {
        if (size == null || size.trim().isEmpty()) {
            return "MOYEN";
        }
        String value = size.trim().toUpperCase();
        // Only NORMAL, MOYEN and GRANDE pass after uppercasing; anything else reads as MOYEN.
        return "NORMAL".equals(value) || "MOYEN".equals(value) || "GRANDE".equals(value) ? value : "MOYEN";
    }

    public void setSize(String size) {
        size = size == null || size.trim().isEmpty() ? "MOYEN" : size.trim().toUpperCase();
        if ("NORMAL".equals(size) || "MOYEN".equals(size) || "GRANDE".equals(size)) {
            this.size = size;
        } else {
            this.size = "MOYEN";
        }
    }
}
