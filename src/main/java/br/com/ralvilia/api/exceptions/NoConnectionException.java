/*
 * NetworkException subtype that wraps a cause, so NetworkException handlers also catch it.
 */
package br.com.ralvilia.api.exceptions;

public class NoConnectionException extends NetworkException {
    private static final long serialVersionUID = 1L;

    public NoConnectionException(Throwable e) {
        super(e);
    }
}
