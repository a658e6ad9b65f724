/*
 * Shows a list of courses in a RecyclerView, lets the user narrow it by text and sends an
 * enrollment request for the chosen course. The filter swaps mFilteredList, which getItemCount and
 * onBindViewHolder read. Each bound row has three buttons: one opens a ValuesDialog, and the other
 * two go through requestApprove or requestNegociation. Each of those two builds a Register from
 * cbe plus one CIC for the course, shows a progress dialog that can't be cancelled, posts through
 * Api on the io scheduler and handles the JSON reply on the main thread. The click handlers cast
 * context to AppCompatActivity, so the adapter must be created with an activity of that type.
 */
package br.com.dorvaza.money.feature.courses_available

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import br.com.concretesolutions.canarinho.formatador.FormatadorValor
import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.HomeActivity
import br.com.dorvaza.money.feature.inscribe.ValuesDialog
import br.com.dorvaza.money.model.CBE_CANDIDATO_BOLSA_CURSO
import br.com.dorvaza.money.model.CIC_CURSO_INTERESSE_CANDIDATO
import br.com.dorvaza.money.model.CandidateUser
import br.com.dorvaza.money.model.Contact
import br.com.dorvaza.money.model.Course
import br.com.dorvaza.money.model.Register
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.CANDIDATO
import br.com.dorvaza.money.util.DataBase
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.ID_RECEBIVEL

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.joda.time.DateTime

/**
 * requestApprove needs user and its cpf to be non-null, and cbe is sent as-is in every request.
 */
