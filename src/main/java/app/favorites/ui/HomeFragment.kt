/*
 * Runs the home screen of a phrase dictionary: a searchable list of phrases, a bar showing the
 * translation direction, and entry points for settings, camera, voice input and the navigation
 * drawer. When the view is created, WordLookupTask picks a start word from the wordbook history or
 * a default word and fills the RecyclerView through loadPhrases. Typing in the search field
 * reloads the list and, for non-Latin languages, switches the direction. Flipping the direction
 * starts a SearchTask that chains lookups for the first listed phrase, picks a word and reloads
 * the list. The mainToAnother flag, the phrase list, the adapter and the shared Settings instance
 * tie these paths together.
 */
package app.favorites.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.data.state.NavigationState
import com.eltefen.codebhak.data.state.Screen
import com.eltefen.codebhak.data.state.TranslationMode
import com.eltefen.codebhak.data.lookup.GrammarIdLookup
import com.eltefen.codebhak.data.lookup.GrammarPhraseIdLookup
import com.eltefen.codebhak.data.lookup.GrammarWordLookup
import com.eltefen.codebhak.data.lookup.MeaningIdLookup
import com.eltefen.codebhak.data.lookup.MeaningWordLookup
import com.eltefen.codebhak.data.lookup.TranslationLookup
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import com.eltefen.codebhak.data.phrase.PhraseUris

import app.dictionary.core.adapters.PhraseListAdapter
import app.core.common.Constant as Constants
import app.dictionary.core.database.PhraseQueries
import app.core.main.settings.Settings
import app.core.listeners.FragmentsCommunicationListener
import app.dictionary.core.listeners.ItemSelectionListener
import app.dictionary.core.listeners.ListAdapterListener
import app.data.Phrase

import app.core.AnimIds
import app.core.ColumnName
import app.core.LayoutIds
import app.core.ViewIds
import app.ui.util.SpaceItemDecoration
import app.ui.util.ViewUtils

import java.util.TreeMap

/**
 * The host activity must implement ItemSelectionListener, or onAttach throws.
 * fragmentsCommunicationListener must be assigned from outside before any camera, menu or motion
 * callback runs.
 */
class HomeFragment : Fragment() {
    /**
     * Set in onAttach from the host context and used by list item clicks.
     */
    private var fragmentListener: ItemSelectionListener? = null


    /**
     * Null until the first loadPhrases call that gets a cursor; each later call replaces it with a
     * new list.
     */
    private var phrases: ArrayList<Phrase>? = null
    /**
     * Current direction, true meaning English to the other language. It is read from Settings in
     * onCreateView, changed by typing, by the direction button and by SearchTask.cleanText, and it
     * drives configureLanguage and the voice language.
     */
    private var mainToAnother = true
    private var adapter: PhraseListAdapter? = null
    /**
     * Kept so a later start or onDestroyView can cancel the running lookup.
     */
    private var wordTask: AsyncTask<Void, Void, String>? = null
    private var searchTask: SearchTask? = null
    /**
     * Lateinit, so using it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    /**
     * Relies on startWordTask having run in onViewCreated. With cancel(false) the background work
     * may finish, but AsyncTask then calls onCancelled, not onPostExecute, so the stale word never
     * reaches the list.
     */
    private fun cancelWordTask() {
        wordTask!!.cancel(false)
    }

