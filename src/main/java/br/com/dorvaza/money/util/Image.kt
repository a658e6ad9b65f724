/*
 * Opens a chooser for picking any image. The result reaches the fragment's onActivityResult under
 * SELECT_FILE.
 */
package br.com.dorvaza.money.util

import android.content.Intent
import android.support.v4.app.Fragment

object Image {

    val SELECT_FILE = 199

    fun openGallery(fragment: Fragment) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        fragment.startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE)
    }
}
