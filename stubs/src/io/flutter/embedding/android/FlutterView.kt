// Stand-in for the Flutter embedding's FlutterView (io.flutter, not served by the registry):
// a plain FrameLayout, enough for com.google.firebase.TimestampApiHelper's autofill call.
package io.flutter.embedding.android

import android.content.Context
import android.widget.FrameLayout

open class FlutterView(context: Context) : FrameLayout(context)
