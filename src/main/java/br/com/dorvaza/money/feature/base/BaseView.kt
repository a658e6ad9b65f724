/*
 * View contract for progress display and receiving a presenter of type T.
 */
package br.com.dorvaza.money.feature.base

interface BaseView<T> {

    fun showProgress()

    fun hideProgress()

    fun setPresenter(presenter: T)

}
