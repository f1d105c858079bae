package com.dratetia.smartflashcards.util.bl

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shared date and time helpers. Formatters are created on every call, and most of them use the
 * device's default time zone.
 */
object DateTimeUtils {
    val STR_IN = "In"
    val STR_DAY = "day"
    val STR_DAYS = "days"

    val TIME_FORMAT_TWELVE_HOUR = "hh:mm a"
    val TIME_FORMAT_TWENTY_FOUR_HOUR = "HH:mm"

    /**
     * From unix Time to human readable time "In 0 days (Aug. 19)"
     */
    fun getRemainingTime(currentTimeStamp: Long, targetTimeStamp: Long): String {
        // The date label uses the device's default time zone. The day count below does not,
        // because it depends only on the millisecond difference.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = targetTimeStamp
        val formatter = SimpleDateFormat("(MMM. dd)", Locale.US)
        val dateStr = formatter.format(calendar.time)

        val difference = targetTimeStamp - currentTimeStamp
        // Rounds to the nearest whole day, so 36 hours (129600000 ms / 86400000 = 1.5) gives "In 2
        // days". A target in the past gives a negative count such as "In -3 days".
        val days = Math.round(difference.toFloat() / (1000.0 * 60 * 60 * 24).toLong()).toInt()
        var output: String
        // The singular form is used only for exactly one day. Zero and negative counts take
        // "days".
        if (days == 1) {
            output = "$STR_IN $days $STR_DAY $dateStr"
        } else {
            output = "$STR_IN $days $STR_DAYS $dateStr"
        }

        return output
    }

    /**
     * Gets time string in form of 'hh:mm a' and returns array of [hour, minute] digits in fractured form
     *
     * @param timeString string in form of 'hh:mm a'
     * @return array of [hour, minute] digits in fractured form
     * @throws ParseException if invalid date string of specified form passed as argument
     */
    fun getTimeArray(timeString: String): IntArray {
        val sdf = SimpleDateFormat(TIME_FORMAT_TWELVE_HOUR, Locale.US)

        val calendar = Calendar.getInstance()
        // The parsed time lands on 1 January 1970 in the default zone, and the calendar reads it
        // back in that same zone. For example, "02:30 PM" becomes [14, 30].
        calendar.timeInMillis = sdf.parse(timeString).time

        return intArrayOf(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
    }

    /**
     * Converts given time digits in form 10:54 as 10 hour 54 minutes to 12 hour format
     *
     * @param hourOfDay             current hour
     * @param minutes               minute of the hour
     * @return String of 'hh:mm a' format representation of given time
     * @throws ParseException
     */
    fun get12HourTime(hourOfDay: Int, minutes: Int): String {
        // Values are not zero-padded, so 14 and 5 give "14:5". Lenient parsing still reads this as
        // 14:05 and returns "02:05 PM".
        val timeIn24Hour = "$hourOfDay:$minutes"
        val sdf24Hour = SimpleDateFormat(TIME_FORMAT_TWENTY_FOUR_HOUR, Locale.US)
        val sdf12Hour = SimpleDateFormat(TIME_FORMAT_TWELVE_HOUR, Locale.US)

        val cal = Calendar.getInstance()
        cal.timeInMillis = sdf24Hour.parse(timeIn24Hour).time

        return sdf12Hour.format(cal.timeInMillis)
    }

    @Throws(ParseException::class)
    fun get12HourTime(timeIn24Hour: String): String {
        val sdf24Hour = SimpleDateFormat(TIME_FORMAT_TWENTY_FOUR_HOUR, Locale.US)
        val sdf12Hour = SimpleDateFormat(TIME_FORMAT_TWELVE_HOUR, Locale.US)

        val cal = Calendar.getInstance()
        cal.timeInMillis = sdf24Hour.parse(timeIn24Hour).time
        return sdf12Hour.format(cal.timeInMillis)
    }

    /**
     * From ISO Date Time in UTC to the specified current time zone date time
     *
     * @return formatted date or timeInISO in case of exception during parsing
     */
    @Throws(ParseException::class)
    fun fromISOTime(timeInISO: String, dateFormat: String): String {

        // The text is parsed in UTC and then shown in the device zone. The ".SSS" part is
        // required.
        val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
        isoFormat.timeZone = TimeZone.getTimeZone("UTC")
        var result: String

        try {
            val tempCalendar = Calendar.getInstance()
            tempCalendar.timeInMillis = isoFormat.parse(timeInISO).time
            // This formatter uses the default locale, unlike the US-locale formatters elsewhere.
            result = SimpleDateFormat(dateFormat).format(tempCalendar.time)
        } catch (e: ParseException) {
            //Something bad happen, returns timeInISO
            result = timeInISO
        }

        return result
    }

    /**
     * From unix Time to human readable date time string
     *
     * @return Date time in the specified format.
     */
    fun fromUnixTime(timeStamp: Long, format: String): String {
        val formatter = SimpleDateFormat(format, Locale.US)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeStamp
        return formatter.format(calendar.getTime())
    }

    /**
     * To convert the UTC time string to a Date
     *
     * @return Date object
     * @throws ParseException
     */
    fun dateFromUTCTime(timeUTC: String): Date {
        // Milliseconds are required. Text left after them is ignored by parse.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.parse(timeUTC)
    }

    /**
     * Current time in UTC date format
     */
    val currentUTCDateTime: Date
        get() {
            val date = Date()

            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // The format-then-parse round trip drops the milliseconds. The resulting Date is the
            // current instant truncated to whole seconds, which is what isBetweenTimePeriod
            // compares against.
            return dateFormat.parse(dateFormat.format(date))
        }


    /**
     * Current time in UTC String
     */
    @get:JvmName("currentUTCDateTimeAsStringValue")
    val currentUTCDateTimeAsString: String
        get() {
            val date = Date()

            // Using a fixed locale keeps the digits and separators ASCII whatever the device
            // language.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(date)
        }

    /**
     * It will return date time as per sfc analytics format with current device's time zone.
     */
    @get:JvmName("currentDateTimeTimeZoneForAnalyticsValue")
    val currentDateTimeTimeZoneForAnalytics: String
        get() {
            // No locale is given, so the zone name from "z" follows the device locale and time
            // zone.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm z")
            return dateFormat.format(Date())
        }

    /**
     * It will return device's time zone.
     */
    @get:JvmName("timeZoneForAnalyticsValue")
    val timeZoneForAnalytics: String
        get() {
            val dateFormat = SimpleDateFormat("z")
            return dateFormat.format(Date())
        }

    /**
     * Current time in UTC for analytics.
     */
    @get:JvmName("currentTimeForAnalyticsValue")
    val currentTimeForAnalytics: String
        get() {
            val date = Date()

            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(date)
        }

    fun getCurrentUTCDateTimeAsString() = currentUTCDateTimeAsString

    fun getCurrentDateTimeTimeZoneForAnalytics() = currentDateTimeTimeZoneForAnalytics

    fun getTimeZoneForAnalytics() = timeZoneForAnalytics

    fun getCurrentTimeForAnalytics() = currentTimeForAnalytics
}
