/*
 * Reads feature settings and a downtime notice from Firebase Remote Config, with bundled XML
 * defaults, and refreshes them on demand. Each reader first calls getRemoteConfig, which applies
 * the fetch interval and defaults to the shared instance and then reads from it. So a value comes
 * from whatever was last activated, or else from the defaults. fetchRemoteConfig fetches
 * asynchronously and activates only on success, so new values reach later reads, not reads already
 * made. The Apptentive flag and the downtime message are JSON keyed by the environment name from
 * FlashCards.getFirebaseConfigEnvironment(), and the downtime message is also limited to a UTC
 * time window.
 */
package com.dratetia.smartflashcards.util.bl

import android.util.Log

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.dratetia.sfcapi.FlashCards
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.model.config.ServerDownTimeMessage
import com.dratetia.smartflashcards.model.config.ServerMessage

import org.json.JSONObject

object FireBaseRemoteConfigUtil {
    private val TAG = FireBaseRemoteConfigUtil.javaClass.simpleName

    private val KEY_CONFIG_ANDROID_APPTENTIVE_MESSAGING_STATUS = "android_apptentive_messaging" //use to hide or show Apptentive Messaging Feedback.
    private val KEY_CONFIG_ANDROID_FILE_UPLOAD_ERROR_STATUS = "android_file_upload" //use for custom file upload error message.
    private val KEY_CONFIG_ANDROID_GENERAL_DOWNTIME_MESSAGE = "android_general_downtime_message" //use for general downtime message.

    /**
     * Both setters return Tasks that are not awaited, so a read right after this call may still
     * see earlier settings or defaults.
     */
    private fun getRemoteConfig(): FirebaseRemoteConfig {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(getMinFetchIntervalInSeconds())
                .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        return mFirebaseRemoteConfig
    }

    private fun getMinFetchIntervalInSeconds(): Long {
        return MIN_FETCH_INTERVAL_IN_SECONDS
    }

    /**
     * Fetch the firebase config and apply when fetching is successful.
     */
    fun fetchRemoteConfig() {
        val mFirebaseRemoteConfig = getRemoteConfig()
        val cacheExpiration = getMinFetchIntervalInSeconds()
        // The interval is in seconds, so with 600 a fetch within ten minutes of the last
        // successful one is served from the cache rather than the server.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        //To make the configs which were fetched active.
                        val updated = task.getResult()
                        Log.d(TAG, "Config params updated: $updated")
                        // The Task returned by activate() is not observed, so fetched values take
                        // effect only for reads after it completes.
                        mFirebaseRemoteConfig.activate()
                    } else {
                        Log.d(TAG, "Config params updated Not successful.")
                    }
                }
    }

    /**
     * To get the status for Apptentive Messaging feature.
     */
    fun apptentiveMessagingStatus(): Boolean {
        val mFirebaseRemoteConfig = getRemoteConfig()
        val configString = mFirebaseRemoteConfig.getString(KEY_CONFIG_ANDROID_APPTENTIVE_MESSAGING_STATUS)
        // The value is expected to look like {"<env>": {"isEnable": true}}. JSONObject throws
        // JSONException if the text is not JSON or if the environment key or the flag is missing,
        // and nothing here catches it.
        val jsonObject = JSONObject(configString)
        val environmentObject = jsonObject.getJSONObject(FlashCards.getFirebaseConfigEnvironment())
        return environmentObject.getBoolean("isEnable")
    }

    /**
     * To get the File upload error message from the remote config.
     */
    fun fileUploadError(): String {
        val mFirebaseRemoteConfig = getRemoteConfig()
        return mFirebaseRemoteConfig.getString(KEY_CONFIG_ANDROID_FILE_UPLOAD_ERROR_STATUS)
    }

    /**
     * To get the General downtime message from the remote config.
     */
    fun fetchServerDownTimeMessage(): ServerMessage.Details? {
        val mFirebaseRemoteConfig = getRemoteConfig()
        val serverDownMessageString = mFirebaseRemoteConfig.getString(KEY_CONFIG_ANDROID_GENERAL_DOWNTIME_MESSAGE)
        // Gson returns null for an empty string, which leads to the null branch below.
        val serverDownTimeMessage = Gson().fromJson<ServerDownTimeMessage>(serverDownMessageString, ServerDownTimeMessage::class.java)

        if (serverDownTimeMessage != null) {
            // Only "prd" selects the prd block, and every other environment name uses dev. A block
            // is returned only if it is present, enabled and the current time is within its
            // window.
            when (FlashCards.getFirebaseConfigEnvironment()) {
                "prd" ->

                    return if (serverDownTimeMessage.prd != null &&
                            serverDownTimeMessage.prd!!.isMessageEnable &&
                            isBetweenTimePeriod(serverDownTimeMessage.prd!!.startDateTime, serverDownTimeMessage.prd!!.endDateTime)
                    ) serverDownTimeMessage.prd else null

                else -> return if (serverDownTimeMessage.dev != null &&
                        serverDownTimeMessage.dev!!.isMessageEnable &&
                        isBetweenTimePeriod(serverDownTimeMessage.dev!!.startDateTime, serverDownTimeMessage.dev!!.endDateTime)
                ) serverDownTimeMessage.dev else null

            }
        } else {
            return null
        }
    }

    /**
     * To check the current date is in between start date and end date.
     */
    private fun isBetweenTimePeriod(startDateTimeText: String?, endDateTimeText: String?): Boolean {
        var isBetweenCurrentDate = false

        // A missing start or end means the window never matches, so the message stays hidden.
        if (startDateTimeText != null && endDateTimeText != null) {
            val currentDateTime = DateTimeUtils!!.currentUTCDateTime

            // The text must include milliseconds (".SSS"). Without them, ParseException propagates
            // to the caller.
            val startDateTime = DateTimeUtils.dateFromUTCTime(startDateTimeText)!!
            val endDateTime = DateTimeUtils.dateFromUTCTime(endDateTimeText)!!

            // Both bounds are inclusive, so a current time equal to the start or the end counts as
            // inside. The current time is truncated to whole seconds.
            isBetweenCurrentDate = !currentDateTime!!.before(startDateTime) && !currentDateTime!!.after(endDateTime)
        }

        return isBetweenCurrentDate
    }

    private val MIN_FETCH_INTERVAL_IN_SECONDS_DEV: Long = 10
    /**
     * Used both as the minimum fetch interval in the settings and as the cache expiration passed
     * to fetch.
     */
    private val MIN_FETCH_INTERVAL_IN_SECONDS: Long = 600
}
