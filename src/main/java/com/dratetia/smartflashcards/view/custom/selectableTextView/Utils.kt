/*
 * Finds each run of regex word characters (\w+: ASCII letters, digits, underscore) in order and
 * returns it as a WordInfo with start, exclusive end and matched text; text without such
 * characters gives an empty list.
 */
package com.dratetia.smartflashcards.view.custom.selectableTextView

import android.util.Log

import java.util.ArrayList
import java.util.regex.Pattern

object Utils {

    fun getEnglishWordIndices(content: String): List<WordInfo> {
        val wordInfos = ArrayList<WordInfo>()
        val p = Pattern.compile("\\w+")
        val m = p.matcher(content)
        while (m.find()) {
            Log.d(Utils::class.java.simpleName, "Start:" + m.start() + ": End:" + m.end() + ": Value:" + m.group())
            val info = WordInfo()
            info.start = m.start()
            info.end = m.end()
            info.word =  m.group()
            wordInfos.add(info)
        }
        return wordInfos
    }
}
