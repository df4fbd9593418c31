/*
 * Retrofit interface for uploading a device's location data to paths keyed by the device uuid.
 * Every method takes a Callback, so each call returns at once and its outcome arrives later on
 * that callback.
 */
package br.com.ralvilia.api.services;

import br.com.ralvilia.api.models.Position;
import br.com.ralvilia.api.models.Track;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PositionsService {
	@POST("/api/devices/{uuid}/locations")
	public void publishLocation(@Path("uuid") String uuid, @Body Position position, Callback<String> callback);
	
	/**
	 * Overload that sends a batch of positions as one JSON array to the same path as a single
	 * position.
	 */
	@POST("/api/devices/{uuid}/locations")
	public void publishLocation(@Path("uuid") String uuid, @Body List<Position> positions, Callback<String> callback);
	
	/**
	 * Posts a whole Track to the tracks path of the same device.
	 */
	@POST("/api/devices/{uuid}/tracks")
	public void publishTrack(@Path("uuid") String uuid, @Body Track track, Callback<String> callback);
}
