/*
 * Unchecked exception whose only content is a wrapped cause.
 */
package br.com.ralvilia.api.exceptions;

public class BadRequestException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BadRequestException(Throwable e) {
        super(e);
    }
}
