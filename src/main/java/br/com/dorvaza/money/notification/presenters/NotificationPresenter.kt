/*
 * Loads the stored notifications for the view: init and delete both end in getList, which reads
 * every Notification from the default Realm and calls either showListEmpty or showList. mView may
 * be null, and then that call is skipped.
 */
package br.com.dorvaza.money.notification.presenters

import android.os.Bundle

import br.com.dorvaza.money.bases.BasePresenterImpl
import br.com.dorvaza.money.notification.contracts.NotificationContract
import br.com.dorvaza.money.notification.model.Notification
import br.com.dorvaza.money.util.DataBase

import io.realm.Realm

class NotificationPresenter : BasePresenterImpl<NotificationContract.View>(),
        NotificationContract.Presenter {

    override fun init(savedInstanceState: Bundle?) {
        getList()
    }

    override fun getList() {
        val result = Realm.getDefaultInstance().where(Notification::class.java).findAll()
        if (result.isEmpty()) {
            mView?.showListEmpty()
        } else {
            // Detached copies, so the list shown does not follow later database changes.
            val list = Realm.getDefaultInstance().copyFromRealm(result)
            mView?.showList(java.util.ArrayList(list))
        }
    }

    override fun delete(id: Long) {
        DataBase.deleteObject(id, Notification())
        // Reloads so the removed row disappears, or the empty state shows if it was the last one.
        getList()
    }
}
