/*
 * Lists course offers found by institution or course name for a city, course type, modality and
 * search type, using the same list, search menu and progress-dialog handling as `CoursesFragment`.
 * The secondary constructor stores its six values in fields and in the arguments, and
 * `onViewCreated` always reloads them from the arguments before passing them to `request`. The
 * response is a JSON object that `request` checks in a fixed order for the keys ERROR, EXCEPTION
 * and LIST_COURSES. An error alert leaves the screen in place, while an exception alert pops the
 * fragment. A course list is parsed with Gson: a JSON null returns to the previous screen, and an
 * empty array shows the `textopadrao` placeholder. Any other list gets a new `CoursesAdapter`.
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
import br.com.dorvaza.money.model.Course
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.LIST_COURSES

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_courses.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class OtherCoursesFragment() : MoneyFragment() {

    companion object {
        val TAG = "courses-fragment"
    }

    /**
     * Replaced on each successful list response; the search listener filters whatever adapter is
     * current.
     */
    var adapter: CoursesAdapter? = null

    /**
     * Starts as a default instance so the field is never uninitialized, even when the arguments
     * are not yet read.
     */
    private var cbe: CBE_CANDIDATO_BOLSA_CURSO = CBE_CANDIDATO_BOLSA_CURSO()
    /**
     * These four fields and `idCidade` have no initializer; the `init` block gives them their
     * first values, which Kotlin requires for non-null properties.
     */
    private var modalidade: String
    private var tipoCurso: String
    private var tipoBusca: String
    private var nomeBusca: String
    private var idCidade: Long

    constructor(cbe: CBE_CANDIDATO_BOLSA_CURSO,
                modalidade: String,
                idCidade: Long,
                tipoCurso: String,
                tipoBusca: String,
                nomeBusca: String) : this() {
        this.cbe = cbe
        this.modalidade = modalidade
        this.idCidade = idCidade
        this.tipoCurso = tipoCurso
        this.tipoBusca = tipoBusca
        this.nomeBusca = nomeBusca
        arguments = Bundle().apply {
            // The keys written here are the same keys `onViewCreated` reads, and `cbe` is stored
            // as JSON with its null fields included.
            putString("cbe", GsonBuilder().serializeNulls().create().toJson(cbe))
            putString("modalidade", modalidade)
            putLong("idCidade", idCidade)
            putString("tipoCurso", tipoCurso)
            putString("tipoBusca", tipoBusca)
            putString("nomeBusca", nomeBusca)
        }
    }

    /**
     * Property initializers and this block run in the primary constructor, before the secondary
     * constructor body, so the secondary constructor's assignments overwrite these defaults.
     * When the system recreates the fragment through the no-arg constructor, onViewCreated takes
     * the values back from the arguments that the secondary constructor stored.
     */
    init {

        modalidade = ""
        tipoCurso = ""
        tipoBusca = ""
        nomeBusca = ""
        idCidade = 0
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

        // Lets `onPrepareOptionsMenu` run for this fragment, which shows only the search item.
        setHasOptionsMenu(true)

        getView().recyclerView.setHasFixedSize(true)

        val manager = LinearLayoutManager(activity)

        getView().recyclerView.layoutManager = manager

        getView().recyclerView.setHasFixedSize(true)
        // Shows the adapter this instance already built, if any, while the new request is in
        // progress.
        getView().recyclerView.adapter = adapter

        // The values are read back even when the constructor already set them, so a fresh fragment
        // and a system-recreated one make the same request.
        arguments?.let {
            cbe = Gson().fromJson(it.getString("cbe"), CBE_CANDIDATO_BOLSA_CURSO::class.java)
            modalidade = it.getString("modalidade")
            // `Bundle.getLong` returns 0 when the key is absent, which matches the default the
            // `init` block sets.
            idCidade = it.getLong("idCidade")
            tipoCurso = it.getString("tipoCurso")
            tipoBusca = it.getString("tipoBusca")
            nomeBusca = it.getString("nomeBusca")
        }
        // The fields are passed in as arguments, so `request` only uses the values taken from the
        // bundle.
        request(idCidade, tipoCurso, tipoBusca, nomeBusca, modalidade)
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
                adapter?.filter?.filter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    private fun request(idCidade: Long,
                        tipoCurso: String,
                        tipoBusca: String,
                        nomeBusca: String,
                        modalidade: String) {

        val message = getString(R.string.progress_warning)
        val loading = getString(R.string.progress_loading)

        // The dialog is created before the call starts and closed on every path below, successful
        // or failed.
        val progress = activity.indeterminateProgressDialog(loading, message)
        progress.show()
        progress.setCancelable(false)

        // Runs on the io scheduler and delivers on the main thread, because each handler updates
        // dialogs or views.
        Api().listarOfertaPorInstituicaoOuCurso(idCidade,
                tipoCurso,
                modalidade,
                tipoBusca,
                nomeBusca)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Runs before the subscribe error callback: it shows the connection alert and
                    // closes the dialog, and the later check keeps the callback from dismissing it
                    // again.
                    activity.alert(getString(R.string.text_error_conection)).show()
                    if (progress != null && progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({

                    // Only the first matching key is handled, so a response holding both ERROR and
                    // LIST_COURSES shows just the error. The error alert uses the warning string
                    // as its title and keeps the user on this screen.
                    if (it.has(ERROR)) {
                        activity.alert(it.get(ERROR).asString, getString(R.string.progress_warning)).show()
                    } else if (it.has(EXCEPTION)) {
                        activity.alert(it.get(EXCEPTION).asString).show()
                        // An exception ends the screen: after the alert, the fragment is popped
                        // from the back stack.
                        fragmentManager.popBackStack()
                    } else if (it.has(LIST_COURSES)) {
                        val jsonElement = it.get(LIST_COURSES)
                        // A TypeToken supplies the full `List<Course>` type, which a plain class
                        // literal cannot carry at runtime because of generic erasure.
                        val listType = object : TypeToken<List<Course>>() {}.type
                        // Gson gives null for a JSON null, and `emptyList()` then keeps `courses`
                        // non-null.
                        val courses: List<Course> = Gson().fromJson(jsonElement, listType) ?: emptyList()
                        // A null list leaves the screen, while an empty list stays. For example,
                        // LIST_COURSES = null shows the alert and pops back, but LIST_COURSES = []
                        // shows `textopadrao` over an empty adapter.
                        if (jsonElement.isJsonNull) {

                            activity.alert("Não temos cursos com vagas disponíveis").show()
                            activity.supportFragmentManager.popBackStack()
                        } else {
                            if(courses.isEmpty()) {
                                getView().textopadrao.visibility = View.VISIBLE
                            } else {
                                // INVISIBLE hides the placeholder but keeps its layout space, so
                                // the list does not shift between the two cases.
                                getView().textopadrao.visibility = View.INVISIBLE
                            }
                            adapter = CoursesAdapter(activity, this, courses, candidateUser, cbe)
                            getView().recyclerView.adapter = adapter
                        }
                    }

                    // Reached on every successful response, including one with none of the three
                    // keys, which closes the dialog without changing the list.
                    if (progress != null && progress.isShowing) {
                        progress.dismiss()
                    }
                }, {
                    // Request errors are already reported in doOnError; a failure in the handler
                    // above must still close the dialog.
                    if (progress != null && progress.isShowing) {
                        // Reached when a handler step above throws, so the dialog still closes in
                        // that case.
                        progress.dismiss()
                    }
                })
    }
}
