/*
 * Opens an issue only after a permission check. A caller builds the intent with the issue stored
 * as JSON plus an origin tag, and onCreate reads both back. onCreate also ties the view model's
 * auth LiveData to an observer, and onResume asks the view model for a check, so its answer
 * arrives through that observer. An authorized answer starts IssueReaderActivity with the issue;
 * otherwise a paywall deep link is broadcast. Both branches call finish, so this activity closes
 * once an answer arrives.
 */
package it.taldalor.edicola.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.gson.Gson
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.databinding.ActivityCheckOpenIssueBinding
import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssueAuth
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import timber.log.Timber

class CheckOpenIssueActivity : AppCompatActivity() {

    companion object {

        const val ARGUMENT_KEY_COMPACT_ISSUE = "compact_issue"
        const val ARGUMENT_KEY_FROM = "from"

        fun makeCheckIssueIntent(context: Context?, issue: ViewIssue, from: String): Intent{
            val intent = Intent(context, CheckOpenIssueActivity::class.java)
            // The issue travels as a JSON string of its compact form, which onCreate turns back
            // into a CompactViewIssue with Gson.
            intent.putExtra(ARGUMENT_KEY_COMPACT_ISSUE, Gson().toJson(toCompactViewIssue(issue)))
            intent.putExtra(ARGUMENT_KEY_FROM, from)

            return intent
        }

    }


    private lateinit var mBinding: ActivityCheckOpenIssueBinding

    private val mCheckOpenIssueViewModel : CheckOpenIssueViewModel by viewModels()
    private var mCompactViewIssue: CompactViewIssue? = null
    private var mFrom: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as DSApplication).appComponent.inject(mCheckOpenIssueViewModel)

        mBinding = ActivityCheckOpenIssueBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        val bundle: Bundle? = intent?.extras
        // A missing extra becomes an empty string, so the parse below is skipped and
        // mCompactViewIssue stays null. onResume then starts no check and the activity stays open.
        val serializedCompactViewIssue: String = bundle?.getString(ARGUMENT_KEY_COMPACT_ISSUE) ?: ""
        mFrom = bundle?.getString(ARGUMENT_KEY_FROM) ?: ""

        if (serializedCompactViewIssue != "") {
            mCompactViewIssue = Gson().fromJson(serializedCompactViewIssue, CompactViewIssue::class.java)
        }

        mCheckOpenIssueViewModel.getCompactViewIssueAuth().observe(this) { authCompactViewIssueObserver.onChanged(it!!) }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first, so each return to the screen asks the
        // view model to check again.
        if (mCompactViewIssue != null) {
            mCheckOpenIssueViewModel.checkCompactViewIssuePermissions(mCompactViewIssue!!)
        }
    }

    private val authCompactViewIssueObserver: Observer<CompactViewIssueAuth> = Observer<CompactViewIssueAuth> {
        if (it.authorized) {
            openIssue(it.compactViewIssue, mFrom)
        } else {
            Timber.e("ERROR PERMISSIONS")
            // Values are joined without URL encoding. For example, newspaper A, edition B and
            // issue 3 give "newspaper=A&edition=B&issue=3".
            var paywallDeepLinkPath = "newspaper=" + it.compactViewIssue.newspaper + "&" +
                    "edition=" + it.compactViewIssue.edition + "&" +
                    "issue=" + it.compactViewIssue.issue

            // Tracking params are added only when a stats handler is available
            paywallDeepLinkPath = DSApplication.statsHandler?.let { statsHandler ->
                statsHandler.addOpenIssueTrackingParams(paywallDeepLinkPath).toString()
            } ?: paywallDeepLinkPath

            val paywallDeepLinkUri = AppDeepLinks.createDeepLinkOpenPaywall(paywallDeepLinkPath)
            DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(this@CheckOpenIssueActivity, paywallDeepLinkUri)

            finish()
        }
    }

    private fun openIssue(compactViewIssue: CompactViewIssue, from: String) {
        val intent = IssueReaderActivity.makeShowIssueIntent(this, compactViewIssue, from)
        startActivity(intent)
        finish()
    }
}
