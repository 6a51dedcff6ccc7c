// Stands in for the runtime's CacheKey: a block's value at an iteration, on the input or the target side.
package com.contivo.mixedruntime.common;

import java.util.List;
import java.util.Objects;

public class CacheKey {
    private final boolean input;

    private final int number;

    private final String xpath;

    private final List<Integer> indices;

    public CacheKey(boolean input, int number, String xpath, List<Integer> indices) {
        this.input = input;
        this.number = number;
        this.xpath = xpath;
        this.indices = indices;
    }

    public boolean equals(Object other) {
        if (!(other instanceof CacheKey)) {
            return false;
        }
        CacheKey key = (CacheKey) other;
        return input == key.input && number == key.number && indices.equals(key.indices);
    }

    public int hashCode() {
        return Objects.hash(input, number, indices);
    }

    public String toString() {
        return xpath + indices;
    }

    /**
     * A logical record with its key.
     */
    public static class MessageKey {
        private final CacheKey key;

        private final String logicalRecord;

        public MessageKey(CacheKey key, String logicalRecord) {
            this.key = key;
            this.logicalRecord = logicalRecord;
        }
    }
}
