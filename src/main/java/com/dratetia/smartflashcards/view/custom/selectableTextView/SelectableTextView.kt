/*
 * Turns a block of text into tappable words so a user can pick a contiguous run of them and get
 * back a fill-in-the-blank version. setText splits the text into words through Utils and puts a
 * clickable span on each word. A tap selects that word's range, and the span's onClick then starts
 * a selection, extends it by the word just before or after it, or drops a word from either end.
 * Highlights are color spans added to the shared SpannableString, which is then pushed back to the
 * view. blanks and question read the selection back out, and dismissSelected clears it.
 */
package com.dratetia.smartflashcards.view.custom.selectableTextView

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.util.bl.BLCommon

class SelectableTextView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle) {
    // Selected words as one contiguous run in text order: a word is only appended after the last
    // or inserted before the first, and only the two ends can be removed. Null until the first
    // tap; question also sorts it by start.
    internal var mSelectedWordInfoList: MutableList<WordInfo>? = null
    // Rebuilt from mBaseText on each public setText call; every highlight change edits this object
    // and hands it to super.setText again.
    private var mSpannableString: SpannableString? = null
    // Kept with mBufferType so the spannable can be rebuilt and re-sent with the same buffer type.
    private var mBaseText: CharSequence? = null
    private var mBufferType: TextView.BufferType? = null
    // Only the most recently created highlight spans are held here; earlier ones stay attached to
    // mSpannableString until dismissSelected removes them.
    private var mSelectedBackSpan: BackgroundColorSpan? = null
    private var mSelectedForeSpan: ForegroundColorSpan? = null
    // Built on the first warning and reused, so repeated invalid taps reshow one toast and a valid
    // tap can cancel it.
    private var mToastWarning: Toast? = null
    // The getter builds a new span object on every access, so each word gets its own ClickableSpan
    // instance.
    private val clickableSpan: ClickableSpan
        get() = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    val tv = widget as TextView
                    // LinkMovementMethod selects the tapped span's range before calling onClick,
                    // so the selection bounds here are the tapped word's start and end.
                    val s = tv.text.subSequence(tv.selectionStart, tv.selectionEnd).toString()
                    Log.e("Selected", s)
                    if (mSelectedWordInfoList == null) {
                        mSelectedWordInfoList = ArrayList<WordInfo>()
                    }
                    // Null means the tapped word is not in the selection yet.
                    val wordInfo = getSelectedWordInfo(tv)

