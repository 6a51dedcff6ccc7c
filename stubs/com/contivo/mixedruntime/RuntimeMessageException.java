// Stands in for the runtime's RuntimeMessageException: an unchecked exception that carries a MessageInfo.
package com.contivo.mixedruntime;

import com.contivo.transform.MessageInfo;

public class RuntimeMessageException extends RuntimeException {
    private final MessageInfo info;

    public RuntimeMessageException(MessageInfo info) {
        super(info.getText());
        this.info = info;
    }

    public MessageInfo getInfo() {
        return info;
    }
}
