/*
 * Shows the themed settings screen, where each row of the list is sent by its action to rating,
 * sharing, a text-size dialog, a clear-data dialog or an in-app purchase. Purchase state is kept
 * in Constant.isPurchased and in a preferences flag. The billing singleton calls back into this
 * activity, which then hides the ad container, saves the flag and tells the fragments through the
 * companion listener. Leaving the screen goes through onBackPressed, which shows the exit dialog
 * to users who have not bought, and onAdClose finishes the activity later. The companion listener
 * must be assigned before a purchase callback or the home button runs.
 */
package com.eltefen.codebhak.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.codebhak.billing.BillingClientLifecycle
import com.eltefen.codebhak.data.history.WordbookHistoryProvider as HistoryProvider
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import app.core.AdFragment
import app.core.R
import app.core.adapters.SettingsAdapter
import app.core.common.Constant
import app.core.model.SettingsAction
import app.core.ui.ExitDialog
import app.core.main.settings.Settings
import app.core.listeners.AdCloseListener
import app.core.listeners.FragmentsCommunicationListener
import app.ui.util.ViewUtils

class SettingsActivity : AppCompatActivity(), AdCloseListener, BillingClientLifecycle.BillingInterfaceSettings {

    /**
     * Built once in setupRecyclerView and notified again after a text size is saved.
     */
    private var adapter: SettingsAdapter? = null
    /**
     * Position of the checked text-size radio button. It is read from preferences, default 1, when
     * the dialog opens and stored back on OK.
     */
    private var textSizeIndex: Int = 0
    /**
     * Created only when the app was not purchased at onCreate, and onBackPressed dereferences it
     * under that same condition.
     */
    private var exitDialog: ExitDialog? = null

    companion object Companion {
        /**
         * Static and assigned from outside this activity. Reading it before assignment throws, so
         * it must be set before a purchase callback or a home click.
         */
        lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener
    }

    /**
     * Re-enables the back button that onBackPressed disabled, then finishes the activity.
     */
    override fun onAdClose() {
        val backButton: View = findViewById(R.id.back)
        backButton.isEnabled = true
        finish()
    }

    /**
     * Users who have not bought see the exit dialog instead of leaving, and buyers get the default
     * back handling. On both paths the back button is disabled afterwards and stays off until
     * onAdClose.
     */
    override fun onBackPressed() {
        this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        this.setResult(Activity.RESULT_OK)
        if (!Constant.isPurchased) {
            exitDialog!!.show()
        } else {
            super.onBackPressed()
        }
        val backButton: View = findViewById(R.id.back)
        backButton.isEnabled = false
    }

    private fun openMarket() {
        val uri = Uri.parse("market://details?id=$packageName")
        val marketIntent = Intent(Intent.ACTION_VIEW, uri)
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so the flags are added only on that
        // level and above. They open the store as a separate task with no history entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            marketIntent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
        }
        // The market scheme needs a store app to handle it. Without one, ActivityNotFoundException
        // is thrown and the store web page opens instead.
        try {
            startActivity(marketIntent)
        } catch (e1: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(Settings.sharedInstance().themeId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Created here only for users who have not bought, matching the check in onBackPressed.
        if (!Constant.isPurchased) {
            exitDialog = ExitDialog(this, this)
        }

        val root: View = findViewById(R.id.root_layout)
        root.setBackgroundColor(Settings.sharedInstance().primaryColor)
        setupRecyclerView()

        // Setup Ad Fragment View
        if (!Constant.isPurchased) {
            // A banner is added only when the app is not purchased and banners are switched on.
            // Otherwise the admobView container stays empty.
            if (Constant.isShowBanners) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.admobView, AdFragment())
                transaction.commit()
            }
        }

        setupButtons()

