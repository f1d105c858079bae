package com.dratetia.sfcapi.models.share.resolve

/**
 * The answer to a resolve request; nothing reads its fields yet.
 */
class ResolveResponseDTO
