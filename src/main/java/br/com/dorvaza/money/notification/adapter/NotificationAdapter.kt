/*
 * Binds Notification records to RecyclerView rows, keeping them in one ArrayList that updateValues
 * refills in place. Each bound row shows the title, the message and the formatted time. A long
 * press on a row sends that notification's id to the callback given to the constructor.
 */
package br.com.dorvaza.money.notification.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.dorvaza.money.R
import br.com.dorvaza.money.notification.model.Notification
import br.com.dorvaza.money.util.formattingDate

/**
 * The caller's items list is the one that updateValues clears and refills.
 */
class NotificationAdapter(private val context: Context,
                          private val items: ArrayList<Notification>,
                          private val listenerLongClick: (id: Long) -> Unit) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        //get element from your data set at this position
        val notification = items[position]
        holder?.itemView?.findViewById<TextView>(R.id.textView_title)?.text = notification.title
        holder?.itemView?.findViewById<TextView>(R.id.textView_message)?.text = notification.message
        holder?.itemView?.findViewById<TextView>(R.id.textView_date)?.text = formattingDate(notification.time)
        /**
         * The listener is set again on every bind, so a recycled row reports the id of the item it
         * currently shows. Returning true consumes the long press.
         */
        holder?.itemView?.setOnLongClickListener {
            listenerLongClick.invoke(notification.id)
            return@setOnLongClickListener true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val row = LayoutInflater.from(context).inflate(R.layout.adapter_notification, parent, false)
        return ViewHolder(row)
    }

    override fun getItemCount() = items.size

    fun updateValues(notifications: ArrayList<Notification>) {
        items.clear()
        items.addAll(notifications)
        // Redraws all rows, because no per-item change is worked out.
        notifyDataSetChanged()
    }
}
