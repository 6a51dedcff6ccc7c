// Stands in for the runtime's ConverterImpl: a value as the text that a rule takes.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.ParserUtil;

public class ConverterImpl {
    public String toString(Object value) {
        return ParserUtil.isNoData(value) ? "" : String.valueOf(value);
    }
}
