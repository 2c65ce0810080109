package com.obrenia.http;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02018e;
    }
    public static final class string {
        public static final int app_name=0x7f06004b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a003a;
    }
}
