/*
 * Shows the premium upgrade screen and starts the purchase flow from it. onCreate binds the views,
 * gets a ProductViewModel scoped to this activity and the billing object from the application, and
 * registers UpgradeObserver instances for the product list and for purchases. updateCaptions
 * chooses the texts from the stored premium flag and formats the price of the one-time offer.
 * setLoading switches between the buy button and the spinner. All lateinit fields are set in
 * onCreate, so the other methods must not run before it, and onResume asks for product details
 * again on every resume.
 */
package com.calrilia.allevik.inappbilling

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import app.util2.AnalyticsTracker
import app.billing.BillingLifecycle
import app.billing.ProductViewModel
import app.billing.UpgradeClickListener
import app.billing.UpgradeObserver
import display.DisplayUtils
import prefs.PreferencesUtils
import purchase.PurchaseUtils
import app.util.AppUtils.Companion.applyRootInsets
import app.util.AppUtils.Companion.applyStatusBarInsets
import app.util.AppUtils.Companion.configureStatusBar

import com.calrilia.allevik.AlleVikApplication
import com.calrilia.allevik.R

class UpgradeActivity : AppCompatActivity() {

    /**
     * These lateinit fields are all assigned in onCreate, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var upgradeViewModel: ProductViewModel
    lateinit var billingRepository: BillingLifecycle
    lateinit var buyButton: Button
    lateinit var progressBar: ProgressBar
    lateinit var captionView: TextView
    lateinit var subcaptionView: TextView

    /**
     * Keeps exactly one of the button and the spinner visible; INVISIBLE rather than GONE keeps
     * the layout from shifting.
     */
    fun setLoading(loading: Boolean) {
        buyButton.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        progressBar.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Non-premium users see the price only once getPro() returns a product; until then the button
     * keeps whatever loading state it already had.
     */
    fun updateCaptions() {
        if (PurchaseUtils.isPremium(PreferencesUtils.getPreferences(this))) {
            captionView.setText(R.string.upgrade_screen_premium_caption)
            subcaptionView.setText(R.string.upgrade_screen_premium_subcaption)
            // setLoading(true) hides the buy button and the next line hides the spinner too, so a
            // premium user sees neither.
            setLoading(true)
            progressBar.visibility= View.INVISIBLE
        } else {
            captionView.setText(R.string.upgrade_screen_caption)
            subcaptionView.setText(R.string.upgrade_screen_subcaption)
            if (upgradeViewModel.getPro() != null) {
                upgradeViewModel.getPro()?.oneTimePurchaseOfferDetails?.let { premium ->
                    val amountInMicros = premium.priceAmountMicros
                    val currencyCode = premium.priceCurrencyCode
                    val format = java.text.NumberFormat.getCurrencyInstance()
                    // Currency.getInstance throws IllegalArgumentException for a code it doesn't
                    // know, while the default locale decides where the symbol goes.
                    format.currency = java.util.Currency.getInstance(currencyCode)
                    // This caps the decimals at the currency's own digits, so 2 for USD gives
                    // "2.99", and 0 for JPY turns 150_000_000 micros into "150".
                    format.maximumFractionDigits = format.currency.defaultFractionDigits
                    val formatted = format.format(amountInMicros / 1_000_000.0)
                    buyButton.text = resources.getString(R.string.upgrade_btn_premium, formatted)
                }
                // This runs even when oneTimePurchaseOfferDetails is null, and then the button
                // shows with its layout text.
                setLoading(false)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureStatusBar(window, this)
        setContentView(R.layout.upgrade_activity)
        val rootView = findViewById<View>(R.id.main_layout)!!
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)!!
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setSubtitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        applyRootInsets(rootView)
        val topView = findViewById<View>(R.id.status_bar_background)!!
        applyStatusBarInsets(topView)

        if (DisplayUtils.getScreenWidthDp(this)<500) {  // Hide the action bar on narrow screens
            supportActionBar!!.hide()
        }
        val application = this.application
            ?: throw IllegalStateException("Your activity/fragment is not yet attached to Application. You can't request ViewModel before onCreate call.")
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        // The provider uses this activity's store, so the same ProductViewModel comes back after a
        // configuration change.
        upgradeViewModel = ViewModelProvider(this.viewModelStore, factory).get(ProductViewModel::class)
        // This cast fails with ClassCastException unless the app's Application class is
        // AlleVikApplication.
        billingRepository = (application as AlleVikApplication).getInstance()
        buyButton = findViewById<Button>(R.id.btnBuy)!!
        progressBar = findViewById<ProgressBar>(R.id.upgradeProgress)!!
        captionView = findViewById<TextView>(R.id.caption)!!
        subcaptionView = findViewById<TextView>(R.id.subcaption)!!
        // The spinner shows from the start, until updateCaptions finds a product to show.
        setLoading(true)
        val productObserver = UpgradeObserver(this, 0)
        upgradeViewModel.products.observe(this, productObserver)

        // One listener class serves three views, told apart by codes 0, 1 and 2 for privacy, terms
        // and buy.
        findViewById<View>(R.id.privacy)!!
            .setOnClickListener(UpgradeClickListener(this, 0))
        findViewById<View>(R.id.terms)!!
            .setOnClickListener(UpgradeClickListener(this, 1))
        // This is the same view already held in buyButton.
        findViewById<View>(R.id.btnBuy)!!
            .setOnClickListener(UpgradeClickListener(this, 2))

        //PURCHASES
        billingRepository.purchases.observe(this, UpgradeObserver(this, 1))

    }

    /**
     * Returning true after clearing keeps an options menu, but an empty one.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        return true
    }


    override fun onResume() {
        super.onResume()
        AnalyticsTracker.getInstance(this).logScreenView("UpgradeActivity")
        // Querying on every resume also fetches the products again when the user comes back to
        // this screen.
        billingRepository.queryProductDetails()
    }

    companion object {
        @JvmStatic
        fun start(activity: FragmentActivity) {
            activity.run {
                AnalyticsTracker.getInstance(this)
                startActivity(Intent(this, UpgradeActivity::class.java))
            }
        }
    }
}
