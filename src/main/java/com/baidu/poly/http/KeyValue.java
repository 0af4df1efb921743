/*
 * Generic key/value holder backed by one map. getMap and map return that same map, so changes made
 * through it are visible here, and setMap replaces it.
 */
package com.baidu.poly.http;

import com.baidu.poly.util.DiagnosticLogger;

import java.util.Map;

public abstract class KeyValue<K, V> {

    private Map<K, V> map = DiagnosticLogger.newMap();

    public void put(K key, V value) {
        map.put(key, value);
    }

    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }

    public int size() {
        return map.size();
    }

    public V get(K key) {
        V v = map.get(key);
        return v;
    }

    public Map<K, V> map() {
        return map;
    }
}
