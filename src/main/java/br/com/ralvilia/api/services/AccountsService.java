/*
 * Retrofit interface whose blocking call fetches the account list, sending the auth token as a
 * query parameter.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Account;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AccountsService {
	@GET("/api/accounts")
	public List<Account> getAccounts(@Query("auth_token") String authToken);
}
