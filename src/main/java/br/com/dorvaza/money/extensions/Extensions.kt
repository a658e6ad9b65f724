package br.com.dorvaza.money.extensions

import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Responsável por exibir a view
 */
fun View.show() {
    this.visibility = View.VISIBLE
}

/**
 * Responsável por esconder a view
 */
fun View.hide() {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    this.visibility = View.GONE
}

/**
 * Executa em background e observa o resultado
 * na thread principal
 */
fun <T> addThreads(observable: Observable<T>): Observable<T> {
    // Upstream work runs on the IO pool; results arrive on the main thread, where views may be
    // touched.
    return observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
