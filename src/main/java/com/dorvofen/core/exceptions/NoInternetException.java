package com.dorvofen.core.exceptions;

/**
 * Thrown when a request is made while the device has no network connection.
 */
public class NoInternetException extends Exception {

    public NoInternetException(String message) {
        super(message);
    }
}
