/*
 * Binds Contracted records to rows showing a name, a reformatted date and a Portuguese status
 * label, and filters rows by name. The list passed in stays fixed. mFilteredList holds the rows
 * shown: it starts as the full list and the filter replaces it, and both binding and the item
 * count read from it.
 */
package br.com.dorvaza.uber.feature.contact

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import br.com.dorvaza.money.R
import br.com.dorvaza.money.model.Contracted
import br.com.dorvaza.money.model.domain.ContractedStatus
import br.com.dorvaza.money.util.formattingDate

class ContractedAdapter(val context: Context, val list: List<Contracted>) : RecyclerView.Adapter<ContractedAdapter.ViewHolder>(), Filterable {
    private var mFilteredList: List<Contracted>? = null

    init {
        mFilteredList = list
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val contact = mFilteredList!![position]
        // Only the text before the 'T' is parsed, so any time of day is dropped; the parsed
        // result's millis are then formatted again for display.
        val date = formattingDate(contact.date.split("T")[0])

        holder?.textViewName?.text = contact.name
        holder?.textViewDate?.text = formattingDate(date.millis)

        // Flags are compared with the enum constant names P, M and R; any other flag leaves the
        // situation text as it was.
        if (contact.flag == ContractedStatus.P.toString()) {
            holder?.textViewSituation?.text = "APROVADO"
        } else if (contact.flag == ContractedStatus.M.toString()) {
            holder?.textViewSituation?.text = "CONTRATADO"
        } else if (contact.flag == ContractedStatus.R.toString()) {
            holder?.textViewSituation?.text = "CANCELADO"
        }
    }

    override fun getItemCount(): Int {
        return mFilteredList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ContractedAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.adapter_contracted, parent, false);
        return ContractedAdapter.ViewHolder(v);
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // This runs on a worker thread, so the shown list changes only in publishResults.
                val filterResults = FilterResults()

                // An empty query restores the full list. Otherwise matching is a case-insensitive
                // substring test on the name, so the query 'MAR' matches any name containing
                // 'mar'.
                if (charString.length == 0) {

                    filterResults.values = list
                } else {

                    val filteredList = ArrayList<Contracted>()

                    for (contact in list) {
                        if (contact.name.toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(contact)
                        }
                    }

                    filterResults.values = filteredList
                }

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Replacing the list and then calling notifyDataSetChanged makes the RecyclerView
                // rebind every row from the new filtered list.
                mFilteredList = filterResults.values as List<Contracted>?
                notifyDataSetChanged()
            }
        }
    }

    fun updateValues(contacts: ArrayList<Contracted>) {
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewName = view.findViewById<TextView>(R.id.textView_name)
        val textViewDate = view.findViewById<TextView>(R.id.textView_date)
        val textViewSituation = view.findViewById<TextView>(R.id.textView_Situacao)
    }

}
