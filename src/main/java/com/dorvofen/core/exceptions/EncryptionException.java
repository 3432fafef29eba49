package com.dorvofen.core.exceptions;

/**
 * Thrown when a request asks for an encrypted body that can't be made.
 */
public class EncryptionException extends Exception {

    public EncryptionException(String message) {
        super(message);
    }
}
