/*
 * Retrofit interface for sign-in: it POSTs the credentials, app, device, role and job as form
 * fields and returns the AuthInfo parsed from the reply.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.AuthInfo;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AuthService {
	@FormUrlEncoded
	@POST("/api/users/sign_in")
	public AuthInfo auth(@Field("email") String email, @Field("password") String password,
			@Field("app_name") String appName, @Field("device_uuid") String uuid,
			@Field("role") String role, @Field("job_id") Integer jobId);
}
