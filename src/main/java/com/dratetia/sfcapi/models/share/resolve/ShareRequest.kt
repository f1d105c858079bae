package com.dratetia.sfcapi.models.share.resolve

/**
 * Asks for a share link to a user's content; nothing sets its fields yet.
 */
class ShareRequest
