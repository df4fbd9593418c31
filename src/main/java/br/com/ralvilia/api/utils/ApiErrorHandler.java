/*
 * Maps each Retrofit failure to a typed exception. Network failures are split on whether the cause
 * was a socket timeout, and HTTP failures are chosen by status code. Anything unmatched is handed
 * back as the original RetrofitError. ApiRestAdapter registers it on every adapter it builds.
 */
package br.com.ralvilia.api.utils;

import br.com.ralvilia.api.exceptions.BadRequestException;
import br.com.ralvilia.api.exceptions.ConnectionTimeoutException;
import br.com.ralvilia.api.exceptions.NoConnectionException;
import br.com.ralvilia.api.exceptions.NotFoundException;
import br.com.ralvilia.api.exceptions.ServerSideException;
import br.com.ralvilia.api.exceptions.UnauthorizedException;
import br.com.ralvilia.api.exceptions.UnprocessableEntityException;

import java.net.SocketTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError e) {

        Response response = e.getResponse();

        // For network failures the cause alone decides the type; the status code is not looked at.
        if (e.getKind() == RetrofitError.Kind.NETWORK) {

            if (e.getCause() instanceof SocketTimeoutException) {
                return new ConnectionTimeoutException(e);
            } else {
                return new NoConnectionException(e);
            }

        } else {

            if (response != null && response.getStatus() == 401) {
                return new UnauthorizedException(e);
            }

            if (response != null && response.getStatus() == 404) {
                return new NotFoundException(e);
            }

            if (response != null && response.getStatus() == 400) {
                return new BadRequestException(e);
            }

            // Both 412 and 422 map to one type, and only this type is also given the response.
            if (response != null && (response.getStatus() == 412 || response.getStatus() == 422)) {
                return new UnprocessableEntityException(e, response);
            }

            // Any 5xx status, for example 503, becomes ServerSideException.
            if (response != null && response.getStatus() >= 500 && response.getStatus() <= 599) {
                return new ServerSideException(e);
            }

        }

        // Reached for unmatched statuses such as 403, for a null response, and for other
        // non-network kinds such as conversion errors. Retrofit then throws the RetrofitError
        // itself.
        return e;
    }
}
