/*
 * Holds one line's table, cashier, type, designation, quantity, note, status and open time, with
 * no logic.
 */
package app.model;

public final class OrderSummary {
    public int id;
    public int orderId;
    public String tableName;
    public String cashier;
    public String orderType;
    public String designation;
    public double quantity;
    public String note;
    public String status;
    public String openTime;
}
