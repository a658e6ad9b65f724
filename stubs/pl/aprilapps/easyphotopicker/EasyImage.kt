// Stand-in for EasyImage (pl.aprilapps.easyphotopicker): opens the gallery from a support Fragment and copies the picked image to a cache file; not the real library.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.support.v4.app.Fragment
import java.io.File

object EasyImage {
    enum class ImageSource { GALLERY, DOCUMENTS, CAMERA }

    // Fits the 16 bits a support Fragment allows for its request codes.
    private const val REQ_PICK_PICTURE_FROM_GALLERY = 0x3472

    private var lastType = 0

    @JvmStatic
    fun openGallery(fragment: Fragment, type: Int) {
        lastType = type
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        fragment.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY)
    }

    /** Only this picker's request code with RESULT_OK is handled; anything else is left alone. */
    @JvmStatic
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: DefaultCallback) {
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY || resultCode != Activity.RESULT_OK) return
        val file: File
        try {
            file = File.createTempFile("picked", ".jpg", activity.cacheDir)
            activity.contentResolver.openInputStream(data!!.data!!)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, lastType)
            return
        }
        callbacks.onImagePicked(file, ImageSource.GALLERY, lastType)
    }
}
