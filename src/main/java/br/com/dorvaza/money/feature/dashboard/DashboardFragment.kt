/*
 * Shows the dashboard: it greets the user by first name with their photo, wires each card to a
 * fragment or activity, and fills in the balance, the stored contact count and the inscription
 * countdown. onViewCreated sets the click listeners, then starts requestBalance and countDown and
 * a bank-list refresh that runs at most about once a day, while onResume recounts contacts on
 * every return. Network calls run through RxJava and are collected in one CompositeDisposable that
 * is cleared with the view. The inscribe card gets its listener twice, because countDown runs
 * after the listeners and replaces that one when no inscription time is stored.
 */
package br.com.dorvaza.money.feature.dashboard

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import br.com.concretesolutions.canarinho.formatador.FormatadorValor
import br.com.dorvaza.money.R
import br.com.dorvaza.money.contacts.activity.ContactActivity
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.feature.dialog.InactiveDialog
import br.com.dorvaza.money.feature.inscribe.InscribeFragment
import br.com.dorvaza.money.feature.mvp.features.perfil.PerfilFragment
import br.com.dorvaza.money.model.BankDate
import br.com.dorvaza.money.model.Contact
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.BALANCE
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.Preference
import br.com.dorvaza.money.view.CountDownTimer
import br.com.dorvaza.uber.feature.contact.ContractedFragment
import br.com.dorvaza.uber.feature.inscribe.AccountFragment
import br.com.dorvaza.uber.feature.notification.NewIncriptionFragment

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.AddTrace

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import org.jetbrains.anko.alert
import org.joda.time.DateTime

/**
 * A simple [Fragment] subclass.
 *
 */
class DashboardFragment : MoneyFragment() {

