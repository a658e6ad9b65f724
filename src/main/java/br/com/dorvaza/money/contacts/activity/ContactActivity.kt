/*
 * Shows the saved contacts through a presenter. onPostCreate builds the RecyclerView and its
 * ContactsAdapter, and onResume asks the presenter to load the data. The presenter answers through
 * showContacts or showListEmpty. The search item's SearchView and the adapter are handed to the
 * presenter together. A long press on a row opens a confirmation dialog, and its positive button
 * asks the presenter to delete that contact.
 */
package br.com.dorvaza.money.contacts.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.Menu

import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BaseMvp
import br.com.dorvaza.money.contacts.adapter.ContactsAdapter
import br.com.dorvaza.money.contacts.contracts.ContactContract
import br.com.dorvaza.money.contacts.presenters.ContactPresenter
import br.com.dorvaza.money.extensions.show
import br.com.dorvaza.money.model.Contact

import kotlinx.android.synthetic.main.activity_contacts.*

import me.drakeet.materialdialog.MaterialDialog

class ContactActivity : BaseMvp<ContactContract.View, ContactContract.Presenter>(), ContactContract.View {

    private var mMaterialDialog: MaterialDialog? = null
    private lateinit var mAdapter: ContactsAdapter

    override var mPresenter: ContactContract.Presenter = ContactPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            it.findItem(R.id.search)?.let { item ->
                val searchView = item.actionView as SearchView
                // mAdapter is lateinit and is only assigned in onPostCreate. This call relies on
                // the menu being prepared after that point, otherwise it throws
                // UninitializedPropertyAccessException.
                mPresenter.searchView(searchView, mAdapter)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupToolbar()
        setupAdapter()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first, so the presenter is asked again each time
        // the screen comes back into view.
        mPresenter.init(null)
    }

    private fun setupAdapter() {
        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = LinearLayoutManager(this)

        // The adapter starts with an empty list. The lambda is the adapter's long-click callback,
        // which opens the delete dialog for the pressed contact.
        mAdapter = ContactsAdapter(this, arrayListOf()) { showDialogDeleteContact(it) }
        recyclerView.adapter = mAdapter

        recyclerView.requestFocus()
    }

    override fun showDialogDeleteContact(contact: Contact) {

        // The dialog is kept in a field so both button handlers can dismiss it. Each call replaces
        // the previous reference.
        mMaterialDialog = MaterialDialog(this)
            .setTitle("Deletar contato")
            .setMessage("Deseja realmente deletar este contato da lista?")
            .setCanceledOnTouchOutside(false)
            .setNegativeButton("Não") {
                mMaterialDialog?.dismiss()
            }
            .setPositiveButton("Sim") {
                mPresenter.deleteContact(contact)
                mMaterialDialog?.dismiss()
            }

        mMaterialDialog?.show()
    }

    override fun showListEmpty() {
        // This only makes the placeholder text visible. The recyclerView's visibility is left as
        // it was.
        textopadrao.show()
    }

    override fun showContacts(contacts: ArrayList<Contact>) {
        recyclerView.show()
        mAdapter.updateValues(contacts)
    }
}
