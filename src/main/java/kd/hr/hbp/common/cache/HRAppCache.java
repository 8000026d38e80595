/*
 * Keeps one in-memory key-value cache per application name in a static concurrent map.
 * get(appName) creates the cache on first use and returns the same one afterwards; nothing shown
 * removes caches or values.
 */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个应用一个内存缓存
 */
public class HRAppCache implements IHRAppCache {

    private static final Map<String, IHRAppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static IHRAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new HRAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        // A missing key gives null; a value of another type throws ClassCastException.
        return type.cast(values.get(key));
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }
}
