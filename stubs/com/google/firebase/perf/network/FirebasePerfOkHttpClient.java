// Stand-in for Firebase Performance's FirebasePerfOkHttpClient, which no registry serves here:
// execute hands the call on to OkHttp (no traces are recorded).
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

  public static Response execute(Call call) throws IOException {
    return call.execute();
  }
}
