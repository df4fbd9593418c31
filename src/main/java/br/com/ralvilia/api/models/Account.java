/*
 * ORMLite entity for the Accounts table, keyed by name, whose map and list columns are each stored
 * as one serialized blob. Feature flags are string values in featureSet. isFeatureEnabled treats a
 * case-insensitive "true" as on, and when the key is missing it falls back to on or to the
 * caller's default. stateMap turns state codes into display labels. Most collection getters create
 * an empty collection when none is set, but each one handles null in its own way.
 */
package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@DatabaseTable(tableName = "Accounts")
public class Account implements Serializable {

    public static final String FEATURE_AUTOSAVE = "feature.autosave";
    public static final String FEATURE_ROUTES = "feature.routes";
    public static final String FEATURE_ROUTE_SIGNATURE = "feature.route_signature";
    public static final String FEATURE_ROUTE_SIGNATURE_TEXT = "feature.route_signature_text";
    public static final String FEATURE_RESTRICTED_TRACKING = "feature.restricted_tracking";
    public static final String FEATURE_ENROUTE_EVENT = "feature.enroute_event";
    public static final String FEATURE_ANTI_TETHERING = "feature.anti_tethering";
    public static final String FEATURE_ALWAYS_UPDATE_REGISTRATION = "feature.update_registration";
    public static final String FEATURE_ALLOW_SIMULTANEOUS = "feature.allow_simultaneous";
	private static final long serialVersionUID = 1L;

    /**
     * Id column: createOrUpdate matches and replaces rows by name.
     */
    @DatabaseField(id = true) private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @DatabaseField private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Kept as a single serialized value, so a change inside the map reaches the database only when
     * the whole Account is saved again.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE) private HashMap<String, String> logosMap;

    public void setLogosMap(HashMap<String, String> logosMap) {
        this.logosMap = logosMap;
    }

    public HashMap<String, String> getLogosMap() {
        // When unset, this returns a new empty map without keeping it, so entries put into the
        // returned map are not stored on the Account.
        if (logosMap == null) {
            return new HashMap<String, String>();

        }
            return logosMap;

    }

    @DatabaseField(dataType = DataType.SERIALIZABLE) private HashMap<String, String> featureSet;

    public HashMap<String, String> getFeatureSet() {
        // Creates the map on first use and keeps it, so entries a caller adds stay on this
        // Account.
        if (this.featureSet == null) {
            this.featureSet = new HashMap<String, String>();
        }
        return this.featureSet;
    }

    public void setFeatureSet(HashMap<String, String> featureSet) {
        this.featureSet = featureSet;
    }

    @DatabaseField(dataType = DataType.SERIALIZABLE) private ArrayList<String> listSet;

    public void setListSet(ArrayList<String> listSet) {
        this.listSet = listSet;
    }

    /**
     * Same create-on-first-use rule as getFeatureSet, so the list returned is the one kept on the
     * Account.
     */
    public ArrayList<String> getListSet() {
        if (this.listSet == null) {
            this.listSet = new ArrayList<String>();
        }
        return this.listSet;
    }

    @DatabaseField(dataType = DataType.SERIALIZABLE) private HashMap<String, String> stateMap;

    /**
     * There is no setter. Entries go in through the map this getter returns and keeps, or come
     * from ORMLite when a row is loaded.
     */
    public HashMap<String, String> getStateMap() {
        if (this.stateMap == null) {
            this.stateMap = new HashMap<String, String>();
        }
        return this.stateMap;
    }

    @DatabaseField(dataType = DataType.SERIALIZABLE) private HashMap<String, Object> workflow;

    public void setWorkflow(HashMap<String, Object> workflow) {
        this.workflow = workflow;
    }

    /**
     * Unlike the other collection getters, this returns null when no workflow was set.
     */
    public HashMap<String, Object> getWorkflow() {
        return workflow;
    }

    @Override
    public String toString() {
        // logosMap is left out of the text.
        return "Account{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", featureSet=" + featureSet +
                ", stateMap=" + stateMap +
                ", listSet=" + listSet +
                ", workflow=" + workflow +
                '}';
    }

    /**
     * A missing key counts as enabled. A present key is enabled only if its value equals "true"
     * ignoring case, so "TRUE" gives true, while "1" or a null value gives false.
     */
    public boolean isFeatureEnabled(String feature) {
        if (getFeatureSet().containsKey(feature)) {
            return "true".equalsIgnoreCase(getFeatureSet().get(feature));
        }
        return true;
    }

    /**
     * Same test as the one-argument form, but an absent key gives defaultValue. For example, ("x",
     * false) on an empty featureSet returns false.
     */
    public boolean isFeatureEnabled(String feature, boolean defaultValue) {
        if (getFeatureSet().containsKey(feature)) {
            return "true".equalsIgnoreCase(getFeatureSet().get(feature));
        }
        return defaultValue;
    }

    /**
     * Falls back to the state itself when no label is mapped. For example, "done" with an empty
     * stateMap returns "done".
     */
    public String mapStateToLabel(String state) {
        String label = getStateMap().get(state);
        if (label != null) {
            return label;
        }
        return state;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null.
     */
    public String getFeatureValue(String feature) {
        return getFeatureSet().get(feature);
    }
}
