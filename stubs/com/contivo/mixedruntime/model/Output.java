// Stands in for the runtime's Output: where a transform writes its target document.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.NodeData;

public interface Output {
    void value(NodeData data, Object value);

    void start(NodeData data);

    void end();

    void close();

    void setForceOutput(boolean forceOutput);

    void setFillMinOccurs(boolean fillMinOccurs);

    void setHasData(boolean hasData);
}
