/*
 * An invoice line as public fields; nothing here computes lineTotal.
 */
package app.model;

public final class InvoiceLine {
    public int id;
    public String code;
    public String designation;
    public double quantity;
    public double price;
    public double lineTotal;
    public String note;
}
