package app.model;

import java.util.ArrayList;
import java.util.List;

public final class Basket {
    public double total;
    public String code;
    public String note = "";
    public List<OrderLine> options = new ArrayList<>();
    public boolean freeSupplement = false;
    public double discountValue = 0.0;
    public String discountType = "";
    public double discountAmount = 0.0;
    public int productId;
    public String name;
    public double unitPrice;
    public double quantity;

    public Basket() {
    }

    /**
     * Totals are computed at once, while options is still empty and discountType is "". The discount
     * therefore comes from discountAmount, which starts at 0.
     */
    public Basket(int productId, String name, double unitPrice, double quantity) {
        this.productId = productId;
        this.name = name;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        computeTotals();
    }

    /**
     * Call this again after changing options, the discount fields or the amounts. Nothing recomputes
     * the totals on its own.
     */
    public void computeTotals() {
        double base = unitPrice * quantity;
        double surcharges = 0.0;
        if (options != null) {
            for (OrderLine line : options) {
                surcharges += line.price;
            }
        }
        // Surcharges are scaled by the quantity like the unit price. With unitPrice 100, quantity 1.2
        // and surcharges 5, taxable is 126, and a 10% discount gives 12.6 off and a net of 113.4.
        double taxable = base + surcharges * quantity;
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
        total = taxable - discount;
    }
}
