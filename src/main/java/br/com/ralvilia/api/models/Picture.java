/*
 * Holds one picture waiting to be uploaded: its file path, type, name and tag, the event uuid and
 * job it belongs to, when it was taken, account, token and extra data. Callers set these before
 * saving. The path, uuid, job, account and token can be read back, along with the id once it is
 * generated.
 */
package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * ORMLite row in the "Pictures" table: a picture file waiting for upload. Looked up by path; a
 * draft is not uploaded.
 */
@DatabaseTable(tableName = "Pictures")
public class Picture implements Serializable {

    /**
     * Fixed so that serialized pictures stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until the row is created and ORMLite writes back the generated key.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Indexed for lookups by path, but not unique, so such a lookup can match more than one row.
     */
    @DatabaseField(index = true)
    private String path;

    @DatabaseField
    private String type;

    @DatabaseField
    private String name;

    @DatabaseField
    private String tag;

    /**
     * The uuid of the event the picture belongs to.
     */
    @DatabaseField
    private String uuid;

    @DatabaseField
    private String jobId;

    @DatabaseField
    private Date takenAt;

    @DatabaseField
    private String account;

    @DatabaseField
    private String token;

    /**
     * Stored as one serialized value; there is no getter here.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> data;

    /**
     * A primitive flag that defaults to false, so a picture counts as final unless setDraft(true)
     * is called. It is indexed so drafts can be filtered out.
     */
    @DatabaseField(index = true, canBeNull = false)
    private boolean draft = false;

    public Integer getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setTakenAt(Date takenAt) {
        this.takenAt = takenAt;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    /**
     * Takes effect in the database only after the row is saved again.
     */
    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    @Override
    public String toString() {
        // Leaves out the token, account and data.
        return "Picture{id=" + id + ", path='" + path + "', name='" + name + "', jobId='" + jobId + "', draft=" + draft + '}';
    }
}
