/*
 * Holds one observation entry made of a date, a user and a comment, all mutable and optional.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc

data class Observation(var fecha:String = "",var usuario:String = "",var comentario : String = ""){
    override fun toString(): String {
        return "Observaciones(fecha=$fecha, usuario=$usuario, comentario=$comentario)"
    }
}
