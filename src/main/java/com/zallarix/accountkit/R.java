package com.zallarix.accountkit;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0b0028;
        private string() {}
    }
    private R() {}
}
