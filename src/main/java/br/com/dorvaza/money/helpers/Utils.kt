/*
 * Keeps a shared, nullable Realm reference and small helpers: lenient numeric casts, accent
 * stripping and digit filtering.
 */
package br.com.dorvaza.money.helpers

import io.realm.Realm

import java.text.Normalizer

var realmInstance: Realm? = null

// Another JVM name, since realmInstance's own getter is already getRealmInstance() there.
@JvmName("realmInstanceOrNull")
fun getRealmInstance(): Realm? = realmInstance

/**
 * Double and Float truncate toward zero, so 2.9 gives 2 and -2.9 gives -2; a Long, a String or
 * null returns defaultValue.
 */
fun castToInt(value: Any?, defaultValue: Int = 0): Int {
    return when (value) {
        is Int -> value
        is Double -> value.toInt()
        is Float -> value.toInt()
        else -> defaultValue
    }
}

fun castToDouble(value: Any?, defaultValue: Double = 0.0): Double {
    return when (value) {
        is Double -> value
        is Float -> value.toDouble()
        is Int -> value.toDouble()
        else -> defaultValue
    }
}

fun stripAccents(s: String): String {
    // NFD splits "é" into "e" plus a combining accent, which the regex then removes.
    val normalize =  Normalizer.normalize(s, Normalizer.Form.NFD);
    return "[\\p{InCombiningDiacriticalMarks}]".toRegex().replace(normalize, "")
}

fun String.onlyNumbers(): String {
    return "[^0-9]".toRegex().replace(this, "")
}
