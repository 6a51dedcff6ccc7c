// Stands in for the runtime's StringUtil.
package com.contivo.util;

public class StringUtil {
    public static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
