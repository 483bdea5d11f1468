/*
 * Runs a two-way translation screen between English and the language code in Settings, taking text
 * that is typed, spoken or handed in by Intent and sending at most 450 characters of it to
 * TranslationService. Clicks all pass through onClick, which flips direction, speaks text through
 * one shared TextToSpeech engine, copies the result, or starts the speech or settings screens
 * whose results come back to onActivityResult. The isLanguageSwapped flag decides the
 * language-pair order, the icon layout, whether voice search is enabled and the speech locales,
 * while canTranslate blocks the translate button until a request ends. Helpers find views through
 * requireView, so they may only run once onViewCreated has installed the listeners.
 */
package app.favorites.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.data.state.TranslationMode

import app.core.AnimIds
import app.core.DrawableIds
import app.core.LayoutIds
import app.core.StringIds
import app.core.ViewIds
import app.core.common.Constant
import app.dictionary.core.translation.TranslationService
import app.core.main.settings.Settings
import app.core.listeners.FragmentsCommunicationListener
import app.ui.util.ViewUtils

import java.util.ArrayList
import java.util.Locale

@Suppress("DEPRECATION")
class TranslateFragment : Fragment(), View.OnClickListener {

    /**
     * Holds the raw text for the next translate call. It is set from the "text" argument in
     * onCreate, from the editor on Done or on a translate click, from the top speech result, or
     * from translateText.
     */
    private var inputText: String? = null
    /**
     * A copy of inputText cut to 450 characters; this is what actually goes to the service.
     */
    private var truncatedText: String? = null
    /**
     * The last translation received, stored in onFinish before the UI update is posted.
     */
    private var translationResult: String? = null

    /**
     * Created in onCreateView and released in onDestroy; the speech helpers dereference it with
     * !!, so they depend on onCreateView having run.
     */
    private var textToSpeech: TextToSpeech? = null
    /**
     * True means English is the source: the request pair is ["en", LANGUAGE_CODE], voice search
     * recognizes "en" and stays enabled. onCreateView seeds it from Settings.translationMode.
     */
    private var isLanguageSwapped = true
    /**
     * Cleared by a translate click and set again by every exit from translate, either early
     * returns or the onError and onFinish callbacks.
     */
    private var canTranslate = true
    /**
     * Must be assigned by the host before the editor gains focus or a settings result arrives, or
     * Kotlin throws on access.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener
    /**
     * One shared set, so the translation callbacks can cancel the same animation that
     * animateTranslateButton started.
     */
    private val scaleAnimatorSet = AnimatorSet()

