package com.baidu.sofire.antibot;

public final class R {
    private R() {
    }

    public static final class string {

        public static final int app_name = 2131886199;

        private string() {
        }
    }
}
