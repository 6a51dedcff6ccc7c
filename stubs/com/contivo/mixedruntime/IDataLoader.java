// Stands in for the runtime's IDataLoader: a type only, since the inputs ignore their loader.
package com.contivo.mixedruntime;

public interface IDataLoader {
}
