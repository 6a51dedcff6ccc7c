// Stands in for the runtime's GroupData: a group of the target document.
package com.contivo.mixedruntime.common;

public class GroupData extends NodeData {
    // The namespace, the flag and the extra have no use that a caller shows.
    public GroupData(String name, String namespace, boolean flag, Object extra) {
        super(name, 0);
    }
}
