/*
 * Shows a dialog summarising payment values for either a Course or a Registered object, passed in
 * through the fragment arguments. Both factory methods store their object under the same "object"
 * key, so onViewCreated reads that single argument and picks a branch by its runtime type. A
 * Course has its savings worked out here from its parcels, payment and percent, while a Registered
 * already carries its totals and only has them copied to the views. Every amount goes through
 * valueFormatting before it is shown.
 */
package br.com.dorvaza.money.feature.inscribe

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.concretesolutions.canarinho.formatador.FormatadorValor
import br.com.dorvaza.money.R
import br.com.dorvaza.money.model.Course
import br.com.dorvaza.money.model.Registered

@SuppressLint("SetTextI18n")
class ValuesDialog : DialogFragment() {

    companion object {
        val TAG = "values-dialog"

        /**
         * The dialog must be created through this method or newInstanceCourse, because
         * onViewCreated reads its data only from the "object" argument.
         */
        fun newInstance(registered: Registered): ValuesDialog {
            val bundle = Bundle()
            bundle.putSerializable("object", registered)
            val customDialogFragment = ValuesDialog()
            customDialogFragment.arguments = bundle
            return customDialogFragment
        }

        fun newInstanceCourse(course: Course): ValuesDialog {
            val bundle = Bundle()
            bundle.putSerializable("object", course)
            val customDialogFragment = ValuesDialog()
            customDialogFragment.arguments = bundle
            return customDialogFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_values, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is neither a Course nor a Registered, no branch matches and the views
        // keep their layout defaults.
        val serializable = arguments.getSerializable("object")
        when (serializable) {
            is Course -> {
                val course: Course = serializable
                getView().findViewById<TextView>(R.id.textView_percent).text = "${course.percent}%"
                getView().findViewById<TextView>(R.id.textView_payment_total).text = valueFormatting(course.payment)
                getView().findViewById<TextView>(R.id.textView_payment_percent).text = valueFormatting(course.valuePayment)

                // Full price of all parcels minus the first parcel plus the discounted remaining ones
                val economy = (course.parcels * course.payment) - (((course.parcels - 1) * (course.payment - ((course.payment * course.percent) / 100))) + course.payment)

                getView().findViewById<TextView>(R.id.textView_economy).text = valueFormatting(economy)
                getView().findViewById<TextView>(R.id.textView_pre_enroll).text = valueFormatting(course.payment)
                // The pre-enrolment amount is split into six equal parts, so a payment of 300
                // shows as "6x" followed by the formatted 50.
                val divide = course.payment / 6
                getView().findViewById<TextView>(R.id.textView_divide).text = "6x ${valueFormatting(divide)}"
            }

            is Registered -> {
                val registered: Registered = serializable
                getView().findViewById<TextView>(R.id.textView_percent).text = "${registered.percent}%"
                getView().findViewById<TextView>(R.id.textView_payment_total).text = valueFormatting(registered.valuePayment)
                getView().findViewById<TextView>(R.id.textView_payment_percent).text = valueFormatting(registered.valuePaymentPercent)
                getView().findViewById<TextView>(R.id.textView_economy).text = valueFormatting(registered.valueEconomy)
                getView().findViewById<TextView>(R.id.textView_pre_enroll).text = valueFormatting(registered.valuePre_enroll)

                // Unlike the Course branch, this splits valuePre_enroll rather than the total
                // payment.
                val divide = registered.valuePre_enroll / 6
                getView().findViewById<TextView>(R.id.textView_divide).text = "6x ${valueFormatting(divide)}"
            }
        }

    }

    @SuppressLint("PrivateResource")
    private fun valueFormatting(value: Double): String {
        // The Double is turned into its decimal string before the library formatter receives it,
        // so the formatter parses text rather than a number.
        return FormatadorValor.VALOR_COM_SIMBOLO.formata(value.toString())
    }
}
