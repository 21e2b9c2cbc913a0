// Stand-in for the build's obfuscated OkHttp request class: wraps okhttp3.Request
// (com.squareup.okhttp3:okhttp 3.14.9). Only the members the project calls.
package c;

import okhttp3.Request;

public class a0 {
    final Request request;

    a0(Request request) {
        this.request = request;
    }

    /** Request.Builder */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url */
        public a_2 g(String url) {
            builder.url(url);
            return this;
        }

        /** build */
        public a0 a() {
            return new a0(builder.build());
        }
    }
}
