package app.store;

import java.util.HashMap;

import values.Entry2;

import session.Session;

public final class ItemRegistry {

    /** Entrées indexées par leur nom. */
    public final HashMap<String, Entry2> entries = new HashMap<>();

    public ItemRegistry() {}

    public ItemRegistry(Session session) {}

    /** Copie profonde des entrées d'un autre registre. */
    public ItemRegistry(ItemRegistry other) {
        entries.clear();
        for (Entry2 entry : other.entries.values()) {
            // Keyed by each copy's name. Entries sharing a name keep only the last one visited.
            entries.put(entry.name, new Entry2(entry));
        }
    }
}
