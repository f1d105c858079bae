package com.dratetia.authlib.net.models

/**
 * The body of a created account; handed on, not read.
 */
class NewUserResponseSuccess
