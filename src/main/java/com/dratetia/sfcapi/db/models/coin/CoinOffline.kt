/*
 * Stores one coin award as a Realm record: how many coins, the event name, when it happened and
 * which user earned them. The companion holds the Parcelable creator plus string event names and
 * Int coin counts as plain vals. Parceling writes the count, event name and user id, and the
 * parcel constructor must read them back in that same order.
 */
package com.dratetia.sfcapi.db.models.coin

import android.os.Parcelable
import io.realm.Realm
import io.realm.RealmObject
import java.util.Date

/*A realm Object to be saved in real offline for local saving and retrieval
 * This object keeps track of coins earned including the earned coins, the event that resulted in coins being earned
 * the event date and the user who earned the coins*/

open class CoinOffline() : RealmObject(), android.os.Parcelable {


    var numberOfCoins: Int = 0
    var eventName: String = " "
    var eventDateTime: Date = Date()
    var userId: String = " "

    /**
     * eventDateTime is not read here, so an unparceled object keeps the Date() taken when the
     * primary constructor ran.
     */
    constructor(parcel: android.os.Parcel) : this() {
        numberOfCoins = parcel.readInt()
        eventName = parcel.readString()
        userId = parcel.readString()

    }

    /**
     * Needs a managed record; the detached copy stays usable after use closes the default Realm
     * instance.
     */
    fun copy(): CoinOffline {
        return Realm.getDefaultInstance().use { realm -> realm.copyFromRealm(this) }
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeInt(numberOfCoins)
        parcel.writeString(eventName)
        parcel.writeString(userId)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoinOffline> {
        override fun createFromParcel(parcel: android.os.Parcel): CoinOffline {
            return CoinOffline(parcel)
        }

        override fun newArray(size: Int): Array<CoinOffline?> {
            return arrayOfNulls(size)
        }

        /**
         * These are the values to compare against eventName; EVENT_APPLY_SKIN holds "redeem", not
         * a form of its constant name.
         */
        val EVENT_DECK_CREATION = "deck_creation"
        val EVENT_DECK_CREATION_INCLUDING_DATE = "deck_creation_including_date"
        val EVENT_DECK_ADDING_DATE = "deck_adding_date"
        val EVENT_DECK_PURCHASE_FREE = "deck_purchase_free"
        val EVENT_DECK_PURCHASE_PRICED = "deck_purchase_priced"
        val EVENT_BUNDLE_PURCHASE_FREE = "bundle_purchase_free"
        val EVENT_BUNDLE_PURCHASE_PRICED = "bundle_purchase_priced"
        val EVENT_SUMMARY_PRACTICE = "summary_practice"
        val EVENT_SUMMARY_PRACTICE_KEEP = "summary_practice_keep"
        val EVENT_PRACTICE_CONFIDENCE_CORRECTLY = "practice_confidence"
        val EVENT_PRACTICE_MCQ_CORRECTLY = "practice_mcq"
        val EVENT_PRACTICE_FILL_IN_CORRECTLY = "practice_fill_in"
        val EVENT_MATCHING_GAME = "matching_game"
        val EVENT_APPLY_SKIN = "redeem"


        /**
         * These are vals inside the companion, so Kotlin callers read them as
         * CoinOffline.EVENT_..._COINS, while Java callers reach them through generated getters on
         * the CREATOR object.
         */
        val EVENT_DECK_CREATION_COINS = 5
        val EVENT_DECK_CREATION_INCLUDING_DATE_COINS = 7
        val EVENT_DECK_ADDING_DATE_COINS = 2
        val EVENT_DECK_PURCHASE_FREE_COINS = 5
        val EVENT_DECK_PURCHASE_PRICED_COINS = 10
        val EVENT_BUNDLE_PURCHASE_FREE_COINS = 15
        val EVENT_BUNDLE_PURCHASE_PRICED_COINS = 30
        val EVENT_SUMMARY_PRACTICE_COINS = 10
        val EVENT_SUMMARY_PRACTICE_KEEP_COINS = 5
        val EVENT_PRACTICE_CONFIDENCE_CORRECTLY_COINS = 1
        val EVENT_PRACTICE_MCQ_CORRECTLY_COINS = 5
        val EVENT_PRACTICE_FILL_IN_CORRECTLY_COINS = 5
        val EVENT_APPLY_SKIN_COINS = 200
    }
}
