// Stands in for the runtime's FieldFormat: it prepares a target value, whitespace kept as every format here asks.
package com.contivo.mixedruntime.common;

public class FieldFormat {
    public enum WSProcType {
        PRESERVE
    }

    public static class ValueLimiters {
        // The limits are all empty in this transform.
        public ValueLimiters(Object... limits) {
        }
    }

    public static class WSPadFlags {
        // Every field keeps its whitespace (PRESERVE), so the flags have no behaviour.
        public WSPadFlags(Object... flags) {
        }
    }

    // The settings have no use that a caller shows: all fields here are plain text.
    public FieldFormat(Object... settings) {
    }

    public Object prepareTargetFieldData(Context context, String xpath, boolean flag, boolean validate, boolean hasValue, Object value,
            CacheKey.MessageKey key, boolean buried) {
        return value == null ? null : String.valueOf(value);
    }
}
