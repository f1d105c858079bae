/*
 * Converts between wall-clock strings and epoch milliseconds, and estimates server time from the
 * device clock. getResponseDateTime turns an HTTP "date" response header into epoch millis. The
 * server-time property subtracts the device-minus-server offset, stored in the current user's sync
 * record, from the device time that currentMobileTime returns. The other helpers parse and format
 * ISO-style timestamps in GMT/UTC, build start- or end-of-day Dates, and print exceptions. The
 * object keeps no state, and each call makes its own formatters.
 */
package com.dratetia.sfcapi.util.bl


import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabaseSyncDecks
import com.dratetia.sfcapi.db.models.sync.SyncDetails

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.StringTokenizer
import java.util.TimeZone

import okhttp3.Headers

object BLCommon {

    /**
     * Expects a header shaped "Day, DD Mon YYYY HH:mm:ss GMT", which splits into six tokens: day
     * number at index 1, month name at 2, year at 3 and time at 4. Any other token count returns
     * 0, and so does a missing header, which becomes the single token "null".
     */
    fun getResponseDateTime(listHeaders: Headers): Long {
        val datetimeString = StringBuffer()
        val header = listHeaders["date"]

        val st = StringTokenizer(header.toString(), " ")
        val list = ArrayList<String>()

        while (st.hasMoreTokens()) {
            list.add(st.nextToken())
        }

        return if (list.size == 6) {

            // Only the month name is parsed, so the Calendar below is used just to read back its
            // zero-based month index.
            val format = SimpleDateFormat("MMM", Locale.ENGLISH)
            var date: Date? = null

            //MMM is used, because month is Jan, Feb, etc.
            try
            {
                date = format.parse(list[2])
            }
            catch (e: ParseException) {
                e.printStackTrace()
            }

            val cal = Calendar.getInstance()
            cal.time = date

            // Calendar months start at 0, so "Mar" gives 2, plus 1 is 3, padded to "03".
            val actualMonth = cal.get(Calendar.MONTH) + 1
            val months = actualMonth.toString()
            val strMonth = if(actualMonth < 10) "0$months" else months

            // The pieces are rebuilt as "YYYY-MM-DD HH:mm:ss" and parsed in GMT, because the
            // header's clock time is GMT.
            datetimeString.append(list[3]).append("-").append(strMonth).append("-").append(list[1])
                .append(" ").append(list[4])
            val dt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            dt.timeZone = TimeZone.getTimeZone("GMT")
            val epochDate = dt.parse(datetimeString.toString())
            epochDate.time
        }
        else 0L
    }

    /**
     * The getter gets a different JVM name because its default name would clash with
     * getCurrentServerTimeCalculated below.
     */
    @get:JvmName("currentServerTimeCalculatedValue")
    val currentServerTimeCalculated: Long
        get() {
            val syncDetails: SyncDetails? = FCDatabaseSyncDecks.getSyncDetails(FCUserController.getCurrentUserId().toString())
            if (syncDetails != null) {
                // With mobileTime 5000 and serverTime 2000, the device runs 3000 ahead, so the
                // server's time now is now - 3000.
                val difference = syncDetails.mobileTime - syncDetails.serverTime
                return currentMobileTime - difference
            }
            // With no sync record for the current user, the result is 0.
            return 0L
        }

    fun getCurrentServerTimeCalculated() = currentServerTimeCalculated

    fun getCurrentMobileTime() = currentMobileTime

    /**
     * The getter is renamed for the same clash, here with getCurrentMobileTime.
     */
    @get:JvmName("currentMobileTimeValue")
    val currentMobileTime: Long
        get() {
            // Epoch millis don't depend on the Calendar's zone, so choosing GMT doesn't change the
            // returned value.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
            return calendar.time.time
        }

    @Throws(ParseException::class)
    fun epochFomISOTime(timeInISO: String): Long {
        val dtFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
        dtFmt.timeZone = TimeZone.getTimeZone("GMT")
        var epochDate: Date? = null
        var timeInEpoch: Long = 0
        // A string that fails to parse yields 0 rather than propagating the ParseException.
        try {
            epochDate = dtFmt.parse(timeInISO)
            timeInEpoch = epochDate.time
        } catch (pEx: ParseException) {
        }
        return timeInEpoch
    }

    fun getFormattedUTCTime(date: Date): String {
        // The output has millisecond precision and no zone suffix.
        val dtFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
        dtFmt.timeZone = TimeZone.getTimeZone("UTC")
        return dtFmt.format(date)
    }

    fun getCurrentDateWith12(isAm: Boolean): Date {
        val date = Date()
        val dateFormat1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        dateFormat1.timeZone = TimeZone.getTimeZone("UTC")
        val utcDay = dateFormat1.format(date)
        // df2 has no zone set, so the UTC calendar day is read back in the device's default zone.
        // The pattern ends before ".0Z", and parsing leaves that suffix unread. isAm picks
        // 00:00:00, otherwise 23:59:59.
        val df2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        return df2.parse(utcDay + ( if(isAm)"T00:00:00.0Z" else "T23:59:59.0Z"))
    }

    fun handleException(e: Exception) {
        // Only prints the stack trace; callers continue as if nothing was thrown.
        e.printStackTrace()
    }
}
