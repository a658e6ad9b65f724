/*
 * Loads the FAQ from the server when the view is created and shows it as an expandable list of
 * questions and answers through ExpandableAdapter. A non-cancelable progress dialog covers the
 * request. The response is parsed with Gson into Faq objects, whose question and answer fill the
 * header list and the map handed to the adapter. The subscription is kept so it can be disposed
 * when the view is destroyed.
 */
package br.com.dorvaza.money.feature.help

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import br.com.dorvaza.money.R
import br.com.dorvaza.money.model.Faq
import br.com.dorvaza.money.request.Api
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class FaqFragment : Fragment() {


    val listDataHeader: ArrayList<String> = ArrayList()


    val listDataChild: HashMap<String, String> = HashMap()

    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.faq_fragment, container, false)
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        request()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops a pending response from reaching the callbacks below, which dereference
        // the view with !!.
        disposable?.dispose()
    }

    private fun request() {

        val warning = getString(R.string.progress_warning)
        val load = getString(R.string.progress_loading)
        val dialog = activity.indeterminateProgressDialog(load, warning)
        dialog.setCancelable(false)


        // The request runs on the io scheduler and its callbacks run on the main thread, where the
        // dialog and the list view may be touched.
        disposable = Api().listFaq().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError({
                    val message = getString(R.string.text_error_conection)
                    activity.alert(message, null).show()

                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }

                })
                .subscribe({
                    // An empty response leaves the list as it was but still dismisses the dialog
                    // below.
                    if (it.size() > 0) {
                        val type = object : TypeToken<List<Faq>>() {}.type
                        val list: List<Faq> = Gson().fromJson(it, type)


                        // The header list is emptied first, since a recreated view requests again. A
                        // repeated question appears once per entry in the header list but keeps only
                        // its last answer in the map.
                        listDataHeader.clear()
                        for (faq in list) {
                            listDataHeader.add(faq.pergunta)
                            listDataChild.put(faq.pergunta, faq.resposta)
                        }


                        view!!.findViewById<ExpandableListView>(R.id.expandableListView).setGroupIndicator(null)
                        view!!.findViewById<ExpandableListView>(R.id.expandableListView).setAdapter(ExpandableAdapter(context!!, listDataHeader, listDataChild))

                    }
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }

                }, { })
    }
}
