/*
 * String constants that name card kinds: short answer, multiple choice, or all kinds.
 */
package com.dratetia.smartflashcards.view.utils

object CardKind{

    val CARD_KIND_SHORT_ANSWER: String = "SHORT_ANSWER"
    val CARD_KIND_MCQ: String = "MULTIPLE_CHOICE"
    val CARD_KIND_ALL: String = "ALL"

}
