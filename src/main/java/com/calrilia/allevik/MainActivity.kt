/*
 * Hosts the app's main screen. onCreate records a stats start date, clamps a stored note range,
 * starts sync, sets up the toolbar, moves an older language setting over to per-app locales and
 * shows HomeScreenFragment. updateAdBanner builds, shows or hides the ad banner; it runs from
 * onResume and whenever the billing purchases change, and the lifecycle callbacks pause, resume
 * and destroy the same AdView held in adViewHolder. Permission results are handled in two steps:
 * onRequestPermissionsResult only stores the request code and its outcome, and the next onResume
 * looks up the waiting ExerciseLauncher and runs it once.
 */
package com.calrilia.allevik

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.util.Date
import java.util.Locale
import ads.AdHolder
import app.util2.AudioPermissionHelper
import app.util2.FunctionObserver
import app.util2.HomeScreenFragment
import app.util2.PermissionType
import app.settings2.Languages
import app.training2.getMaxNote
import app.training2.getMinNote
import prefs.PreferencesUtils
import purchase.PurchaseUtils
import app.settings.ExerciseLauncher
import app.sound.SoundManager
import sync.SyncWorker
import app.training.TrainingIdentFragment
import display.DisplayUtils
import app.util.AppUtils

class MainActivity : AppCompatActivity() {
    /**
     * Holds the banner built by updateAdBanner. It stays null until a non-premium user first gets
     * a banner, and this class never clears it, so the pause, resume and destroy calls reach that
     * same AdView.
     */
    var adViewHolder: AdHolder? = null

    /**
     * during [onRequestPermissionsResult] we only set these to the request information
     * that was passed to that method. Then afterwards in [onResume] we call the action
     * depending on those request information.
     */
    private var pendingRequestCode: Int? = null

    /** see comment for [pendingRequestCode] */
    private var permissionGranted: Boolean? = null
    /**
     * Set true when a banner is built or shown again, and false when premium hides the container.
     */
    var adVisible = false

