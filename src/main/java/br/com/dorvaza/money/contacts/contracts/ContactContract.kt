package br.com.dorvaza.money.contacts.contracts

import android.os.Bundle
import android.support.v7.widget.SearchView

import br.com.dorvaza.money.bases.BasePresenter
import br.com.dorvaza.money.bases.BaseView
import br.com.dorvaza.money.contacts.adapter.ContactsAdapter
import br.com.dorvaza.money.model.Contact

/**
 * Contract between the contacts screen and its presenter; the presenter drives every change to the
 * list shown.
 */
interface ContactContract {
    /**
     * showContacts may receive an empty list: the presenter sends one on each load to clear the
     * screen before filling it or showing the empty state.
     */
    interface View : BaseView {
        /**
         * Responsável por mostrar a lista
         */
        fun showContacts(contacts: ArrayList<Contact>)

        /**
         * Responsável por mostrar lista vazia
         */
        fun showListEmpty()

        /**
         * Responsável por mostrar o dialogo de exclusão
         */
        fun showDialogDeleteContact(contact: Contact)

    }

    /**
     * init accepts a null savedInstanceState on first creation; searchView accepts a null adapter,
     * in which case typing filters nothing.
     */
    interface Presenter : BasePresenter<View> {
        /**
         * Recupera variáveis passadas
         */
        fun init(savedInstanceState: Bundle?)

        /**
         * Responsável por carregar todos os contatos
         * do banco
         */
        fun loadContacts()

        /**
         * Responsável por tratar eventos de digitação
         * na barra de busca
         */
        fun searchView(searchView: SearchView, adapter: ContactsAdapter?)

        /**
         * Responsável por deletar um contato
         */
        fun deleteContact(contact: Contact)


    }
}
