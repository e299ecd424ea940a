/*
 * Downloads the image at a URL into a Bitmap, returning null when an I/O error occurs.
 */
package it.taldalor.edicola.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.net.URL

fun URL.toBitmap(): Bitmap? {
    return try {
        // use closes the stream once decoding ends; data that cannot be decoded also yields null.
        FirebasePerfUrlConnection.openStream(this).use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        null
    }
}
