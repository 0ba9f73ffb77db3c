package app.model;

/**
 * A product (produit row) with public fields. The messagesEnabled flag starts false.
 */
public final class DeliveryInfo {
    public int familyId;
    public String barcode;
    public String designation;
    public int id;
    public String photo;
    public double price;
    public boolean active;
    public boolean messagesEnabled = false;
}
