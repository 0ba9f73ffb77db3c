package app.model;

/**
 * A family (famille row). printerId starts at 0. The no-arg constructor leaves name and image null.
 */
public final class Voucher {
    public int id;
    public int printerId = 0;
    public String name;
    public String image;

    public Voucher() {
    }

    public Voucher(String name, String image) {
        this.name = name;
        this.image = image;
    }
}
