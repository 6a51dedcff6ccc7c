// Stands in for the runtime's ValueOutput: it keeps the one value written to it.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.NodeData;

public class ValueOutput extends OutputValue {
    public Object value;

    public void value(NodeData data, Object value) {
        this.value = value;
    }
}
