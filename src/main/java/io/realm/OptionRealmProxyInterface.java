/*
 * Declares accessors for an option record: string id, type and value, plus two primitive boolean
 * flags, correct and caseSensitive, which cannot be null.
 */
package io.realm;

public interface OptionRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$value();
    public void realmSet$value(String value);
    public boolean realmGet$correct();
    public void realmSet$correct(boolean value);
    public boolean realmGet$caseSensitive();
    public void realmSet$caseSensitive(boolean value);
}
