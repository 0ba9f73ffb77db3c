package app.model;

/**
 * Tariff holder. The strings default to empty and the numbers to zero.
 */
public final class Tariff {
    public int minUnits;
    public int rank;
    public String label;
    public double min;
    public double max;
    public double rate;
    public String unit = "";
    public double fee = 0;
    public String zone = "";
    public double surcharge = 0;
    public int priority = 0;
}
