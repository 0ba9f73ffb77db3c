// Stand-in for the named entry ItemRegistry stores: only what ItemRegistry uses (name, copy constructor).
package values;

public class Entry2 {
    public String name;

    public Entry2(Entry2 other) {
        this.name = other.name;
    }
}
