// Stands in for the runtime's ParsingMachine: only its MachineFinder type is named.
package com.contivo.mixedruntime.common;

import java.io.Serializable;

public class ParsingMachine {
    public interface MachineFinder extends Serializable {
    }
}
