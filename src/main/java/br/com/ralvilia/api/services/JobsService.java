/*
 * Retrofit interface for an account's jobs, with the account name placed in the URL path and the
 * auth token sent as a query parameter. Every call blocks and asks for JSON. The history list and
 * the current jobs are read with GET requests. publish POSTs a list of events and returns a Job.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.Job;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface JobsService {
	@GET("/api/{account}/history")
	@Headers("Accept: application/json")
	public List<Job> getHistorical(@Path("account") String account, @Query("auth_token") String authToken);
	/**
	 * Same endpoint as the first overload plus a q query parameter that narrows the history.
	 */
	@GET("/api/{account}/history")
	@Headers("Accept: application/json")
	public List<Job> getHistorical(@Path("account") String account, @Query("auth_token") String authToken, @Query("q") String q);
	@GET("/api/{account}/jobs")
	@Headers("Accept: application/json")
	public List<Job> getJobs(@Path("account") String account, @Query("auth_token") String authToken);
	/**
	 * The whole event list is sent as one JSON array body, and the reply is parsed as a single
	 * Job.
	 */
	@Headers({"Accept: application/json","Content-Type: application/json"})
	@POST("/api/{account}/events")
	public Job publish(@Path("account") String account, @Query("auth_token") String authToken, @Body List<Event> event);
}
