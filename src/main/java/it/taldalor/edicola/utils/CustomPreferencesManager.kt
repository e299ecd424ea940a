/*
 * Stores three config objects in shared preferences as Gson JSON strings, each under its own key.
 * The helpers live in the companion object, so callers pass a Context and need no instance. Every
 * setter writes null as an empty string, and every getter turns an empty string back into null.
 * This keeps a null value round-tripping as null.
 */
package it.taldalor.edicola.utils

import android.content.Context

import com.google.gson.Gson

import it.taldalor.edicola.models.local.HiddenWebviewVars
import it.taldalor.edicola.models.local.ParseConfigVars
import it.taldalor.edicola.models.local.SalesforceConfigVars

class CustomPreferencesManager: PreferencesManager() {

    companion object{
        const val PREF_PARSE_CONFIG:String = "parse_config"
        const val PREF_SALESFORCE_CONFIG:String = "salesforce_config"
        /**
         * Callers must use this key text exactly as spelled, or stored values will not be found.
         */
        const val PREF_HIDDEN_WEBIEW_CONFIG:String = "hidden_config"

        /**
         * A missing key defaults to an empty string and yields null. If no preferences instance is
         * returned, the null string still goes to Gson.
         */
        fun getParseConfig(context:Context): ParseConfigVars?{
            val jsonString = getSharedPrefInstance(context)
                ?.getString(PREF_PARSE_CONFIG, "")
            return if(jsonString != "")
                Gson().fromJson(jsonString, ParseConfigVars::class.java)
            else
                null

        }

        /**
         * The !! throws if no preferences instance exists. apply() saves asynchronously, but later
         * reads in the same process already see the new value.
         */
        fun setParseConfig(context:Context, value:ParseConfigVars?){
            val jsonString = if(value != null)
                               Gson().toJson(value)
                             else
                                ""
            val editor = getSharedPrefInstance(context)!!.edit()
            editor.putString(PREF_PARSE_CONFIG, jsonString)
            editor.apply()
        }

        /**
         * Same read path as getParseConfig, under the Salesforce key.
         */
        fun getSalesforceConfig(context:Context):SalesforceConfigVars?{
            val jsonString = getSharedPrefInstance(context)
                ?.getString(PREF_SALESFORCE_CONFIG, "")
            return if(jsonString != "")
                Gson().fromJson(jsonString, SalesforceConfigVars::class.java)
            else
                null

        }

        /**
         * Same write path as setParseConfig, under the Salesforce key.
         */
        fun setSalesforceConfig(context:Context, value: SalesforceConfigVars?){
            val jsonString = if(value != null)
                Gson().toJson(value)
            else
                ""
            val editor = getSharedPrefInstance(context)!!.edit()
            editor.putString(PREF_SALESFORCE_CONFIG, jsonString)
            editor.apply()
        }

        /**
         * Same read path as getParseConfig, under the hidden webview key.
         */
        fun getHiddenWebviewConfig(context:Context):HiddenWebviewVars?{
            val jsonString = getSharedPrefInstance(context)
                ?.getString(PREF_HIDDEN_WEBIEW_CONFIG, "")
            return if(jsonString != "")
                Gson().fromJson(jsonString, HiddenWebviewVars::class.java)
            else
                null

        }

        /**
         * Same write path as setParseConfig, under the hidden webview key.
         */
        fun setHiddenWebviewConfig(context:Context, value: HiddenWebviewVars?){
            val jsonString = if(value != null)
                Gson().toJson(value)
            else
                ""
            val editor = getSharedPrefInstance(context)!!.edit()
            editor.putString(PREF_HIDDEN_WEBIEW_CONFIG, jsonString)
            editor.apply()
        }
    }

}
