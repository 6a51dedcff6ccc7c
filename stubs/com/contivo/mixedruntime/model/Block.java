// Stands in for the runtime's Block: one group or field of a document; the defaults do nothing.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.DependencyAnalyzer;
import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.transform.MapTrace;

import java.util.List;

public interface Block {
    default String getName() {
        return null;
    }

    default String getXpath() {
        return null;
    }

    default int getNumber() {
        return 0;
    }

    default int getDepth() {
        return 0;
    }

    default boolean isLooping() {
        return false;
    }

    default boolean isMandatory() {
        return false;
    }

    default String getLogicalRecord() {
        return null;
    }

    default FieldFormat getFieldFormat() {
        return null;
    }

    default Block getParent() {
        return null;
    }

    default int lastChild() {
        return 0;
    }

    default List<DependencyAnalyzer.Dependency> getDependencies() {
        return null;
    }

    default void start(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Output output) {
    }

    default void end(Output output) {
    }

    default void process(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Output output) {
    }

    default void populate(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context, Object value,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Output output) {
    }
}
