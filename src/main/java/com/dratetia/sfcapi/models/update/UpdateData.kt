package com.dratetia.sfcapi.models.update

/**
 * The app's current version record; the app compares versionCode with its own.
 */
class UpdateData {
    var versionCode: String? = null
}
