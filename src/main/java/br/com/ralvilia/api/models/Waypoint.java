/*
 * Maps one stop of a route to a row of the Waypoints table through ORMLite, and formats its four
 * timestamps for display. jobId and routeId are plain integer columns, so loading a waypoint loads
 * no linked object. The id is assigned from outside rather than generated by the database. Each
 * formatted getter builds its own SimpleDateFormat with the device's default locale and time zone,
 * and returns a fixed dash placeholder when its date is null.
 */
package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "Waypoints")
public class Waypoint implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String type;

    @DatabaseField
    private String description;

    @DatabaseField
    private Integer index;

    @DatabaseField
    private Date eta;

    @DatabaseField
    private Date etd;

    /**
     * No setter is declared, so outside code can only read this value; it is filled when a row is
     * loaded.
     */
    @DatabaseField
    private Integer jobId;

    @DatabaseField
    private Integer routeId;

    @DatabaseField
    private Boolean hasCheckpoint;

    @DatabaseField
    private String checkpointState;

    @DatabaseField
    private Date checkedinAt;

    @DatabaseField
    private Date checkedoutAt;

    /**
     * Like jobId, this has only a getter, so it comes only from a loaded row.
     */
    @DatabaseField
    private Integer checkpointId;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Date getEta() {
        return eta;
    }

    public void setEta(Date eta) {
        this.eta = eta;
    }

    public Date getEtd() {
        return etd;
    }

    public void setEtd(Date etd) {
        this.etd = etd;
    }

    public Integer getJobId() {
        return jobId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public Boolean getHasCheckpoint() {
        return hasCheckpoint;
    }

    public void setHasCheckpoint(Boolean hasCheckpoint) {
        this.hasCheckpoint = hasCheckpoint;
    }

    public String getCheckpointState() {
        return checkpointState;
    }

    public void setCheckpointState(String checkpointState) {
        this.checkpointState = checkpointState;
    }

    public Date getCheckedinAt() {
        return checkedinAt;
    }

    public void setCheckedinAt(Date checkedinAt) {
        this.checkedinAt = checkedinAt;
    }

    public Date getCheckedoutAt() {
        return checkedoutAt;
    }

    public void setCheckedoutAt(Date checkedoutAt) {
        this.checkedoutAt = checkedoutAt;
    }

    public Integer getCheckpointId() {
        return checkpointId;
    }

    public String getEtaFormatted() {
        if (getEta() != null) {
            // A new formatter on each call avoids sharing one SimpleDateFormat, which is not
            // thread-safe. The pattern drops the year: 5 March at 14:07 gives 05/03 14:07.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
            return formatter.format(getEta());
        } else {
            // The placeholder is 11 characters, the same length and layout as a formatted value
            // such as 05/03 14:07, so the text keeps its shape when the time is unknown.
            return "--/-- --:--";
        }
    }

    /**
     * Same pattern and placeholder as getEtaFormatted, applied to etd.
     */
    public String getEtdFormatted() {
        if (getEtd() != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
            return formatter.format(getEtd());
        } else {
            return "--/-- --:--";
        }
    }

    /**
     * Formats the check-in time; null gives the same dash placeholder.
     */
    public String getCheckinFormatted() {
        if (getCheckedinAt() != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
            return formatter.format(getCheckedinAt());
        } else {
            return "--/-- --:--";
        }
    }

    /**
     * Formats the check-out time the same way; null gives the dash placeholder.
     */
    public String getCheckoutFormatted() {
        if (getCheckedoutAt() != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
            return formatter.format(getCheckedoutAt());
        } else {
            return "--/-- --:--";
        }
    }

    @Override
    public String toString() {
        // Leaves out id, jobId and the checkpoint fields, so two waypoints can print alike.
        return new StringBuffer("Waypoint{").append("type='").append(type).append('\'').append(", description='").append(description).append('\'')
                .append(", index=").append(index).append(", eta=").append(eta).append(", etd=").append(etd).append(", routeId=").append(routeId)
                .append('}').toString();
    }
}