    /**
     * Every edit runs three steps in order: icon toggle, optional direction detection, then the
     * phrase search, so the search sees the updated direction.
     */
    private fun setupSearchWatcher() {
        val editText = requireView().findViewById<EditText>(ViewIds.searchEditText)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateClearIcons(s)
                // Direction detection runs only when the configured language is not Latin-script,
                // because text in a Latin language can't be told apart from English by its
                // characters.
                if (!ViewUtils.isLanguageLatin(
                        Settings.sharedInstance().LANGUAGE_NAME,
                        context!!
                    )
                ) {
                    updateLanguageMode(s.toString())
                }
                search(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    /**
     * Empty or null text shows the voice icon and hides the clear icon. Any text shows the clear
     * icon instead, so exactly one of the two is visible.
     */
    private fun updateClearIcons(text: Editable?) {
        if (text == null || text.isEmpty()) {
            val closeImage = requireView().findViewById<ImageView>(ViewIds.closeImage)
            closeImage.visibility = View.GONE
            val voiceImage = requireView().findViewById<ImageView>(ViewIds.voiceImage)
            voiceImage.visibility = View.VISIBLE
        } else {
            val closeImage = requireView().findViewById<ImageView>(ViewIds.closeImage)
            closeImage.visibility = View.VISIBLE
            val voiceImage = requireView().findViewById<ImageView>(ViewIds.voiceImage)
            voiceImage.visibility = View.GONE
        }
    }

    /**
     * An empty string leaves the direction as it is. Otherwise the field, the language bar and the
     * persisted Settings mode are all updated together, so later lookups read the same direction.
     */
    private fun updateLanguageMode(s: String) {
        if (s.isNotEmpty()) {
            if (isEnglishText(s)) {
                mainToAnother = true
                configureLanguage(true,null)
                Settings.sharedInstance().translationMode = TranslationMode.MODE_MAIN_TO_ANOTHER
            } else {
                mainToAnother = false
                configureLanguage(false,null)
                Settings.sharedInstance().translationMode = TranslationMode.MODE_ANOTHER_TO_MAIN
            }
        }
    }


    /**
     * Looks up rows in the phrase-meaning table whose phrase equals the word exactly. Only the
     * "id" column is returned, and SearchTask hands those ids to its lookup chain.
     */
    private fun startSearchTask(selectionWord: String) {
        val returnedColumns =
            arrayOf("id")
        val selectionArguments =
            arrayOf(selectionWord)
        searchTask = SearchTask(
            PhraseUris.uriPhrasesMeaning,
            returnedColumns,
            "`phrase` = ? ",
            selectionArguments,
            null,
            returnedColumns,
            requireActivity(),
            ColumnName.PHRASE_ID,
            selectionWord
        )
        searchTask!!.execute()
    }

    /**
     * A null cursor changes nothing: the list, the empty view and the adapter all stay as they
     * were.
     */
    private fun loadPhrases(word: String) {
        val cursor = PhraseQueries.getCursorFromQuery(
            requireActivity(),
            word
        )
        if (cursor != null) {
            phrases = ArrayList()
            // Starts as an empty string, so a first row whose trimmed phrase is empty is skipped
            // like a duplicate.
            var oldPhrase: String? = ""
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val phrase =
                    Phrase()
                val newPhrase = cursor.getString(cursor.getColumnIndex("phrase"))
                // Only adjacent duplicates are dropped, compared after trimming. Rows "cat", "cat
                // " and "dog" give "cat" and "dog", while "cat", "dog", "cat" keeps all three. A
                // null phrase is kept and makes the next row's check fail.
                if (oldPhrase != null && newPhrase != null && oldPhrase.trim() == newPhrase.trim()) {
                    cursor.moveToNext()
                    continue
                }
                phrase.phrase = newPhrase
                phrase.id = cursor.getInt(cursor.getColumnIndex("_id"))
                phrases!!.add(phrase)
                cursor.moveToNext()
                oldPhrase = newPhrase
            }
            cursor.close()

            // The empty view is shown exactly when no phrase survived deduplication.
            val noEntries = requireView().findViewById<View>(ViewIds.emptyView)
            if (phrases!!.size == 0) noEntries.visibility =
                View.VISIBLE else noEntries.visibility =
                View.GONE


            // On the first load from WordLookupTask the adapter doesn't exist yet;
            // setupRecyclerView runs right after and builds it with this list.
            if (adapter != null)
                adapter!!.setPhrases(phrases)
        }
    }

    /**
     * Reads the wordbook history rows stored for the given direction and returns the word of the
     * last row the provider returns. It gives an empty string when there are none, and callers
     * then substitute a default word. It runs on the WordLookupTask background thread.
     */
    private fun queryWordbookWord(modeName: String): String {
        val colNames =
            arrayOf("wordbookID", "word")
        val selectionArguments =
            arrayOf(modeName)
        val cursor = requireActivity().contentResolver.query(
            WordbookHistoryProvider.CONTENT_URI,
            colNames,
            "wordLanguage=? ",
            selectionArguments,
            null
        )
        var resultWord = ""
        if (cursor!!.moveToLast()) {
            resultWord = cursor.getString(cursor.getColumnIndex("word"))
        }
        cursor.close()
        return resultWord
    }

    private fun hideKeyboard(context: Context, view: View) {
        val inputManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            view.windowToken, 0
        )
    }

