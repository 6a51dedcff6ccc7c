// Stands in for the runtime's ForgetfulCache: it keeps everything in memory, safe for the parsing and the transform thread.
package com.contivo.mixedruntime.model;

import java.util.concurrent.ConcurrentHashMap;

public class ForgetfulCache<K, V> extends ConcurrentHashMap<K, V> implements DiskBackedMap<K, V> {
    // The name and the flag only label the cache; nothing is written to disk.
    public ForgetfulCache(String name, boolean flag) {
    }
}
