package com.zallarix.unionpay;

public final class R {
    private R()
    {
    }

    public static final class string
    {
        public static final int app_name = 2131427368;

        private string()
        {
        }
    }

}
