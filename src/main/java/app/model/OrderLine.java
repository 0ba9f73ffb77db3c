package app.model;

import java.util.Locale;

public final class OrderLine {
    public boolean selected;
    public boolean removable;
    public int quantity;
    public String name;
    public double surcharge;
    public boolean taxable;

    public OrderLine(int quantity, String name, double surcharge, boolean taxable) {
        this.quantity = quantity;
        this.name = name;
        this.surcharge = surcharge;
        this.taxable = taxable;
    }

    public OrderLine() {
    }

    /**
     * The surcharge is shown only when it is positive, with two decimals in the default locale. So
     * 5 prints as "5.00" or "5,00" depending on the device.
     */
    public String getLabel() {
        return surcharge > 0 ? name + " (+" + String.format(Locale.getDefault(), "%.2f", surcharge) + " DH)" : name;
    }
}
