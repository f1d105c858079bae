package com.dratetia.sfcapi.models.share.resolve

/**
 * Asks to resolve shared content into the user's own copy; nothing sets its fields yet.
 */
class ResolveRequest
