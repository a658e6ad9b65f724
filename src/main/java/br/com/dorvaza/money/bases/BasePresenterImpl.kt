/*
 * Default presenter that keeps its view only between attach and detach and reads an app-wide
 * context from ApplicationController. mView is null once detached, so subclasses must check it
 * before use.
 */
package br.com.dorvaza.money.bases

import br.com.dorvaza.money.feature.ApplicationController

 open class BasePresenterImpl<V: BaseView>: BasePresenter<V> {

    protected var mView: V? = null

    protected val tag by lazy { javaClass.simpleName }

    protected val TAG: String
        get() = tag

    protected val mContext = ApplicationController.getGlobalContext()

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }

    /**
     * A String comes back as is; an Int is read as a string resource id. Any other type, or a
     * missing context, yields an empty string.
     */
    fun translate(resource: Any): String {
        when (resource) {
            is String -> {
                return resource
            }
            is Int -> {
                return mContext?.getString(resource) ?: ""
            }
            else -> {
                // Caso não seja enviado String/Int
                return ""
            }
        }
    }
}
