// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served by the registry):
// only instrument(), which hands the connection back as it is, unmeasured.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
