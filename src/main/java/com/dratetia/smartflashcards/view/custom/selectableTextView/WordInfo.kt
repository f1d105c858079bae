package com.dratetia.smartflashcards.view.custom.selectableTextView

/**
 * One word of a SelectableTextView's text: its offsets (end exclusive) and the word itself. Lists
 * find and remove entries by identity, so equals is left as it is.
 */
class WordInfo {
    var start: Int = 0
    var end: Int = 0
    var word: String? = null

    /**
     * Same place in the text. The word is not compared: the first selected entry is built from the
     * selection offsets alone and has none.
     */
    fun isEqual(other: WordInfo): Boolean {
        return start == other.start && end == other.end
    }
}
