/*
 * Produces a device identifier, a per-install identifier and MD5-based hashes of strings. The
 * installation id is a random UUID that is written once to a file in the app's files directory and
 * then cached in memory. The device id prefers the system ANDROID_ID and falls back to the
 * installation id, with a prefix recording which source was used. Both ids are computed on the
 * first call and reused afterwards.
 */
package it.taldalor.utils

import android.content.Context
import android.provider.Settings
import android.util.Base64

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

object UUIDHandler {
    private const val INSTALLATION_ID_FILENAME = "INSTALLATION_ID"
    private const val FILE_MODE_READ_ONLY = "r"
    private var mInstallationId: String? = null
    private var mDeviceId: String? = null

    /**
     * Synchronized so that concurrent first calls cannot both create the file. Any read or write
     * failure is rethrown as an unchecked RuntimeException.
     */
    @Synchronized
    fun getInstallationId(context: Context): String {
        if (mInstallationId == null) {
            val file = File(context.filesDir, INSTALLATION_ID_FILENAME)
            try {
                if (!file.exists()) {
                    writeInstallationId(file)
                }
                mInstallationId = readInstallationId(file)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
        return mInstallationId!!
    }

    @Throws(IOException::class)
    private fun readInstallationId(installation: File): String {
        val f = RandomAccessFile(installation, FILE_MODE_READ_ONLY)
        // Reads the whole file, whose content is the UUID text written by writeInstallationId.
        val bytes = ByteArray(f.length().toInt())
        f.readFully(bytes)
        f.close()
        return String(bytes)
    }

    @Throws(IOException::class)
    private fun writeInstallationId(installation: File) {
        val out = FileOutputStream(installation)
        val id = UUID.randomUUID().toString()
        out.write(id.toByteArray())
        out.close()
    }

    fun getUUID(context: Context): String? {
        if (mDeviceId == null) {
            var androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // Fall back to a per-installation id when the ANDROID_ID is missing or a known shared value
            if (androidId == null || androidId == "" || androidId.equals("9774d56d682e549c", ignoreCase = true)) {
                androidId = getInstallationId(context)
                // The prefix "android-i-" marks an id based on the installation file, and
                // "android-a-" marks one taken from ANDROID_ID.
                mDeviceId = "android-i-$androidId"
            } else {
                mDeviceId = "android-a-$androidId"
            }
        }
        return mDeviceId
    }

    /**
     * Joins id and secret with a colon before hashing, so "abc" and "s" hash the string "abc:s".
     */
    fun getHash(deviceId: String, secret: String): String? {
        return generateMD5Base64("$deviceId:$secret")
    }

    fun generateMD5Base64(base: String): String? {
        var hash: String? = null
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(base.toByteArray())
            val messageDigest = digest.digest()
            hash = Base64.encodeToString(messageDigest, Base64.DEFAULT)
            // Base64.DEFAULT inserts newlines, and these are removed, so the 16-byte digest
            // becomes a single 24-character string. Null is returned only when MD5 is unavailable.
            hash = hash.replace("\n".toRegex(), "")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return hash
    }

    fun getDeviceId(context: Context): String? {
        return getUUID(context)
    }

    fun getHash(url: String): String {
        try {
            val instance = MessageDigest.getInstance("MD5")
            instance.update(url.toByteArray())
            // The digest is read as a signed big-endian number and its absolute value is printed
            // in hex, which loses leading zeros. The loop pads the result back to 32 digits.
            var toString = BigInteger(instance.digest()).abs().toString(16)
            while (toString.length < 32) {
                toString = "0$toString"
            }
            return toString
        } catch (unused: NoSuchAlgorithmException) {
            // When MD5 is unavailable, the input is returned unchanged instead of a hash.
            return url
        }
    }
}
