/*
 * Pairs response data with a Long code; the Int constructor widens codes to Long.
 */
package com.dratetia.sfcapi.callbacks

class FCResponse<T>(private val data: T, private val responseCode: Long) {
    constructor(data: T, responseCode: Int) : this(data, responseCode.toLong())

    fun data(): T {
        return data
    }

    fun code(): Long {
        return responseCode
    }

    companion object{
        val SUCCESS = "Success"
    }
}
