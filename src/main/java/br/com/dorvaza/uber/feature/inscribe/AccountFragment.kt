/*
 * Shows the user's balance and a bank-account form, fills the form from any saved bank data, and
 * checks and sends that data to the server before opening PaymentDialog. onViewCreated wires the
 * listeners and calls request(), whose balance answer sets valorcredito and the price text and
 * whose bank data fills the fields. The rescue button reads valorcredito, the PF/PJ radios and the
 * fields; if all pass, saveBankData posts them and PaymentDialog opens with this fragment as its
 * target. Stored Bank records in realm supply both the autocomplete list and the bank-code check.
 * Both server calls go into one CompositeDisposable that is cleared when the view is destroyed.
 */
package br.com.dorvaza.uber.feature.inscribe

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import br.com.concretesolutions.canarinho.formatador.FormatadorValor
import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.account.PaymentDialog
import br.com.dorvaza.money.feature.account.StatementFragment
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.model.Account
import br.com.dorvaza.money.model.Bank
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.BALANCE
import br.com.dorvaza.money.util.BANK_DATA
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.required

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import me.drakeet.materialdialog.MaterialDialog

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.toast

class AccountFragment : MoneyFragment() {

  /**
   * Bank text split on "-", written when a suggestion is picked and again in saveBankData, which
   * reads it right after writing it.
   */
  private var splited: List<String>? = null

  /**
   * Double.toString of credit minus debit, set by request(); e.g. 150.0 and 50.0 give "100.0".
   * Empty until the balance answer arrives.
   */
  private var valorcredito = ""

  // The server requests, disposed with the view their callbacks fill.
  private val disposables = CompositeDisposable()

  companion object {
    val TAG = "accocunt-fragment"
  }