    /**
     * Started in onResume and stopped in onDestroy, so it measures from resume until the fragment
     * is destroyed.
     */
    private val trace = FirebasePerformance.getInstance().newTrace("startup_trace_dashboard")
    /**
     * Holds the balance and bank-list subscriptions so onDestroyView can cancel them before their
     * main-thread callbacks touch the view or Realm; clear() keeps it usable for the next view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onResume() {
        super.onResume()
        trace.start()
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(false)
        // Recounted on each resume so the number includes contacts added while another screen,
        // such as ContactActivity, was shown.
        fillNumbersInNegociation()
    }

    @AddTrace(name = "onViewCreatedTrace", enabled = true /* optional */)
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        val viewCreatedTrace = FirebasePerformance.startTrace("onViewCreatedTrace")
        super.onViewCreated(view, savedInstanceState)
        // The first word of the stored name, split on single spaces; a name without a space is
        // used whole, and a missing user leaves the text null.
        val name = candidateUser?.name?.split(" ")?.get(0)

        getView()!!.findViewById<TextView>(R.id.textView_welcome).text = name


        // The default avatar is set first so it stays when the stored photo is null or empty.
        getView()!!.findViewById<CircleImageView>(R.id.imageView_user).setImageResource(R.drawable.default_avatar)
        if (candidateUser?.photo != null) {
            if (candidateUser?.photo != "") {
                // The photo is kept as Base64 text: it is decoded to bytes, then to a bitmap.
                val decodedBytes = Base64.decode(candidateUser?.photo, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                getView()!!.findViewById<CircleImageView>(R.id.imageView_user).setImageBitmap(bitmap)
            }
        }
        // Each card replaces the container with its screen and adds the transaction to the back
        // stack, so Back returns to this dashboard.
        getView()!!.findViewById<CircleImageView>(R.id.imageView_user)?.let {
            it.setOnClickListener {
                activity
                    .supportFragmentManager
                    .beginTransaction()
                    .addToBackStack(PerfilFragment.TAG)
                    .replace(R.id.container, PerfilFragment())
                    .commit()
            }
        }

        getView()!!.findViewById<CardView>(R.id.cardView_account)?.let {
            it.setOnClickListener {
                activity
                    .supportFragmentManager
                    .beginTransaction()
                    .addToBackStack(AccountFragment.TAG)
                    .replace(R.id.container, AccountFragment())
                    .commit()
            }
        }

        // Goes through inscribeCheck, which enforces the three-minute wait; countDown may replace
        // this listener further down.
        getView()!!.findViewById<CardView>(R.id.cardView_inscribe)?.let {
            it.setOnClickListener {
                inscribeCheck()
            }
        }

        getView()!!.findViewById<CardView>(R.id.cardView_contracted)?.let {
            it.setOnClickListener {
                activity
                    .supportFragmentManager
                    .beginTransaction()
                    .addToBackStack(ContractedFragment.TAG)
                    .replace(R.id.container, ContractedFragment())
                    .commit()
            }
        }

        // The contacts list is a separate activity, so returning from it resumes this fragment and
        // onResume recounts the contacts.
        getView()!!.findViewById<CardView>(R.id.cardView_negociation)
            .setOnClickListener {
                activity.startActivity(Intent(activity, ContactActivity::class.java))
            }

        getView()!!.findViewById<CardView>(R.id.cardView_new_inscription)?.let {
            it.setOnClickListener {
                activity
                    .supportFragmentManager
                    .beginTransaction()
                    .addToBackStack(NewIncriptionFragment.TAG)
                    .replace(R.id.container, NewIncriptionFragment())
                    .commit()
            }
        }

        // Order matters: countDown must run after the listeners above so that its replacement of
        // the inscribe-card listener is the one kept.
        requestBalance()
        countDown()
        // Adds a fixed support contact to the device address book unless its number is already
        // there; SaveContact.save handles the permission path.
        SaveContact("Example Support", "005550100000").save(activity)

        // Users marked "N" get InactiveDialog and skip the bank refresh.
        if (candidateUser?.active!! == "N") {
            val ft = activity
                .supportFragmentManager
                .beginTransaction()
            // Any dialog already shown under the same tag is removed in the same transaction, so
            // recreating the view does not stack two copies.
            val prev = activity.supportFragmentManager.findFragmentByTag("dialog")
            prev?.let { ft.remove(prev) }
            InactiveDialog().show(ft, "dialog")
        } else {
            saveBank()
        }
        viewCreatedTrace.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        trace.stop()
    }

    /**
     * Counts every Contact row in the fragment's Realm and shows that count.
     */
    private fun fillNumbersInNegociation() {
        val total = realm?.where(Contact::class.java)
            ?.findAll()?.size
        getView()!!.findViewById<TextView>(R.id.textView_in_negociation_number).text = total.toString()
    }

    /**
     * Does nothing when there is no candidate user.
     */
    private fun requestBalance() {
        candidateUser?.let {
            // doOnError shows a connection alert, and the empty error consumer in subscribe keeps
            // RxJava from treating the error as unhandled. Response keys are checked in the order
            // ERROR, EXCEPTION, BALANCE; only the first one present is handled, and a response
            // with none of them changes nothing.
            disposables.add(Api()
                .balance(it.cpf)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { _ ->
                    activity.alert(
                        this@DashboardFragment.getString(R.string.text_error_conection)
                    ).show()
                }
                .subscribe({ json ->
                    if (json.has(ERROR)) {
                        activity.alert(
                            json.get(ERROR).asString,
                            this@DashboardFragment.getString(R.string.progress_warning)
                        ).show()
                    } else if (json.has(EXCEPTION)) {
                        activity.alert(json.get(EXCEPTION).asString).show()
                        // An exception response also leaves this screen by popping the back stack.
                        fragmentManager.popBackStack()
                    } else if (json.has(BALANCE)) {
                        val balance = json.getAsJsonObject(BALANCE)
                        var price = 0.0
                        // The balance is credit minus debit, with a missing field counted as 0.
                        // For example, credit 150.0 and debit 40.5 give 109.5, passed to the
                        // formatter as "109.5".
                        price += if (balance.has("valorCredito")) balance.get("valorCredito").asDouble else 0.0
                        price -= if (balance.has("valorDebito")) balance.get("valorDebito").asDouble else 0.0
                        getView()!!.findViewById<TextView>(R.id.textView_price)?.let {
                            it.text = FormatadorValor.VALOR.formata(price.toString())
                        }
                    }
                }, { }))
        }
    }

    private fun saveBank() {
        // A separate default Realm instance is opened only for this read and closed right after,
        // once the date has been read into a local value.
        val defaultInstance = Realm.getDefaultInstance()
        val storedDate = defaultInstance?.where(BankDate::class.java)?.findFirst()?.date
        defaultInstance?.close()
        val now = DateTime.now().millis
        // With no stored date it falls back to now plus one day, so diff is minus one day and its
        // absolute value meets the threshold, so the first run always fetches. A date stored 2
        // hours ago gives a diff of 7,200,000 ms, below 86,400,000, so nothing is fetched. Because
        // of abs, a date a day or more in the future also triggers a fetch.
        val date = storedDate ?: now + 60 * 60 * 24 * 1000
        val diff = now - date

        if (Math.abs(diff) >= 60 * 60 * 24 * 1000)
            disposables.add(Api()
                .listBank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { _ ->
                    activity.alert(
                        this@DashboardFragment.getString(R.string.text_error_conection)
                    ).show()
                }
                .subscribe({ banks ->
                    realm?.beginTransaction()
                    // Banks are upserted, so a repeat fetch replaces existing rows, and a new
                    // BankDate row is inserted in the same transaction.
                    realm?.insertOrUpdate(banks)
                    realm?.insert(BankDate())
                    realm?.commitTransaction()
                }, { }))
    }

    private fun countDown() {
        val time = Preference.getDateInscribe(activity)
        if (time > 0) {
            val diff = DateTime.now().millis - time
            // The wait window is 180,000 ms. For example, an inscription stored 60,000 ms ago
            // gives diff 60,000 and res 120,000, so the label is shown and counts down 120 s in
            // 1,000 ms ticks.
            val countdown = (3 * 60 * 1000).toLong()
            val res = countdown - diff
            if (diff > countdown) {
                getView()!!.findViewById<TextView>(R.id.textView_count_down).visibility = View.INVISIBLE
            } else {
                getView()!!.findViewById<TextView>(R.id.textView_count_down).visibility = View.VISIBLE
                CountDownTimer(
                    getView()!!.findViewById<ConstraintLayout>(R.id.container_inscribe),
                    getView()!!.findViewById<TextView>(R.id.textView_count_down),
                    res,
                    1000
                ).start()
            }
        } else {
            // With no stored inscription time, inscribeCheck would do nothing, so the card's
            // listener is replaced with one that opens InscribeFragment directly.
            getView()!!.findViewById<CardView>(R.id.cardView_inscribe)
                .setOnClickListener { view ->
                    val bundle = Bundle()
                    bundle.putBoolean("screen_contact", false)
                    val inscribeFragment = InscribeFragment()
                    inscribeFragment.arguments = bundle
                    activity
                        .supportFragmentManager
                        .beginTransaction()
                        .addToBackStack(InscribeFragment.TAG)
                        .replace(R.id.container, inscribeFragment)
                        .commit()
                }
        }
    }

    /**
     * Opens InscribeFragment only after more than 180,000 ms have passed since the stored time.
     * Inside that window it shows a toast, and with no stored time (0 or less) it does nothing.
     */
    private fun inscribeCheck() {
        val time = Preference.getDateInscribe(activity)
        if (time > 0) {
            val diff = DateTime.now().millis - time
            val countdown = 3 * 60 * 1000
            if (diff > countdown) {
                val bundle = Bundle()
                bundle.putBoolean("screen_contact", false)
                val inscribeFragment = InscribeFragment()
                inscribeFragment.arguments = bundle
                activity
                    .supportFragmentManager
                    .beginTransaction()
                    .addToBackStack(InscribeFragment.TAG)
                    .replace(R.id.container, inscribeFragment)
                    .commit()
            } else {
                // The remaining time is read from the countdown label's current text, not
                // recomputed here.
                Toast.makeText(
                    this@DashboardFragment.context,
                    "Aguarde ${getView()!!.findViewById<TextView>(R.id.textView_count_down).text} minutos.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
