/*
 * Lets the user browse Google Drive folder by folder and pick one file, then returns its id, name,
 * MIME type and an access token to the caller. Navigation lives in folderIdStack, which starts
 * with the root entry, grows when a folder is tapped and shrinks on back; the stack and the MIME
 * filter survive recreation through the saved-state bundle. Results of the inherited retrieval
 * calls arrive through the overridden callbacks: a listing after sign-in, and a token after
 * Select, which ends the activity with RESULT_OK. The current selection is held in the shared
 * GoogleDriveHelper singleton rather than in this activity.
 */
package com.melvivik.drive.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.melvivik.drive.R
import com.melvivik.drive.adpater.AdapterViewGoogleDrive
import com.melvivik.drive.google.GoogleDriveHelper
import com.melvivik.drive.model.google.GoogleDriveFile

class ActivityViewGoogleDrive : ActivityGoogleDrive(), View.OnClickListener {
    // region CONSTANTS
    companion object {
        private val TAG: String = ActivityViewGoogleDrive::class.java.simpleName

        const val EXTRA_GOOGLE_DRIVE_ACCESS_TOKEN = "extra_google_drive_access_token"
        const val EXTRA_GOOGLE_DRIVE_FILE_ID = "extra_google_drive_file_id"
        const val EXTRA_GOOGLE_DRIVE_FILE_NAME = "extra_google_drive_file_name"
        const val EXTRA_GOOGLE_DRIVE_FILE_MIME_TYPE = "extra_google_drive_file_mime_type"
        const val EXTRA_MIME_TYPES_TO_FILTER = "extra_google_drive_mime_types_to_filter"
        /**
         * Bundle keys used only between onSaveInstanceState and onCreate.
         */
        private const val BUNDLE_EXTRA_MIME_TYPES_TO_FILTER =
            "bundle_extra_mime_types_to_filter"
        private const val BUNDLE_EXTRA_FOLDER_ID_STACK = "bundle_extra_folder_id_stack"
    }

    // endregion CONSTANTS

    // region MEMBER VARIABLES
    private val adapterViewGoogleDrive: AdapterViewGoogleDrive
    /**
     * This is the default when the launching intent carries no filter. It is handed to the adapter
     * in init, before onCreate can replace it, so the adapter only sees a new filter once
     * updateAdapter passes it along.
     */
    private var mimeTypesToFilter = arrayOf("text/plain")
    /**
     * Breadcrumb of visited folders, with the root entry at index 0 and the folder on screen last.
     * A size of 1 means the root is shown, which onGoogleSignInSuccess and onBackPressed both
     * test.
     */
    private var folderIdStack = arrayListOf(
        FolderStackItem(
            folderName = "My Drive",
            folderId = "root"
        )
    )
    // endregion MEMBER VARIABLES

    data class FolderStackItem(val folderName: String, val folderId: String) : Parcelable {
        // Reads the two strings in the same order writeToParcel writes them, and the !! makes a
        // null string in the parcel throw.
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(folderName)
            parcel.writeString(folderId)
        }

        override fun describeContents(): Int {
            return 0
        }

        // The companion is named CREATOR so Android finds it when getParcelableArrayList rebuilds
        // the saved stack.
        companion object CREATOR : Parcelable.Creator<FolderStackItem> {
            override fun createFromParcel(parcel: Parcel): FolderStackItem {
                return FolderStackItem(parcel)
            }

            override fun newArray(size: Int): Array<FolderStackItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The adapter is built before onCreate, with empty lists and whatever selection the helper
     * already holds. The listener's findViewById calls only run when a row is tapped, after the
     * content view exists.
     */
    init {
        adapterViewGoogleDrive = AdapterViewGoogleDrive(
            ArrayList(),
            ArrayList(),
            mimeTypesToFilter,
            GoogleDriveHelper.getInstance().selectedGDriveFile,
             object: AdapterViewGoogleDrive.AdapterViewGoogleDriveListener {
                 // Opening a folder shows the spinner, starts its listing, pushes it on the stack
                 // and clears the helper's selection, so a file picked in the parent folder cannot
                 // be returned from here.
                 override fun onDriveFolderSelected(selectedFolder: GoogleDriveFile) {
                     Log.d(TAG, "Selected: " + selectedFolder.name)
                     findViewById<SwipeRefreshLayout>(R.id.activityViewGoogleDrive_swipeRefreshLayout).isRefreshing =
                         true
                     retrieveFilesFromDrive(selectedFolder.id)
                     updateActionbar(selectedFolder.name)
                     folderIdStack.add(FolderStackItem(selectedFolder.name, selectedFolder.id))
                     GoogleDriveHelper.getInstance().setSelectedGDriveFile(null)
                     toggleSelectButton()
                 }

                 // Picking a file only stores it as the selection; the token is requested later,
                 // when Select is pressed.
                 override fun onDriveFileSelected(selectedFile: GoogleDriveFile) {
                     Log.d(TAG, "Selected: " + selectedFile.name)
                     updateSelectedFile(selectedFile)
                     toggleSelectButton()
                 }
             }
        )
    }

    // region LIFECYCLE METHODS
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_google_drive)

