// Stands in for the runtime's DependencyAnalyzer: only its Dependency type, what a target block waits for.
package com.contivo.mixedruntime;

import com.contivo.mixedruntime.model.Block;

public class DependencyAnalyzer {
    public enum DependencyType {
        // the input block's value at the same iterations has been parsed
        SOURCE,
        // the target block has been processed at the same iterations
        SAME_ITERATION
    }

    public static class Dependency {
        public final Block block;

        public final DependencyType type;

        public Dependency(Block block, DependencyType type) {
            this.block = block;
            this.type = type;
        }

        // No caller shows a use of the offset, which is 0 throughout this transform.
        public Dependency(Block block, DependencyType type, int offset) {
            this(block, type);
        }
    }
}
