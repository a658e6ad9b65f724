/*
 * Shows saved notifications in a list screen and asks for confirmation before deleting one,
 * working through the presenter from NotificationContract. onCreate only sets the layout, and
 * onPostCreate then builds the toolbar and adapter before calling the presenter's init. A long
 * press on a row reaches openDialogDelete through the adapter callback, and only the "Sim" button
 * passes that id on to the presenter's delete.
 */
package br.com.dorvaza.money.notification.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BaseMvp
import br.com.dorvaza.money.extensions.hide
import br.com.dorvaza.money.extensions.show
import br.com.dorvaza.money.notification.adapter.NotificationAdapter
import br.com.dorvaza.money.notification.contracts.NotificationContract
import br.com.dorvaza.money.notification.model.Notification
import br.com.dorvaza.money.notification.presenters.NotificationPresenter
import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : BaseMvp<NotificationContract.View, NotificationContract.Presenter>(),
                             NotificationContract.View {
    // Set only in setupAdapter, so showList fails with an uninitialized-property error if it runs
    // before onPostCreate.
    private lateinit var mAdapter: NotificationAdapter
    override var mPresenter: NotificationContract.Presenter = NotificationPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupToolbar(getString(R.string.text_menu_notification))
        setupAdapter()
        // Runs after setupAdapter, so mAdapter already exists if the presenter shows the list
        // during init.
        mPresenter.init(savedInstanceState)
    }

    private fun setupAdapter() {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list, which showList later fills.
        mAdapter = NotificationAdapter(this, arrayListOf(), { id -> openDialogDelete(id) })
        recyclerView.adapter = mAdapter
        recyclerView.requestFocus()
    }

    override fun showList(notifications: ArrayList<Notification>) {
        // showList and showListEmpty toggle the placeholder text and the list in opposite ways, so
        // only one of them is visible.
        textopadrao.hide()
        recyclerView.show()
        mAdapter.updateValues(notifications)
    }

    override fun showListEmpty() {
        recyclerView.hide()
        textopadrao.show()
    }

    override fun openDialogDelete(id: Long) {
        // Only the positive button triggers a delete; the negative button or a dismissal just
        // closes the dialog.
        AlertDialog.Builder(this)
            .setTitle("Atenção")
            .setMessage("Deseja deletar esta notificação?")
            .setOnDismissListener { dialog -> dialog.dismiss() }
            .setPositiveButton("Sim") { dialog, _ -> mPresenter.delete(id) }
            .setNegativeButton("Não") { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
}
