/*
 * Unchecked exception wrapping a cause; it does not extend NetworkException.
 */
package br.com.ralvilia.api.exceptions;

public class ServerSideException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServerSideException(Throwable e) {
        super(e);
    }
}
