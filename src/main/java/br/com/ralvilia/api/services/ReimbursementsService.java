/*
 * Retrofit interface that reads an account's reimbursements as JSON, using blocking calls with the
 * token in the query string.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Reimbursement;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ReimbursementsService {
	@GET("/api/{account}/reimbursements")
	@Headers("Accept: application/json")
	List<Reimbursement> getReimbursements(@Path("account") String account, @Query("auth_token") String authToken);
	/**
	 * Same request as the first overload plus a q query parameter that filters the results.
	 */
	@GET("/api/{account}/reimbursements")
	@Headers("Accept: application/json")
	List<Reimbursement> getReimbursements(@Path("account") String account, @Query("auth_token") String authToken, @Query("q") String q);
}