    /**
     * Does nothing when the fragment has no view or is not attached to an activity.
     */
    private fun hideKeyboardFrom(f: Fragment) {
        f.view?.let { v -> f.activity?.let { a -> hideKeyboard(a, v) } }
    }

    /**
     * Called once per view, after the first phrase load, so the adapter starts with the phrases
     * already loaded.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        adapter = PhraseListAdapter(phrases, requireActivity())
        adapter!!.setListAdapterListener(object : ListAdapterListener {
            override fun onClick(word: String, phraseId: Int) {
                // A tap forwards the phrase id and text to the host under the "wordbook_home"
                // source, then records the wordbook browse screen as current.
                fragmentListener!!.onItemSelected(
                    "wordbook_home",
                    phraseId,
                    word,
                    null
                )
                NavigationState.currentScreen = Screen.WORDBOOK_BROWSE
            }

            override fun onStartLoadRow(position: Int) {
            }
        })

        val recyclerView =
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.addItemDecoration(
            SpaceItemDecoration(
                ViewUtils.convertDpToPixel(
                    1f, requireContext()
                ).toInt()
            )
        )
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Returns true for non-empty text that has any non-word character, any digit, or consists only
     * of ASCII letters and spaces. For example, "hello" matches through the last alternative and
     * "abc1" through the digit. An empty string always returns false.
     */
    private fun isEnglishText(text: String): Boolean {
        val re = Regex("\\W|\\d|^[a-zA-Z ]*$")
        return if (text != "" && re.containsMatchIn(text)) {
            true
        } else false
    }

    /**
     * Any running lookup is cancelled first, so only the newest task can call onPostExecute and
     * fill the list.
     */
    private fun startWordTask(){
        if (wordTask == null) {
            wordTask = WordLookupTask().also {
                it.execute()
            }
        } else {
            wordTask!!.cancel(false)
            wordTask =  WordLookupTask().also {
                it.execute()
            }
        }
    }

    /**
     * The progress bar shown here is hidden again in SearchTask.onPostExecute. The word must be
     * non-null, and any earlier search is cancelled first so its result doesn't overwrite this
     * one.
     */
    private fun showProgressAndSearch(selectionWord: String?){
        val progressBar = requireView().findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar.visibility = View.VISIBLE
        if (searchTask != null)
            searchTask!!.cancel(false)
        startSearchTask(selectionWord!!)
    }

