// Stand-in for the build's obfuscated OkHttp client class: hands each call on to
// okhttp3.OkHttpClient (com.squareup.okhttp3:okhttp 3.14.9). Only the members the project calls.
package c;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.OkHttpClient;

public class x {
    final OkHttpClient client;

    x(OkHttpClient client) {
        this.client = client;
    }

    /** newCall */
    public Call s(a0 request) {
        return new Call(client.newCall(request.request));
    }

    public static class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        /** execute */
        public c0 b() throws IOException {
            return new c0(call.execute());
        }
    }

    /** OkHttpClient.Builder */
    public static class b_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** hostnameVerifier */
        public b_2 c(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        /** connectTimeout */
        public b_2 b(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public b_2 d(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** build */
        public x a() {
            return new x(builder.build());
        }
    }
}
