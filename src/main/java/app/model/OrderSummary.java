package app.model;

/**
 * Plain data holder with public fields. Nothing here checks or derives them.
 */
public final class OrderSummary {
    public int lineCount;
    public int guests;
    public String customerName;
    public String phone;
    public String address;
    public String email;
    public double total;
    public String note;
    public String status;
    public String createdAt;
}
