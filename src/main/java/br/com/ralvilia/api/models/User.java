/*
 * Holds a user's id, name, role and state, the people that jobs and payments refer to. The role
 * can be changed locally.
 */
package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite row in the "Users" table, keyed by the server's id.
 */
@DatabaseTable(tableName = "Users")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not generated; one row per server id.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String name;

    /**
     * Indexed for lookups by role.
     */
    @DatabaseField(index = true)
    private String role;

    @DatabaseField
    private String state;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    /**
     * Changes only this object until it is saved.
     */
    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", name='" + name + "', role='" + role + "', state='" + state + "'}";
    }
}
