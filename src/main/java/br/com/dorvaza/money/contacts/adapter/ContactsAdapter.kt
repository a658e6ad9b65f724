/*
 * Binds contacts to RecyclerView rows and filters them by name. Two references drive it: list
 * holds every contact, and mFilteredList holds the rows shown, which is either list itself or a
 * filtered copy of it. updateValues refills list and shows it, while the Filter searches list and
 * swaps mFilteredList when it publishes. Tapping a row opens InscribeFragment for that contact,
 * and a long press passes the contact to the constructor's callback.
 */
package br.com.dorvaza.money.contacts.adapter

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.inscribe.InscribeFragment
import br.com.dorvaza.money.model.Contact
import br.com.dorvaza.money.util.formattingDate
import br.com.dorvaza.money.util.formattingDateHour
import br.com.dorvaza.money.util.formattingPhone

class ContactsAdapter(val context: Context, val list: ArrayList<Contact>, val listenerLongClick: (Contact) -> Unit) : RecyclerView.Adapter<ContactsAdapter.ViewHolder>(),
    Filterable {

    /**
     * This is set in init and reassigned only to non-null lists, by publishResults and
     * updateValues. The !! reads below rely on that.
     */
    private var mFilteredList: ArrayList<Contact>? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        /**
         * This starts as the same object as list; updateValues fills list in place and points this
         * back at it.
         */
        mFilteredList = list
    }

    /**
     * attachToRoot is false so the RecyclerView adds the row itself. The adapter's context is used
     * for inflating, not the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {

        val v =  LayoutInflater
            .from(context)
            .inflate(R.layout.adapter_contact, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mFilteredList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {

        // position indexes the shown list, not the full one. After a search, position 0 is the
        // first match.
        val contact = mFilteredList!![position]

        holder?.itemView?.let {
            it.findViewById<TextView>(R.id.textView_name)?.text = contact?.name
        }

        holder?.itemView?.let {
            it.findViewById<TextView>(R.id.textView_date)?.text = formattingDate(contact.date)
        }

        holder?.itemView?.let {
            it.findViewById<TextView>(R.id.textView_hour)?.text = formattingDateHour(contact.date)
        }

        holder?.itemView?.let {
            it.findViewById<TextView>(R.id.textView_number)?.text = contact?.cellphone.formattingPhone()
        }

        // This replaces R.id.container with InscribeFragment, passing screen_contact=true and the
        // contact id. context must be an AppCompatActivity or the cast throws ClassCastException.
        // The back stack entry lets Back return to the list.
        holder?.itemView?.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("screen_contact", true)
            bundle.putSerializable("id", contact.id)

            val fragment = InscribeFragment()
            fragment.arguments = bundle
            val transaction = (context as AppCompatActivity).supportFragmentManager.beginTransaction()
            transaction.addToBackStack(InscribeFragment.TAG)
            transaction.replace(R.id.container, fragment)
                .commit()
        }

        // Returning true consumes the long press, so the click listener above does not also fire.
        holder?.itemView?.setOnLongClickListener {

            listenerLongClick(contact)

            true
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this off the main thread and hands the result to publishResults on the
             * main thread, which alone swaps the shown list.
             */
            protected override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                var filtered: ArrayList<Contact>? = null
                // An empty query publishes the full list object itself rather than a copy, so
                // updateValues changes stay visible.
                if (charString.length == 0) {
                    filtered = list
                } else {
                    // case-insensitive match on the contact name
                    val filteredList = ArrayList<Contact>()
                    // Both sides are lower-cased, so for example the query "an" matches both "Ana"
                    // and "JOANA".
                    for (contact in list.filter { contact ->
                        contact.name.toLowerCase().contains(charString.toLowerCase())
                        })
                        filteredList.add(contact)

                    filtered = filteredList
                    if (filtered == null)
                        filtered = ArrayList()
                }

                val filterResults = Filter.FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            protected override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // performFiltering always stores an ArrayList<Contact> here. notifyDataSetChanged
                // then redraws every row, since no per-item changes are computed.
                mFilteredList = filterResults.values as ArrayList<Contact>
                notifyDataSetChanged()
            }
        }
    }

    fun updateValues(contacts: ArrayList<Contact>) {

        // The full list is changed in place rather than replaced, keeping any shared reference in
        // step, and shown again, so clearing a search later shows the reloaded contacts.
        mFilteredList = list
        mFilteredList?.let {
            it.clear()
            it.addAll(contacts)
        }

        // This runs after the refill, so getItemCount reports the new size when the rows are
        // redrawn.
        notifyDataSetChanged()
    }
}
