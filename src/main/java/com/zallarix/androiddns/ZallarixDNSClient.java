/*
 * Replaces a URL's host with the address that InetAddress resolves for it, keeping the scheme,
 * user info, port, path, query and fragment. The constructor ignores both of its arguments, so
 * every instance behaves the same.
 */
package com.zallarix.androiddns;

import android.content.Context;

import java.net.InetAddress;
import java.net.URI;

/**
 * Resolves the host of a URL ahead of the request, so the request goes to the address itself.
 */
public class ZallarixDNSClient {
    public ZallarixDNSClient(ZallarixDNSOptions options, Context context) {
    }

    /**
     * The URL with its host name replaced by the host's address. IP addresses, localhost and names
     * that don't resolve come back unchanged.
     */
    public String resolveURLString(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            // URLs with no parseable host, such as relative ones, are returned as they are, and so
            // is localhost.
            if (host == null || "localhost".equalsIgnoreCase(host)) {
                return url;
            }
            String address = InetAddress.getByName(host).getHostAddress();
            // For a host that is already a literal address, getHostAddress returns the same text,
            // so the URL stays unchanged. A name that fails to resolve throws and lands in the
            // catch.
            if (address.equals(host)) {
                return url;
            }
            return new URI(uri.getScheme(), uri.getUserInfo(), address, uri.getPort(), uri.getPath(),
                    uri.getQuery(), uri.getFragment()).toString();
        } catch (Exception e) {
            return url;
        }
    }
}
