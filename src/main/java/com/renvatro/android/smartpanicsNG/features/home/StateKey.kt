/*
 * Holds two nullable strings; toString joins them with a colon, so key "a" and value "b" give
 * "a:b", and a null part prints as "null".
 */
package com.renvatro.android.smartpanicsNG.features.home

/**
 * A pair the home screen compares by its text form after a login (the device phone with the
 * account's phone, the server host with its port); the second is also the target of the account
 * state request (AccountStateUseCase: key as server, value as port).
 */
class StateKey(
    private val key: String?,
    private val value: String?,
) {
    fun key(): String? = key

    fun value(): String? = value

    override fun toString(): String = "$key:$value"
}
