/*
 * Binds a presenter to an activity's lifecycle: it is attached in onCreate after the base setup
 * and detached in onDestroy after the base teardown. Because onCreate reads mPresenter, subclasses
 * must have it assigned before that call, for example in a property initializer. Errors and
 * messages go to a dialog or long toasts.
 */
package br.com.dorvaza.money.bases

import android.content.Context
import android.os.Bundle
import android.widget.Toast

 abstract class BaseMvp<V: BaseView, T: BasePresenter<V>>: BaseActivity(), BaseView {

    protected abstract var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subclass is expected to implement V, the view type its presenter takes.
        mPresenter.attachView(this as V)
    }

    override val context: Context get() = this

    override fun showError(error: String?) {
        alertDialogBuilder("Atenção", error, false).show()
    }

    override fun showError(stringResId: Int) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(stringResId: Int) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
