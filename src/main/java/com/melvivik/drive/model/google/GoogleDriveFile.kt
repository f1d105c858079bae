/*
 * Holds one Drive entry's metadata. The id, name, size, MIME type, links and starred flag are
 * fixed at construction, while the modified and created times stay mutable and start null. The
 * constructor rewrites the icon link and sets isFolder by comparing the MIME type with the
 * helper's folder type.
 */
package com.melvivik.drive.model.google

import com.google.api.client.util.DateTime
import com.melvivik.drive.google.GoogleDriveHelper

class GoogleDriveFile {
    companion object {
        private const val FILE_RES_RECEIVED = "16"
        private const val FILE_RES_REQUIRED = "128"
    }

    val parentId: String
    val id: String
    val name: String
    val size: Long
    val mimeType: String
    val iconLink: String
    val webViewLink: String
    val starred: Boolean
    val isFolder: Boolean

    var modifiedTime: DateTime? = null
    var createdTime: DateTime? = null

    constructor(parentId: String, id: String, name: String, size: Long, mimeType: String, iconLink: String, webViewLink: String, starred: Boolean) {
        this.parentId = parentId
        this.id = id
        this.name = name
        this.size = size
        this.mimeType = mimeType
        // String.replace swaps every occurrence of the received marker for the required one, and a
        // link without the marker is kept unchanged.
        this.iconLink = iconLink.replace(FILE_RES_RECEIVED, FILE_RES_REQUIRED)
        this.webViewLink = webViewLink
        this.starred = starred
        this.isFolder = (mimeType == GoogleDriveHelper.GDriveMimeTypes.TYPE_GOOGLE_DRIVE_FOLDER)
    }
}
