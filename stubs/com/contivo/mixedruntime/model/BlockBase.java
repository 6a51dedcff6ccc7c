// Stands in for the runtime's BlockBase: the base of the transform's target blocks.
package com.contivo.mixedruntime.model;

public abstract class BlockBase implements Block {
}