  /**
   * With no inflater this returns null. Otherwise the layout is inflated unattached, and the
   * fragment system adds it to container.
   */
  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater?.inflate(R.layout.fragment_account, container, false)
  }

  /**
   * Runs on every resume, so the Up arrow is back after returning from StatementFragment. A press
   * on it reaches onOptionsItemSelected.
   */
  override fun onResume() {
    super.onResume()

    val activity = activity as AppCompatActivity
    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    activity.supportActionBar?.setHomeButtonEnabled(true)
  }

  /**
   * Clearing before super disposes pending requests whose callbacks use view!!, so no answer lands
   * on a destroyed view. clear() leaves the container usable for a recreated view.
   */
  override fun onDestroyView() {
    disposables.clear()
    super.onDestroyView()
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
    setHasOptionsMenu(true)

    view!!.findViewById<ImageButton>(R.id.imageButton_statement).setOnClickListener { statement() }
    view!!.findViewById<TextView>(R.id.textView_statement).setOnClickListener { statement() }

    // The request starts before the bank list is built. Its answer may arrive later and overwrite
    // the bank text set by the user.
    request()

    // Each stored Bank becomes "code - name", e.g. code 1 with name X gives "1 - X". This is the
    // form the click handler splits back into two parts.
    val bankList = realm?.where(Bank::class.java)?.findAll()?.map {
      "${it.cod_compesacao} - ${it.nome}"
    }

    val bankAdater = ArrayAdapter(activity, android.R.layout.simple_list_item_1, bankList)
    view!!.findViewById<AutoCompleteTextView>(R.id.multiAutoCompleteTextView1).setAdapter(bankAdater)
    // Suggestions appear after one typed character.
    view!!.findViewById<AutoCompleteTextView>(R.id.multiAutoCompleteTextView1).threshold = 1

    // The order matters: saveBankData maps position 0 to "CC" and any other position to "CP".
    val accountTypeAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, listOf("Conta Corrente", "Conta Poupança "))
    view!!.findViewById<Spinner>(R.id.textView_tipoc)?.adapter = accountTypeAdapter


    view!!.findViewById<AutoCompleteTextView>(R.id.multiAutoCompleteTextView1).setOnItemClickListener { _, _, _, _ ->
      splited = view!!.findViewById<AutoCompleteTextView>(R.id.multiAutoCompleteTextView1)!!.text.split("-")
    }

    view!!.findViewById<Button>(R.id.button_apply_rescue).setOnClickListener {
      // This local recomputes the split from the current text, so edits made after picking a
      // suggestion are what gets validated.
      val splited = view!!.findViewById<AutoCompleteTextView>(R.id.multiAutoCompleteTextView1)!!.text.split("-")

      // A zero or negative balance blocks here (Double.toString gives "0.0" or "-..."). Before the
      // balance request answers, the value is still empty and the check passes.
      if (valorcredito == "0.0" || valorcredito.startsWith("-")) {
        alert("Sem saldo para resgate", "Aviso").show()
      } else if (!view!!.findViewById<RadioButton>(R.id.radio_pf).isChecked && !view!!.findViewById<RadioButton>(R.id.radio_pj).isChecked) {
        toast("Preencha todos os campos")
      } else {
        val result = required(
          view!!.findViewById<AutoCompleteTextView>(R.id.multiAutoCompleteTextView1),
          view!!.findViewById<EditText>(R.id.textView_cc),
          view!!.findViewById<EditText>(R.id.textView_agencia),
          view!!.findViewById<EditText>(R.id.textView_pis)
        )

        if (!result) {
          toast("Preencha todos os campos")
        } else if (when {
            // The agency needs at least 4 characters, the bank text exactly one hyphen and the code
            // of a stored bank, and the PIS at least 11 characters.
            view!!.findViewById<EditText>(R.id.textView_agencia)!!.text.length < 4 -> false
            // "1 - X" splits into ["1 ", " X"], size 2. A bare "1" gives size 1 and fails.
            splited.size != 2 -> false
            // trim drops the space left before the hyphen, so "1 " is looked up as "1".
            realm?.where(Bank::class.java)?.equalTo("cod_compesacao", splited[0].trim())?.findFirst() == null -> false
            view!!.findViewById<EditText>(R.id.textView_pis)!!.text.length < 11 -> false
            else -> true
          }) {
          // saveBankData only starts the request. The dialog opens at once with this fragment as
          // its target and request code 1.
          saveBankData()
          PaymentDialog().apply {
            setTargetFragment(this@AccountFragment, 1)
          }.show(fragmentManager, PaymentDialog.TAG)
        } else {
          toast("Preencha todos os campos corretamente")
        }
      }
    }
    // Anko's onClick runs on top of the normal click, so the radio still toggles and a dialog
    // explains the choice. A touch outside closes it.
    view!!.findViewById<RadioButton>(R.id.radio_pf).onClick {
      MaterialDialog(activity).setTitle(R.string.pf)
        .setMessage(R.string.pf_content).setCanceledOnTouchOutside(true).show()
    }
    view!!.findViewById<RadioButton>(R.id.radio_pj).onClick {
      MaterialDialog(activity).setTitle(R.string.pj)
        .setMessage(R.string.pj_content).setCanceledOnTouchOutside(true).show()
    }

  }

  override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
    // Clearing removes any items added by the activity or other fragments, leaving only the Up
    // arrow.
    menu?.clear()
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // Up pops this fragment off the back stack. The item still goes to super, and super's result
    // is returned.
    if (item?.itemId == android.R.id.home) {
      activity!!.supportFragmentManager.popBackStack()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun statement() {
    // Being on the back stack, Back returns here. Replacing the container destroys this view,
    // which clears the pending requests.
    activity!!.supportFragmentManager.beginTransaction().addToBackStack(StatementFragment.TAG).replace(
      R.id.container,
      StatementFragment()
    ).commit()
  }

  private fun saveBankData() {
    splited = view!!.findViewById<AutoCompleteTextView>(R.id.multiAutoCompleteTextView1)!!.text.split("-")
    val item = realm?.where(Bank::class.java)?.equalTo("cod_compesacao", splited!![0].trim())?.findFirst()
    val bank = Account()
    // The click handler has checked that a stored Bank has that code.
    bank.codeBank = item?.cod_compesacao!!
    // For code "1" the last typed character is the agency digit, e.g. "12345" gives agency "1234"
    // and digit "5". Other banks send the whole text with digit "0". The click handler has already
    // required at least 4 characters.
    if (bank.codeBank == "1") {
      val agency = view!!.findViewById<EditText>(R.id.textView_agencia)!!.text.toString()
      bank.agency = agency.substring(0, agency.length - 1)
      bank.digitAgency = agency.substring(agency.length - 1)
    } else {
      bank.agency = view!!.findViewById<EditText>(R.id.textView_agencia)!!.text.toString()
      bank.digitAgency = "0"
    }


    val account = view!!.findViewById<EditText>(R.id.textView_cc)!!.text.toString()

    // The last character is taken as the account digit, e.g. "123456" gives account "12345" and
    // digit "6".
    bank.account = account.substring(0, account.length - 1)
    bank.digitAccount = account.substring(account.length - 1)

    bank.variation = view!!.findViewById<EditText>(R.id.textView_variacao)!!.text.toString()

    bank.type = if (view!!.findViewById<Spinner>(R.id.textView_tipoc)!!.selectedItemPosition == 0) "CC" else "CP"

    val warning = getString(R.string.progress_warning)
    val loading = getString(R.string.progress_loading)
    // Not cancelable. It is dismissed in doOnError or at the end of the success handler.
    val progress = indeterminateProgressDialog(loading, warning)
    progress.setCancelable(false)

    // The click handler has ensured that one radio is checked, so PF gives "F".
    val type = if (view!!.findViewById<RadioButton>(R.id.radio_pj)!!.isChecked) "J" else "F"

    // cpf!! throws if no candidate user or CPF is set. Work runs on the io scheduler and results
    // are observed on the main thread, because the handlers show alerts and touch the view.
    // doOnError shows the connection alert, and the empty error consumer then swallows the error.
    disposables.add(Api().registerDataBank(candidateUser?.cpf!!, bank, view!!.findViewById<EditText>(R.id.textView_pis)!!.text.toString(), type)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnError {
        val error = getString(R.string.text_error_conection)
        alert(error).show()
        if (progress.isShowing) {
          progress.dismiss()
        }
      }
      .subscribe({ jsonObject ->
        if (jsonObject.has(ERROR)) {
          val title = getString(R.string.progress_warning)
          val error = jsonObject.get(ERROR).asString

          alert(error, title).show()
        } else if (jsonObject.has(EXCEPTION)) {
          val exception = jsonObject.get(EXCEPTION).asString
          alert(exception).show()
          fragmentManager!!.popBackStack()
        } else if (jsonObject.has("result")) {
          val disburse = jsonObject.get("result").asString
          if (disburse != "Success") {
            alert("Não foi possivel cadaastrar os dados bancários").show()
          }
        }
        if (progress.isShowing) {
          progress.dismiss()
        }
      }, { }))
  }

  // bank balance

  fun request() {
    val warning = getString(R.string.progress_warning)
    val loading = getString(R.string.progress_loading)

    val progress = indeterminateProgressDialog(loading, warning)
    progress.setCancelable(false)

    disposables.add(Api().dataGeral(candidateUser?.cpf!!)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnError {
        val error = getString(R.string.text_error_conection)
        alert(error).show()
        if (progress.isShowing) {
          progress.dismiss()
        }
      }
      .subscribe({ jsonObject ->
        if (jsonObject.has(ERROR)) {
          val title = getString(R.string.progress_warning)
          val error = jsonObject.get(ERROR).asString

          alert(error, title).show()
        } else if (jsonObject.has(EXCEPTION)) {
          val exception = jsonObject.get(EXCEPTION).asString
          alert(exception).show()
        } else if (jsonObject.has(BALANCE)) {
          val balance = jsonObject.getAsJsonObject(BALANCE)
          // A missing field counts as 0.0; e.g. credit 200.0 and no debit give "200.0", which the
          // rescue check lets through.
          val creditValor = if (balance.has("valorCredito")) balance.get("valorCredito").asDouble else 0.0
          val debitValor = if (balance.has("valorDebito")) balance.get("valorDebito").asDouble else 0.0

          val value = (creditValor - debitValor).toString()
          valorcredito = (value)
          if (value != null) {

            // The raw string is formatted with the canarinho currency formatter for display, and
            // valorcredito keeps the unformatted value.
            view!!.findViewById<TextView>(R.id.textView_price).text = FormatadorValor.VALOR_COM_SIMBOLO.formata(value)
          }
        }

        // This runs after every branch above, even error responses, which may lack BANK_DATA.
        if (jsonObject.has(BANK_DATA) && !jsonObject.get(BANK_DATA).isJsonNull) {
          val bankData = jsonObject.getAsJsonObject(BANK_DATA)

          // Empty defaults mean a missing key leaves its field empty. The digits, variation and
          // PIS are also skipped when they are JSON null.
          var codeBank = ""
          var agency = ""
          var account = ""
          var digitAgency = ""
          var digitAccount = ""
          var variation = ""

          var type = ""
          var pis = ""
          var isPj: Boolean? = null

          if (bankData.has("COD_COMPENSACAO")) {
            codeBank = bankData.get("COD_COMPENSACAO").asString
          }
          if (bankData.has("AGENCIA")) {
            agency = bankData.get("AGENCIA").asString
          }
          if (bankData.has("CONTA")) {
            account = bankData.get("CONTA").asString
          }
          if (bankData.has("DIGITO_AGENCIA") && !bankData.get("DIGITO_AGENCIA").isJsonNull) {
            digitAgency = bankData.get("DIGITO_AGENCIA").asString
          }
          if (bankData.has("DIGITO_CONTA") && !bankData.get("DIGITO_CONTA").isJsonNull) {
            digitAccount = bankData.get("DIGITO_CONTA").asString
          }
          if (bankData.has("VARIACAO") && !bankData.get("VARIACAO").isJsonNull) {
            variation = bankData.get("VARIACAO").asString
          }
          if (bankData.has("TIPO")) {
            type = bankData.get("TIPO").asString

          }
          if (bankData.has("PIS") && !bankData.get("PIS").isJsonNull) {
            pis = bankData.get("PIS").asString

          }

          if (bankData.has("TIPO_PESSOA") && !bankData.get("TIPO_PESSOA").isJsonNull) {
            isPj = bankData.get("TIPO_PESSOA").asString == "J"

          }
          // The text is written in the same "code - name" form as the suggestions, so a loaded
          // record passes the split and stored-bank checks.
          val bank = realm?.where(Bank::class.java)?.equalTo("cod_compesacao", codeBank)?.findFirst()
          view!!.findViewById<AutoCompleteTextView>(R.id.multiAutoCompleteTextView1)!!.setText("$codeBank - ${bank?.nome}", TextView.BufferType.EDITABLE)
          // The account, and for code "1" the agency, are shown with their check digits appended.
          // saveBankData later splits off the last character again (other banks send the agency
          // whole with digit "0"), so a saved record loads back into the same form.
          view!!.findViewById<EditText>(R.id.textView_agencia)!!.setText(agency + (if (codeBank == "1") digitAgency else ""), TextView.BufferType.EDITABLE)
          view!!.findViewById<EditText>(R.id.textView_cc)!!.setText(account + digitAccount, TextView.BufferType.EDITABLE)
          view!!.findViewById<EditText>(R.id.textView_variacao)!!.setText(variation, TextView.BufferType.EDITABLE)
          view!!.findViewById<EditText>(R.id.textView_pis)!!.setText(pis, TextView.BufferType.EDITABLE)

          // PJ is checked when TIPO_PESSOA is "J" and PF for any other value, as saveBankData sends
          // "F" for PF. Without TIPO_PESSOA neither is checked and the user must pick one.
          view!!.findViewById<RadioButton>(R.id.radio_pf)!!.isChecked = isPj == false
          view!!.findViewById<RadioButton>(R.id.radio_pj)!!.isChecked = isPj == true

        }

        // Reached after every branch of the answer, including error responses.
        if (progress.isShowing) {
          progress.dismiss()
        }
      }, { }))
  }

}
