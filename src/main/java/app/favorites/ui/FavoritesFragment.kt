/*
 * Shows the user's favorite phrases, read from a content provider, as a searchable list grouped
 * under letter headers, and lets the user open a phrase or delete it. onCreateView loads the rows
 * into `phrases`, and onViewCreated builds the adapter and listeners before handing the adapter
 * the header-augmented list from buildDisplayPhrases. Typing in the search field writes each
 * phrase's isMatches flag, and the display list is rebuilt from those flags, so `phrases` is the
 * shared source that every rebuild reads. Deletions and refresh results change `phrases` and
 * rebuild the same way. Settings and voice search report back through onActivityResult by request
 * code.
 */
package app.favorites.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.R
import app.ui.phrases.PhraseAdapter
import app.core.common.Constant
import app.core.listeners.FragmentsCommunicationListener
import app.dictionary.core.listeners.ItemSelectionListener
import app.ui.click.PhraseClickListener
import app.data.Phrase
import app.core.main.settings.Settings
import app.ui.util.SpaceItemDecoration
import app.ui.util.ViewUtils
import com.eltefen.codebhak.activities.MainActivity
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider
import com.eltefen.codebhak.data.state.NavigationState
import com.eltefen.codebhak.data.state.Screen
import com.eltefen.codebhak.data.state.TranslationMode
import java.util.Collections
import java.util.Comparator
import java.util.Locale

