// Stands in for the runtime's IOType: the kinds of document.
package com.contivo.mixedruntime.model;

public enum IOType {
    XML
}
