package it.taldalor.edicola.common

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Glide's request manager (the app has no AppGlideModule, so no generated API). */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)
}
