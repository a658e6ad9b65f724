/*
 * Presenter for the profile screen, holding one default Realm instance for its lifetime. It reads
 * the logged-in CandidateUser from Realm for display. It sends edits to the API on an IO thread
 * and handles the JSON reply on the main thread, writing the changes to Realm only when the reply
 * has a RESULT key. It also turns a gallery result into a bitmap for the view.
 */
package br.com.dorvaza.money.feature.mvp.features.perfil

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v4.app.Fragment

import br.com.dorvaza.money.model.CandidateUser
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.Image
import br.com.dorvaza.money.util.RESULT
import br.com.dorvaza.money.util.numbers

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.io.ByteArrayOutputStream
import java.io.IOException

class PerfilPresenter(val view: PerfilContract.View) : PerfilContract.Presenter {

    private val realm: Realm

    init {
        view.setPresenter(this)
        realm = Realm.getDefaultInstance()
    }

    override fun start() {
        loadUser()
    }

    override fun loadUser() {
        // Takes the first user whose logged flag is true. If there is none, showUser receives null
        // and leaves the screen unchanged.
        val user = realm.where(CandidateUser::class.java)?.equalTo("logged", true)?.findFirst()

        view.showUser(user)
    }

    override fun changeImageUser(fragment: Fragment) {
        Image.openGallery(fragment)
    }

    override fun updateUser(id: Long, email: String, cellphone: String, password: String, photo: String?) {
        view.showProgress()

        // The photo is not part of the API call and is only written to the local record after the
        // server accepts the update.
        Api().updateUser(id,
            email,
            cellphone.numbers(),
            password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // A failed request only hides the progress dialog, since the error callback passed
                // to subscribe does nothing and no message is shown.
                view.hideProgress()
            }
            .subscribe({
                val response: String =
                    if (it.has(ERROR)) {
                        it.get(ERROR).asString
                    } else if (it.has(RESULT)) {
                        updateUserRealm(id, email, cellphone, password, photo)
                        "Alterado com sucesso."
                    } else ""

                view.resultChange(response)

                view.hideProgress()
            }, { })
    }

    private fun updateUserRealm(id: Long, email: String, cellphone: String, password: String, photo: String?) {
        // The record is found by id, so if nothing matches, the safe calls skip every field
        // assignment.
        val user = realm.where(CandidateUser::class.java)?.equalTo("id", id)?.findFirst()

        realm.executeTransaction {
            user?.email = email
            // The same numbers() conversion used for the request is applied here, so the stored
            // phone matches what was sent.
            user?.cellphone = cellphone.numbers()
            user?.password = password
            user?.photo = photo

            realm.insertOrUpdate(user)
        }
    }

    override fun loadImage(context: Context, data: Intent?) {
        var bm: Bitmap? = null
        if (data != null) {
            try {
                // The bitmap is read from the URI the gallery returned. If data is null or reading
                // throws IOException, bm stays null and showImage receives null.
                bm = MediaStore.Images.Media.getBitmap(context.contentResolver, data.data)
                bm?.compress(Bitmap.CompressFormat.PNG, 100, ByteArrayOutputStream())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        view.showImage(bm)
    }
}
