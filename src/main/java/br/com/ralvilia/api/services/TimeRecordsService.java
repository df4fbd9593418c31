/*
 * A Retrofit interface that creates, updates and deletes an account's time records, sending the
 * auth token as a query parameter. Create and update post a free-form map as JSON and return the
 * server's time record. Each call blocks the calling thread until the server answers.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.TimeRecord;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TimeRecordsService {
	@Headers({"Accept: application/json", "Content-Type: application/json"})
	@POST("/api/{account}/time_records")
	TimeRecord create(@Path("account") String account, @Query("auth_token") String authToken, @Body Map<String, Object> data);
	/**
	 * Uses the same map body as create, with the record's id in the path.
	 */
	@Headers({"Accept: application/json", "Content-Type: application/json"})
	@PUT("/api/{account}/time_records/{timeRecordId}")
	TimeRecord update(@Path("account") String account, @Query("auth_token") String authToken, @Path("timeRecordId") Integer timeRecordId, @Body Map<String, Object> data);
	/**
	 * Returns the raw response because a delete has no time record to parse; it sends no
	 * Content-Type header since there is no body.
	 */
	@Headers("Accept: application/json")
	@DELETE("/api/{account}/time_records/{timeRecordId}")
	Response delete(@Path("account") String account, @Query("auth_token") String authToken, @Path("timeRecordId") Integer timeRecordId);
}
