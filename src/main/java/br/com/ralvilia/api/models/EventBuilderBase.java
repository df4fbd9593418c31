/*
 * Fluent builder base for Event. It uses a self-referencing type parameter so that each with...
 * method returns the subclass type and chains keep it. Every with... method writes straight into
 * the single Event given to the constructor. withData and withFormData merge into maps the event
 * already has. getInstance stamps device-clock and TrueTime timestamps into data before returning,
 * so repeated calls overwrite those entries on the same Event.
 */
package br.com.ralvilia.api.models;

import android.location.Location;

import br.com.ralvilia.utils.DateUtils;

import com.instacart.library.truetime.TrueTime;

import java.util.Date;
import java.util.HashMap;

public class EventBuilderBase <GeneratorT extends EventBuilderBase<GeneratorT>>  {

	private final Event instance;
	
	protected EventBuilderBase(Event instance) {
		this.instance = instance;
	}
	
	protected Event getInstance () {
        HashMap<String, String> data = new HashMap<String, String>();
        // Each clock is read in its own try block. A failing read, for example TrueTime throwing,
        // stores the exception message under a ".fail" key instead of a time, and the event is
        // still returned.
        try {
            data.put("device.now", DateUtils.toISO8601(new Date()));
        } catch (Exception e) {
            data.put("device.fail", e.getMessage());
        }
        try {
            data.put("truetime.now", DateUtils.toISO8601(TrueTime.now()));
        } catch (Exception e) {
            data.put("truetime.fail", e.getMessage());
        }

        // Goes through withData, so the timestamps are merged into any data already present
        // instead of replacing it.
        withData(data);

		return instance;
	}
	
	public GeneratorT withUuid(String uuid) {
        instance.setUuid(uuid);
        return self();
    }

    public GeneratorT withJobId(String jobId) {
        instance.setJobId(jobId);
        return self();
    }

    public GeneratorT withRouteId(String routeId) {
        instance.setRouteId(routeId);
        return self();
    }

    public GeneratorT withType(String type) {
        instance.setType(type);
        return self();
    }

    public GeneratorT withAccount(String account) {
        instance.setAccount(account);
        return self();
    }

	private GeneratorT _withLatitude(String latitude) {
        instance.setLatitude(latitude);
        return self();
    }

	private GeneratorT _withLongitude(String longitude) {
        instance.setLongitude(longitude);
        return self();
    }

    /**
     * A null location leaves the event unchanged. Otherwise latitude and longitude become decimal
     * strings, and accuracy, provider, speed, altitude and the fix time are added to data. The
     * time is stored both as ISO 8601 and as raw epoch milliseconds.
     */
    public GeneratorT withLocation(Location location) {
        if (location != null) {
            _withLatitude(String.valueOf(location.getLatitude()));
            _withLongitude(String.valueOf(location.getLongitude()));

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("location.accuracy", String.valueOf(location.getAccuracy()));
            data.put("location.provider", location.getProvider());
            data.put("location.speed", String.valueOf(location.getSpeed()));
            data.put("location.time", DateUtils.toISO8601(new Date(location.getTime())));
            data.put("location.unixtime", String.valueOf(location.getTime()));
            data.put("location.altitude", String.valueOf(location.getAltitude()));

            withData(data);
        }
        return self();
    }

    public GeneratorT withOccurredAt(Date occurredAt) {
        instance.setOccurredAt(occurredAt);
        return self();
    }

    /**
     * When the event already has data, the entries are copied in and overwrite equal keys.
     * Otherwise the given map is handed to setData.
     */
    public GeneratorT withData(HashMap<String, String> data) {
        if (instance.getData() != null) {
            instance.getData().putAll(data);
        } else {
            instance.setData(data);
        }

        return self();
    }

    /**
     * Same merge rule as withData, applied to the form data.
     */
    public GeneratorT withFormData(HashMap<String, Object> formData) {
        if (instance.getFormData() != null) {
            instance.getFormData().putAll(formData);
        } else {
            instance.setFormData(formData);
        }

        return self();
    }

	/**
	 * The unchecked cast holds as long as each subclass passes its own type as GeneratorT.
	 */
	protected GeneratorT self() {
		@SuppressWarnings("unchecked")
		GeneratorT self = (GeneratorT) this;
		return self;
	}
}
