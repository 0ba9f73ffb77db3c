package app.model;

public final class MenuItem {
    public int position;
    public String name;
    public String category;
    public int quantity;
    public boolean available;

    public MenuItem() {
    }

    /**
     * A null name or category prints as empty text. A zero or negative quantity prints 9100 in
     * place of the count.
     */
    @Override
    public String toString() {
        return (name == null ? "" : name) + " - " + getCategory() + ":" + (quantity <= 0 ? 9100 : quantity);
    }

    public MenuItem(String name, String category, int quantity, boolean available) {
        this.name = name;
        this.category = category;
        this.quantity = quantity;
        this.available = available;
    }

    public String getCategory() {
        return category == null ? "" : category;
    }
}
