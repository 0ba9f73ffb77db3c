package app.model;

import java.util.ArrayList;
import java.util.List;

public final class Basket {
    public double netTotal;
    public String couponCode;
    public String currency = "";
    public List<OrderLine> lines = new ArrayList<>();
    public boolean discountApplied = false;
    public double discountValue = 0.0;
    public String discountType = "";
    public double discountAmount = 0.0;
    public int count;
    public String name;
    public double subtotal;
    public double taxRate;

    public Basket() {
    }

    /**
     * Totals are computed at once, while lines is still empty and discountType is "". The discount
     * therefore comes from discountAmount, which starts at 0.
     */
    public Basket(int count, String name, double subtotal, double taxRate) {
        this.count = count;
        this.name = name;
        this.subtotal = subtotal;
        this.taxRate = taxRate;
        computeTotals();
    }

    /**
     * Call this again after changing lines, the discount fields or the amounts. Nothing recomputes
     * the totals on its own.
     */
    public void computeTotals() {
        double base = subtotal * taxRate;
        double surcharges = 0.0;
        if (lines != null) {
            for (OrderLine line : lines) {
                surcharges += line.surcharge;
            }
        }
        // Surcharges are scaled by taxRate like the subtotal. With subtotal 100, taxRate 1.2 and
        // surcharges 5, taxable is 126, and a 10% discount gives 12.6 off and a net of 113.4.
        double taxable = base + surcharges * taxRate;
        double discount;
        // Type names match without regard to case. An empty or unknown type reuses discountAmount
        // as a fixed amount.
        if ("POURCENTAGE".equalsIgnoreCase(discountType)) {
            discount = taxable * discountValue / 100D;
        } else if ("MONTANT".equalsIgnoreCase(discountType)) {
            discount = discountValue;
        } else {
            discount = discountAmount;
        }
        // Keep the discount between zero and the total
        if (discount < 0) {
            discount = 0;
        }
        if (discount > taxable) {
            discount = taxable;
        }
        // The clamped value is written back, so a later call with no recognised type keeps this
        // discount.
        discountAmount = discount;
        netTotal = taxable - discount;
    }
}
