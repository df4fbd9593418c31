/*
 * Maps one task of a job to a row of the Tasks table through ORMLite annotations, and to JSON
 * through Gson, where the package link uses the JSON name package. Type, subtype, status and
 * result are free strings. The predicates compare them with equals against the constants, so each
 * predicate is false for null and for any other value, including a different letter case. The job
 * link is a foreign job_id column without auto refresh, so a loaded Task holds a Job with only its
 * id filled. The package is created and refreshed along with the task.
 */
package br.com.ralvilia.api.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

@DatabaseTable(tableName = "Tasks")
public class Task implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Type values; isPickup and isDelivery match these exactly.
     */
    public static final String TYPE_PICKUP = "pickup";

    public static final String TYPE_DELIVERY = "delivery";

    /**
     * Status values; isPending reads pending and isExecuted reads success.
     */
    public static final String STATUS_PENDING = "pending";

    public static final String STATUS_SUCCESS = "success";

    public static final String RESULT_OK = "ok";

    /**
     * Subtype values; no method of this class compares subtype against them.
     */
    public static final String SUBTYPE_RETURN = "return";
    public static final String SUBTYPE_HANDBAG = "handbag";
    public static final String SUBTYPE_TRANSFER = "transfer";

    /**
     * Marked id = true without generatedId, so the database never assigns it: the value given to
     * setId is the key, and saving two tasks with the same id targets one row.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField(index = true)
    private String uuid;

    @DatabaseField(index = true)
    private String type;

    @DatabaseField(index = true)
    private String subtype;

    @DatabaseField
    private String result;

    @DatabaseField(index = true)
    private String status;

    /**
     * Stored as a single blob through Java serialization, so its entries cannot be queried in SQL,
     * and the declared type must stay serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> data;

    /**
     * Has no DatabaseField, so ORMLite neither stores nor loads it; only Java serialization and
     * JSON carry it.
     */
    private Integer jobId;

    /**
     * Foreign key column job_id. Without auto refresh, only the Job's id is set after a load, and
     * its other fields stay empty until the Job is fetched separately.
     */
    @DatabaseField(columnName = "job_id", foreign = true, index = true, foreignAutoRefresh = false)
    private Job job;

    /**
     * Nullable, so a task may have no package. foreignAutoCreate inserts a new JobPackage when the
     * task is saved, and foreignAutoRefresh loads the whole package with each task.
     */
    @SerializedName("package")
    @DatabaseField(canBeNull = true, columnName = "package_uuid", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, index = true)
    private JobPackage jobPackage;

    @DatabaseField
    private Integer executedBy;

    @DatabaseField
    private Date executedAt;

    /**
     * These defaults make a new Task count as not deleted and not dirty until a setter changes
     * them.
     */
    @DatabaseField(index = true)
    private Boolean deleted = false;

    @DatabaseField(index = true)
    private Boolean dirty = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public JobPackage getJobPackage() {
        return jobPackage;
    }

    public void setJobPackage(JobPackage jobPackage) {
        this.jobPackage = jobPackage;
    }

    public boolean isDelivery() {
        return TYPE_DELIVERY.equals(type);
    }

    public boolean isPickup() {
        return TYPE_PICKUP.equals(type);
    }

    public boolean isPending() {
        return STATUS_PENDING.equals(status);
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * False while result is null, so a task with no result never counts as ok.
     */
    public boolean isResultOk() {
        return RESULT_OK.equals(this.result);
    }

    public boolean isExecuted() {
        return STATUS_SUCCESS.equals(this.status);
    }

    public void setExecutedBy(Integer userId) {
        this.executedBy = userId;
    }

    public void setExecutedAt(Date date) {
        this.executedAt = date;
    }

    @Override
    public String toString() {
        // Leaves out job and jobPackage, so printing a task never reads the linked objects.
        return new StringBuffer("Task{").append("id=").append(id).append(", uuid='").append(uuid).append('\'').append(", type='").append(type)
                .append('\'').append(", subtype='").append(subtype).append('\'').append(", result='").append(result).append('\'').append(", status='")
                .append(status).append('\'').append(", data=").append(data).append(", executedBy=").append(executedBy).append(", executedAt=")
                .append(executedAt).append(", deleted=").append(deleted).append(", dirty=").append(dirty).append(", jobId=").append(jobId)
                .append('}').toString();
    }

    /**
     * True only when a package is attached and its isMaterial returns true; with no package it
     * returns false instead of throwing a NullPointerException.
     */
    public boolean askQuantity() {
        return getJobPackage() != null ? getJobPackage().isMaterial() : false;
    }

}
