/*
 * Models the create-account-props reply, where Gson maps the nested data.createAccountEscrow
 * string into Datum.ticket, the escrow ticket that later account calls take.
 */
package com.dratetia.authlib.net.models

import com.google.gson.annotations.SerializedName

class EscrowTicket {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("data")
    var data: Datum? = null

    inner class Datum {
        @SerializedName("createAccountEscrow")
        var ticket: String? = null

    }
}
