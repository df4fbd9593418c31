/*
 * Serializable snapshot of a device's state. It holds identity fields such as uuid, user, IMEI and
 * phone number, free disk space as text, counts of pending positions and pictures, a battery
 * level, two dates, a timezone, a location mode and on-flag, a list of accounts and a free string
 * map. The class has only fields, getters, setters and a toString that prints every field, so it
 * computes nothing itself. Whoever fills it decides every value and its format.
 */
package br.com.ralvilia.api.models;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Status implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String user;
    private String imei;
    /**
     * Disk space is kept as text, so units and number format are whatever the caller of the setter
     * supplies.
     */
    private String freeInternalDiskSpace;
    private String freeExternalDiskSpace;

    /**
     * The primitive counts default to 0, so a count that was never set looks the same as a real
     * zero.
     */
    private int pendingPositionsCount;
    private int pendingPicturesCount;
    private String phoneNumber;
    /**
     * An int that also defaults to 0 when unset. This class puts no bounds on it.
     */
    private int battery;
    private Date date;
    /**
     * Kept separate from date. Neither one is filled in or compared by this class.
     */
    private Date trueTime;
    private String timezone;
    /**
     * Stored as a raw int. This class gives its values no meaning.
     */
    private int locationMode;
    /**
     * Defaults to false when never set.
     */
    private boolean locationOn;
    /**
     * Stored as given, so getAccounts returns null until setAccounts is called.
     */
    private List<String> accounts;
    
    /**
     * Null until setData is called. getData does not create a map.
     */
    private HashMap<String, String> data;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei () {
    	return imei;
    }
    
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public String getFreeInternalDiskSpace() {
        return freeInternalDiskSpace;
    }

    public void setFreeInternalDiskSpace(String freeInternalDiskSpace) {
        this.freeInternalDiskSpace = freeInternalDiskSpace;
    }

    public String getFreeExternalDiskSpace() {
        return freeExternalDiskSpace;
    }

    public void setFreeExternalDiskSpace(String freeExternalDiskSpace) {
        this.freeExternalDiskSpace = freeExternalDiskSpace;
    }

    public int getPendingPicturesCount() {
        return pendingPicturesCount;
    }

    public void setPendingPicturesCount(int pendingPicturesCount) {
        this.pendingPicturesCount = pendingPicturesCount;
    }

    public int getPendingPositionsCount() {
        return pendingPositionsCount;
    }

    public void setPendingPositionsCount(int pendingPositionsCount) {
        this.pendingPositionsCount = pendingPositionsCount;
    }

    public int getLocationMode () {
    	return locationMode;
    }
    
    public void setLocationMode(int locationMode) {
    	this.locationMode = locationMode;
    }
    
    public boolean isLocationOn() {
    	return locationOn;
    }
    
    public void setLocationOn(boolean locationOn) {
		this.locationOn = locationOn;
	}
    
    public Date getDate() {
    	return date;
    }
    
    public void setDate(Date date) {
    	this.date = date;
    }
    
    public String getTimezone() {
    	return timezone;
    }
    
    public void setTimezone(String timezone) {
    	this.timezone = timezone;
    }
    
    public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Date getTrueTime() {
		return trueTime;
	}

	public void setTrueTime(Date trueTime) {
		this.trueTime = trueTime;
	}
    
	public void setAccounts(List<String> accounts) { this.accounts = accounts; }

	public List<String> getAccounts()
	{
		return this.accounts;
	}

	@Override
    public String toString() {
        // uuid, user, imei and both disk-space fields are wrapped in quotes and the other fields
        // are not. A null field prints as null.
        final StringBuffer sb = new StringBuffer("Status{");
        sb.append("uuid='").append(uuid).append('\'');
        sb.append(", user='").append(user).append('\'');
        sb.append(", imei='").append(imei).append('\'');
        sb.append(", freeInternalDiskSpace='").append(freeInternalDiskSpace).append('\'');
        sb.append(", freeExternalDiskSpace='").append(freeExternalDiskSpace).append('\'');
        sb.append(", pendingPositionsCount=").append(pendingPositionsCount);
        sb.append(", pendingPicturesCount=").append(pendingPicturesCount);
        sb.append(", phoneNumber=").append(phoneNumber);
        sb.append(", battery=").append(battery);
        sb.append(", date=").append(date);
        sb.append(", trueTime=").append(trueTime);
        sb.append(", timezone=").append(timezone);
        sb.append(", locationMode=").append(locationMode);
        sb.append(", locationOn=").append(locationOn);
        sb.append(", accounts=").append(accounts);
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
