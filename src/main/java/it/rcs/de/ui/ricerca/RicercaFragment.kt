/*
 * Builds a search form with a free-text box and optional author, people, category, issue-number
 * and date-range fields, and packs it into a SearchRequestBody that an Intent carries to
 * RisultatiRicercaActivity. The free-text, author and people boxes share one suggestion list. Text
 * watchers throttle calls to AutocompleteViewModel, and LiveData observers parse the JSON replies
 * with Moshi and refill the dropdown of whichever box has focus. The date pickers store each
 * chosen day twice: as a dd/MM/yyyy label and as midnight millis in dalDate and alDate. The millis
 * decide whether a date is sent, while the label text is what gets sent and what bounds the other
 * picker.
 */
package it.rcs.de.ui.ricerca

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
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
import it.rcs.database.model.autocomplete.SuggestionResult
import it.rcs.database.model.search.SearchRequestBody
import it.rcs.de.R
import it.rcs.de.ui.viewmodel.AutocompleteViewModel
import it.rcs.utility.extensions.alert
import it.rcs.utility.extensions.hideKeyboard
import it.rcs.utility.view.AutoClearedValue
import it.rcs.utility.view.CustomAutoCompleteTextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import timber.log.Timber

private const val FIELD_AUTHOR = "AUTHOR"
private const val FIELD_PEOPLE = "PEOPLE1"
private const val FIELD_CATEGORIES = "winners"

/**
 * The fragment is its own click listener, so every tappable view registered in onViewCreated and
 * initListener is routed through the single onClick switch below.
 */
class RicercaFragment : Fragment(), View.OnClickListener {

    private var mainView: View by AutoClearedValue(this)
    private var firmaSuggestionTextView: CustomAutoCompleteTextView by AutoClearedValue(this)
    private var ricercaSuggestionTextView: CustomAutoCompleteTextView by AutoClearedValue(this)
    private var personaggiSuggestionTextView: CustomAutoCompleteTextView by AutoClearedValue(this)
    private var categoriaSuggestionSpinner: Spinner by AutoClearedValue(this)
    private var group: ConstraintLayout by AutoClearedValue(this)
    /**
     * Recreated with the current time each time a picker opens; updateLabel formats whatever the
     * picker listener last wrote into it.
     */
    private lateinit var myCalendar: Calendar
    private lateinit var autocompleteViewModel: AutocompleteViewModel

    /**
     * Set in onViewCreated and used as the context for adapters and dialogs, so nothing that reads
     * it may run before that point.
     */
    private lateinit var mActivity: Activity
    private lateinit var suggestionList: ArrayList<String>
    /**
     * Replaced with a new adapter on every successful suggestion reply, so a box that was not
     * focused can still hold an older instance.
     */
    private var suggestionAdapter: ArrayAdapter<String>? = null
    private lateinit var adapterMoshi: JsonAdapter<List<SuggestionResult>>
    /**
     * Midnight millis of the chosen start and end days, or null when no date is picked; doSearch
     * and checkDate treat null as an open bound.
     */
    private var dalDate: Long? = null
    private var alDate: Long? = null

    companion object {
        @JvmStatic
        fun newInstance() = RicercaFragment()
    }

