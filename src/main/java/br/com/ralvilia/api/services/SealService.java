/*
 * Retrofit interface that asks the server to check a seal code for a job. It sends the code as a
 * form field and returns the raw reply as a String.
 */
package br.com.ralvilia.api.services;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SealService {
	@FormUrlEncoded
	@POST("/api/{account}/jobs/{jobId}/seals/check")
	String check(@Path("account") String account, @Query("auth_token") String authToken, @Path("jobId") Integer jobId, @Field("seal") String seal);
}