    /**
     * Can be called many times (from onResume and from the purchases observer); the check below
     * keeps the repeated calls from stacking up AdViews.
     */
    fun updateAdBanner() {
        val adViewContainer = findViewById<LinearLayout>(R.id.ad_view_container)!!
        val pref = PreferencesUtils.getPreferences(this)

        // For premium users the existing AdView is only paused and its container set to GONE; it
        // is not destroyed here.
        if (PurchaseUtils.isPremium(pref)) {
            if (adViewHolder != null) {
                (adViewHolder!!.adView as AdView).pause()
            }

            findViewById<View>(R.id.ad_view_container)!!.visibility = View.GONE
            adVisible = false
        } else {
            // A new AdView is built only when the container is empty or no holder exists yet, so a
            // banner that is already in place is left untouched.
            if (adViewContainer.childCount == 0 || adViewHolder == null) {
                val backgroundDrawableDpWidth =
                    DisplayUtils.getScreenWidthDp(this)
                val backgroundDrawableDpHeight =
                    DisplayUtils.getScreenHeightDp(this)
                var adSize = AdSize.BANNER
                // Both dp dimensions must pass. For example, 480x800 dp keeps BANNER because the
                // width is under 500, while 600x400 dp gets FULL_BANNER.
                if (backgroundDrawableDpWidth >= 500 && backgroundDrawableDpHeight >= 400) {
                    adSize = AdSize.FULL_BANNER
                }

                val application = AlleVikApplication.random
                val adView = AdView(this)
                adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                adView.adSize = adSize
                // -1 for both width and height is ViewGroup.LayoutParams.MATCH_PARENT, so the ad
                // fills the container.
                adViewContainer.addView(adView, -1, -1)

                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)

                val holder = AdHolder(23, false)
                holder.adView = adView
                adViewHolder = holder
                adVisible = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val application = getApplication() as AlleVikApplication

        // A stored 0 means no start date has been saved yet, so the first launch writes the
        // current time and later launches keep it.
        val statsStartTime = application.getSharedPreferences(PreferencesUtils.getPreferencesName(application), MODE_PRIVATE)
            .getLong("stats_start_date", 0L)
        var statsStartDate = if (statsStartTime == 0L) null else Date(statsStartTime)
        if (statsStartDate == null) {
            statsStartDate = Date()
            val settings = application.getSharedPreferences(PreferencesUtils.getPreferencesName(application), MODE_PRIVATE)
            val editor = settings.edit()
            editor.putLong("stats_start_date", statsStartDate.getTime())
            editor.apply()
        }

        val applicationContext: Context = application.getApplicationContext()
        val soundManager = SoundManager.instance

        val reuploadOrCross =
            PreferencesUtils.getPreferences(applicationContext).getBoolean("RAW_FILES_ON_STORAGE_CLEANED", false)
        // The clamp runs on every create while this flag is false, and nothing in this method sets
        // the flag.
        if (!reuploadOrCross) {
            val minNote = getMinNote(applicationContext, null)
            val maxNote = getMaxNote(applicationContext, null)

            // if the range was not valid, update the preferences with proper values
            var rangeValid = false
            var newMinNote = minNote
            var newMaxNote = maxNote

            // Each bound is clamped separately. For example, min 30 and max 100 are stored as 36
            // and 95, while min 40 and max 90 cause no write at all.
            if (minNote < 36) {
                newMinNote = 36
                rangeValid = true
            }
            if (maxNote > 95) {
                newMaxNote = 95
                rangeValid = true
            }
            // In spite of its name, rangeValid is true only when at least one bound had to be
            // clamped, so the preferences are written only then.
            if (rangeValid) {
                val editor = applicationContext.getSharedPreferences(PreferencesUtils.getPreferencesName(applicationContext), Context.MODE_PRIVATE).edit()
                editor.putInt("KEY_OCTAVE_RANGE_MIN_NOTE", newMinNote)
                editor.putInt("KEY_OCTAVE_RANGE_MAX_NOTE", newMaxNote)
                editor.apply()
            }
        }

        SyncWorker.startIfSignedIn(application.getApplicationContext())

        AppUtils.configureStatusBar(getWindow(), this)

        setContentView(R.layout.activity_with_toolbar_and_adview)

        val mainLayout = findViewById<View?>(R.id.main_layout)
        val myToolbar: Toolbar? = findViewById<Toolbar?>(R.id.my_toolbar)
        myToolbar!!.setTitleTextColor(Color.WHITE)
        myToolbar.setSubtitleTextColor(Color.WHITE)
        setSupportActionBar(myToolbar)

        AppUtils.applyRootInsets(mainLayout!!)
        AppUtils.applyStatusBarInsets(findViewById<View>(R.id.status_bar_background)!!)

        // The purchases LiveData is observed with this activity as lifecycle owner, so
        // updateAdBanner re-runs on each purchase change while the activity is active, and premium
        // status then hides the banner.
        val billingClientLifecycle = (getApplication() as AlleVikApplication).getInstance()
        val purchaseObserver =
            FunctionObserver(
                { _: Any? ->
                    updateAdBanner()
                },
                0
            )
        billingClientLifecycle.purchases.observe(this, purchaseObserver)

        // moves a language chosen in the app's own settings over to the per-app language, once
        if (!getSharedPreferences(PreferencesUtils.getPreferencesName(this), MODE_PRIVATE).getBoolean("KEY_PER_APP_LANGUAGE_SETTINGS_UPGRADE_DONE", false)) {
            val settings = getSharedPreferences(PreferencesUtils.getPreferencesName(this), MODE_PRIVATE)
            val editor = settings.edit()
            editor.putBoolean("KEY_PER_APP_LANGUAGE_SETTINGS_UPGRADE_DONE", true)
            // The flag is written with commit(), which is synchronous, before the migration runs,
            // so the migration is never tried a second time, even if it finds no language to move.
            editor.commit()

            if (getSharedPreferences(PreferencesUtils.getPreferencesName(this), MODE_PRIVATE).contains("KEY_LANGUAGE")) {
                val appPreviousSettings = getSharedPreferences(PreferencesUtils.getPreferencesName(this), MODE_PRIVATE)
                // A missing language or country falls back to the device locale's values.
                val language = appPreviousSettings.getString("KEY_LANGUAGE", Locale.getDefault().getLanguage())
                val country = appPreviousSettings.getString(
                    "KEY_LANGUAGE_COUNTRY",
                    Locale.getDefault().getCountry()
                )
                val newConfig = Locale(language!!, country!!)

                // only the second locale is matched by country as well
                val localeFilter = when {
                    // The en-GB case must be checked before the plain English case, or "en"/"GB"
                    // would get ENGLISH_FILTER. "en"/"US" falls through to ENGLISH_FILTER, and an
                    // unlisted language such as "es" gives null, so no locale is set.
                    newConfig.language == Languages.ENGLISH_GB.language &&
                        newConfig.country == Languages.ENGLISH_GB.country -> Languages.ENGLISH_GB_FILTER
                    newConfig.language == Languages.ENGLISH.language -> Languages.ENGLISH_FILTER
                    newConfig.language == Languages.GERMAN.language -> Languages.GERMAN_FILTER
                    newConfig.language == Languages.FRENCH.language -> Languages.FRENCH_FILTER
                    newConfig.language == Languages.CZECH.language -> Languages.CZECH_FILTER
                    newConfig.language == Languages.SLOVAK.language -> Languages.SLOVAK_FILTER
                    newConfig.language == Languages.ESTONIAN.language -> Languages.ESTONIAN_FILTER
                    else -> null
                }
                if (localeFilter != null) {
                    AppCompatDelegate.setApplicationLocales(localeFilter)
                }
            }
        }

        // On recreation the fragment manager restores its own fragments, so the home fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            val fragment = HomeScreenFragment()
            val fragmentManager = getSupportFragmentManager()
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.main_fragment, fragment, null)
            fragmentTransaction.commit()
        }
    }

    /**
     * Called when a training ends: brings back the action bar and, for non-premium users, the
     * banner that a training on a low screen hid.
     */
    fun onExerciseFinished() {
        // The safe call makes this do nothing when no action bar is set.
        supportActionBar?.show()
        // The banner comes back only if a holder was built earlier, so no empty container is ever
        // made visible.
        if (!PurchaseUtils.isPremium(PreferencesUtils.getPreferences(this)) && adViewHolder != null) {
            findViewById<View>(R.id.ad_view_container)!!.visibility = View.VISIBLE
            (adViewHolder!!.adView as AdView).resume()
            adVisible = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.general_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adViewHolder != null) {
            (adViewHolder!!.adView as AdView).destroy()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val fragment =
            getSupportFragmentManager().findFragmentByTag("TrainingFragment")

        // The training fragment is found by the "TrainingFragment" tag, so no other fragment type
        // gets the volume icon update.
        if (fragment is TrainingIdentFragment) {
            val trainingFragment = fragment
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // volume key presses are passed on to the running training after this event
                Handler().post(
                    Runnable {
                        trainingFragment.updateVolumeIcon()
                    }
                )
            }
        }
        // Always passes the key on, so the system still changes the volume.
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment = getSupportFragmentManager().findFragmentByTag("TrainingFragment")

        // The general menu actions apply only when no training fragment is shown; during a
        // training, items go straight to the default handling.
        if (fragment == null) {
            val isMenuActionHandled = DisplayUtils.handleGeneralMenuItemSelection(item, this)
            if (isMenuActionHandled) {
                return true
            }
            return super.onOptionsItemSelected(item)
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        if (adViewHolder != null) {
            (adViewHolder!!.adView as AdView).pause()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // only stored here, the result is handled in onResume()
        pendingRequestCode = requestCode

        // Only the first result counts. An empty array, which a cancelled request gives, counts as
        // denied.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.permissionGranted = true
        } else {
            this.permissionGranted = false
        }
    }

    override fun onResume() {
        super.onResume()
        // updateAdBanner may build a banner here, and the line below then resumes whichever AdView
        // the holder has.
        updateAdBanner()
        if (adViewHolder != null) {
            (adViewHolder!!.adView as AdView).resume()
        }

        // handle a permission result stored by onRequestPermissionsResult()
        if (pendingRequestCode != null) {
            val granted = permissionGranted!!
            // The request code is used as an index into PermissionType.values(), so a request must
            // use the ordinal of its PermissionType as its code. The matching launcher must be
            // waiting in pendingCallbacks.
            val exerciseLauncher = AudioPermissionHelper.pendingCallbacks
                .get(PermissionType.values()[pendingRequestCode!!]) as ExerciseLauncher?

            if (granted) {
                // A grant starts the exercise; a denial calls prepare instead.
                exerciseLauncher!!.launchExercise(this)
            } else {
                exerciseLauncher!!.prepare(this)
            }
            // Clearing the code makes the stored result run only once. permissionGranted is left
            // as it is, but it is always written together with the code.
            pendingRequestCode = null
        }
    }

    companion object {
        const val DEFAULT_REQUEST_CODE: Int = 0
    }
}
