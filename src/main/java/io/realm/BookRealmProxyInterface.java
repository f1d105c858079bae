/*
 * Declares a getter and a setter for each of three String fields: bookAuthor, bookTitle and
 * chapter.
 */
package io.realm;

public interface BookRealmProxyInterface {
    public String realmGet$bookAuthor();
    public void realmSet$bookAuthor(String value);
    public String realmGet$bookTitle();
    public void realmSet$bookTitle(String value);
    public String realmGet$chapter();
    public void realmSet$chapter(String value);
}
