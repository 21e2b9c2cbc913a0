// Stand-in for the build's obfuscated OkHttp response class: wraps okhttp3.Response
// (com.squareup.okhttp3:okhttp 3.14.9). Only the members the project calls.
package c;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class c0 {
    private final Response response;

    c0(Response response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean h() {
        return response.isSuccessful();
    }

    /** body */
    public Body a() {
        return new Body(response.body());
    }

    @Override
    public String toString() {
        return response.toString();
    }

    public static class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        /** string */
        public String g() throws IOException {
            return body.string();
        }
    }
}
