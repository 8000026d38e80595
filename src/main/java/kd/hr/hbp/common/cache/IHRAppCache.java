/*
 * Typed read and untyped write of cached values by key.
 */
package kd.hr.hbp.common.cache;

/**
 * 应用缓存
 */
public interface IHRAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
