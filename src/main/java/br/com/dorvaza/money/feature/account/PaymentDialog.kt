/*
 * Shows a dialog that lets the user pick an image from the gallery and sends it as a Base64 JPEG
 * through Api().cadastrarResgate, together with the cpf of the logged-in CandidateUser. Tapping
 * the invoice image first checks the storage read permission, and the gallery opens only if it is
 * already granted. The picked result comes back through onActivityResult and EasyImage. It then
 * goes through onSelectFromGalleryResult and encodeImage to requestRescue. requestRescue keeps a
 * non-cancelable progress dialog up until the response arrives, then reports the result in an
 * alert.
 */
package br.com.dorvaza.money.feature.account

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.dorvaza.money.R
import br.com.dorvaza.money.model.CandidateUser
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.SUCCESS
import br.com.dorvaza.money.util.customTextHtml
import br.com.dorvaza.uber.feature.inscribe.AccountFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class PaymentDialog : DialogFragment() {

    /**
     * Request code passed to requestPermissions, so the permission result can be matched to this
     * request.
     */
    private val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123

    companion object {
        val TAG = "PaymentDialog"
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when no inflater is supplied.
        return inflater?.inflate(R.layout.dialog_rescue, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = customTextHtml(resources, R.string.text_rescue)
        getView().findViewById<TextView>(R.id.text_rescue).text = text
        val dadosEduca = customTextHtml(resources, R.string.text_dados_educa)
        getView().findViewById<TextView>(R.id.text_educa_dados).text = dadosEduca

        getView().findViewById<ImageView>(R.id.select_invoice).setOnClickListener {
            // The fragment is passed so the gallery result is delivered to this fragment's
            // onActivityResult. When checkPermission returns false, nothing opens, and the user
            // has to tap again after granting.
            if (checkPermission(context)) EasyImage.openGallery(this@PaymentDialog, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result is handed to EasyImage, which calls back either onImagePicked or
        // onImagePickerError.
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                // The File from EasyImage is not used; the original Intent is passed on, so the
                // path is resolved again through MediaStore.
                onSelectFromGalleryResult(data)
            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                activity.alert(message = "Falha ao carregar a imagem").show()
            }
        })
    }

    // Resolves the picked image's file path through the content resolver and uploads it; an image
    // with no path or that can't be read is reported instead
    private fun onSelectFromGalleryResult(data: Intent?) {
        val selectedImage = data?.data
        // The DATA column holds the image's filesystem path, which encodeImage needs in order to
        // open a FileInputStream.
        val filePath = arrayOf(MediaStore.Images.Media.DATA)
        val c = activity.contentResolver.query(selectedImage, filePath, null, null, null)
        c.moveToFirst()
        val columnIndex = c.getColumnIndex(filePath[0])
        // A negative index means the provider returned no DATA column, so the path becomes null
        // and the failure alert is shown.
        val picturePath: String? = if (columnIndex < 0) null else c.getString(columnIndex)
        c.close()
        val nota = picturePath?.let { encodeImage(it) }
        if (nota == null) {
            activity.alert(message = "Falha ao carregar a imagem").show()
            return
        }
        requestRescue(nota)
    }

    /**
     * The file is decoded into a bitmap and re-encoded as JPEG at quality 100. NO_WRAP keeps the
     * Base64 output on one line, with no line breaks inside the request body. Returns null when the
     * file can't be opened or decoded.
     */
    private fun encodeImage(path: String): String? {
        val file = File(path)
        var fileInputStreamReader: FileInputStream? = null
        try {
            fileInputStreamReader = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
        // The stream is closed straight after decoding. decodeStream returns null for data that is
        // not a decodable image, which makes this method return null.
        val bm = BitmapFactory.decodeStream(fileInputStreamReader).also { fileInputStreamReader?.close() } ?: return null
        val baos = ByteArrayOutputStream()
        // Re-encoding at quality 100 turns any source format, such as PNG, into JPEG bytes before
        // Base64.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    }

    private fun checkPermission(context: Context): Boolean {
        // Below API 23, storage permission is granted at install time, so no runtime check is
        // made.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                val activity = context as Activity
                // When a rationale is due, the request waits for the user to accept the
                // explanation alert. Otherwise it is requested at once. Either way this call
                // returns false.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    this.activity.alert(message = "Permissão necessaria para ler arquivos.") {
                        positiveButton(android.R.string.yes) {
                            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
                        }
                    }.show()
                } else {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
                }
                false
            } else true
        } else true
    }

    private fun requestRescue(nota: String) {
        val warning = getString(R.string.progress_warning)
        val loading = getString(R.string.progress_loading)
        val progressDialog = activity.indeterminateProgressDialog(loading, warning)
        // Not cancelable, so the user can't leave while the request is in flight. Each completion
        // path below dismisses it.
        progressDialog.setCancelable(false)
        val realm = Realm.getDefaultInstance()

        // A logged CandidateUser with a cpf must exist in Realm before this runs; otherwise the !!
        // on the next line throws.
        val user: CandidateUser? = realm.where(CandidateUser::class.java)?.equalTo("logged", true)?.findFirst()
        // The request runs on the io scheduler, and the results are handled on the main thread so
        // the alerts can touch views.
        Api().cadastrarResgate(user?.cpf!!, nota)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    activity.alert(getString(R.string.text_error_conection)).apply {
                        positiveButton("Ok") { dismiss() }
                    }.show()
                    // The progress dialog is dismissed after the error alert is shown, but this
                    // dialog stays open so the user can retry.
                    if (progressDialog.isShowing) progressDialog.dismiss()
                }
                .subscribe({
                    // A result value that matches none of the three constants shows no alert, but
                    // the dialogs are still dismissed below.
                    when {
                        it["result"].asString == ERROR -> activity.alert(it[ERROR].asString, warning).apply {
                            positiveButton("Ok") { dismiss() }
                        }.show()
                        it["result"].asString == EXCEPTION -> activity.alert(it[EXCEPTION].asString).apply {
                            positiveButton("Ok") { dismiss() }
                        }.show()
                        it["result"].asString == SUCCESS -> activity.alert("Solicitação feita com sucesso!", warning).apply {
                            positiveButton("Ok") {
                                (targetFragment as? AccountFragment)?.request()
                                dismiss()
                            }
                        }.show()
                    }
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                        dismiss()
                    }
                }, {
                    // Already reported to the user in doOnError
                })
        // This runs as soon as subscribe returns, before the response arrives. That is enough,
        // because the cpf was already read from the managed object above.
        realm.close()
    }
}
