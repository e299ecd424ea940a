/*
 * Keeps app settings and session flags in one private SharedPreferences file, and every accessor
 * in the companion object takes a Context. Each getter reads its key with a fixed default, and
 * each setter writes with apply(). Storage periods are saved as day counts and mapped back to
 * StorageTime, with a default for any unknown count. The edition map is saved as Gson JSON.
 * resetSessionPreferences clears the splash-ad timestamp and the banner flag, so the splash ad
 * counts as expired on the next check.
 */
package it.taldalor.edicola.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

open class PreferencesManager {

    /**
     * Each constant carries its length in days, and that number, not the name, is what gets
     * persisted.
     */
    enum class StorageTime(val days: Int){
        ONE_WEEK(7),
        TWO_WEEKS(14),
        THREEE_WEEKS(21),
        ONE_MONTH(30),
        TWO_MONTHS(60),
        THREE_MONTHS(90),
        SIX_MONTHS(180),
        ONE_YEAR(365),;
        companion object {
            /**
             * Overloads the generated valueOf(String) with a lookup by day count. It returns null
             * for counts outside the list, for example 10.
             */
            fun valueOf(value: Int) : StorageTime? = StorageTime.values().find { it.days == value }
        }
    }

    companion object{

        const val APP_PREFERENCES_KEY = "app_preferences"

        /**
         * Every accessor goes through this one named file in private mode, so all keys here share
         * a single store.
         */
        fun getSharedPrefInstance(context: Context): SharedPreferences {return context.getSharedPreferences(APP_PREFERENCES_KEY, Context.MODE_PRIVATE)}

        const val PREF_STARTUP_COUNTER = "startup_counter"

        // Splash page preferences
        const val PREF_EPAPER_SPLASHPAGE_ADV_LOADED_KEY = "epaper_splashpage_adv_loaded"
        /**
         * 43200 seconds, which is twelve hours. It is compared with timestamps in seconds, not
         * milliseconds.
         */
        const val EPAPER_SPLASHPAGE_ADV_THRESHOLD = 12 * 60 * 60 // seconds

        // settings preferences
        val NEWSPAPERS_STORAGE_TIME_DEFAULT = StorageTime.TWO_WEEKS
        const val PREF_NEWSPAPERS_STORAGE_TIME = "newspapers_storage_time"

        val SUPPLEMENTS_STORAGE_TIME_DEFAULT = StorageTime.THREE_MONTHS
        const val PREF_ATTACHMENTS_STORAGE_TIME = "attachments_storage_time"

        const val PREF_BANNER_INFO_SHOWN = "banner_info_shown"
        const val BANNER_INFO_SHOWN_DEFAULT_VALUE = false

        const val UPDATE_ISSUES_DEFAULT_VALUE = true
        const val PREF_UPDATE_ISSUES_ENABLED = "update_issues_enabled"

        const val AUTO_DELETE_DEFAULT_VALUE = true
        const val PREF_AUTO_DELETE_ENABLED = "auto_delete_enabled"

        const val PREF_APP_NEWSSTAND_VERSION = "app_newsstand_version"

        const val PREF_SELECTED_EDITIONS_MAP = "selected_editions_map"

        const val PREF_REGEXP_BROWSER = "regexp_browser"
        const val PREF_REGEXP_BROWSER_PRE = "regexp_browser_pre"
        const val PREF_REGEXP_CONTENT = "regexp_content"
        const val PREF_REGEXP_SECTION = "regexp_section"

        const val PREF_ONBOARDING_TUTORIAL_SHOWN = "onboarding_tutorial_shown"
        
        const val PREF_ASO_SHOW = "aso_show"

        /**
         * Storing 0 makes the next isEpaperSplashpageAdvExpired call return true, because 0 +
         * 43200 is below any current epoch time in seconds.
         */
        fun resetSessionPreferences(context : Context){
            setEpaperSplashpageAdvLoaded(context, 0)
            setBannerInfoShown(context, false)
        }
        /**
         * The current time is divided down to seconds, so the stored value must be in seconds too.
         * For example, if the ad loaded at 1000, the check is true once now is past 44200. A
         * missing key reads as 0 and so counts as expired.
         */
        fun isEpaperSplashpageAdvExpired(context: Context): Boolean {
            val nowTime = (System.currentTimeMillis()/1000)
            val epaperSplashpageAdvLoaded = getEpaperSplashpageAdvLoaded(context)
            return ( epaperSplashpageAdvLoaded + EPAPER_SPLASHPAGE_ADV_THRESHOLD < nowTime)
        }

        fun getEpaperSplashpageAdvLoaded(context: Context): Long {
            val lastTimeAdv = getSharedPrefInstance(context).getLong(PREF_EPAPER_SPLASHPAGE_ADV_LOADED_KEY, 0)
            return lastTimeAdv
        }

        /**
         * apply() updates the in-memory values at once and writes to disk in the background.
         */
        fun setEpaperSplashpageAdvLoaded(context: Context, timestamp: Long){
            with(getSharedPrefInstance(context).edit()) {
                putLong(PREF_EPAPER_SPLASHPAGE_ADV_LOADED_KEY, timestamp)
                apply()
            }

        }


        //settings preferences functions
        fun getNewspapersStorageTime(context: Context): StorageTime {
            // Missing key reads as 14 days. A stored count that matches no StorageTime, such as
            // 10, falls back to TWO_WEEKS.
            val newspapersStorageDays = getSharedPrefInstance(context).getInt(PREF_NEWSPAPERS_STORAGE_TIME, NEWSPAPERS_STORAGE_TIME_DEFAULT.days)
            var theStorageTime = StorageTime.valueOf(newspapersStorageDays)
            if(theStorageTime == null) theStorageTime = NEWSPAPERS_STORAGE_TIME_DEFAULT
            return theStorageTime
        }

        fun setNewspapersStorageTime(context: Context, time: StorageTime){
            with(getSharedPrefInstance(context).edit()) {
                putInt(PREF_NEWSPAPERS_STORAGE_TIME, time.days)
                apply()
            }

        }

        fun getAttachmentsStorageTime(context: Context): StorageTime {
            // This uses the supplements default, so a missing or unknown count yields THREE_MONTHS
            // (90 days).
            val attachmentsStorageDays = getSharedPrefInstance(context).getInt(PREF_ATTACHMENTS_STORAGE_TIME, SUPPLEMENTS_STORAGE_TIME_DEFAULT.days)
            var theStorageTime = StorageTime.valueOf(attachmentsStorageDays)
            if(theStorageTime == null) theStorageTime = SUPPLEMENTS_STORAGE_TIME_DEFAULT
            return theStorageTime
        }

        fun setAttachmentsStorageTime(context: Context, time: StorageTime){
            with(getSharedPrefInstance(context).edit()) {
                putInt(PREF_ATTACHMENTS_STORAGE_TIME, time.days)
                apply()
            }
        }

        fun getUpdateIssueEnabled(context: Context): Boolean {
            return getSharedPrefInstance(context).getBoolean(PREF_UPDATE_ISSUES_ENABLED, UPDATE_ISSUES_DEFAULT_VALUE)
        }

        fun setUpdateIssueEnabled(context: Context, enabled: Boolean){
            with(getSharedPrefInstance(context).edit()) {
                putBoolean(PREF_UPDATE_ISSUES_ENABLED, enabled)
                apply()
            }

        }

        fun getAutoDeleteEnabled(context: Context): Boolean {
            return getSharedPrefInstance(context).getBoolean(PREF_AUTO_DELETE_ENABLED, AUTO_DELETE_DEFAULT_VALUE)
        }

        fun setAutoDeleteEnabled(context: Context, enabled: Boolean){
            with(getSharedPrefInstance(context).edit()) {
                putBoolean(PREF_AUTO_DELETE_ENABLED, enabled)
                apply()
            }
        }
        
        //banner info
        fun isBannerInfoShown(context: Context): Boolean {
            return getSharedPrefInstance(context).getBoolean(PREF_BANNER_INFO_SHOWN, BANNER_INFO_SHOWN_DEFAULT_VALUE)
        }

        fun setBannerInfoShown(context: Context, enabled: Boolean){
            with(getSharedPrefInstance(context).edit()) {
                putBoolean(PREF_BANNER_INFO_SHOWN, enabled)
                apply()
            }
        }

        // newsstand version
        fun getAppNewsstandVersion(context: Context): String {
            // getString is declared nullable, so the elvis operator turns null into "" and callers
            // always get a non-null String.
            val appNewsstandVersion: String? = getSharedPrefInstance(context).getString(PREF_APP_NEWSSTAND_VERSION, "")
            return appNewsstandVersion ?: ""
        }

        fun setAppNewsstandVersion(context: Context, version: String){
            with(getSharedPrefInstance(context).edit()) {
                putString(PREF_APP_NEWSSTAND_VERSION, version)
                apply()
            }

        }

        // selected editions map
        fun getSelectedEditionsMap(context: Context): Map<Int, String> {
            // A missing key and an empty string are both treated as "no selection".
            var selectedEditionsMap = getSharedPrefInstance(context).getString(PREF_SELECTED_EDITIONS_MAP, "")
            if(selectedEditionsMap == null) selectedEditionsMap = ""

            // The TypeToken keeps the generic Map<Int, String> type, so Gson turns the JSON member
            // names back into Int keys. Non-empty text that is not valid JSON makes Gson throw.
            val mapType = object : TypeToken<Map<Int, String>>() {}.type
            return if(selectedEditionsMap == "")
                mapOf<Int, String>()
            else
                Gson().fromJson(selectedEditionsMap, mapType)
        }

        fun setSelectedEditionsMap(context: Context, editions: Map<Int, String>){
            // Gson writes Int keys as JSON member names, for example {1="a"} becomes {"1":"a"}.
            // The getter's type token reverses this.
            val selectedEditionsString = Gson().toJson(editions)
            with(getSharedPrefInstance(context).edit()) {
                putString(PREF_SELECTED_EDITIONS_MAP, selectedEditionsString)
                apply()
            }
        }

        // regular expression browser
        fun getRegexpBrowser(context: Context): String? {
            // Returns "" when the key is absent. Passing null to the setter removes the key in
            // SharedPreferences, so the next read also gives "".
            return getSharedPrefInstance(context).getString(PREF_REGEXP_BROWSER, "")
        }

        fun setRegexpBrowser(context: Context, value: String?) {
            with(getSharedPrefInstance(context).edit()) {
                putString(PREF_REGEXP_BROWSER, value)
                apply()
            }
        }

        // regular expression browser pre
        fun getRegexpBrowserPre(context: Context): String? {
            return getSharedPrefInstance(context).getString(PREF_REGEXP_BROWSER_PRE, "")
        }

        fun setRegexpBrowserPre(context: Context, value: String?) {
            with(getSharedPrefInstance(context).edit()) {
                putString(PREF_REGEXP_BROWSER_PRE, value)
                apply()
            }
        }

        // regular expression content
        fun getRegexpContent(context: Context): String? {
            return getSharedPrefInstance(context).getString(PREF_REGEXP_CONTENT, "")
        }

        fun setRegexpContent(context: Context, value: String?) {
            with(getSharedPrefInstance(context).edit()) {
                putString(PREF_REGEXP_CONTENT, value)
                apply()
            }
        }

        // regular expression section
        fun getRegexpSection(context: Context): String? {
            return getSharedPrefInstance(context).getString(PREF_REGEXP_SECTION, "")
        }

        fun setRegexpSection(context: Context, value: String?) {
            with(getSharedPrefInstance(context).edit()) {
                putString(PREF_REGEXP_SECTION, value)
                apply()
            }
        }

        
        /**
         * The default is false, so a fresh install reports the tutorial as not yet shown.
         */
        fun isOnBoardingTutorialShown(context: Context): Boolean {
            return getSharedPrefInstance(context).getBoolean(PREF_ONBOARDING_TUTORIAL_SHOWN, false)
        }

        fun setOnBoardingTutorialShown(context: Context, shown: Boolean) {
            with(getSharedPrefInstance(context).edit()) {
                putBoolean(PREF_ONBOARDING_TUTORIAL_SHOWN, shown)
                apply()
            }
        }
        

        //aso banner
        fun isAsoBannerToShow(context: Context): Boolean {
            // The default is true, so the ASO banner counts as due until something stores false.
            return getSharedPrefInstance(context).getBoolean(PREF_ASO_SHOW, true)
        }

        fun setAsoBannerToShow(context: Context, toShow: Boolean) {
            with(getSharedPrefInstance(context).edit()) {
                putBoolean(PREF_ASO_SHOW, toShow)
                apply()
            }
        }

        fun getStartupCounter(context: Context): Int {
            return getSharedPrefInstance(context).getInt(PREF_STARTUP_COUNTER, 0)
        }

        /**
         * The new count is the value read just before plus one. For example, three earlier calls
         * leave 3, and this call stores 4.
         */
        fun incrementStartupCounter(context: Context) {
            with(getSharedPrefInstance(context).edit()) {
                putInt(PREF_STARTUP_COUNTER, getStartupCounter(context)+1)
                apply()
            }
        }
    }
}
