/*
 * Unchecked exception wrapping a cause; it does not extend NetworkException.
 */
package br.com.ralvilia.api.exceptions;

public class UnauthorizedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnauthorizedException(Throwable e) {
        super(e);
    }
}
