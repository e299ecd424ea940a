/*
 * Runs the onboarding screen: a pager shows tutorial images supplied by the application, with a
 * first-page overlay on top. The overlay's main button records a stats action and hides the
 * overlay so the pager can be used. The secondary button and the close icon both end this screen
 * and open MainActivity, passing on any push-notification payload.
 */
package it.taldalor.edicola.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.databinding.ActivityOnboardingBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.ui.adapters.OnBoardingAdapter
import timber.log.Timber

class OnBoardingActivity : AppCompatActivity() {

    private lateinit var mBinding: ActivityOnboardingBinding
    private lateinit var mAdapter: OnBoardingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // The cast assumes the app's Application class is DSApplication.
        val onboardingImagesIds = (application as DSApplication).onBoardingImagesIds()
        mAdapter = OnBoardingAdapter(this, onboardingImagesIds)
        mBinding.tutorialPager.adapter = mAdapter

        mBinding.closeIcon.setOnClickListener {
            finish()
        }

        mBinding.onboardingFirstPage.onboardingMainButton.setOnClickListener {
            DSApplication.statsHandler?.trackAction("visualizzazione_onboarding", statsParamsMap())
            // The activity stays open, and only the overlay is removed.
            mBinding.onboardingFirstPage.root.visibility = View.GONE
        }

        mBinding.onboardingFirstPage.onboardingSecondaryButton.setOnClickListener {
            finish()
            // Calling finish first still lets the launch run, because it only marks this activity
            // as finishing.
            startMainActivity()
        }

        mBinding.closeIcon.setColorFilter(Color.parseColor("#000000"))
        mBinding.closeIcon.setOnClickListener {
            finish()
            startMainActivity()
        }
    }

    private fun startMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java)
        if (intent.hasExtra("push_notification_json")) {
            Timber.i("PUSH - start intent has PUSH_NOTIFICATION_JSON")
            // If the extra is present but null, an empty string is forwarded instead.
            val json = intent?.extras?.get("push_notification_json") as String?
            mainIntent.putExtra("push_notification_json", json ?: "")
        }
        startActivity(mainIntent)
    }
}
