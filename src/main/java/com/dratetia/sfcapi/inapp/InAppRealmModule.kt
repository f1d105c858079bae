/*
 * Declares a Realm library module that groups IABRecord with the deck, card, sync, coin and
 * category models so one Realm schema can hold them together.
 */
package com.dratetia.sfcapi.inapp

import com.dratetia.sfcapi.db.models.card.Answer
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.card.Option
import com.dratetia.sfcapi.db.models.card.Question
import com.dratetia.sfcapi.db.models.card.Stats
import com.dratetia.sfcapi.db.models.category.CategoryOffline
import com.dratetia.sfcapi.db.models.coin.CoinEvent
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.coin.CoinSummary
import com.dratetia.sfcapi.db.models.coin.KeepPracticeHistory
import com.dratetia.sfcapi.db.models.deck.Book
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.db.models.deck.NotificationSettings
import com.dratetia.sfcapi.db.models.deck.Preference
import com.dratetia.sfcapi.db.models.sync.SyncActivityCard
import com.dratetia.sfcapi.db.models.sync.SyncActivityDeck
import com.dratetia.sfcapi.db.models.sync.SyncDetails
import io.realm.annotations.RealmModule

/**
 * With library = true, Realm takes only the classes listed here into a schema built from this
 * module, so a new model class must be added to this list to be stored.
 */
@RealmModule(library = true, classes = [IABRecord::class, Deck::class, Book::class, NotificationSettings::class, Card::class, Answer::class, Option::class, Question::class, Stats::class, SyncActivityCard::class, SyncActivityDeck::class, SyncDetails::class, CoinSummary::class, CoinOffline::class, CoinEvent::class, KeepPracticeHistory::class, Preference::class, CategoryOffline::class])
class InAppRealmModule
