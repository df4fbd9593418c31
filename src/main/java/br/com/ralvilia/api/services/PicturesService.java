/*
 * Retrofit interface that uploads a picture for a job as a multipart POST, with the token and
 * event uuid sent in the query string.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Picture;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface PicturesService {
	@Multipart
	@POST("/api/{account}/jobs/{jobId}/pictures")
	public String save(@Path("account") String account, @Path("jobId") String jobId, @Query("auth_token") String authToken, 
			@Query("event_uuid") String eventUuid, @Part("picture") Picture picture, @Part("image") TypedFile image);
}
