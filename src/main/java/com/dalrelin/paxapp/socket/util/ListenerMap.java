package com.dalrelin.paxapp.socket.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Maps a name (a socket cmd) to the set of listeners registered under it. Safe to read from the
 * socket threads while listeners are added on another thread.
 */
public class ListenerMap<K, V> {

    private final Map<K, Set<V>> map = new ConcurrentHashMap<K, Set<V>>();

    public synchronized void put(K key, V value) {
        Set<V> set = map.get(key);
        if (set == null) {
            set = new CopyOnWriteArraySet<V>();
            map.put(key, set);
        }
        set.add(value);
    }

    /** The listeners under key, or null when none were registered. */
    public Set<V> get(K key) {
        return map.get(key);
    }

    public Set<K> keys() {
        return map.keySet();
    }

    public Collection<Set<V>> values() {
        return map.values();
    }

    public boolean contains(K key, V value) {
        Set<V> set = map.get(key);
        return set != null && set.contains(value);
    }
}
