/*
 * Stores a location fix, copied from an Android Location, until it is uploaded. trackId stays null
 * for a fix on its own and is set with setTrackId when the fix belongs to a track.
 */
package br.com.ralvilia.api.models;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * ORMLite row in the "Positions" table: a location fix kept until it is uploaded, either on its
 * own or as part of a track.
 */
@DatabaseTable(tableName = "Positions")
public class Position implements Serializable {

    /**
     * Fixed so that serialized positions stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Indexed so that a track's positions can be found by its id.
     */
    @DatabaseField(index = true)
    private Integer trackId;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private double altitude;

    @DatabaseField
    private float accuracy;

    @DatabaseField
    private float speed;

    @DatabaseField
    private float bearing;

    @DatabaseField
    private String provider;

    @DatabaseField
    private Date time;

    /**
     * Copies each reading as the Location holds it, so readings the Location lacks arrive as its
     * defaults. The time is turned from epoch milliseconds into a Date: a time of 1000 becomes one
     * second after the epoch. The id and trackId stay null.
     */
    public static Position fromLocation(Location location) {
        Position position = new Position();
        position.latitude = location.getLatitude();
        position.longitude = location.getLongitude();
        position.altitude = location.getAltitude();
        position.accuracy = location.getAccuracy();
        position.speed = location.getSpeed();
        position.bearing = location.getBearing();
        position.provider = location.getProvider();
        position.time = new Date(location.getTime());
        return position;
    }

    public Integer getId() {
        return id;
    }

    public void setTrackId(Integer trackId) {
        this.trackId = trackId;
    }
}
