/*
 * Declares the getter and setter pairs through which Realm reads and writes a deck record. It
 * covers string identifiers and text, an int card count and progress, flags, times held as long
 * values, and three nested objects of type Book, Preference and NotificationSettings. Each field
 * has one realmGet$ and one realmSet$ method of matching type, so any read or write of a field
 * goes through that pair.
 */
package io.realm;

import com.dratetia.sfcapi.db.models.deck.Book;
import com.dratetia.sfcapi.db.models.deck.NotificationSettings;
import com.dratetia.sfcapi.db.models.deck.Preference;

public interface DeckRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$tempId();
    public void realmSet$tempId(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public int realmGet$noOfCards();
    public void realmSet$noOfCards(int value);
    public String realmGet$subjectId();
    public void realmSet$subjectId(String value);
    public String realmGet$parentDeckId();
    public void realmSet$parentDeckId(String value);
    public Book realmGet$book();
    public void realmSet$book(Book value);
    public boolean realmGet$isExpert();
    public void realmSet$isExpert(boolean value);
    public boolean realmGet$isDeckViewed();
    public void realmSet$isDeckViewed(boolean value);
    public int realmGet$progress();
    public void realmSet$progress(int value);
    /**
     * starred and archived use boxed Boolean, so unlike isExpert and isDeckViewed they can hold
     * null, and callers must check for null before unboxing.
     */
    public Boolean realmGet$starred();
    public void realmSet$starred(Boolean value);
    public Boolean realmGet$archived();
    public void realmSet$archived(Boolean value);
    /**
     * examDate is kept as a String, while createdAt, updatedAt and lastSyncedTime are long values.
     */
    public String realmGet$examDate();
    public void realmSet$examDate(String value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    public long realmGet$lastSyncedTime();
    public void realmSet$lastSyncedTime(long value);
    public Preference realmGet$preference();
    public void realmSet$preference(Preference value);
    public NotificationSettings realmGet$notificationSettings();
    public void realmSet$notificationSettings(NotificationSettings value);
}
