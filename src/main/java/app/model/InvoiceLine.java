package app.model;

/**
 * lineTotal is stored as given. Nothing here derives it from quantity and price.
 */
public final class InvoiceLine {
    public int quantity;
    public String label;
    public String unit;
    public double unitPrice;
    public double taxRate;
    public double lineTotal;
    public String comment;
}
