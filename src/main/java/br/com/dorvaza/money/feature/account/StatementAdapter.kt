/*
 * Binds a list of Statement entries to rows inflated from adapter_statement. Each row shows a
 * date, a name and a formatted value. For DEBIT entries the value is red with a "- " prefix, and
 * for CREDIT entries it is green with a "+ " prefix. The list is used as given, and its size
 * drives getItemCount. onBindViewHolder looks each view up on itemView rather than reading the
 * ViewHolder's fields.
 */
package br.com.dorvaza.money.feature.account

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.concretesolutions.canarinho.formatador.FormatadorValor
import br.com.dorvaza.money.R
import br.com.dorvaza.money.model.Statement
import br.com.dorvaza.money.model.StatementState
import br.com.dorvaza.money.util.formattingDate

class StatementAdapter(val context: Context, val list: List<Statement>) : RecyclerView.Adapter<StatementAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val statement = list[position]

        // Types other than DEBIT and CREDIT leave both color and value text as they are. A
        // recycled row then keeps the previous entry's value.
        if (statement.type == StatementState.DEBIT)
            holder?.itemView?.findViewById<TextView>(R.id.textView_value)?.setTextColor(Color.argb(255, 234, 69, 67))
        else if (statement.type == StatementState.CREDIT)
            holder?.itemView?.findViewById<TextView>(R.id.textView_value)?.setTextColor(Color.argb(255, 46, 205, 113))

        // Only the part before "T" is kept, so any time of day is dropped. That part is parsed by
        // formattingDate, and its millis are then formatted again for display.
        val time = formattingDate(statement.date.split("T")[0])
        holder?.itemView?.findViewById<TextView>(R.id.textView_date)?.text = formattingDate(time.millis)
        // A null name empties the view, so a recycled row keeps no earlier name.
        statement.name.let {
            holder?.itemView?.findViewById<TextView>(R.id.textView_name)?.text = it
        }

        val hTextViewValue = holder?.itemView?.findViewById<TextView>(R.id.textView_value)
        // The sign and number are set separately from the color above. Both depend on the same
        // type check.
        customText(hTextViewValue, statement)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.adapter_statement, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun customText(textView: TextView?, statement: Statement) {
        if (statement.type == StatementState.DEBIT)
            // The number is formatted by FormatadorValor.VALOR, and the sign is added as a plain
            // text prefix.
            textView?.text = "- " + FormatadorValor.VALOR.formata(statement.value)
        else if (statement.type == StatementState.CREDIT)
            textView?.text = "+ " + FormatadorValor.VALOR.formata(statement.value)
    }

    /**
     * Holds the date, name and value views, which are looked up once when the row is created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hTextViewDate = view.findViewById<TextView>(R.id.textView_date)
        val hTextViewName = view.findViewById<TextView>(R.id.textView_name)
        val hTextViewValue = view.findViewById<TextView>(R.id.textView_value)
    }
}
