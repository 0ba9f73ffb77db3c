package app.model;

import java.util.Locale;

public final class OrderLine {
    public boolean required;
    public boolean singleChoice;
    public int id;
    public String name;
    public double price;
    public boolean active;

    public OrderLine(int id, String name, double price, boolean active) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.active = active;
    }

    public OrderLine() {
    }

    /**
     * The price is shown only when it is positive, with two decimals in the default locale. So
     * 5 prints as "5.00" or "5,00" depending on the device.
     */
    public String getLabel() {
        return price > 0 ? name + " (+" + String.format(Locale.getDefault(), "%.2f", price) + " DH)" : name;
    }
}
