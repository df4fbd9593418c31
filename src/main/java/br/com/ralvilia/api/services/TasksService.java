/*
 * A Retrofit interface that posts a list of tasks for an account as JSON and returns the tasks the
 * server sends back, blocking the calling thread.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Task;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TasksService {
	@Headers({"Accept: application/json","Content-Type: application/json"})
	@POST("/api/{account}/tasks")
	public List<Task> createTasks(@Path("account") String account, @Query("auth_token") String authToken, @Body List<Task> tasks);
}
