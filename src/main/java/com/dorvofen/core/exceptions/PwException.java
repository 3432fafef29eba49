package com.dorvofen.core.exceptions;

/**
 * Thrown by the SDK's public calls when a request to the servers fails.
 */
public class PwException extends Exception {

    public PwException(Throwable cause) {
        super(cause);
    }
}
