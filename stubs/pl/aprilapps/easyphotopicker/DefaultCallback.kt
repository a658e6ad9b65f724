// Stand-in for EasyImage (pl.aprilapps.easyphotopicker): the callback handleActivityResult reports to; not the real library.
package pl.aprilapps.easyphotopicker

import java.io.File

abstract class DefaultCallback {
    abstract fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int)

    open fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {}
}
