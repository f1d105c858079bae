/*
 * Realm schema transform that sets the isShared and isPublicContent fields to false on each object
 * it is applied to.
 */
package com.dratetia.sfcapi.db

import io.realm.DynamicRealmObject
import io.realm.RealmMigration
import io.realm.RealmObjectSchema

internal class SharedFlagsTransform(private val outer: RealmMigration) : RealmObjectSchema.Function {

    override fun apply(obj: DynamicRealmObject) {
        obj.setBoolean("isShared", false)
        obj.setBoolean("isPublicContent", false)
    }

}
