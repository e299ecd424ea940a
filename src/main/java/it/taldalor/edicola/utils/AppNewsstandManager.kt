/*
 * Resolves the newsstand folder: the versioned copy under files/edicola/ when it exists, otherwise
 * the bundled android_asset/edicola/ path.
 */
package it.taldalor.edicola.utils

import android.content.Context

import java.io.File

object AppNewsstandManager {

    fun getFolderAppNewsstand(context: Context): String {

        val version = PreferencesManager.getAppNewsstandVersion(context)
        // For example, version 3 gives <filesDir>/edicola/3/.
        val fileNewsstand = File(getFolderAppNewsstands(context) + version + "/")
        return if (fileNewsstand.exists()) {
            fileNewsstand.absolutePath + "/"
        } else {
            "android_asset/" + "edicola/"
        }
    }

    fun getFolderAppNewsstands(context: Context): String {
        return context.filesDir.toString() + "/edicola/"
    }
}
