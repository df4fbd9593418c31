package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite row in the "Routes" table, keyed by the server's id. Its waypoints are stored in their
 * own table; jobs and time records only travel in the JSON.
 */
@DatabaseTable(tableName = "Routes")
public class Route implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(index = true)
    private String account;

    @DatabaseField
    private String state;

    /**
     * ISO-8601 text as the server sends it.
     */
    @DatabaseField
    private String startedAt;

    @DatabaseField
    private String finishedAt;

    private List<Job> jobs;

    private List<Waypoint> waypoints;

    private List<TimeRecord> timeRecords;

    public Integer getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public String getFinishedAt() {
        return finishedAt;
    }

    /**
     * Creates and keeps an empty list when the route came without jobs.
     */
    public List<Job> getJobs() {
        if (jobs == null) {
            jobs = new ArrayList<Job>();
        }
        return jobs;
    }

    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(List<Waypoint> waypoints) {
        this.waypoints = waypoints;
    }

    public List<TimeRecord> getTimeRecords() {
        if (timeRecords == null) {
            timeRecords = new ArrayList<TimeRecord>();
        }
        return timeRecords;
    }

    @Override
    public String toString() {
        return "Route{id=" + id + ", account='" + account + "', state='" + state + "'}";
    }
}
