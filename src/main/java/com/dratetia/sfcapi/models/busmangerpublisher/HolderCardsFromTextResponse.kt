/*
 * Empty class that declares no fields or methods, so its instances carry no data.
 */
package com.dratetia.sfcapi.models.busmangerpublisher

class HolderCardsFromTextResponse {
}
