// Stands in for the runtime's InputParser: what an input block asks of the parser.
package com.contivo.mixedruntime.common;

public interface InputParser {
    String getCurrNodeName();
}
