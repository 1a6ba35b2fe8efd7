/*
 * Holds one phone contact that Gson fills from JSON keys prefixed tel_, and orders contacts so
 * that a higher nOrden comes first.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

import com.google.gson.annotations.SerializedName

/**
 * Sorting contacts with nOrden 1, 3 and 2 gives 3, 2, 1. Two contacts with equal nOrden compare as
 * 0 even when their other fields differ.
 */
data class AwccContact(
        @SerializedName("tel_ctelefono")
        val telefono: String,
        @SerializedName("tel_cnombre")
        val nombre: String,
        @SerializedName("tel_cobservacion")
        val observacion: String,
        @SerializedName("tel_iid")
        val nId: Long,
        @SerializedName("tel_norden")
        val nOrden: Long,
        @SerializedName("tel_clista")
        val lista: String
) : Comparable<AwccContact> {

    // Descending by nOrden
    override fun compareTo(other: AwccContact): Int = other.nOrden.compareTo(this.nOrden)

    override fun toString(): String {
        return "AwccContacto(telefono=$telefono, nombre=$nombre, observacion=$observacion, nId=$nId, nOrden=$nOrden, lista=$lista)"
    }
}
