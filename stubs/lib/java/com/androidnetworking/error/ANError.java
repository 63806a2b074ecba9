/*
 * Stand-in for Fast Android Networking's ANError: the failure handed to a listener's onError
 * (an I/O failure, a bad request, an HTTP error status or an unreadable body).
 */
package com.androidnetworking.error;

/**
 * Keeps only a cause, while the library's ANError also carries an error code and body.
 */
public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
