/*
 * Realm-stored group of cards: each group holds a list of PLACard objects and a fractional
 * percentage range. The companion fixes five group indices and the bounds of the three in-play
 * ranges.
 */
package com.dratetia.alespacedrepetition.model.realm

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Realm builds objects through the empty primary constructor. The secondary constructors chain
 * through it, so any field they don't set keeps its default.
 */
open class PLAGroup(): RealmObject() {
    constructor(id: Int) : this(){
        this.id = id
    }

    constructor(id: Int, minPercent: Double, maxPercent: Double) : this(id) {
        this.minPercent = minPercent
        this.maxPercent = maxPercent
    }
    
    /**
     * Stays -1 when the object is built with the no-argument constructor.
     */
    var id: Int = -1
    var listCards: RealmList<PLACard> = RealmList()

    //Fractional representation of percentage.
    var minPercent: Double = 0.0
    var maxPercent: Double = 0.0

    companion object {
        //Groups based on ranges for percentages.
        val unPlayedGroupIndex = 0
        var inPlayGroup1Index = 1
            private set
        var inPlayGroup2Index = 2
            private set
        var inPlayGroup3Index = 3
            private set
        var masteredGroupIndex = 4
            private set

        //Percent ranges for groups.
        val inPlayGroup1MinPercent = 0.0
        var inPlayGroup1MaxPercent = 0.333
            private set

        /**
         * The ranges touch end to end, so 0.333 and 0.456 are shared bounds. For example, 0.4 lies
         * in the second range, between 0.333 and 0.456.
         */
        var inPlayGroup2MinPercent = 0.333
            private set
        var inPlayGroup2MaxPercent = 0.456
            private set

        var inPlayGroup3MinPercent = 0.456
            private set
        var inPlayGroup3MaxPercent = 0.511
            private set
    }

}
