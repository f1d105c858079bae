/*
 * Declares accessors pairing a string deck id with a RealmList of PLAGroup entries.
 */
package io.realm;

import com.dratetia.alespacedrepetition.model.realm.PLAGroup;

public interface PLADeckRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public RealmList<PLAGroup> realmGet$listGroups();
    public void realmSet$listGroups(RealmList<PLAGroup> value);
}
