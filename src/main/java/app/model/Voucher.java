package app.model;

/**
 * maxUses starts at 0. The no-arg constructor leaves code and kind null.
 */
public final class Voucher {
    public int usages;
    public int maxUses = 0;
    public String code;
    public String kind;

    public Voucher() {
    }

    public Voucher(String code, String kind) {
        this.code = code;
        this.kind = kind;
    }
}
