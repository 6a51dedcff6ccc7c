// Stands in for the runtime's Tag: the severities that a MessageInfo carries.
package com.contivo.transform;

public enum Tag {
    FATAL, ERROR
}
