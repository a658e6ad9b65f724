/*
 * Shows the courses on offer for the candidate's unit and city in a RecyclerView, with a toolbar
 * search box that filters the list as the user types. The secondary constructor keeps `cbe` both
 * in the field and in the arguments, and `onViewCreated` restores it from there, sets up the list
 * and starts `request()`. `request()` holds a non-cancelable progress dialog open while
 * `Api().listarOferta` runs on the io scheduler. On the main thread it then either returns to the
 * previous screen when there are no courses or installs a new `CoursesAdapter`. The search
 * listener reaches the data only through the `adapter` field, so typing does nothing until a
 * request has filled it.
 */
package br.com.dorvaza.money.feature.courses_available

import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.model.CBE_CANDIDATO_BOLSA_CURSO
import br.com.dorvaza.money.request.Api

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_courses.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class CoursesFragment() : MoneyFragment() {

    companion object {
        val TAG = "courses-fragment"
    }

    /**
     * Null until a request returns at least one course; `onViewCreated`, the search listener and
     * `request()` all read or replace it through this one field.
     */
    var adapter: CoursesAdapter? = null

    /**
     * The secondary constructor sets this and keeps it in the arguments, from which onViewCreated
     * sets it again when the system recreates the fragment through the no-arg constructor.
     */
    private lateinit var cbe: CBE_CANDIDATO_BOLSA_CURSO

    /**
     * `serializeNulls` writes null fields out as JSON null, so the copy stored under "cbe" carries
     * every field of the object.
     */
    constructor(cbe: CBE_CANDIDATO_BOLSA_CURSO) : this() {
        this.cbe = cbe
        arguments = Bundle().apply { putString("cbe", GsonBuilder().serializeNulls().create().toJson(cbe)) }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_courses, container, false)
    }

    override fun onResume() {
        super.onResume()

        activity.also {
            val ab = (it as AppCompatActivity).getSupportActionBar()
            ab?.setDisplayHomeAsUpEnabled(true)
            ab?.setHomeButtonEnabled(true)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The success handler in `request()` passes `cbe` to the adapter, so when this field was
        // not set by the constructor the arguments must hold "cbe".
        if (!::cbe.isInitialized) arguments?.getString("cbe")?.let { cbe = Gson().fromJson(it, CBE_CANDIDATO_BOLSA_CURSO::class.java) }
        setHasOptionsMenu(true)

        getView().recyclerView.setHasFixedSize(true)

        val manager = LinearLayoutManager(activity)

        getView().recyclerView.layoutManager = manager

        getView().recyclerView.setHasFixedSize(true)
        // On first creation this is null; if this instance already built an adapter, the list
        // shows it at once until `request()` replaces it.
        getView().recyclerView.adapter = adapter

        request()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        val search = menu?.findItem(R.id.search)
        val notification = menu?.findItem(R.id.action_notification)
        val contact = menu?.findItem(R.id.action_contact)
        val help = menu?.findItem(R.id.action_help)

        // Of the four items looked up, only search is shown on this screen; the safe calls skip
        // any item the menu lacks.
        search?.isVisible = true
        notification?.isVisible = false
        contact?.isVisible = false
        help?.isVisible = false

        val searchView = MenuItemCompat.getActionView(search) as SearchView

        search(searchView)
    }

    private fun search(searchView: SearchView) {

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Filters on every keystroke, so the list follows the query without a submit;
                // before the adapter exists the safe call drops the text.
                adapter?.filter?.filter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves the submit to the SearchView's default handling, because
                // filtering already happened in `onQueryTextChange`.
                return false
            }
        })
    }

    private fun request() {

        val message = getString(R.string.progress_warning)
        val loading = getString(R.string.progress_loading)

        val progress = activity.indeterminateProgressDialog(loading, message)
        progress.show()
        // The user cannot close the dialog; only the error hook or one of the two subscribe
        // callbacks below dismisses it.
        progress.setCancelable(false)

        // The call runs on the io scheduler and its results come back on the main thread, because
        // every handler touches dialogs or views.
        Api().listarOferta(candidateUser?.id_unit!!, candidateUser?.id_city_unit!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // This runs before the subscribe error callback, so a failed request shows the
                    // connection alert and closes the dialog here; the later `isShowing` checks
                    // keep a second dismiss from acting.
                    activity.alert(getString(R.string.text_error_conection)).show()
                    if (progress != null && progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({

                    // Destructuring takes the response's first component, which holds the course
                    // list.
                    val (courses) = it

                    if (courses.isEmpty()) {

                        activity.alert("Não temos cursos com vagas disponíveis").show()
                        // With no courses the adapter is left unchanged and the fragment is
                        // popped, so the user returns to the previous screen after the alert.
                        activity.supportFragmentManager.popBackStack()
                    } else {

                        adapter = CoursesAdapter(activity, this, courses, candidateUser, cbe)
                        getView().recyclerView.adapter = adapter
                    }

                    if (progress != null && progress.isShowing) {
                        progress.dismiss()
                    }
                }, {
                    // Request errors are already reported in doOnError; a failure in the handler
                    // above must still close the dialog.
                    if (progress != null && progress.isShowing) {
                        progress.dismiss()
                    }
                })
    }
}
