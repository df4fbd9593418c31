/*
 * Retrofit interface whose blocking call returns an account's users as JSON, authenticated by the
 * token query parameter.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.User;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UsersService {
	@GET("/api/{account}/users")
	@Headers("Accept: application/json")
	public List<User> getUsers(@Path("account") String account, @Query("auth_token") String authToken);
}
