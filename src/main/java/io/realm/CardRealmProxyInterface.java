/*
 * Declares fourteen getter and setter pairs for a card's fields, each setter taking the type its
 * getter returns: String ids and creator details, long createdAt/updatedAt values, an archived
 * flag, and Stats, Question and Answer objects.
 */
package io.realm;

import com.dratetia.sfcapi.db.models.card.Answer;
import com.dratetia.sfcapi.db.models.card.Question;
import com.dratetia.sfcapi.db.models.card.Stats;

public interface CardRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    public String realmGet$creatorId();
    public void realmSet$creatorId(String value);
    public String realmGet$creatorPlatform();
    public void realmSet$creatorPlatform(String value);
    public String realmGet$creatoredSource();
    public void realmSet$creatoredSource(String value);
    public String realmGet$creatoredType();
    public void realmSet$creatoredType(String value);
    public boolean realmGet$archived();
    public void realmSet$archived(boolean value);
    public String realmGet$deckId();
    public void realmSet$deckId(String value);
    /**
     * Stats, Question and Answer are model objects from the card package, not Strings or
     * primitives.
     */
    public Stats realmGet$stats();
    public void realmSet$stats(Stats value);
    public String realmGet$tempId();
    public void realmSet$tempId(String value);
    public Question realmGet$question();
    public void realmSet$question(Question value);
    /**
     * questionText is a separate String field; nothing here links it to the Question object
     * returned by realmGet$question.
     */
    public String realmGet$questionText();
    public void realmSet$questionText(String value);
    public Answer realmGet$answer();
    public void realmSet$answer(Answer value);
}
