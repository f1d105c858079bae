/*
 * Declares accessors for three settings: the enabled flag is a boxed Boolean and so may be null,
 * while time and frequency are strings.
 */
package io.realm;

public interface NotificationSettingsRealmProxyInterface {
    public Boolean realmGet$areNotificationsEnabled();
    public void realmSet$areNotificationsEnabled(Boolean value);
    public String realmGet$notificationTime();
    public void realmSet$notificationTime(String value);
    public String realmGet$notificationFrequency();
    public void realmSet$notificationFrequency(String value);
}
