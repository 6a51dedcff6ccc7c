// Stands in for the runtime's DiskBackedMap: the map type of the caches.
package com.contivo.mixedruntime.model;

import java.util.Map;

public interface DiskBackedMap<K, V> extends Map<K, V> {
}
