// Stands in for the runtime's NodeData: a node of the target document, written as an element of its name.
package com.contivo.mixedruntime.common;

public abstract class NodeData {
    private final String name;

    private final int minOccurs;

    protected NodeData(String name, int minOccurs) {
        this.name = name;
        this.minOccurs = minOccurs;
    }

    public String getName() {
        return name;
    }

    public int getMinOccurs() {
        return minOccurs;
    }
}
