package br.com.ralvilia.api.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A pause of a route, as the server sends it inside the route. Not stored.
 */
public class TimeRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String title;
    /**
     * ISO-8601 text as the server sends it; endsAt is null while the pause lasts.
     */
    private String startsAt;
    private String endsAt;
    private HashMap<String, Object> formData;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public HashMap<String, Object> getFormData() {
        return formData;
    }
}
