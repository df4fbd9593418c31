/*
 * Holds one job: its code, title, state, account, route and place in it, dates and text fields.
 * Customer, reporter and assignee are foreign references: only their ids sit in this row, and
 * ORMLite fetches them again whenever a job is loaded. Five maps are stored as serialized values.
 * Tasks and authorized users are plain fields, not columns, so they exist only on objects built
 * from JSON. Several getters create an empty map on first use, so callers can write into them
 * without checking for null.
 */
package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * ORMLite row in the "Jobs" table, keyed by the server's id. Customer and people are rows of their
 * own; tasks and authorized users only travel in the JSON.
 */
@DatabaseTable(tableName = "Jobs")
public class Job implements Serializable {

    /**
     * Fixed so that serialized jobs stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * States in which the job is being worked on.
     */
    public static final List<String> ONGOING_STATES = Arrays.asList("enroute", "checkedin", "started");

    /**
     * Not generated; one row per server id.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String code;

    @DatabaseField
    private String title;

    /**
     * Indexed for lookups by state, for example against the values in ONGOING_STATES.
     */
    @DatabaseField(index = true)
    private String state;

    @DatabaseField(index = true)
    private String account;

    /**
     * A plain integer, not a foreign reference, so loading a job does not load its route.
     */
    @DatabaseField(index = true)
    private Integer routeId;

    @DatabaseField
    private Integer index;

    @DatabaseField
    private Date finishedAt;

    @DatabaseField
    private String holidays;

    /**
     * Saving a job stores only the customer's id and does not save the customer itself.
     * foreignAutoRefresh costs one extra query per job each time jobs are loaded.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Customer customer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User reportedBy;

    /**
     * Shares the Users table with reportedBy, so one user row can serve both references.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User assignedTo;

    /**
     * The map is stored as one serialized value and cannot be filtered in SQL.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> data;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> sla;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> serviceType;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> request;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> labelSet;

    /**
     * Not a column, so it is null on any job read back from the database.
     */
    private List<Task> tasks;

    private List<User> authorizedUsers;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    /**
     * Changes only this object; the row keeps the old state until the job is saved again.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Date getFinishedAt() {
        return finishedAt;
    }

    public String getHolidays() {
        return holidays;
    }

    public Customer getCustomer() {
        return customer;
    }

    public User getReportedBy() {
        return reportedBy;
    }

    public User getAssignedTo() {
        return assignedTo;
    }

    /**
     * Creates and keeps the map on first access, so this never returns null.
     */
    public HashMap<String, String> getData() {
        if (data == null) {
            data = new HashMap<String, String>();
        }
        return data;
    }

    /**
     * Unlike getData, this can return null when no map was ever set.
     */
    public HashMap<String, Object> getSla() {
        return sla;
    }

    public HashMap<String, Object> getServiceType() {
        return serviceType;
    }

    /**
     * Works like getData; a map created here is written only when the job is saved again.
     */
    public HashMap<String, String> getRequest() {
        if (request == null) {
            request = new HashMap<String, String>();
        }
        return request;
    }

    public HashMap<String, String> getLabelSet() {
        if (labelSet == null) {
            labelSet = new HashMap<String, String>();
        }
        return labelSet;
    }

    /**
     * Null for jobs loaded from the database, since tasks have no column.
     */
    public List<Task> getTasks() {
        return tasks;
    }

    public List<User> getAuthorizedUsers() {
        return authorizedUsers;
    }

    @Override
    public String toString() {
        // Leaves out the title, people and maps, keeping the log line short.
        return "Job{id=" + id + ", code='" + code + "', state='" + state + "', account='" + account + "', routeId=" + routeId + ", index=" + index + '}';
    }
}
