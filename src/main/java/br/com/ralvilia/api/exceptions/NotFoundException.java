/*
 * Unchecked exception wrapping a cause, outside the NetworkException branch.
 */
package br.com.ralvilia.api.exceptions;

public class NotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotFoundException(Throwable e) {
        super(e);
    }
}
