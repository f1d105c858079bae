/*
 * Declares a getter and a setter for each of three String fields of a category: id, name and
 * description.
 */
package io.realm;

public interface CategoryOfflineRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
}
