// Stands in for the runtime's IterationList: an IterationHierarchy over a list of indices.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.Block;

import java.util.ArrayList;
import java.util.List;

public class IterationList implements IterationHierarchy {
    private List<Integer> indices = new ArrayList<Integer>();

    public void addIndex(int index) {
        indices.add(index);
    }

    public int removeLastIndex() {
        return indices.remove(indices.size() - 1);
    }

    public void copy(IterationList other) {
        indices = new ArrayList<Integer>(other.indices);
    }

    public CacheKey getKey(Block block, boolean input) {
        return new CacheKey(input, block.getNumber(), block.getXpath(), List.copyOf(indices));
    }

    // The block's key one level up.
    public CacheKey getLoopKey(Block block, boolean input) {
        return new CacheKey(input, block.getNumber(), block.getXpath(), List.copyOf(indices.subList(0, indices.size() - 1)));
    }
}
