/*
 * Turns separate lists of Drive folders and files into one flat RecyclerView list. A "Folders"
 * heading goes before the folders and a "Files" heading before the files, each added only when its
 * list is non-empty. updateFiles rebuilds that list, then marks the file items that match the
 * allowed mime types, then marks the selected item, and binding reads both flags. Each row's view
 * type comes from its item's own itemType, so holder creation and binding both follow the same
 * list. Clicks go back to the caller through AdapterViewGoogleDriveListener.
 */
package com.melvivik.drive.adpater

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melvivik.drive.R
import com.melvivik.drive.google.GoogleDriveHelper
import com.melvivik.drive.model.google.GoogleDriveFile

class AdapterViewGoogleDrive(
    googleDriveFolders: ArrayList<GoogleDriveFile>,
    googleDriveFiles: ArrayList<GoogleDriveFile>,
    mimeTypesToFilter: Array<String>,
    selectedFile: GoogleDriveFile?,
    private val listener: AdapterViewGoogleDriveListener
) : RecyclerView.Adapter<AdapterViewGoogleDrive.GoogleDriveViewHolder>() {

    /* Views */

    open class GoogleDriveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    class GoogleDriveViewHolderHeading(itemView: View) : GoogleDriveViewHolder(itemView) {
        /**
         * Headings only show their title; the listener is passed in but no click handling is
         * attached.
         */
        fun bind(googleDriveItemHeading: GoogleDriveItemHeading, listener: AdapterViewGoogleDriveListener) {
            itemView.findViewById<TextView>(R.id.itemGoogleDrive_headingTitleTextView).apply {
                text = googleDriveItemHeading.headerTitle
            }
        }
    }

    class GoogleDriveViewHolderItem(itemView: View) : GoogleDriveViewHolder(itemView) {
        fun bind(googleDriveItem: GoogleDriveItemFile, listener: AdapterViewGoogleDriveListener) {

            /* Define views */

            itemView.findViewById<TextView>(R.id.itemGoogleDrive_itemTitleTextView).apply {
                text = googleDriveItem.googleDriveFile.name
            }

            itemView.findViewById<ImageView>(R.id.itemGoogleDrive_itemIconImageView).apply {
                Glide.with(itemView.context)
                    .load(googleDriveItem.googleDriveFile.iconLink)
                    .fitCenter()
                    .into(this)
            }

            // The overlay is hidden first because holders are recycled, so a row that showed it
            // before must not keep it when rebound to a selectable item.
            val filteredView: View = itemView.findViewById<View>(R.id.itemGoogleDrive_disabledView).apply {
                visibility = View.GONE
            }

            /* Setup background */

            itemView.background = if (googleDriveItem.isFiltered) {
                // Only selectable items can show the selected background; an unselectable item
                // gets the disabled background even if its id matches the selected file.
                if (googleDriveItem.isSelected)
                    ContextCompat.getDrawable(itemView.context, R.drawable.selector_list_item_selected)
                else
                    ContextCompat.getDrawable(itemView.context, R.drawable.selector_list_item_default)
            } else {
                filteredView.visibility = View.VISIBLE
                ContextCompat.getDrawable(itemView.context, R.drawable.selector_list_item_disabled)
            }

            /* Setup callbacks */

            itemView.setOnClickListener {
                // Folders always open through onDriveFolderSelected, even when not selectable, so
                // navigation still works with an empty mime type list; other files call
                // onDriveFileSelected only when selectable, and otherwise the click does nothing.
                when {
                    googleDriveItem.googleDriveFile.isFolder -> listener.onDriveFolderSelected(googleDriveItem.googleDriveFile)
                    googleDriveItem.isFiltered -> listener.onDriveFileSelected(googleDriveItem.googleDriveFile)
                }
            }

        }
    }


    /* Items */

    abstract class GoogleDriveItem {
        /**
         * Also serves as the RecyclerView view type returned by getItemViewType.
         */
        abstract var itemType: Int
    }

    data class GoogleDriveItemHeading(val headerTitle: String, override var itemType: Int = TYPE_HEADING) : GoogleDriveItem()

    data class GoogleDriveItemFile(
        val googleDriveFile: GoogleDriveFile,
        override var itemType: Int = TYPE_FILE,
        var isSelected: Boolean = false,
        var isFiltered: Boolean = false
    ) : GoogleDriveItem()


    /* Vars */

    private var googleDriveFileItems: ArrayList<GoogleDriveItem> = ArrayList()


    /* Lifecycle */

    init {
        updateFiles(googleDriveFolders, googleDriveFiles, selectedFile, mimeTypesToFilter)
    }


    /* Abstract */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoogleDriveViewHolder {
        // Only TYPE_HEADING gets the heading layout; TYPE_FOLDER and TYPE_FILE both fall to the
        // file layout.
        return when (viewType) {
            TYPE_HEADING -> GoogleDriveViewHolderHeading(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_google_drive_heading,
                    parent,
                    false
                )
            )
            else -> GoogleDriveViewHolderItem(
                LayoutInflater.from(parent.context).inflate(R.layout.item_google_drive_file, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        return googleDriveFileItems[position].itemType
    }

    override fun getItemCount(): Int {
        return googleDriveFileItems.size
    }

    override fun onBindViewHolder(holder: GoogleDriveViewHolder, position: Int) {
        // The casts hold because the holder was created from this position's itemType, and only
        // heading items carry TYPE_HEADING.
        when (holder) {
            is GoogleDriveViewHolderHeading -> holder.bind(
                googleDriveFileItems[position] as GoogleDriveItemHeading,
                listener
            )
            is GoogleDriveViewHolderItem -> holder.bind(
                googleDriveFileItems[position] as GoogleDriveItemFile,
                listener
            )
        }
    }

    /* Utils */

    private fun updateFilteredStatus(mimeTypesToFilter: Array<String>) {
        // Only ever sets the flag to true; it relies on updateFiles creating fresh items whose
        // flag starts false.
        googleDriveFileItems.forEach { item ->
            if (item is GoogleDriveItemFile && isFiltered(item.googleDriveFile.mimeType, mimeTypesToFilter))
                item.isFiltered = true
        }
    }

    // A "filtered" item is one that may be selected: its mime type is in the list,
    // or it is a folder (only checked when the list is not empty).
    private fun isFiltered(itemMimeType: String?, mimeTypesToFilter: Array<String>): Boolean {
        // For example, with ["application/pdf"] a PDF or a folder gives true and an image gives
        // false; with an empty array the loop never runs, so every item, folders included, stays
        // unselectable.
        mimeTypesToFilter
            .forEach { mimeTypeToFilter ->
                if (itemMimeType == mimeTypeToFilter || itemMimeType == GoogleDriveHelper.GDriveMimeTypes.TYPE_GOOGLE_DRIVE_FOLDER)
                    return true
            }
        return false
    }

    /**
     * A null selectedFile leaves every isSelected flag unchanged, but the whole list is still
     * redrawn.
     */
    fun updateSelectedItem(selectedFile: GoogleDriveFile?) {
        selectedFile?.let {
            if (googleDriveFileItems.isNotEmpty()) {
                googleDriveFileItems.forEach { item ->
                    if (item is GoogleDriveItemFile) {
                        // Matches by id, not by object: each file item with the same id becomes
                        // selected and every other file item is cleared; headings are skipped.
                        item.isSelected = item.googleDriveFile.id == selectedFile.id
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    fun updateFiles(
        folders: ArrayList<GoogleDriveFile>,
        files: ArrayList<GoogleDriveFile>,
        selectedFile: GoogleDriveFile? = null,
        mimeTypesToFilter: Array<String>
    ) {
        // A new list replaces the old one, so flags set by earlier calls are dropped.
        googleDriveFileItems = ArrayList()
        if (folders.size > 0) googleDriveFileItems.add(
            GoogleDriveItemHeading(
                headerTitle = HEADER_TITLE_FOLDERS
            )
        )
        // E.g. folders A and B plus file C give five rows: Folders heading (type 3), A and B (type
        // 2), Files heading (type 3), C (type 1); with no files the Files heading is left out.
        googleDriveFileItems.addAll(folders.map { folder -> GoogleDriveItemFile(folder, TYPE_FOLDER) })
        if (files.size > 0) googleDriveFileItems.add(
            GoogleDriveItemHeading(
                headerTitle = HEADER_TITLE_FILES
            )
        )
        googleDriveFileItems.addAll(files.map { file -> GoogleDriveItemFile(file) })

        updateFilteredStatus(mimeTypesToFilter)
        // Runs after updateFilteredStatus; its notifyDataSetChanged call is the only refresh
        // updateFiles triggers.
        updateSelectedItem(selectedFile)
    }

    /* Callbacks */

    interface AdapterViewGoogleDriveListener {
        fun onDriveFolderSelected(selectedFolder: GoogleDriveFile)
        fun onDriveFileSelected(selectedFile: GoogleDriveFile)
    }

    /**
     * The TYPE values are the view types stored in itemType; the header titles are fixed strings
     * shown by heading rows.
     */
    companion object {
        private const val TYPE_HEADING = 3
        private const val TYPE_FOLDER = 2
        private const val TYPE_FILE = 1

        private const val HEADER_TITLE_FILES = "Files"
        private const val HEADER_TITLE_FOLDERS = "Folders"
    }

}
