/*
 * Realm-stored deck that owns an ordered list of PLAGroup entries; the id constructor fills that
 * list through setUpGroups.
 */
package com.dratetia.alespacedrepetition.model.realm

import io.realm.RealmList
import io.realm.RealmObject

// Model for Deck
open class PLADeck : RealmObject {

    constructor() {

    }

    constructor(id: String) : this() {
        this.id = id
        setUpGroups();
    }

    // model's properties
    var id: String? = null

    /**
     * Appends five groups in order: unplayed, three in-play groups with percent bounds, then
     * mastered; calling it again appends five more.
     */
    fun setUpGroups() {
        var group = PLAGroup(PLAGroup.unPlayedGroupIndex)
        listGroups.add(group)

        group = PLAGroup(PLAGroup.inPlayGroup1Index, PLAGroup.inPlayGroup1MinPercent, PLAGroup.inPlayGroup1MaxPercent)
        listGroups.add(group)

        group = PLAGroup(PLAGroup.inPlayGroup2Index, PLAGroup.inPlayGroup2MinPercent, PLAGroup.inPlayGroup2MaxPercent)
        listGroups.add(group)

        group = PLAGroup(PLAGroup.inPlayGroup3Index, PLAGroup.inPlayGroup3MinPercent, PLAGroup.inPlayGroup3MaxPercent)
        listGroups.add(group)

        group = PLAGroup(PLAGroup.masteredGroupIndex)
        listGroups.add(group)
    }

    /**
     * Starts empty; only the id constructor populates it.
     */
    var listGroups: RealmList<PLAGroup> = RealmList()
}
