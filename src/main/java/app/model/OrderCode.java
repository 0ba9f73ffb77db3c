/*
 * Holds an order header as public fields and builds a short key from its ticket number and date.
 * toOrderKey uses dayTicketNumber, or id when that is zero or less, padded to four digits, then a
 * hash and the date.
 */
package app.model;

import java.util.Locale;

public final class OrderCode {
    public int id;
    public String date;
    public String paymentMode;
    public double total;
    public String time;
    public String client;
    public String cashier;
    public int dayTicketNumber = 0;
    public String globalMessage = "";
    public double subtotal = 0;
    public double discount = 0;
    public String discountType = "";
    public double supplementTotal = 0;
    public String orderType = "SUR_PLACE";
    public String customerName = "";
    public String customerPhone = "";
    public String customerAddress = "";

    public String toOrderKey() {
        // A null date becomes eight zeros, which matches neither pattern and ends in the
        // digits-only branch.
        String safeDate = date == null ? "00000000" : date.trim();
        String day = "00";
        String month = "00";
        String year = "0000";
        // For a yyyy-MM-dd date, ticket 7 gives "0007#ddMMyyyy"; the dd/MM/yyyy branch below
        // reorders to the same layout, so both formats give one key.
        if (safeDate.length() >= 10 && safeDate.charAt(4) == '-' && safeDate.charAt(7) == '-') {
            year = safeDate.substring(0, 4);
            month = safeDate.substring(5, 7);
            day = safeDate.substring(8, 10);
        } else if (safeDate.length() >= 10 && safeDate.charAt(2) == '/' && safeDate.charAt(5) == '/') {
            day = safeDate.substring(0, 2);
            month = safeDate.substring(3, 5);
            year = safeDate.substring(6, 10);
        } else {
            // Any other shape keeps only its digits, in the order written.
            safeDate = safeDate.replaceAll("[^0-9]", "");
            // A zero or negative dayTicketNumber falls back to id. Numbers above 9999 print all
            // their digits, so the key grows longer.
            return String.format(Locale.US, "%04d#%s", dayTicketNumber <= 0 ? id : dayTicketNumber, safeDate);
        }
        return String.format(Locale.US, "%04d#%s%s%s", dayTicketNumber <= 0 ? id : dayTicketNumber, day, month, year);
    }
}
