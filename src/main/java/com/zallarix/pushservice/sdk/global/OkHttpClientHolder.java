/*
 * Lazily builds one OkHttp client on the first getClient call and returns that same instance
 * afterwards. Its host name verifier accepts a certificate for the requested host, or for a fixed
 * wildcard domain when the host looks like an IP address. Connect and read timeouts come from
 * DebugConfig, in seconds.
 */
package com.zallarix.pushservice.sdk.global;

import com.zallarix.pushservice.sdk.log.PushLog;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class OkHttpClientHolder {

    private static OkHttpClient sharedClient;

    public static OkHttpClient getClient() {
        if(sharedClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The certificate is checked against the requested host name; hosts addressed by IP are checked against the service domain.
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    PushLog.debug("hostname :"+hostname);
                    HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                    boolean verify = defaultVerifier.verify(hostname, session);
                    if (!verify && isIpAddress(hostname)) {
                        String domain = "*.pushhost.example";
                        verify = defaultVerifier.verify(domain, session);
                    }

                    PushLog.debug("verify :"+verify);

                    return verify;
                }
            });

            // -- timeout
            builder.connectTimeout(DebugConfig.connectTimeout, TimeUnit.SECONDS);
            builder.readTimeout(DebugConfig.readTimeout, TimeUnit.SECONDS);

            // The client is cached, so timeout values changed in DebugConfig later do not reach
            // it.
            sharedClient = builder.build();
        }

        return sharedClient;
    }

    private static boolean isIpAddress(String host) {
        return host != null && (host.matches("[0-9.]+") || host.indexOf(':') >= 0);
    }
}
