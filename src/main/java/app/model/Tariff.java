package app.model;

/**
 * A sale line (vente_detail row). The strings default to empty and the numbers to zero.
 */
public final class Tariff {
    public int productId;
    public int id;
    public String designation;
    public double unitPrice;
    public double total;
    public double quantity;
    public String note = "";
    public double discountAmount = 0;
    public String discountType = "";
    public double discountValue = 0;
    public int freeSupplement = 0;
}
