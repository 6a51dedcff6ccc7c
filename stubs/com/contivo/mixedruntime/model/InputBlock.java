// Stands in for the runtime's InputBlock: a block that the parser fills; the defaults do nothing.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.transform.MapTrace;

public abstract class InputBlock extends BlockBase {
    public void populate(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context, Object parentElement,
            DiskBackedMap<CacheKey, MapTrace> traceMap) {
    }

    public void finish(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap,
            Context context, Object parentElement) {
    }
}
