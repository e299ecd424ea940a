// Stand-in for the Flutter embedding's FlutterActivity (io.flutter, not served by the registry):
// only what com.google.firebase.TimestampApiHelper uses, the Activity's own back dispatcher.
package io.flutter.embedding.android

open class FlutterActivity : android.app.Activity()
