/*
 * Lets a candidate pick a city, then a course or an institution in that city, plus a degree level
 * and a study mode, and opens OtherCoursesFragment with those choices. Typing in the city field
 * waits one second after the last keystroke, then asks Api for matching cities, and picking one
 * unlocks the course/institution radio group. In course mode the search field queries courses with
 * the same delay, while institution mode loads the whole institution list once and lets the
 * adapter filter it. The listeners fill shared fields in order: citySelected first, then nomebusca
 * from a dropdown pick, and the search button reads them all.
 */
package br.com.dorvaza.money.feature.nova_inscricao

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import br.com.dorvaza.money.R
import br.com.dorvaza.money.city.adapter.CityAdapter
import br.com.dorvaza.money.city.model.City
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.feature.courses_available.OtherCoursesFragment
import br.com.dorvaza.money.model.CBE_CANDIDATO_BOLSA_CURSO
import br.com.dorvaza.money.model.Curso
import br.com.dorvaza.money.model.Instituicao
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class FilterFragment : MoneyFragment, View.OnClickListener {

    companion object {
        val TAG = "filter-fragment"
    }

    /**
     * City picked from the city dropdown, null until then. listInstituitions, listCourses and
     * clickOtherCourses read its id with !!, so each path to them runs only after a city pick.
     */
    var citySelected: City? = null
    /**
     * Last institution and course picked from the search dropdown; only their url fields are
     * passed on, through nomebusca.
     */
    var instituitionSelected: Instituicao? = null
    var courseSelected: Curso? = null
    /**
     * Set true on a city pick; the delayed searches set these flags back to false before reading
     * them.
     */
    var mCitySelected: Boolean = false
    var mCourseSelected: Boolean = false
    /**
     * Degree level sent to the course and institution queries and to OtherCoursesFragment: "G"
     * while the graduation radio is checked, "P" for postgraduate.
     */
    var modalidade = "G"
    /**
     * Search mode set by onRadioButtonClicked, "C" for course and "I" for institution.
     */
    var tipobusca = "C"
    /**
     * Url of the picked course or institution. Empty means nothing is picked yet, which blocks the
     * search button, and each mode or level change empties it again.
     */
    var nomebusca = ""
    /**
     * Study mode filter that clickOtherCourses builds from the two checkboxes.
     */
    var tipocurso = ""

    /**
     * The course-name watcher of the search field, removed when the search mode is chosen again.
     */
    var courseWatcher: TextWatcher? = null

    /**
     * Only the one-argument constructor sets this, and keeps it in the arguments, from which
     * onViewCreated sets it again when the system recreates the fragment. clickOtherCourses reads
     * it.
     */
    private lateinit var cbe: CBE_CANDIDATO_BOLSA_CURSO

    @SuppressLint("ValidFragment")
    constructor(cbe: CBE_CANDIDATO_BOLSA_CURSO) : this() {
        this.cbe = cbe
        // serializeNulls writes null fields as explicit JSON nulls, so the copy rebuilt in
        // onViewCreated has every field of the original.
        arguments = Bundle().apply { putString("cbe", GsonBuilder().serializeNulls().create().toJson(cbe)) }
    }

    /**
     * The framework calls this one when it recreates the fragment, with the arguments kept.
     */
    constructor()

    /**
     * Inflates the form without attaching it; the container attaches the returned view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_filter_course_new_inscription, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores cbe only when the one-argument constructor did not run, that is after the
        // system rebuilt the fragment through the empty constructor.
        if (!::cbe.isInitialized) arguments?.getString("cbe")?.let { cbe = Gson().fromJson(it, CBE_CANDIDATO_BOLSA_CURSO::class.java) }
        // Search icon at the end of the city field. The course field gets its icon at the start.
        val searchIcon = ContextCompat.getDrawable(activity, R.drawable.ic_search_black_24dp)
        getView().findViewById<AutoCompleteTextView>(R.id.autoComplete_city).setCompoundDrawablesWithIntrinsicBounds(null, null, searchIcon, null)

        val courseIcon = ContextCompat.getDrawable(activity, R.drawable.ic_form_course)
        getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setCompoundDrawablesWithIntrinsicBounds(courseIcon, null, null, null)

        // Debounced city lookup: each change cancels the pending check, so only a pause of 1000 ms
        // in typing lets it run.
        getView().findViewById<AutoCompleteTextView>(R.id.autoComplete_city).addTextChangedListener(object : TextWatcher {

            var handler: Handler = Handler()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Drops the check posted by the previous keystroke before posting a new one, so
                // fast typing yields one request.
                handler.removeCallbacksAndMessages(null)
                handler = Handler()
                handler.postDelayed({
                    mCitySelected = false
                    // Searches only when the text has more than two characters and the edit added
                    // exactly one. Typing the third letter of "Rio" gives length 3, before 0 and
                    // count 1, so "Rio" is queried; deleting a letter (count 0, before 1) or
                    // pasting several at once does not query.
                    if (s?.length!! > 2 && count == before + 1 && !mCitySelected) {
                        listCity(s.toString())
                    }
                }, 1000L)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Routes each change in the mode group to onRadioButtonClicked with whichever button is
        // now checked; when neither is checked, as after the unchecking done there, no branch
        // runs.
        getView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup?, i: Int)
            {
                when {
                    getView().findViewById<RadioButton>(R.id.radio_curso).isChecked -> onRadioButtonClicked(getView().findViewById<RadioButton>(R.id.radio_curso))
                    getView().findViewById<RadioButton>(R.id.radio_instituicao).isChecked -> onRadioButtonClicked(getView().findViewById<RadioButton>(R.id.radio_instituicao))
                }
            }
        })

        // The search button needs a picked course or institution (a non-empty nomebusca) and at
        // least one study mode checkbox, and names the first missing one in a toast.
        getView().findViewById<Button>(R.id.button2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(button: View?)
            {
                if(nomebusca.length !=0){
                    if(getView().findViewById<CheckBox>(R.id.checkbox_presencial).isChecked || getView().findViewById<CheckBox>(R.id.checkbox_ead).isChecked) {
                        clickOtherCourses()
                    }
                    else
                    {
                        Toast.makeText(context, "Selecione uma das modalidades", Toast.LENGTH_SHORT).show()
                    }
                }
                else
                {
                    Toast.makeText(context, "Selecione uma das opções do campo de pesquisa", Toast.LENGTH_SHORT).show()
                }

            }
        })

        // Switching the degree level gives the checked button white text and the other black,
        // stores "G" or "P" in modalidade, then resets the search through onButtonCourseClicked,
        // since earlier results belong to the old level.
        getView().findViewById<RadioGroup>(R.id.radioTipoCursos).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup?, i: Int)
            {
                when {
                       getView().findViewById<RadioButton>(R.id.radio_graduacao).isChecked -> {getView().findViewById<RadioButton>(R.id.radio_graduacao).setTextColor(ContextCompat.getColorStateList(context, android.R.color.white))
                           getView().findViewById<RadioButton>(R.id.radio_pos_graduacao).setTextColor(ContextCompat.getColorStateList(context, android.R.color.black))
                           modalidade = "G"
                       }
                       getView().findViewById<RadioButton>(R.id.radio_pos_graduacao).isChecked -> {
                           getView().findViewById<RadioButton>(R.id.radio_pos_graduacao).setTextColor(ContextCompat.getColorStateList(context, android.R.color.white))
                           getView().findViewById<RadioButton>(R.id.radio_graduacao).setTextColor(ContextCompat.getColorStateList(context, android.R.color.black))
                           modalidade = "P"
                       }
                }
                onButtonCourseClicked()
            }
        })

    }

    /**
     * Clears the search field, its suggestions and nomebusca. Clearing the text fires the course
     * watcher with count 0, so no course query starts; only institution mode reloads its list
     * here, for the new modalidade.
     */
    private fun onButtonCourseClicked(){
        val searchField = getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
        searchField.setAdapter(CourseAdapter(activity, android.R.layout.simple_list_item_1, emptyList()))
        getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setText("")
        nomebusca = ""

        if(getView().findViewById<RadioButton>(R.id.radio_instituicao).isChecked)
        {
            listInstituitions()
        }
    }

    /**
     * Applies the chosen search mode only once a city is picked; otherwise both buttons are
     * unchecked and a toast asks for the city.
     */
    fun onRadioButtonClicked(view: View) {
        // Is the button now checked?
        val checked = (view as RadioButton).isChecked

        // Check which radio button was clicked
            when {
                citySelected == null -> {
                    Toast.makeText(context, "Selecione a cidade.", Toast.LENGTH_SHORT).show()
                    getView().findViewById<RadioButton>(R.id.radio_instituicao).setChecked(false)
                    getView().findViewById<RadioButton>(R.id.radio_curso).setChecked(false)
                }
                else -> {
                        when (view.getId()) {
                            R.id.radio_curso ->
                                if (checked) {
                                    // Course mode empties the field and its suggestions, then
                                    // attaches a fresh debounced watcher that calls listCourses
                                    // after a one-second pause, under the same length and
                                    // one-character rules as the city field.
                                    tipobusca = "C"
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setText("")
                                    nomebusca = ""
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setHint("Digite o curso")
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setAdapter(CourseAdapter(activity, android.R.layout.simple_list_item_1, emptyList()))

                                    //**********************************************************************************************************************
                                    // Handler     de codigo para pegar o nome do curso
                                    //**********************************************************************************************************************

                                    var handler = Handler()
                                    // Removing the previous watcher first keeps a single course
                                    // watcher attached; otherwise each return to course mode would
                                    // add one more and multiply the queries.
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).removeTextChangedListener(courseWatcher)
                                    courseWatcher = object : TextWatcher {

                                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                                            handler.removeCallbacksAndMessages(null)
                                            handler = Handler()
                                            handler.postDelayed({
                                                mCourseSelected = false
                                                if (s?.length!! > 2 && count == before + 1 && !mCourseSelected) {
                                                    listCourses(s.toString())
                                                }
                                            }, 1000L)
                                        }

                                        override fun afterTextChanged(s: Editable?) {}
                                    }
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).addTextChangedListener(courseWatcher)
                                }
                            R.id.radio_instituicao ->
                                if (checked) {
                                    tipobusca = "I"
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setText("")
                                    nomebusca = ""
                                    // Institution mode detaches the course watcher, so typing only
                                    // filters the loaded list on the device.
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).removeTextChangedListener(courseWatcher)
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setAdapter(CourseAdapter(activity, android.R.layout.simple_list_item_1, emptyList()))
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setHint("Digite a instituição")
                                    // Loads every institution of the city and modalidade in one
                                    // request.
                                    listInstituitions()
                                }
                        }
                }
            }
    }

    /**
     * Maps the checkboxes to tipocurso: only presencial gives "N", only EAD gives "S", and both
     * give an empty string. Its only caller, the search button, checks that at least one box is
     * ticked, so one branch always applies.
     */
    private fun clickOtherCourses()
    {

        if(getView().findViewById<CheckBox>(R.id.checkbox_presencial).isChecked  && !getView().findViewById<CheckBox>(R.id.checkbox_ead).isChecked)
        { tipocurso = "N"
        }

        if(getView().findViewById<CheckBox>(R.id.checkbox_presencial).isChecked && getView().findViewById<CheckBox>(R.id.checkbox_ead).isChecked)
        { tipocurso = ""
        }

        if(!getView().findViewById<CheckBox>(R.id.checkbox_presencial).isChecked && getView().findViewById<CheckBox>(R.id.checkbox_ead).isChecked)
        { tipocurso = "S"
        }

        // Replaces the container with OtherCoursesFragment and adds the transaction to the back
        // stack, so Back returns to this fragment. A city is set here, since a pick in the search
        // field needs a mode, and a mode needs a city.
        activity.supportFragmentManager.beginTransaction().addToBackStack(OtherCoursesFragment.TAG).replace(R.id.container, OtherCoursesFragment(cbe, modalidade, citySelected!!.id,tipocurso,tipobusca, nomebusca)).commit()
    }


    /**
     * Queries cities matching nameCity and turns the reply into the city dropdown, only while
     * candidateUser is set. The reply is a JSON object: an ERROR or EXCEPTION key is shown in an
     * alert, otherwise its listCidades array becomes City items.
     */
    private fun listCity(nameCity: String) {

        if (candidateUser != null) {

            val title = getString(R.string.progress_warning)
            val text = getString(R.string.progress_loading)
            val progress = activity.indeterminateProgressDialog(text, title)
            // The dialog cannot be cancelled by the user, so both the error path and the success
            // path below dismiss it.
            progress.setCancelable(false)


            // The request runs on the io scheduler and the result comes back on the main thread,
            // where views may be touched.
            Api()
                    .listCity(nameCity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        activity.alert(getString(R.string.text_error_conection), null).show()
                        if (progress.isShowing) {
                            progress.dismiss()
                        }
                    }
                    .subscribe({
                        if (it.has(ERROR)) {
                            val title = getString(R.string.progress_warning)
                            val message = it.get(ERROR).asString
                            activity.alert(message, title).show()
                        } else if (it.has(EXCEPTION)) {
                            val message = it.get(EXCEPTION).asString
                            activity.alert(message, null).show()
                        } else if (it.has("listCidades")) {
                            val listCidades = it.getAsJsonArray("listCidades")
                            val listType = object : TypeToken<List<City>>() {}.type
                            val listCities = Gson().fromJson<List<City>>(listCidades, listType)
                            getView().findViewById<AutoCompleteTextView>(R.id.autoComplete_city).setAdapter(CityAdapter(activity, android.R.layout.simple_list_item_1, listCities))
                            // Threshold 1 lets the dropdown filter from the first character, and
                            // showDropDown opens it at once without waiting for more typing.
                            getView().findViewById<AutoCompleteTextView>(R.id.autoComplete_city).setThreshold(1)
                            getView().findViewById<AutoCompleteTextView>(R.id.autoComplete_city).showDropDown()

                            // A pick stores the City and writes its name into the field.
                            getView().findViewById<AutoCompleteTextView>(R.id.autoComplete_city).setOnItemClickListener { parent, view, position, id ->
                                mCitySelected = true
                                citySelected = parent.adapter.getItem(position) as City

                                citySelected?.let {
                                    getView().findViewById<AutoCompleteTextView>(R.id.autoComplete_city).setText(it.name)
                                }
                            }
                        }

                        // Closes the dialog whatever key the reply had.
                        if (progress.isShowing) {
                            progress.dismiss()
                        }
                    }, { })
        }

    }

    /**
     * Fetches every institution for the picked city and modalidade; the reply is a JSON array. An
     * empty array leaves the emptied adapter in place. Picking one shows its descricao and stores
     * its url in nomebusca, which enables the search button.
     */
    private fun listInstituitions() {

        // Non-null here because both callers run only in institution mode, which
        // onRadioButtonClicked allows only after a city pick.
        val id_city = citySelected?.id
        val title = getString(R.string.progress_warning)
        val text = getString(R.string.progress_loading)
        val progress = activity.indeterminateProgressDialog(text, title)
        progress.setCancelable(false)
        Api()
                .listInstitution(modalidade,id_city!!, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    activity.alert(getString(R.string.text_error_conection), null).show()
                    if (progress.isShowing) {
                                progress.dismiss()
                    }
                }.subscribe({
                    if (it.size()> 0)
                    {
                    val listTypeInstituicao =  object : TypeToken<List<Instituicao>>() {}.type
                    val listInstituicao =  Gson().fromJson<List<Instituicao>>(it, listTypeInstituicao)

                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setAdapter(InstituitionAdapter(activity, android.R.layout.simple_list_item_1, listInstituicao))
                    getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setThreshold(1)

                       getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setOnItemClickListener { parent, view, position, id ->
                        instituitionSelected = parent.adapter.getItem(position) as Instituicao

                        instituitionSelected?.let {
                            getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setText(it.descricao)
                            nomebusca = it.url
                        }
                    }
                }

                if (progress.isShowing) {
                    progress.dismiss()
                }

            }, { })
    }

    /**
     * Fetches courses matching descricao for the picked city and modalidade and shows them in an
     * open dropdown. A pick shows desc_curso and stores url_curso in nomebusca.
     */
    internal fun listCourses(descricao: String) {

        val id_city = citySelected?.id

        // titulo e mensagem com informacoes sobre a acao de listar os cursos
        val title = getString(R.string.progress_warning)
        val text = getString(R.string.progress_loading)

        val progress = activity.indeterminateProgressDialog(text, title)
        progress.setCancelable(false)

        Api()
                .listCourse(descricao, id_city!!,modalidade, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    activity.alert(getString(R.string.text_error_conection), null).show()
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({

                    // An empty array leaves the previous suggestions untouched and opens no
                    // dropdown.
                    if (it.size()> 0)
                    {
                        val listTypeCurso =  object : TypeToken<List<Curso>>() {}.type
                        val listCurso =  Gson().fromJson<List<Curso>>(it, listTypeCurso)


                        getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setAdapter(CourseAdapter(activity, android.R.layout.simple_list_item_1, listCurso))
                        getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setThreshold(1)
                        getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).showDropDown()

                        getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setOnItemClickListener { parent, view, position, id ->
                            courseSelected = parent.adapter.getItem(position) as Curso

                            courseSelected?.let {
                                getView().findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).setText(it.desc_curso)
                                nomebusca = it.url_curso
                            }
                        }
                    }

                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }, { })
    }


    /**
     * Reacts only to button_next_steep, and only to warn that no city is picked; other views, or a
     * picked city, do nothing.
     */
    override fun onClick(view: View?) {
        when {
            view?.id == R.id.button_next_steep && citySelected == null -> {
                Toast.makeText(activity, "Selecione a cidade.", Toast.LENGTH_LONG).show()
            }

        }
    }



    /**
     * Lifecycle logging only; onDestroy logs before calling super.
     */
    override fun onStop() {
        super.onStop()
        Log.i("log", "onStop")
    }

    override fun onDestroy() {
        Log.i("log", "onDestroy")
        super.onDestroy()
    }
}
