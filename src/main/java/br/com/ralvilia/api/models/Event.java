/*
 * Holds one event: its uuid, job and route ids as text, its type, account, coordinates as text,
 * the moment it happened and two maps of extra values. Callers fill it through the setters, mostly
 * via EventBuilder. Only the id, the type and the two maps can be read back here.
 */
package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * ORMLite row in the "Events" table. An event waits here until the sync has posted it to the
 * server. Built through EventBuilder.
 */
@DatabaseTable(tableName = "Events")
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until ORMLite creates the row and writes back the generated key.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String uuid;

    @DatabaseField
    private String jobId;

    @DatabaseField
    private String routeId;

    /**
     * Indexed because rows are picked by type and by account.
     */
    @DatabaseField(index = true)
    private String type;

    @DatabaseField(index = true)
    private String account;

    /**
     * Text rather than a number, stored exactly as the caller passes it.
     */
    @DatabaseField
    private String latitude;

    @DatabaseField
    private String longitude;

    @DatabaseField
    private Date occurredAt;

    /**
     * The whole map is stored as one Java-serialized value, so its keys cannot be queried in SQL.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> data;

    /**
     * Every value put in this map must itself be Serializable, or writing the row fails.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> formData;

    public Long getId() {
        return id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOccurredAt(Date occurredAt) {
        this.occurredAt = occurredAt;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public HashMap<String, Object> getFormData() {
        return formData;
    }

    public void setFormData(HashMap<String, Object> formData) {
        this.formData = formData;
    }
}
