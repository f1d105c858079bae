/*
 * Declares accessors tying a deck identifier to a RealmList of PLACardActivity objects; the setter
 * takes a whole list rather than single items.
 */
package io.realm;

import com.dratetia.alespacedrepetition.model.realm.PLACardActivity;

public interface PLAActivityContainerRealmProxyInterface {
    public String realmGet$deckId();
    public void realmSet$deckId(String value);
    public RealmList<PLACardActivity> realmGet$listActivities();
    public void realmSet$listActivities(RealmList<PLACardActivity> value);
}
