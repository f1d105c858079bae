/*
 * Open base type with no members, extended by resolve results such as MyDeckShareResult.
 */
package com.dratetia.sfcapi.models.share.resolve

open class ResolveResponseResult {
}
