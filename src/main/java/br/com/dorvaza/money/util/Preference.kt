/*
 * Stores and reads an inscription time in milliseconds in the private "money" shared preferences
 * file.
 */
package br.com.dorvaza.money.util

import android.content.Context

object Preference {

    fun saveDateInscribe(context : Context, millis : Long) {
        val sharedPrefs = context.getSharedPreferences("money", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        editor.putLong("dateInscribe", millis)
        // commit writes synchronously before returning.
        editor.commit()
    }

    fun getDateInscribe(context: Context): Long {
        val sharedPrefs = context.getSharedPreferences("money", Context.MODE_PRIVATE)
        // Returns 0 when nothing has been saved.
        return sharedPrefs.getLong("dateInscribe", 0)
    }
}
