/*
 * Retrofit interface that POSTs a Track to a job, with the job id passed as a String, and returns
 * the raw reply.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Track;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TracksService {
	@POST("/api/{account}/jobs/{jobId}/tracks")
	public String publish(@Path("account") String account, @Query("auth_token") String authToken, @Path("jobId") String jobId, @Body Track track);
}
