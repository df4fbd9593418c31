/*
 * Retrofit interface for support tickets, with the account in the path and the token in the query
 * string. Every call blocks and returns a Ticket parsed from JSON. Tickets can be read by id or as
 * the current one, and can be commented on or created.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Ticket;
import br.com.ralvilia.api.models.TicketRequest;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TicketsService {
	@GET("/api/{account}/tickets/{ticketId}")
	@Headers("Accept: application/json")
	Ticket findById(@Path("account") String account, @Query("auth_token") String authToken, @Path("ticketId") Integer ticketId);
	/**
	 * Uses the literal segment current in place of an id, so the server tells this path apart from
	 * the findById path.
	 */
	@GET("/api/{account}/tickets/current")
	@Headers("Accept: application/json")
	Ticket current(@Path("account") String account, @Query("auth_token") String authToken);
	/**
	 * The comment String goes through the adapter's converter like any other body object and is
	 * labelled as JSON.
	 */
	@Headers({"Accept: application/json", "Content-Type: application/json"})
	@POST("/api/{account}/tickets/{ticketId}/comment")
	Ticket comment(@Path("account") String account, @Query("auth_token") String authToken, @Path("ticketId") Integer ticketId, @Body String comment);
	/**
	 * Sends the whole TicketRequest as the JSON body and returns the ticket the server created.
	 */
	@Headers({"Accept: application/json", "Content-Type: application/json"})
	@POST("/api/{account}/tickets")
	Ticket create(@Path("account") String account, @Query("auth_token") String authToken, @Body TicketRequest ticketRequest);
	
}
