/*
 * Wraps one HashMap. Each put adds a pair and returns that same map, so the last call yields every
 * pair given.
 */
package maps;

import java.util.HashMap;

/**
 * Builds a map of string keys and values, as the logger takes them; put returns the map.
 */
public class MapBuilder<K extends String, V extends String> {
    private final HashMap<K, V> map = new HashMap<>();

    public HashMap<K, V> put(K key, V value) {
        map.put(key, value);
        return map;
    }
}