                    if (wordInfo == null) {
                        handleNewSelection(tv)
                    } else {

                        // Only an end word may be removed, so the rest stays contiguous; tapping a
                        // middle word does nothing. For example, with [cat, sat, on] selected,
                        // tapping sat leaves all three selected.
                        if (mSelectedWordInfoList!!.indexOf(wordInfo) == 0 ||
                                mSelectedWordInfoList!!.indexOf(wordInfo) == mSelectedWordInfoList!!.size - 1) {
                            mSelectedWordInfoList!!.remove(wordInfo)
                            // Paints over the word with white background and black text spans
                            // rather than removing the accent ones.
                            deSelectSpan(tv)
                        }
                    }
                    // The listener gets the tapped word whether the tap added a word, removed one
                    // or changed nothing.
                    if (mOnWordClickListener != null) {
                        mOnWordClickListener!!.onClick(s)
                    }
                } catch (e: Exception) {
                    BLCommon.handleException(e)
                }
                blanks
            }

            // Matches by exact start and end offsets against the current selection bounds.
            fun getSelectedWordInfo(tv: TextView): WordInfo? {
                for (wordInfo in mSelectedWordInfoList!!) {
                    if (wordInfo.end == tv.selectionEnd && wordInfo.start == tv.selectionStart) {
                        return wordInfo
                    }
                }
                return null
            }

            fun handleNewSelection(tv: TextView) {
                // First pick: any word can start the selection.
                if (mSelectedWordInfoList!!.size == 0) {
                    val info = WordInfo()
                    info.start = tv.selectionStart
                    info.end = tv.selectionEnd
                    mSelectedWordInfoList!!.add(info)
                    setSelectedSpan(tv)
                } else {
                    val tempNext = mSelectedWordInfoList!![mSelectedWordInfoList!!.size - 1]
                    val tempPrevious = mSelectedWordInfoList!![0]
                    val availableSize = mSelectedWordInfoList!!.size
                    // Scans all words for the entries matching the current last and first selected
                    // words; the tap is accepted only if it is the word directly after the last or
                    // directly before the first. With words [The, cat, sat] and cat selected,
                    // tapping sat appends it and tapping The prepends it; with only The selected,
                    // tapping sat adds nothing.
                    for (tempWordInfo in mWordInfoList) {
                        if (handleSelectingNextWord(tempWordInfo, tempNext, tv)) {
                            break
                        } else if (handleSelectingPreviousWord(tempWordInfo, tempPrevious, tv)) {
                            break
                        }
                    }

                    // availableSize is the count before the attempt, so an unchanged size means
                    // the tap was not next to the run.
                    validateSelection(availableSize)
                }
            }

            fun validateSelection(availableSize: Int) {
                // Nothing is removed on this path, so >= holds only when no word was added.
                if (availableSize >= mSelectedWordInfoList!!.size) {
                    showWarningToast()
                } else {
                    if (mToastWarning != null) {
                        mToastWarning!!.cancel()
                    }
                }
            }

            fun handleSelectingNextWord(tempWordInfo: WordInfo, tempNext: WordInfo, tv: TextView): Boolean {
                if (tempWordInfo.isEqual(tempNext)) {
                    val indexOf = mWordInfoList.indexOf(tempWordInfo)
                    // The last word of the text has no next word.
                    if (mWordInfoList.size > indexOf + 1) {
                        val wordInfo = mWordInfoList[indexOf + 1]
                        if (wordInfo.end == tv.selectionEnd && wordInfo.start == tv.selectionStart) {
                            mSelectedWordInfoList!!.add(wordInfo)
                            setSelectedSpan(tv)
                            return true
                        }
                    }
                }
                return false
            }


            fun handleSelectingPreviousWord(tempWordInfo: WordInfo, tempPrevious: WordInfo, tv: TextView): Boolean {
                if (tempWordInfo.isEqual(tempPrevious)) {
                    val previousIndex = mWordInfoList.indexOf(tempWordInfo)
                    // The first word of the text has no previous word.
                    if (previousIndex > 0) {
                        val wordInfo = mWordInfoList[previousIndex - 1]
                        if (wordInfo.end == tv.selectionEnd && wordInfo.start == tv.selectionStart) {
                            // Inserting at index 0 keeps the list in text order.
                            mSelectedWordInfoList!!.add(0, wordInfo)
                            setSelectedSpan(tv)
                            return true
                        }
                    }
                }
                return false
            }

            override fun updateDrawState(ds: TextPaint) {
                // Paint is left untouched so words are not drawn as links
            }
        }

    // Returns the selected words' text in list order, cut from the current spannable by their
    // offsets; empty before any tap.
    val blanks: ArrayList<String>
        get() {
            val blanks = ArrayList<String>();
            if (mSelectedWordInfoList == null) {
                return blanks;
            }
            val stringToCompare = mSpannableString!!.toString()
            for (wordInfo in mSelectedWordInfoList!!) {
                blanks.add(stringToCompare.subSequence(wordInfo.start, wordInfo.end).toString())
            }
            return blanks
        }

    // Returns the text with each selected word replaced by "_ _ _", keeping everything between and
    // around the selected words. For "The cat sat" with cat at 4..7 selected, the result is "The "
    // + "_ _ _" + " sat" = "The _ _ _ sat". With nothing selected, the full text comes back
    // unchanged.
    val question: String
        get() {
            var stringToCompare = mSpannableString!!.toString()
            val builder = StringBuilder();
            if (mSelectedWordInfoList != null && mSelectedWordInfoList!!.size > 0) {
                // Sorts the shared selection list in place, so each gap between consecutive
                // entries runs forward.
                mSelectedWordInfoList!!.sortWith(Comparator<WordInfo> { info, info2 -> info.start - info2.start })
                var previousInfo: WordInfo? = null
                for (wordInfo in mSelectedWordInfoList!!) {
                    // True only on the first pass, because every pass appends a blank; the text
                    // before the first selected word is copied once, and nothing is copied if that
                    // word starts at 0.
                    if (builder.length == 0) {
                        val firstString = stringToCompare.substring(0, wordInfo.start)
                        builder.append(firstString)
                    }
                    if (previousInfo != null) {
                        val newString = stringToCompare.substring(previousInfo.end, wordInfo.start)
                        builder.append(newString)
                    }
                    builder.append("_ _ _")
                    previousInfo = wordInfo
                }
                // Appends the tail after the last selected word, if any remains.
                if (previousInfo != null && previousInfo.end < stringToCompare.length) {
                    val newString = stringToCompare.substring(previousInfo.end)
                    builder.append(newString)
                }

                Log.e("SelectableTextView", "Generated Question:" + builder.toString())
                stringToCompare = builder.toString()
            }
            return stringToCompare
        }


    internal var mWordInfoList: List<WordInfo> = ArrayList()
    private var mOnWordClickListener: OnWordClickListener? = null

    // Every outside text change passes through here. A transparent highlight color hides the
    // selection tint, and LinkMovementMethod lets taps reach the clickable spans.
    override fun setText(text: CharSequence, type: TextView.BufferType) {
        mBaseText = text
        mBufferType = type
        setHighlightColor(Color.TRANSPARENT)
        movementMethod = LinkMovementMethod.getInstance()
        setText()
    }

    private fun setText() {
        mSpannableString = SpannableString(mBaseText)
        dealEnglish()
        // Calls the superclass directly so this override is not re-entered and mBaseText keeps the
        // plain text.
        super.setText(mSpannableString, mBufferType)
    }


    private fun dealEnglish() {
        // These offsets are the ones used for all selection matching and neighbour lookups.
        mWordInfoList = Utils.getEnglishWordIndices(mBaseText!!.toString())
        for (wordInfo in mWordInfoList) {
            mSpannableString!!.setSpan(clickableSpan, wordInfo.start, wordInfo.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

    }

    private fun setSelectedSpan(tv: TextView) {
        // Colors the current selection range, which at this point is the tapped word.
        val backColor = context.resources.getColor(R.color.colorAccent)
        mSelectedBackSpan = BackgroundColorSpan(backColor)
        mSelectedForeSpan = ForegroundColorSpan(Color.WHITE)

        mSpannableString!!.setSpan(mSelectedBackSpan, tv.selectionStart, tv.selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mSpannableString!!.setSpan(mSelectedForeSpan, tv.selectionStart, tv.selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setText(mSpannableString, mBufferType)
    }

    private fun deSelectSpan(tv: TextView) {
        mSelectedBackSpan = BackgroundColorSpan(Color.WHITE)
        mSelectedForeSpan = ForegroundColorSpan(Color.BLACK)
        mSpannableString!!.setSpan(mSelectedBackSpan, tv.selectionStart, tv.selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mSpannableString!!.setSpan(mSelectedForeSpan, tv.selectionStart, tv.selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setText(mSpannableString, mBufferType)
    }

    fun dismissSelected() {
        // Removes every background and foreground color span, including the white and black ones
        // added on removal, but keeps the clickable spans so words stay tappable.
        mSpannableString!!.getSpans(0, mSpannableString!!.length, BackgroundColorSpan::class.java).forEach { mSpannableString!!.removeSpan(it) }
        mSpannableString!!.getSpans(0, mSpannableString!!.length, ForegroundColorSpan::class.java).forEach { mSpannableString!!.removeSpan(it) }
        mSelectedWordInfoList?.clear()
        super.setText(mSpannableString, mBufferType)
    }

    fun setOnWordClickListener(onWordClickListener: OnWordClickListener) {
        this.mOnWordClickListener = onWordClickListener
    }

    private fun showWarningToast() {
        if (mToastWarning == null) {
            mToastWarning = Toast.makeText(context, R.string.warning_text_select, Toast.LENGTH_LONG)
            val view = mToastWarning!!.view
            val text = view.findViewById<View>(android.R.id.message) as TextView
            text.textSize = 18f
            text.setTextColor(Color.DKGRAY)
            text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_black_24dp, 0, 0, 0)
            text.gravity = Gravity.CENTER
            text.compoundDrawablePadding = 0
            view.setBackgroundColor(Color.WHITE)
        }
        mToastWarning!!.show()
    }

    // Receives the text of each tapped word, taken from the view's selection at tap time.
    interface OnWordClickListener {
        fun onClick(word: String)
    }
}
