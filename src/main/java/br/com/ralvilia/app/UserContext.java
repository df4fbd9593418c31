/*
 * Holds the current user's context. The device uuid, account and API user are fixed at
 * construction, while the job and route can be replaced through setters. getDate stores nothing
 * and asks DateUtils.now on each call.
 */
package br.com.ralvilia.app;

import br.com.ralvilia.api.ApiUser;
import br.com.ralvilia.api.models.Account;
import br.com.ralvilia.api.models.Job;
import br.com.ralvilia.api.models.Route;
import br.com.ralvilia.utils.DateUtils;

import java.util.Date;

public class UserContext {

    private final String uuid;

    private final Account account;

    private Job job;
    private Route route;

    private final ApiUser user;

    public UserContext(String uuid, Account account, Job job, Route route, ApiUser user) {

        this.uuid = uuid;
        this.account = account;
        this.job = job;
        this.route = route;
        this.user = user;
    }

    public String getUuid() {
        return uuid;
    }

    public Job getJob() {
        return job;
    }

    public ApiUser getUser() {
        return user;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Returns a fresh value on every call, so two calls can differ.
     */
    public Date getDate() {
        return DateUtils.now();
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Route and job are the only mutable parts; the other fields are final.
     */
    public void setRoute(Route route) {
        this.route = route;
    }

    public void setJob(Job job) {
        this.job = job;
    }
}
