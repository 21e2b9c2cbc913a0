/*
 * Holds one global switch, shared by every reader in the process.
 */
package com.renletra.misc;

public class SdkConfig {
    /** Switches the JavaScript bridge on or off; on unless someone turns it off. */
    public static boolean enabled = true;
}
