// Stands in for the runtime's UnexpectedException: an unchecked exception.
package com.contivo.util;

public class UnexpectedException extends RuntimeException {
    public UnexpectedException(String message) {
        super(message);
    }

    public UnexpectedException(Throwable cause) {
        super(cause);
    }
}
