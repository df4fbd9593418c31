/*
 * Retrofit interface for device endpoints. Both register variants POST form fields to the same
 * path and return the raw reply as a String, so they block until the server answers. They differ
 * only in that register also sends app_gcm_id. sendStatus takes a Callback, so it runs
 * asynchronously and reports its result through that callback.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Status;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface DeviceService {
	@FormUrlEncoded
	@POST("/api/devices")
	public String register(@Field("uuid") String uuid,
			   @Field("name") String name,
			   @Field("model") String model,
			   @Field("version") String version,
			   @Field("brand") String brand,
			   @Field("manufacturer") String manufacturer,
			   @Field("imei") String imei,
			   @Field("app_name") String appName,
			   @Field("app_gcm_id") String appGCMid,
			   @Field("app_version") String appVersion);

	/**
	 * Same request as register but without the app_gcm_id field, for when no such id is available.
	 */
	@FormUrlEncoded
	@POST("/api/devices")
	public String registerNoToken(@Field("uuid") String uuid,
				   @Field("name") String name,
				   @Field("model") String model,
				   @Field("version") String version,
				   @Field("brand") String brand,
				   @Field("manufacturer") String manufacturer,
				   @Field("imei") String imei,
				   @Field("app_name") String appName,
				   @Field("app_version") String appVersion);

	/**
	 * The void return and Callback parameter make Retrofit run this off the calling thread; the
	 * Status object is serialized as the request body by the adapter's converter.
	 */
	@POST("/api/devices/{uuid}/status")
	public void sendStatus(@Path("uuid") String uuid, @Body Status status, Callback<String> callback);
}
