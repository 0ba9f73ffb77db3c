package app.model;

public final class MenuItem {
    public int id;
    public String name;
    public String ip;
    public int port;
    public boolean active;

    public MenuItem() {
    }

    /**
     * A null name or ip prints as empty text. A zero or negative port prints 9100 in its place.
     */
    @Override
    public String toString() {
        return (name == null ? "" : name) + " - " + getIp() + ":" + (port <= 0 ? 9100 : port);
    }

    public MenuItem(String name, String ip, int port, boolean active) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.active = active;
    }

    public String getIp() {
        return ip == null ? "" : ip;
    }
}
