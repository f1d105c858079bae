/*
 * Mirrors the online category list into Realm through FCDatabase's shared instance:
 * addCategoriesOffline wipes all CategoryOffline rows before copying each category in, and
 * getCategoriesOffline returns the live result.
 */
package com.dratetia.sfcapi.db

import com.dratetia.sfcapi.db.models.category.CategoryOffline
import com.dratetia.sfcapi.models.categories.FCCategory
import io.realm.RealmResults

object FCDatabaseCategories {

    fun getCategoriesOffline(database: FCDatabase): RealmResults<CategoryOffline> {
        return database.realmInstance.where(CategoryOffline::class.java).findAll()
    }

    fun addCategoriesOffline(database: FCDatabase, categoryListOnline: ArrayList<FCCategory>) {

        //Delete all local data
        database.realmInstance.executeTransaction {
            database.realmInstance.where(CategoryOffline::class.java).findAll().deleteAllFromRealm()
        }

        categoryListOnline.forEach {

            val category = CategoryOffline()
            // String templates turn a null id, name or description into the text "null", and each
            // row is written in its own transaction.
            category.id = "${it.id}"
            category.name = "${it.name}"
            category.description = "${it.description}"

            database.realmInstance.executeTransaction {
                database.realmInstance.copyToRealm(category)
            }
        }
    }
}