        // Extract MimeType from Intent
        if(intent != null && intent.extras != null && intent.hasExtra(EXTRA_MIME_TYPES_TO_FILTER)) {
            // getStringArrayExtra gives null when the extra is not a string array, and the elvis
            // then keeps the default.
            mimeTypesToFilter = intent.getStringArrayExtra(EXTRA_MIME_TYPES_TO_FILTER) ?: mimeTypesToFilter
        }

        // Extract values from the savedInstanceState
        if(savedInstanceState != null) {
            // Saved state is read after the intent, so a restored filter and folder path take
            // precedence over the launch values and a recreated activity reopens in the same
            // subfolder.
            mimeTypesToFilter = savedInstanceState.getStringArray(BUNDLE_EXTRA_MIME_TYPES_TO_FILTER) ?: mimeTypesToFilter
            folderIdStack = savedInstanceState.getParcelableArrayList(BUNDLE_EXTRA_FOLDER_ID_STACK) ?: folderIdStack
        }

        // Setup Views
        initializeActionbar()
        findViewById<Button>(R.id.activityViewGoogleDrive_cancelButton).setOnClickListener(this)
        findViewById<Button>(R.id.activityViewGoogleDrive_selectButton).setOnClickListener(this)

        // Setup Swipe to Refresh View
        findViewById<SwipeRefreshLayout>(R.id.activityViewGoogleDrive_swipeRefreshLayout).isEnabled = false

