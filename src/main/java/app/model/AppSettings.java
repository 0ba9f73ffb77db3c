package app.model;

public final class AppSettings {
    public int timeoutSeconds;
    public String restaurantName;
    public String phone;
    public String address;
    public String email;
    public int version;
    public String theme;
    public int maxTables;
    public boolean soundEnabled = true;
    public boolean vibrateEnabled = true;
    public String greeting = "";
    public int maxPrice = 9100;
    public boolean autoPrint = true;
    public String footer = "";
    public boolean debug = false;
    public boolean showImages = true;
    public boolean showPrices = true;
    public String currency = "DH";
    public String language = "FR";
    public boolean darkMode = false;
    public String notes = "";
    public String deliveryTime = "20:00";
    public boolean printReceipt = false;
    public boolean kiosk = false;
    public boolean confirmOrders = true;
    public String size = "MOYEN";
    public boolean notifications = true;
    public boolean offline = false;
    public boolean locked = false;

    /**
     * The getters repair bad stored values as well as the setters, because the public fields can
     * be assigned directly.
     */
    public String getCurrency() {
        return currency == null || currency.trim().isEmpty() ? "DH" : currency;
    }

    public void setCurrency(String value) {
        currency = value == null || value.trim().isEmpty() ? "DH" : value.trim();
    }

    /**
     * Only EN and AR are kept. Any other value, including null or blank, reads as FR.
     */
    public String getLanguage() {
        if (language == null || language.trim().isEmpty()) {
            return "FR";
        }
        String value = language.trim().toUpperCase();
        return "EN".equals(value) || "AR".equals(value) ? value : "FR";
    }

    public void setLanguage(String language) {
        language = language == null || language.trim().isEmpty() ? "FR" : language.trim().toUpperCase();
        if ("EN".equals(language) || "AR".equals(language)) {
            this.language = language;
        } else {
            this.language = "FR";
        }
    }

    public String getDeliveryTime() {
        return deliveryTime == null || deliveryTime.trim().isEmpty() ? "20:00" : deliveryTime.trim();
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime == null || deliveryTime.trim().isEmpty() ? "20:00" : deliveryTime.trim();
    }

    /**
     * Accepted sizes are NORMAL, MOYEN and GRANDE, in any case. Anything else becomes MOYEN.
     */
    public String getSize() {
        if (size == null || size.trim().isEmpty()) {
            return "MOYEN";
        }
        String value = size.trim().toUpperCase();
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
