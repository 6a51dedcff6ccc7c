// Stands in for the runtime's IterationHierarchy: the iterations at which a block's key is taken.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.Block;

public interface IterationHierarchy {
    CacheKey getKey(Block block, boolean input);
}
