/*
 * Plain holder for one card's fields in the analytics activity exchange; every field is nullable
 * and starts null.
 */
package com.dratetia.alespacedrepetition.model.plaservice.activitypost.response

// Common object for request/response - for card
class Card {
    var cardId: String? = null
    var cardType: String? = null
    var cardTypes: List<String>? = null
    var lastPlayed: String? = null
    var preferences: List<String>? = null
    var group: Int? = null
}
