/*
 * Static helpers in a companion object, mostly for Android views and dialogs, with a few that read
 * or write the shared Settings singleton. Keyboard handling is set up once through initKeyboard,
 * which attaches a layout listener that keeps reacting on every later layout pass. The loading
 * dialog's frame animation only starts from the show listener, so setup has to finish before show
 * is called. The other helpers stand alone and keep no state of their own: ad-slot arithmetic,
 * aspect-ratio choice, connectivity checks, language lookups, bitmap capture and a press
 * animation.
 */
package app.ui.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.camera.core.AspectRatio
import androidx.constraintlayout.widget.ConstraintLayout

import app.core.common.Constant
import app.core.main.settings.Settings
import app.data.Phrase
import com.eltefen.codebhak.data.state.TranslationMode

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ViewUtils {

    companion object {

        /**
         * Detects the soft keyboard from how much of the root view the visible window frame leaves
         * uncovered, and shows or hides the spacer to match. For example, a 2000 px root with a
         * 1200 px visible frame gives 800 px, which is above 300, so the spacer is shown at 640
         * px.
         */
        private class KeyboardLayoutListener(
                private val contentView: View,
                private val emptySpaceLayout: LinearLayout
        ) : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val r = Rect()
                contentView.getWindowVisibleDisplayFrame(r)
                val screenHeight = contentView.rootView.height

                // The root height minus the visible frame height is the space covered by the
                // keyboard and system bars.
                val keypadHeight = screenHeight - (r.bottom - r.top)

                // A 15% threshold means the system bars alone should not count as a keyboard.
                if (keypadHeight > screenHeight * 0.15) {
                    // Setting layout params requests a new layout, which fires this listener
                    // again. Without this guard, each pass would set params again and keep
                    // triggering layouts.
                    if (emptySpaceLayout.visibility == View.VISIBLE) return

                    // The spacer takes 32% of the root height, truncated to an Int.
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight * 0.32).toInt())
                    emptySpaceLayout.layoutParams = layoutParams
                    emptySpaceLayout.visibility = View.VISIBLE
                } else {
                    if (emptySpaceLayout.visibility != View.VISIBLE) return
                    emptySpaceLayout.visibility = View.GONE
                }
            }
        }

        /**
         * The content view must contain emptySpaceLinearLayout, or assigning the result to the
         * non-null type throws. Each call adds another listener, and none is ever removed.
         */
        fun initKeyboard(contentView: View) {
            val emptySpaceLayout: LinearLayout = contentView.findViewById(app.core.R.id.emptySpaceLinearLayout)
            contentView.viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(contentView, emptySpaceLayout))
        }

        /**
         * Starts the frame animation only once the dialog is shown, so the drawable is on a
         * visible window when it runs.
         */
        private class AnimationStartListener (
                private val drawable: AnimationDrawable
        ) : DialogInterface.OnShowListener {

            override fun onShow(dialog: DialogInterface?) {
                drawable.start()
            }
        }

        /**
         * Fills the caller's dialog with the loading layout and shows it. The dialog is not
         * cancellable, so the caller must dismiss it.
         */
        fun showLoadingDialog(dialog: Dialog, activity: Activity) {
            val inflater = activity.layoutInflater
            val dialogView: ConstraintLayout = inflater.inflate(app.core.R.layout.alert_loading, null) as ConstraintLayout
            dialog.setContentView(dialogView)

            val loadingImage: ImageView = dialogView.findViewById(app.core.R.id.loadingAlert)
            loadingImage.setBackgroundResource(Settings.sharedInstance().loadingAnimation)
            // This cast throws unless Settings.loadingAnimation refers to an animation-list
            // drawable.
            val frameAnimation: AnimationDrawable = loadingImage.background as AnimationDrawable

            dialog.setCancelable(false)
            // Throws if the dialog has no window.
            val window = dialog.window!!
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The listener is registered before show() so that it fires for this showing.
            dialog.setOnShowListener(AnimationStartListener(frameAnimation))
            dialog.show()
        }

        /**
         * Picks whichever standard ratio is closer to the long side divided by the short side, so
         * orientation does not matter. 1920x1080 gives 1.777, which is 16:9; 1280x960 gives 1.333,
         * which is 4:3. A tie goes to 4:3. One zero side gives Infinity, whose distances to both
         * ratios are equal, so the result is 4:3.
         */
        fun aspectRatio(width: Int, height: Int): AspectRatio {
            val previewRatio = max(width, height).toDouble() / min(width, height)
            if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
                return AspectRatio.RATIO_4_3
            }
            return AspectRatio.RATIO_16_9
        }

        fun bitmapToDrawable(
            bitmap: Bitmap,
            context: Context
        ): Drawable{
            return BitmapDrawable(context.resources, bitmap)
        }

        /**
         * Needs a laid-out view, because Bitmap.createBitmap rejects a zero width or height. The
         * shown code never returns null.
         */
        fun getBitmapFromView(view: View): Bitmap? {
            //Define a bitmap with the same size as the view
            val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            //Bind a canvas to it
            val canvas = Canvas(returnedBitmap)
            //Get the view's background
            val bgDrawable = view.background
            if (bgDrawable != null) //has background drawable, then draw it on the canvas
                bgDrawable.draw(canvas) else  //does not have background drawable, then draw white background on the canvas
                canvas.drawColor(Color.WHITE)
            // draw the view on the canvas
            view.draw(canvas)
            //return the bitmap
            return returnedBitmap
        }

        /**
         * Shows the purchase alert with the title tinted from Settings. The window settings are
         * applied only after the dialog is already showing.
         */
        fun showPurchasedAlert(
            layoutInflater: LayoutInflater,
            context: Context
        ) {
            val dialogView = layoutInflater.inflate(app.core.R.layout.alert_already_removed, null)
            val title: TextView = dialogView.findViewById(app.core.R.id.title)
            title.setTextColor(Settings.sharedInstance().titleTextColor)
            val dialogBuilder = AlertDialog.Builder(context).setView(dialogView)
            val removeAdsDialog = dialogBuilder.show()
            removeAdsDialog.window?.let { window ->
                removeAdsDialog.setCancelable(true)
                window.attributes.windowAnimations = app.core.R.style.DialogAnimation
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        /**
         * A position is an ad slot when it is a positive multiple of LIST_AD_DELTA. If the delta
         * were 5, positions 5, 10 and 15 would qualify, and 0 would not.
         */
        fun isAdPosition(position: Int) : Boolean {
            return position >= Constant.LIST_AD_DELTA && position % Constant.LIST_AD_DELTA == 0
        }


        /**
         * Counts the extra rows to insert for ads, using integer division throughout. With a delta
         * of 5 and 28 items, 28/5 is 5, and (5+28)/10 minus 28/10 is 3 minus 2, which is 1, giving
         * 6. With 12 items the second term is 1 minus 1, so the result is 2. A count of delta or
         * less gives 0.
         */
        fun getAdditionalCount(items: Int) : Int {
            if (items == 0) return 0
            return if (items <= Constant.LIST_AD_DELTA) {
                0
            } else {
                val counter = (items / Constant.LIST_AD_DELTA) + ((items / Constant.LIST_AD_DELTA + items) / 10 - items / 10)
                if (counter == 0) {
                    0
                } else {
                    counter
                }
            }
        }

        /**
         * Flips the shared translation direction. Any mode other than MODE_ANOTHER_TO_MAIN becomes
         * MODE_ANOTHER_TO_MAIN.
         */
        fun switchLanguage() {
            Settings.sharedInstance().translationMode =
                if (Settings.sharedInstance().translationMode == TranslationMode.MODE_ANOTHER_TO_MAIN) { TranslationMode.MODE_MAIN_TO_ANOTHER }
                    else { TranslationMode.MODE_ANOTHER_TO_MAIN }
        }

        /**
         * Scales dp by densityDpi over the 160 dpi baseline. At 480 dpi, 10 dp gives 30 px.
         */
        fun convertDpToPixel(
            dp: Float,
            context: Context
        ): Float {
            return dp * context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
        }

        /**
         * Judges availability by the active network's transport type alone: Wi-Fi, cellular or
         * Ethernet. Reading network state requires the ACCESS_NETWORK_STATE permission.
         */
        fun isInternetAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.activeNetwork?.let { network ->
                    val networkCapabilities: NetworkCapabilities? =
                            connectivityManager.getNetworkCapabilities(network)

                    val hasInternet: Boolean? = networkCapabilities?.run {
                        when {
                            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                            else -> false
                        }
                    }
                    // This return exits the whole function from inside let. Missing capabilities
                    // make hasInternet null, which yields false.
                    return hasInternet ?: false
                } ?: return false
            } else {
                // Before API 23 there is no activeNetwork, so the older NetworkInfo type check is
                // used instead.
                val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return false
                return when (activeNetworkInfo.type) {
                    ConnectivityManager.TYPE_MOBILE -> true
                    ConnectivityManager.TYPE_WIFI -> true
                    ConnectivityManager.TYPE_ETHERNET -> true
                    else -> false
                }
            }
        }

        /**
         * Exact, case-sensitive match against the countries_in_latin string array.
         */
        fun isLanguageLatin(
            languageName: String,
            context: Context
        ) : Boolean {
            val countries = context.resources.getStringArray(app.core.R.array.countries_in_latin)
            return countries.contains(languageName)
        }

        /**
         * Exact, case-sensitive match against a fixed set of codes. Any code not listed here, or
         * written in different case, returns false.
         */
        fun isSupportLanguage(lang: String): Boolean {
            return lang == "afr" || lang == "ara" || lang == "asm" || lang == "aze" || lang == "aze_cyrl"
                    || lang == "bod" || lang == "bos" || lang == "cat" || lang == "ceb" || lang == "ces"
                    || lang == "chi_sim" || lang == "chi_tra" || lang == "chr" || lang == "cym" || lang == "dan"
                    || lang == "dan_frak" || lang == "deu" || lang == "deu_frak" || lang == "dzo" || lang == "eng"
                    || lang == "enm" || lang == "epo" || lang == "equ" || lang == "est" || lang == "eus"
                    || lang == "fin" || lang == "fra" || lang == "frk" || lang == "frm" || lang == "gle"
                    || lang == "glg" || lang == "grc" || lang == "hat" || lang == "hrv" || lang == "hun"
                    || lang == "iku" || lang == "ind" || lang == "isl" || lang == "ita" || lang == "ita_old"
                    || lang == "jav" || lang == "kat_old" || lang == "kaz" || lang == "khm" || lang == "kir"
                    || lang == "lat" || lang == "lav" || lang == "lit" || lang == "mal" || lang == "mlt"
                    || lang == "msa" || lang == "nld" || lang == "nor" || lang == "ori" || lang == "osd"
                    || lang == "pol" || lang == "por" || lang == "pus" || lang == "ron" || lang == "san"
                    || lang == "slk" || lang == "slk_frak" || lang == "slv" || lang == "spa" || lang == "spa_old"
                    || lang == "sqi" || lang == "srp_latn" || lang == "swa" || lang == "swe" || lang == "syr"
                    || lang == "tel" || lang == "tgk" || lang == "tgl" || lang == "tha" || lang == "tir"
                    || lang == "tur" || lang == "uig" || lang == "uzb" || lang == "uzb_cyrl" || lang == "vie"
        }

        /**
         * Counts the phrases not yet completed. An empty list gives 0.
         */
        fun goingItems(phrases: List<Phrase>): Int {
            return phrases.filter { !it.isCompleted }.size
        }

        /**
         * Shrinks the view to 60% scale over 100 ms, then plays back to its starting scale,
         * because repeatCount 1 with REVERSE runs the animation once forward and once backward,
         * 200 ms in all.
         */
        fun animateView(view: View) {
            val sX = ObjectAnimator.ofFloat(view, "scaleX", 0.6f)
            val sY = ObjectAnimator.ofFloat(view, "scaleY", 0.6f)
            sX.duration = 100
            sY.duration = 100
            sX.repeatMode = ValueAnimator.REVERSE
            sY.repeatMode = ValueAnimator.REVERSE
            sX.repeatCount = 1
            sY.repeatCount = 1
            val scaleDown = AnimatorSet()
            scaleDown.playTogether(sX, sY)
            scaleDown.start()
        }
    }
}
