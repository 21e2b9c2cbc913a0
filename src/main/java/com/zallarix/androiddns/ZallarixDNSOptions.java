package com.zallarix.androiddns;

/**
 * Options of ZallarixDNSClient; the defaults resolve through the system's resolver.
 */
public class ZallarixDNSOptions {
}
