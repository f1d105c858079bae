package com.dratetia.smartflashcards.view.activity.skin

/**
 * Skin interface to handle callback from SkinApplied.
 */

interface InterfaceSkin {
    /**
     * This function will be called when any skin is applied
     */
   fun onSkinApplied()
}
