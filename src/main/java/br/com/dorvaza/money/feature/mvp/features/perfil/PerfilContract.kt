/*
 * Declares the MVP pair for the profile screen. The View displays the stored user, a picked image
 * and the message that comes back from an update. The Presenter loads the user, opens the image
 * picker, decodes the chosen image and sends profile changes.
 */
package br.com.dorvaza.money.feature.mvp.features.perfil

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.app.Fragment

import br.com.dorvaza.money.feature.base.BasePresenter
import br.com.dorvaza.money.feature.base.BaseView
import br.com.dorvaza.money.model.CandidateUser

interface PerfilContract {

    interface View : BaseView<Presenter> {

        fun resultChange(message: String)
        fun showUser(user: CandidateUser?)
        fun showImage(bitmap: Bitmap?)
    }

    interface Presenter : BasePresenter {

        fun loadUser()
        fun loadImage(context: Context, data: Intent?)
        fun changeImageUser(fragment: Fragment)
        fun updateUser(id: Long, email: String, cellphone: String, password: String, photo: String?)
    }
}
