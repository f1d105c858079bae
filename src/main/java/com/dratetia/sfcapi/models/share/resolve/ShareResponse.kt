/*
 * Holds the short and preview links returned when content is shared.
 */
package com.dratetia.sfcapi.models.share.resolve

class ShareResponse {
    var shortLink: String? = null
    var previewLink: String? = null
}