    override fun onClick(p0: View?) {
        // Dispatches on the id of the tapped view. Ids not listed here fall through and do
        // nothing.
        when(p0?.id){
            // Toggles the advanced-search panel; analytics is reported only when it opens, with
            // the free text typed so far.
            R.id.group_label_ricerca_avanzata -> {
                val v = requireView().findViewById<View>(R.id.layout_ricerca_avanzata)
                if(v.visibility == View.VISIBLE){
                    v.visibility = View.GONE
                }else{
                    v.visibility = View.VISIBLE
                    CallAnalytics.getInstance(requireContext().applicationContext).callRicercaAvanzataAnalytics(ricercaSuggestionTextView.text.toString())

                }
            }

            // Both date labels open the same picker; datePickerCofing tells them apart by the
            // label's id.
            R.id.ricerca_avanzata_dal_data -> {
                datePickerCofing( p0 as TextView)
            }

            R.id.ricerca_avanzata_al_data -> {
                datePickerCofing( p0 as TextView)
            }

            // Analytics is sent after doSearch returns, so it fires even when doSearch only shows
            // a validation alert.
            R.id.btn_cerca -> {
                doSearch()
                CallAnalytics.getInstance(requireContext().applicationContext).callRicercaActionAnalytics(ricercaSuggestionTextView.text.toString())
            }

            R.id.ricerche_salvate_label -> {
                CallAnalytics.getInstance(requireContext().applicationContext).callBtnRichercheSalvateAnalytics()
                activity?.startActivity(Intent(activity , RicercheSalvateActivity::class.java))
            }

            // Tapping the background container dismisses the soft keyboard.
            R.id.container -> {
                hideKeyboard()
            }
        }
    }

    /**
     * Opens a DatePickerDialog for one of the two date labels. A chosen day is written to that
     * label and its millis field, and each picker is bounded by the other label so the range
     * cannot be inverted. Because myCalendar is reset to now, the dialog always opens on today,
     * not on the previously chosen day.
     */
    private fun datePickerCofing(tv: TextView){
        myCalendar = Calendar.getInstance()
        val date =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // Zeroing the time fields makes the stored millis comparable in checkDate; e.g. 5
                // March picked at 15:40 is stored as 5 March 00:00 local time.
                myCalendar.set(Calendar.HOUR_OF_DAY, 0)
                myCalendar.set(Calendar.MINUTE, 0)
                myCalendar.set(Calendar.SECOND, 0)
                myCalendar.set(Calendar.MILLISECOND, 0)
                if(tv.id == R.id.ricerca_avanzata_dal_data){
                    // The millis are set to the start of the chosen day; the label shows only
                    // the day.
                    dalDate = myCalendar.timeInMillis
                }
                if(tv.id == R.id.ricerca_avanzata_al_data){
                    alDate = myCalendar.timeInMillis
                }
                updateLabel(tv)
            }
        val year = myCalendar.get(Calendar.YEAR)
        val month = myCalendar.get(Calendar.MONTH)
        val day = myCalendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(mActivity, date, year, month, day)
        // The end picker cannot go before the start label, and the start picker cannot go past the
        // end label; with no label set, the fixed earliest date and the current time are the
        // bounds.
        if(tv.id == R.id.ricerca_avanzata_al_data){
            val minDate = requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text
            if(minDate.isNullOrBlank()) {
                datePickerDialog.datePicker.minDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("13/11/2011").time
            }else{
                // Reads the bound back from the label with the same dd/MM/yyyy pattern updateLabel
                // writes, e.g. a start label of 05/03/2020 gives the end picker a minimum of 5
                // March 2020 00:00.
                val relMinDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(minDate.toString()).time
                datePickerDialog.datePicker.minDate = relMinDate
            }
        }else{
            datePickerDialog.datePicker.minDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("13/11/2011").time
        }

        if(tv.id == R.id.ricerca_avanzata_dal_data){
            val maxDate = requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text
            if(maxDate.isNullOrBlank()){
                datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
            }else{
                val relMaxDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(maxDate.toString()).time
                datePickerDialog.datePicker.maxDate = relMaxDate
            }
        }else{
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        }

