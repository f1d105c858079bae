/*
 * Gathers the five Realm model classes into one library module, so a Realm configuration can
 * register exactly this schema.
 */
package com.dratetia.alespacedrepetition.model.realm

import io.realm.annotations.RealmModule

@RealmModule(
    classes = [
                PLAGroup::class,
                PLADeck::class,
                PLACard::class,
                PLACardActivity::class,
                PLAActivityContainer::class],
    library = true)
class PLARealmModule {
}
