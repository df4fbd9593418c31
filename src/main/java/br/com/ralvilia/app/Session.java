/*
 * Persists the logged-in user's id, email, token and role in a SharedPreferences file and mirrors
 * them in fields. The constructor loads the stored values, register writes new ones and clear
 * removes them, each committing before updating the fields. An instance never reloads after
 * construction, so it won't see another instance's register or clear. getSession builds a new
 * instance on each call.
 */
package br.com.ralvilia.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import static br.com.ralvilia.app.Constants.LOG_TAG;

/**
 * Session information stored in shared preferences.
 */
public class Session {

    private static final String SESSION_STORE = "ralvilia-base.SESSION";

    private final Context context;

    private Integer id;
    private String email;
    private String token;
    private String role;

    public Session(Context context) {

        this.context = context;

        // MODE_MULTI_PROCESS makes other processes of the app re-read the file when they load it.
        SharedPreferences prefs = context.getSharedPreferences(SESSION_STORE, Context.MODE_MULTI_PROCESS);

        // Absent keys give an id of -1 and null strings, which isAuthorized treats as logged out.
        this.id = prefs.getInt("id", -1);
        this.email = prefs.getString("email", null);
        this.token = prefs.getString("token", null);
        this.role = prefs.getString("role", null);
    }

    public static Session getSession(Context context) {
        Log.d(LOG_TAG, "Session#ctx: " + context);
        return new Session(context);
    }

    public boolean isAuthorized() {

        Log.d(LOG_TAG, "Session#isAuthorized#ctx: " + context);
        // The token is logged only as *** or null; the other fields are logged as they are.
        Log.d(LOG_TAG, "Session#register#id/email/token/role: " + id + " - " + email + " - " + (token != null ? "***" : null) + " - " + role);

        // The id is not checked, so a stored -1 still counts as authorized when the three strings
        // are present.
        return email != null && token != null && role != null;
    }

    @SuppressLint("CommitPrefEdits")
    public void register(Integer id, String email, String token, String role) {

        Log.d(LOG_TAG, "Session#register#ctx: " + context);
        Log.d(LOG_TAG, "Session#register#id/email/token/role: " + id + " - " + email + " - " + (token != null ? "***" : null) + " - " + role);

        SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_STORE, Context.MODE_MULTI_PROCESS).edit();
        // putInt unboxes id, so a null id throws here before anything is saved.
        editor.putInt("id", id);
        editor.putString("email", email);
        editor.putString("token", token);
        editor.putString("role", role);
        // commit writes synchronously, so the values are on disk before the fields change.
        editor.commit();

        this.id = id;
        this.email = email;
        this.token = token;
        this.role = role;
    }

    @SuppressLint("CommitPrefEdits")
    public void clear() {

        Log.d(LOG_TAG, "Session#register#ctx: " + context);
        Log.d(LOG_TAG, "Session#register#clear");

        SharedPreferences.Editor editor = context.getSharedPreferences(SESSION_STORE, Context.MODE_MULTI_PROCESS).edit();
        editor.remove("id");
        editor.remove("email");
        editor.remove("token");
        editor.remove("role");
        editor.commit();

        // Resets to the same defaults the constructor uses for missing keys.
        this.id = -1;
        this.email = null;
        this.token = null;
        this.role = null;
    }

    public Integer getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }
}
