/*
 * Shows the logged-in user's statement as a list. Once the view exists, it sets up the
 * RecyclerView with no adapter, then request() fetches entries from the Api on an IO thread and
 * handles the JSON reply on the main thread. A progress dialog that cannot be cancelled covers the
 * call. The reply either shows an error alert, shows an exception alert and leaves the screen, or
 * fills the list with the newest entries first. The subscription is kept in disposable so
 * onDestroyView can cancel it, and the action bar's home button pops this fragment off the back
 * stack.
 */
package br.com.dorvaza.money.feature.account

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.model.Statement
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.DateUtil
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.LIST_EXTRATO

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_statement.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.joda.time.DateTime

class StatementFragment : MoneyFragment() {

    companion object {
        val TAG = "statement-fragment"
    }

    /**
     * Holds the pending statement request so it can be cancelled when the view is torn down; it
     * stays null until request() runs.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_statement, container, false)
    }

    override fun onResume() {
        super.onResume()

        (activity as AppCompatActivity).supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true)


        //list
        val layoutManager = LinearLayoutManager(activity)

        with(this.view) {
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = layoutManager
            // The list stays empty until a successful reply installs a StatementAdapter.
            recyclerView.adapter = null
        }

        request()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops a late reply from reaching the view and dialog after they are gone.
        disposable?.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Drops any items already in the menu, so this screen adds none of its own.
        menu?.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home){
            activity.supportFragmentManager.popBackStack()
        }

        return super.onOptionsItemSelected(item)
    }


    private fun request() {

        //inicia variaveis
        val start = DateUtil.convertToDateTime("2017-01-01T16:17:24.900-02:00")
        // The query covers a fixed start moment up to the current time.
        val finish = DateTime.now()
        val title = getString(R.string.progress_warning)
        val message = getString(R.string.progress_loading)
        val progressDialog = activity.indeterminateProgressDialog(message, title)

        // Because it cannot be cancelled, the user waits until one of the handlers below dismisses
        // it.
        progressDialog.setCancelable(false)

        // The !! throws before any request is sent if there is no candidateUser or its cpf is
        // null.
        disposable = Api().listExtract(candidateUser?.cpf!!, start, finish)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {

                    val error = getString(R.string.text_error_conection)
                    activity.alert(error).show()

                    // The check avoids dismissing a dialog that is no longer shown.
                    if (progressDialog.isShowing){
                        progressDialog.dismiss()
                    }

                }.subscribe({ jsonObject ->

                    if (jsonObject.has(ERROR)){

                        val error = jsonObject.get(ERROR).asString
                        activity.alert(error, getString(R.string.progress_warning)).show()

                    }else if (jsonObject.has(EXCEPTION)){

                        val exception = jsonObject.get(EXCEPTION).asString
                        activity.alert(exception, getString(R.string.progress_warning)).show()

                        // Leaves the statement screen after showing the alert; the progress dialog
                        // is still dismissed further down.
                        fragmentManager.popBackStack()

                    }else if (jsonObject.has(LIST_EXTRATO)) {

                        val array = jsonObject.getAsJsonArray(LIST_EXTRATO)
                        // The anonymous TypeToken keeps the generic List<Statement> type, so Gson
                        // builds Statement items instead of untyped maps.
                        val type = object : TypeToken<List<Statement>>() {}.type
                        val list = Gson().fromJson<List<Statement>>(array, type)

                        with(view) {

                            // Sorted by date in descending order, so newer entries come first.
                            recyclerView.adapter = StatementAdapter(activity, list.sortedByDescending { it.date })

                        }

                    }

                    // Runs after every branch, including a reply that has none of the three keys.
                    if (progressDialog.isShowing){
                        progressDialog.dismiss()
                    }

                }, {
                    // errors are already reported in doOnError
                })
    }

}
