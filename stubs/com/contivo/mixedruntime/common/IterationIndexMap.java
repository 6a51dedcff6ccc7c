// Stands in for the runtime's IterationIndexMap: the output side's iterations.
package com.contivo.mixedruntime.common;

public class IterationIndexMap extends IterationList {
}
