// Stands in for the runtime's PropertyNames: a type only, which the transform implements.
package com.contivo.mixedruntime.runtime.wrapper;

public interface PropertyNames {
}
