/*
 * Profile screen that shows the logged-in user, lets them pick a new photo, saves edited fields
 * and logs out. The presenter is created in onCreate, and onResume calls start, which loads the
 * user from Realm into showUser. A picked photo comes back through onActivityResult, is decoded by
 * the presenter, and is kept in imageUser by showImage. Saving passes the field values and photo
 * to the presenter, which reports the outcome through the progress dialog and resultChange.
 * Quitting clears the stored user and restarts at login.
 */
package br.com.dorvaza.money.feature.mvp.features.perfil

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.login.activities.LoginActivity
import br.com.dorvaza.money.model.CandidateUser
import br.com.dorvaza.money.util.Image
import br.com.dorvaza.money.util.formattingCpf
import br.com.dorvaza.money.util.formattingPhone
import br.com.dorvaza.money.util.getBytesFromBitmap

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class PerfilFragment : MoneyFragment(), PerfilContract.View {

    companion object {
        val TAG = "perfil-fragment"
    }

    private lateinit var presenter: PerfilContract.Presenter
    private var imageUser: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PerfilPresenter's constructor also calls setPresenter with itself, so both assignments
        // store the same object.
        presenter = PerfilPresenter(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_perfil, container, false)
    }

    @SuppressLint("DefaultLocale")
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView().findViewById<Button>(R.id.button_save).setOnClickListener {
            // The id comes from the inherited candidateUser. If no new image yields bytes, the
            // user's existing photo string is sent instead, which keeps the current photo.
            presenter.updateUser(candidateUser?.id!!,
                getView().findViewById<EditText>(R.id.editText_email).text.toString(),
                getView().findViewById<EditText>(R.id.editText_phone).text.toString(),
                getView().findViewById<EditText>(R.id.editText_celular_email).text.toString(),
                if (getBytesFromBitmap(imageUser)?.isEmpty()!!) candidateUser?.photo else getBytesFromBitmap(imageUser))
        }

        getView().findViewById<CircleImageView>(R.id.imageView_user).setOnClickListener {
            presenter.changeImageUser(this)
        }

        getView().findViewById<Button>(R.id.button_quit).setOnClickListener {
            quit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the gallery request reaches the presenter. Cancelled picks
        // and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Image.SELECT_FILE) {
                presenter.loadImage(activity, data)
            }
        }
    }

    /**
     * The fields are filled only while no image has been picked. Because onResume reloads the
     * user, this guard stops a later resume from overwriting the chosen photo and the text the
     * user has edited.
     */
    override fun showUser(user: CandidateUser?) {
        user?.let {
            if (imageUser == null) {
                // The default avatar is set first, so it stays in place when there is no stored
                // photo or the stored photo is empty.
                getView().findViewById<CircleImageView>(R.id.imageView_user).setImageResource(R.drawable.default_avatar)

                if (it.photo != null) {
                    if (candidateUser?.photo != "") {
                        // The stored photo is a Base64 string, which is decoded to bytes and then
                        // to a bitmap.
                        val decodedString = Base64.decode(candidateUser?.photo, Base64.DEFAULT)
                        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                        getView().findViewById<CircleImageView>(R.id.imageView_user).setImageBitmap(decodedByte)
                    }
                }

                getView().findViewById<TextView>(R.id.textView_name).text = it.name
                getView().findViewById<TextView>(R.id.textView_cpf).text = "CPF: ${formattingCpf(it.cpf)}"
                getView().findViewById<EditText>(R.id.editText_email).setText(it.email)
                getView().findViewById<EditText>(R.id.editText_phone).setText(it.cellphone.formattingPhone())
                getView().findViewById<EditText>(R.id.editText_celular_email).setText(it.password)
            }
        }
    }

    override fun showImage(bitmap: Bitmap?) {
        // Keeping the bitmap here lets the save button send it and blocks showUser from refilling
        // the screen.
        imageUser = bitmap
        getView().findViewById<CircleImageView>(R.id.imageView_user).setImageBitmap(bitmap)
    }

    override fun setPresenter(presenter: PerfilContract.Presenter) {
        this.presenter = presenter
    }

    override fun showProgress() {
        // A single non-cancellable dialog is created lazily and reused on later calls.
        if (progress == null) {
            val title = getString(R.string.progress_warning)
            val message = getString(R.string.progress_loading)
            progress = activity.indeterminateProgressDialog(message, title)
            progress?.setCancelable(false)
            progress?.show()
        } else {
            progress?.show()
        }
    }

    override fun hideProgress() {
        // Copying the property into a local value lets the null check smart-cast it, and the
        // dialog is dismissed only while it is showing.
        val progress = this.progress
        if (progress != null) {
            if (progress.isShowing) {
                progress.dismiss()
            }
        }
    }

    override fun resultChange(message: String) {
        val title = getString(R.string.progress_warning)

        activity.alert(message, title).show()
    }

    private fun quit() {
        // Every CandidateUser record is deleted inside one transaction before the login screen
        // opens.
        realm?.beginTransaction()

        realm?.delete(CandidateUser::class.java)

        realm?.commitTransaction()

        val intent = Intent()
        intent.setClass(activity, LoginActivity::class.java)
        // The flags clear the existing task, so back navigation cannot return to this screen after
        // logout.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }
}
