package cn.melrenia.qjm.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app last loaded, by cache key, with the time it was loaded. An entry older than
 * {@link #MAX_AGE} is expired and is loaded again when the network allows.
 */
public class DataCache {

    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    public static final long MAX_AGE = 10 * 60 * 1000;

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Long> times = new HashMap<>();

    public synchronized void put(String key, Object value) {
        values.put(key, value);
        // Every put resets the time, so storing again renews the entry.
        times.put(key, System.currentTimeMillis());
    }

    public synchronized Object get(String key) {
        // Gives the value even when it has expired; callers check isExpired.
        return values.get(key);
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    /** Missing, or loaded longer ago than MAX_AGE. */
    public synchronized boolean isExpired(String key) {
        Long time = times.get(key);
        // A key never put is expired. An entry exactly MAX_AGE old is still fresh; only an older
        // one is expired.
        return time == null || System.currentTimeMillis() - time > MAX_AGE;
    }
}
