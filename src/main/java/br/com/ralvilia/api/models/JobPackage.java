/*
 * ORMLite entity for the Packages table, keyed by uuid. It holds a package's group, type, code,
 * quantity, a deleted flag, origin fields, a barcode-scan flag and a serialized string map of
 * extra data. Several columns are indexed. The helper methods read that map without failing when
 * it is null, and getDataOrCreate returns a map that can always be written into.
 */
package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

@DatabaseTable(tableName = "Packages")
public class JobPackage implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, index = true)
    private String uuid;

    @DatabaseField(index = true)
    private String groupUuid;

    @DatabaseField(index = true)
    private String type;

    @DatabaseField(index = true)
    private String code;

    /**
     * The Java field starts null. The 1 is the ORMLite column default, not a value set on new
     * objects.
     */
    @DatabaseField(defaultValue = "1")
    private Integer quantity;

    /**
     * Starts false on new objects, so a package is not deleted until setDeleted says so.
     */
    @DatabaseField(index = true)
    private Boolean deleted = false;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> data;

    @DatabaseField
    private String from;

    @DatabaseField
    private String sourceId;

    @DatabaseField
    private String destinationId;

    /**
     * Starts false. shouldScanBarcode depends on it staying non-null.
     */
    @DatabaseField(index = true)
    private Boolean scanBarcode = false;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * May return null. Use getDataOrCreate when entries must be added.
     */
    public HashMap<String, String> getData() {
            return data;
    }

    /**
     * Creates the map on first use and keeps it, so later calls and getData return the same map.
     */
    public HashMap<String, String> getDataOrCreate() {
        if (data == null) {
            data = new HashMap<String, String>();
        }

        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public Boolean getScanBarcode() {
        return scanBarcode;
    }

    public void setScanBarcode(Boolean scanBarcode) {
        this.scanBarcode = scanBarcode;
    }

    /**
     * Auto-unboxes scanBarcode, so it throws NullPointerException after setScanBarcode(null).
     */
    public boolean shouldScanBarcode() {
        return scanBarcode;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public void setGroupUuid(String groupUuid) {
        this.groupUuid = groupUuid;
    }

    public String getGroupUuid() {
        return groupUuid;
    }

    /**
     * True only when data has subtype exactly "material", compared case-sensitively. Null data, a
     * missing key or "Material" all give false.
     */
    public boolean isMaterial() {
        return (data != null &&
                data.containsKey("subtype") &&
                "material".equals(data.get("subtype")));
    }

    /**
     * Returns null both when data is null and when the key is absent, so callers cannot tell the
     * two cases apart.
     */
    public String getAsStringSafely(String key) {
        if (data != null) {
            return data.get(key);
        }

        return null;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("JobPackage{");
        sb.append("uuid=").append(uuid);
        sb.append(", groupUuid='").append(groupUuid).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", code='").append(code).append('\'');
        sb.append(", quantity=").append(quantity);
        sb.append(", deleted=").append(deleted);
        sb.append(", data=").append(data);
        sb.append(", from=").append(from);
        sb.append(", sourceId=").append(sourceId);
        sb.append(", destinationId=").append(destinationId);
        sb.append(", scanBarcode=").append(scanBarcode);
        sb.append('}');
        return sb.toString();
    }
}
