package com.dratetia.smartflashcards.util.bl

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.dratetia.smartflashcards.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object ExamDateTimeUtil {

    /**
     *
     * @param context       context
     * @param examDateTimeStamp   specific exam date in form of unix timestamp for which remaining days are calculated
     * @param currentTimeStamp    first date in form of unix timestamp from which remaining days are calculated
     * @return spanned string in form 'In x days (month day)'
     */
    fun getFormattedExamDate(context: Context, examDateTimeStamp: Long, currentTimeStamp: Long): SpannableString {
        val difference = examDateTimeStamp - currentTimeStamp
        // 86400000 fits in an Int. A difference of 2.6 days rounds to 3, and past exams give a
        // negative count.
        val remainingDays = Math.round(difference.toFloat() / (1000 * 60 * 60 * 24)).toInt()

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = examDateTimeStamp

        // currentYear holds the exam's year and currentDate holds the year of currentTimeStamp.
        // The year is dropped from the label only when the two match.
        val currentYear = SimpleDateFormat("yyyy", Locale.US).format(calendar.time)
        val currentDate = SimpleDateFormat("yyyy", Locale.US).format(currentTimeStamp)
        var examDateStr: String = ""
        // A past exam shows only the date, with no "In x days" prefix.
        if(remainingDays < 0){
            val dateFormat: String = getDatePatternForExamDate(currentYear, currentDate)
            examDateStr = SimpleDateFormat(dateFormat, Locale.US).format(calendar.time)
        }else{
            val dateFormat: String = getDatePatternForExamDate(currentYear, currentDate)
            val examDate = SimpleDateFormat(dateFormat, Locale.US).format(calendar.time)
            var day: String? = context.getString(R.string.common_text_days)
            if (remainingDays == 1) {
                day = context.getString(R.string.common_text_day)
            }
            examDateStr = context.getString(R.string.common_text_in) +
                    " " + remainingDays + " " + day + " (" + examDate + ")"
        }

        val styledExamDateStr = SpannableString(examDateStr)
        // The colour covers the whole string and follows the same remainingDays used in the text.
        styledExamDateStr.setSpan(
                ForegroundColorSpan(getColorForExamDate(context, remainingDays)),
                0,
                styledExamDateStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return styledExamDateStr
    }

    /**
     * Returns color for date which should be displayed in profile or recent set
     *
     * @param remainingDays remaining days, negative for a past exam
     * @return color corresponding remaining days
     */
    fun getColorForExamDate(context: Context, remainingDays: Int): Int {
        val interiorColor: Int
        // Past exams are grey, 0 to 3 days red, 4 to 7 orange, and 8 or more black.
        if (remainingDays < 0) {
            interiorColor = ContextCompat.getColor(context, R.color.exam_date_color_grey)
        } else if (remainingDays <= 3) {
            interiorColor = ContextCompat.getColor(context, R.color.exam_date_color_red)
        } else if (remainingDays <= 7) {
            interiorColor = ContextCompat.getColor(context, R.color.exam_date_color_orange)
        } else {
            interiorColor = ContextCompat.getColor(context, R.color.exam_date_color_black)
        }

        return interiorColor
    }

    /**
     * Get dateFormat to display exam date
     *
     * @param examYear examYear which contains exam date
     * @param currentYear the current year
     * @return August 31, 2018 OR August 31
     */
    fun getDatePatternForExamDate(examYear: String, currentYear: String): String {
        // The years are compared as strings, for example "2018" against "2019".
        return if (examYear != currentYear) {
            "MMMM dd, yyyy"
        } else {
            "MMMM dd"
        }
    }
}
