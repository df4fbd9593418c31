/*
 * Field-only holder of an occurrence's uuid, job id, string coordinates, time and string data,
 * with no accessors.
 */
package br.com.ralvilia.api.models;

import java.util.Date;
import java.util.Map;

public class Occurrence {
    private String uuid;
    private String jobId;
    private String latitude;
    private String longitude;
    private Date occurredAt;
    private Map<String, String> data;
}
