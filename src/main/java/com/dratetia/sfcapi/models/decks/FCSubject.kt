package com.dratetia.sfcapi.models.decks

/**
 * The subject of the unused FCMyDeck; nothing reads its fields.
 */
class FCSubject
