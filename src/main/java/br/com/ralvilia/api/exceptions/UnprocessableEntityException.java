/*
 * Unchecked exception that wraps a cause and also keeps the Retrofit Response, so a handler can
 * still read that response's status and body.
 */
package br.com.ralvilia.api.exceptions;

import retrofit.client.Response;

public class UnprocessableEntityException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final Response response;

    public UnprocessableEntityException(Throwable e, Response response) {
        super(e);
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
