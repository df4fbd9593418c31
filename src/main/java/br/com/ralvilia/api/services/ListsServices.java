/*
 * Retrofit interface that fetches the items of a named list for an account, with both account and
 * list name placed in the URL path.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.ListItem;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ListsServices {
	@GET("/api/{account}/lists/{listName}")
	@Headers("Accept: application/json")
	public List<ListItem> getItems(@Path("account") String account, @Path("listName") String listName, @Query("auth_token") String authToken);
}
