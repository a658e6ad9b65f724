/*
 * Lists Instituicao entries in an AdapterView and narrows them with a case-insensitive substring
 * match on descricao. dataList stays fixed, while filteredInstitutions holds what is shown, and
 * count, item and view all read from it. The Filter builds a new list from dataList on each query,
 * and publishResults swaps it in and notifies the view. Each query therefore starts from the full
 * list, not from the previous result.
 */
package br.com.dorvaza.money.feature.nova_inscricao

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import br.com.dorvaza.money.model.Instituicao

import java.util.ArrayList

class InstituitionAdapter(mContext: Context,
                          private val itemLayout: Int,
                          private var dataList : List<Instituicao>) : ArrayAdapter<Instituicao>(mContext, itemLayout, dataList), Filterable {
    /**
     * Starts as the same list as dataList, so every entry shows until the first filter result is
     * published.
     */
    var filteredInstitutions = dataList

    override fun getCount(): Int {
        return filteredInstitutions.size
    }

    override fun getItem(position: Int): Instituicao {
        return filteredInstitutions[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            val inflater = LayoutInflater.from(parent.context)
            convertView = inflater.inflate(itemLayout, parent, false)
        }

        // Get current item
        val tvTitle = convertView!!.findViewById<View>(android.R.id.text1) as TextView
        tvTitle.text = filteredInstitutions[position].descricao

        return convertView
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                // Runs off the main thread, so the shown list changes only in publishResults.
                var filtered = if (charString.isEmpty()) {
                    dataList
                } else {
                    val filteredList = ArrayList<Instituicao>()
                    dataList.forEach { p ->
                        if (p.descricao.toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(p)
                    }
                    filteredList
                }

                if(filtered == null)
                    filtered = dataList

                val filterResults = Filter.FilterResults()
                filterResults.values = filtered

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: Filter.FilterResults) {
                // A null result falls back to the full list. notifyDataSetChanged makes the view
                // call getCount and getView again against the new list.
                filteredInstitutions = if (filterResults.values == null) dataList else filterResults.values as MutableList<Instituicao>
                notifyDataSetChanged()
            }
        }
    }
}
