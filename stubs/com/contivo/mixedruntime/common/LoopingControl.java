// Stands in for the runtime's LoopingControl: only its Status type is named.
package com.contivo.mixedruntime.common;

public class LoopingControl {
    public enum Status {
        INCOMPLETE, HASNEXT, COMPLETE
    }
}
