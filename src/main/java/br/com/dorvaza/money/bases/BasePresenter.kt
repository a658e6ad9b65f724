/*
 * Presenter contract: a view is held between attachView and detachView.
 */
package br.com.dorvaza.money.bases

interface BasePresenter<in V : BaseView> {
    fun attachView(view:V)
    fun detachView()
}
