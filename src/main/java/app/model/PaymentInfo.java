package app.model;

/**
 * Payment record with public fields. The paid flag and attempts are never updated here.
 */
public final class PaymentInfo {
    public int attempts;
    public String method;
    public double amount;
    public boolean paid;
    public String reference;
}
