// Stands in for the runtime's OutputValue: an Output with only value left to write.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.NodeData;

public abstract class OutputValue implements Output {
    public void start(NodeData data) {
    }

    public void end() {
    }

    public void close() {
    }

    public void setForceOutput(boolean forceOutput) {
    }

    public void setFillMinOccurs(boolean fillMinOccurs) {
    }

    public void setHasData(boolean hasData) {
    }
}
