/*
 * Declares get/set pairs for an answer's Realm-managed list of Option objects and its int
 * correctAnswerIndex.
 */
package io.realm;

import com.dratetia.sfcapi.db.models.card.Option;

public interface AnswerRealmProxyInterface {
    public RealmList<Option> realmGet$options();
    public void realmSet$options(RealmList<Option> value);
    public int realmGet$correctAnswerIndex();
    public void realmSet$correctAnswerIndex(int value);
}