        // The dialog buttons exist only once the dialog is shown, so coloring and rebinding them
        // has to come after show().
        datePickerDialog.show()
        val positive = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positive.setTextColor(mActivity.resources.getColor(R.color.colorAccent))
        val buttonNegative = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        buttonNegative.setTextColor(mActivity.resources.getColor(R.color.colorAccent))
        // The negative button clears the selected date instead of just closing the dialog
        datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            resetDate(tv, datePickerDialog)
        }
    }

    /**
     * Clears the label and the matching millis field, so doSearch, buildParamsForSaved and the
     * other picker's bounds all see the date as unset again. The picker is moved back to today
     * before the dialog closes.
     */
    private fun resetDate(tv: TextView, dialog: DatePickerDialog){
        tv.setText(null)
        val c = Calendar.getInstance()
        dialog.datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        if(tv.id == R.id.ricerca_avanzata_dal_data){
            dalDate = null
        }
        if(tv.id == R.id.ricerca_avanzata_al_data){
            alDate = null
        }
        dialog.dismiss()
    }

    /**
     * Returns false only when both dates are set and the start is later than the end; equal days
     * pass. For example, start 10/05/2020 with end 09/05/2020 fails, and a missing date always
     * passes.
     */
    private fun checkDate(): Boolean{
        if(dalDate != null && alDate != null){
            if (dalDate!! > alDate!!)
                return false
            else
                if(alDate!! < dalDate!!) return false
        }
        return true
    }

    /**
     * retainInstance keeps this fragment object, with dalDate and alDate, across configuration
     * changes while the view itself is inflated again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        retainInstance = true
        mainView = inflater.inflate(R.layout.content_ricerca, container, false)
        return mainView
    }

    /**
     * The order matters. mActivity must exist before categoryData and setupSuggestion build
     * adapters, and setupSuggestion must bind the text views before setupViewModel's observers and
     * the watchers touch them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = requireActivity()
        autocompleteViewModel = ViewModelProviders.of(this).get(AutocompleteViewModel::class.java)
        group = mainView.findViewById(R.id.group_label_ricerca_avanzata)
        group.setOnClickListener(this)
        categoryData()
        setupSuggestion()
        initListener()
        setupViewModel()
        CallAnalytics.getInstance(requireContext().applicationContext).callRicercaAnalytics()
    }

    private fun initListener(){
        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).setOnClickListener(this)
        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_cerca).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.ricerche_salvate_label).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.container).setOnClickListener(this)

        // Done on the people box, the last text field, only hides the keyboard and consumes the
        // action; other actions are left to the default handling.
        requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).setOnEditorActionListener { v, actionId, event ->
            when(actionId){
                EditorInfo.IME_ACTION_DONE -> {
                    hideKeyboard()
                    true
                }
                else -> {false}
            }
        }
    }

    /**
     * Reads every field into a SearchRequestBody and starts the results activity only when at
     * least one field is filled, the issue number is not "0" and the dates are in order. Each
     * check shows its own alert, tested in that order. The Intent is built before validation but
     * is used only in the final branch.
     */
    private fun doSearch(){
        val searchRequestBody = SearchRequestBody()
        searchRequestBody.keywords = ricercaSuggestionTextView.text.toString()
        // A date goes into the request only when its millis are set, but the value sent is the
        // dd/MM/yyyy label text, not the millis.
        if(dalDate != null && alDate != null) {
            searchRequestBody.dateFrom = requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.toString()
            searchRequestBody.dateTo = requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.toString()
        }else{
            if(dalDate != null) {
                searchRequestBody.dateFrom = requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.toString()
            }
            if(alDate != null) {
                searchRequestBody.dateTo = requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.toString()
            }
        }

        // Clauses are appended to whatever filterMeta SearchRequestBody already holds by default.
        searchRequestBody.filterMeta = buildFilterMeta(searchRequestBody.filterMeta)
        searchRequestBody.paramsForSaved = buildParamsForSaved()
        val intent = Intent(requireActivity(), RisultatiRicercaActivity::class.java)
        intent.putExtra("params", searchRequestBody as Parcelable)
        // The search counts as empty when every text field is blank and the category spinner is on
        // "-".
        if(ricercaSuggestionTextView.text.isNullOrBlank() &&
            requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.isNullOrBlank() &&
            (requireView().findViewById<Spinner>(R.id.ricerca_avanzata_categoria_data_spinner).selectedItem.toString() == "-") &&
            requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.isNullOrBlank() &&
            requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.isNullOrBlank() &&
            requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.isNullOrBlank() &&
            requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.isNullOrBlank()){

            activity?.alert(title = "Attenzione", message = "Non è stato inserito alcun campo valido per la ricerca")
        } else{
            // Only the exact text "0" is rejected; other values such as "00" pass through.
            if(!requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.isNullOrBlank() && requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.toString() == "0"){
                activity?.alert("Il valore inserito deve essere diverso da 0")
            } else if(!checkDate()){
                activity?.alert("Inserisci correttamente le date per poter effettuare la ricerca")
            } else{
                // The request goes through the host activity, so the result is delivered to that
                // activity rather than to this fragment.
                activity?.startActivityForResult(intent, RICERCA_RESULTS_REQUEST_CODE)
            }
        }
    }

    /**
     * Each non-blank field appends one clause to the incoming filter, e.g. author abc gives ' AND
     * (AUTHOR = "abc")'. The typed text goes inside the quotes with any double quotes removed.
     */
    private fun buildFilterMeta(filterMeta: String): String {
        // Clauses are added in the fixed order author, category, issue number, people.
        var _filterMeta = filterMeta
        if(!requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.isNullOrBlank()) {
            _filterMeta += " AND (AUTHOR = \"${requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.toString().replace("\"", "")}\")"
        }

        val s = requireView().findViewById<Spinner>(R.id.ricerca_avanzata_categoria_data_spinner)

        if(s.selectedItem.toString() != "-") {
            // CATEGORY_DESCR and CATEGORY_PARAM are matched by position; e.g. "Temi del giorno" at
            // index 5 sends "Tema del giorno". The category value is inserted without quote
            // stripping.
            val pos = CATEGORY_DESCR.indexOf(s.selectedItem)
            _filterMeta += " AND (DOCTYPOLOGY = \"${CATEGORY_PARAM[pos]}\")"
        }

        if(!requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.isNullOrBlank()) {
            // Example: issue 12 appends ' AND (ISSUENUMBER = "12")'.
            _filterMeta += " AND (ISSUENUMBER = \"${requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.toString().replace("\"", "")}\")"
        }

        if(!requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.isNullOrBlank()) {
            _filterMeta += " AND (PEOPLE1 = \"${requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.toString().replace("\"", "")}\")"
        }

        return _filterMeta
    }

    /**
     * Collects the non-blank advanced values as shown to the user, in the order start date, end
     * date, author, category description, issue number, people; the free text is not included.
     */
    private fun buildParamsForSaved():ArrayList<String>{
        val tmpList = ArrayList<String>()
        if(!requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.isNullOrBlank()){
            tmpList.add(requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).text.toString())
        }
        if(!requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.isNullOrBlank()){
            tmpList.add(requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).text.toString())
        }
        if(!requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.isNullOrBlank()){
            tmpList.add(requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_firma_data).text.toString())
        }
        val s = requireView().findViewById<Spinner>(R.id.ricerca_avanzata_categoria_data_spinner)
        if(s.selectedItem.toString() != "-") {
            tmpList.add(s.selectedItem.toString())
        }
        if(!requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.isNullOrBlank()) {
            tmpList.add(requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).text.toString())
        }
        if(!requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.isNullOrBlank()) {
            tmpList.add(requireView().findViewById<CustomAutoCompleteTextView>(R.id.ricerca_avanzata_personaggi_data).text.toString())
        }
        return tmpList
    }

    /**
     * One list and one adapter back all three autocomplete boxes. The adapter must exist before
     * the three setup calls, because each one attaches it.
     */
    private fun setupSuggestion(){
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        adapterMoshi = moshi.adapter(Types.newParameterizedType(
            List::class.java, SuggestionResult::class.java))
        suggestionList = ArrayList()
        // Created here so each box has an adapter before the first reply arrives; setupViewModel
        // then replaces it on every successful reply.
        suggestionAdapter = ArrayAdapter(mActivity.applicationContext, android.R.layout.simple_dropdown_item_1line, suggestionList)
        ricercaAutocomplete()
        firmaAutocomplete()
        personaggiAutocomplete()
    }

    // Requests suggestions at most once every 500 ms, from 2 characters on
    private val suggestionTextWatcher = object : TextWatcher {
        // Updated only when a request is actually sent, so keystrokes inside the 500 ms window are
        // dropped, not delayed. Typing "ab" at 0 ms sends, "abc" at 300 ms is skipped, and "abcd"
        // at 600 ms sends.
        var lastPress: Long = 0
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if ((System.currentTimeMillis() - lastPress) > 500) {
                if (s.length >= 2) {
                    lastPress = System.currentTimeMillis()
                    autocompleteViewModel.refreshSuggestions(s.toString())
                }
            }
        }
    }

    // Requests field suggestions at most once a second, from 3 characters on
    private val suggestionTextWatcherField = object : TextWatcher {
        // A single watcher instance serves both the author and people boxes, so its one-second
        // window is shared between them.
        var lastPressField: Long = 0
        var field: String = ""
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if ((System.currentTimeMillis() - lastPressField) > 1000) {
                if (s.length >= 3) {
                    lastPressField = System.currentTimeMillis()
                    // The field name is chosen by focus. If neither box is focused, the previous
                    // value is kept, starting from the empty string.
                    if (firmaSuggestionTextView.isFocused) field = "AUTHOR"
                    if (personaggiSuggestionTextView.isFocused) field = "PEOPLE1"
                    autocompleteViewModel.refreshSuggestionsField(field, s.toString())
                }
            }
        }
    }

    private fun ricercaAutocomplete(){
        ricercaSuggestionTextView = mainView.findViewById(R.id.ricerca_libera)
        ricercaSuggestionTextView.addTextChangedListener(suggestionTextWatcher)
        // Matches the watcher's two-character minimum; the author and people boxes use three to
        // match their watcher.
        ricercaSuggestionTextView.threshold = 2
        ricercaSuggestionTextView.setDropDownBackgroundResource(R.color.dropdown_background)
        ricercaSuggestionTextView.setAdapter(suggestionAdapter)
    }

    private fun firmaAutocomplete(){
        firmaSuggestionTextView = mainView.findViewById(R.id.ricerca_avanzata_firma_data)
        firmaSuggestionTextView.addTextChangedListener(suggestionTextWatcherField)
        firmaSuggestionTextView.threshold = 3
        firmaSuggestionTextView.setDropDownBackgroundResource(R.color.dropdown_background)
        firmaSuggestionTextView.setAdapter(suggestionAdapter)
    }

    private fun personaggiAutocomplete(){
        personaggiSuggestionTextView = mainView.findViewById(R.id.ricerca_avanzata_personaggi_data)
        personaggiSuggestionTextView.addTextChangedListener(suggestionTextWatcherField)
        personaggiSuggestionTextView.threshold = 3
        personaggiSuggestionTextView.setDropDownBackgroundResource(R.color.dropdown_background)
        personaggiSuggestionTextView.setAdapter(suggestionAdapter)
    }

    private fun setupViewModel(){
        // Both observers are tied to viewLifecycleOwner, so replies are only handled while the
        // view exists. Unsuccessful replies are ignored and leave the current suggestions in
        // place.
        autocompleteViewModel.suggestions.observe(viewLifecycleOwner, Observer {
            it.let { response ->
                if (response.isSuccessful) {
                    suggestionList.clear()
                    suggestionAdapter?.clear()
                    // Each result adds only the first entry of its text list, with HTML markup
                    // removed. If parsing throws, the exception is swallowed and the list keeps
                    // only what was added before the failure.
                    val jsonString = response.body()!!.string()
                    try {
                        adapterMoshi.fromJson(jsonString)?.forEach {
                            val tmpJson = it.text!!
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                suggestionList.add(Html.fromHtml(tmpJson.first(), FROM_HTML_MODE_LEGACY).toString())
                            } else {
                                suggestionList.add(Html.fromHtml(tmpJson.first()).toString())
                            }

                        }
                    } catch (e: Exception) {
                    }
                    // Only the focused box gets the new adapter, so suggestions appear under the
                    // box the user is typing in.
                    suggestionAdapter = ArrayAdapter(mActivity.applicationContext, android.R.layout.simple_dropdown_item_1line, suggestionList)
                    if (ricercaSuggestionTextView.isFocused) ricercaSuggestionTextView.setAdapter(
                        suggestionAdapter
                    )
                }
            }
        })

        // Same handling as above for author and people replies, which refresh whichever of those
        // two boxes has focus.
        autocompleteViewModel.suggestionsField.observe(viewLifecycleOwner, Observer {
            it.let { response ->
                if (response.isSuccessful) {
                    suggestionList.clear()
                    suggestionAdapter?.clear()
                    val jsonString = response.body()!!.string()
                    try {
                        adapterMoshi.fromJson(jsonString)?.forEach {
                            val tmpJson = it.text!!
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                suggestionList.add(Html.fromHtml(tmpJson.first(), FROM_HTML_MODE_LEGACY).toString())
                            } else {
                                suggestionList.add(Html.fromHtml(tmpJson.first()).toString())
                            }
                        }
                    } catch (e: Exception) {
                    }
                    suggestionAdapter = ArrayAdapter(mActivity.applicationContext, android.R.layout.simple_dropdown_item_1line, suggestionList)
                    if (firmaSuggestionTextView.isFocused) firmaSuggestionTextView.setAdapter(
                        suggestionAdapter
                    )
                    if (personaggiSuggestionTextView.isFocused) personaggiSuggestionTextView.setAdapter(
                        suggestionAdapter
                    )
                }
            }
        })
    }

    /**
     * Must be called after the picker listener has set myCalendar; the pattern has to stay in step
     * with the parsing in datePickerCofing.
     */
    private fun updateLabel(view: TextView){

        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        view.text = sdf.format(myCalendar.time)
    }

    /**
     * Index 0, "-", means no category filter, which is why its CATEGORY_PARAM entry is empty and
     * never used. Both arrays must keep the same length and order.
     */
    private val CATEGORY_DESCR =
        arrayOf("-", "Copertina", "Visual data", "Classifiche libri", "Graphic novel", "Temi del giorno", "Originals")
    private val CATEGORY_PARAM = arrayOf("","copertina","visual data", "classifiche libri","graphic novel", "Tema del giorno", "Originals")

    /**
     * The spinner starts on index 0, so a fresh form has no category filter.
     */
    private fun categoryData(){
        val arrayAdapter = ArrayAdapter(
            mActivity.applicationContext, R.layout.item_dropdown_autocomplete,
            CATEGORY_DESCR
        )
        categoriaSuggestionSpinner = mainView.findViewById(R.id.ricerca_avanzata_categoria_data_spinner)
        categoriaSuggestionSpinner.adapter = arrayAdapter
    }

    /**
     * Clears every field and both millis values, so the next search starts from an empty form. It
     * uses requireView, so it can only be called while the fragment's view exists.
     */
    fun resetFieldData(){
        Timber.e("reset data field")
        ricercaSuggestionTextView.setText(null)
        firmaSuggestionTextView.setText(null)
        personaggiSuggestionTextView.setText(null)
        // Position 0 is "-", which doSearch and buildFilterMeta treat as no category.
        categoriaSuggestionSpinner.setSelection(0)
        requireView().findViewById<EditText>(R.id.ricerca_avanzata_numero_data).setText(null)
        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_al_data).setText(null)
        alDate = null
        requireView().findViewById<MaterialTextView>(R.id.ricerca_avanzata_dal_data).setText(null)
        dalDate = null
    }
}
