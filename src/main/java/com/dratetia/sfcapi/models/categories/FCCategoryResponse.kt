/*
 * Response that pairs a serverTime, 0 by default, with a category list that starts out empty.
 */
package com.dratetia.sfcapi.models.categories

class FCCategoryResponse {
    var serverTime: Long = 0
    var categoryList = ArrayList<FCCategory>()
}
