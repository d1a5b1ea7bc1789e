/*
 * Random strings over CHARS, each character drawn on its own; a length of 0 or less gives "".
 */
package com.raldelix.appplayer.util

import kotlin.random.Random

object ATHUtilKt {

    private const val CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"

    /** [length] random lower-case letters and digits. */
    fun generateRandomEmail(length: Int): String =
        (1..length).map { CHARS[Random.nextInt(CHARS.length)] }.joinToString("")
}
