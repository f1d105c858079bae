/*
 * Opens the Drive picker activity for a result and forwards an optional MIME type filter; the pick
 * comes back to the caller's onActivityResult under the given request code.
 */
package com.melvivik.drive.util.ui

import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.melvivik.drive.view.activity.ActivityViewGoogleDrive

object UiCommon {
    // region PUBLIC METHODS
    @JvmOverloads
    fun selectFileFromGoogleDrive(activity:Activity, mimeTypes:Array<String>? = null, requestCode:Int) {
        val intent = Intent(activity, ActivityViewGoogleDrive::class.java)

        // With no array, no extra is added and the picker keeps its own text/plain default.
        if(mimeTypes != null) {
            intent.putExtra(ActivityViewGoogleDrive.EXTRA_MIME_TYPES_TO_FILTER, mimeTypes)
        }
        // Start the next Activity
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null)
    }
    // endregion PUBLIC METHODS
}
