/*
 * Shows the candidate user's contracted offers in a list that can be narrowed by three toggles and
 * by the search box. onViewCreated starts request, which loads the offers from Api on an I/O
 * thread behind a progress dialog. On the main thread it then parses the LIST_OFERTA array with
 * Gson, labels each toggle with its count and installs a ContractedAdapter. Each toggle click
 * flips that toggle and calls changeList, which rebuilds the adapter from the full parsed list.
 * The pending request is held in disposables and cleared when the view is destroyed.
 */
package br.com.dorvaza.uber.feature.contact

import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.model.Contracted
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.DateUtil
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.LIST_OFERTA
import br.com.dorvaza.money.view.TextViewCheck

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.joda.time.DateTime

class ContractedFragment : MoneyFragment() {

    /**
     * Replaced both by request and by changeList; the search listener reads this field at query
     * time, so a query filters whichever adapter was installed last.
     */
    var adapter: ContractedAdapter? = null

    // The list request, disposed with the view its callback fills.
    private val disposables = CompositeDisposable()

    companion object {
        val TAG = "contracted-fragment"
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_contracted, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
    }

    /**
     * Clearing before super disposes a pending list request, so its callback, which looks up views
     * with !!, does not run against a destroyed view.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needed so onPrepareOptionsMenu is called for this fragment and the search box gets its
        // listener.
        setHasOptionsMenu(true)

        // Starting the request before the RecyclerView is set up is fine: observeOn posts the
        // result to the main thread, so the callback runs only after this method returns.
        request()

        val linearLayoutManager = LinearLayoutManager(activity)
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // The list stays empty until request installs the first adapter.
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = null
    }

    /**
     * Of the menu items the host provides, only search is shown while this fragment is active; the
     * query listener is attached again each time the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        val itemSearch = menu?.findItem(R.id.search)
        val itemNotification = menu?.findItem(R.id.action_notification)
        val itemChat = menu?.findItem(R.id.action_contact)
        val itemHelp = menu?.findItem(R.id.action_help)

        itemSearch?.isVisible = true
        itemNotification?.isVisible = false
        itemChat?.isVisible = false
        itemHelp?.isVisible = false

        val searchView = MenuItemCompat.getActionView(itemSearch) as SearchView
        search(searchView)
    }

    /**
     * Home pops this fragment off the back stack, and the result of super is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                activity.supportFragmentManager.popBackStack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun search(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the change as handled; before the response arrives adapter is
            // null and typing does nothing.
            override fun onQueryTextChange(newText: String): Boolean {
                adapter?.filter?.filter(newText)
                return true
            }

            // Returning false lets the SearchView run its default submit behaviour, since
            // filtering already happened on each change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    private fun request() {
        val titleProgress = getString(R.string.progress_warning)
        val messageProgress = getString(R.string.progress_loading)

        // The dialog cannot be dismissed by the user; both the error path and the success path
        // close it.
        val progress = activity.indeterminateProgressDialog(messageProgress, titleProgress)
        progress.setCancelable(false)


        // The range starts at a fixed instant and ends at the current time, so every load asks for
        // the same start.
        val from = DateUtil.convertToDateTime("2017-01-01T16:17:24.900-02:00")
        val to = DateTime.now()

        // Requires a candidate user with a non-null cpf; otherwise the !! throws before any
        // request is made.
        disposables.add(Api().listContracted(getCandidateUser()?.cpf!!,from,to)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Runs on the main thread because it follows observeOn; it shows the
                    // connection error and closes the dialog, and the empty error consumer below
                    // then ends the stream.
                    val message = getString(R.string.text_error_conection)
                    activity.alert(message).show()

                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({ data ->

                    when {
                        // Keys are tested in order, so ERROR wins over EXCEPTION and EXCEPTION
                        // over LIST_OFERTA; a response with none of them only closes the dialog.
                        data.has(ERROR) -> {
                            val title = getString(R.string.progress_warning)
                            val error = data.get(ERROR).asString
                            activity.alert(error,title).show()
                        }
                        data.has(EXCEPTION) -> {
                            val title = getString(R.string.progress_warning)
                            val error = data.get(EXCEPTION).asString
                            activity.alert(error,title).show()
                            // Unlike ERROR, an EXCEPTION response also leaves this screen.
                            fragmentManager.popBackStack()
                        }
                        data.has(LIST_OFERTA) -> {
                            val result = data.getAsJsonArray(LIST_OFERTA)
                            val gson = Gson()
                            val listType = object : TypeToken<List<Contracted>>() {

                            }.type
                            val list = gson.fromJson<List<Contracted>>(result, listType)

                            // Counts come from exact, case-sensitive flag matches; for flags P, M,
                            // P, R the labels read 2 Aprovados, 1 Contratados and 1 Cancelados.
                            val listaAprovado = list.filter { it.flag == "P" }.sortedByDescending { it.date }
                            var viewAprovado = view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved)
                            viewAprovado?.setText("${listaAprovado.size} Aprovados")
                            // Each toggle flips its own checked state first, so changeList reads
                            // the new state of all three; it always filters the full parsed list,
                            // not the one currently shown.
                            view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved)?.setOnClickListener {
                                view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved)?.changeAction()
                                changeList(list)
                            }


                            val listaContratado = list.filter { it.flag == "M" }.sortedByDescending { it.date }
                            var viewContratado = view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted)
                            viewContratado?.setText("${listaContratado.size} Contratados")
                            view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted)?.setOnClickListener {
                                view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted)?.changeAction()
                                changeList(list)
                            }

                            val listaCancelado = list.filter { it.flag == "R" }
                            var viewCancelado = view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel)
                            viewCancelado?.setText("${listaCancelado.size} Cancelados")
                            view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel)?.setOnClickListener {
                                view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel)?.changeAction()
                                changeList(list)
                            }

                            // The first adapter shows every offer in the order the response gave
                            // them; only changeList sorts by date.
                            adapter = ContractedAdapter(activity!!, list)
                            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                        }
                    }

                    // Also reached after an ERROR or EXCEPTION response, so the dialog closes on
                    // every successful reply.
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }, {
                    // Errors are already reported in doOnError
                }))
    }

    // Flags: "P" approved, "M" contracted, "R" cancelled
    internal fun changeList(list: List<Contracted>) {
        // The seven branches cover every combination with at least one toggle checked, and each
        // keeps exactly the checked flags, newest date first. For example, with approved and
        // cancelled checked and contracted unchecked, the fourth branch keeps P and R items. The
        // final else is reached only when all three are unchecked and installs an empty list.
        if (view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved).isCheked() && view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted).isCheked() && view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel).isCheked()) {
            adapter = ContractedAdapter(activity!!, list.sortedByDescending { it.date })
        } else if (view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved).isCheked() && !view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted).isCheked() && !view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel).isCheked()) {
            adapter = ContractedAdapter(activity!!, list.filter { it.flag == "P" }.sortedByDescending { it.date })
        } else if (view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved).isCheked() && view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted).isCheked() && !view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel).isCheked()) {
            adapter = ContractedAdapter(activity!!, list.filter { it.flag == "P" || it.flag == "M" }.sortedByDescending { it.date })
        } else if (view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved).isCheked() && !view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted).isCheked() && view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel).isCheked()) {
            adapter = ContractedAdapter(activity!!, list.filter { it.flag == "P" || it.flag == "R" }.sortedByDescending { it.date })
        } else if (!view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved).isCheked() && !view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted).isCheked() && view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel).isCheked()) {
            adapter = ContractedAdapter(activity!!, list.filter { it.flag == "R" }.sortedByDescending { it.date })
        } else if (!view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved).isCheked() && view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted).isCheked() && view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel).isCheked()) {
            adapter = ContractedAdapter(activity!!, list.filter { it.flag == "R" || it.flag == "M" }.sortedByDescending { it.date })
        } else if (!view!!.findViewById<TextViewCheck>(R.id.textViewCheck_aproved).isCheked() && view!!.findViewById<TextViewCheck>(R.id.textViewCheck_contracted).isCheked() && !view!!.findViewById<TextViewCheck>(R.id.textViewCheck_cancel).isCheked()) {
            adapter = ContractedAdapter(activity!!, list.filter { it.flag == "M" }.sortedByDescending { it.date })
        } else {
            adapter = ContractedAdapter(activity!!, ArrayList())
        }

        // The new adapter replaces the old one, and later search queries filter it through the
        // adapter field.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
