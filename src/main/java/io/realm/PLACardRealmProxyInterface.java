/*
 * Declares accessors for a card record: string id, type, kind and deckId, a lastPlayedAt Date, and
 * two primitive boolean flags.
 */
package io.realm;

import java.util.Date;

public interface PLACardRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$kind();
    public void realmSet$kind(String value);
    public String realmGet$deckId();
    public void realmSet$deckId(String value);
    /**
     * lastPlayedAt is an object reference and so may be null, unlike the two primitive boolean
     * flags below it.
     */
    public Date realmGet$lastPlayedAt();
    public void realmSet$lastPlayedAt(Date value);
    public boolean realmGet$hasForgettingApplied();
    public void realmSet$hasForgettingApplied(boolean value);
    public boolean realmGet$isFavourite();
    public void realmSet$isFavourite(boolean value);
}
