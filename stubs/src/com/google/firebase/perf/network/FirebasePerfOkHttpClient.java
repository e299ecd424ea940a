// Stand-in for Firebase Performance's FirebasePerfOkHttpClient (firebase-perf is not served by the registry):
// no trace is taken; the call runs as it is.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {}

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
