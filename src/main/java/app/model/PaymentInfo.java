package app.model;

/**
 * An open table order (table_commande row) with public fields. Nothing here updates them.
 */
public final class PaymentInfo {
    public int id;
    public String openTime;
    public double total;
    public boolean notePrinted;
    public String cashier;
}
