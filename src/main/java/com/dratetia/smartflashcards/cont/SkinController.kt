/*
 * Holds the fixed catalog of card background skins and resolves a stored skin name to its drawable
 * resource id.
 */
package com.dratetia.smartflashcards.cont

import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.model.skin.ItemSkin

object SkinController {
    /**
     * Builds a new list on every call. The skin names are the keys that findSkin matches,
     * so changing them breaks lookups of skins that were saved earlier.
     */
    fun getSkins(): ArrayList<ItemSkin> {
        val itemSkinList = ArrayList<ItemSkin>()
        // Each entry carries a compile-time drawable resource id, which findSkin returns
        // unchanged.
        itemSkinList.add(ItemSkin("skin_id_1", "White marble background", R.drawable.skins_01))
        itemSkinList.add(ItemSkin("skin_id_2", "White sparkle background", R.drawable.skins_02))
        itemSkinList.add(ItemSkin("skin_id_3", "Multi colored background", R.drawable.skins_03))
        itemSkinList.add(ItemSkin("skin_id_4", "White and black background", R.drawable.skins_04))
        itemSkinList.add(ItemSkin("skin_id_5", "Red and green art splash background", R.drawable.skins_05))
        itemSkinList.add(ItemSkin("skin_id_6", "Zebra Dalmatian background", R.drawable.skins_06))
        itemSkinList.add(ItemSkin("skin_id_7", "Sandstone background", R.drawable.skins_07))
        itemSkinList.add(ItemSkin("skin_id_8", "Glitter vintage lights background", R.drawable.skins_08))
        itemSkinList.add(ItemSkin("skin_id_9", "Abstract blur background", R.drawable.skins_09))
        itemSkinList.add(ItemSkin("skin_id_10", "White dots on blue background", R.drawable.skins_10))
        itemSkinList.add(ItemSkin("skin_id_11", "Marble background", R.drawable.skins_11))
        itemSkinList.add(ItemSkin("skin_id_12", "White polka dots on yellow background", R.drawable.skins_12))
        itemSkinList.add(ItemSkin("skin_id_13", "Art splash backdrop on white background", R.drawable.skins_13))
        itemSkinList.add(ItemSkin("skin_id_14", "Leopard patterned background", R.drawable.skins_14))
        itemSkinList.add(ItemSkin("skin_id_15", "Colorful background", R.drawable.skins_15))
        return itemSkinList
    }

    /**
     * A null or empty name returns null at once. Otherwise the freshly built list of 15 skins is
     * scanned, and the first skin whose skinName equals the argument gives its drawable id. When
     * nothing matches, the result is null, so an unknown or renamed skin name yields null rather
     * than a default background.
     */
    fun findSkin(skinName: String?): Int? {
        if (skinName.isNullOrEmpty()) return null
        val itemSkin = getSkins().firstOrNull { it.skinName == skinName } ?: return null
        return itemSkin.skinDrawableInt
    }
}
