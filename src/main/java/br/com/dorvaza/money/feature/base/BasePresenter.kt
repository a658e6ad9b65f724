/*
 * Presenter contract with a single start() entry point.
 */
package br.com.dorvaza.money.feature.base

interface BasePresenter {

    fun start()

}
