/*
 * Decides whether the user may open an issue by posting login parameters to an SSO URL and reading
 * the authorization flag from the reply. The public checks resolve the URL from the app settings,
 * then pass it to the private check, which calls authInfo and maps its JSON to an AuthResponse.
 * authInfo does the network work on the IO dispatcher. A null repository, a thrown exception or a
 * null reply all end as "not authorized". refreshLastAuthInfo runs the same request with no issue
 * and caches the mapped result in lastAuthInfo.
 */
package it.taldalor.edicola.utils

import android.app.Application

import com.google.gson.JsonElement

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.mappers.toAuthResponse
import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.remote.AuthResponse
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.repositories.HydraRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class CustomAuthIssuesHandler(application: Application, var hydraRepository: HydraRepository?, var devicesList:List<Any>):
    AuthIssuesHandler(application) {
    /**
     * Written only by refreshLastAuthInfo, after its request finishes, so it can still hold an
     * older result or null while a refresh is running.
     */
    var lastAuthInfo:AuthResponse? = null

    /**
     * Returns the raw reply, or null if the repository is unset or any step throws; the whole body
     * runs on Dispatchers.IO.
     */
    private suspend fun authInfo(ssoLoginUrl:String, compactViewIssue: CompactViewIssue?): JsonElement? = withContext(Dispatchers.IO) {
           try {
               val params =  mutableMapOf<String, Any?>()
               // With no issue, only the zone and device list are sent, which is the form
               // refreshLastAuthInfo uses.
               compactViewIssue?.let{
                   params.putAll(listOf(
                       "edition" to it.edition,
                       "issue" to it.issue,
                       "newspaper" to it.newspaper ))
               }
               params["zona"] = "sfoglio"
               params["lista_device"] = devicesList

               // run yields sendJSONPost's result as the block's value, or null when
               // hydraRepository is null.
               hydraRepository?.run {

                   val authParamsJson = getLoginParamsAsJson(params)


                   sendJSONPost(ssoLoginUrl, authParamsJson)
               }


           } catch (e: Exception) {
            Timber.i("Services Failed %s", e.message)
            null
        }
       }


    private suspend fun checkCompactViewIssuePermissions(ssoLoginUrl:String, compactViewIssue: CompactViewIssue?): Boolean {
        val authResponseJs = authInfo(ssoLoginUrl, compactViewIssue)
        if (authResponseJs != null) {
            val authResponse = authResponseJs.toAuthResponse()
            // An unparseable reply or a missing authorization flag both count as denied.
            return authResponse?.authorization ?: false
        }

        return false
    }

    override suspend fun checkIssuePermissions(issue: ViewIssue): Boolean {

        // Goes through the one-argument overload, so the SSO URL is read from the settings on
        // every check.
        return checkCompactViewIssuePermissions(toCompactViewIssue(issue))
    }

   override suspend fun checkCompactViewIssuePermissions(compactViewIssue: CompactViewIssue?):Boolean{
       val ssoLoginUrl = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SSO_LOGIN)
       // With no SSO login URL configured, no request is made and access is denied.
       if(ssoLoginUrl == "")return false
       return checkCompactViewIssuePermissions(ssoLoginUrl, compactViewIssue)

   }
    fun refreshLastAuthInfo(ssoLoginUrl:String){
        // The request runs on a new scope that this method does not return, so callers cannot wait
        // for or cancel it; authInfo itself moves the network call off the main thread.
        CoroutineScope(Job() + Dispatchers.Main).launch {

                val jsonAuth = authInfo(ssoLoginUrl, null)
                if (jsonAuth != null)
                    // A failed request leaves the cached value unchanged, but a reply that maps to
                    // null replaces it with null.
                    lastAuthInfo = jsonAuth.toAuthResponse()

        }
    }
}
