package com.dratetia.sfcapi.models.user

/**
 * The user record of the unused getUser call; nothing reads its fields.
 */
class FCUSER