    private fun setupClickListeners(){
        //settings
        val settings = requireView().findViewById<ImageView>(ViewIds.settings)
        settings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, SettingsActivity::class.java)
                // The result comes back in onActivityResult under SETTINGS_REQUEST_CODE.
                startActivityForResult(intent, Constants.SETTINGS_REQUEST_CODE)
                if (activity != null)
                    activity!!.overridePendingTransition(
                        AnimIds.enter,
                        AnimIds.exit
                    )
            }
        })

        val camera = requireView().findViewById<ImageView>(ViewIds.camera)
        camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Camera, menu and drawer actions are delegated to the communication listener.
                fragmentsCommunicationListener.startImageDetection()
            }
        })

        val changeLayout = requireView().findViewById<LinearLayout>(ViewIds.changeLayout)
        changeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cancelWordTask()
                // Flips direction and searches again with the first listed phrase; an empty or not
                // yet loaded list only flips the flag.
                mainToAnother = !mainToAnother
                if (!phrases.isNullOrEmpty()) {
                    showProgressAndSearch(phrases!![0].phrase)
                }
            }
        })

        val voiceImage = requireView().findViewById<ImageView>(ViewIds.voiceImage)
        voiceImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startVoiceRecognition()
            }
        })

        val more = requireView().findViewById<ImageView>(ViewIds.more)
        more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentsCommunicationListener.openNavigationDrawer()
            }
        })

        // Clearing the text fires the watcher, which swaps the icons back. searchIfNotEmpty
        // ignores empty text, so the list keeps its current contents.
        val closeImage = requireView().findViewById<ImageView>(ViewIds.closeImage)
        closeImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val editText = requireView().findViewById<EditText>(ViewIds.searchEditText)
                editText.text.clear()
            }
        })

        val backImageSearch = requireView().findViewById<ImageView>(ViewIds.backImageSearch)
        backImageSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyboard is hidden at once, and the field is cleared and the layout moved
                // back to its start state 200 ms later on the current looper.
                hideKeyboardFrom(this@HomeFragment)
                Handler(Looper.myLooper()!!).postDelayed(object : Runnable {
                    override fun run() {
                        val editText =
                            requireView().findViewById<EditText>(ViewIds.searchEditText)
                        editText.text.clear()
                        val motionLayout =
                            requireView().findViewById<MotionLayout>(ViewIds.motionLayout)
                        motionLayout.transitionToStart()
                    }
                }, 200)
            }
        })

        // Tapping the collapsed search bar runs the motion to its end state. The listener then
        // enables the field and shows the keyboard.
        val searchLayout = requireView().findViewById<LinearLayout>(ViewIds.searchLayout)
        searchLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val motionLayout = requireView().findViewById<MotionLayout>(ViewIds.motionLayout)
                motionLayout.transitionToEnd()
            }
        })
    }

    /**
     * Request code 6660 is matched in onActivityResult, where the first recognized phrase goes
     * into the search field.
     */
    private fun startVoiceRecognition(){
        val editText = requireView().findViewById<View>(ViewIds.searchEditText)
        editText.requestFocus()
        val speech = Intent(
            RecognizerIntent.ACTION_RECOGNIZE_SPEECH
        )
        speech.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // English ("en") is used when translating from English; otherwise the language comes from
        // the voiceLanguage setting.
        speech.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE,
            if (mainToAnother) "en" else Settings.sharedInstance().voiceLanguage
        )
        speech.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        startActivityForResult(speech, 6660)
    }

    /**
     * Null or empty text is ignored, so clearing the field leaves the last list visible.
     */
    private fun searchIfNotEmpty(text: String ?){
        if (text !== null) {
            if (text.isNotEmpty()) loadPhrases(text)
        }
    }

    /**
     * Keeps the search controls in step with the motion state. The start state hides and disables
     * the field, and the top state enables it and shows the keyboard. The drawer lock flag is
     * passed as false at start and true at the top state.
     */
    private fun setupMotionListener(){
        val animatedMain =
            requireView().findViewById<MotionLayout>(ViewIds.motionLayout)

        animatedMain.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }

            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
                // Leaving the start state hides the static search label at once, before the
                // transition ends.
                if (startId == ViewIds.starting) {
                    requireView().findViewById<TextView>(ViewIds.search).visibility =
                        View.GONE
                }
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(
                motionLayout: MotionLayout?,
                currentId: Int
            ) {
                // Back at start, the field is disabled, cleared and made invisible, and the static
                // label and search icon return.
                if (currentId == ViewIds.starting) {
                    requireView().findViewById<EditText>(ViewIds.searchEditText).isEnabled =
                        false
                    requireView().findViewById<EditText>(ViewIds.searchEditText).text.clear()
                    requireView().findViewById<EditText>(ViewIds.searchEditText).visibility =
                        View.INVISIBLE
                    requireView().findViewById<ImageView>(ViewIds.backImageSearch).visibility =
                        View.GONE
                    fragmentsCommunicationListener.lockOrUnLockDrawer(false)
                    requireView().findViewById<ImageView>(ViewIds.voiceImage).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(ViewIds.search).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(ViewIds.searchImage).visibility =
                        View.VISIBLE
                }
                // At the search-top state the soft keyboard is forced open for the search layout's
                // window before the field gets focus.
                if (currentId == ViewIds.searchTop) {
                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInputFromWindow(
                        requireView().findViewById<LinearLayout>(ViewIds.searchLayout).applicationWindowToken,
                        InputMethodManager.SHOW_FORCED,
                        0
                    )
                    requireView().findViewById<EditText>(ViewIds.searchEditText).isEnabled = true
                    requireView().findViewById<ImageView>(ViewIds.backImageSearch).visibility =
                        View.VISIBLE
                    requireView().findViewById<EditText>(ViewIds.searchEditText).visibility =
                        View.VISIBLE
                    requireView().findViewById<EditText>(ViewIds.searchEditText).requestFocus()
                    requireView().findViewById<ImageView>(ViewIds.voiceImage).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(ViewIds.searchImage).visibility =
                        View.GONE
                    fragmentsCommunicationListener.lockOrUnLockDrawer(true)
                }
            }
        })
    }

    /**
     * Creates a fresh fragment with no arguments.
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(): HomeFragment = HomeFragment()
    }

    /**
     * Clears the field only when it has text. The clear goes through the same text watcher as
     * typing.
     */
    fun clearSearchLayout() {
        val editText = requireView().findViewById<EditText>(ViewIds.searchEditText)
        if (editText.text.isNotEmpty()) requireView().findViewById<EditText>(
            ViewIds.searchEditText
        )
            .text.clear()
    }

    /**
     * With isEnglishSelected true, English is shown first unless hide_visible is exactly false,
     * which switches to the reverse layout. With isEnglishSelected false, the reverse layout is
     * always used. For example, (true, null) gives "English To X", (true, false) gives "X To
     * English" and (false, null) gives "X To English", where X is the configured language name.
     */
    fun configureLanguage(isEnglishSelected: Boolean,hide_visible :Boolean?) {
        if (isEnglishSelected) {
            requireView().findViewById<ImageView>(ViewIds.firstLanguage).setImageDrawable(
                Settings.languageIcons.englishIcon
            )
            requireView().findViewById<ImageView>(ViewIds.secondLanguage).setImageDrawable(
                Settings.languageIcons.otherIcon
            )
            requireView().findViewById<TextView>(ViewIds.languageTitle)
                .setText("English" + " To " + Settings.sharedInstance().LANGUAGE_NAME)

            // A null hide_visible counts the same as true here.
            if (hide_visible != null) {
                if (!hide_visible) {
                    requireView().findViewById<ImageView>(ViewIds.firstLanguage).setImageDrawable(
                        Settings.languageIcons.otherIcon
                    )
                    requireView().findViewById<ImageView>(
                        ViewIds.secondLanguage
                    ).setImageDrawable(
                        Settings.languageIcons.englishIcon
                    )
                    requireView().findViewById<TextView>(ViewIds.languageTitle).setText(
                        Settings.sharedInstance().LANGUAGE_NAME + " To " + "English"
                    )
                }
            }
        } else {
            requireView().findViewById<ImageView>(ViewIds.firstLanguage).setImageDrawable(
                Settings.languageIcons.otherIcon
            )
            requireView().findViewById<ImageView>(ViewIds.secondLanguage).setImageDrawable(
                Settings.languageIcons.englishIcon
            )
            requireView().findViewById<TextView>(ViewIds.languageTitle).setText(
                Settings.sharedInstance().LANGUAGE_NAME + " To " + "English"
            )
        }
    }

    /**
     * Requires the adapter, which exists only after the first word lookup has completed.
     */
    fun notifyChange() {
        adapter!!.notifyChangeHomeList()
    }

    fun notifyDataChanged() {
        adapter!!.notifyDataSetChanged()
    }

    /**
     * A successful settings return tells the host through the communication listener. A voice
     * result with data puts its first entry into the search field.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == Constants.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK)
            fragmentsCommunicationListener.onFragmentsCommunication()

        if (requestCode == 6660 && resultCode == Activity.RESULT_OK && data != null) {
            val text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (text != null)
                // setText fires the text watcher, so a recognized phrase runs the same icon,
                // direction and search steps as typing.
                requireView().findViewById<EditText>(ViewIds.searchEditText).setText(text[0])
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Fails fast when the host can't receive item selections, since list clicks call it with !!.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ItemSelectionListener) {
            fragmentListener = context
        } else {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(LayoutIds.fragment_home, container, false)
        ViewUtils.initKeyboard(v)
        // Read before onViewCreated, where it sets up the language bar.
        mainToAnother = Settings.sharedInstance().translationMode === TranslationMode.MODE_MAIN_TO_ANOTHER
        return v
    }


    // Lookups still running would reach the gone view; onViewCreated starts the word lookup again.
    override fun onDestroyView() {
        wordTask?.cancel(false)
        searchTask?.cancel(false)
        super.onDestroyView()
    }


    /**
     * Applies the themed backgrounds, then wires the view. startWordTask runs asynchronously, so
     * its list fill happens after this method returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val homeTopView = requireView().findViewById<View>(ViewIds.homeTopView)
        homeTopView.background = Settings.sharedInstance().homeTopBackground
        val mainImage = requireView().findViewById<ImageView>(ViewIds.main_image)
        mainImage.background = Settings.sharedInstance().mainImageBackground
        requireView().findViewById<EditText>(ViewIds.searchEditText).setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, action: Int, event: KeyEvent?): Boolean {
                // The Done action only closes the keyboard and consumes the event; the search has
                // already run through the watcher.
                if (action == EditorInfo.IME_ACTION_DONE) {
                        hideKeyboardFrom(this@HomeFragment)
                    return true
                }
                return false
            }

        })

        setupClickListeners()
        startWordTask()
        setupSearchWatcher()
        configureLanguage(mainToAnother,null)
        setupMotionListener()
    }

    /**
     * Entry point shared by the watcher and SearchTask; it loads phrases for non-empty text.
     */
    fun search(text: String ?) {
       searchIfNotEmpty(text)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The view may not exist yet, so the lookups here must tolerate a missing view
        if (isVisibleToUser && view?.findViewById<EditText>(ViewIds.searchEditText) != null) {
            requireView().findViewById<EditText>(ViewIds.searchEditText).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(ViewIds.searchEditText).isFocusable = true
            return
        }
        // When hidden, the field stops taking focus and both the clear and voice icons are hidden,
        // whatever the text holds.
        if (!isVisibleToUser && view?.findViewById<EditText>(ViewIds.searchEditText) != null) {
            requireView().findViewById<EditText>(ViewIds.searchEditText).isFocusableInTouchMode = false
            requireView().findViewById<EditText>(ViewIds.searchEditText).isFocusable = false
            val closeImage = requireView().findViewById<ImageView>(ViewIds.closeImage)
            if (closeImage.visibility == View.VISIBLE) {
                closeImage.visibility = View.GONE
            }
            val voiceImage = requireView().findViewById<ImageView>(ViewIds.voiceImage)
            if (voiceImage.visibility == View.VISIBLE) {
                voiceImage.visibility = View.GONE
            }
        }
    }

    /**
     * Picks the word that seeds the list when the view is created. It reads history and Settings
     * on a background thread, then fills the list on the main thread.
     */
    inner class WordLookupTask : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void): String {
            // With no mode stored yet, the default English word is used without reading history.
            if (Settings.sharedInstance().translationMode == null) {
                return Settings.sharedInstance().DEFAULT_ENGLISH_WORD
            }
            when (Settings.sharedInstance().translationMode) {
                TranslationMode.MODE_ANOTHER_TO_MAIN -> {
                    val anotherWord = queryWordbookWord(TranslationMode.MODE_ANOTHER_TO_MAIN.getmName())
                    return if (anotherWord.isEmpty())
                        Settings.sharedInstance().DEFAULT_ANOTHER_WORD
                    else
                        anotherWord
                }
                TranslationMode.MODE_MAIN_TO_ANOTHER -> {
                    val englishWord = queryWordbookWord(TranslationMode.MODE_MAIN_TO_ANOTHER.getmName())
                    return (if (englishWord.isEmpty())
                        Settings.sharedInstance().DEFAULT_ENGLISH_WORD
                    else
                        englishWord).also {
                        // Only the English-to-other direction records its chosen word as
                        // lastEnglishWord.
                        Settings.sharedInstance().lastEnglishWord = it
                    }
                }
                else -> {
                }
            }
            // Any other mode value yields an empty word, and loadPhrases then runs with it.
            return ""
        }

        /**
         * Loading before setupRecyclerView means the new adapter is built with the loaded list,
         * not an empty one.
         */
        override fun onPostExecute(word: String) {
            super.onPostExecute(word)
            loadPhrases(word)
            setupRecyclerView()
        }
    }

    /**
     * Searches the meaning table for the word, runs translation, meaning and grammar lookups on
     * the ids it finds, then picks a word and reloads the list on the main thread. projection and
     * returnedColumns are both passed as the same array by startSearchTask.
     */
    inner class SearchTask(
        private val uri: Uri, private val projection: Array<String>,
        private val selection: String,
        private val selectionArgs: Array<String>,
        private val sortOrder: String?,
        private val returnedColumns: Array<String>, private val activity: Activity?,
        columnName: ColumnName?, private val selectionWord : String
    ) : AsyncTask<Void, Void, List<String>>() {


        /**
         * The keys double as the iteration order in pickWord: in a TreeMap, "Aparan" sorts before
         * "B", which sorts before "C". That makes the order meaning, then translation, then
         * grammar.
         */
        private val translationKey = "B"
        private val grammarKey  = "C"
        private val meaningKey   = "Aparan"
        /**
         * Created only in runCallbacks, so it is non-null exactly when doInBackground found rows.
         */
        private var translations: TreeMap<String, List<String>>? = null
        private var firstWord = ""

        /**
         * A fresh map is made before any lookup runs, so lookups from this call write only into
         * it. A lookup that returns an empty list adds no key.
         */
        private fun runCallbacks(phrases: List<String>){
            translations = TreeMap()
            val translationLookup = TranslationLookup(activity, phrases)
            translationLookup.setTranslationCallBack(object : TranslationLookup.TranslationCallback {
                override fun onTranslationCallback(translationList: List<String>) {
                    if (translationList.isNotEmpty()) {
                        translations!![translationKey] = translationList
                    }
                }

            })
            translationLookup.run()

            // Two-step chain: phrase ids to meaning ids to meaning words. The second step runs
            // only when the first returned something.
            val meaningIdLookup = MeaningIdLookup(activity, phrases)
            meaningIdLookup.setOnMeaningIdCallBack(object : MeaningIdLookup.MeaningIdCallback {
                override fun onMeaningIdCallback(phraseMeaningID: List<String>) {
                    if (phraseMeaningID.isNotEmpty()) {
                        val meaningWordLookup = MeaningWordLookup(activity, phraseMeaningID)
                        meaningWordLookup.setOnMeaningWordCallBack(object : MeaningWordLookup.MeaningWordCallback {
                            override fun onMeaningWordCallback(meaningWord: List<String>) {
                                if (meaningWord.isNotEmpty()) {
                                    translations!![meaningKey] = meaningWord
                                }
                            }

                        })
                        meaningWordLookup.run()
                    }
                }

            })
            meaningIdLookup.run()

            // Three-step chain starting from the searched word, not the ids: phrase ids to grammar
            // ids to grammar words. Each step depends on the previous one being non-empty.
            val grammarPhraseIdLookup = GrammarPhraseIdLookup(activity, selectionWord)
            grammarPhraseIdLookup.setOnGrammarPhraseIdCallBack(object : GrammarPhraseIdLookup.GrammarPhraseIdCallback {
                override fun onGrammarPhraseIdCallback(phraseIDs: List<String>) {
                    if (phraseIDs.isNotEmpty()) {
                        val grammarIdLookup = GrammarIdLookup(activity, phraseIDs)
                        grammarIdLookup.setOnGrammarIdCallBack(object : GrammarIdLookup.GrammarIdCallback {
                            override fun onGrammarIdCallback(grammarIDs: List<String>) {
                                if (grammarIDs.isNotEmpty()) {
                                    val grammarWordLookup = GrammarWordLookup(activity, grammarIDs)
                                    grammarWordLookup.setOnGrammarWordCallBack(object : GrammarWordLookup.GrammarWordCallback {
                                        override fun onGrammarWordCallback(grammarWords: List<String>) {
                                            if (grammarWords.isNotEmpty()) {
                                                translations!![grammarKey] = grammarWords
                                            }
                                        }

                                    })
                                    grammarWordLookup.run()
                                }
                            }

                        })
                        grammarIdLookup.run()
                    }
                }

            })
            grammarPhraseIdLookup.run()
        }


        /**
         * Returns null when the activity is finishing or the query gives no rows; onPostExecute
         * then falls back to the default word. The activity must be non-null.
         */
        override fun doInBackground(vararg params: Void): List<String>? {
            val res: MutableList<String> = ArrayList()
            if (activity!!.isFinishing) return null
            val cursor = activity.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
            cursor!!.moveToFirst()
            while (!cursor.isAfterLast) {
                // Every requested column of every row is appended in row order, so res is a flat
                // list of values.
                for (column in returnedColumns) res.add(
                    cursor.getString(
                        cursor.getColumnIndex(
                            column
                        )
                    )
                )
                cursor.moveToNext()
            }
            cursor.close()
            // The lookups run only when at least one id was found, which keeps translations null
            // on the null-return paths.
            if (res.size > 0){
                firstWord = res[0]
                runCallbacks(res)
            }
            else
                return null
            return res
        }

        // Returns the first usable line of a translation; in the reverse mode only non-Latin characters are kept
        private fun cleanText(txt: String) : String{
            // Commas become line breaks first. For English-to-other, the first non-empty line
            // without ':' is returned trimmed; for example, "a: b, house" gives the lines "a: b"
            // and " house", so the result is "house". If every line has ':', the whole
            // comma-converted text is returned.
            var cleaned = txt.replace(",".toRegex(), "\n")
            val lines = cleaned.lines().toMutableList()
            for (i in 0 until lines.size) {
                // Sets the fragment's direction flag as a side effect; onPostExecute passes it to
                // configureLanguage after picking.
                if (Settings.sharedInstance().translationMode === TranslationMode.MODE_MAIN_TO_ANOTHER) {
                    mainToAnother = true
                    if (!lines[i].contains(':')) {
                        cleaned = lines[i].trim()
                        if (lines[i].isNotEmpty()) {
                            cleaned = lines[i].trim()
                            break
                        }
                    }
                } else {
                    mainToAnother = false
                    // In the other direction, each line has the characters matched by this pattern
                    // removed, and the first line left non-empty is returned.
                    lines[i] = lines[i].replace("[A-Za-z0-9 ]|\\W|[;]".toRegex(), "")
                    cleaned = lines[i].trim()
                    if (lines[i].isNotEmpty()) {
                        cleaned = lines[i].trim()
                        break
                    }
                }
            }
            return cleaned
        }

        // Picks the word to search for from the lookup results, falling back to the default word
        private fun pickWord(
             translations: TreeMap<String, List<String>>,selectionWord: String,firstWord: String
         ){

            var currentWord = ""

            // Walks the keys in sorted order and stops at the first usable entry. A meaning found
            // first wins over a translation, and a grammar entry is reached only when neither gave
            // a word.
            keys@  for (key in translations.keys) {
                val list = translations[key]!!
                when (key) {
                    meaningKey -> {
                        for (trs in list) {
                            if (trs.isNotEmpty()) {
                                // Meaning text is stored as HTML and is decoded to plain text
                                // before cleaning. The legacy flag is used on API 24 and up, and
                                // the older overload below that.
                                val content =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                                        trs,
                                        Html.FROM_HTML_MODE_LEGACY
                                    ) else Html.fromHtml(trs)
                                val cleanText = cleanText(content.toString())
                                println(cleanText)
                                if (cleanText.isNotEmpty()) {
                                    currentWord = cleanText
                                    break@keys
                                }
                            }
                        }
                    }
                    grammarKey -> {
                        // A non-empty grammar entry ends the search without picking a word
                        for (trs in list) {
                            if (trs.isNotEmpty()) {
                                break@keys
                            }
                        }
                    }
                    translationKey -> {
                        for (trs in list) {
                            if (trs.isNotEmpty()) {
                                val cleanText = cleanText(trs)
                                println(cleanText)
                                if (cleanText.isNotEmpty()) {
                                    currentWord = cleanText
                                    break@keys
                                }
                            }
                        }
                    }
                }
            }

            // With no usable entry, including the empty map passed when nothing was found, the
            // configured ANOTHER_WORD is searched.
            if (currentWord.isEmpty()){
                currentWord = Settings.sharedInstance().ANOTHER_WORD
            }
            // Reloads the phrase list on the main thread with the chosen word.
            search(currentWord)
        }

        /**
         * Runs on the main thread after doInBackground, so touching views here is allowed;
         * onDestroyView cancels the task, so the view is still there.
         */
        override fun onPostExecute(res: List<String> ?) {
            super.onPostExecute(res)
            ViewUtils.switchLanguage()
            if (activity!= null){
                // translations!! holds here because a non-null res means runCallbacks has created
                // the map.
                if (res !== null) pickWord(translations!!, selectionWord,firstWord) else pickWord(TreeMap(), selectionWord,"")
            }
            // Redraws the language bar from the flag that cleanText may have just set.
            configureLanguage(mainToAnother,null)
            // Hides the progress bar that showProgressAndSearch made visible.
            val progressBar = requireView().findViewById<ProgressBar>(ViewIds.progressBar)
            progressBar.visibility = View.GONE
        }
    }


}
