/*
 * Defines the calls between the notification screen and its presenter: the presenter loads,
 * deletes and initializes, and the view shows the list, the empty state or a delete prompt.
 */
package br.com.dorvaza.money.notification.contracts

import android.os.Bundle
import br.com.dorvaza.money.bases.BasePresenter
import br.com.dorvaza.money.bases.BaseView
import br.com.dorvaza.money.notification.model.Notification

object NotificationContract {
    interface View : BaseView {
        fun showList(notifications: ArrayList<Notification>)
        fun showListEmpty()
        fun openDialogDelete(id: Long)
    }

    interface Presenter : BasePresenter<View> {
        fun getList()
        fun delete(id: Long)
        fun init(savedInstanceState: Bundle?)
    }
}
