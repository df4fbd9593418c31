/*
 * Holds one customer's contact details, its address both in parts and as a single full text, a
 * type id and coordinates, as ORMLite maps them to columns named after the fields. There are only
 * getters, so every value comes from loading a stored row or from deserialization, never from
 * calls in this class.
 */
package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * ORMLite row in the "Customers" table, keyed by the server's id. Saved with the jobs that carry it.
 */
@DatabaseTable(tableName = "Customers")
public class Customer implements Serializable {

    /**
     * Fixed so that serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key is not generated; it must be set before the row is created, and two customers with
     * the same id map to one row.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String email;

    @DatabaseField
    private String phoneNumber;

    @DatabaseField
    private String addressLine;

    @DatabaseField
    private String addressNeighborhood;

    @DatabaseField
    private String addressCity;

    @DatabaseField
    private String addressState;

    @DatabaseField
    private String addressZipcode;

    /**
     * Kept as given, not assembled from the address parts above.
     */
    @DatabaseField
    private String fullAddress;

    @DatabaseField
    private Integer customerTypeId;

    /**
     * BigDecimal keeps the decimal digits exactly as they came; both coordinates may be null when
     * the customer has none.
     */
    @DatabaseField
    private BigDecimal latitude;

    @DatabaseField
    private BigDecimal longitude;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getAddressNeighborhood() {
        return addressNeighborhood;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressState() {
        return addressState;
    }

    public String getAddressZipcode() {
        return addressZipcode;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public Integer getCustomerTypeId() {
        return customerTypeId;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }
}
