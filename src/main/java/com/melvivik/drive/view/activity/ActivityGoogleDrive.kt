package com.melvivik.drive.view.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.melvivik.drive.google.GoogleDriveHelper
import com.melvivik.drive.model.google.GoogleDriveFile

/**
 * Base of the Drive screens. It signs in with Google, hands GoogleDriveHelper a Drive client for
 * that account, and reports back through the abstract callbacks, always on the main thread:
 * the signed-in email, a folder's folders and files, an access token, or the error.
 */
abstract class ActivityGoogleDrive : AppCompatActivity() {
    // region CONSTANTS
    companion object {
        /**
         * When set, the Drive client talks to this server (which serves drive/v3/) instead of
         * Google's.
         */
        private const val PROPERTY_SERVER_URL = "sfc.server.url"
        private val DRIVE_SCOPE = "oauth2:" + DriveScopes.DRIVE_FILE + " " + DriveScopes.DRIVE_READONLY
    }
    // endregion CONSTANTS

    private val mainHandler = Handler(Looper.getMainLooper())

    // region LIFECYCLE METHODS
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        signIn()
    }
    // endregion LIFECYCLE METHODS

    // region CALLBACKS
    abstract fun onGoogleSignInSuccess(email: String)

    abstract fun onGoogleDriveFileReceived(driveFolders: ArrayList<GoogleDriveFile>, driveFiles: ArrayList<GoogleDriveFile>)

    abstract fun onAccessTokenReceived(accessToken: String)

    abstract fun onError(exception: Exception)
    // endregion CALLBACKS

    // region DRIVE METHODS
    /**
     * Lists the direct children of the folder and reports them split into folders and files.
     */
    protected fun retrieveFilesFromDrive(folderId: String) {
        try {
            GoogleDriveHelper.getInstance().queryFiles(folderId)
                .addOnSuccessListener { fileList ->
                    val folders = ArrayList<GoogleDriveFile>()
                    val files = ArrayList<GoogleDriveFile>()
                    fileList.files?.forEach { file ->
                        // "parents" is not among the requested fields, so the queried folder is
                        // the parent. Folders have no size.
                        val driveFile = GoogleDriveFile(
                            folderId, file.id, file.name, file.getSize() ?: 0L, file.mimeType,
                            file.iconLink ?: "", file.webViewLink ?: "", file.starred ?: false
                        )
                        driveFile.createdTime = file.createdTime
                        driveFile.modifiedTime = file.modifiedTime
                        if (driveFile.isFolder) folders.add(driveFile) else files.add(driveFile)
                    }
                    onGoogleDriveFileReceived(folders, files)
                }
                .addOnFailureListener { exception -> onError(exception) }
        } catch (exception: Exception) {
            // queryFiles throws at once when no drive is set yet.
            onError(exception)
        }
    }

    protected fun retrieveFilesFromRoot() {
        retrieveFilesFromDrive(GoogleDriveHelper.G_DRIVE_PARENT_FOLDER_ID)
    }

    /**
     * Gets an OAuth access token for the signed-in account, which a server can use to read the
     * chosen file.
     */
    protected fun retrieveAccessToken() {
        try {
            GoogleDriveHelper.getInstance().getToken(this)
                .addOnSuccessListener { accessToken -> onAccessTokenReceived(accessToken) }
                .addOnFailureListener { exception -> onError(exception) }
        } catch (exception: Exception) {
            // getToken throws at once when no drive is set yet.
            onError(exception)
        }
    }
    // endregion DRIVE METHODS

    // region HELPER METHODS
    /**
     * Takes the Google account signed in on the device and sets up the helper with it. The
     * callback is posted, so it comes after the subclass's onCreate has set its content view.
     */
    private fun signIn() {
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account == null) {
            mainHandler.post { onError(Exception("No Google account is signed in")) }
            return
        }
        GoogleDriveHelper.getInstance().setSelectedGoogleAccount(account)
        GoogleDriveHelper.getInstance().setGoogleDrive(buildDrive(account))
        mainHandler.post { onGoogleSignInSuccess(account.email ?: "") }
    }

    private fun buildDrive(account: GoogleSignInAccount): Drive {
        val context = applicationContext
        // Each request carries the account's access token.
        val credential = HttpRequestInitializer { request ->
            request.headers.authorization = "Bearer " + GoogleAuthUtil.getToken(context, account.account, DRIVE_SCOPE)
        }
        val builder = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
            .setApplicationName(packageName)
        System.getProperty(PROPERTY_SERVER_URL)?.let { builder.setRootUrl(it) }
        return builder.build()
    }
    // endregion HELPER METHODS
}
