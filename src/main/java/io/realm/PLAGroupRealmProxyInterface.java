/*
 * Declares accessors for a group with an int id, a minPercent and maxPercent pair of doubles, and
 * a RealmList of PLACard entries.
 */
package io.realm;

import com.dratetia.alespacedrepetition.model.realm.PLACard;

public interface PLAGroupRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public double realmGet$minPercent();
    public void realmSet$minPercent(double value);
    public double realmGet$maxPercent();
    public void realmSet$maxPercent(double value);
    public RealmList<PLACard> realmGet$listCards();
    public void realmSet$listCards(RealmList<PLACard> value);
}
