/*
 * Declares accessors for one activity entry: string session, activity and card identifiers, a type
 * string, an int event code and three Date values.
 */
package io.realm;

import java.util.Date;

public interface PLACardActivityRealmProxyInterface {
    public String realmGet$sessionId();
    public void realmSet$sessionId(String value);
    public String realmGet$activityId();
    public void realmSet$activityId(String value);
    public int realmGet$event();
    public void realmSet$event(int value);
    public Date realmGet$eventTime();
    public void realmSet$eventTime(Date value);
    public String realmGet$cardId();
    public void realmSet$cardId(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    /**
     * cardStartTime and cardEndTime are held apart from eventTime, so one entry carries all three
     * times.
     */
    public Date realmGet$cardStartTime();
    public void realmSet$cardStartTime(Date value);
    public Date realmGet$cardEndTime();
    public void realmSet$cardEndTime(Date value);
}
