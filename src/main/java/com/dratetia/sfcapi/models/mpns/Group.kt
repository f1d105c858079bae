/*
 * Declares an empty class with no properties or methods.
 */
package com.dratetia.sfcapi.models.mpns

class Group {
}
