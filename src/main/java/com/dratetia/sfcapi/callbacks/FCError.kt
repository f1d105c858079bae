/*
 * Describes a failed API operation with a category code and an optional operation id, both plain
 * ints. The companion holds the values: codes 1 to 17 classify the failure, and ids from 101 name
 * the operation that failed. Callers build one with either constructor, then read the code through
 * code() and the id through its property.
 */
package com.dratetia.sfcapi.callbacks

class FCError {
    /**
     * Failure categories run 1 to 4 and 6 to 17; 5 is not in this list.
     */
    companion object {
        val ERROR_CODE_WRONG_CREDENTIALS = 1
        val ERROR_CODE_NETWORK = 2
        val ERROR_CODE_SERVER = 3
        val ERROR_CODE_OTHER = 4
        val ERROR_CODE_USER_NOT_AUTHORIZED = 6
        val ERROR_EMAIL_NOT_REGISTERED = 7
        val ERROR_INVALID_EMAIL = 8
        val ERROR_NO_DECKS_FOUND = 9
        val ERROR_INVALID_PARAMETERS = 10
        val ERROR_DECK_NOT_FOUND = 11
        val ERROR_NO_QUESTIONS_FOUND = 12
        val ERROR_QUESTION_NOT_FOUND = 13
        val ERROR_CONTENT_NOT_SUPPORTED = 14
        val ERROR_COPY_FAILED = 15
        val ERROR_CODE_INVALID_PURCHASE = 16
        val ERROR_CODE_INVALID_PRODUCT_FOR_PURCHASE = 17
        /**
         * Operation ids start at 101, so they stay apart from the codes above.
         */
        val ERROR_ID_CLOUD_DOCUMENT_UPLOAD = 101
        val ERROR_ID_CREATE_CARDS_FROM_TEXTS = 102
        val ERROR_ID_REQUEST_QUESTION_LIST = 103
        val ERROR_ID_CREATE_QUESTION = 104
        val ERROR_ID_UPDATE_QUESTION = 105
        val ERROR_ID_DELETE_QUESTION = 106
        val ERROR_ID_REQUEST_DECK_LIST = 107
        val ERROR_ID_CREATE_DECK = 108
        val ERROR_ID_UPDATE_DECK = 109
        val ERROR_ID_DELETE_DECK = 110
        val ERROR_ID_SYNC_DECKS = 111
        val ERROR_ID_SYNC_CARDS = 112
        val ERROR_ID_REGISTER_MPNS_TOEKN = 113
        val ERROR_ID_SEARCH_PRODUCTS = 114
        val ERROR_ID_PRODUCTS_FOR_CATEGORY = 115
        val ERROR_ID_GET_DECKS_OF_BUNDLE = 116
        val ERROR_ID_DECK_PURCHASE_VERIFY = 117
        val ERROR_ID_BUNDLE_PURCHASE_VERIFY = 118
        val ERROR_ID_PRE_VALIDATE_DECK_PURCHASE = 119
        val ERROR_ID_PRE_VALIDATE_BUNDLE_PURCHASE = 120
        val ERROR_ID_MULTICARD_CRAETION = 121
        val ERROR_ID_GET_COINS = 122
        val ERROR_ID_SYNC_COINS = 123
        val ERROR_ID_GET_COIN_EVENTS = 124
        val ERROR_ID_GET_PREVIEW_CARDS = 125
        val ERROR_ID_PURCHASE_INIT = 126
        val ERROR_ID_CATEGORY_GET = 127
        val ERROR_ID_SHARE_CONTENT = 128
        val ERROR_ID_RESOLVE_SHARE_CONTENT = 129
    }

    private val code: Int
    /**
     * Stays -1 when the single-argument constructor is used, meaning no operation id.
     */
    var id = -1

    constructor(code: Int) {
        this.code = code
    }

    /**
     * Id comes first, then code: FCError(ERROR_ID_SYNC_DECKS, ERROR_CODE_NETWORK) gives id 111,
     * code 2.
     */
    constructor(id: Int, code: Int) {
        this.code = code
        this.id = id
    }

    fun code(): Int {
        return code
    }
}