        // Registers this activity with the billing singleton, so its settings callbacks below are
        // called.
        BillingClientLifecycle.getInstance(application).setBillingInterfaceSettings(this)
    }

    /**
     * Handles a purchase that already exists. It does the same work as onPurchasedInSettings and
     * also shows the purchased alert.
     */
    override fun alreadyOwnedInSettings() {
        val adView: FrameLayout = findViewById(R.id.admobView)
        adView.visibility = View.GONE
        Constant.isPurchased = true
        // Persists the flag under PURCHASED so it holds after a restart, and apply writes it
        // asynchronously.
        val settings: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor: SharedPreferences.Editor = settings.edit()
        editor.putBoolean("PURCHASED", true)
        editor.apply()
        ViewUtils.showPurchasedAlert(layoutInflater, this)
        fragmentsCommunicationListener.updateFragmentsListener()
    }

    /**
     * Hides the ads, marks the app purchased in memory and in preferences, then asks the fragments
     * to update.
     */
    override fun onPurchasedInSettings() {
        val adView: FrameLayout = findViewById(R.id.admobView)
        adView.visibility = View.GONE
        Constant.isPurchased = true
        val settings: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor: SharedPreferences.Editor = settings.edit()
        editor.putBoolean("PURCHASED", true)
        editor.apply()
        fragmentsCommunicationListener.updateFragmentsListener()
    }

    private fun setupButtons() {
        val backButton: View = findViewById(R.id.back)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        val homeButton: View = findViewById(R.id.home)
        homeButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Only a launch whose switchToHomeKey extra equals FromDetailsActivity starts
                // MainActivity, and CLEAR_TOP drops any activities above an existing instance of
                // it.
                val switchToHome: String? = intent.getStringExtra("switchToHomeKey")
                if (switchToHome != null && switchToHome == "FromDetailsActivity") {
                    val intent = Intent(this@SettingsActivity.applicationContext, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else {
                    onBackPressed()
                }
                // Runs on both paths, so the main screen is told to switch to its home fragment
                // however it is reached.
                fragmentsCommunicationListener.switchToHomeFragment()
            }
        })
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        adapter = SettingsAdapter(this)
        adapter!!.setOnClickListener(object : SettingsAdapter.OnClickListener {
            override fun onClick(action: SettingsAction?) {
                // A null action, or one that is not listed, falls to the empty else branch and is
                // ignored.
                when (action) {
                    SettingsAction.RATE_APP -> openMarket()
                    SettingsAction.FACEBOOK -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/example/000000000000000")))
                    SettingsAction.TEXT_SIZE -> showTextSizeDialog()
                    SettingsAction.CLEAR_HISTORY -> showClearConfirmDialog(SettingsAction.CLEAR_HISTORY)
                    SettingsAction.CLEAR_FAVORITES -> showClearConfirmDialog(SettingsAction.CLEAR_FAVORITES)
                    // Clears isPurchaseFromMain, hands this activity to the billing singleton and
                    // starts its client. The outcome comes back through the settings callbacks
                    // above.
                    SettingsAction.BILLING -> {
                        Constant.isPurchaseFromMain = false
                        BillingClientLifecycle.getInstance(application).setActivity(this@SettingsActivity)
                        BillingClientLifecycle.getInstance(application).create()
                    }
                    SettingsAction.SHARE -> {
                        // Shares this package's store page through the Facebook share dialog,
                        // which picks its mode automatically.
                        val appLink = "https://play.google.com/store/apps/details?id=" + applicationContext.packageName
                        val content = ShareLinkContent.Builder().setContentUrl(Uri.parse(appLink)).build()
                        val shareDialog = ShareDialog(this@SettingsActivity)
                        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
                    }
                    else -> {}
                }
            }
        })
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Looks up the checked button by its id and returns its position among the group's children,
     * so a checked third button gives 2.
     */
    private fun getCheckedIndex(radioGroup: RadioGroup): Int {
        val checkedButton = radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId)
        return radioGroup.indexOfChild(checkedButton)
    }

    /**
     * Opens the text-size picker. It checks the saved choice, labels the buttons from the entries
     * array, and on OK stores both the label and its index.
     */
    private fun showTextSizeDialog() {
        val textSizeValues = resources.getStringArray(R.array.pref_textSize_entries)
        val settings = PreferenceManager.getDefaultSharedPreferences(this)
        val dialogView = layoutInflater.inflate(
            R.layout.alert_text_size, null
        )
        val radioGroup = dialogView.findViewById<RadioGroup>(R.id.radioGroup)
        val okButton = dialogView.findViewById<TextView>(R.id.ok)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel)
        val titleTextView = dialogView.findViewById<TextView>(R.id.fontTitle)
        titleTextView.setTextColor(Settings.sharedInstance().primaryColor)
        okButton.setTextColor(Settings.sharedInstance().primaryColor)

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        // show() both builds and displays the dialog, and the window is customized only after
        // that. If the dialog has no window, none of the setup below runs and no button gets a
        // listener.
        val alertDialog = builder.show()

        // Retrieve the Window object for further customizations
        alertDialog.window?.let { window ->
            textSizeIndex = settings.getInt(getString(R.string.radio_button_Key), 1)

            // The saved index, default 1, picks the child to check, so the group must have more
            // children than that index.
            val radioButton = radioGroup.getChildAt(textSizeIndex) as RadioButton
            radioButton.isChecked = true

            // Labels come from pref_textSize_entries by position, so the order of the array and of
            // the radio buttons must line up.
            setRadioButtonTexts(radioGroup, textSizeValues)

            alertDialog.setCancelable(true)
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            okButton.setOnClickListener {
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = sharedPref.edit()

                val textSizeKey = getString(R.string.pref_textSize_key)
                val radioButtonKey = getString(R.string.radio_button_Key)

                textSizeIndex = getCheckedIndex(radioGroup)
                // Stores the visible label under the text-size key and the index under the
                // radio-button key. For example, index 2 saves entries[2] and 2, and reopening the
                // dialog checks the third button.
                editor.putString(textSizeKey, textSizeValues[textSizeIndex]).apply()
                editor.putInt(radioButtonKey, textSizeIndex).apply()
                // Makes the settings list rebind its rows after the new value is saved.
                adapter!!.notifyDataSetChanged()
                alertDialog.dismiss()
            }
            cancelButton.setOnClickListener(TextSizeCancelListener(alertDialog))
        }
    }

    /**
     * Copies values[i] onto the i-th button, so values needs at least childCount entries or the
     * indexing throws.
     */
    private fun setRadioButtonTexts(radioGroup: RadioGroup, values: Array<String>) {
        for (i in 0 until radioGroup.childCount) {
            val radioButton = radioGroup.getChildAt(i) as RadioButton
            radioButton.text = values[i]
            println(values[i])
        }
    }

    /**
     * Confirms and then clears favorites or history. Only those two actions inflate a layout; any
     * other leaves dialogView null and throws at the dereference below.
     */
    private fun showClearConfirmDialog(action: SettingsAction) {
        val dialogView = when (action) {
            SettingsAction.CLEAR_FAVORITES -> layoutInflater.inflate(
                R.layout.alert_clear_favorites, null
            )
            SettingsAction.CLEAR_HISTORY -> layoutInflater.inflate(
                R.layout.alert_clear_history, null
            )
            else -> null
        }

        val okButton: TextView = dialogView!!.findViewById(R.id.ok)
        val cancelButton: TextView = dialogView.findViewById(R.id.cancel)
        val titleTextView: TextView = dialogView.findViewById(R.id.title)
        titleTextView.setTextColor(Settings.sharedInstance().primaryColor)
        okButton.setTextColor(Settings.sharedInstance().primaryColor)

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val alertDialog = builder.show()

        // Retrieve the Window object for further customizations
        alertDialog.window?.let { window ->

            alertDialog.setCancelable(true)
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // OK calls delete with no selection, asking the provider to remove all rows. It then
            // reports which list was cleared through the "data" extra of the result.
            okButton.setOnClickListener {
                when (action) {
                    SettingsAction.CLEAR_FAVORITES -> {
                        contentResolver.delete(WordbookFavoritesProvider.CONTENT_URI, null, null)
                        // For favorites, the activity's own launch intent carries the extra back
                        // as the result data.
                        setResult(Activity.RESULT_OK, intent.putExtra("data", "stringDataFavorites"))
                        Toast.makeText(this, getString(R.string.toast_clear_wordbook_favorites), Toast.LENGTH_SHORT).show()
                        alertDialog.dismiss()
                    }
                    SettingsAction.CLEAR_HISTORY -> {
                        contentResolver.delete(HistoryProvider.CONTENT_URI, null, null)
                        Toast.makeText(this, getString(R.string.toast_clear_history), Toast.LENGTH_SHORT).show()
                        alertDialog.dismiss()
                        // For history, a new Intent carries the extra, and the result is set after
                        // the dialog is dismissed.
                        val intent = Intent()
                        intent.putExtra("data", "stringDataHistory")
                        setResult(Activity.RESULT_OK, intent)
                    }
                    else -> {}
                }
            }

            // Cancel only dismisses the dialog, so nothing is deleted and no result is set.
            cancelButton.setOnClickListener(ClearAlertCancelListener(alertDialog))
        }
    }

}
