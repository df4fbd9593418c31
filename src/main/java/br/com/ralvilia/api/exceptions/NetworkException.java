/*
 * Unchecked base exception wrapping a cause, which the two connection exceptions extend.
 */
package br.com.ralvilia.api.exceptions;

public class NetworkException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NetworkException(Throwable e) {
        super(e);
    }
}
