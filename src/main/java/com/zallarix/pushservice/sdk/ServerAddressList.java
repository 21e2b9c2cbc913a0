/*
 * Keeps a round-robin cursor over an address array. setAddresses must have given a non-empty array
 * first, because both current and switchToNext take the index modulo its length, and a length of
 * zero throws ArithmeticException.
 */
package com.zallarix.pushservice.sdk;

/**
 * The API servers to try in turn: current() is the one in use, switchToNext() moves on and wraps
 * around after the last.
 */
public class ServerAddressList {
    private String[] addresses = new String[0];
    private int index;

    public ServerAddressList(int start) {
        // Any start that is not negative works, because current wraps it: with start 5 and three
        // addresses, current is addresses[2] and switchToNext then sets the index to 0.
        this.index = start;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public int size() {
        return addresses.length;
    }

    public String current() {
        return addresses[index % addresses.length];
    }

    public void switchToNext() {
        index = (index + 1) % addresses.length;
    }
}