        // Setup RecyclerView
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.activityViewGoogleDrive_recyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.activityViewGoogleDrive_recyclerView).addItemDecoration(
            DividerItemDecoration(
                findViewById<RecyclerView>(R.id.activityViewGoogleDrive_recyclerView).context,
                linearLayoutManager.orientation
            )
        )
        findViewById<RecyclerView>(R.id.activityViewGoogleDrive_recyclerView).adapter = adapterViewGoogleDrive

        // Select starts enabled only if the helper still holds a selection.
        toggleSelectButton()
    }

    /**
     * Only the filter and the stack are bundled; the selected file stays in the helper singleton.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray(BUNDLE_EXTRA_MIME_TYPES_TO_FILTER, mimeTypesToFilter)
        outState.putParcelableArrayList(BUNDLE_EXTRA_FOLDER_ID_STACK, folderIdStack)
        super.onSaveInstanceState(outState)
    }
    // endregion LIFECYCLE METHODS

    // region HELPER METHODS
    private fun initializeActionbar() {
        // The !! expects the theme to provide a support action bar and throws if there is none.
        val actionBar = supportActionBar!!
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setCustomView(R.layout.action_bar_custom)
    }

    private fun updateActionbar(title: String) {
        // Works only after initializeActionbar has installed the custom view.
        val customView = supportActionBar!!.customView
        customView.findViewById<TextView>(R.id.actionBarCustom_titleTextView).text = title
    }

    /**
     * The button is not bound to the helper, so this must run after every change to the selection.
     */
    private fun toggleSelectButton() {
        findViewById<Button>(R.id.activityViewGoogleDrive_selectButton).isEnabled = GoogleDriveHelper.getInstance().selectedGDriveFile != null
    }
    // endregion HELPER METHODS

    // region LISTENERS
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onClick(view: View?) {
        // Buttons are matched by identity with the views found in the layout.
        if (view == findViewById<Button>(R.id.activityViewGoogleDrive_cancelButton)) {
            Log.d(TAG, "Cancel button selected")
            // Clearing the stack sends the following onBackPressed to its else branch, so Cancel
            // leaves with RESULT_CANCELED at any depth instead of going up one folder.
            folderIdStack.clear()
            onBackPressed()
        }
        else if (view == findViewById<Button>(R.id.activityViewGoogleDrive_selectButton)) {
            Log.d(TAG, "Select button selected")
            // A click with no selection does nothing.
            if (GoogleDriveHelper.getInstance().selectedGDriveFile != null) {
                findViewById<SwipeRefreshLayout>(R.id.activityViewGoogleDrive_swipeRefreshLayout).isRefreshing =
                    true
                retrieveAccessToken()
            }
        }
    }

    override fun onBackPressed() {
        // Example: with the stack [My Drive, A, B], back removes B, lists A, sets the title to A
        // and clears the selection. With only [My Drive], or an empty stack after Cancel, the
        // activity finishes as cancelled.
        if(this.folderIdStack.size > 1) {
            // Remove the tip of the stack
            this.folderIdStack.removeAt(this.folderIdStack.size - 1)
            // Select the top of the stack, that would be the Previous Folder
            val prevFolder = this.folderIdStack[this.folderIdStack.size - 1]
            Log.d(TAG, "Previous Folder:$prevFolder")
            // Set the Previous Folder's Files in view
            retrieveFilesFromDrive(prevFolder.folderId)
            // Update UI Title of the Folder
            updateActionbar(prevFolder.folderName)
            // Reset previously selected Files
            updateSelectedFile(null)
            toggleSelectButton()
        }
        else {
            setResult(Activity.RESULT_CANCELED)
            super.onBackPressed()
        }
    }
    // endregion LISTENERS

    // region Interfaces
    /// *****************ActivityGoogleDrive****************
    override fun onGoogleSignInSuccess(email: String) {
        Log.d(TAG, "Signed in as:$email")
        findViewById<SwipeRefreshLayout>(R.id.activityViewGoogleDrive_swipeRefreshLayout).isRefreshing = true

        // A stack of one means the root is current and gets the root query. A deeper, restored
        // stack relists its last folder and restores the title, which onCreate never sets.
        if(folderIdStack.size == 1) {
            // First retrieval is from Root, make a Root query.
            this.retrieveFilesFromRoot()
        }
        else {
            // Get Folder Details and update the UI.
            val currentFolderDetails = this.folderIdStack[this.folderIdStack.size - 1]
            this.retrieveFilesFromDrive(currentFolderDetails.folderId)
            // Update UI Title of the Folder
            this.updateActionbar(currentFolderDetails.folderName)
        }
    }

    override fun onGoogleDriveFileReceived(driveFolders: ArrayList<GoogleDriveFile>, driveFiles: ArrayList<GoogleDriveFile>) {
        Log.d(
            TAG,
            "Received  Folders:" + driveFolders.size + " || Files: " + driveFiles.size
        )
        findViewById<SwipeRefreshLayout>(R.id.activityViewGoogleDrive_swipeRefreshLayout).isRefreshing = false
        // Replaces the adapter's content and passes along the current selection and filter.
        updateAdapter(driveFolders, driveFiles)
    }

    override fun onAccessTokenReceived(accessToken: String) {
        Log.d(TAG, "Access token received")
        findViewById<SwipeRefreshLayout>(R.id.activityViewGoogleDrive_swipeRefreshLayout).isRefreshing = false
        // processSuccess reads the helper's selection before the setter is called with no
        // argument, so this order must be kept.
        processSuccess(GoogleDriveHelper.getInstance().selectedGDriveFile, accessToken)
        GoogleDriveHelper.getInstance().setSelectedGDriveFile()
    }

    override fun onError(exception: Exception) {
        // Any failed async call ends here: the spinner stops and a snackbar shows, while the stack
        // and selection stay as they were.
        Log.d(TAG, "Exception Occurred: " + exception.message)
        findViewById<SwipeRefreshLayout>(R.id.activityViewGoogleDrive_swipeRefreshLayout).isRefreshing = false
        showGenericError()
    }
    // endregion Interfaces

    // region Event Handling Helpers
    private fun updateAdapter(folders: ArrayList<GoogleDriveFile>, files: ArrayList<GoogleDriveFile>) {
        adapterViewGoogleDrive.updateFiles(
            folders,
            files,
            GoogleDriveHelper.getInstance().selectedGDriveFile,
            mimeTypesToFilter
        )
    }

    private fun updateSelectedFile(selectedGoogleDriveFile: GoogleDriveFile?) {
        // Sets the helper first, then passes the helper's value to the adapter so both hold the
        // same selection.
        GoogleDriveHelper.getInstance().setSelectedGDriveFile(selectedGoogleDriveFile)
        adapterViewGoogleDrive.updateSelectedItem(GoogleDriveHelper.getInstance().selectedGDriveFile)
    }

    private fun processSuccess(selectedFile: GoogleDriveFile?, accessToken: String) {
        // A null selection shows the error and keeps the activity open; otherwise setResult
        // precedes finish so the caller receives the extras.
        if (selectedFile != null) {
            setResult(
                Activity.RESULT_OK, Intent()
                    .putExtra(EXTRA_GOOGLE_DRIVE_FILE_ID, selectedFile.id)
                    .putExtra(EXTRA_GOOGLE_DRIVE_FILE_NAME, selectedFile.name)
                    .putExtra(EXTRA_GOOGLE_DRIVE_FILE_MIME_TYPE, selectedFile.mimeType)
                    .putExtra(EXTRA_GOOGLE_DRIVE_ACCESS_TOKEN, accessToken)
            )
            finish()
        } else {
            showGenericError()
        }
    }

    private fun showGenericError() {
        // The snackbar is anchored to the main layout and shows the same generic message for every
        // error.
        Snackbar.make(
            findViewById<ConstraintLayout>(R.id.activityViewGoogleDrive_mainConstraintLayout),
            getString(R.string.activityViewGoogleDrive_errorSomethingWentWrongText),
            Snackbar.LENGTH_SHORT
        ).show()
    }
    // endregion Event Handling Helpers
}
