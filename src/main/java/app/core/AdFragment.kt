/*
 * Shows one banner ad, sharing a single AdView across fragment instances through the companion
 * object. onActivityCreated builds the keyword from Settings and, if no banner exists yet, creates
 * one that stays hidden until a load succeeds. A failed load waits on ConnectivityHelper and
 * retries once a connection is reported. onResume moves the shared banner out of its previous
 * RelativeLayout parent into this fragment's container, and onPause and onDestroy pause it or drop
 * it along with its activity.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.core.main.settings.Settings
import com.eltefen.codebhak.init.ConnectivityHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Fragment for showing an Ad View banner.
 */
class AdFragment : Fragment() {
    private var keyword: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Kept as a field because loadAd reads it later, including on retries started from the
        // failure listener.
        keyword = Settings.sharedInstance().keyword
        val adSetting = Settings.sharedInstance().adsSetting
        val keywordSuffix = Settings.sharedInstance().keywordSuffix

        // Any ads setting other than exactly "yes", or a missing keyword, blanks the keyword
        // rather than skipping the ad.
        if (adSetting == null || keyword == null || adSetting != "yes") {
            keyword = ""
        }

        // The suffix goes after a space even when the keyword was blanked, so keyword "cats" with
        // suffix "pets" gives "cats pets", and a blank keyword gives " pets".
        if (keywordSuffix != null && keywordSuffix.isNotEmpty()) {
            keyword = "$keyword $keywordSuffix"
        }

        // The banner is built and loaded once per activity. Later fragment instances reuse the same
        // view and only re-attach it in onResume.
        if (adView == null) {
            adView = AdView(activity)
            adView!!.adSize = AdSize.BANNER
            adView!!.adUnitId = Settings.sharedInstance().adUnitId
            // Hidden until onAdLoaded, so a pending or failed request takes no space.
            adView!!.visibility = View.GONE
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    adView!!.visibility = View.GONE
                    // Each failure restarts the helper's timer and replaces its listener. The
                    // retry runs only when a connection is reported and the activity is not
                    // finishing, and runOnUiThread keeps loadAd on the main thread whatever thread
                    // the listener is called on.
                    ConnectivityHelper.startTimer(10000, activity, true)
                    ConnectivityHelper.setOnInternetConnectionListener { internetConnected ->
                        if (internetConnected) {
                            ConnectivityHelper.stopTimer()
                            activity?.let { mActivity ->
                                if (!mActivity.isFinishing) {
                                    mActivity.runOnUiThread { loadAd() }
                                }
                            }
                        }
                    }

                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adView!!.visibility = View.VISIBLE
                }
            }
            loadAd()
        }
    }

    private fun loadAd() {
        // Without an activity or a connection the shared banner is discarded, so a later
        // onActivityCreated builds a new one instead of reusing one that never loaded.
        val mActivity = activity ?: run {
            adView = null
            return
        }

        if (!ConnectivityHelper.isConnected(mActivity)) {
            adView = null
            return
        }

        val adRequest = AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addKeyword(keyword)
                .build()

        adView!!.loadAd(adRequest)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_ad, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The banner holds the activity it was built on, so it goes when that activity does; the
        // next fragment builds a new one.
        if (adView?.context === activity && (requireActivity().isFinishing || requireActivity().isChangingConfigurations)) {
            adView = null
        }
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        adView?.let { mAdView ->
            mAdView.resume()

            try {
                // The banner can still sit in the layout of an earlier fragment instance, and a
                // view with a parent cannot be added to another, so it is detached first.
                if (mAdView.parent != null && mAdView.parent is RelativeLayout) {
                    (mAdView.parent as RelativeLayout).removeView(mAdView)
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }

            // Needs the fragment's view, which onCreateView inflates from the layout holding
            // ViewIds.adView.
            view!!.findViewById<ViewGroup>(ViewIds.adView).addView(mAdView)
        }
    }

    companion object {
        /**
         * Held in the companion object, so one banner is shared by every fragment instance on the
         * activity it was built on.
         */
        private var adView: AdView? = null
    }
}
