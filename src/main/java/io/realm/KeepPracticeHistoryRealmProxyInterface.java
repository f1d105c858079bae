/*
 * Declares accessors for a deck identifier and two Date fields, practice and matchingGame, each
 * read and written separately.
 */
package io.realm;

import java.util.Date;

public interface KeepPracticeHistoryRealmProxyInterface {
    public String realmGet$deckId();
    public void realmSet$deckId(String value);
    public Date realmGet$practice();
    public void realmSet$practice(Date value);
    public Date realmGet$matchingGame();
    public void realmSet$matchingGame(Date value);
}
