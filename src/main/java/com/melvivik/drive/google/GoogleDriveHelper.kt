/*
 * Keeps one shared Drive client, chosen sign-in account and chosen file, and runs Drive file
 * listings and OAuth token requests off the calling thread, handing back Play Services Tasks.
 * setGoogleDrive must be called before queryFiles or getToken, which otherwise throw at once on
 * the caller's thread rather than returning a failed Task. Both kinds of work go to the same
 * single-thread executor, so they run one at a time in the order submitted. Every caller of
 * getInstance sees the same state until clearInstance drops it.
 */
package com.melvivik.drive.google

import android.content.Context
import android.text.TextUtils
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.FileList
import com.melvivik.drive.model.google.GoogleDriveFile
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GoogleDriveHelper private constructor() {
    /**
     * Runs every Task this class creates, one after another in submission order, so a token
     * request queued behind a listing waits for it.
     */
    private val mExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var mDrive: Drive? = null
    private var mGoogleAccount: GoogleSignInAccount? = null
    /**
     * Only stored and read back through the setter and property; nothing else here uses it.
     */
    private var mSelectedFile: GoogleDriveFile? = null

    // google drive methods --------------------------------------------------------------------------------------------------------------- //
    fun getGoogleDrive(): Drive? {
        return mDrive
    }

    fun setGoogleDrive(googleDrive: Drive) {
        mDrive = googleDrive
    }

    /**
     * @param selectedFile null to clear the selected file.
     */
    fun setSelectedGDriveFile(selectedFile: GoogleDriveFile? = null) {
        mSelectedFile = selectedFile
    }

    val selectedGDriveFile: GoogleDriveFile?
        get() = mSelectedFile

    /**
     * Lists the direct children of the folder with the given ID. With the default the query
     * becomes "'root' in parents", and with "abc123" it becomes "'abc123' in parents". Only the
     * named fields of each file are requested.
     */
    fun queryFiles(parent: String = G_DRIVE_PARENT_FOLDER_ID): Task<FileList> {
        if (null == mDrive) {
            throw Exception(ERROR_DRIVE_NOT_INITIALIZED)
        }

        return Tasks.call(mExecutor, Callable<FileList> {
            val query = "'$parent' in parents"
            val fields = "files(id,name,size,mimeType,createdTime,modifiedTime,starred,iconLink,webViewLink)"

            // The client is read when the task runs, so a setGoogleDrive call made after
            // submission changes which client serves it. No page token is set, so the result holds
            // only the first page Drive returns.
            mDrive!!.files().list().setQ(query).setFields(fields).setSpaces(QUERY_SPACE_DRIVE).execute()
        })
    }
    // google drive methods --------------------------------------------------------------------------------------------------------------- //

    // google account methods ------------------------------------------------------------------------------------------------------------- //
    fun getToken(context: Context): Task<String> {
        // The check is on the Drive client, not the account. If setSelectedGoogleAccount was never
        // called, a null account is passed to GoogleAuthUtil.
        if (null == mDrive) {
            throw Exception(ERROR_DRIVE_NOT_INITIALIZED)
        }

        return Tasks.call(mExecutor, Callable<String> {
            GoogleAuthUtil.getToken(context, mGoogleAccount?.account, AUTHENTICATION_SCOPE)
        })
    }

    fun setSelectedGoogleAccount(googleAccount: GoogleSignInAccount) {
        mGoogleAccount = googleAccount
    }
    // google account methods ------------------------------------------------------------------------------------------------------------- //

    companion object {
        // Google drive statics
        const val G_DRIVE_PARENT_FOLDER_ID = "root"
        /**
         * Display label for the folder whose ID is G_DRIVE_PARENT_FOLDER_ID, the default parent
         * used by queryFiles.
         */
        const val G_DRIVE_PARENT_FOLDER_Name = "My Drive"

        private val TAG: String = GoogleDriveHelper::class.java.simpleName
        /**
         * Builds "oauth2:" followed by the two scope URLs separated by one space. This is the form
         * GoogleAuthUtil.getToken takes for a request covering several scopes.
         */
        private val AUTHENTICATION_SCOPE = "oauth2:" + TextUtils.join(
            " ", listOf(
                "https://www.googleapis.com/auth/drive.file",
                "https://www.googleapis.com/auth/drive.readonly"
            )
        )
        private var instance: GoogleDriveHelper? = null
        private const val QUERY_SPACE_DRIVE = "drive"
        private const val ERROR_DRIVE_NOT_INITIALIZED = "Google drive is not initialized"


        /**
         * Creates the helper lazily on first use, then returns that same object until
         * clearInstance is called.
         */
        fun getInstance(): GoogleDriveHelper {
            if (null == instance) {
                instance = GoogleDriveHelper()
            }
            return instance ?: getInstance()
        }

        /**
         * The next getInstance builds a fresh helper with no client, account or file. References
         * already held keep pointing at the old one.
         */
        fun clearInstance() {
            instance = null
        }
    }

    /**
     * MIME types Drive reports for its own item kinds in the mimeType field that queryFiles
     * requests. These are declared var, so any code can reassign them for every caller.
     */
    object GDriveMimeTypes {
        var TYPE_AUDIO: String = "application/vnd.google-apps.audio"
        var TYPE_GOOGLE_DOCS: String = "application/vnd.google-apps.document"
        var TYPE_GOOGLE_DRAWING: String = "application/vnd.google-apps.drawing"
        var TYPE_GOOGLE_DRIVE_FILE: String = "application/vnd.google-apps.file"
        var TYPE_GOOGLE_DRIVE_FOLDER: String = "application/vnd.google-apps.folder"
        var TYPE_GOOGLE_FORMS: String = "application/vnd.google-apps.form"
        var TYPE_GOOGLE_FUSION_TABLES: String = "application/vnd.google-apps.fusiontable"
        var TYPE_GOOGLE_MY_MAPS: String = "application/vnd.google-apps.map"
        var TYPE_PHOTO: String = "application/vnd.google-apps.photo"
        var TYPE_GOOGLE_SLIDES: String = "application/vnd.google-apps.presentation"
        var TYPE_GOOGLE_APPS_SCRIPTS: String = "application/vnd.google-apps.script"
        var TYPE_GOOGLE_SITES: String = "application/vnd.google-apps.site"
        var TYPE_GOOGLE_SHEETS: String = "application/vnd.google-apps.spreadsheet"
        var TYPE_UNKNOWN: String = "application/vnd.google-apps.unknown"
        var TYPE_VIDEO: String = "application/vnd.google-apps.video"
        var TYPE_3_RD_PARTY_SHORTCUT: String = "application/vnd.google-apps.drive-sdk"
    }

    /**
     * Target MIME types for exporting Google-native files, grouped below by the kind of source
     * document they apply to. HTML and zipped HTML come first, as they are not tied to one group.
     */
    object GDriveExportTypes {
        var EXPORT_TYPE_HTML: String = "text/html"
        var EXPORT_TYPE_HTML_ZIPPED: String = "application/zip"

        // documents
        var EXPORT_TYPE_PLAIN_TEXT: String = "text/plain"
        var EXPORT_TYPE_RICH_TEXT: String = "application/rtf"
        var EXPORT_TYPE_OPEN_OFFICE_DOC: String = "application/vnd.oasis.opendocument.text"
        var EXPORT_TYPE_PDF: String = "application/pdf"
        var EXPORT_TYPE_MS_WORD_DOCUMENT: String =
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        var EXPORT_TYPE_EPUB: String = "application/epub+zip"

        // spreadsheets
        var EXPORT_TYPE_MS_EXCEL: String =
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        var EXPORT_TYPE_OPEN_OFFICE_SHEET: String =
            "application/x-vnd.oasis.opendocument.spreadsheet"
        var EXPORT_TYPE_CSV: String = "text/csv"
        var EXPORT_TYPE_TSV: String = "text/tab-separated-values"

        // drawings
        var EXPORT_TYPE_JPEG: String = "image/jpeg"
        var EXPORT_TYPE_PNG: String = "image/png"
        var EXPORT_TYPE_SVG: String = "image/svg+xml"

        // presentations
        var EXPORT_TYPE_MS_POWER_POINT: String =
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        var EXPORT_TYPE_OPEN_OFFICE_PRESENTATION: String =
            "application/vnd.oasis.opendocument.presentation"

        // apps scripts
        var EXPORT_TYPE_JSON: String = "application/vnd.google-apps.script+json"
    }
}
