/*
 * Collects a free-text query plus advanced filters (author, category, issue number, people, date
 * range), checks them and starts RisultatiRicercaActivity with a SearchRequestBody. Text typed in
 * the three autocomplete fields goes through two throttling TextWatchers into
 * AutocompleteViewModel. The view model's two LiveData streams return raw JSON, which is parsed
 * with Moshi into one shared suggestion list, and the adapter is then attached to whichever field
 * has focus. onViewCreated must run its setup in order: activity, view model, spinner, suggestion
 * adapter and fields, listeners, then observers. Each chosen date is kept twice, as midnight
 * millis in dalDate/alDate and as dd/MM/yyyy label text, and the picker, resetDate and
 * resetFieldData set or clear both together.
 */
package it.rcs.ricerca.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textview.MaterialTextView
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import it.rcs.analytics.adobe.CallAnalytics
import it.rcs.ricerca.R
import it.rcs.ricerca.model.autocomplete.SuggestionResult
import it.rcs.ricerca.model.search.SearchRequestBody
import it.rcs.ricerca.viewmodel.AutocompleteViewModel
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.hideKeyboard
import it.rcs.utility.view.AutoClearedValue
import it.rcs.utility.view.CustomAutoCompleteTextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Response

import timber.log.Timber

private const val FIELD_CATEGORIES = "winners"
/**
 * These two values equal the field names that suggestionTextWatcherField passes to
 * refreshSuggestionsField and that buildFilterMeta writes into the filter string.
 */
private const val FIELD_PEOPLE = "PEOPLE1"
private const val FIELD_AUTHOR = "AUTHOR"

/**
 * Every click goes through the single onClick dispatch on view id. The fragment registers itself
 * as the listener for the group label in onViewCreated, and for the two date labels, the search
 * button, the saved-searches label and the container in initListener.
 */
class RicercaFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView and read by the setup methods that onViewCreated calls afterwards.
     */
    private var mainView: View by AutoClearedValue()
    private lateinit var autocompleteViewModel: AutocompleteViewModel
    private lateinit var mActivity: Activity
    /**
     * Shared by datePickerCofing and updateLabel: the picker listener writes the chosen day into
     * this instance, and updateLabel formats that same instance into the label.
     */
    private lateinit var myCalendar: Calendar
    /**
     * One backing list for the suggestion adapters of all three autocomplete fields; both
     * observers clear and refill it on each successful response.
     */
    private lateinit var suggestionList: ArrayList<String>
    /**
     * Created in setupSuggestion and replaced with a new ArrayAdapter over suggestionList after
     * each successful response.
     */
    private var suggestionAdapter: ArrayAdapter<String>? = null
    private var firmaSuggestionTextView: CustomAutoCompleteTextView by AutoClearedValue()
    private var ricercaSuggestionTextView: CustomAutoCompleteTextView by AutoClearedValue()
    private var personaggiSuggestionTextView: CustomAutoCompleteTextView by AutoClearedValue()
    private var categoriaSuggestionSpinner: Spinner by AutoClearedValue()
    private lateinit var adapterMoshi: JsonAdapter<List<SuggestionResult>>
    private var group: ConstraintLayout by AutoClearedValue()
    /**
     * Midnight millis of the picked start and end days, or null when no date is chosen. doSearch
     * uses them only to decide whether to send a date and sends the label text itself; checkDate
     * compares them.
     */
    private var dalDate: Long? = null
    private var alDate: Long? = null


    /**
     * The first entry "-" means no category. doSearch, buildFilterMeta and buildParamsForSaved
     * compare the selected item with "-", and resetFieldData selects index 0 to bring it back.
     */
    private val CATEGORY = arrayOf(
        "-",
        "copertina",
        "visual data",
        "classifiche libri",
        "graphic novel"
    )

    override fun onClick(v: View?) {

        when (v?.id) {
            // Toggles the advanced-search layout. The analytics event fires only when the layout
            // opens, and it carries the current free text.
            R.id.group_label_ricerca_avanzata -> {
                if (requireView().findViewById<View>(R.id.layout_ricerca_avanzata).visibility == View.VISIBLE) {
                    requireView().findViewById<View>(R.id.layout_ricerca_avanzata).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<View>(R.id.layout_ricerca_avanzata).visibility =
                        View.VISIBLE
                    CallAnalytics.getInstance(context!!.applicationContext)
                        .callRicercaAvanzataAnalytics(ricercaSuggestionTextView.text.toString())
                }
            }

            // Both date labels share one picker; inside datePickerCofing the label's id decides
            // whether dalDate or alDate is written.
            R.id.ricerca_avanzata_dal_data -> {
                datePickerCofing(v as TextView)
            }
            R.id.ricerca_avanzata_al_data -> {
                datePickerCofing(v as TextView)
            }
            // doSearch may only show an alert and return normally, so this analytics event fires
            // on every tap, whether or not a search starts.
            R.id.btn_cerca -> {
                doSearch()
                CallAnalytics.getInstance(context!!.applicationContext)
                    .callRicercaActionAnalytics(ricercaSuggestionTextView.text.toString())
            }
            R.id.ricerche_salvate_label -> {
                CallAnalytics.getInstance(context!!.applicationContext)
                    .callBtnRichercheSalvateAnalytics()
                // The safe call skips starting the saved-searches screen when getLifecycleActivity
                // yields null.
                getLifecycleActivity()?.startActivity(
                    Intent(
                        getLifecycleActivity(),
                        RicercheSalvateActivity::class.java
                    )
                )
            }
            // A tap on the background container closes the soft keyboard.
            R.id.container -> {
                hideKeyboard()
            }

        }
    }

    /**
     * Opens a picker for one of the two date labels. myCalendar is reset to now first, so the
     * picker starts on today. The listener clears the time before setting year, month and day, so
     * the stored millis are midnight of the picked day. For example, picking a day at 15:30 stores
     * that day at 00:00.
     */
    private fun datePickerCofing(tv: TextView) {
        myCalendar = Calendar.getInstance()
        val datePicker = DatePickerDialog(
            mActivity,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.clear()
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                if (tv.id == R.id.ricerca_avanzata_dal_data) {
                    dalDate = myCalendar.timeInMillis
                }
                if (tv.id == R.id.ricerca_avanzata_al_data) {
                    alDate = myCalendar.timeInMillis
                }
                updateLabel(tv)
            },
            myCalendar.get(Calendar.YEAR),
            myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // The end picker cannot go before the start label's date, and falls back to a fixed lower
        // bound when no start is set. The label is parsed with the same pattern updateLabel
        // writes, so a start of "05/03/2020" makes 5 March 2020 the earliest selectable end.
        if (tv.id == R.id.ricerca_avanzata_al_data) {
            if (requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.isNullOrBlank()) {
                //TODO MIN DATE HARDCODATA
                datePicker.datePicker.minDate =
                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("13/11/2011").time
            } else {
                datePicker.datePicker.minDate =
                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(
                        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.toString()
                    ).time
            }
        } else {
            //TODO MIN DATE HARDCODATA
            datePicker.datePicker.minDate =
                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("13/11/2011").time
        }
        // The start picker cannot go past the end label's date; with no end date, and always for
        // the end picker, the upper bound is the current time.
        if (tv.id == R.id.ricerca_avanzata_dal_data) {
            if (requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.isNullOrBlank()) {
                datePicker.datePicker.maxDate = System.currentTimeMillis()
            } else {
                datePicker.datePicker.maxDate =
                    SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(
                        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.toString()
                    ).time
            }
        } else {
            datePicker.datePicker.maxDate = System.currentTimeMillis()
        }
        // The dialog's buttons exist only once it has been shown, so their colours and listeners
        // are set after show().
        datePicker.show()
        val positiveButton = datePicker.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setTextColor(mActivity.resources.getColor(R.color.colorAccent))
        val negativeButton = datePicker.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextColor(mActivity.resources.getColor(R.color.colorAccent))

        // Replacing the negative button's listener turns it into a clear action instead of a plain
        // cancel. Because the default dismissal is replaced, resetDate has to dismiss the dialog
        // itself.
        datePicker.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            resetDate(tv, datePicker)
        }
    }

    /**
     * Empties the label, nulls the matching millis so doSearch and checkDate ignore that date, and
     * moves the picker back to today before closing it.
     */
    private fun resetDate(tv: TextView, datePicker: DatePickerDialog) {
        tv.text = null
        val instance = Calendar.getInstance()
        datePicker.datePicker.updateDate(
            instance.get(Calendar.YEAR),
            instance.get(Calendar.MONTH),
            instance.get(Calendar.DAY_OF_MONTH)
        )
        if (tv.id == R.id.ricerca_avanzata_dal_data) {
            dalDate = null
        }
        if (tv.id == R.id.ricerca_avanzata_al_data) {
            alDate = null
        }
        datePicker.dismiss()
    }

    /**
     * Returns false only when both dates are set and the start is later than the end; the same day
     * for both passes. For example, from 10/05 to 09/05 gives false, and a missing date always
     * gives true.
     */
    private fun checkDate(): Boolean {
        if (dalDate != null && alDate != null) {
            if (dalDate!! > alDate!!) {
                return false
            } else if (alDate!! < dalDate!!) {
                return false
            }
        }
        return true
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // retainInstance keeps this fragment instance across configuration changes, so fields such
        // as dalDate and alDate survive while the view is inflated again.
        retainInstance = true
        mainView = inflater.inflate(R.layout.content_ricerca, container, false)
        return mainView
    }

    /**
     * The setup order matters. mActivity must be set before categoryData and setupSuggestion build
     * their adapters, setupSuggestion creates suggestionAdapter before the fields attach it, and
     * the observers are registered last against viewLifecycleOwner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = getLifecycleActivity()!!
        autocompleteViewModel = ViewModelProviders.of(this).get(AutocompleteViewModel::class.java)

        group = mainView.findViewById(R.id.group_label_ricerca_avanzata)
        group.setOnClickListener(this)
        categoryData()
        setupSuggestion()
        initListener()
        setupViewModel()

        CallAnalytics.getInstance(context!!.applicationContext).callRicercaAnalytics()
    }

    private fun initListener() {
        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data)
            .setOnClickListener(this)
        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_cerca).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.ricerche_salvate_label).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.container).setOnClickListener(this)
        // On the people field, the IME Done action hides the keyboard and consumes the event; any
        // other action returns false so default handling continues.
        requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard()
                    true
                } else {
                    false
                }
            }
    }


    /**
     * Builds the request body and the intent first, then validates. The checks run in order: an
     * alert if every field is empty, an alert and an early return if the issue number is "0", an
     * alert if the dates are out of order, otherwise the results screen starts.
     */
    private fun doSearch() {

        val body = SearchRequestBody()
        body.keywords = ricercaSuggestionTextView.text.toString()
        // Each date label is copied only when its millis is non-null, so the text sent is the
        // dd/MM/yyyy form written by updateLabel.
        if (dalDate != null && alDate != null) {
            body.dateFrom =
                requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.toString()
            body.dateTo =
                requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.toString()
        } else {
            if (dalDate != null) {
                body.dateFrom =
                    requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.toString()
            }
            if (alDate != null) {
                body.dateTo =
                    requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.toString()
            }
        }

        // Clauses are appended to whatever filterMeta the new SearchRequestBody already holds.
        body.filterMeta = buildFilterMeta(body.filterMeta)
        body.paramsForSaved = buildParamsForSaved()
        val i = Intent(getLifecycleActivity(), RisultatiRicercaActivity::class.java)
        i.putExtra("params", body)
        // A spinner left on "-" counts as empty here, the same way it does in buildFilterMeta.
        if ((ricercaSuggestionTextView.text.isNullOrBlank()) &&
            (requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.isNullOrBlank()) &&
            (requireView().findViewById<Spinner>(R.id.ricerca_avanzata_categoria_data_spinner).selectedItem.toString() == "-") &&
            (requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.isNullOrBlank()) &&
            (requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.isNullOrBlank()) &&
            (requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.isNullOrBlank()) &&
            (requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.isNullOrBlank())
        ) {
            // all fields are empty
            getLifecycleActivity()?.alert(
                "Attenzione",
                "Non è stato inserito alcun campo valido per la ricerca"
            )
        } else {

            // This compares the raw text, so only the exact string "0" is rejected here.
            if (!requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.isNullOrBlank()) {
                if (requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.toString() == "0") {
                    getLifecycleActivity()?.alert(
                        "Il valore inserito deve essere diverso da 0"
                    )
                    return
                }
            }
            if (!checkDate()) {
                getLifecycleActivity()?.alert(
                    "Inserisci correttamente le date per poter effettuare la ricerca"
                )
            } else {
                // Started through the activity with request code 700, so the result comes back to
                // that activity rather than to this fragment.
                getLifecycleActivity()?.startActivityForResult(i, 700)
            }
        }
    }

    /**
     * Appends one quoted clause per filled field, always in the order author, category, issue
     * number, people, and inserts each value verbatim. For example, base with author abc and issue
     * 12 gives base AND (AUTHOR = "abc") AND (ISSUENUMBER = "12").
     */
    private fun buildFilterMeta(initialFilterMeta: String): String {
        var filterMeta = initialFilterMeta
        if (!requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.isNullOrBlank()) {
            filterMeta += " AND (AUTHOR = \"${requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text}\")"
        }
        if (requireView().findViewById<Spinner>(R.id.ricerca_avanzata_categoria_data_spinner).selectedItem.toString() != "-") {
            filterMeta += " AND (DOCTYPOLOGY = \"${
                requireView().findViewById<Spinner>(R.id.ricerca_avanzata_categoria_data_spinner).selectedItem
            }\")"
        }
        if (!requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.isNullOrBlank()) {
            filterMeta += " AND (ISSUENUMBER = \"${requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text}\")"
        }
        if (!requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.isNullOrBlank()) {
            filterMeta += " AND (PEOPLE1 = \"${requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text}\")"
        }
        return filterMeta
    }

    /**
     * Collects the non-empty values in a fixed order: from, to, author, category, number, people.
     * Empty fields are skipped, so positions shift; with only an end date and a category set, the
     * list is [end, category].
     */
    private fun buildParamsForSaved(): ArrayList<String> {
        val paramsForSaved = arrayListOf<String>()
        if (!requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.isNullOrBlank()) {
            paramsForSaved.add(requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.toString())
        }
        if (!requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.isNullOrBlank()) {
            paramsForSaved.add(requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.toString())
        }
        if (!requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.isNullOrBlank()) {
            paramsForSaved.add(requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.toString())
        }
        if (requireView().findViewById<Spinner>(R.id.ricerca_avanzata_categoria_data_spinner).selectedItem.toString() != "-") {
            paramsForSaved.add(requireView().findViewById<Spinner>(R.id.ricerca_avanzata_categoria_data_spinner).selectedItem.toString())
        }
        if (!requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.isNullOrBlank()) {
            paramsForSaved.add(requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.toString())
        }
        if (!requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.isNullOrBlank()) {
            paramsForSaved.add(requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.toString())
        }
        return paramsForSaved
    }

    /**
     * One Moshi adapter for a list of SuggestionResult, built with Kotlin reflection support,
     * parses every suggestion response. One list and one initial adapter are shared by all three
     * fields.
     */
    private fun setupSuggestion() {
        adapterMoshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(
                Types.newParameterizedType(
                    MutableList::class.java,
                    SuggestionResult::class.java
                )
            )
        suggestionList = arrayListOf<String>()
        suggestionAdapter = ArrayAdapter<String>(
            mActivity.applicationContext,
            android.R.layout.simple_dropdown_item_1line,
            suggestionList
        )

        ricercaAutocomplete()
        firmaAutocomplete()
        personaggiAutocomplete()
    }

    private fun ricercaAutocomplete() {
        ricercaSuggestionTextView = mainView.findViewById(R.id.ricerca_libera)
        ricercaSuggestionTextView.addTextChangedListener(suggestionTextWatcher)
        // A threshold of 2 matches the two-character minimum in suggestionTextWatcher.
        ricercaSuggestionTextView.threshold = 2
        ricercaSuggestionTextView.setDropDownBackgroundResource(R.color.dropdown_background)
        ricercaSuggestionTextView.setAdapter(suggestionAdapter)
    }

    private fun firmaAutocomplete() {
        firmaSuggestionTextView = mainView.findViewById(R.id.ricerca_avanzata_firma_data)
        firmaSuggestionTextView.addTextChangedListener(suggestionTextWatcherField)
        // A threshold of 3 matches the three-character minimum in suggestionTextWatcherField.
        firmaSuggestionTextView.threshold = 3
        firmaSuggestionTextView.setDropDownBackgroundResource(R.color.dropdown_background)
        firmaSuggestionTextView.setAdapter(suggestionAdapter)
    }

    private fun personaggiAutocomplete() {
        personaggiSuggestionTextView =
            mainView.findViewById(R.id.ricerca_avanzata_personaggi_data)
        personaggiSuggestionTextView.addTextChangedListener(suggestionTextWatcherField)
        personaggiSuggestionTextView.threshold = 3
        personaggiSuggestionTextView.setDropDownBackgroundResource(R.color.dropdown_background)
        personaggiSuggestionTextView.setAdapter(suggestionAdapter)
    }

    /**
     * Requests suggestions only when at least 500 ms have passed since the last request and the
     * text has two or more characters. lastPress moves only when a request is sent: typing "ab" at
     * 0 ms sends, "abc" at 300 ms is skipped, and "abcd" at 700 ms sends.
     */
    private val suggestionTextWatcher = object : TextWatcher {
        var lastPress: Long = 0

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            //Reducing the number of calls
            if (System.currentTimeMillis() - lastPress > 500) {
                if (s?.length!! >= 2) {
                    lastPress = System.currentTimeMillis()
                    autocompleteViewModel.refreshSuggestions(s.toString())
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // unused
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // unused
        }
    }

    /**
     * Same throttle as suggestionTextWatcher, but with a 1000 ms window and a three-character
     * minimum. The field name comes from whichever of the author and people fields has focus, and
     * field keeps its previous value when neither has focus.
     */
    private val suggestionTextWatcherField = object : TextWatcher {
        var lastPressField: Long = 0
        var field = ""

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            //Reducing the number of calls

            if (System.currentTimeMillis() - lastPressField > 1000) {
                if (s?.length!! >= 3) {
                    lastPressField = System.currentTimeMillis()
                    if (firmaSuggestionTextView.isFocused) {
                        field = "AUTHOR"
                    }
                    if (personaggiSuggestionTextView.isFocused) {
                        field = "PEOPLE1"
                    }
                    autocompleteViewModel.refreshSuggestionsField(field, s.toString())
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // unused
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // unused
        }
    }

    /**
     * Both observers follow the same steps: read the body once, parse it to a list, and add the
     * first text entry of each result as plain text after Html.fromHtml strips any markup. The API
     * 24 branch exists because the two-argument fromHtml overload first appears at that level.
     */
    private fun setupViewModel() {
        autocompleteViewModel.suggestions.observe(
            viewLifecycleOwner,
            Observer { response: Response<ResponseBody> ->
                if (response.isSuccessful) {
                    suggestionList.clear()
                    val currentSuggestionList: List<SuggestionResult>

                    suggestionAdapter?.clear()
                    // OkHttp's ResponseBody.string() consumes the stream, so the body is read
                    // exactly once into bodyString.
                    val bodyString = response.body()!!.string()
                    // Malformed JSON, a null result, or an item with a null or empty text list
                    // throws inside this block, which ends the loop at that item.
                    try {
                        currentSuggestionList = adapterMoshi.fromJson(
                            bodyString
                        )!!
                        for (i in currentSuggestionList) {
                            val currentName: String = i.text!!.first()!!
                            if (Build.VERSION.SDK_INT >= 24) {
                                suggestionList.add(
                                    Html.fromHtml(
                                        currentName,
                                        Html.FROM_HTML_MODE_LEGACY
                                    ).toString()
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                suggestionList.add(Html.fromHtml(currentName).toString())
                            }
                        }
                    } catch (e: Exception) {
                        // keep the suggestions parsed so far
                    }
                    // A fresh adapter over the refilled list is built, but it is attached only if
                    // the free-text field still has focus when the response arrives.
                    suggestionAdapter =
                        ArrayAdapter(
                            mActivity.applicationContext,
                            android.R.layout.simple_dropdown_item_1line,
                            suggestionList
                        )
                    if (ricercaSuggestionTextView.isFocused) ricercaSuggestionTextView.setAdapter(
                        suggestionAdapter
                    )
                }
            })
        // Serves the author and people fields, fed by refreshSuggestionsField from
        // suggestionTextWatcherField.
        autocompleteViewModel.suggestionsField.observe(
            viewLifecycleOwner,
            Observer { response ->
                if (response.isSuccessful) {
                    suggestionList.clear()

                    val currentSuggestionList: List<SuggestionResult>

                    suggestionAdapter?.clear()
                    val bodyString = response.body()!!.string()
                    try {
                        currentSuggestionList = adapterMoshi.fromJson(
                            bodyString
                        )!!
                        for (i in currentSuggestionList) {
                            val currentName: String = i.text!!.first()!!
                            if (Build.VERSION.SDK_INT >= 24) {
                                suggestionList.add(
                                    Html.fromHtml(
                                        currentName,
                                        Html.FROM_HTML_MODE_LEGACY
                                    ).toString()
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                suggestionList.add(Html.fromHtml(currentName).toString())
                            }
                        }
                    } catch (e: Exception) {
                        // keep the suggestions parsed so far
                    }

                    suggestionAdapter =
                        ArrayAdapter(
                            mActivity.applicationContext,
                            android.R.layout.simple_dropdown_item_1line,
                            suggestionList
                        )
                    // Only the focused field among author and people receives the new adapter, so
                    // the response goes to the field being typed in.
                    if (firmaSuggestionTextView.isFocused) firmaSuggestionTextView.setAdapter(
                        suggestionAdapter
                    )
                    if (personaggiSuggestionTextView.isFocused) personaggiSuggestionTextView.setAdapter(
                        suggestionAdapter
                    )
                }
            })
    }

    /**
     * Writes myCalendar as dd/MM/yyyy. datePickerCofing parses the labels back with the same
     * pattern to set the picker bounds, so the two patterns must stay identical.
     */
    private fun updateLabel(view: TextView) {
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
        view.text = sdf.format(myCalendar.time)
    }

    /**
     * Fills the category spinner from CATEGORY, leaving position 0 ("-") selected by default.
     */
    private fun categoryData() {
        val adapater = ArrayAdapter(
            mActivity.applicationContext,
            R.layout.item_dropdown_autocomplete,
            CATEGORY
        )
        categoriaSuggestionSpinner = mainView.findViewById(R.id.ricerca_avanzata_categoria_data_spinner)
        categoriaSuggestionSpinner.setAdapter(adapater)
    }

    /**
     * Clears every input for a fresh search. Each date label is cleared together with its millis,
     * so doSearch and checkDate see no dates afterwards. It uses requireView, so it needs the
     * fragment's view to exist.
     */
    fun resetFieldData() {
        Timber.e("reset data field")
        ricercaSuggestionTextView.setText(null)
        firmaSuggestionTextView.setText(null)
        personaggiSuggestionTextView.setText(null)
        categoriaSuggestionSpinner.setSelection(0)
        requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).setText(null)
        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).setText(null)
        alDate = null
        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).setText(null)
        dalDate = null
    }

    companion object {
        /**
         * Takes no arguments; all state starts empty and is set up in onViewCreated.
         */
        @JvmStatic
        fun newInstance() = RicercaFragment()
    }
}
