/*
 * Describes one panel as Gson maps it from JSON keys prefixed pan_. The fields cover its location,
 * its sender number, and two SIM numbers, each with its company.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

import com.google.gson.annotations.SerializedName

/**
 * mostrar is the only nullable field, so a panel whose pan_nmostrar is absent or null can still be
 * represented. All other fields are typed as non-null strings.
 */
data class Panel(
        @SerializedName("pan_ccodigo")
        val codigo : String,
        @SerializedName("pan_cgprs")
        val grps : String,
        @SerializedName("pan_nmostrar")
        val mostrar : Int?,
        @SerializedName("pan_mubicacion")
        val ubicacion : String,
        @SerializedName("pan_csender")
        val celular : String,
        @SerializedName("pan_cnrosim1")
        val sim1 : String,
        @SerializedName("pan_cnrosim2")
        val sim2 : String,
        @SerializedName("pan_ccompania1")
        val empresa1 : String,
        @SerializedName("pan_ccompania2")
        val empresa2 : String
) {
    override fun toString(): String {
        return "Panel(codigo=$codigo, grps=$grps, mostrar=$mostrar, ubicacion=$ubicacion, celular=$celular, sim1=$sim1, sim2=$sim2, empresa1=$empresa1, empresa2=$empresa2)"
    }
}
