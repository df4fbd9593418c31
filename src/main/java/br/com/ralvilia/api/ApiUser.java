/*
 * Holds one API user's id, account, auth token, endpoint and role. All five are set once in the
 * constructor and have no setters, and the getters return them unchanged.
 */
package br.com.ralvilia.api;

public class ApiUser {
    private final Integer id;
    private final String account;
    private final String authToken;
    private final String endpoint;
    private final String role;

    public ApiUser(Integer id, String account, String authToken, String endpoint, String role) {
        this.id = id;
        this.account = account;
        this.authToken = authToken;
        this.endpoint = endpoint;
        this.role = role;
    }

    public Integer getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getRole() { return role; }

    @Override
    public String toString() {
        // The text includes authToken as is, next to the other four fields.
        return "ApiUser [account="
                + account
                + ", authToken="
                + authToken
                + ", endpoint="
                + endpoint
                + ", role="
                + role
                + ", id="
                + id
                + "]";
    }
}
