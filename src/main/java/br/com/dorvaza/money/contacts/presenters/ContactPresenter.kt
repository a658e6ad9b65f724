/*
 * Loads contacts from the default Realm newest first and hands them to the attached view, or shows
 * the empty state when there are none. It also connects typing in a search box to the adapter's
 * filter and reloads the list after each delete, so the view always reflects the database.
 */
package br.com.dorvaza.money.contacts.presenters

import android.os.Bundle
import android.support.v7.widget.SearchView

import br.com.dorvaza.money.bases.BasePresenterImpl
import br.com.dorvaza.money.contacts.adapter.ContactsAdapter
import br.com.dorvaza.money.contacts.contracts.ContactContract
import br.com.dorvaza.money.model.Contact
import br.com.dorvaza.money.util.DataBase

import io.realm.Realm
import io.realm.Sort

class ContactPresenter : BasePresenterImpl<ContactContract.View>(),
        ContactContract.Presenter {

    override fun init(savedInstanceState: Bundle?) {
        loadContacts()
    }

    override fun loadContacts() {
        val realm = Realm.getDefaultInstance()
        val result = realm.where(Contact::class.java).findAll().sort("date", Sort.DESCENDING)
        // The view first gets an empty list, so an empty result still clears rows shown before the
        // empty state.
        mView?.showContacts(ArrayList())
        if (result.isEmpty()) {
            mView?.showListEmpty()
        } else {
            // Copies are detached from Realm, so the list stays readable after the instance is
            // closed below.
            val list = realm.copyFromRealm(result)
            mView?.showContacts(java.util.ArrayList(list))
        }
        realm.close()

    }

    override fun searchView(searchView: SearchView, adapter: ContactsAdapter?) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke reruns the adapter's filter; with no adapter the text is ignored
                // but still reported as handled.
                adapter?.let {
                    val filter = it.filter
                    filter?.filter(newText)
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    override fun deleteContact(contact: Contact) {
        // Reloading afterwards shows the remaining contacts, or the empty state once the last one
        // is removed.
        DataBase.deleteObject(contact.id, Contact())
        loadContacts()
    }
}
