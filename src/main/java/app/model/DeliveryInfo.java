package app.model;

/**
 * Delivery details with public fields. The delivered flag starts false.
 */
public final class DeliveryInfo {
    public int postalCode;
    public String street;
    public String city;
    public int zone;
    public String instructions;
    public double deliveryFee;
    public boolean express;
    public boolean delivered = false;
}