/**
 * The host activity must implement ItemSelectionListener, which onAttach checks. The caller must
 * assign fragmentsCommunicationListener before the search field gets focus or a settings result
 * arrives, because it is lateinit and both paths use it.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION", "UNUSED_PARAMETER")
class FavoritesFragment : Fragment(), PhraseClickListener {

  /**
   * Raw favorites without headers; each element's isMatches flag holds the outcome of the last
   * search and is read by buildDisplayPhrases.
   */
  private lateinit var phrases: MutableList<Phrase>
  /**
   * The adapter's list is a separate copy with headers added, so a change to `phrases` shows only
   * after buildDisplayPhrases is assigned to adapter.phrases again.
   */
  private lateinit var adapter: PhraseAdapter
  /**
   * Set in onAttach; onClick dereferences it with !!, so it must be attached before any tap.
   */
  private var callbacks: ItemSelectionListener? = null
  lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

  /**
   * Clearing focus fires the focus listener with hasFocus false, which restores the search icon,
   * hides the back and voice icons and passes false to lockOrUnLockDrawer.
   */
  private fun clearSearchFocus() {
    requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
    hideKeyboardFor(this@FavoritesFragment)
  }

  /**
   * This checks `phrases`, the full favorites, not the filtered list, so a search with no hits is
   * handled inside filterPhrases instead.
   */
  private fun updateEmptyState() {
    if (phrases.isEmpty()) {
      requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
      return
    }
    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
    requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
  }

  private fun setupSearchListeners() {
    // Only the Done action is consumed, to hide the keyboard; returning false for other actions
    // leaves them to default handling.
    requireView().findViewById<EditText>(R.id.searchEditText).setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        hideKeyboardFor(this@FavoritesFragment)
        return@setOnEditorActionListener true
      }
      false
    }

    // The back arrow and voice button appear only when the field gains focus while empty; focus
    // with text present, or any loss of focus, takes the else branch. Both branches pass hasFocus
    // to lockOrUnLockDrawer.
    requireView().findViewById<EditText>(R.id.searchEditText).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
      val voiceVisibility: Int
      if (hasFocus && requireView().findViewById<EditText>(R.id.searchEditText).text.isEmpty()) {
        fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
        requireView().findViewById<ImageView>(R.id.searchImage).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.backImageSearch).visibility = View.VISIBLE
        voiceVisibility = View.VISIBLE
      } else {
        fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
        requireView().findViewById<ImageView>(R.id.searchImage).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.backImageSearch).visibility = View.GONE
        voiceVisibility = View.GONE
      }
      requireView().findViewById<ImageView>(R.id.voiceImage).visibility = voiceVisibility
    }

    requireView().findViewById<EditText>(R.id.searchEditText).addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      // Icons are updated before filtering, so the clear and voice buttons track the text even
      // when the filter finds nothing.
      override fun afterTextChanged(s: Editable?) {
        updateActionIcons(s)
        filterPhrases(s.toString())
      }
    })
  }

  /**
   * Null or empty text shows the voice button and hides the clear button; any text reverses this,
   * whether or not the field has focus.
   */
  private fun updateActionIcons(s: Editable?) {
    if (s == null || s.isEmpty()) {
      requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.GONE
      requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.VISIBLE
      return
    }

    requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.VISIBLE
    requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
  }

  /**
   * Matching is a case-insensitive substring test in the root locale, so the query "Ba" matches
   * both "abacus" and "Bad". The flags are written onto the shared phrase objects. When nothing
   * matches, only visibility changes and the adapter keeps its previous list.
   */
  private fun filterPhrases(query: String) {
    val possibleIndexes = ArrayList<Int>()
    for (i in phrases.indices) {
      val phrase = phrases[i]
      if (phrase.phrase.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))) {
        phrase.isMatches = true
        possibleIndexes.add(i)
      } else {
        phrase.isMatches = false
      }
    }

    if (possibleIndexes.isEmpty()) {
      requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
    } else {
      requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
      requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
      adapter.phrases = buildDisplayPhrases()
      adapter.setGoingItems(ViewUtils.goingItems(adapter.phrases))
      adapter.notifyDataSetChanged()
    }
  }

  /**
   * Works on a copy, so `phrases` keeps its order and never gains headers. The letter loop scans
   * the copy in load order, not sorted order, and records an item's first letter whenever the next
   * item starts differently; the last item is compared with "#". The HashSet removes repeats.
   * Example: "apple", "Bear", "avocado" yields "a", "b", "a", so headers "a" and "b" are added,
   * and sorting gives a, apple, avocado, b, Bear.
   */
  private fun buildDisplayPhrases(): MutableList<Phrase> {
    val favoritePhrases = ArrayList(phrases)
    val letters = HashSet<String>()
    val iterator = favoritePhrases.listIterator()
    // Keep only matching phrases; old headers are dropped and rebuilt below.
    while (iterator.hasNext()) {
      val phrase = iterator.next()
      if (phrase.indexLetter == null && phrase.isMatches) continue
      iterator.remove()
    }

    // Collect the first letter of each phrase whose successor starts differently.
    val size = favoritePhrases.size
    for (i in 0 until size) {
      // Header text is lowercased in the default locale, so "Bear" produces the header "b".
      val character = favoritePhrases[i].phrase[0].toString().lowercase(Locale.getDefault())
      var next = "#"
      if (i + 1 < size) {
        next = favoritePhrases[i + 1].phrase[0].toString().lowercase(Locale.getDefault())
      }
      if (!character.equals(next, ignoreCase = true)) {
        letters.add(character)
      }
    }

    for (letter in letters) {
      val header = Phrase()
      header.indexLetter = letter
      header.phrase = letter
      favoritePhrases.add(header)
    }

    Collections.sort(favoritePhrases, PhraseComparator())
    return favoritePhrases
  }

  /**
   * Reads every row, with null projection, selection and sort order, and maps the columns word,
   * wordbookID and wordLanguage onto new Phrase objects. A null cursor yields an empty list, and
   * the cursor is closed after the loop.
   */
  private fun loadFavorites(): MutableList<Phrase> {
    val phrases = ArrayList<Phrase>()
    val cursor = requireActivity().contentResolver.query(
      WordbookFavoritesProvider.CONTENT_URI,
      null,
      null,
      null,
      null
    )

    if (cursor != null) {
      cursor.moveToFirst()
      while (!cursor.isAfterLast) {
        val phrase = Phrase()
        phrase.phrase = cursor.getString(cursor.getColumnIndex("word"))
        phrase.wordbookId = cursor.getInt(cursor.getColumnIndex("wordbookID"))
        phrase.language = cursor.getString(cursor.getColumnIndex("wordLanguage"))
        phrases.add(phrase)
        cursor.moveToNext()
      }
      cursor.close()
    }

    return phrases
  }

  /**
   * Does nothing when the fragment has no view or no activity; the keyboard is hidden through that
   * view's window token.
   */
  private fun hideKeyboardFor(fragment: Fragment) {
    val view = fragment.view ?: return
    val activity: Activity? = fragment.activity
    if (activity != null) {
      hideSoftKeyboard(activity, view)
    }
  }

  private fun hideSoftKeyboard(context: Context, view: View) {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
  }

  /**
   * updateEmptyState runs before the adapter exists, which works because it reads only `phrases`,
   * already set in onCreateView. The adapter starts on the raw list, and onViewCreated then swaps
   * in the display list. Spacing is 1dp, converted to pixels.
   */
  private fun setupRecyclerView() {
    val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
    updateEmptyState()
    adapter = PhraseAdapter(requireContext(), phrases, this)

    requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
      SpaceItemDecoration(ViewUtils.convertDpToPixel(1f, requireContext()).toInt())
    )

    requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
  }

  private fun setupClickListeners() {
    requireView().findViewById<ImageView>(R.id.settings).setOnClickListener {
      // Started through the fragment, so the result comes back to this fragment's onActivityResult
      // under SETTINGS_REQUEST_CODE; the transition is overridden right after the start.
      startActivityForResult(Intent(context, SettingsActivity::class.java), Constant.SETTINGS_REQUEST_CODE)
      requireActivity().overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    requireView().findViewById<ImageView>(R.id.voiceImage).setOnClickListener { startVoiceSearch() }
    requireView().findViewById<ImageView>(R.id.camera).setOnClickListener { fragmentsCommunicationListener.startImageDetection() }
    // Clearing the text fires the text watcher, which refilters and swaps the icons, before focus
    // is dropped.
    requireView().findViewById<ImageView>(R.id.closeImage).setOnClickListener {
      requireView().findViewById<EditText>(R.id.searchEditText).text.clear()
      requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
      hideKeyboardFor(this@FavoritesFragment)
    }
    requireView().findViewById<ImageView>(R.id.backImageSearch).setOnClickListener { clearSearchFocus() }
  }

  /**
   * Focus is requested first so the focus listener switches to search-mode icons. Recognition uses
   * "en" in MODE_MAIN_TO_ANOTHER and the voiceLanguage setting otherwise. The request code must
   * match the check in onActivityResult.
   */
  private fun startVoiceSearch() {
    requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
    val searchLanguage =
      if (Settings.sharedInstance().translationMode == TranslationMode.MODE_MAIN_TO_ANOTHER) {
        "en"
      } else {
        Settings.sharedInstance().voiceLanguage
      }

    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
      putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
      putExtra(RecognizerIntent.EXTRA_LANGUAGE, searchLanguage)
      putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
    }
    startActivityForResult(intent, 6660)
  }

  /**
   * The dialog layout is inflated without a parent, and its texts are tinted with the textColor
   * setting.
   */
  private fun showDeleteDialog(phrase: Phrase) {
    val dialogView = layoutInflater.inflate(R.layout.alert_delete_entry, null)
    val dialogButton = dialogView.findViewById<TextView>(R.id.ok)
    val dialogCancelButton = dialogView.findViewById<TextView>(R.id.cancel)
    val dialogTitle = dialogView.findViewById<TextView>(R.id.deleteEntryText)
    val dialogSubtitle = dialogView.findViewById<TextView>(R.id.deleteSubTitle)

    dialogTitle.setTextColor(Settings.sharedInstance().textColor)
    dialogSubtitle.setTextColor(Settings.sharedInstance().textColor)
    dialogButton.setTextColor(Settings.sharedInstance().textColor)

    val dialogBuilder = AlertDialog.Builder(requireContext())
    dialogBuilder.setView(dialogView)
    val alertDialog = dialogBuilder.show()
    val window = alertDialog.window ?: return

    alertDialog.setCancelable(true)
    window.attributes.windowAnimations = R.style.DialogAnimation
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    // Deletes the provider row by wordbookID, then removes the phrase from `phrases` and rebuilds.
    // The rebuild reuses the current isMatches flags, so an active filter stays applied after
    // deletion.
    dialogButton.setOnClickListener {
      requireActivity().contentResolver.delete(
        WordbookFavoritesProvider.CONTENT_URI,
        "wordbookID=?",
        arrayOf(phrase.wordbookId.toString())
      )
      phrases.remove(phrase)
      adapter.phrases = buildDisplayPhrases()
      adapter.setGoingItems(ViewUtils.goingItems(adapter.phrases))
      updateEmptyState()
      adapter.notifyDataSetChanged()
      alertDialog.dismiss()
    }

    dialogCancelButton.setOnClickListener { alertDialog.dismiss() }
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == MainActivity.REFRESH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      if (requireView().findViewById<EditText>(R.id.searchEditText).text.isNotEmpty()) {
        requireView().findViewById<EditText>(R.id.searchEditText).text.clear()
      }
      updateFavoritesList()
    }

    if (requestCode == Constant.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      fragmentsCommunicationListener.onFragmentsCommunication()
    }

    if (requestCode == 6660 && resultCode == Activity.RESULT_OK && data != null) {
      val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
      if (results != null) {
        requireView().findViewById<EditText>(R.id.searchEditText).setText(results[0])
      }
    }
  }

  /**
   * check throws IllegalStateException with the given message when the host is not an
   * ItemSelectionListener.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    check(context is ItemSelectionListener) { "Activity must implement fragment's callbacks." }
    callbacks = context
  }

  /**
   * Passes the phrase's id, text and language to the host under a fixed source key, then records
   * the favorites screen as current in NavigationState.
   */
  override fun onClick(view: View?, phrase: Phrase?, position: Int) {
    callbacks!!.onItemSelected("wordbook_favorites_kt", phrase!!.wordbookId, phrase.phrase, phrase.language)
    NavigationState.currentScreen = Screen.WORDBOOK_FAVORITES
  }

  /**
   * `phrases` must be loaded here, before onViewCreated, because setupRecyclerView and
   * buildDisplayPhrases read it.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val rootView = inflater.inflate(R.layout.fragment_favorites, container, false)
    ViewUtils.initKeyboard(rootView)
    phrases = loadFavorites()
    return rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onLongClick(view: View?, phrase: Phrase?, position: Int) {
    showDeleteDialog(phrase!!)
  }

  /**
   * The background and empty-view colors both come from the textColor setting. The adapter is
   * created in setupRecyclerView before the listeners are set, and the display list is assigned
   * afterwards without calling notifyDataSetChanged.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<ConstraintLayout>(R.id.root_layout)
      .setBackgroundColor(Settings.sharedInstance().textColor)
    requireView().findViewById<TextView>(R.id.emptyView)
      .setTextColor(Settings.sharedInstance().textColor)
    requireView().findViewById<TextView>(R.id.emptyView)
      .setCompoundDrawablesWithIntrinsicBounds(
        0,
        Settings.sharedInstance().emptyStateIcon,
        0,
        0
      )

    setupRecyclerView()
    setupClickListeners()
    setupSearchListeners()
    adapter.phrases = buildDisplayPhrases()
    adapter.setGoingItems(ViewUtils.goingItems(adapter.phrases))
  }

  /**
   * Called with the visibility hint: a visible page makes the search field focusable and a hidden
   * page makes it unfocusable, and both paths hide the keyboard. Before the view exists, neither
   * branch runs.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser && view?.findViewById<EditText>(R.id.searchEditText) != null) {
      hideKeyboardFor(this@FavoritesFragment)
      view?.findViewById<EditText>(R.id.searchEditText)!!.isFocusableInTouchMode = true
      view?.findViewById<EditText>(R.id.searchEditText)!!.isFocusable = true
      return
    }

    if (!isVisibleToUser && view?.findViewById<EditText>(R.id.searchEditText) != null) {
      view?.findViewById<EditText>(R.id.searchEditText)!!.isFocusableInTouchMode = false
      view?.findViewById<EditText>(R.id.searchEditText)!!.isFocusable = false
      hideKeyboardFor(this@FavoritesFragment)
    }
  }

  /**
   * Replaces `phrases` with fresh provider rows, so isMatches flags set on the old objects are not
   * carried over, then rebuilds the display list and empty state.
   */
  fun updateFavoritesList() {
    phrases = loadFavorites()
    adapter.phrases = buildDisplayPhrases()
    adapter.setGoingItems(ViewUtils.goingItems(adapter.phrases))
    updateEmptyState()
    adapter.notifyDataSetChanged()
  }

  /**
   * Only redraws the adapter's current list; it does not rebuild the list from `phrases`.
   */
  fun notifyDataChanged() {
    adapter.notifyDataSetChanged()
  }

  companion object {
    @JvmStatic
    fun newInstance(): FavoritesFragment {
      return FavoritesFragment()
    }
  }

  // Letter headers sort before phrases that start with the same character, in either case.
  private class PhraseComparator : Comparator<Phrase> {
    /**
     * Only the first characters are compared for the header rule, so header "b" sorts before
     * "Bear". Otherwise the whole strings are compared ignoring case, so "apple" sorts before
     * "Bear".
     */
    override fun compare(lhs: Phrase, rhs: Phrase): Int {
      val leftStart = lhs.phrase.substring(0, 1)
      val rightStart = rhs.phrase.substring(0, 1)
      if (leftStart.equals(rightStart, ignoreCase = true)) {
        if (lhs.indexLetter != null) return -1
        if (rhs.indexLetter != null) return 1
      }
      return lhs.phrase.compareTo(rhs.phrase, ignoreCase = true)
    }
  }
}
