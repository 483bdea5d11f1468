/*
 * Feeds a RecyclerView from a list of phrases in one of two layouts, chosen by
 * Constants.favoritesMode. In favourites mode the constructor replaces the list with a sorted copy
 * holding one header row per first letter, and positions map one to one onto phrases. Otherwise
 * positions include ad rows at multiples of Constants.LIST_AD_DELTA, and getItemViewType and
 * onBindViewHolder both turn a position into a phrase index by subtracting the ad rows before it.
 * View types 0 (index), 1 (word) and 2 (ad) must mean the same in getItemViewType,
 * onCreateViewHolder and onBindViewHolder.
 */
package app.ui.phrases

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.common.Constant as Constants
import app.core.DrawableIds
import app.core.LayoutIds
import app.core.ViewIds
import app.data.AdItem
import app.data.Phrase
import app.core.main.features.FeatureFlag as PreferenceKey
import app.core.main.settings.Settings
import app.ui.ads.NativeAdViewHolder
import app.ui.click.PhraseClickListener
import app.ui.util.ViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.eltefen.codebhak.activities.ImageGridActivity
import java.util.Locale

/**
 * Updating a list of phrases
 */

class PhraseAdapter(private val context: Context,
                    var phrases: MutableList<Phrase>,
                    private val itemClickListener: PhraseClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Offset subtracted from the position before deciding whether an ad row is shown;
     * setGoingItems changes it without notifying, so it takes effect when rows are next bound.
     */
    private var goingItems: Int = 0
    /**
     * Not filled here; it is handed to each NativeAdViewHolder together with the slot number of
     * the ad to show.
     */
    private val adItems = mutableListOf<AdItem>()

    init {
        // favoritesMode is read here for the list shape and again in every callback, so it must
        // not change while the adapter is in use.
        if (Constants.favoritesMode) {
            phrases = addIndexHeaders()
        }
    }

    // adding a header to the start of each letter group
    private fun addIndexHeaders(): MutableList<Phrase> {
        // using a copy of the original list to sort
        val copy = phrases.toMutableList()
        // using a set to avoid duplicate letters
        val letters = HashSet<String>()
        // A letter is recorded where the next phrase starts with a different letter or there is no
        // next phrase, so each run of equal first letters adds its letter once; the set also
        // merges repeated runs of one letter in an unsorted list. An empty list gives no headers
        // and an empty result.
        var i = 0
        while (i < copy.size) {
            var currentBlock = copy[i].phrase

            // getting the first letter in lowercase
            val currentLetter = currentBlock[0].toString().lowercase(Locale.getDefault())

            // getting the first letter of the next phrase
            var nextLetter : String
            try {
                currentBlock = copy[i + 1].phrase
                nextLetter = currentBlock[0].toString().lowercase(Locale.getDefault())
            } catch (e: IndexOutOfBoundsException) {
                // "#" matches no lowercased letter, so the last phrase always closes its run.
                nextLetter = "#"
            }

            // if headers don't match, adding as new header
            if (!currentLetter.equals(nextLetter, ignoreCase = true)) {
                letters.add(currentLetter)
            }
            i++
        }

        // A header is a Phrase with indexLetter set and the letter as its text; a non-null
        // indexLetter is what makes getItemViewType treat it as an index row.
        for (letter in letters) {
            val phrase = Phrase()
            phrase.indexLetter = letter
            phrase.phrase = letter
            copy.add(phrase)
        }

        // After sorting, a one-letter header comes before the longer phrases starting with it,
        // since a shorter prefix compares lower; e.g. "b" sorts before "Bread" and "bus".
        copy.sortWith(PhraseComparator)
        return copy
    }

    private object PhraseComparator : Comparator<Phrase> {
        override fun compare(first: Phrase, second: Phrase): Int {
            // Case-insensitive, so capitalised phrases sort beside their lowercase letter header.
            return first.phrase.compareTo(second.phrase, ignoreCase = true)
        }
    }

    /**
     * Items count
     */
    override fun getItemCount(): Int {
        return if (Constants.favoritesMode) {
            phrases.size
        } else {
            // plus ad items: one before each group of five phrases
            val count = phrases.size + (phrases.size - 1) / 5
            // The extra one makes room for the ad row at position 0; for example 11 phrases give
            // 11 + (10 / 5) + 1 = 14 rows.
            count + 1
        }
    }

    /**
     * Type at specific position
     */
    override fun getItemViewType(position: Int): Int {
        return if (Constants.favoritesMode) {
            if (phrases[position].indexLetter == null) 1 else 0
        } else {
            when {
                // Position 0 is always an ad row. For a delta of 6, position 7 maps to phrase 7 -
                // 1 - 1 = 5, and position 1 to phrase 0.
                position % Constants.LIST_AD_DELTA == 0 -> 2 // Ad item every sixth
                phrases[position - position / Constants.LIST_AD_DELTA  - 1].indexLetter == null -> 1 // Word item
                else -> 0 // Index item
            }
        }
    }

    /**
     * Bind every ViewHolder here
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Visible rows fill the width with 10dp side margins; hidden rows get a 0 by 0 size, so
        // they stay in the list but take no space.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val paramsInvisible = RelativeLayout.LayoutParams(0,0)
        params.setMargins(ViewUtils.convertDpToPixel(10f, context).toInt(), 0, ViewUtils.convertDpToPixel(10f, context).toInt(), 0)

        if (Constants.favoritesMode) {
            when (getItemViewType(i)) {
                0 -> {
                    val indexPhrase = phrases[i]
                    val indexHolder = holder as IndexViewHolder
                    indexHolder.bindIndex(indexPhrase)
                }

                1 -> {
                    val wordPhrase = phrases[i]
                    val wordHolder = holder as WordViewHolder
                    wordHolder.bindWord(context, wordPhrase, i, itemClickListener)
                }

                else -> {
                    // no-op
                }
            }
        } else {
            // Switches on the type the holder was created with rather than recomputing it, so the
            // casts below match the holder.
            when (holder.itemViewType) {
                0 -> { // Index item
                    val indexPhrase = phrases[i - i / Constants.LIST_AD_DELTA - 1]
                    val indexHolder = holder as IndexViewHolder
                    if (indexPhrase.isVisible) {
                        indexHolder.itemView.layoutParams = params
                        indexHolder.bindIndex(indexPhrase)
                    } else {
                        indexHolder.itemView.layoutParams = paramsInvisible
                    }
                }

                1 -> { // Word item
                    val wordPhrase = phrases[i - i / Constants.LIST_AD_DELTA - 1]
                    val wordHolder = holder as WordViewHolder
                    if (wordPhrase.isVisible) {
                        wordHolder.itemView.layoutParams = params
                        wordHolder.bindWord(context, wordPhrase, i, itemClickListener)
                    } else {
                        wordHolder.itemView.layoutParams = paramsInvisible
                    }
                }

                2 -> { // Ad item
                    val adHolder = holder as NativeAdViewHolder
                    // An ad is shown only when the position minus goingItems is a positive
                    // multiple of the delta, so with goingItems 0 the ad row at position 0 stays
                    // collapsed. With a delta of 6, position 6 loads ad slot 6 / 6 - 1 = 0.
                    if ((i - goingItems) >= Constants.LIST_AD_DELTA && (i - goingItems) % Constants.LIST_AD_DELTA == 0) {
                        adHolder.load(adItems, (i / Constants.LIST_AD_DELTA) - 1)
                        adHolder.itemView.layoutParams = params
                        adHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                    } else {
                        adHolder.itemView.layoutParams = paramsInvisible
                    }
                }
            }
        }
    }

    /**
     * ViewHolder initialisation here
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (Constants.favoritesMode) {
            // Any type other than 0 gets a word holder here, which matches getItemViewType
            // returning only 0 or 1 in this mode.
            if (viewType == 0) {
                IndexViewHolder(inflater, parent)
            } else {
                WordViewHolder(inflater, parent)
            }
        } else {
            when (viewType) {
                0 -> IndexViewHolder(inflater, parent)
                2 -> {
                    // Ad rows are inflated with the adapter's context rather than the parent's.
                    val adView = LayoutInflater.from(context).inflate(LayoutIds.item_native_ad, parent, false)
                    NativeAdViewHolder(adView, context)
                }
                else -> WordViewHolder(inflater, parent)
            }
        }
    }

    /**
     * Going items count
     */
    fun setGoingItems(items: Int) {
        goingItems = items
    }

    /**
     * ViewHolder for the every header
     */
    class IndexViewHolder(inflater: LayoutInflater, parent: ViewGroup):
            RecyclerView.ViewHolder(inflater.inflate(LayoutIds.word_items_index, parent, false)) {
        private val indexText: TextView? = itemView.findViewById(ViewIds.indexWord)

        /**
         * Binding index to the view
         */
        fun bindIndex(phrase: Phrase) {
            // The header shows its letter in upper case, though addIndexHeaders stores it in lower
            // case, and its text view is marked disabled.
            val letter = phrase.phrase.uppercase(Locale.getDefault())
            indexText!!.text = letter
            indexText.isEnabled = false
        }
    }

    /**
     * ViewHolder for the every word
     */
    class WordViewHolder(inflater: LayoutInflater, parent: ViewGroup):
            RecyclerView.ViewHolder(inflater.inflate(LayoutIds.word_item, parent, false)) {
        private val nameText: TextView? = itemView.findViewById(ViewIds.nameTextView)
        private val explanationImage: ImageView? = itemView.findViewById(ViewIds.explanationImageView)
        private val languageImage: ImageView? = itemView.findViewById(ViewIds.languageImageView)
        private val forwardImage: ImageView? = itemView.findViewById(ViewIds.forward)

        /**
         * Binding word to the view
         */
        fun bindWord(context: Context, phrase: Phrase, position: Int, itemClickListener: PhraseClickListener) {
            // The tag lets code holding only the row view reach the bound phrase.
            itemView.tag = phrase
            nameText!!.text = phrase.phrase

            forwardImage!!.setImageResource(DrawableIds.forward_grey_1x)

            val sharedPreferences = context.getSharedPreferences(ImageGridActivity.imageKey, Context.MODE_PRIVATE)
            // The saved image URL is keyed by the phrase id as a string. A missing key gives "",
            // which, like the image search toggle being off (it defaults to on), clears the image
            // with resource 0.
            val imageUrl = sharedPreferences.getString(phrase.id.toString(), "")

            val sharedPreferencesToggle = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
            val imageOn = sharedPreferencesToggle.getBoolean(PreferenceKey.IMAGE_SEARCH.getKey(context), true)

            if (imageUrl!!.isNotEmpty() && imageOn) {
                Glide.with(context)
                        .load(imageUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(explanationImage!!)
            } else {
                explanationImage!!.setImageResource(0)
            }

            // Language names must match exactly; any other value, or a missing icon, leaves the
            // language icon empty, whatever a recycled row showed.
            if (languageImage != null) Glide.with(context).clear(languageImage)
            when (phrase.language) {
                "English" -> {
                    val englishLanguageIcon = Settings.languageIcons.englishIcon
                    if (languageImage != null && englishLanguageIcon != null) {
                        Glide.with(context)
                                .load(englishLanguageIcon)
                                .apply(RequestOptions.circleCropTransform())
                                .into(languageImage)
                    }
                }
                "Another" -> {
                    val anotherLanguageIcon = Settings.languageIcons.otherIcon
                    if (languageImage != null && anotherLanguageIcon != null) {
                        Glide.with(context)
                                .load(anotherLanguageIcon)
                                .apply(RequestOptions.circleCropTransform())
                                .into(languageImage)
                    }
                }
            }

            // The position passed on is the adapter position, which in the non-favourites layout
            // counts ad rows and is not the phrase index.
            itemView.setOnClickListener { itemClickListener.onClick(itemView, phrase, position) }
            itemView.setOnLongClickListener {
                itemClickListener.onLongClick(itemView, phrase, position)
                // Returning true consumes the long press, so it is not also handled as a click.
                true
            }
        }
    }

}
