/*
 * Declares paired read and write accessors for one user identifier string and two integer coin
 * counts.
 */
package io.realm;

public interface CoinSummaryRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public int realmGet$totalCoins();
    public void realmSet$totalCoins(int value);
    public int realmGet$todayCoins();
    public void realmSet$todayCoins(int value);
}
