package br.com.ralvilia.api.models;

import java.io.Serializable;

/**
 * The answer to a sign-in, handed between screens in the "AUTH_INFO" extra.
 */
public class AuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String email;
    private String authToken;
    private String role;

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRole() {
        return role;
    }

    /**
     * Leaves the token out, since this text goes to the log.
     */
    @Override
    public String toString() {
        return "AuthInfo{id=" + id + ", email='" + email + "', role='" + role + "'}";
    }
}
