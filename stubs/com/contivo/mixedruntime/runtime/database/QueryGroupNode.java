// Stands in for the runtime's QueryGroupNode: only its AttrField type is named.
package com.contivo.mixedruntime.runtime.database;

public class QueryGroupNode {
    public static class AttrField {
    }
}