class CoursesAdapter(
        val context: Context,
        val fragment: Fragment,
        val list: List<Course>,
        val user: CandidateUser?,
        val cbe: CBE_CANDIDATO_BOLSA_CURSO) :
        RecyclerView.Adapter<CoursesAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as the full list and is replaced only in publishResults.
     */
    private var mFilteredList = list

    override fun getFilter() = object : Filter() {
        override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
            val search = charSequence.toString()
            // An empty query returns the original list object itself, so all courses show again.
            val filtered = if (search.isEmpty()) {
                list
            } else {
                val filteredList = mutableListOf<Course>()
                list.forEach {
                    val desc = it.description
                    val url = it.url_curso
                    // Whenever the query is not empty, a course with a null description or
                    // url_curso is left out.
                    if (desc != null && url != null) {
                        // Matching ignores case and looks for a substring, so "adm" matches a
                        // description "Administração".
                        if (desc.toLowerCase().contains(search.toLowerCase()) ||
                                url.toLowerCase().contains(search.toLowerCase())) {
                            filteredList.add(it)
                        }
                    }
                }
                filteredList
            }
            // Runs off the main thread, so the shown list changes only in publishResults.
            return Filter.FilterResults().apply { values = filtered }
        }

        override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults?) {
            // A null result shows an empty list; the unchecked cast depends on performFiltering
            // always storing a List<Course>.
            mFilteredList = (filterResults?.values ?: emptyList<Course>()) as List<Course>
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int) = ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.adapter_course, parent, false))

    /**
     * Counts the filtered list, so every adapter position indexes mFilteredList, not list.
     */
    override fun getItemCount() = mFilteredList.size

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val course = mFilteredList[position]
        // Views are looked up on each bind because ViewHolder keeps no references; a null holder
        // binds nothing.
        holder?.itemView?.findViewById<TextView>(R.id.textView_course)?.text = course.description
        holder?.itemView?.findViewById<TextView>(R.id.textView_school)?.text = course.school
        // toInt drops any fractional part, so a percent of 49.9 shows as "49%".
        holder?.itemView?.findViewById<TextView>(R.id.textView_percent)?.text = "${course.percent.toInt()}%"
        holder?.itemView?.findViewById<TextView>(R.id.textView_duration)?.text = "Duração de ${course.duration
                .toInt()} meses"
        holder?.itemView?.findViewById<TextView>(R.id.textView_shift)?.text = "Turno ${getShift(course.shift)}"
        // The payment is formatted from its toString form with the currency symbol added.
        holder?.itemView?.findViewById<TextView>(R.id.textView_price)?.text = FormatadorValor.VALOR_COM_SIMBOLO
                .formata(course.payment.toString())
        holder?.itemView?.findViewById<Button>(R.id.button_values)?.setOnClickListener {
            // Throws ClassCastException if context is not an AppCompatActivity.
            ValuesDialog.newInstanceCourse(course).show((context as AppCompatActivity).supportFragmentManager,
                    ValuesDialog.TAG)
        }
        holder?.itemView?.findViewById<Button>(R.id.button_approve)?.setOnClickListener {
            requestApprove(course)
        }
        holder?.itemView?.findViewById<Button>(R.id.button_in_negociation)?.setOnClickListener {
            requestNegociation(course)
        }
    }

    /**
     * Any code other than M, N, V or L yields an empty string, so the row reads just "Turno ".
     */
    private fun getShift(flag: String) = when (flag) {
        "M" -> "Matutino"
        "N" -> "Noturno"
        "V" -> "Vespertino"
        "L" -> "Livre"
        else -> ""
    }

    /**
     * Sends an approval with the user's cpf and treats an ID_RECEBIVEL key in the reply as
     * success.
     */
    private fun requestApprove(course: Course) {
        val progressDialog = context.indeterminateProgressDialog(context.getString(R.string.progress_loading),
                context.getString(R.string.progress_warning))
        // Since the user can't cancel the dialog, it closes only through the error or success
        // callbacks.
        progressDialog.setCancelable(false)
        val cic = CIC_CURSO_INTERESSE_CANDIDATO(course.modality, course.id_course)
        val register = Register(cbe, arrayListOf(cic))
        // user?.cpf!! throws before any request is made if user or cpf is null, and the dialog is
        // then already showing.
        Api().inscribeApprove(user?.cpf!!, register)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    context.alert(it.localizedMessage).show()
                    if (progressDialog.isShowing)
                        progressDialog.dismiss()
                }.subscribe({ body ->
                    if (body.has(ERROR)) {
                        val error = body[ERROR].asString
                        context.alert(error, context.getString(R.string.progress_warning)).show()
                    } else if (body.has(EXCEPTION)) {
                        val exception = body[EXCEPTION].asString
                        context.alert(exception).show()
                    } else if (body.has(ID_RECEBIVEL)) {
                        val intent = Intent()
                        intent.setClass(context, HomeActivity::class.java)
                        (context as AppCompatActivity).finish()
                        context.startActivity(intent)
                    }
                    if (progressDialog.isShowing)
                        progressDialog.dismiss()
                }, { })
    }

    /**
     * Sends the same Register without a cpf and treats a CANDIDATO object in the reply as success.
     */
    private fun requestNegociation(course: Course) {
        val progressDialog = context.indeterminateProgressDialog(context.getString(R.string.progress_loading),
                context.getString(R.string.progress_warning))
        progressDialog.setCancelable(false)
        val cic = CIC_CURSO_INTERESSE_CANDIDATO(course.modality, course.id_course)
        val register = Register(cbe, arrayListOf(cic))
        Api().inscribe(register)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    context.alert(it.localizedMessage).show()
                    if (progressDialog.isShowing)
                        progressDialog.dismiss()
                }.subscribe({ body ->
                    if (body.has(ERROR)) {
                        val error = body[ERROR].asString
                        context.alert(error, context.getString(R.string.progress_warning)).show()
                    } else if (body.has(EXCEPTION)) {
                        val exception = body[EXCEPTION].asString
                        context.alert(exception).show()
                    } else if (body.has(CANDIDATO)) {
                        val jsonObject = body.getAsJsonObject(CANDIDATO)
                        // The returned candidate is read into the same type as cbe, and its fields
                        // fill a Contact.
                        val candidate = Gson().fromJson(jsonObject, CBE_CANDIDATO_BOLSA_CURSO::class.java)
                        val contact = Contact().apply {
                            id = candidate.id
                            name = candidate.name
                            // The phone is built from the DDD and number fields, and the date is
                            // the current time in milliseconds.
                            cellphone = candidate.cellphone_ddd + candidate.cellphone_number
                            date = DateTime.now().millis
                        }
                        // The contact is stored locally before leaving the screen.
                        DataBase.saveOrUpdateObject(contact)
                        val intent = Intent()
                        intent.setClass(context, HomeActivity::class.java)
                        (context as AppCompatActivity).finish()
                        context.startActivity(intent)
                    }
                    if (progressDialog.isShowing)
                        progressDialog.dismiss()
                }, { })
    }

    /**
     * Holds only the row view; children are found again on each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
