// Stands in for the runtime's Restrictions: a class that serves a restriction table.
package com.contivo.mixedruntime.model;

import java.util.Map;

public interface Restrictions {
    Map<String, String[][]> getRestrictions();
}
