/*
 * Retrofit interface for listing an account's routes and moving one route through start, pause,
 * restart and finish. Each transition is a blocking JSON POST to a path built from the account and
 * the route id. Each one sends an options map as the body and returns the Route parsed from the
 * reply. The server decides which transitions are valid.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Route;

import java.util.List;
import java.util.Map;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RoutesService {
	@GET("/api/{account}/routes")
	@Headers("Accept: application/json")
	List<Route> getRoutes(@Path("account") String account, @Query("auth_token") String authToken);
	/**
	 * restart and pause take Map<String, Object>, so their options may hold numbers or nested
	 * values. start and finish accept only string values.
	 */
	@Headers({"Accept: application/json", "Content-Type: application/json"})
	@POST("/api/{account}/routes/{routeId}/restart")
	Route restart(@Path("account") String account, 
			@Query("auth_token") String authToken,
			@Path("routeId") Integer routeId,
			@Body Map<String, Object> options);
	/**
	 * Starts the route and returns its updated state from the response body.
	 */
	@Headers({"Accept: application/json", "Content-Type: application/json"})
	@POST("/api/{account}/routes/{routeId}/start")
	Route start(@Path("account") String account, 
			@Query("auth_token") String authToken,
			@Path("routeId") Integer routeId,
			@Body Map<String, String> options);
	/**
	 * Finishes the route, with options sent as a JSON object of string values.
	 */
	@Headers({"Accept: application/json", "Content-Type: application/json"})
	@POST("/api/{account}/routes/{routeId}/finish")
	Route finish(@Path("account") String account, @Query("auth_token") String authToken, @Path("routeId") Integer routeId, @Body Map<String, String> options);
	@Headers({"Accept: application/json", "Content-Type: application/json"})
	@POST("/api/{account}/routes/{routeId}/pause")
	Route pause(@Path("account") String account, @Query("auth_token") String authToken, @Path("routeId") Integer routeId, @Body Map<String, Object> options);
}