    // Animates the translate button to provide visual feedback
    private fun animateTranslateButton() {
        // Each axis scales to 0.6 over 100 ms, and REVERSE with repeatCount 1 brings it back to
        // full size, giving a single 200 ms pulse.
        val animScaleX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(ViewIds.translate), "scaleX", 0.6f)
        val animScaleY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(ViewIds.translate), "scaleY", 0.6f)
        animScaleX.duration = 100
        animScaleY.duration = 100
        animScaleX.repeatMode = ObjectAnimator.REVERSE
        animScaleY.repeatMode = ObjectAnimator.REVERSE
        animScaleX.repeatCount = 1
        animScaleY.repeatCount = 1
        scaleAnimatorSet.playTogether(animScaleX, animScaleY)
        scaleAnimatorSet.start()
    }

    // Sets up listeners for the EditText to handle the done action and focus
    private fun setupEditorListeners() {
        // Makes the keyboard offer a Done key; the editor action listener below turns that key
        // into a translation.
        requireView().findViewById<EditText>(ViewIds.textToTranslate).imeOptions = EditorInfo.IME_ACTION_DONE
        requireView().findViewById<EditText>(ViewIds.textToTranslate).setRawInputType(InputType.TYPE_CLASS_TEXT)

        requireView().findViewById<EditText>(ViewIds.textToTranslate).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done is consumed by returning true; any other action returns false so the
                // default handling still runs. This path calls translate directly, without the
                // canTranslate check or the button pulse.
                return when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        inputText = requireView().findViewById<EditText>(ViewIds.textToTranslate).text.toString()
                        translate()
                        hideKeyboardFromFragment(this@TranslateFragment)
                        true
                    }
                    else -> false
                }
            }
        })

        // Locks the host's drawer while the editor has focus and unlocks it when focus leaves.
        requireView().findViewById<EditText>(ViewIds.textToTranslate).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
        }
    }

    // Swaps the languages in the UI
    private fun swapLanguages() {
        // Swaps the two texts so that the previous translation becomes the new input, keeping the
        // pair in line with the new direction.
        val previousInput = requireView().findViewById<EditText>(ViewIds.textToTranslate).text.toString()
        requireView().findViewById<EditText>(ViewIds.textToTranslate).setText(requireView().findViewById<TextView>(ViewIds.translatedText).text.toString())
        requireView().findViewById<TextView>(ViewIds.translatedText).text = previousInput

        // When English is the source, the English icon takes the first slot and voice search is
        // shown in yellow and enabled. Otherwise the icons swap and voice search is grey and
        // disabled.
        if (isLanguageSwapped) {
            requireView().findViewById<ImageView>(ViewIds.firstLanguage).setImageDrawable(Settings.languageIcons.englishIcon)
            requireView().findViewById<ImageView>(ViewIds.secondLanguage).setImageDrawable(Settings.languageIcons.otherIcon)
            requireView().findViewById<ImageView>(ViewIds.voiceSearch).setImageResource(DrawableIds.voice_yellow_3x)
            requireView().findViewById<ImageView>(ViewIds.voiceSearch).isEnabled = true
        } else {
            requireView().findViewById<ImageView>(ViewIds.secondLanguage).setImageDrawable(Settings.languageIcons.englishIcon)
            requireView().findViewById<ImageView>(ViewIds.firstLanguage).setImageDrawable(Settings.languageIcons.otherIcon)
            requireView().findViewById<ImageView>(ViewIds.voiceSearch).setImageResource(DrawableIds.voice_grey_3x)
            requireView().findViewById<ImageView>(ViewIds.voiceSearch).isEnabled = false
        }
    }

    // Copies the translated text to the clipboard
    private fun copyTranslatedText() {
        val copyText = requireView().findViewById<TextView>(ViewIds.translatedText).text.toString()
        // An empty result copies nothing and shows the notCopied toast instead.
        if (copyText.isNotEmpty()) {
            val clipboard: ClipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("key", copyText)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), getString(StringIds.copied), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(requireContext(), getString(StringIds.notCopied), Toast.LENGTH_SHORT).show()
        }
    }

    // Hides the keyboard
    private fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Hides the keyboard from the fragment
    private fun hideKeyboardFromFragment(fragment: Fragment) {
        // Uses the fragment's root view for the window token. If the view or the activity is
        // already gone, nothing happens.
        fragment.view?.let {
            fragment.activity?.let { context ->
                hideKeyboard(context, it)
            }
        }
    }

    // Sets click listeners for various UI elements
    private fun setClickListeners() {
        requireView().findViewById<LinearLayout>(ViewIds.changeLayout).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.speakText).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.translate).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.settings).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.voiceSearch).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.speakTranslatedText).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.copy).setOnClickListener(this)
    }

    // Sets the language for text-to-speech
    private fun setSpeechLanguage(speechLanguage: String, viewId: Int?) {
        // The input side uses the device default locale when isLanguageSwapped is true and
        // Locale(LANGUAGE_CODE) otherwise; the translated side is the reverse. Any other id leaves
        // the engine's locale unchanged.
        when (viewId) {
            ViewIds.speakText -> {
                textToSpeech!!.setLanguage(if (isLanguageSwapped) Locale.getDefault() else Locale(speechLanguage))
            }
            ViewIds.speakTranslatedText -> {
                textToSpeech!!.setLanguage(if (isLanguageSwapped) Locale(speechLanguage) else Locale.getDefault())
            }
        }
    }

    // Speaks the given text using the textToSpeech engine
    private fun speak(text: String) {
        // API 21 and later use the overload that takes a Bundle and an utterance id; older
        // versions use the three-argument form. QUEUE_FLUSH cuts off any speech still playing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            textToSpeech!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    // Translates the input text asynchronously
    @SuppressLint("InflateParams")
    private fun translate() {
        // Both early returns set canTranslate again because onClick cleared it before the call; no
        // dialog has been shown yet at this point.
        if (inputText == null || inputText!!.isEmpty()) {
            canTranslate = true
            return
        }

        if (!ViewUtils.isInternetAvailable(requireContext())) {
            canTranslate = true
            Toast.makeText(requireContext(), getString(StringIds.no_internet_connection), Toast.LENGTH_LONG).show()
            return
        }

        // Only the first 450 characters are sent for translation
        truncatedText = inputText
        // For example, 600 characters become substring(0, 450), which keeps indexes 0 to 449; text
        // of exactly 450 characters is left as it is.
        if (truncatedText!!.length > 450) {
            truncatedText = truncatedText!!.substring(0, 450)
        }

        // The list order is [source, target], so flipping isLanguageSwapped reverses the request
        // direction.
        val languageCodes: MutableList<String> = ArrayList()
        if (isLanguageSwapped) {
            languageCodes.add("en")
            languageCodes.add(Settings.sharedInstance().LANGUAGE_CODE)
        } else {
            languageCodes.add(Settings.sharedInstance().LANGUAGE_CODE)
            languageCodes.add("en")
        }

        // Each request gets its own dialog, captured by its callbacks, so a callback can only
        // dismiss the dialog of its own request; the isShowing checks skip a dialog that is
        // already closed.
        val loadingDialog = Dialog(requireContext())
        ViewUtils.showLoadingDialog(loadingDialog, requireActivity())

        TranslationService.sharedInstance().translateText(
            truncatedText,
            languageCodes,
            object : TranslationService.TranslationCallback {
                // onError closes the dialog, shows the error text, stops the button's animation and
                // re-arms canTranslate so another attempt is possible.
                override fun onError(message: String) {
                    activity?.runOnUiThread {
                        if (loadingDialog.isShowing) loadingDialog.dismiss()
                        canTranslate = true
                        scaleAnimatorSet.cancel()
                        Toast.makeText(loadingDialog.context, message, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFinish(translation: String) {
                    // This assignment happens on the callback's thread and runs even if the
                    // fragment has been detached.
                    translationResult = translation
                    // UI changes are posted to the main thread because the callback may arrive on
                    // another thread; if the fragment is detached, activity is null and the whole
                    // block, including resetting canTranslate, is skipped. A view destroyed
                    // meanwhile gets no text.
                    activity?.runOnUiThread {
                        view?.findViewById<TextView>(ViewIds.translatedText)?.text = translation
                        if (loadingDialog.isShowing) loadingDialog.dismiss()
                        canTranslate = true
                        scaleAnimatorSet.cancel()
                    }
                }
            })
    }

    // Handles the result received from an activity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 6660 is the request code that the voice-search click passes to startActivityForResult;
        // result[0] is taken as the recognized text.
        if (requestCode == 6660 && resultCode == Activity.RESULT_OK && data != null) {
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (result != null) {
                requireView().findViewById<EditText>(ViewIds.textToTranslate).setText(result[0])
                inputText = result[0]
                translate()
            }
        }

        // The request codes in Constant are nullable, and let skips the check when a code is null.
        // These are separate ifs, so each matching branch runs.
        Constant.cameraRequestCode?.let {
            if (requestCode == it && resultCode == Activity.RESULT_OK && data != null) {
                translateText(data)
            }
        }

        Constant.SETTINGS_REQUEST_CODE?.let {
            if (requestCode == it && resultCode == Activity.RESULT_OK) {
                // When settings return with RESULT_OK, the host is told so it can react to the
                // changed preferences.
                fragmentsCommunicationListener.onFragmentsCommunication()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Handles click events
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            ViewIds.changeLayout -> {
                // The flag is toggled first so that swapLanguages lays out icons for the new
                // direction.
                isLanguageSwapped = !isLanguageSwapped
                swapLanguages()
            }
            ViewIds.speakText, ViewIds.speakTranslatedText -> {
                // id is non-null here because it has just matched one of the view constants.
                ViewUtils.animateView(requireView().findViewById(id!!))
                val textToSpeak = when (id) {
                    ViewIds.speakText -> requireView().findViewById<EditText>(ViewIds.textToTranslate).text.toString()
                    else -> requireView().findViewById<TextView>(ViewIds.translatedText).text.toString()
                }
                setSpeechLanguage(Settings.sharedInstance().LANGUAGE_CODE, id)
                speak(textToSpeak)
            }
            ViewIds.translate -> {
                // While a request is in flight the flag is false, so repeated taps do nothing
                // until translate returns early or a callback sets it again.
                if (canTranslate) {
                    canTranslate = false
                    animateTranslateButton()
                    hideKeyboardFromFragment(this)
                    inputText = requireView().findViewById<EditText>(ViewIds.textToTranslate).text.toString()
                    translate()
                }
            }
            ViewIds.settings -> {
                val settingsIntent = Intent(context, SettingsActivity::class.java)
                // Requires Constant.SETTINGS_REQUEST_CODE to be set, because of the !!.
                startActivityForResult(settingsIntent, Constant.SETTINGS_REQUEST_CODE!!)
                // Called right after startActivityForResult so the custom enter and exit
                // animations apply to this transition.
                requireActivity().overridePendingTransition(AnimIds.enter, AnimIds.exit)
            }
            ViewIds.voiceSearch -> {
                ViewUtils.animateView(requireView().findViewById(ViewIds.voiceSearch))
                // The editor gets focus so it is active when onActivityResult fills in the
                // recognized text.
                requireView().findViewById<EditText>(ViewIds.textToTranslate).requestFocus()
                val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    // The recognition language follows the source side: "en" when English is the
                    // source, otherwise Settings.voiceLanguage.
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (isLanguageSwapped) "en" else Settings.sharedInstance().voiceLanguage)
                    putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
                }
                startActivityForResult(speechIntent, 6660)
            }
            ViewIds.copy -> {
                copyTranslatedText()
                ViewUtils.animateView(requireView().findViewById(ViewIds.copy))
            }
        }
    }

    // Called when the fragment is created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "text" argument from newInstance seeds inputText only; it is not written into the
        // editor.
        arguments?.let { args ->
            inputText = args.getString("text")
        }
    }

    // Creates the view hierarchy for the fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.fragment_translate, container, false)
        // MODE_MAIN_TO_ANOTHER maps to true, meaning English is the source language.
        isLanguageSwapped = Settings.sharedInstance().translationMode == TranslationMode.MODE_MAIN_TO_ANOTHER
        // The TTS engine is created once per fragment, without an init listener, so speak may be
        // called before it is ready; onDestroy shuts it down.
        if (textToSpeech == null) textToSpeech = TextToSpeech(context, null)
        return view
    }

    // Called when the fragment is destroyed
    override fun onDestroy() {
        // Any speech still playing is stopped, then the engine is shut down to release it.
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        super.onDestroy()
    }

    // Called when the view hierarchy is destroyed
    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Called when the view is created
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Colors and the translate icon are read from Settings each time a view is created.
        view.findViewById<ConstraintLayout>(ViewIds.root_layout).setBackgroundColor(Settings.sharedInstance().rootBackgroundColor)
        view.findViewById<View>(ViewIds.bottomView).setBackgroundColor(Settings.sharedInstance().bottomViewBackgroundColor)
        view.findViewById<ImageView>(ViewIds.translate).setImageResource(Settings.sharedInstance().translateIconRes)
        setClickListeners()
        // This call does not toggle the direction. It exchanges the two texts and lays out the
        // icons and voice button for the current isLanguageSwapped value.
        swapLanguages()
        setupEditorListeners()
    }

    // Clears the input text when the view state is restored
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after the framework restores view state, so any restored editor text is cleared
        // every time the view is rebuilt.
        requireView().findViewById<EditText>(ViewIds.textToTranslate).setText("")
    }

    // Sets the user visibility hint
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Acts only when the view exists and contains a searchEditText; the editor's focusability
        // then follows visibility, and the keyboard is hidden when the fragment becomes hidden.
        if (isVisibleToUser && view?.findViewById<EditText>(ViewIds.searchEditText) != null) {
            requireView().findViewById<EditText>(ViewIds.textToTranslate).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(ViewIds.textToTranslate).isFocusable = true
        } else if (!isVisibleToUser && view?.findViewById<EditText>(ViewIds.searchEditText) != null) {
            requireView().findViewById<EditText>(ViewIds.textToTranslate).isFocusableInTouchMode = false
            requireView().findViewById<EditText>(ViewIds.textToTranslate).isFocusable = false
            hideKeyboardFromFragment(this)
        }
    }

    // Translates the text received from another activity
    fun translateText(data: Intent) {
        val result = data.getStringExtra("result")
        // The cast requires the "language" extra to be a TranslationMode.
        val language = data.getSerializableExtra("language") as TranslationMode

        inputText = result
        // Past 450 characters the text is split and HTML-encoded, so characters such as < or &
        // show literally. For example, 500 characters show 450 in the first color and the last 50
        // in the second, while translate still sends only the first 450.
        if (inputText != null && inputText!!.length > 450) {
            // Text beyond the first 450 characters is shown in red
            val overflowText = inputText!!.substring(450)
            val spannedOriginalText = "<font color=#000000>${TextUtils.htmlEncode(inputText!!.substring(0, 450))}</font>" +
                    "<font color=#e50000>${TextUtils.htmlEncode(overflowText)}</font>"
            // FROM_HTML_MODE_LEGACY needs API 24; older versions use the single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<EditText>(ViewIds.textToTranslate).setText(Html.fromHtml(spannedOriginalText, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.EDITABLE)
            } else {
                requireView().findViewById<EditText>(ViewIds.textToTranslate).setText(Html.fromHtml(spannedOriginalText), TextView.BufferType.EDITABLE)
            }
            translate()
        } else {
            // Empty text leaves the editor untouched, and translate then returns early and sets
            // canTranslate again.
            if (inputText!!.isNotEmpty()) {
                requireView().findViewById<EditText>(ViewIds.textToTranslate).setText(inputText)
            }
            translate()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(text: String?, language: String?): TranslateFragment {
            // Both values go into the arguments Bundle, but onCreate reads only "text" back.
            val fragment = TranslateFragment()
            val args = Bundle()
            args.putString("text", text)
            args.putString("language", language)
            fragment.arguments = args
            return fragment
        }
    }
}
