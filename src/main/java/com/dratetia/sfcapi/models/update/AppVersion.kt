package com.dratetia.sfcapi.models.update

/**
 * One entry of Embedded.appVersions; nothing reads its fields.
 */
class AppVersion
