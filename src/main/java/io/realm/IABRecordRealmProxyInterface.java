/*
 * Declares matching read and write accessors for a record whose fields, including sku, price,
 * purchaseTime and orderID, are mostly strings, plus one int status and two primitive boolean
 * flags.
 */
package io.realm;

public interface IABRecordRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$sku();
    public void realmSet$sku(String value);
    public String realmGet$parentID();
    public void realmSet$parentID(String value);
    public String realmGet$childID();
    public void realmSet$childID(String value);
    /**
     * price is a String rather than a number, so any arithmetic on it needs the caller to parse it
     * first.
     */
    public String realmGet$price();
    public void realmSet$price(String value);
    public String realmGet$subject();
    public void realmSet$subject(String value);
    public String realmGet$author();
    public void realmSet$author(String value);
    public String realmGet$purchaseTime();
    public void realmSet$purchaseTime(String value);
    public String realmGet$purchaseToken();
    public void realmSet$purchaseToken(String value);
    public String realmGet$orderID();
    public void realmSet$orderID(String value);
    /**
     * status is a plain int, and this interface places no limit on which values it may take.
     */
    public int realmGet$status();
    public void realmSet$status(int value);
    public boolean realmGet$isFree();
    public void realmSet$isFree(boolean value);
    public boolean realmGet$inProgress();
    public void realmSet$inProgress(boolean value);
}
