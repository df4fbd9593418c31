/*
 * Package-private fluent builder base for Picture. Each with... method sets one field directly on
 * the single Picture given to the constructor and returns the subclass type through self. Unlike
 * the event builder, getInstance adds nothing, and withData passes the map straight to setData
 * with no merging.
 */
package br.com.ralvilia.api.models;

import java.util.Date;
import java.util.HashMap;

class PictureBuilderBase <GeneratorT extends PictureBuilderBase<GeneratorT>>  {

	private final Picture instance;
	
	protected PictureBuilderBase(Picture instance) {
		this.instance = instance;
	}
	
	/**
	 * Returns the same Picture on every call, so building twice yields one shared object.
	 */
	protected Picture getInstance () {
		return instance;
	}
	
	public GeneratorT withPath(String path) {
        instance.setPath(path);
        return self();
    }

    public GeneratorT withType(String type) {
        instance.setType(type);
        return self();
    }
	
	public GeneratorT withName(String name) {
        instance.setName(name);
        return self();
    }

    public GeneratorT withUuid(String uuid) {
        instance.setUuid(uuid);
        return self();
    }

    public GeneratorT withJobId(String jobId) {
        instance.setJobId(jobId);
        return self();
    }

    public GeneratorT withTakenAt(Date takenAt) {
        instance.setTakenAt(takenAt);
        return self();
    }

    public GeneratorT withAccount(String account) {
        instance.setAccount(account);
        return self();
    }

    public GeneratorT withToken(String token) {
        instance.setToken(token);
        return self();
    }

    public GeneratorT withTag(String tag) {
        instance.setTag(tag);
        return self();
    }

    /**
     * Calls setData every time, without merging into an earlier map as EventBuilderBase.withData
     * does.
     */
    public GeneratorT withData(HashMap<String, String> data) {
        instance.setData(data);
        return self();
    }

    public GeneratorT asDraft(boolean draft) {
        instance.setDraft(draft);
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
